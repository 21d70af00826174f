/*
 * In an arcade fight (state 3), SOFT2 pauses to state 8 and resumes. SOFT1 goes to state 11, also
 * paused, by which point the arcade is already saved. Clearing the save there lets the final
 * WFCGAME read prove that quitting with SOFT1 writes fighter 0 again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseResumeAndQuitSavingTheArcade() throws Exception {
		GameDriver.start();
		GameDriver.createPlayer(0, 0);
		GameDriver.newGame(0);
		GameDriver.waitForState(3);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForState(8);
		assertTrue(Game.paused);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForState(3);
		assertFalse(Game.paused);

		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForState(11);
		assertTrue(Game.paused);
		assertTrue("the arcade is saved as it starts", Game.hasSave());
		Game.clearSave();
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForScene(3);
		assertEquals("quitting saves the fighter reached", 0, GameDriver.record("WFCGAME").readInt());
		assertEquals(1, Data.tableIndex);
	}
}
