/*
 * Runs one two-fighter bout. startLevel or startWithSetup builds the computer's Racer next to the
 * shared Data.player. tick moves both fighters through updateFight and advances the timed states,
 * while paintContent draws whichever state is current. Much of the state is static and shared with
 * GameCanvas and Data, such as nextScene, saveSlot and tableIndex. Long.MIN_VALUE marks a clock
 * that has not started. Pausing freezes frameTime, and addFrameTime later moves the state and
 * fight clocks forward by the paused span. Progress is one record of two ints in the WFCGAME
 * record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Single game scene holding both fighters and an integer state machine. tick and input set
 * nextState, and paintContent applies it at the start of the next frame.
 */
public class Game extends Component {

    /**
     * These three constants form the input gate in onKeyPressed: 200 is subtracted once, 15 is
     * added per repeat and 8 per stuck frame.
     */
    private static final int LATENCY_OVERLAY = 200;
    private static final int LATENCY_STEP = 15;
    private static final int LATENCY_STUCK_BONUS = 8;
    /**
     * Created lazily by getInstance. Every later call returns this same object.
     */
    private static Game instance = null;
    /**
     * Holds the state that was current when pauseGame ran, so resumeGame can go back to it.
     */
    public static int previousState = 0;
    /**
     * -1 means no change is queued. The first paint applies the starting 0.
     */
    public static int nextState = 0;
    /**
     * Stays -1 until paintContent applies the first queued state. nextRound also forces it back to
     * -1.
     */
    public static int state = -1;
    /**
     * Set from the paint time whenever a queued state is applied. addFrameTime shifts it past
     * pauses.
     */
    public static long stateStartTime = Long.MIN_VALUE;
    /**
     * Time of the last paintContent call. A gap over 2000 ms between paints triggers a pause.
     */
    public static long lastTickTime = Long.MIN_VALUE;
    /**
     * Start of the fight clock, set when state 2 hands over to state 3. remainingTime and
     * elapsedTime read it.
     */
    private static long clockStartTime = Long.MIN_VALUE;
    /**
     * Time at which pauseGame froze the game. remainingTime counts against it while in state 8.
     */
    public static long frameTime = Long.MIN_VALUE;
    private static long now = Long.MIN_VALUE;
    /**
     * Shared by both fighters, so the 500 ms combo window in resolveHit measures from whichever
     * hit landed last.
     */
    private static long lastHitTime = Long.MIN_VALUE;
    /**
     * Mode 0 saves progress and goes on to new levels. Mode 2 numbers rounds and never ends the
     * match through state 10.
     */
    public static int playerMode = 0;
    /**
     * The four held flags are exclusive per axis: pressing up clears down and pressing left clears
     * right. They make onKeyPressed pass keys through without the latency gate.
     */
    public boolean upHeld = false;
    public boolean downHeld = false;
    public boolean leftHeld = false;
    public boolean rightHeld = false;
    /**
     * Horizontal scroll position of the arena. It starts at the panel centre and clampSteer holds
     * it within [48, width - 48].
     */
    public int steerOffset = DrawUtil.rectCenterX(GameConfig.sidePanelRect);
    /**
     * getCameraShake recomputes this every call. The kind 4 finishing sequence also nudges it.
     */
    public int cameraOffset = 0;
    public static boolean paused = false;
    public static int round = 0;
    /**
     * Static, so queued banners outlive a single Game call. resetRound empties it.
     */
    public static Vector banners = new Vector<>(5);
    /**
     * Holds Spark objects. drawParticles prunes it.
     */
    public Vector particles = new Vector<>(25);
    public boolean showHud = true;
    /**
     * Set by resetInputs and cleared once drawHud has repainted the top panel.
     */
    public boolean hudDirty = true;
    public boolean redrawAll = false;
    public Racer computerFighter = null;
    public Racer playerFighter = null;
    /**
     * Kind of the computer fighter at the last save. restartLevel starts from it.
     */
    public int bestLevel = 0;
    public static int difficulty = 0;
    public int lastInput = -1;
    public int speedSample = 0;
    /**
     * speedSample (0) and steerDir (1) are the values onKeyPressed records for the two action-key
     * pairs. The initialisers below copy lastInput, so both actions start at -1.
     */
    public int steerDir = 1;
    public int currentAction = lastInput;
    public int previousAction = currentAction;
    /**
     * Counts consecutive presses that record the same action. It lengthens the input threshold by
     * 15 ms per repeat.
     */
    public int repeatCount = 0;
    public int lastPosition = 0;
    public int stuckCount = 0;
    /**
     * -1, 0 or 1 from DrawUtil.sign of player posX minus computer posX. Several methods reset it
     * to -1.
     */
    public static int playerSide = 0;
    /**
     * Side recorded at the last facing swap. updateFight pushes the fighters apart only while
     * playerSide still equals it.
     */
    public static int lastPlayerSide = 0;
    /**
     * hitCount and slideStep are reused as frame counters by the finishing sequence in
     * paintContent state 10. setLoser zeroes both.
     */
    public int hitCount = 0;
    public int slideStep = 0;
    /**
     * -1 until setLoser computes it.
     */
    public int loserScore = -1;
    public int loserX = 0;
    public int loserSpeed = 0;
    public int loserRadius = 0;
    public Racer winnerFighter = null;
    public Racer loserFighter = null;
    public int winnerX = 0;
    public int winnerOffset = 0;
    /**
     * setLoser fills loserWidth, loserKind and loserSide from the winner, not the loser. loserKind
     * picks the finishing case in paintContent.
     */
    public int loserWidth = 0;
    public int loserKind = -1;
    /**
     * When false, state 10 shows only the countdown over both sprites. When true, it plays the
     * finishing sequence.
     */
    public boolean hitSpecial = false;
    public int loserSide = 0;
    public static int lastLevelSlot = 0;
    /**
     * Each hitFrames row is indexed by the tile values of the same kind in animations, so it must
     * be longer than the largest value that kind uses. Kind 5 uses up to 12 and its row has 14
     * entries.
     */
    public static final short[][] frameOffsets = {{0, 16, 33, 49, 65, 92, 115, 140, 165, 181, 203, 232, 256, 271},
            {0, 17, 33, 60, 85, 110, 137, 156, 176, 220, 239, 261, 281},
            {0, 14, 30, 53, 79, 108, 137, 151, 191, 205, 222, 240},
            {0, 20, 41, 60, 86, 118, 151, 178, 195, 241, 257},
            {0, 19, 39, 70, 94, 116, 144, 172, 190, 219, 242, 270, 293, 312, 331},
            {0, 22, 43, 71, 108, 139, 173, 211, 249, 280, 315, 353, 383, 408}};
    /**
     * Each row has as many entries as the frameOffsets row of the same kind and ends in 0.
     */
    public static final short[][] frameAnchors = {{8, 25, 40, 57, 77, 100, 124, 149, 176, 193, 215, 246, 264, 0},
            {8, 25, 45, 69, 94, 120, 147, 166, 198, 230, 250, 271, 0},
            {7, 22, 45, 69, 94, 120, 144, 159, 196, 213, 233, 0},
            {7, 28, 47, 68, 98, 134, 159, 185, 208, 252, 0},
            {10, 29, 46, 78, 102, 125, 157, 181, 198, 231, 252, 284, 300, 322, 0},
            {10, 31, 57, 84, 124, 152, 208, 213, 260, 293, 330, 369, 396, 0}};
    // 1 marks the animation frames that deal a hit
    public static final byte[][] hitFrames = {{0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0},
            {0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0}, {0, 0, 1, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 1, 1, 1, 0, 1, 0}, {0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 1, 1, 0, 1, 0, 1, 1, 0, 0, 0}};
    // frame sequence per kind and animation state
    public static final byte[][][] animations = {{{0, 0, 0, 1}, {0, 1, 0, 1, 0, 1}, {2, 2, 2},
        {0, 6, 6, 6, 6, 6, 6, 0}, {0, 4, 4, 4, 4, 4, 4, 0}, {0, 7, 7, 7, 7, 7, 7, 0},
        {0, 5, 5, 5, 5, 5, 5, 0}, {8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10},
        {11, 11, 11, 11, 11, 11, 11, 11, 11}, {11, 11, 11, 11, 11}, {3, 3, 3}, {2, 2, 2},
        {0, 0, 1, 1, 1, 1, 0, 0}},
            {{0, 0, 0, 1}, {0, 1, 0, 1, 0, 1}, {6, 6, 6}, {0, 3, 3, 3, 3, 3, 3, 0},
                    {0, 5, 5, 5, 5, 5, 5, 0}, {0, 2, 2, 2, 2, 2, 2, 0},
                    {0, 4, 4, 4, 4, 4, 4, 0}, {7, 7, 7, 8, 8, 8, 8, 8, 8, 8, 8},
                    {9, 9, 9, 9, 9, 9, 9, 9, 9}, {9, 9, 9, 9, 9}, {7, 7, 7}, {6, 6, 6},
                    {11, 11, 11, 11, 11, 11, 11}},
            {{0, 0, 0, 1}, {0, 1, 0, 1, 0, 1}, {6, 6, 6}, {0, 5, 5, 5, 5, 5, 5, 0},
                    {0, 2, 2, 2, 2, 2, 2, 0}, {0, 4, 4, 4, 4, 4, 4, 0},
                    {0, 3, 3, 3, 3, 3, 3, 0}, {6, 6, 7, 7, 7, 7, 7, 7, 6, 6},
                    {8, 8, 8, 8, 8, 8, 8, 8}, {8, 8, 8, 8, 8}, {9, 9, 9}, {6, 6, 6},
                    {8, 8, 8, 2, 2, 2, 2}},
            {{0, 0, 0, 1}, {0, 1, 0, 1, 0, 1}, {7, 7, 7}, {0, 5, 5, 5, 5, 5, 5, 0},
                    {0, 4, 4, 4, 4, 4, 4, 0}, {0, 6, 6, 6, 6, 6, 6, 0},
                    {0, 3, 3, 3, 3, 3, 3, 0}, {1, 1, 8, 8, 8, 8, 8, 8, 1, 1},
                    {9, 9, 9, 9, 9, 9, 9, 9, 9}, {9, 9, 9, 9, 9}, {2, 2, 2}, {7, 7, 7},
                    {1, 1, 8, 8, 8, 8, 1, 1}},
            {{0, 0, 0, 1}, {0, 1, 0, 1, 0, 1}, {7, 7, 7}, {0, 3, 3, 3, 3, 3, 3, 0},
                    {5, 5, 6, 6, 6, 6, 6, 0}, {0, 2, 2, 2, 2, 2, 2, 0},
                    {4, 4, 5, 5, 5, 5, 5, 0},
                    {6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 6, 6, 6, 7, 7},
                    {11, 11, 11, 11, 11, 11, 11, 11, 11}, {11, 11, 11, 11, 11},
                    {10, 10, 10, 10}, {7, 7, 7}, {12, 12, 12, 12, 12, 12}},
            {{0, 0, 0, 1}, {0, 1, 0, 1, 0, 1}, {8, 8, 8}, {0, 5, 5, 5, 5, 5, 5, 0},
                    {0, 9, 9, 9, 9, 9, 9, 0},
                    {0, 10, 10, 10, 10, 10, 10, 0},
                    {0, 4, 4, 4, 4, 4, 4, 0},
                    {8, 7, 7, 6, 6, 7, 7, 6, 6, 7, 7, 6, 6, 8},
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {11, 11, 11, 11, 11},
                    {2, 2, 2}, {8, 8, 8},
                    {0, 4, 9, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                            12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12}}};
    /**
     * Two rows of six, the same width as a defaultStats row.
     */
    public static final int[][] limits = {{150, 2, 3, 5, 7, 20000}, {500, 15, 20, 20, 30, 1000}};
    // per-kind stats, scaled by the level in startLevel
    public static final int[][] defaultStats = {{150, 3, 5, 6, 12, 7000}, {150, 4, 5, 7, 14, 12000},
            {180, 4, 7, 5, 12, 7000}, {180, 3, 8, 5, 7, 20000}, {210, 8, 3, 10, 16, 10000},
            {210, 10, 6, 11, 15, 13000}};
    public static final int[] upgradeSteps = {10, 1, 1, 1, 1};
    /**
     * One entry per fighter kind, matching the six defaultStats rows.
     */
    public static final int[] frameHeights = {33, 43, 28, 30, 32, 39};

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    /**
     * Builds the computer's fighter for kind from its defaultStats row, scaled by Data.difficulty + 1. For kind 0
     * at level 1, the first stat is 150 * 2 = 300.
     */
    public void startLevel(int kind) {
        // Slot STAT_KIND holds the kind, and the loop fills the slots starting at STAT_ENERGY.
        int[] stats = new int[Racer.STAT_COUNT];
        int i;
        // Both side markers start at -1 so side tracking in updateFight begins from a known value.
        playerSide = -1;
        lastPlayerSide = playerSide;
        stats[Racer.STAT_KIND] = kind;
        // Stats from STAT_ENERGY up to STAT_WEIGHT come from defaultStats, so every row needs at least
        // STAT_WEIGHT + 1 entries.
        for (i = 0; i <= Racer.STAT_WEIGHT; i++) {
            // Row index i and stat index i + STAT_ENERGY differ by STAT_ENERGY, so defaultStats
            // columns line up with the stat slots from STAT_ENERGY on.
            stats[i + Racer.STAT_ENERGY] = defaultStats[kind][i] * (Data.difficulty + 1);
        }
        // The fighter's name is the text entry whose id equals its kind.
        setupRound(stats, DrawUtil.getText(0 + stats[Racer.STAT_KIND]));
    }

