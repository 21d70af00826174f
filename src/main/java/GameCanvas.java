/*
 * Runs a full-screen canvas as a scene state machine: a low-priority thread started by the
 * constructor calls repaint in a loop until the midlet is destroyed, and each paint does one-time
 * setup, applies a pending scene change, updates and redraws. The scene state sits in static
 * fields (nextScene, sceneId, sceneStartTime, redrawNeeded) shared with the other classes. Key
 * events go to the current Component, and isActionPressed maps raw keys to actions through
 * actionKeys. In each paint, initScene runs before updateScene, and updateScene picks the
 * following scene by writing nextScene.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameCanvas extends FullCanvas implements Runnable {

    /** Indica cuál será la siguiente scene que se despachará. -1 si no hay cambio pendiente. */
    public static int nextScene = 0;
    /** Scene que se está mostrando en este momento. -1 para indicar que no es válida */
    public static int sceneId = -1;
    /** Tiempo de inicio de la scene actual. */
    public static long sceneStartTime;
    public boolean initDone = false;
    /**
     * Set by key handlers, setScene and scene changes; paint clears it after paintScene, so frames
     * with no change skip drawing.
     */
    public static boolean redrawNeeded = true;
    /** Stores the singleton instance of this class. */
    private static GameCanvas instance = null;
    /** Componente de la scene en el caso que sea una scene de tipo menú.
     * Este debe ser null si la scene NO es de tipo menú.
     */
    private Component scene = null;
    /** Storage for the action keys. */
    public static byte[] actionKeys = new byte[39];
    /**
     * While true, paint skips updateScene, so scene timers and tick stop but pending redraws still
     * happen.
     */
    public static boolean updatePending = false;
    /** If the game should resume.*/
    public static boolean resumeFlag = false;
    public int spareCounter = 0;
    public static Image logoImage = null;
    /**
     * Image ids loaded in scene 17 and released in scene 18; -1 means no slot, and then the
     * release is skipped.
     */
    public static int saveSlot = -1;
    public static int selectedSlot = -1;

    public GameCanvas() {
        /** Set the high priority for the Canvas. */
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // The canvas thread gets the highest priority, while this loop thread, set to minimum
        // after start, only requests repaints and yields.
        Thread thread = new Thread(this);
        thread.start();
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    public static GameCanvas getInstance() {
        if (instance == null) instance = new GameCanvas();
        return instance;
    }

    /**
     * Set the current scene in the game canvas.
     * Use null to unregister the current scene.
     * This will also trigger an automatic redraw of the scene.
     * @param scene The new scene to be drawn.
     */
    public void setScene(Component scene) {
        // Garbage collection is requested on both sides of the swap so the replaced component can
        // be reclaimed around the change.
        Runtime.getRuntime().gc();
        this.scene = scene;
        redrawNeeded = true;
        Runtime.getRuntime().gc();
    }

    public final static boolean isActionPressed(final byte key, final byte action) {
        return isActionPressed(key, action, true);
    }

    /**
     * actionKeys holds three bytes per action: index action*3 is the main key and the next two are
     * alternates. Action 2, for example, checks indices 6, 7 and 8, and 39 bytes cover actions 0
     * to 12.
     */
    public final static boolean isActionPressed(final byte key, final byte action, boolean includeAlternates) {
        byte k = (byte) (action * 3);
        if (actionKeys[k] == key) {
            return true;
        }
        if (includeAlternates && (actionKeys[k + 1] == key || actionKeys[k + 2] == key)) {
            return true;
        }
        return false;
    }

    public void showNotify() {
        resumeGame();
    }

    public void hideNotify() {
        // Only scene 2 is paused here, using the game's last tick time, and resumeGame resumes
        // only that scene.
        if (sceneId == 2) {
            Game.getInstance().pauseGame(Game.lastTickTime);
        }
    }

    /**
     * Resume the game after a hideNotify.
     */
    public void resumeGame() {
        redrawNeeded = true;
        if (sceneId == 2) {
            Game.getInstance().resumeGame(DrawUtil.currentTime());
        }
    }

    public void keyPressed(final int keyCode) {
        // 42 is the MIDP star key code; it toggles sound even when no scene component is set.
        if (keyCode == 42) {
            SoundPlayer.setEnabled(!SoundPlayer.enabled);
        }
        if (scene == null) {
            return;
        }
        scene.onKeyPressed((byte) keyCode);
        redrawNeeded = true;
    }

    public void keyReleased(final int keyCode) {
        if (scene == null) {
            return;
        }
        scene.onKeyReleased((byte) keyCode);
        redrawNeeded = true;
    }

    public void keyRepeated(final int keyCode) {
        if (scene == null) {
            return;
        }
        scene.onKeyReleased((byte) keyCode);
        redrawNeeded = true;
    }

    public void paint(Graphics g) {
        final long time = DrawUtil.currentTime();
        // nextScene starts at 0, so the first paint switches to scene 0 and this setup runs on the
        // second paint, once.
        if (!initDone && nextScene == -1) {
            initDone = true;
            Data.loadSettings();
            Data.loadPlayer();
            // With a save, tableIndex is 1 and cursor 2; without one, tableIndex is 0 and cursor
            // 1.
            Data.tableIndex = Game.hasSave() ? 1 : 0;
            Data.cursor = Data.tableIndex == 0 ? 1 : 2;
            Data.prevIndex = Data.cursor;
            DrawUtil.getImage(5);
            DrawUtil.getImage(4);
            DrawUtil.getImage(6);
            Data.keyHelpText = new StringBuffer().append(DrawUtil.getText(71)).append("\n\n").append(DrawUtil.getText(72)).toString();
            // Replace the key placeholders of the help text with the configured keys
            for (int i = 0; i < 9; i++) {
                // For i 0 to 2 the actions are 0 to 2; for i 3 to 8 they are 7 to 12 through
                // (i+4)*3. For i=3 that is indices 21 and 22, filling %s4 and %m4. A zero key
                // leaves its placeholder as it is.
                if (i < 3) {
                    if (actionKeys[i * 3] != 0)
                        Data.keyHelpText = DrawUtil.replaceAll(Data.keyHelpText, new StringBuffer().append("%s").append(i + 1).toString(), DrawUtil.keyName(actionKeys[i * 3]));
                    if (actionKeys[i * 3 + 1] != 0)
                        Data.keyHelpText = DrawUtil.replaceAll(Data.keyHelpText, new StringBuffer().append("%m").append(i + 1).toString(), DrawUtil.keyName(actionKeys[i * 3 + 1]));
                } else {
                    if (actionKeys[(i + 4) * 3] != 0)
                        Data.keyHelpText = DrawUtil.replaceAll(Data.keyHelpText, new StringBuffer().append("%s").append(i + 1).toString(), DrawUtil.keyName(actionKeys[(i + 4) * 3]));
                    if (actionKeys[(i + 4) * 3 + 1] != 0)
                        Data.keyHelpText = DrawUtil.replaceAll(Data.keyHelpText, new StringBuffer().append("%m").append(i + 1).toString(), DrawUtil.keyName(actionKeys[(i + 4) * 3 + 1]));
                }
            }
            // The finished help text is split into lines that fit the given rectangle and kept in
            // sliderValues.
            Data.sliderValues = DrawUtil.wrapText(Data.keyHelpText, GameConfig.defaultFont, DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + Data.step));
        }

        if (nextScene != -1) {
            redrawNeeded = true;
            // sceneId and the start time are set before initScene so it sees the new scene.
            // nextScene is cleared afterwards, so any value initScene writes there is lost.
            sceneId = nextScene;
            sceneStartTime = time;
            initScene(time, g);
            nextScene = -1;
        }

        // Scene -3 ends the midlet and returns before any update or drawing.
        if (sceneId == -3) {
            try {
                Midlet.getInstance().destroyApp(false);
            } catch (MIDletStateChangeException ex) {
                ex.printStackTrace();
            }
            return;
        }

        if (!updatePending) {
            updateScene(time);
        }
        if (redrawNeeded) {
            paintScene(g, time);
            redrawNeeded = false;
        }
        System.gc();
    }

    public final void paintScene(Graphics g, final long time) {
        // The logo is drawn only when no component is set and the scene is 0, 17 or 18.
        if (scene == null && (sceneId == 0 || sceneId == 17 || sceneId == 18) && redrawNeeded) {
            DrawUtil.applyClip(g, GameConfig.viewport);
            g.drawImage(logoImage, 0, 0, 0);
        }
        if (scene == null) {
            return;
        }
        scene.paintContent(g, time);
    }

    public final void initScene(final long time, Graphics g) {
        System.out.println(new StringBuffer().append("init - scene ").append(sceneId).toString());
        if (sceneId == 0) {
            try {
                if (logoImage == null) {
                    logoImage = Image.createImage("/logo.png");
                }
            } catch (IOException e) {
                // The logo is optional
            }
        } else if (sceneId == 17) {
            System.out.println("D.SCN_LOAD_GAME");
            setScene(null);
        } else if (sceneId == 18) {
            setScene(null);
        } else if (sceneId == 2) {
            // resumeFlag comes from scene 1. It forces playerMode 0 and is then cleared; a new
            // game takes its difficulty from Data.
            if (resumeFlag) {
                // On resume the round comes first and playerMode is forced to 0 after it; a new
                // game sets difficulty before starting the round.
                Game.getInstance().nextRound();
                Game.playerMode = 0;
                resumeFlag = false;
            } else {
                Game.difficulty = Data.difficulty;
                Game.getInstance().nextRound();
            }
        }
        // Every scene from 3 to 16 shares the Data singleton as its menu component.
        if (3 <= sceneId && sceneId <= 16) {
            System.out.println("init menu");
            setScene(Data.getInstance());
        }
        if (scene != null) {
            // The background is painted once per scene change; later paints draw only the content.
            scene.paintBackground(g, time);
        }
    }

    public final void updateScene(final long time) {
        if (sceneId == 0) {
            // The logo scene lasts 1000 ms, then logoImage becomes image 0 and scene 18 follows.
            if (time - sceneStartTime >= 1000) {
                logoImage = DrawUtil.getImage(0);
                nextScene = 18;
            }
        } else if (sceneId == 1) {
            System.out.println("D.SCN_CONTINUE");
            // Scene 1 restarts the level and goes through scene 17, setting resumeFlag for
            // initScene of scene 2.
            Game.getInstance().restartLevel();
            nextScene = 17;
            resumeFlag = true;
        } else if (sceneId == 17) {
            // After 100 ms, the slot images are loaded so scene 2 starts with them present.
            if (time - sceneStartTime >= 100) {
                System.out.println("D.SCN_LOAD_GAME");
                System.gc();
                DrawUtil.getImage(saveSlot);
                DrawUtil.getImage(selectedSlot);
                nextScene = 2;
                redrawNeeded = true;
            }
        } else if (sceneId == 18 && time - sceneStartTime >= 100) {
            if (saveSlot > -1) {
                DrawUtil.releaseImage(saveSlot);
                DrawUtil.releaseImage(selectedSlot);
            }
            System.gc();
            redrawNeeded = true;
            // With canCreate set, a missing name gets an empty name and scene 11, otherwise scene
            // 7. Without it, playerMode 3 with game state 7 leads to 13, and anything else to 3.
            if (Data.canCreate) {
                if (Data.playerName == null) {
                    Data.playerName = "";
                    nextScene = 11;
                } else {
                    nextScene = 7;
                }
            } else if (Game.playerMode == 3 && Game.state == 7) {
                nextScene = 13;
            } else {
                nextScene = 3;
            }
        }
        if (scene != null) {
            // The component ticks every update, even in the scenes handled above.
            scene.tick(time);
        }
    }

    /**
     * Main loop, runs until the midlet is destroyed.
     */
    public void run() {
        // The loop only asks for repaints; all timing happens in paint through
        // DrawUtil.currentTime.
        while (!Midlet.destroyed) {
            repaint();
            Thread.yield();
        }
    }
}
