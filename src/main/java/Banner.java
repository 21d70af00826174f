/*
 * Draws one short-lived caption in the fight view. Each drawBanner call adds one to age, picks a
 * color and font for that age, then draws the text at x 48, raised by yOffset. Game ages banners
 * by drawing them and drops each one once age passes 20.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Banner {

    /**
     * Game reads age to decide removal. It is 0 until the first draw, so the first frame shows age
     * 1.
     */
    public int age;
    private String text;
    private int yOffset;
    private Font font;
    private final Game game;

    public Banner(Game game, String text, int yOffset) {
        this.game = game;
        age = 0;
        this.yOffset = 0;
        this.text = text;
        this.yOffset = yOffset;
    }

    /**
     * Age 1–2 and 16–17 share a style and 3–15 is the long middle stretch. Past 21 the color falls
     * back to the starting value while the font stays as last set.
     */
    public void drawBanner(Graphics g) {
        int color = 16777215;
        age++;
        if (age <= 2) {
            color = 13355319;
            font = GameConfig.emphasisFont;
        } else if (age <= 15) {
            color = 16776192;
            font = GameConfig.boldSmallFont;
        } else if (age <= 17) {
            color = 13355319;
            font = GameConfig.emphasisFont;
        } else if (age <= 19) {
            color = 9802826;
            font = GameConfig.italicFont;
        } else if (age <= 21) {
            color = 6776655;
            font = GameConfig.defaultFont;
        }
        DrawUtil.drawShadowedText(g, text, 48, 32 - yOffset, 1, GameConfig.viewport, font, color, 0);
    }
}
