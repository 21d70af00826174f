/*
 * Runs ScoreServer on a free port as the JVM's HTTP proxy and seeds two fighters through get. It
 * then plays the online flow: sending the new player's record, the my-rank list of three, the
 * top-ten list without ids, and won challenges against kim that each allow one stat upgrade.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.Test;

import scores.ScoreServer;

public class OnlineTest {

	private static String get(ScoreServer server, String query) throws Exception {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
		// The request goes to the proxy with the absolute URL, so ScoreServer answers it whatever
		// the host name and reads only the query.
		InputStream in = new URL("http://scores.example/wfc/?" + query).openConnection(proxy).getInputStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return body;
	}

	/** From the upgrade screen or a ranking: the menu, send, then the top ten. */
	private static void sendAndOpenTopTen() {
		// On scene 15, the test reaches the my-rank list with SOFT2 then SOFT1, and the top ten,
		// as here, with SOFT2 twice.
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.chooseMenu(29);
		GameDriver.waitForScene(14);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(15);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(16);
	}

	/** Challenges the ranking's second fighter, kim, and wins, on to the upgrade screen. */
	private static void winChallengeOnTheSecondRow() {
		// Row 1 holds kim in the top ten, since zed ranks first; SOFT2 starts the challenge in
		// player mode 3.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(2);
		Game game = Game.getInstance();
		assertEquals("kim", game.computerFighter.name);
		assertEquals(3, Game.playerMode);
		// Two knock-outs of the computer win the match, as in arcade, and this time lead to the
		// upgrade screen, scene 13.
		GameDriver.knockOut(game.computerFighter);
		GameDriver.knockOut(game.computerFighter);
		GameDriver.waitForScene(13);
	}

	@Test
	public void sendRankChallengeAndUpgrade() throws Exception {
		ScoreServer server = new ScoreServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Fields run id, name, kind, colour, level, xp, then six stats. So zed (level 3, xp 5)
		// ranks first, kim (level 0, xp 1) second, and the new player third.
		assertEquals("OK", get(server, "77&zed&4&0&3&5&200&9&9&9&7000&14"));
		assertEquals("OK", get(server, "88&kim&1&2&0&1&150&4&5&7&12000&14"));

		GameDriver.start();
		GameDriver.createPlayer(2, 0);
		// The id the game gives the new player keys its record on the server.
		int id = Data.playerStats[Racer.STAT_ID];
		GameDriver.chooseMenu(29);
		GameDriver.waitForScene(14);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(15);
		// By the request's field order, sent[1] is the name and sent[2] the kind.
		String[] sent = server.records.get(String.valueOf(id));
		assertEquals("a", sent[1]);
		assertEquals("2", sent[2]);

		GameDriver.press(GameDriver.SOFT2);
		assertTrue(Data.registered);
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForScene(16);
		// My-rank rows carry ids, so row 0 holds zed's 77 and row 2 the player's own id. Kim's
		// last two fields land in STAT_HEART_TIME and STAT_DAMAGE.
		assertEquals("my rank: all three around the player", 3, Data.rankCount);
		assertEquals("zed", Data.rankNames[0]);
		assertEquals(77, Data.rankings[0][Racer.STAT_ID]);
		assertEquals("kim", Data.rankNames[1]);
		assertEquals(12000, Data.rankings[1][Racer.STAT_HEART_TIME]);
		assertEquals(14, Data.rankings[1][Racer.STAT_DAMAGE]);
		assertEquals(3, Data.rankings[2][Racer.STAT_RANK]);
		assertEquals(id, Data.rankings[2][Racer.STAT_ID]);

		sendAndOpenTopTen();
		assertEquals(3, Data.rankCount);
		// Top-ten rows start after the id, so the parsed id stays 0 while rank, kind and the later
		// fields still line up.
		assertEquals("top ten: no ids", 0, Data.rankings[0][Racer.STAT_ID]);
		assertEquals(2, Data.rankings[1][Racer.STAT_RANK]);
		assertEquals("kim", Data.rankNames[1]);
		assertEquals(1, Data.rankings[1][Racer.STAT_KIND]);
		assertEquals(12000, Data.rankings[1][Racer.STAT_HEART_TIME]);

		winChallengeOnTheSecondRow();

		int speed = Data.playerStats[Racer.STAT_SPEED];
		int xp = Data.playerStats[Racer.STAT_XP];
		// With energy at Game.limits[1][0], the entry under the cursor at first refuses the
		// upgrade, so xp must not change.
		Data.playerStats[Racer.STAT_ENERGY] = Game.limits[1][0];
		GameDriver.press(GameDriver.SOFT2);
		assertEquals("a stat at its limit gains nothing", xp, Data.playerStats[Racer.STAT_XP]);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.SOFT2);
		// The speed upgrade adds Game.upgradeSteps[1] and costs nothing in xp; it raises xp by
		// one.
		assertEquals(speed + Game.upgradeSteps[1], Data.playerStats[Racer.STAT_SPEED]);
		assertEquals(xp + 1, Data.playerStats[Racer.STAT_XP]);
		DataInputStream saved = GameDriver.record("PLAYER");
		saved.readUTF();
		// Skips the name and the ints before STAT_SPEED in the PLAYER record, so the next int read
		// is the saved speed.
		for (int i = 0; i < Racer.STAT_SPEED; i++) {
			saved.readInt();
		}
		assertEquals("the upgrade is saved", speed + Game.upgradeSteps[1], saved.readInt());
		GameDriver.press(GameDriver.SOFT2);
		assertEquals("one upgrade per win", speed + Game.upgradeSteps[1], Data.playerStats[Racer.STAT_SPEED]);

		// A second won challenge allows a second upgrade, so speed ends two steps above where it
		// started.
		sendAndOpenTopTen();
		winChallengeOnTheSecondRow();
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.SOFT2);
		assertEquals("an upgrade for each won challenge", speed + 2 * Game.upgradeSteps[1], Data.playerStats[Racer.STAT_SPEED]);
		server.stop();
	}
}
