import javax.microedition.lcdui.Graphics;

/**
 * A short-lived hit particle drawn in Game's screen space, falling under simple gravity.
 */
public class Spark {

    private final Game game;
    public int x, y, vx, vy, kind;
    public long birthTime;

    public Spark(Game game, int kind, int x, int y, int vx, int vy) {
        this.game = game;
        birthTime = 0;
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.kind = kind;
        birthTime = DrawUtil.currentTime();
    }

    /**
     * While at or above groundY it moves, speeds its fall and restarts its age, so fading starts on
     * landing. Once landed it follows the camera shake.
     */
    public void drawSpark(Graphics g) {
        if (y <= Racer.groundY) {
            x += vx;
            y += vy;
            vy++;
            int screenX = game.toScreenX(x, DrawUtil.getFrameWidth(4 + kind));
            DrawUtil.drawFrame(g, 4 + kind, screenX, y, 0, GameConfig.bottomPanelRect);
            birthTime = DrawUtil.currentTime();
        } else {
            int screenX = game.toScreenX(x, DrawUtil.getFrameWidth(4 + kind));
            DrawUtil.drawFrame(g, 4 + kind, screenX, y + game.getCameraShake(), 0, GameConfig.bottomPanelRect);
        }
    }
}
