/*
 * Holds shared constants and tables as statics: screen rectangles derived from the default font
 * height, fonts, palette and sheet sizes, menu tables, frame tables and five tone players. All of
 * it is set up during class initialization, so the first access to any field also builds every
 * SoundPlayer below. texts is the only table filled later, by the Midlet constructor.
 */
import javax.microedition.lcdui.Font;

public class GameConfig {

	public static final int[] viewport = new int[] { 0, 0, 96, 65 };
	/**
	 * Font.getFont(64, 0, 8) asks MIDP for the proportional face, plain style, small size; the
	 * fonts below passing style 1 get the bold variant, so every font here is the same apart from
	 * bold or plain.
	 */
	public static final Font defaultFont = Font.getFont(64, 0, 8);
	public static final int fontHeight = defaultFont.getHeight();
	/**
	 * The zero terms add no padding, so textHeight, lineHeight and fontHeight are all equal.
	 */
	public static final int textHeight = 0 + fontHeight + 0;
	/**
	 * With a font height of 10, for example, remainingHeight is 55 and doubleHeight is 20.
	 */
	public static final int remainingHeight = 65 - fontHeight;
	public static final int doubleHeight = 2 * fontHeight;
	public static final int lineHeight = fontHeight;
	public static final int[] panelRect = new int[] { 0, 0, 96, doubleHeight };
	/**
	 * Both panel rectangles use 65 - lineHeight, the second entry of one and the fourth of the
	 * other; with lineHeight 10 that is 55.
	 */
	public static final int[] topPanelRect = new int[] { 0, 65 - lineHeight, 96, 65 };
	public static final int[] bottomPanelRect = new int[] { 0, 0, 96, 65 - lineHeight };
	/**
	 * With font height 10 this works out to {0, 20, 480, 35}, since 65 - 20 - 10 = 35.
	 */
	public static final int[] sidePanelRect = new int[] { 0, doubleHeight, 480, 65 - doubleHeight - lineHeight };
	public static final int[] iconRect = new int[] { 33, 0, 63, fontHeight + 2 };
	public static final Font headerFont = Font.getFont(64, 1, 8);
	public static final Font boldFont = Font.getFont(64, 1, 8);
	public static final Font titleFont = Font.getFont(64, 1, 8);
	public static final Font boldSmallFont = Font.getFont(64, 1, 8);
	public static final Font menuFont = Font.getFont(64, 1, 8);
	public static final Font hintFont = Font.getFont(64, 1, 8);
	public static final Font labelFont = Font.getFont(64, 1, 8);
	public static final Font plainFont = Font.getFont(64, 0, 8);
	public static final Font captionFont = Font.getFont(64, 1, 8);
	public static final Font smallFont = Font.getFont(64, 0, 8);
	public static final Font emphasisFont = Font.getFont(64, 1, 8);
	public static final Font boldTinyFont = Font.getFont(64, 1, 8);
	public static final Font italicFont = Font.getFont(64, 1, 8);
	/**
	 * colors, paletteSizes and sheetSizes each hold six entries, while paletteSuffixes holds five.
	 */
	public static int[] colors = new int[] { 0x454019, 0x454019, 0x454019, 0x454019, 0x454019, 0x454019 };
	public static int[] paletteSizes = new int[] { 27, 45, 27, 27, 18, 33 };
	public static int[] sheetSizes = new int[] { 1525, 2268, 1232, 1566, 1984, 2475 };
	public static String[] paletteSuffixes = { "_r.act", "_y.act", "_g.act", "_b.act", "_s.act" };
	/**
	 * In both menu tables, the second row is the first row with one extra leading entry.
	 */
	public static final short[][] menuScenes = { { 10, 7, 14, 4, 5, 6, -3 }, { 1, 10, 7, 14, 4, 5, 6, -3 } };
	/**
	 * Stays null until the Midlet constructor reads it from /text.str.
	 */
	public static String[] texts = null;
	public static final short[][] menuTexts = { { 25, 27, 29, 26, 28, 30, 31 }, { 24, 25, 27, 29, 26, 28, 30, 31 } };
	public static short[] frameImages = { 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 13, 13, 14, 14, 14, 14, 15, 15, 15, 15, 16, 17, 18, 18, 18, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12,
			12 };

