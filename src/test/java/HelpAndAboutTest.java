/*
 * Opens help (text 28, scene 5). Its key text must start with text 71, name the bound keys with no
 * % left unfilled, overflow its area and scroll while DOWN is held. It then checks that about
 * (text 30, scene 6) also returns with SOFT1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAndAboutTest {

	@Test
	public void helpNamesTheBoundKeysAndScrollsAndAboutGoesBack() {
		GameDriver.start();
		GameDriver.createPlayer(0, 0);
		GameDriver.chooseMenu(28);
		GameDriver.waitForScene(5);
		String help = Data.keyHelpText;
		assertTrue(help, help.startsWith(DrawUtil.getText(71)));
		assertTrue(help, help.indexOf("Left or KEY4") >= 0);
		assertTrue(help, help.indexOf("Up or KEY2") >= 0);
		assertTrue(help, help.indexOf("KEY1 KEY3 KEY7 KEY9") >= 0);
		assertTrue(help, help.indexOf("Fire") >= 0);
		assertEquals(help, -1, help.indexOf('%'));
		// Slot 8 of sliderValues is above zero only when the text is taller than its area; slot 7
		// rises as DOWN scrolls.
		assertTrue("the help is longer than its area", Data.sliderValues[8] > 0);
		GameDriver.hold(GameDriver.DOWN, 300);
		assertTrue("holding down scrolls", Data.sliderValues[7] > 0);
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForScene(3);

		GameDriver.chooseMenu(30);
		GameDriver.waitForScene(6);
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForScene(3);
	}
}
