/*
 * Walks the creation screens by keys. Letters are picked on the name grid by moving and pressing
 * SELECT, or by a digit key. SOFT2 then moves on through kind (scene 8) and colour (scene 12) to
 * the menu. The PLAYER record is read back with the game's layout: the name, then STAT_COUNT ints.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class CreatePlayerTest {

	@Test
	public void nameKindAndColourAreSaved() throws Exception {
		GameDriver.start();
		GameDriver.press(GameDriver.SELECT);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.SELECT);
		assertEquals("ab", Data.playerName);
		// the last cell of the grid (row 3, column 6) deletes the last letter
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.SELECT);
		assertEquals("a", Data.playerName);
		GameDriver.press(GameDriver.DOWN);
		// The digit key types straight into the name, without moving over the grid; here it
		// appends g.
		GameDriver.press('5');
		assertEquals("ag", Data.playerName);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(8);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(12);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(3);

		DataInputStream in = GameDriver.record("PLAYER");
		assertEquals("ag", in.readUTF());
		int[] stats = new int[Racer.STAT_COUNT];
		for (int i = 0; i < stats.length; i++) {
			stats[i] = in.readInt();
		}
		assertEquals(1, stats[Racer.STAT_KIND]);
		assertEquals(2, stats[Racer.STAT_COLOR]);
		// Kind 1's default energy is column 0 of row 1 in Game.defaultStats.
		assertEquals(Game.defaultStats[1][0], stats[Racer.STAT_ENERGY]);
		assertNotNull("the fighter's sheet in its colour", DrawUtil.images[19]);
		assertFalse("no saved game after creating a player", Game.hasSave());
	}
}
