/*
 * On a first run with empty in-memory record stores, the splash image is loaded and the game
 * settles on the name grid (scene 11) with an empty name.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstRunShowsTheSplashThenTheNameGrid() {
		GameDriver.start();
		assertNotNull("splash image", GameCanvas.logoImage);
		assertEquals(11, GameCanvas.sceneId);
		assertEquals("", Data.playerName);
		assertEquals("the texts are loaded lower-cased", "fight!", DrawUtil.getText(43));
	}
}
