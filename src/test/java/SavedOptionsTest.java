/*
 * SavedGameMidlet saves difficulty 2 with sound off and then resets both, so reading 2 and false
 * right after start proves they came back from the record store. In an arcade fight, the
 * computer's kind 0 then has three times its default energy.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SavedOptionsTest {

	@Test
	public void savedOptionsAreReadAtTheNextStartAndSetTheFight() {
		GameDriver.start("SavedGameMidlet");
		assertEquals(2, Data.difficulty);
		assertFalse(SoundPlayer.isEnabled());
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.newGame(0);
		GameDriver.waitForState(3);
		assertEquals("the difficulty reaches the computer's fighter", 2, Game.difficulty);
		assertEquals(3 * Game.defaultStats[0][0], Game.getInstance().computerFighter.stats[Racer.STAT_ENERGY]);
	}
}
