/*
 * Starts from SavedGameMidlet's saved arcade game at kind 3. Continue (text 24) must fight that
 * kind with the saved player in mode 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void continueFightsTheSavedFighterKind() {
		GameDriver.start("SavedGameMidlet");
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.chooseMenu(24);
		GameDriver.waitForScene(2);
		GameDriver.waitForState(3);
		assertEquals(3, Game.getInstance().computerFighter.currentStats[Racer.STAT_KIND]);
		assertSame(Data.player, Game.getInstance().playerFighter);
		assertEquals(0, Game.playerMode);
	}
}
