/*
 * Points the HTTP proxy at a port that was just opened and closed, where nothing listens. Sending
 * (text 29, then SOFT2) then fails. The test waits for netState -1 with requestStart back at
 * Long.MIN_VALUE. It expects scene 14 still showing text 60, and SOFT1 back to the menu.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class OnlineUnreachableTest {

	@Test
	public void withNoServerSendingReturnsToTheSendPrompt() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int closedPort = free.getLocalPort();
		free.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		GameDriver.start();
		GameDriver.createPlayer(0, 0);
		GameDriver.chooseMenu(29);
		GameDriver.waitForScene(14);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return Data.netState == -1 && Data.requestStart == Long.MIN_VALUE;
			}
		});
		assertEquals(14, GameCanvas.sceneId);
		assertEquals(DrawUtil.getText(60), Data.message);
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForScene(3);
	}
}