    /**
     * Works on a copy so later writes to the caller's array don't reach the fighter. stats must hold
     * at least STAT_COUNT entries.
     */
    public void startWithSetup(int[] stats, String name) {
        int[] copy = new int[Racer.STAT_COUNT];
        int i;
        playerSide = -1;
        lastPlayerSide = playerSide;
        for (i = 0; i < Racer.STAT_COUNT; i++) {
            copy[i] = stats[i];
        }
        setupRound(copy, name);
    }

    public void setupRound(int[] stats, String name) {
        // Image slots follow the computer's kind: kind 2 gives saveSlot 9 and selectedSlot 15.
        // tick releases and reloads these when it moves to the next level.
        GameCanvas.saveSlot = 7 + stats[Racer.STAT_KIND];
        GameCanvas.selectedSlot = 13 + stats[Racer.STAT_KIND];
        // The player keeps the shared Data.player object across levels, while the computer gets a
        // fresh Racer on every call.
        playerFighter = Data.player;
        computerFighter = new Racer(stats, name, 1, GameCanvas.saveSlot);
    }

    public void restartLevel() {
        // With no store, bestLevel becomes 0, so the restart begins at kind 0.
        loadProgress();
        startLevel(bestLevel);
    }

    /**
     * Clears per-round state and queues state 1. Long.MIN_VALUE marks a clock as not started.
     * resetInputs needs both fighters set.
     */
    public void resetRound() {
        playerSide = -1;
        lastPlayerSide = playerSide;
        hitSpecial = false;
        hitCount = 0;
        slideStep = 0;
        resetInputs();
        nextState = 1;
        steerOffset = DrawUtil.rectCenterX(GameConfig.sidePanelRect);
        banners.removeAllElements();
        particles.removeAllElements();
        lastHitTime = Long.MIN_VALUE;
        lastTickTime = Long.MIN_VALUE;
        clockStartTime = Long.MIN_VALUE;
        paused = false;
    }

