/*
 * Checks the main menu's entries with listed, which scans the current table of Data.menuTexts for
 * a text id. Continue (24) shows while the saved game exists. It disappears once the profile (text
 * 27, scene 7) and SOFT2 lead to a freshly made player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {

	private static boolean listed(int textId) {
		for (int i = 0; i < Data.menuTexts[Data.tableIndex].length; i++) {
			if (Data.menuTexts[Data.tableIndex][i] == textId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void continueIsListedOnlyWhileAGameIsSaved() {
		GameDriver.start("SavedGameMidlet");
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForScene(3);
		assertTrue(listed(24));
		assertTrue(listed(25));

		GameDriver.chooseMenu(27);
		GameDriver.waitForScene(7);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.createPlayer(0, 0);
		assertFalse(Game.hasSave());
		assertFalse(listed(24));
		assertTrue(listed(25));
	}
}
