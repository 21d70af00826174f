/*
 * In options (text 26, scene 4), the test selects the second row and then the fourth. The SETTINGS
 * record must then read as the int 1 followed by false, the difficulty and the sound flag in that
 * order.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void difficultyAndSoundAreSaved() throws Exception {
		GameDriver.start();
		GameDriver.createPlayer(0, 0);
		GameDriver.chooseMenu(26);
		GameDriver.waitForScene(4);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.SELECT);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.SELECT);
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForScene(3);
		DataInputStream in = GameDriver.record("SETTINGS");
		assertEquals(1, in.readInt());
		assertFalse(in.readBoolean());
	}
}