    public static void clearSave() {
        DrawUtil.deleteStore("WFCGAME");
    }

    public static boolean hasSave() {
        return DrawUtil.storeExists("WFCGAME");
    }

    /**
     * Record 1 holds two ints, bestLevel then difficulty, in the order saveProgress writes them. A
     * missing store yields zeros. A failed read leaves the old values in place.
     */
    public void loadProgress() {
        if (!DrawUtil.storeExists("WFCGAME")) {
            bestLevel = 0;
            difficulty = 0;
        } else {
            try {
                // Passing false does not create the store. Any failure, such as a missing record,
                // lands in the catch.
                RecordStore storage = RecordStore.openRecordStore("WFCGAME", false);
                ByteArrayInputStream bais = new ByteArrayInputStream(storage.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                bestLevel = dis.readInt();
                difficulty = dis.readInt();
                storage.closeRecordStore();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void saveProgress() {
        // The old store is deleted first so the single record written below is record 1 of a fresh
        // store, which is where loadProgress reads it. computerFighter must be set.
        DrawUtil.deleteStore("WFCGAME");
        int[] currentStats = computerFighter.currentStats;
        // bestLevel is overwritten with the current computer kind before it is written.
        bestLevel = currentStats[Racer.STAT_KIND];
        try {
            RecordStore rms = RecordStore.openRecordStore("WFCGAME", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(bestLevel);
            dos.writeInt(difficulty);
            rms.addRecord(baos.toByteArray(), 0, baos.size());
            rms.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the round and both fighters, then forces state -1 with nextState 1 so the next paint
     * re-enters state 1. Progress is saved only in playerMode 0.
     */
    public void nextRound() {
        // Also cleared by resetRound. Forcing state -1 below makes paintContent apply nextState 1,
        // so abortRound runs for state 1 on the next frame.
        clockStartTime = Long.MIN_VALUE;
        resetRound();
        playerFighter.reset();
        computerFighter.reset();
        nextState = 1;
        state = -1;
        round = 0;
        if (playerMode == 0) {
            saveProgress();
            // tableIndex becomes 1 when a save now exists and 0 otherwise.
            Data.tableIndex = hasSave() ? 1 : 0;
            Data.cursor = 0;
            Data.prevIndex = Data.cursor;
        }
        GameCanvas.getInstance().setScene(this);
    }

    private final void setClockStart(long startTime) {
        clockStartTime = startTime;
    }

    /**
     * now - frameTime is the paused span. Paused at 10000 and resumed at 13000, a stateStartTime
     * of 8000 becomes 11000, so elapsedTime does not count the pause. The fight clock moves only
     * once started.
     */
    public static final void addFrameTime(long currentTime) {
        now = currentTime;
        if (clockStartTime != Long.MIN_VALUE) {
            clockStartTime = (clockStartTime + now) - frameTime;
        }
        stateStartTime = (stateStartTime + now) - frameTime;
    }

    public static final void setFrameTime(long time) {
        frameTime = time;
    }

    /**
     * The round lasts 180000 / (Data.difficulty + 1) ms, so 180000 at level 0 and 60000 at level 2. In
     * state 8 it counts against the frozen frameTime, so the display stops. State 6 shows 0.
     */
    private final long remainingTime() {
        // With difficulty 0, a clock started at 5000 and now at 65000 leaves 5000 + 180000 - 65000
        // = 120000 ms.
        if (clockStartTime != Long.MIN_VALUE && state == 3) {
            return (clockStartTime + 180000 / (Data.difficulty + 1))
                    - DrawUtil.currentTime();
        }
        if (clockStartTime != Long.MIN_VALUE && state == 8) {
            return (clockStartTime + 180000 / (Data.difficulty + 1))
                    - frameTime;
        }
        if (clockStartTime != Long.MIN_VALUE && state == 6) {
            return 0L;
        }
        // Before the clock starts, or in other states, the full round length is shown.
        return 180000 / (Data.difficulty + 1);
    }

    /**
     * During the fight, state 3, time runs from clock start. In every other state it runs from the
     * start of the state.
     */
    private final long elapsedTime() {
        if (state == 3) {
            return DrawUtil.currentTime()
                    - clockStartTime;
        }
        return DrawUtil.currentTime()
                - stateStartTime;
    }

    /**
     * A second call while paused does nothing. The fighters are frozen at time.
     */
    public void pauseGame(long time) {
        if (!paused) {
            paused = true;
            previousState = state;
            state = 8;
            setFrameTime(time);
            playerFighter.pauseAt(time);
            computerFighter.pauseAt(time);
        }
    }

    /**
     * addFrameTime uses the current time against the frozen frameTime to shift the clocks.
     * resetInputs runs even when the game was not paused.
     */
    public void resumeGame(long time) {
        if (paused) {
            paused = false;
            state = previousState;
            addFrameTime(DrawUtil.currentTime());
            playerFighter.update(time);
            computerFighter.update(time);
            addBanner(DrawUtil.getText(43), 0);
        }
        resetInputs();
    }

    public void resetInputs() {
        showHud = true;
        hudDirty = true;
        redrawAll = true;
        playerFighter.resetFlags();
        computerFighter.resetFlags();
    }

    /**
     * Most timed states hand over after a fixed delay. State 1 goes to 2 after 2 s, 2 to 3, 3 to 6
     * on a knockout or timeout, 6 to 1 or 10, 10 to 7 or 4, 7 to the next level or 9, and 9 to 5.
     */
    public void tick(long time) {
        // Fighters don't move in state 8.
        if (state != 8) {
            updateFight(time);
        }
        if (state == 1) {
            if (elapsedTime() > 2000L) {
                nextState = 2;
            }
        } else if (state == 6) {
            if (elapsedTime() > 3000L) {
                // resetCount counts rounds won. Once either fighter has more than one, the match goes
                // to state 10.
                if (playerFighter.resetCount > 1 || computerFighter.resetCount > 1) {
                    resetRound();
                    computerFighter.resetPosition();
                    playerFighter.resetPosition();
                    paused = false;
                    nextState = 10;
                } else {
                    round++;
                    nextState = 1;
                }
                // In playerMode 2 the match never reaches state 10. round is raised once here and
                // play returns to state 1.
                if (playerMode == 2 && nextState == 10) {
                    round++;
                    nextState = 1;
                }
            }
        } else if (state == 2) {
            if (elapsedTime() > 2000L) {
                nextState = 3;
                // The fight clock starts now, so remainingTime and elapsedTime in state 3 count
                // from this tick.
                setClockStart(time);
                computerFighter.startHeart(time);
                playerFighter.startHeart(time);
                addBanner(DrawUtil.getText(43), 0);
            }
        } else if (state == 3) {
            // The round ends when either energy drops to 0 or below, or when the fight clock
            // passes the round length.
            if (computerFighter.currentStats[Racer.STAT_ENERGY] <= 0 || playerFighter.currentStats[Racer.STAT_ENERGY] <= 0 || elapsedTime() > 180000 / (Data.difficulty + 1)) {
                // Equal energy falls to the else branch and credits computerFighter with the round.
                if (playerFighter.currentStats[Racer.STAT_ENERGY] > computerFighter.currentStats[Racer.STAT_ENERGY]) {
                    playerFighter.resetCount++;
                    computerFighter.resetFlags();
                } else {
                    computerFighter.resetCount++;
                    playerFighter.resetFlags();
                }
                nextState = 6;
            }
        } else if (state == 4) {
            // Reached from state 10 when the player lacks two wins. After 3 s computerFighter is
            // dropped and GameCanvas is asked for scene 18.
            if (elapsedTime() > 3000L) {
                round = 0;
                computerFighter = null;
                DrawUtil.getImage(0);
                GameCanvas.nextScene = 18;
            }
        } else if (state == 5) {
            // The save is cleared before tableIndex is read, so tableIndex becomes 0 if the delete
            // succeeds.
            if (elapsedTime() > 3000L) {
                round = 0;
                clearSave();
                Data.tableIndex = hasSave() ? 1 : 0;
                Data.cursor = 0;
                Data.prevIndex = Data.cursor;
                computerFighter = null;
                DrawUtil.getImage(0);
                GameCanvas.nextScene = 18;
            }
        } else if (state == 7) {
            if (elapsedTime() > 3000L) {
                round = 0;
                if (playerMode == 0) {
                    // The next level is the current kind + 1 while a colors entry exists for it.
                    // With six colors, kind 5 goes to state 9 instead.
                    int level = computerFighter.currentStats[Racer.STAT_KIND];
                    if (level < GameConfig.colors.length - 1) {
                        // The old kind's images are released before startLevel changes saveSlot
                        // and selectedSlot. The new slots are then loaded.
                        GameCanvas.getInstance().setScene(null);
                        DrawUtil.releaseImage(GameCanvas.saveSlot);
                        DrawUtil.releaseImage(GameCanvas.selectedSlot);
                        System.gc();
                        startLevel(level + 1);
                        DrawUtil.getImage(GameCanvas.saveSlot);
                        DrawUtil.getImage(GameCanvas.selectedSlot);
                        GameCanvas.getInstance().resumeGame();
                        saveProgress();
                        Data.tableIndex = hasSave() ? 1 : 0;
                        Data.cursor = 0;
                        Data.prevIndex = Data.cursor;
                        nextRound();
                    } else {
                        nextState = 9;
                    }
                } else {
                    computerFighter = null;
                    DrawUtil.getImage(0);
                    GameCanvas.nextScene = 18;
                }
            }
        } else if (state == 9) {
            if (elapsedTime() > 3000L) {
                nextState = 5;
            }
        } else if (state == 10) {
            // Runs once when computerFighter holds two wins, as setLoser then makes it winnerFighter. It
            // feeds computerFighter key 35 and sets hitSpecial when the draw is at most 5.
            if (computerFighter.resetCount > 1 && winnerFighter != computerFighter) {
                int chance = DrawUtil.randomInt(0, 20);
                setLoser(computerFighter, playerFighter);
                hitSpecial = chance <= 5;
                computerFighter.onKeyPressed((byte) 35);
            }
            // After the 5 s countdown the match result decides the state: two player wins lead to
            // 7 with a sound, anything else to 4.
            if (elapsedTime() > 5000L) {
                if (playerFighter.resetCount > 1) {
                    nextState = 7;
                    SoundPlayer.getInstance().playSoundA();
                } else {
                    nextState = 4;
                }
            }
        }
        // Set after every tick so the canvas repaints even when no state changed.
        GameCanvas.redrawNeeded = true;
    }

    /**
     * Keeps r's hitBox inside 0..96 by shifting the fighter back. While the two fighters' facing edges are
     * close enough, steerOffset scrolls by the overshoot, held within [48, width - 48]. With
     * hitBox[0] = -6, the fighter moves right 6, and steerOffset drops 6 if the edges are under 90
     * apart.
     */
    public void clampSteer(Racer r) {
        // Edges are picked by playerSide: with 1, the player's right edge and the computer's left
        // edge, otherwise the opposite pair. Both are read from the two fighters whichever r is.
        int rSide = playerSide == 1 ? playerFighter.hitBox[2] : playerFighter.hitBox[0];
        int eSide = playerSide == 1 ? computerFighter.hitBox[0] : computerFighter.hitBox[2];
        if (r.hitBox[0] < 0) {
            if (Math.abs(eSide - rSide) < 96 + r.hitBox[0]) {
                steerOffset += r.hitBox[0];
                if (steerOffset < 48) {
                    steerOffset = 48;
                }
            }
            // hitBox[2] and posX are shifted before hitBox[0] is zeroed, since the shift uses the
            // old negative hitBox[0].
            r.hitBox[2] -= r.hitBox[0];
            r.posX -= r.hitBox[0];
            r.hitBox[0] = 0;
        }
        if (r.hitBox[2] > 96) {
            if (Math.abs(eSide - rSide) < 192 - r.hitBox[2]) {
                steerOffset += r.hitBox[2] - 96;
                if (steerOffset > DrawUtil.rectWidth(GameConfig.sidePanelRect) - 48) {
                    steerOffset = DrawUtil.rectWidth(GameConfig.sidePanelRect) - 48;
                }
            }
            // The overshoot hitBox[2] - 96 is applied to hitBox[0] and posX before hitBox[2] is
            // reset, for the same reason.
            r.hitBox[0] -= r.hitBox[2] - 96;
            r.posX -= r.hitBox[2] - 96;
            r.hitBox[2] = 96;
        }
    }

    /**
     * The order matters: advance both fighters, find the side, push overlapping fighters apart, resolve
     * hits both ways, swap facing, then clamp.
     */
    public void updateFight(long now) {
        // The player moves first, so decideAi sees the player's position for this frame.
        playerFighter.advance(now);
        if (state == 3) {
            // In state 3 computerFighter moves by decideAi instead of advance.
            computerFighter.decideAi(now, playerFighter);
        } else {
            computerFighter.advance(now);
        }
        playerSide = DrawUtil.sign(playerFighter.posX - computerFighter.posX);
        // stuckCount counts consecutive frames in which playerFighter's posX is unchanged. It
        // lengthens the input threshold in onKeyPressed.
        stuckCount = playerFighter.posX == lastPosition ? stuckCount + 1 : 0;
        lastPosition = playerFighter.posX;
        // The combined hitBox widths minus 5 is the gap below which the fighters are pushed apart.
        int marginW = ((playerFighter.hitBox[2] - playerFighter.hitBox[0]) + (computerFighter.hitBox[2] - computerFighter.hitBox[0])) - 5;
        // Same edge choice as clampSteer.
        int rEdge = playerSide == 1 ? playerFighter.hitBox[2] : playerFighter.hitBox[0];
        int pEdge = playerSide == 1 ? computerFighter.hitBox[0] : computerFighter.hitBox[2];
        // Pushing and hits apply only when the fighters' posY differ by under 20.
        if (Math.abs(computerFighter.posY - playerFighter.posY) < 20) {
            // The overlap is split evenly between the fighters. With marginW 40, playerSide 1 and an edge
            // gap of 30, each fighter moves 5 apart.
            if (playerSide == lastPlayerSide && Math.abs(rEdge - pEdge) < marginW) {
                // Each side gets the same halved amount, so an odd overlap of 11 moves each
                // fighter 5.
                playerFighter.posX = playerFighter.posX + (playerSide * (marginW - (playerSide * (rEdge - pEdge)))) / 2;
                computerFighter.posX = computerFighter.posX - (playerSide * (marginW - (playerSide * (rEdge - pEdge)))) / 2;
            }
            // Both directions are checked, so both fighters can land a hit in the same frame.
            if (!DrawUtil.isEmptyRect(DrawUtil.intersectRects(playerFighter.hitBox, computerFighter.hitBox, null))) {
                resolveHit(playerFighter, computerFighter);
                resolveHit(computerFighter, playerFighter);
            }
        }
        // Facing swaps only when the fighters have crossed sides and their posY differ by under 10.
        if (playerSide != lastPlayerSide && Math.abs(computerFighter.posY - playerFighter.posY) < 10) {
            playerFighter.targetSide = playerSide == 1 ? 1 : 0;
            computerFighter.targetSide = playerSide == 1 ? 0 : 1;
            // lastPlayerSide changes only here, so a crossing made with posY 10 or more apart
            // waits until the fighters are level.
            lastPlayerSide = playerSide;
        }
        // Clamping comes last so a push past the arena edge is undone the same frame.
        clampSteer(playerFighter);
        clampSteer(computerFighter);
    }

    /**
     * A hit needs the attacker on a frame marked in hitFrames and stepReady set. Clearing
     * stepReady limits it to one hit per step.
     */
    public void resolveHit(Racer attacker, Racer target) {
        // The animation frame gives a tile value, and hitFrames for the attacker's kind is indexed
        // by that value.
        byte currentTileAnim = Game.animations[attacker.currentStats[Racer.STAT_KIND]][attacker.animation][attacker.frameCounter];
        long thisTime = DrawUtil.currentTime();
        if (hitFrames[attacker.currentStats[Racer.STAT_KIND]][currentTileAnim] == 1 && attacker.stepReady) {
            int dmg = 0;
            int st = 0;
            // Hits within 500 ms of the previous one add to attacker.scratch. Four hits 300 ms
            // apart take it from 0 to 3, and the next hit after a longer gap shows a banner with 3
            // and text 11, then resets the count.
            if (thisTime - lastHitTime < 500L && lastHitTime != Long.MIN_VALUE) {
                attacker.scratch++;
            } else {
                if (attacker.scratch > 1) {
                    addBanner(new StringBuffer().append("")
                            .append(attacker.scratch).append(DrawUtil.getText(11)).toString(), 0);
                }
                attacker.scratch = 0;
            }
            lastHitTime = thisTime;
            // Animations 3 and 5 deal STAT_HIT, 4 and 6 deal STAT_SPEED, and 7 deals STAT_DAMAGE.
            // Any other marked animation deals 0 and leaves stepReady to the clear further down.
            if (3 == attacker.animation || attacker.animation == 5) {
                dmg = attacker.currentStats[Racer.STAT_HIT];
                attacker.stepReady = false;
                SoundPlayer.getInstance().playSoundC();
            } else if (4 == attacker.animation || attacker.animation == 6) {
                dmg = attacker.currentStats[Racer.STAT_SPEED];
                attacker.stepReady = false;
                SoundPlayer.getInstance().playSoundC();
            } else if (attacker.animation == 7) {
                // Kind 3's animation 7 locks the target's control as well as dealing damage.
                if (attacker.currentStats[Racer.STAT_KIND] == 3) {
                    target.lockControl(thisTime);
                }
                dmg = attacker.currentStats[Racer.STAT_DAMAGE];
                attacker.stepReady = false;
            }
            // A target in state 10 takes damage reduced by its STAT_DEFENCE stat, never below 0. 12
            // against 5 gives 7.
            if (target.animation == 10) {
                dmg = Math.max(0, dmg - target.currentStats[Racer.STAT_DEFENCE]);
            }
            target.currentStats[Racer.STAT_ENERGY] -= dmg;
            // Damage ends the target's own combo count.
            if (dmg > 0) {
                target.scratch = 0;
            }
            // A kind 3 attacker releases a locked target with any hit other than animation 7.
            if (target.lockTime != Long.MIN_VALUE && attacker.animation != 7 && attacker.currentStats[Racer.STAT_KIND] == 3) {
                target.unlockControl(thisTime);
            }
            // A held target gets no nextAnimation. Otherwise it gets -1 when in state 10 and 9 in
            // any other state.
            if (target.lockTime == Long.MIN_VALUE) {
                target.nextAnimation = target.animation == 10 ? -1 : 9;
            }
            target.returnToIdle = true;
            attacker.stepReady = false;
            target.lifeDirty = true;
            spawnParticles(target);
        }
    }

    /**
     * loserScore is the frame id passed to getFrameHeight: 37 when playerFighter has two wins, 25
     * otherwise, plus 2 * kind plus facing. Kind 2 with facing 1 after an playerFighter win gives 37
     * + 4 + 1 = 42.
     */
    public void setLoser(Racer winner, Racer loser) {
        loserScore = (playerFighter.resetCount > 1 ? 37 : 25) + (2 * loser.currentStats[Racer.STAT_KIND]) + loser.facing;
        winnerFighter = winner;
        loserFighter = loser;
        // Logs the frame id to standard output.
        System.out.println(new StringBuffer().append("LOSER ").append(loserScore).toString());
        // Screen positions come from toScreenX with each fighter's hitBox width. They can be
        // Integer.MIN_VALUE when the fighter is off screen.
        loserX = toScreenX(loser.posX, loser.hitBox[2] - loser.hitBox[0]);
        loserSpeed = loser.posY;
        loserRadius = DrawUtil.getFrameHeight(loserScore);
        winnerX = toScreenX(winner.posX, winner.hitBox[2] - winner.hitBox[0]);
        winnerOffset = winner.posY;
        // Taken from the winner: loserWidth is its hitBox height, loserKind its kind and loserSide
        // its facing.
        loserWidth = winner.hitBox[3] - winner.hitBox[1];
        loserKind = winner.currentStats[Racer.STAT_KIND];
        loserSide = winner.facing;
        hitCount = 0;
        slideStep = 0;
    }

    public int getSteer() {
        return steerOffset;
    }

    /**
     * Takes the larger of the two fighters' distance from groundY, shifted right 4. A distance of 40
     * gives 2.
     */
    public int getCameraShake() {
        cameraOffset = Racer.groundY - playerFighter.posY;
        cameraOffset = Math.max(cameraOffset,
                Racer.groundY - computerFighter.posY);
        return cameraOffset >> 4;
    }

    /**
     * Maps arena x to screen x around steerOffset, which sits at screen x 48. With steerOffset 200
     * and sprite width 20, halfW is 58: x 180 gives 28 and x 230 gives 78. Integer.MIN_VALUE means
     * off screen.
     */
    public int toScreenX(int targetX, int spriteW) {
        int result = Integer.MIN_VALUE;
        int dist = getSteer() - targetX;
        int halfW = 48 + (spriteW / 2);
        if (dist >= 0) {
            if (dist < halfW) {
                result = 48 - dist;
            } else {
                // When the direct distance is too large, the distance shifted by the panel centre
                // is tried, so a sprite can appear from the other side.
                int wrap = dist - DrawUtil.rectCenterX(GameConfig.sidePanelRect);
                if (Math.abs(wrap) < halfW) {
                    result = 48 - wrap;
                }
            }
        } else if (dist < 0) {
            if (-dist < halfW) {
                result = 48 - dist;
            } else {
                int wrap = dist + DrawUtil.rectCenterX(GameConfig.sidePanelRect);
                if (Math.abs(wrap) < halfW) {
                    result = 48 - wrap;
                }
            }
        }
        return result;
    }

    public void onKeyPressed(byte key) {
        // Action ids 2, 3, 0 and 1 set up, down, left and right. The else chain lets one key set
        // only one of them.
        if (GameCanvas.isActionPressed(key, (byte) 2)) {
            upHeld = true;
            downHeld = false;
        } else if (GameCanvas.isActionPressed(key, (byte) 3)) {
            downHeld = true;
            upHeld = false;
        } else if (GameCanvas.isActionPressed(key, (byte) 0)) {
            leftHeld = true;
            rightHeld = false;
        } else if (GameCanvas.isActionPressed(key, (byte) 1)) {
            rightHeld = true;
            leftHeld = false;
        }
        // Action 4 first pauses and queues state 11. Pressed again in state 11, it leaves to scene
        // 18 and saves progress in mode 0. While paused in any other state it does nothing.
        if (GameCanvas.isActionPressed(key, (byte) 4)) {
            if (!paused) {
                pauseGame(DrawUtil.currentTime());
                nextState = 11;
            } else if (state == 11) {
                round = 0;
                if (playerMode == 0) {
                    saveProgress();
                    Data.tableIndex = hasSave() ? 1 : 0;
                    Data.cursor = 0;
                    Data.prevIndex = Data.cursor;
                }
                DrawUtil.getImage(0);
                GameCanvas.nextScene = 18;
            }
        }
        // Action 5 toggles pause. Resuming from state 11 returns to the state saved by pauseGame.
        if (GameCanvas.isActionPressed(key, (byte) 5)) {
            if (!paused) {
                pauseGame(DrawUtil.currentTime());
            } else {
                resumeGame(DrawUtil.currentTime());
            }
        }
        // Key 35 in state 10 starts the finishing sequence with playerFighter as winner.
        if (key == 35 && state == 10 && playerFighter.resetCount > 1) {
            setLoser(playerFighter, computerFighter);
            hitSpecial = true;
            hitCount = 0;
        }
        // Actions 8/9 record speedSample and 10/11 record steerDir, and the same action twice in a
        // row raises repeatCount. Any other key records lastInput and resets the count.
        if (GameCanvas.isActionPressed(key, (byte) 8) || GameCanvas.isActionPressed(key, (byte) 9)) {
            currentAction = speedSample;
            repeatCount = currentAction == previousAction ? repeatCount + 1 : 0;
        } else if (GameCanvas.isActionPressed(key, (byte) 10) || GameCanvas.isActionPressed(key, (byte) 11)) {
            currentAction = steerDir;
            repeatCount = currentAction == previousAction ? repeatCount + 1 : 0;
        } else {
            currentAction = lastInput;
            repeatCount = 0;
        }
        previousAction = currentAction;
        // Keys reach playerFighter only in states 3 and 10, and only when a direction is held or
        // enough time has passed since computerFighter.lastAiTickTime. The threshold is max_latency + 25 *
        // difficulty - 200 + 15 per repeat + 8 per stuck frame. With difficulty 2, two repeats and no
        // stuck frames, that is max_latency - 120.
        if ((DrawUtil.currentTime() - computerFighter.lastAiTickTime > Racer.max_latency + ((25 * difficulty) - LATENCY_OVERLAY) + (repeatCount * LATENCY_STEP) + (stuckCount * LATENCY_STUCK_BONUS) || upHeld || downHeld || leftHeld || rightHeld) && (state == 3 || state == 10)) {
            playerFighter.onKeyPressed(key);
        }
    }

    /**
     * While paused, releases are ignored, so a key let go during a pause leaves its held flag set.
     */
    public void onKeyReleased(byte key) {
        if (paused) {
            return;
        }
        if (GameCanvas.isActionPressed(key, (byte) 2)) {
            upHeld = false;
        } else if (GameCanvas.isActionPressed(key, (byte) 3)) {
            downHeld = false;
        } else if (GameCanvas.isActionPressed(key, (byte) 0)) {
            leftHeld = false;
        } else if (GameCanvas.isActionPressed(key, (byte) 1)) {
            rightHeld = false;
        }
        playerFighter.onKeyReleased(key);
    }

    public void paintContent(Graphics g, long t) {
        long nowTime = DrawUtil.currentTime();
        // A gap over 2 s between paints pauses at the last paint time. Last paint at 10000 with
        // now at 13500 gives pauseGame(10000), so the pause covers the gap.
        if (nowTime - lastTickTime > 2000L && lastTickTime != Long.MIN_VALUE) {
            pauseGame(lastTickTime);
        }
        lastTickTime = nowTime;
        // Queued state changes apply here, at the start of a frame. stateStartTime is taken from
        // t, and abortRound resets the fighters on entry to state 1.
        if (nextState != -1) {
            state = nextState;
            stateStartTime = t;
            // abortRound acts only when the new state is 1.
            abortRound();
            nextState = -1;
        }
        if (state == 1) {
            drawHud(g);
            computerFighter.paintHud(g, nowTime);
            playerFighter.paintHud(g, nowTime);
            computerFighter.paintSprite(g);
            playerFighter.paintSprite(g);
            // playerMode 2 labels rounds by number. Other modes use text 6 + round, uppercased.
            drawBanner(playerMode == 2 ? new StringBuffer().append(DrawUtil.getText(10)).append(" ").append(round + 1).toString() : new StringBuffer().append(DrawUtil.getText(10)).append(" ").append(DrawUtil.getText(6 + round).toUpperCase()).toString(), "", "", g);
        } else if (state == 6) {
            drawHud(g);
            computerFighter.paintHud(g, nowTime);
            playerFighter.paintHud(g, nowTime);
            computerFighter.paintSprite(g);
            playerFighter.paintSprite(g);
            String levelTag = playerMode == 2 ? new StringBuffer().append(" ").append(round + 1).toString() : new StringBuffer().append(" ").append(DrawUtil.getText(6 + round).toUpperCase()).toString();
            // The winner is chosen by the same energy comparison as in tick, so a tie names
            // computerFighter.
            if (playerFighter.currentStats[Racer.STAT_ENERGY] > computerFighter.currentStats[Racer.STAT_ENERGY]) {
                drawBanner(new StringBuffer()
                        .append(DrawUtil.getText(12)).append(" ").append(levelTag).append("|")
                        .append(playerFighter.name).append(" ")
                        .append(DrawUtil.getText(18))
                        .append("|").toString(), "", "", g);
            } else {
                drawBanner(new StringBuffer()
                        .append(DrawUtil.getText(12)).append(" ").append(levelTag).append("|")
                        .append(computerFighter.name).append(" ")
                        .append(DrawUtil.getText(13))
                        .append("|").toString(), "", "", g);
            }
        } else if (state == 2) {
            drawHud(g);
            computerFighter.paintHud(g, nowTime);
            playerFighter.paintHud(g, nowTime);
            computerFighter.paintSprite(g);
            playerFighter.paintSprite(g);
            DrawUtil.drawShadowedText(g, playerMode == 2 ? new StringBuffer().append(DrawUtil.getText(16)).append(" ").append(round + 1).toString() : new StringBuffer().append(DrawUtil.getText(16)).append(" ").append(DrawUtil.getText(6 + round).toUpperCase()).toString(), 48, 32, 1, GameConfig.viewport, GameConfig.headerFont, 14056796, 0);
        } else if (state == 3) {
            drawHud(g);
            computerFighter.paintHud(g, nowTime);
            playerFighter.paintHud(g, nowTime);
            computerFighter.paintSprite(g);
            playerFighter.paintSprite(g);
            // Only the live fight and the pause screen draw floating banners and sparks.
            drawBanners(g);
            drawParticles(g);
        } else if (state == 4) {
            drawBanner(DrawUtil.getText(78), "", "", g);
        } else if (state == 5) {
            drawBanner(DrawUtil.getText(17), "", "", g);
        } else if (state == 7) {
            drawBanner(DrawUtil.getText(18), "", "", g);
        } else if (state == 8) {
            drawHud(g);
            computerFighter.paintHud(g, nowTime);
            playerFighter.paintHud(g, nowTime);
            computerFighter.paintSprite(g);
            playerFighter.paintSprite(g);
            drawBanners(g);
            drawParticles(g);
            DrawUtil.applyClip(g, GameConfig.viewport);
            // The pause screen draws the frozen fight, then the banner clipped to the viewport.
            drawBanner(DrawUtil.getText(14), "", DrawUtil.getText(23), g);
        } else if (state == 9) {
            drawBanner(DrawUtil.getText(19), "", "", g);
        } else if (state == 10) {
            // Hiding the HUD skips the round label and timer in drawHud.
            showHud = false;
            drawHud(g);
            if (!hitSpecial) {
                computerFighter.paintSprite(g);
                playerFighter.paintSprite(g);
                DrawUtil.drawTextById(g, 20, 48, 32, 3, GameConfig.viewport, GameConfig.emphasisFont, 16777215, 0);
                // The countdown shows (stateStartTime + 6000 - now) / 1000. 1500 ms in, it shows
                // 4, reaching 1 before tick moves on at 5000.
                DrawUtil.drawShadowedText(g, new StringBuffer().append("").append((stateStartTime + 5000 + 1000 - DrawUtil.currentTime()) / 1000).toString(), 48, 52, 3, GameConfig.viewport, GameConfig.emphasisFont, 16777215, 0);
            } else {
                DrawUtil.drawTextById(g, 20, 48, 32, 3, GameConfig.viewport, GameConfig.emphasisFont, 16777215, 0);
                DrawUtil.drawShadowedText(g, new StringBuffer().append("").append((stateStartTime + 5000 + 1000 - DrawUtil.currentTime()) / 1000).toString(), 48, 52, 3, GameConfig.viewport, GameConfig.emphasisFont, 16777215, 0);
                // The sequence depends on the winner's kind. Each case advances its counters once
                // per paint, so speed follows the frame rate.
                switch (loserKind) {
                    case 0:
                        // The drop accelerates: slideStep goes 0, 2, 4, 6, so hitCount goes 0, 0,
                        // 2, 6, 12, until it passes groundY + 15.
                        if (hitCount + slideStep < Racer.groundY + 15) {
                            loserFighter.paintSprite(g);
                            winnerFighter.paintSprite(g);
                            DrawUtil.drawFrame(g, 10, loserX, hitCount, 33, GameConfig.bottomPanelRect);
                            hitCount = hitCount + slideStep;
                            slideStep += 2;
                            break;
                        } else {
                            winnerFighter.paintSprite(g);
                            DrawUtil.drawFrame(g, 11, loserX, Racer.groundY + 5, 33, GameConfig.bottomPanelRect);
                            break;
                        }
                    case 1:
                        winnerFighter.paintSprite(g);
                        // A frame moves 10 per paint from the winner toward the loser until it
                        // comes within half the loser's frame height. After that, frame 15 shows
                        // for 8 paints and frame 12 for 8 more.
                        if (hitCount <= Math.abs(winnerX - loserX) - (loserRadius / 2)) {
                            loserFighter.paintSprite(g);
                            hitCount += 10;
                            DrawUtil.drawFrame(g, 12 + (loserSide == 0 ? 2 : 1), winnerX + (loserSide == 0 ? 1 : -1) * hitCount + (loserSide == 0 ? 10 : -10), Racer.groundY - (loserWidth / 4), 33, GameConfig.bottomPanelRect);
                        } else if (hitCount <= (Math.abs(winnerX - loserX) - (loserRadius / 2)) + 7) {
                            loserFighter.paintSprite(g);
                            DrawUtil.drawFrame(g, 15, loserX, Racer.groundY - (loserRadius / 4), 33, GameConfig.bottomPanelRect);
                            slideStep = 0;
                            hitCount++;
                        } else if (hitCount <= (Math.abs(winnerX - loserX) - (loserRadius / 2)) + 15) {
                            DrawUtil.drawFrame(g, 12, loserX, Racer.groundY, 33, GameConfig.bottomPanelRect);
                            hitCount++;
                        }
                        break;
                    case 2:
                        winnerFighter.paintSprite(g);
                        // Moves 10 per paint across the full gap, then frame 19 shows while
                        // hitCount rises by 2 for up to 7 more, and frame 16 after that.
                        if (hitCount <= Math.abs(winnerX - loserX)) {
                            loserFighter.paintSprite(g);
                            hitCount += 10;
                            DrawUtil.drawFrame(g, 16 + (loserSide == 0 ? 1 : 2), winnerX + (loserSide == 0 ? 1 : -1) * hitCount + (loserSide == 0 ? 20 : -20), Racer.groundY - (loserWidth / 2), 33, GameConfig.bottomPanelRect);
                        } else if (hitCount <= Math.abs(winnerX - loserX) + 7) {
                            DrawUtil.drawFrame(g, 19, loserX, Racer.groundY, 33, GameConfig.bottomPanelRect);
                            slideStep = 0;
                            hitCount += 2;
                        } else {
                            DrawUtil.drawFrame(g, 16, loserX, Racer.groundY, 33, GameConfig.bottomPanelRect);
                            hitCount += 2;
                        }
                        break;
                    case 3:
                        loserFighter.paintSprite(g);
                        winnerFighter.paintSprite(g);
                        // The frame rises from the ground clipped to its own width, climbing 0, 1,
                        // 3, 6 and so on until it passes image 16's height.
                        if (hitCount <= DrawUtil.getImageHeight(16)) {
                            int[] clip = {loserX - (DrawUtil.getFrameWidth(20) / 2), Racer.groundY - hitCount, loserX + (DrawUtil.getFrameWidth(20) / 2), Racer.groundY};
                            DrawUtil.drawFrame(g, 20, loserX, Racer.groundY - hitCount, 1, clip);
                            hitCount = hitCount + slideStep;
                            slideStep++;
                        } else {
                            DrawUtil.drawFrame(g, 20, loserX, Racer.groundY, 33, GameConfig.bottomPanelRect);
                        }
                        break;
                    case 4:
                        winnerFighter.paintSprite(g);
                        // For up to 41 paints the camera jitters by randomInt(0, 4) - 2, and the
                        // loser is given that sideways speed and a growing vertical speed before
                        // advance runs.
                        if (hitCount <= 40) {
                            int power = DrawUtil.randomInt(0, 4) - 2;
                            cameraOffset += power;
                            int[] clip = {loserX - DrawUtil.getFrameWidth(21), Racer.groundY - loserRadius, loserX + DrawUtil.getFrameWidth(21), Racer.groundY};
                            DrawUtil.drawFrame(g, 21, loserX, Racer.groundY - 1, 3, GameConfig.bottomPanelRect);
                            loserFighter.speedX = power;
                            loserFighter.speedY = hitCount;
                            loserFighter.advance(System.currentTimeMillis());
                            loserFighter.paintSprite(g);
                            hitCount++;
                            break;
                        }
                        break;
                    case 5:
                        winnerFighter.paintSprite(g);
                        // The loser stays visible for 4 paints, then a frame moves 10 per paint
                        // until the gap minus the frame's width is covered.
                        if (hitCount < 4) {
                            hitCount++;
                            loserFighter.paintSprite(g);
                        } else if (hitCount <= Math.abs(loserX - winnerX) - DrawUtil.getFrameWidth(22 + (loserSide == 0 ? 1 : 2))) {
                            hitCount += 10;
                            DrawUtil.drawFrame(g, 22 + (loserSide == 0 ? 1 : 2), winnerX + (loserSide == 0 ? 1 : -1) * hitCount + (loserSide == 0 ? 20 : -20), Racer.groundY - (loserWidth / 2), 33, GameConfig.bottomPanelRect);
                            loserFighter.paintSprite(g);
                        } else {
                            DrawUtil.drawFrame(g, 22, loserX, Racer.groundY, 33, GameConfig.bottomPanelRect);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (state == 11) {
            drawBanner(DrawUtil.getText(15), DrawUtil.getText(21), DrawUtil.getText(22), g);
        }
    }

    public void drawHud(Graphics g) {
        // The background image is drawn every call, whether or not showHud is set.
        DrawUtil.drawImageAligned(g, 4, 0, 0, 0, GameConfig.bottomPanelRect);
        if (showHud) {
            DrawUtil.applyClip(g, GameConfig.panelRect);
            DrawUtil.drawShadowedText(g, (playerMode == 2 ? new StringBuffer().append("").append(round + 1).toString() : DrawUtil.getText(6 + round)).toUpperCase(), 48, GameConfig.fontHeight + 2, 1, GameConfig.panelRect, GameConfig.headerFont, 14056796, 0);
            DrawUtil.drawShadowedText(g, DrawUtil.formatTime(remainingTime()), 48, 0, 1, GameConfig.iconRect, GameConfig.defaultFont, 11665408, 0);
        }
        int fn = getSteer();
        int t1 = getCameraShake();
        // Two copies of each scenery image, 96 apart, tile the 96-wide view. Panel width 400 with
        // steerOffset 200 gives t2 8, so the copies sit at 8 and -88. getCameraShake lowers them
        // as fighters leave the ground.
        int t2 = (DrawUtil.rectWidth(GameConfig.sidePanelRect) - fn) % 96;
        DrawUtil.drawImageAligned(g, 6, t2, ((65 - DrawUtil.getImageHeight(5)) - (DrawUtil.getImageHeight(6) * 1)) + 0 + 10 + t1 - GameConfig.lineHeight, 0, GameConfig.bottomPanelRect);
        DrawUtil.drawImageAligned(g, 5, t2, (65 - DrawUtil.getImageHeight(5)) + 0 + 10 + t1 - GameConfig.lineHeight, 0, GameConfig.bottomPanelRect);
        DrawUtil.drawImageAligned(g, 6, t2 - 96, ((65 - DrawUtil.getImageHeight(5)) - (DrawUtil.getImageHeight(6) * 1)) + 0 + 10 + t1 - GameConfig.lineHeight, 0, GameConfig.bottomPanelRect);
        DrawUtil.drawImageAligned(g, 5, t2 - 96, (65 - DrawUtil.getImageHeight(5)) + 0 + 10 + t1 - GameConfig.lineHeight, 0, GameConfig.bottomPanelRect);
        // The top panel is repainted only after resetInputs marks it dirty, and the color is taken
        // from colors by the computer's kind.
        if (hudDirty) {
            DrawUtil.applyClip(g, GameConfig.topPanelRect);
            g.setColor(GameConfig.colors[computerFighter.currentStats[Racer.STAT_KIND]]);
            g.fillRect(0, (65 - GameConfig.lineHeight) - 2, 96, GameConfig.lineHeight + 2);
            DrawUtil.drawShadowedText(g, DrawUtil.getText(9), 48, 66, 33, GameConfig.topPanelRect, GameConfig.headerFont, 14056796, 0);
            hudDirty = false;
        }
    }

    public static void drawBanner(String text, String left, String right, Graphics g) {
        // The box is a fixed 96 by 48 area at y 8, with a 2-pixel border around the inner fill.
        g.setClip(0, 8, 96, 48);
        g.setColor(0);
        g.fillRect(0, 8, 96, 48);
        g.setColor(7081989);
        g.fillRect(2, 10, 92, 44);
        int cur = 0;
        int lineCount = 0;
        String[] lines = {"", "", "", "", "", ""};
        // "|" separates the lines of the banner text
        if (text.indexOf("|", cur) > 0) {
            // Each line runs up to the next "|", and text after the last "|" is dropped. Text with
            // no "|" is used whole. "A|B|" gives lines A and B.
            while (text.indexOf("|", cur) > 0) {
                lines[lineCount] = text.substring(cur, text.indexOf("|", cur));
                cur = text.indexOf("|", cur) + 1;
                lineCount++;
            }
        } else {
            lines[0] = text;
        }
        int cnt = 0;
        // The line count stops at the first empty entry, so an empty segment between two "|" ends
        // the list.
        while (!lines[cnt].equals("")) {
            cnt++;
        }
        for (int l = 0; l <= cnt - 1; l++) {
            // Lines are spaced around y 32. With fontHeight 10 and two lines the step is (32 - 20)
            // / 3 + 10 = 14, so the lines land at 27 and 41. A single line sits at 32.
            DrawUtil.drawShadowedText(g, lines[l], 48, 32 - ((((32 - (cnt * GameConfig.fontHeight)) / (cnt + 1)) + GameConfig.fontHeight) * (((cnt - 1) / 2) - l)) - (cnt == 1 ? 0 : GameConfig.fontHeight / cnt), 3, GameConfig.viewport, GameConfig.emphasisFont, 16777215, 0);
        }
        DrawUtil.drawShadowedText(g, left, 4, 52, 32, GameConfig.viewport, GameConfig.italicFont, 16776192, 0);
        // The right text is right-aligned to x 92 by measuring it in italicFont.
        DrawUtil.drawShadowedText(g, right, 96 - 4 - GameConfig.italicFont.stringWidth(right), 52, 32, GameConfig.viewport, GameConfig.italicFont, 16776192, 0);
    }

    public void drawBanners(Graphics g) {
        // Each draw ages a banner by one. A banner is drawn 21 times and removed on the next pass,
        // and i steps back so the element that slides into its place is not skipped.
        for (int i = 0; i < banners.size(); i++) {
            Banner b = (Banner) banners.elementAt(i);
            if (b.age > 20) {
                banners.removeElement(b);
                i--;
            } else {
                b.drawBanner(g);
            }
        }
    }

    public void drawParticles(Graphics g) {
        for (int i = 0; i < particles.size(); i++) {
            Spark p = (Spark) particles.elementAt(i);
            // Sparks restart their age while airborne, so this only counts after landing. The
            // random 0–1000 ms spreads removals, and a spark can survive a check and fail the next
            // one.
            if (DrawUtil.currentTime() - p.birthTime - DrawUtil.randomInt(0, 1000) <= 1500) {
                p.drawSpark(g);
            } else {
                particles.removeElement(p);
                i--;
            }
        }
    }

    public void addBanner(String text, int gap) {
        // gap becomes the banner's upward offset from y 32.
        banners.addElement(new Banner(this, text, gap));
    }

    /**
     * Spawns up to three sparks near the fighter's top, thrown in the direction it faces.
     */
    public void spawnParticles(Racer r) {
        // The count comes from randomInt(0, 3), and each spark starts 10 below the top of r's
        // hitBox.
        int toCreate = DrawUtil.randomInt(0, 3);
        for (int i = 0; i < toCreate; i++) {
            int ox = r.posX;
            int oy = (r.posY - (r.hitBox[3] - r.hitBox[1])) + 10;
            // Sparks fly left when r faces 0 and right otherwise, with a downward speed from
            // randomInt(0, 5).
            int dx = r.facing == 0 ? -DrawUtil.randomInt(0, 8) : DrawUtil.randomInt(0, 8);
            int dy = DrawUtil.randomInt(0, 5);
            particles.addElement(new Spark(this, r.currentStats[Racer.STAT_KIND], ox, oy, dx, dy));
        }
    }

    public void abortRound() {
        // paintContent calls this on every applied state change, but only entry into state 1
        // resets the round, places the fighters and plays the sound.
        if (state == 1) {
            resetRound();
            computerFighter.resetPosition();
            playerFighter.resetPosition();
            paused = false;
            SoundPlayer.getInstance().playSoundA();
        }
    }
}