	/**
	 * Several entries, such as 264, 312 and 386, exceed 255, so a byte array could not hold this
	 * table.
	 */
	public static short[] frameRects = { 0, 0, 9, 7, 7, 0, 9, 7, 0, 0, 7, 9, 0, 8, 7, 8, 6, 2, 4, 3, 10, 2, 4, 3, 6, 2, 4, 3, 14, 0, 5, 6, 6, 2, 4, 3, 0, 0, 6, 6, 0, 0, 51, 38, 51, 0, 53, 38, 0, 23, 53, 44, 27, 11, 26,
			12, 27, 0, 26, 11, 0, 0, 27, 23, 4, 0, 17, 6, 4, 6, 9, 3, 12, 6, 9, 3, 0, 9, 25, 26, 0, 0, 39, 39, 0, 0, 60, 11, 0, 0, 17, 27, 0, 30, 27, 3, 0, 27, 27, 3, 0, 0, 16, 33, 254, 33, 17, 33, 0, 0, 17, 43,
			264, 43, 17, 43, 0, 0, 14, 28, 226, 28, 14, 28, 0, 0, 20, 30, 237, 30, 20, 30, 0, 0, 19, 32, 312, 32, 19, 32, 0, 0, 22, 39, 386, 39, 22, 39, 0, 0, 16, 33, 254, 33, 17, 33, 0, 0, 17, 43, 264, 43, 17,
			43, 0, 0, 14, 28, 226, 28, 14, 28, 0, 0, 20, 30, 237, 30, 20, 30, 0, 0, 19, 32, 312, 32, 19, 32, 0, 0, 22, 39, 386, 39, 22, 39 };
	/**
	 * Each array is handed to its SoundPlayer right after being declared; static fields initialize
	 * in textual order, so a player declared above its array would receive null.
	 */
	public static byte[] soundBytesA = { 0x2, 0x4a, 0x3a, 0x40, 0x4, 0x0, 0x25, 0x1c, -125, 0x51, 0x35, 0x42, 0x10, 0x21, 0x43, 0x54, 0x21, 0x2, 0x14, 0x35, 0x13, 0x54, 0x21, 0x2, 0x14, 0x2e, -62, -84, 0x29, 0x2, 0x10, 0x34,
			-128, 0x0 };
	public static final SoundPlayer soundA = new SoundPlayer(soundBytesA);

	public static byte[] soundBytesB = { 0x2, 0x4a, 0x3a, 0x40, 0x4, 0x0, 0x13, 0x20, 0x66, -122, -88, -125, 0x74, 0x35, 0x3, 0x34, 0x35, 0x43, 0x34, 0x0 };
	public static final SoundPlayer soundB = new SoundPlayer(soundBytesB);

	public static byte[] soundBytesC = { 0x2, 0x4a, 0x3a, 0x40, 0x4, 0x0, 0xd, 0x20, 0x66, -122, -88, -125, 0x54, 0x33, 0x0, 0x0 };
	public static final SoundPlayer soundC = new SoundPlayer(soundBytesC);

	public static byte[] soundBytesD = { 0x2, 0x4a, 0x3a, 0x40, 0x4, 0x0, 0x47, 0x1c, 0x5e, -120, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34,
			0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34, 0x33, 0x43, 0x34,
			0x33, 0x43, 0x6c, 0x0 };
	public static final SoundPlayer soundD = new SoundPlayer(soundBytesD);

	public static byte[] soundBytesE = { 0x2, 0x4a, 0x3a, 0x40, 0x4, 0x0, 0x2f, 0x1c, -93, 0x74, 0x35, 0x43, 0x74, 0x35, 0x43, 0x74, 0x35, 0x43, 0x74, 0x35, 0x43, 0x74, 0x35, 0x42, 0x74, 0x20, -126, 0x14, 0x41, -86,
			0x24, -99, 0x9, -48, -99, 0x9, -48, -99, 0x0, 0x0 };
	public static final SoundPlayer soundE = new SoundPlayer(soundBytesE);

}
