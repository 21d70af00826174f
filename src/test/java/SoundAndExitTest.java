/*
 * The * key toggles sound both on the name grid and on the menu. Exit (text 31) must then set
 * Midlet.destroyed, clear Data.instance and leave GameCanvas.sceneId at -3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundAndExitTest {

	@Test
	public void starTogglesSoundInAnySceneAndExitDestroysTheMidlet() {
		GameDriver.start();
		assertTrue(SoundPlayer.isEnabled());
		GameDriver.press('*');
		assertFalse(SoundPlayer.isEnabled());
		GameDriver.createPlayer(0, 0);
		GameDriver.press('*');
		assertTrue(SoundPlayer.isEnabled());

		GameDriver.chooseMenu(31);
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return Midlet.destroyed;
			}
		});
		assertNull(Data.instance);
		assertEquals(-3, GameCanvas.sceneId);
	}
}
