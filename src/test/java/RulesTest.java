/*
 * Calls the game's rules directly, after one GameDriver.start loads the resources. It covers
 * resolveHit on fighters built from Game.defaultStats, the finish draw in tick,
 * DrawUtil.wrapText's line table, and applyPatch's palette swap in a PNG sheet. The helper fighter
 * copies one kind's default row into the stats from STAT_ENERGY on. The helper attackOnFrame puts
 * an attacker on one frame of an animation with stepReady set.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

	@BeforeClass
	public static void startTheGame() {
		GameDriver.start();
	}

	private static Racer fighter(int kind, int side) {
		int[] stats = new int[Racer.STAT_COUNT];
		stats[Racer.STAT_KIND] = kind;
		for (int i = 0; i <= Racer.STAT_WEIGHT; i++) {
			stats[i + Racer.STAT_ENERGY] = Game.defaultStats[kind][i];
		}
		return new Racer(stats, "f" + side, side, 7 + kind);
	}

	private static void attackOnFrame(Racer attacker, int animation, int frame) {
		attacker.animation = animation;
		attacker.frameCounter = frame;
		// resolveHit clears stepReady once it lands a hit. That is what keeps a second call on the
		// same animation from hitting again.
		attacker.stepReady = true;
	}

	@Test
	public void anAttackHitsOncePerAnimationForItsStat() {
		Game game = new Game();
		Racer attacker = fighter(0, 0);
		Racer target = fighter(2, 1);
		attackOnFrame(attacker, 3, 0);
		game.resolveHit(attacker, target);
		// Frame 0 of animation 3 carries no hit, so energy stays at kind 2's default of 180.
		assertEquals("no hit off the marked frames", 180, target.currentStats[Racer.STAT_ENERGY]);

		attackOnFrame(attacker, 3, 1);
		game.resolveHit(attacker, target);
		assertEquals(180 - 5, target.currentStats[Racer.STAT_ENERGY]);
		assertEquals(9, target.nextAnimation);
		assertFalse(attacker.stepReady);
		game.resolveHit(attacker, target);
		assertEquals("one hit per animation", 180 - 5, target.currentStats[Racer.STAT_ENERGY]);

		// A new animation starts a new hit. Animation 4 takes 3 where animation 3 took 5.
		attackOnFrame(attacker, 4, 1);
		game.resolveHit(attacker, target);
		assertEquals("kicks use speed", 180 - 5 - 3, target.currentStats[Racer.STAT_ENERGY]);
	}

	@Test
	public void blockingTakesOffTheDefenceButNeverHeals() {
		Game game = new Game();
		Racer attacker = fighter(4, 0);
		Racer target = fighter(2, 1);
		// Animation 10 is the target's block. Kind 4's 16 less kind 2's defence of 5 takes 11 off,
		// and no reaction animation is queued.
		target.animation = 10;
		attackOnFrame(attacker, 7, 6);
		game.resolveHit(attacker, target);
		assertEquals(180 - (16 - 5), target.currentStats[Racer.STAT_ENERGY]);
		assertEquals(-1, target.nextAnimation);

		// This hit is weaker than the defence, and energy must neither fall nor rise.
		attackOnFrame(attacker, 5, 3);
		game.resolveHit(attacker, target);
		assertEquals(180 - (16 - 5), target.currentStats[Racer.STAT_ENERGY]);
	}

	@Test
	public void kindThreesSpecialHoldsTheTargetUntilItsNextAttack() {
		Game game = new Game();
		Racer attacker = fighter(3, 0);
		Racer target = fighter(0, 1);
		attackOnFrame(attacker, 7, 2);
		game.resolveHit(attacker, target);
		assertEquals(150 - 7, target.currentStats[Racer.STAT_ENERGY]);
		// lockTime is Long.MIN_VALUE while the target is free. Any other value is the hold, and
		// the target's stepReady is cleared with it.
		assertTrue(target.lockTime != Long.MIN_VALUE);
		assertFalse(target.stepReady);

		attackOnFrame(attacker, 3, 3);
		game.resolveHit(attacker, target);
		assertEquals(Long.MIN_VALUE, target.lockTime);
	}

	@Test
	public void wrapTextBreaksAtSpacesNewlinesAndOverlongWords() {
		Font font = GameConfig.defaultFont;
		int width = font.stringWidth("aaa bb");
		// Index 1 keeps the line count and index 8 the scroll range, with three shorts per line
		// from index 9, the first two being the line's start and end. With room for "aaa bb", the
		// text breaks into 0–3, 4–7 and 8–10, and one visible line leaves two to scroll.
		short[] data = DrawUtil.wrapText("aaa bbb\ncc", font, DrawUtil.makeRect(0, 0, width, font.getHeight()));
		assertEquals(3, data[1]);
		assertArrayEquals(new short[] { 0, 3, 4, 7, 8, 10 }, new short[] { data[9], data[10], data[12], data[13], data[15], data[16] });
		assertEquals("scrolls by the lines that don't fit", 2 * font.getHeight(), data[8]);

		// With no space to break at, "abcdefgh" splits at the width into 0–4 and 4–8. The taller
		// area shows both lines, so nothing scrolls.
		data = DrawUtil.wrapText("abcdefgh", font, DrawUtil.makeRect(0, 0, font.stringWidth("abcd"), 40));
		assertEquals(2, data[1]);
		assertEquals(4, data[10]);
		assertEquals(4, data[12]);
		assertEquals(0, data[8]);

		// Thirty newlines yield 30 lines, so the line table has to grow past its first size.
		data = DrawUtil.wrapText("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n", font, DrawUtil.makeRect(0, 0, width, 40));
		assertEquals("more lines than the first array holds", 30, data[1]);
	}

	@Test
	public void theComputersFinishIsDrawnOncePerWonMatch() {
		int finishes = 0;
		// Runs twenty fresh matches, since a single draw can go either way and only the count over
		// many matches shows how often the finish comes.
		for (int match = 0; match < 20; match++) {
			Game game = new Game();
			game.playerFighter = fighter(0, 0);
			game.computerFighter = fighter(1, 1);
			// A computer resetCount of 2 in state 10, started now, sets up the match end. The 30
			// ticks then decide whether the finish, seen as hitSpecial, plays.
			game.computerFighter.resetCount = 2;
			Game.state = 10;
			Game.stateStartTime = DrawUtil.currentTime();
			for (int tick = 0; tick < 30; tick++) {
				game.tick(DrawUtil.currentTime());
			}
			if (game.hitSpecial) {
				finishes++;
			}
		}
		assertTrue("one draw per match, so some matches end without the finish", finishes < 20);
	}

	@Test
	public void applyPatchRecoloursTheSheetAndKeepsItValid() throws Exception {
		byte[] sheet = DrawUtil.readResource("/8.png", GameConfig.sheetSizes[1]);
		byte[] palette = DrawUtil.readResource("/2_b.act", GameConfig.paletteSizes[1]);
		DrawUtil.applyPatch(sheet, palette);

		// A PNG's 8-byte signature and 25-byte IHDR chunk put the next chunk at 33. Its length is
		// there, its type at 37 and its data at 41, and after them comes the CRC over type and
		// data.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(sheet, 33, sheet.length - 33));
		int length = in.readInt();
		assertEquals("PLTE", new String(sheet, 37, 4, "US-ASCII"));
		for (int i = 0; i < length; i++) {
			assertEquals(palette[i], sheet[41 + i]);
		}
		CRC32 crc = new CRC32();
		crc.update(sheet, 37, length + 4);
		in.skipBytes(4 + length);
		assertEquals((int) crc.getValue(), in.readInt());

		// Decoding the patched bytes must still work, and the top-left pixel must come out as the
		// first palette entry's three colour bytes.
		Image image = Image.createImage(sheet, 0, sheet.length);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(((palette[0] & 0xff) << 16) | ((palette[1] & 0xff) << 8) | (palette[2] & 0xff), pixel[0] & 0xffffff);
	}
}
