/*
 * With SavedGameMidlet's player, the game opens on the profile (scene 7) with name, kind and
 * colour loaded and offers 'new'. SOFT2 there drops the player and opens the name grid.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProfileTest {

	@Test
	public void aReturningPlayerStartsOnTheProfileAndNewLeadsToTheNameGrid() {
		GameDriver.start("SavedGameMidlet");
		assertEquals(7, GameCanvas.sceneId);
		assertEquals("ada", Data.playerName);
		assertEquals(2, Data.playerStats[Racer.STAT_KIND]);
		assertEquals(3, Data.player.currentStats[Racer.STAT_COLOR]);
		assertTrue("'new' is offered", Data.canCreate);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(11);
		assertNull(Data.player);
	}
}
