/*
 * Runs the menu screens around the race: key presses and per-frame painting are routed by
 * GameCanvas.sceneId to one handler per scene, and handlers change screens only by writing
 * GameCanvas.nextScene. Most state is static and shared between the UI thread and a worker thread
 * that performs one score-server request per start, with requestStart marking a request in flight
 * and netState, message and wrapped carrying the outcome back to the painters. The player profile
 * and the settings are kept in RMS record stores as a single record each, written and read in a
 * fixed field order. paintBackground resets per-scene state, and tick drives held-key scrolling.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Kept as a single instance through getInstance; release clears it so the next getInstance runs
 * the constructor again and restores the instance defaults, while the static fields keep their
 * values. As a Runnable it is handed to a new Thread by the online key handlers, and run picks the
 * request from topTenFilter.
 */
public final class Data extends Component implements Runnable
{

    /**
     * menuTexts and menuScenes are parallel tables: tableIndex picks the row (the menu) and cursor
     * the column; menuTexts gives the text id painted and menuScenes the scene entered when that
     * entry is chosen, so a menuScenes row must be at least as long as its menuTexts row.
     */
    public static short[][] menuTexts = GameConfig.menuTexts;
    public static short[][] menuScenes = GameConfig.menuScenes;
    /**
     * Position before the last move, compared with cursor to decide whether the menu needs
     * repainting.
     */
    public static int prevIndex = 0;
    public static int tableIndex = 0;
    public static int cursor = 0;
    /**
     * Index 0 to 2 of the difficulty row picked in the options scene; persisted as an int by
     * saveSettings.
     */
    public static int difficulty = 0;
    /**
     * Focused options row 0 to 3, where 3 is the sound toggle and 0 to 2 are difficulty rows.
     */
    public static int settingFocus = 0;
    public final int optionCount;
    public final int pageSize;
    public static Data instance = null;
    /**
     * Set when keyTrack moves the cursor.
     */
    public boolean dirty;
    /**
     * The four hold flags are set on press and cleared on release; pressing a direction clears its
     * opposite, so at most one of up/down and one of left/right is set.
     */
    public boolean holdUp;
    public boolean holdDown;
    public boolean holdLeft;
    public boolean holdRight;
    /**
     * Layout array for the help text of scene 5, scrolled by adjustSliders through entry 7
     * (offset) bounded by entry 8 (maximum), the same layout as wrapped.
     */
    public static short[] sliderValues;
    public static String keyHelpText;
    /**
     * Name-entry grid cursor: col runs 0 to 6 and row 0 to 3, giving 28 cells; the prev values let
     * keyName tell whether the cursor moved.
     */
    public static int prevCol = 0;
    public static int prevRow = 0;
    public static int col = 0;
    public static int row = 0;
    /**
     * Compared with playerName on leaving name entry so the profile is rewritten only when the
     * name changed.
     */
    public String savedName;
    /**
     * Null when loadPlayer found no stored profile; keyName and savePlayer need it non-null.
     */
    public static String playerName = null;
    /**
     * Gates the one-time profile creation in keyCreate; set by keyReset on confirm and cleared
     * when leaving that scene or scenes 9 and 10 via action 4.
     */
    public static boolean canCreate = true;
    /**
     * Limits the upgrade scene to one successful raise per visit; paintBackground clears it when
     * scene 13 is shown.
     */
    private boolean upgraded;
    public static int prevFocus = 0;
    /**
     * Selected entry shared by the select, colour, upgrade and ranking scenes; paintBackground
     * sets it back to 0.
     */
    public static int focus = 0;
    /**
     * Player record indexed by the Racer STAT_ constants; the STAT_WEIGHT entries starting at
     * STAT_ENERGY are the upgradeable stats that the bar and upgrade screens walk.
     */
    public static int playerStats[] = new int[Racer.STAT_COUNT];
    public static Racer player = null;
    /**
     * Five swatch colours for the creation scene; the chosen index, not the colour, is stored as
     * STAT_COLOR.
     */
    public final int palette[];
    public final int backColor;
    /**
     * Alternates 0 and 1 every 100 units of DrawUtil.currentTime and shifts the menu arrows by
     * that many pixels.
     */
    public static int blinkPhase = 0;

    /**
     * 0 while a request runs (painters show the animated loading text); 1 or -1 make the painters
     * show message through wrapped, -1 being set after a failed request.
     */
    public static int netState = 1;
    public static boolean layoutFlag = false;
    public static boolean registered = false;
    /**
     * Evaluated once at class initialisation; layoutFlag is declared earlier and still false then,
     * so step is five font heights. It is the scroll increment and the unit the wrap rectangle's
     * vertical span is rounded down to.
     */
    public static final int step = layoutFlag ? GameConfig.remainingHeight - GameConfig.textHeight
        : GameConfig.fontHeight * 5;
    /**
     * Long.MIN_VALUE means no request in flight; key handlers start a worker only in that state
     * and both request methods put it back when they finish or fail.
     */
    public static long requestStart = Long.MIN_VALUE;
    /**
     * Text shown on the online screens; each change is followed by re-wrapping into wrapped, whose
     * entries 7 and 8 hold the scroll offset and its maximum.
     */
    public static String message = DrawUtil.getText(60);
    public short wrapped[];
    /**
     * Counts paints of the loading text to animate its dots; reset when a request starts.
     */
    public static long dotTicks = 0L;
    /**
     * Selects the request run performs: -1 submits the profile, 0 fetches the global list, any
     * other value fetches the list for that player ID.
     */
    public static int topTenFilter = -1;
    /**
     * Number of leading rankings rows holding data; bounds the ranking focus and page.
     */
    public static int rankCount = 0;
    /**
     * While a request is younger than this many time units, paintOnline hides both soft-key
     * labels.
     */
    public static int busyLimit = 20000;
    public static boolean connecting = false;
    /**
     * Eleven result rows; rankNames is parallel, one name per row.
     */
    public static int rankings[][] = new int[11][Racer.STAT_COUNT];
    public static String rankNames[] = new String[11];

    /**
     * Builds the wrap layout for text 60 inside a rectangle at x 12, 84 wide, starting at
     * textHeight; the vertical span is rounded down to whole steps, e.g. with 47 pixels free and
     * step 20 it becomes (47 / 20) * 20 = 40.
     */
    public Data()
    {
        optionCount = 4;
        pageSize = 7;
        dirty = true;
        holdUp = false;
        holdDown = false;
        holdLeft = false;
        holdRight = false;
        upgraded = false;
        palette = (new int[] {
            0xff0000, 0xfffc00, 0x1c605, 0x105c6, 0xc601c4
        });
        backColor = 0x1c0000;
        wrapped = DrawUtil.wrapText(
            message,
            GameConfig.defaultFont,
            DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + ((GameConfig.remainingHeight
                - GameConfig.textHeight) / step) * step));
    }

    /**
     * Creates the instance lazily on first call.
     */
    public static Data getInstance()
    {
        if(instance == null)
            instance = new Data();
        return instance;
    }

    public static void release()
    {
        instance = null;
    }

    // action codes: 0 left, 1 right, 2 up, 3 down
    public void onKeyPressed(byte anyKey)
    {
        // Hold flags are updated before dispatch for every scene, so tick's scrolling and
        // paintSelect's arrow nudge see the press even when the scene handler ignores that
        // direction.
        if(GameCanvas.isActionPressed(anyKey, (byte)2))
        {
            holdUp = true;
            holdDown = false;
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)3))
        {
            holdDown = true;
            holdUp = false;
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)0))
        {
            holdLeft = true;
            holdRight = false;
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)1))
        {
            holdRight = true;
            holdLeft = false;
        }
        // Scenes 8, 9 and 10 share keySelect, which branches on sceneId again; any other scene id
        // gets only the hold-flag update.
        if(GameCanvas.sceneId == 3)
            keyTrack(anyKey);
        else
        if(GameCanvas.sceneId == 4)
            keyOptions(anyKey);
        else
        if(GameCanvas.sceneId == 5)
            keyInfo(anyKey);
        else
        if(GameCanvas.sceneId == 6)
            keyAbout(anyKey);
        else
        if(GameCanvas.sceneId == 11)
            keyName(anyKey);
        else
        if(GameCanvas.sceneId == 9)
            keySelect(anyKey);
        else
        if(GameCanvas.sceneId == 8)
            keySelect(anyKey);
        else
        if(GameCanvas.sceneId == 10)
            keySelect(anyKey);
        else
        if(GameCanvas.sceneId == 7)
            keyReset(anyKey);
        else
        if(GameCanvas.sceneId == 12)
            keyCreate(anyKey);
        else
        if(GameCanvas.sceneId == 13)
            keyUpgrade(anyKey);
        else
        if(GameCanvas.sceneId == 14)
            keyConnect(anyKey);
        else
        if(GameCanvas.sceneId == 15)
            keyOnline(anyKey);
        else
        if(GameCanvas.sceneId == 16)
            keyTopTen(anyKey);
    }

    /**
     * Up and down wrap within the current menu row, e.g. with four entries up from 0 goes to 3;
     * action 7 or 4 commits the entry by scheduling its scene from menuScenes.
     */
    public void keyTrack(byte anyKey)
    {
        if(GameCanvas.isActionPressed(anyKey, (byte)2))
        {
            // Recorded before the move so the dirty check at the end sees a change only when the
            // cursor actually moved.
            prevIndex = cursor;
            if(cursor > 0)
                cursor--;
            else
                cursor = menuTexts[tableIndex].length - 1;
            SoundPlayer.getInstance().playMenuSound();
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)3))
        {
            prevIndex = cursor;
            if(cursor < menuTexts[tableIndex].length - 1)
                cursor++;
            else
                cursor = 0;
            SoundPlayer.getInstance().playMenuSound();
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)7) | GameCanvas.isActionPressed(anyKey, (byte)4))
        {
            GameCanvas.nextScene = menuScenes[tableIndex][cursor];
            SoundPlayer.getInstance().playMenuSound();
        }
        if(prevIndex != cursor)
            dirty = true;
    }

    public void keyOptions(byte anyKey)
    {
        // Action 4 leaves to scene 3 and stores difficulty and sound straight away.
        if(GameCanvas.isActionPressed(anyKey, (byte)4))
        {
            GameCanvas.nextScene = 3;
            saveSettings();
        }
        if(GameCanvas.isActionPressed(anyKey, (byte)2))
        {
            // Focus wraps over the four rows 0 to 3.
            if(settingFocus > 0)
            {
                settingFocus--;
            } else
            {
                settingFocus = 3;
            }
            SoundPlayer.getInstance().playMenuSound();
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)3))
        {
            if(settingFocus < 3)
            {
                settingFocus++;
            } else
            {
                settingFocus = 0;
            }
            SoundPlayer.getInstance().playMenuSound();
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)7) | GameCanvas.isActionPressed(anyKey, (byte)5) | GameCanvas.isActionPressed(anyKey, (byte)0) | GameCanvas.isActionPressed(anyKey, (byte)1))
        {
            // On the sound row the toggle flips; on rows 0 to 2 the row index itself becomes the
            // difficulty.
            if(settingFocus == 3)
                SoundPlayer.setEnabled(!SoundPlayer.enabled);
            else
                difficulty = settingFocus;
            SoundPlayer.getInstance().playMenuSound();
        }
        if(prevIndex != cursor)
            dirty = true;
    }

    public void keyInfo(byte anyKey)
    {
        // Action 4 is the only key handled here and returns to scene 3; keyAbout behaves the same.
        if(GameCanvas.isActionPressed(anyKey, (byte)4))
            GameCanvas.nextScene = 3;
    }

    public void keyAbout(byte anyKey)
    {
        if(GameCanvas.isActionPressed(anyKey, (byte)4))
            GameCanvas.nextScene = 3;
    }

    public void keyTopTen(byte anyKey)
    {
        // Up/left and down/right both move the focus, wrapping within 0 to rankCount - 1.
        if(GameCanvas.isActionPressed(anyKey, (byte)2) || GameCanvas.isActionPressed(anyKey, (byte)0))
            if(focus <= 0)
                focus = rankCount - 1;
            else
                focus--;
        if(GameCanvas.isActionPressed(anyKey, (byte)3) || GameCanvas.isActionPressed(anyKey, (byte)1))
            if(focus == rankCount - 1)
                focus = 0;
            else
                focus++;
        if(GameCanvas.isActionPressed(anyKey, (byte)4))
            GameCanvas.nextScene = 3;
        // Action 5 starts a game against the focused record unless its ID equals the player's own,
        // setting up the opponent before playerMode 3 and scene 17 are set.
        if(GameCanvas.isActionPressed(anyKey, (byte)5) && rankings[focus][Racer.STAT_ID] != playerStats[Racer.STAT_ID])
        {
            Game.getInstance().startWithSetup(rankings[focus], rankNames[focus]);
            Game.playerMode = 3;
            GameCanvas.nextScene = 17;
        }
    }

    public void keyOnline(byte anyKey)
    {
        // Both branches start a worker only when no request is in flight; topTenFilter is written
        // before the thread starts because run reads it to choose the request.
        if(GameCanvas.isActionPressed(anyKey, (byte)4) && requestStart == Long.MIN_VALUE)
            if(registered)
            {
                // Action 4 when registered fetches the list filtered by the player's ID; when not
                // registered it leaves to the menu.
                topTenFilter = playerStats[Racer.STAT_ID];
                requestStart = DrawUtil.currentTime();
                new Thread(this).start();
            } else
            {
                GameCanvas.nextScene = 3;
            }
        if(GameCanvas.isActionPressed(anyKey, (byte)5) && requestStart == Long.MIN_VALUE)
            if(registered)
            {
                // A filter of 0 fetches the global list.
                topTenFilter = 0;
                requestStart = DrawUtil.currentTime();
                new Thread(this).start();
            } else
            {
                // First action 5 while not registered swaps in text 62 and marks registered, so a
                // second action 5 issues the global fetch.
                message = DrawUtil.getText(62);
                wrapped = DrawUtil.wrapText(
                    message,
                    GameConfig.defaultFont,
                    DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + ((GameConfig.remainingHeight
                        - GameConfig.textHeight) / step)*step));
                registered = true;
            }
    }

    public void keyConnect(byte anyKey)
    {
        if(GameCanvas.isActionPressed(anyKey, (byte)4))
            GameCanvas.nextScene = 3;
        // Starts the worker when idle; paintBackground for scene 14 sets topTenFilter to -1, so
        // run takes the submitScore branch.
        if(GameCanvas.isActionPressed(anyKey, (byte)5))
        {
            if(requestStart == Long.MIN_VALUE)
            {
                requestStart = DrawUtil.currentTime();
                new Thread(this).start();
            }
        }
    }

    public void keyUpgrade(byte anyKey)
    {
        // Focus wraps over the STAT_WEIGHT upgradeable stats.
        if(GameCanvas.isActionPressed(anyKey, (byte)2))
            if(focus <= 0)
                focus = Racer.STAT_WEIGHT - 1;
            else
                focus--;
        if(GameCanvas.isActionPressed(anyKey, (byte)3))
            if(focus == Racer.STAT_WEIGHT - 1)
                focus = 0;
            else
                focus++;
        if(GameCanvas.isActionPressed(anyKey, (byte)4))
            GameCanvas.nextScene = 3;
        // Raises the focused stat by its step from Game.upgradeSteps, capped by Game.limits[1];
        // upgradeStat sets upgraded on success, so later presses in the same visit do nothing, and
        // the profile is saved even when the cap blocked the raise.
        if(GameCanvas.isActionPressed(anyKey, (byte)5) && !upgraded)
        {
            playerStats[focus + Racer.STAT_ENERGY] = upgradeStat(playerStats[focus + Racer.STAT_ENERGY], Game.limits[1][focus], Game.upgradeSteps[focus]);
            savePlayer();
        }
    }

    public void keyCreate(byte anyKey)
    {
        // Focus wraps over the palette entries.
        if(GameCanvas.isActionPressed(anyKey, (byte)2) || GameCanvas.isActionPressed(anyKey, (byte)0))
            if(focus <= 0)
                focus = palette.length - 1;
            else
                focus--;
        if(GameCanvas.isActionPressed(anyKey, (byte)3) || GameCanvas.isActionPressed(anyKey, (byte)1))
            if(focus == palette.length - 1)
                focus = 0;
            else
                focus++;
        if(GameCanvas.isActionPressed(anyKey, (byte)4))
            ;
        // Runs once per creation cycle because canCreate is cleared first; STAT_KIND was set by
        // the kind-select scene before this scene.
        if(GameCanvas.isActionPressed(anyKey, (byte)5) && canCreate)
        {
            canCreate = false;
            // New player ID comes from DrawUtil.randomInt over 0 and 0x5f5e100.
            playerStats[Racer.STAT_ID] = DrawUtil.randomInt(0, 0x5f5e100);
            playerStats[Racer.STAT_COLOR] = focus;
            playerStats[Racer.STAT_LEVEL] = 0;
            playerStats[Racer.STAT_XP] = 0;
            // defaultStats columns start at STAT_ENERGY, hence each column index is the stat index
            // minus STAT_ENERGY.
            playerStats[Racer.STAT_ENERGY] = Game.defaultStats[playerStats[Racer.STAT_KIND]][Racer.STAT_ENERGY - Racer.STAT_ENERGY];
            playerStats[Racer.STAT_SPEED] = Game.defaultStats[playerStats[Racer.STAT_KIND]][Racer.STAT_SPEED - Racer.STAT_ENERGY];
            playerStats[Racer.STAT_HIT] = Game.defaultStats[playerStats[Racer.STAT_KIND]][Racer.STAT_HIT - Racer.STAT_ENERGY];
            playerStats[Racer.STAT_DEFENCE] = Game.defaultStats[playerStats[Racer.STAT_KIND]][Racer.STAT_DEFENCE - Racer.STAT_ENERGY];
            playerStats[Racer.STAT_HEART_TIME] = Game.defaultStats[playerStats[Racer.STAT_KIND]][Racer.STAT_HEART_TIME - Racer.STAT_ENERGY];
            playerStats[Racer.STAT_DAMAGE] = Game.defaultStats[playerStats[Racer.STAT_KIND]][Racer.STAT_DAMAGE - Racer.STAT_ENERGY];
            player = new Racer(playerStats, playerName, 0, 19);
            // The record is written before initPlayer loads the sprites, then any earlier game
            // save is cleared.
            savePlayer();
            initPlayer(playerStats);
            Game.clearSave();
            // Chooses the menu row from whether a game save exists and puts the cursor on entry 2
            // of row 1 or entry 1 of row 0; prevIndex is set equal so the move does not count as a
            // change.
            tableIndex = Game.hasSave() ? 1 : 0;
            cursor = tableIndex != 0 ? 2 : 1;
            prevIndex = cursor;
            GameCanvas.nextScene = 3;
        }
    }

    public void keyName(byte anyKey)
    {
        if(GameCanvas.isActionPressed(anyKey, (byte)5))
        {
            // playerName must be non-null here; leaving goes to scene 8.
            if(!playerName.equals(savedName))
                savePlayer();
            GameCanvas.nextScene = 8;
            SoundPlayer.getInstance().playMenuSound();
        }
        if(GameCanvas.isActionPressed(anyKey, (byte)0))
        {
            // Columns wrap over 0 to 6 and rows over 0 to 3.
            prevCol = col;
            if(col > 0)
                col--;
            else
                col = 6;
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)1))
        {
            prevCol = col;
            if(col < 6)
                col++;
            else
                col = 0;
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)2))
        {
            prevRow = row;
            if(row > 0)
                row--;
            else
                row = 3;
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)3))
        {
            prevRow = row;
            if(row < 3)
                row++;
            else
                row = 0;
        } else
        if(GameCanvas.isActionPressed(anyKey, (byte)7) | GameCanvas.isActionPressed(anyKey, (byte)4))
        {
            String nameChars = DrawUtil.getText(77);
            // Cell index is col + row * 7, e.g. col 6 row 3 gives 27; text 77 supplies the
            // character for indices 0 to 26.
            int index = col + row * 7;
            // the last cell of the grid deletes a character
            if(index == 27)
            {
                if(playerName.length() > 0)
                {
                    GameCanvas.redrawNeeded = true;
                    playerName = playerName.substring(0, playerName.length() - 1);
                    SoundPlayer.getInstance().playMenuSound();
                }
            } else
            if(playerName.length() < 6)
            {
                GameCanvas.redrawNeeded = true;
                playerName = playerName + nameChars.charAt(index);
                SoundPlayer.getInstance().playMenuSound();
            }
        }
        // Raw key code -8 also deletes the last character.
        if(anyKey == -8 && playerName.length() > 0)
        {
            GameCanvas.redrawNeeded = true;
            playerName = playerName.substring(0, playerName.length() - 1);
            SoundPlayer.getInstance().playMenuSound();
        }
        // Only a cursor move or an edit requests a repaint, since paintNameEntry draws nothing
        // otherwise.
        if(col != prevCol || row != prevRow)
            GameCanvas.redrawNeeded = true;
    }

    /**
     * Scene 10 cycles the focus over three modes, scenes 8 and 9 over GameConfig.colors; action 5
     * acts per scene, and action 4 leaves to the menu from scenes 9 and 10 only.
     */
    public void keySelect(byte anyKey)
    {
        if(GameCanvas.isActionPressed(anyKey, (byte)0))
        {
            prevFocus = focus;
            if(GameCanvas.sceneId == 10)
            {
                if(focus > 0)
                    focus--;
                else
                    focus = 2;
            } else
            if(focus > 0)
                focus--;
            else
                focus = GameConfig.colors.length - 1;
            // skip the player's own kind
            if(GameCanvas.sceneId == 9 && focus == playerStats[Racer.STAT_KIND])
                keySelect(anyKey);
        }
        if(GameCanvas.isActionPressed(anyKey, (byte)1))
        {
            prevFocus = focus;
            if(GameCanvas.sceneId == 10)
            {
                if(focus < 2)
                    focus++;
                else
                    focus = 0;
            } else
            {
                if(focus < GameConfig.colors.length - 1)
                    focus++;
                else
                    focus = 0;
                // skip the player's own kind
                if(GameCanvas.sceneId == 9 && focus == playerStats[Racer.STAT_KIND])
                    keySelect(anyKey);
            }
        }
        if(GameCanvas.isActionPressed(anyKey, (byte)4) && GameCanvas.sceneId != 8)
        {
            canCreate = false;
            GameCanvas.nextScene = 3;
        }
        if(GameCanvas.isActionPressed(anyKey, (byte)5))
            if(GameCanvas.sceneId == 8)
            {
                // A new stats array is started holding only the chosen kind; the creation scene 12
                // fills the rest.
                playerStats = new int[Racer.STAT_COUNT];
                playerStats[Racer.STAT_KIND] = focus;
                GameCanvas.nextScene = 12;
            } else
            if(GameCanvas.sceneId == 9)
            {
                Game.getInstance().startLevel(focus);
                GameCanvas.nextScene = 17;
            } else
            if(GameCanvas.sceneId == 10)
            {
                // Mode 0 clears any game save and starts level 0 at once; other modes go to scene
                // 9 to pick a level first.
                Game.playerMode = focus;
                if(Game.playerMode == 0)
                {
                    Game.clearSave();
                    Game.getInstance().startLevel(0);
                    GameCanvas.nextScene = 17;
                } else
                {
                    GameCanvas.nextScene = 9;
                }
            }
    }

    public void keyReset(byte anyKey)
    {
        // Action 4 returns to the menu and blocks profile creation.
        if(GameCanvas.isActionPressed(anyKey, (byte)4))
        {
            canCreate = false;
            GameCanvas.nextScene = 3;
        }
        if(GameCanvas.isActionPressed(anyKey, (byte)5))
        {
            // Confirming frees the two image slots initPlayer used for this kind (kind + 7 and
            // kind + 13), drops the Racer and opens name entry with creation allowed; player must
            // be non-null here.
            canCreate = true;
            DrawUtil.releaseImage(player.currentStats[Racer.STAT_KIND] + 7);
            DrawUtil.releaseImage(player.currentStats[Racer.STAT_KIND] + 13);
            player = null;
            System.gc();
            GameCanvas.nextScene = 11;
        }
    }

    public void onKeyReleased(byte anyKey)
    {
        // Clears just the flag of the released direction, mirroring onKeyPressed.
        if(GameCanvas.isActionPressed(anyKey, (byte)2))
            holdUp = false;
        else
        if(GameCanvas.isActionPressed(anyKey, (byte)3))
            holdDown = false;
        else
        if(GameCanvas.isActionPressed(anyKey, (byte)0))
            holdLeft = false;
        else
        if(GameCanvas.isActionPressed(anyKey, (byte)1))
            holdRight = false;
    }

    public final void tick(long deltaTime)
    {
        // The menu scene repaints every frame so the blinking arrows animate; scenes 5, 14 and 15
        // scroll while up or down is held.
        if(GameCanvas.sceneId == 3)
            GameCanvas.redrawNeeded = true;
        else
        if(GameCanvas.sceneId == 5)
            adjustSliders(deltaTime);
        else
        if(GameCanvas.sceneId == 14 || GameCanvas.sceneId == 15)
            adjustWrapped(deltaTime);
    }

    public final void adjustWrapped(long deltaTime)
    {
        // Moves the offset one step per tick regardless of deltaTime and clamps it to 0 and
        // wrapped[8], e.g. step 20, offset 30 and maximum 45 give 10 for up and min(45, 50) = 45
        // for down.
        if(holdUp && wrapped[7] > 0)
            wrapped[7] = (short)Math.max(0, wrapped[7] - step);
        if(holdDown && wrapped[7] < wrapped[8] + step)
            wrapped[7] = (short)Math.min(wrapped[8], wrapped[7] + step);
        GameCanvas.redrawNeeded = true;
    }

    public final void adjustSliders(long deltaTime)
    {
        // Same clamped scrolling as adjustWrapped, applied to the help text layout.
        if(holdUp && sliderValues[7] > 0)
            sliderValues[7] = (short)Math.max(0, sliderValues[7] - step);
        if(holdDown && sliderValues[7] < sliderValues[8] + step)
            sliderValues[7] = (short)Math.min(sliderValues[8], sliderValues[7] + step);
        GameCanvas.redrawNeeded = true;
    }

    /**
     * Draws nothing on target; it resets state for the scene being shown: both online scenes
     * restart idle with no filter, unregistered, and their own starting text (60 or 61).
     */
    public final void paintBackground(Graphics target, long clock)
    {
        holdUp = false;
        holdDown = false;
        focus = 0;
        if(GameCanvas.sceneId == 14)
        {
            topTenFilter = -1;
            registered = false;
            netState = 1;
            message = DrawUtil.getText(60);
            wrapped = DrawUtil.wrapText(
                message,
                GameConfig.defaultFont,
                DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + ((GameConfig.remainingHeight
                    - GameConfig.textHeight) / step) * step));
        } else
        if(GameCanvas.sceneId == 15)
        {
            topTenFilter = -1;
            registered = false;
            netState = 1;
            message = DrawUtil.getText(61);
            wrapped = DrawUtil.wrapText(
                message,
                GameConfig.defaultFont,
                DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + ((GameConfig.remainingHeight
                    - GameConfig.textHeight) / step) * step));
        } else 
        if(GameCanvas.sceneId == 7)
            loadPlayer();
        else if(GameCanvas.sceneId == 9 && focus == playerStats[Racer.STAT_KIND])
            focus++;
        else if(GameCanvas.sceneId == 13)
            upgraded = false;
    }

    public final void paintContent(Graphics target, long clock)
    {
        // Clears the 96 by 65 area with the same value as backColor before the scene painter
        // draws.
        DrawUtil.applyClip(target, GameConfig.viewport);
        target.setColor(0x1c0000);
        target.fillRect(0, 0, 96, 65);
        if(GameCanvas.sceneId == 3)
            paintTrack(target, clock);
        else
        if(GameCanvas.sceneId == 4)
            paintOptions(target, clock);
        else 
        if(GameCanvas.sceneId == 5)
            paintInfo(target, clock);
        else 
        if(GameCanvas.sceneId == 6)
            paintTitle(target, clock);
        else 
        if(GameCanvas.sceneId == 11)
            paintNameEntry(target, clock);
        else 
        if(GameCanvas.sceneId == 9)
            paintSelect(target, clock);
        else 
        if(GameCanvas.sceneId == 8)
            paintSelect(target, clock);
        else 
        if(GameCanvas.sceneId == 10)
            paintSelect(target, clock);
        else 
        if(GameCanvas.sceneId == 7)
            paintList(target, clock);
        else 
        if(GameCanvas.sceneId == 12)
            paintColors(target, clock);
        else 
        if(GameCanvas.sceneId == 13)
            paintUpgrade(target, clock);
        else 
        if(GameCanvas.sceneId == 14)
            paintLoading(target, clock);
        else 
        if(GameCanvas.sceneId == 15)
            paintOnline(target, clock);
        else
        if(GameCanvas.sceneId == 16)
            paintRanking(target, clock);
    }

    public final void paintOptions(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 39, 1, 66, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, 41, 95, 66, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        int rowY = GameConfig.textHeight;
        for(int idx = 0; idx < 3; idx++)
        {
            // Row text is red for the current difficulty and grey otherwise, while the side arrows
            // mark settingFocus, so the two can differ.
            DrawUtil.drawShadowedText(target, DrawUtil.getText(44 + idx), 48, rowY, 1, GameConfig.viewport, GameConfig.boldTinyFont, difficulty != idx ? 0xa0a0a0 : 0xb20000, 0);
            if(settingFocus == idx)
                drawSideBars(target, rowY + 2, 48);
            rowY += GameConfig.fontHeight + 3;
        }

        // Half a font height separates the sound row from the difficulty rows.
        rowY += GameConfig.fontHeight / 2;
        DrawUtil.drawShadowedText(target, DrawUtil.getText(47), 48, rowY, 1, GameConfig.viewport, GameConfig.boldTinyFont, SoundPlayer.isEnabled() ? 0xb20000 : 0xa0a0a0, 0);
        if(settingFocus == 3)
            drawSideBars(target, rowY + 2, 48);
    }

    public final void paintInfo(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 39, 1, 66, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        // The x offset is half of entry 5 minus entries 3 and 2 of the layout array.
        DrawUtil.drawWrappedText(target, (sliderValues[5] - sliderValues[3] - sliderValues[2]) / 2, 0, keyHelpText, sliderValues, 0xffffff, 0);
    }

    public final void paintTitle(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 39, 1, 66, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        Font fontToUse = GameConfig.labelFont;
        int yPos = GameConfig.fontHeight;
        // Centre line between textHeight and remainingHeight, raised 5 pixels; three lines are
        // stacked above it and three below, the first of each group in the lighter colour.
        int baseY = (GameConfig.textHeight + GameConfig.remainingHeight) / 2 - 3 - 2;
        DrawUtil.drawTextById(target, 68, 48, (baseY - yPos * 3) + 7, 3, GameConfig.viewport, fontToUse, 0xf0b27b, 0);
        DrawUtil.drawTextById(target, 69, 48, (baseY - yPos * 2) + 7, 3, GameConfig.viewport, fontToUse, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, 70, 48, (baseY - yPos) + 7, 3, GameConfig.viewport, fontToUse, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, 65, 48, (baseY + yPos) - 1, 3, GameConfig.viewport, fontToUse, 0xf0b27b, 0);
        DrawUtil.drawTextById(target, 66, 48, (baseY + 2 * yPos) - 1, 3, GameConfig.viewport, fontToUse, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, 67, 48, (baseY + 3 * yPos) - 1, 3, GameConfig.viewport, fontToUse, 0xd67d5c, 0);
    }

    // scrolling menu: the selected entry sits in the middle, the neighbours fade out
    public final void paintTrack(Graphics target, long deltaTime)
    {
        String shadowedText = DrawUtil.getText(76).toUpperCase();
        DrawUtil.drawShadowedText(target, shadowedText, 0, 0, 4, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
        Font font = GameConfig.menuFont;
        int labelHeight = font.getHeight();
        int trackCount = menuTexts[tableIndex].length;
        // Shows the selected entry plus visibleRows - 1 neighbours on each side, limited by half
        // the entry count and by the free height, e.g. 5 entries, 40 pixels and 10-pixel labels
        // give min(3, 2) = 2.
        int visibleRows = Math.min((trackCount + 1) / 2, (GameConfig.remainingHeight - GameConfig.textHeight) / 2 / labelHeight);
        int baseY = 32 + labelHeight / 4;
        // The blink phase is frozen while GameCanvas.updatePending is set.
        if(!GameCanvas.updatePending)
            blinkPhase = (int)(DrawUtil.currentTime() / 100L) & 1;
        target.setColor(0xd67d5c);
        // Separator lines and arrows sit just outside the visible rows, the arrows bouncing
        // outward by blinkPhase.
        int topLine = baseY - labelHeight * visibleRows;
        DrawUtil.applyClip(target, GameConfig.viewport);
        target.fillRect(0, topLine - 1, 96, 2);
        DrawUtil.drawFrame(target, 2, 48, topLine - 8 - blinkPhase, 3, GameConfig.viewport);
        int bottomLine = baseY + labelHeight * visibleRows;
        DrawUtil.applyClip(target, GameConfig.viewport);
        target.fillRect(0, bottomLine - 1, 96, 2);
        DrawUtil.drawFrame(target, 3, 48, bottomLine + 8 + blinkPhase, 3, GameConfig.viewport);
        target.setColor(64);
        target.setClip(0, baseY - labelHeight / 2, 96, labelHeight);

        DrawUtil.drawTextById(target, menuTexts[tableIndex][cursor], 48, baseY, 3, GameConfig.viewport, font, 0xf0b27b, 0);
        for(int rowOffset = 1; rowOffset < visibleRows; rowOffset++)
        {
            // floorMod wraps neighbour indices, e.g. cursor 0 among 5 entries shows entry 4 above
            // and entry 1 below.
            int offsetUp = DrawUtil.floorMod(cursor - rowOffset, trackCount);
            // Neighbour colours are blended by rowOffset out of visibleRows, so rows further from
            // the selection take more of the second colour.
            DrawUtil.drawTextById(target, menuTexts[tableIndex][offsetUp], 48, baseY - labelHeight * rowOffset, 3, GameConfig.viewport, font, DrawUtil.blendColor(0xd67d5c, 0xb20000, rowOffset, visibleRows), DrawUtil.blendColor(0, 0, rowOffset, visibleRows));
            int offsetDown = DrawUtil.floorMod(cursor + rowOffset, trackCount);
            DrawUtil.drawTextById(target, menuTexts[tableIndex][offsetDown], 48, baseY + labelHeight * rowOffset, 3, GameConfig.viewport, font, DrawUtil.blendColor(0xd67d5c, 0xb20000, rowOffset, visibleRows), DrawUtil.blendColor(0, 0, rowOffset, visibleRows));
        }

    }

    public final void paintNameEntry(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 41, 1, 66, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, 38, 95, 66, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        int rowY = GameConfig.textHeight + 13 - 5;
        // Everything here is drawn only when a repaint was requested.
        if(GameCanvas.redrawNeeded)
        {
            DrawUtil.applyClip(target, GameConfig.viewport);
            target.setColor(0);
            target.drawRect(10, 2, 76, 20);
            target.drawRect(10, rowY - 7, 76, 4 * GameConfig.fontHeight);
            target.setColor(0xb65029);
            target.drawLine(11, rowY - 7, 75 + 10, rowY - 7);
            DrawUtil.drawShadowedText(target, playerName, 48, GameConfig.textHeight - 3, 3, GameConfig.viewport, GameConfig.defaultFont, 0xf0b27b, 0x202040);
            String chars = DrawUtil.getText(77);
            int charIndex = 0;
            for(int line = 0; line < 4; line++)
            {
                for(int lx = 0; lx < 7; lx++)
                {
                    // Characters are taken from text 77 in row-major order, matching keyName's col
                    // + row * 7 index.
                    String letter =  (new StringBuffer()).append("").append(chars.charAt(charIndex++)).toString();
                    DrawUtil.applyClip(target, GameConfig.viewport);
                    // Seven columns spread over 80 pixels: lx 0 is at 18 and lx 6 at 78.
                    int letterX = 8 + 80 * (lx + 1) / 8;
                    target.setColor(0xf0b27b);
                    if(lx == col && line == row)
                        target.drawRect(letterX - 6, rowY - 6, 12, 12);
                    DrawUtil.drawShadowedText(target, letter, letterX, rowY, 3, GameConfig.viewport, GameConfig.defaultFont, 0xffffff, 0);
                }

                rowY += GameConfig.fontHeight + 2;
            }

            // The delete marker is drawn on the last grid row, rowY having already moved one row
            // past it.
            DrawUtil.drawShadowedText(target, "<", 10 + 65, rowY - (GameConfig.fontHeight + 2), 3, GameConfig.viewport, GameConfig.defaultFont, 0xffffff, 0);
        }
    }

    public final void paintList(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 39, 1, 66, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, canCreate ? 40 : -1, 95, 66, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawShadowedText(target, playerName, 48, 0, 1, GameConfig.viewport, GameConfig.boldFont, 0xb20000, 0);
        DrawUtil.drawShadowedText(target, (new StringBuffer()).append(DrawUtil.getText(54)).append(" ").append(playerStats[Racer.STAT_LEVEL]).toString(), 0, 0, 4, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawShadowedText(target, (new StringBuffer()).append(DrawUtil.getText(55)).append(" ").append(playerStats[Racer.STAT_XP]).toString(), 96, 0, 8, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        int labelX = 12;
        int rowY = GameConfig.fontHeight + 1;
        // Bars start after the width of the last stat label plus 2, so that label sets the column
        // for all rows.
        int barX = GameConfig.italicFont.stringWidth(DrawUtil.getText(48 + Racer.STAT_WEIGHT - 1)) + labelX + 2;
        int barHeight = GameConfig.fontHeight;
        int barWidth = 96 - barX - labelX - 2;
        int pip[] = new int[Racer.STAT_WEIGHT];
        for(int idx = 0; idx < Racer.STAT_WEIGHT; idx++)
            pip[idx] = (playerStats[idx + Racer.STAT_ENERGY] - Game.limits[0][idx]) * barWidth / (Game.limits[1][idx] - Game.limits[0][idx]);

        for(int idx = 0; idx < Racer.STAT_WEIGHT; idx++)
        {
            DrawUtil.applyClip(target, GameConfig.viewport);
            DrawUtil.drawShadowedText(target, DrawUtil.getText(48 + idx), labelX, rowY, 0, GameConfig.viewport, GameConfig.italicFont, 0xffffff, 0);
            drawBar(target, pip[idx], barX, rowY + 2, barWidth);
            rowY += barHeight;
        }

    }

    public final void paintSelect(Graphics target, long deltaTime)
    {
        int subtitleKey = -1;
        int headingKey = -1;
        int navKey = -1;
        // Each scene picks its own title and soft-key text ids; -1 is passed where a scene has
        // none.
        if(GameCanvas.sceneId == 8)
        {
            headingKey = -1;
            navKey = 38;
        } else
        if(GameCanvas.sceneId == 9)
        {
            headingKey = 39;
            navKey = 43;
        } else
        if(GameCanvas.sceneId == 10)
        {
            subtitleKey = 35;
            headingKey = 39;
            navKey = 38;
        }
        DrawUtil.drawTextById(target, subtitleKey, 48, 0, 1, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
        DrawUtil.drawTextById(target, headingKey, 1, 66, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, navKey, 95, 66, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        int arrowY = GameConfig.textHeight - 5;
        int labelX = 12;
        int rowY = GameConfig.textHeight + GameConfig.fontHeight - 3 - 8;
        int barX = GameConfig.italicFont.stringWidth(DrawUtil.getText(48 + Racer.STAT_WEIGHT - 1)) + labelX + 2;
        int barHeight = GameConfig.fontHeight;
        int totalWidth = 96;
        int barWidth = totalWidth - barX - labelX - 2;
        int pip[] = new int[Racer.STAT_WEIGHT];
        // Arrows shift 3 pixels outward while left or right is held and sit 8 pixels lower in
        // scene 10.
        DrawUtil.drawFrame(target, 0, 13 - (holdLeft ? 3 : 0), arrowY + (GameCanvas.sceneId == 10 ? 8 : 0), 3, GameConfig.viewport);
        DrawUtil.drawFrame(target, 1, 83 + (holdRight ? 3 : 0), arrowY + (GameCanvas.sceneId == 10 ? 8 : 0), 3, GameConfig.viewport);
        if(GameCanvas.sceneId == 10)
        {
            String nameText = DrawUtil.getText(73 + focus);
            DrawUtil.drawShadowedText(target, nameText, 48, arrowY + 8, 3, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
            // Mode screen shows the player's sprite frame 25 + 2 * kind + facing, so player must
            // be non-null in scene 10.
            int imageIdx = 25 + 2 * player.currentStats[Racer.STAT_KIND] + player.facing;
            DrawUtil.drawFrame(target, imageIdx, 48, 36, 3, GameConfig.viewport);
        } else
        {
            // In scenes 8 and 9 focus is a kind index, used as the name text id and as the
            // defaultStats row for the bars.
            String nameText = DrawUtil.getText(focus);
            DrawUtil.drawShadowedText(target, nameText, 48, arrowY, 3, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
            for(int idx = 0; idx < Racer.STAT_WEIGHT; idx++)
                pip[idx] = (Game.defaultStats[focus][idx] - Game.limits[0][idx]) * barWidth / (Game.limits[1][idx] - Game.limits[0][idx]);

            for(int idx = 0; idx < Racer.STAT_WEIGHT; idx++)
            {
                DrawUtil.applyClip(target, GameConfig.viewport);
                DrawUtil.drawShadowedText(target, DrawUtil.getText(48 + idx), labelX, rowY, 0, GameConfig.viewport, GameConfig.italicFont, 0xffffff, 0);
                drawBar(target, pip[idx], barX, rowY + 2, barWidth);
                rowY += barHeight;
            }

        }
    }

    public final void paintColors(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 33, 48, 0, 1, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
        DrawUtil.drawTextById(target, 38, 95, 66, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        int rowY = GameConfig.textHeight;
        for(int idx = 0; idx < palette.length; idx++)
        {
            // Swatches are stacked 10 pixels apart and the side arrows mark the focused one.
            drawStatBar(target, rowY + idx * 10, palette[idx]);
            if(focus == idx)
                drawSideBars(target, rowY + idx * 10, 48);
        }

    }

    public final void paintUpgrade(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 34, 48, 0, 1, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
        DrawUtil.drawTextById(target, 39, 1, 66, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        // The right label gets id 41 until an upgrade succeeds in this visit, -1 after it.
        DrawUtil.drawTextById(target, !upgraded ? 41 : -1, 95, 66, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        int rowY = GameConfig.textHeight;
        for(int idx = 0; idx < Racer.STAT_WEIGHT; idx++)
        {
            rowY += GameConfig.fontHeight;
            String statLine = (new StringBuffer()).append(DrawUtil.getText(48 + idx)).append(" ").append(playerStats[idx + Racer.STAT_ENERGY]).toString();
            DrawUtil.drawShadowedText(target, statLine, 48, rowY, 1, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
            if(focus == idx)
                drawSideBars(target, rowY + 2, 30);
        }

    }

    public final void paintLoading(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 39, 1, 66, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, requestStart == Long.MIN_VALUE ? 42 : -1, 95, 66, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        if(netState == 0)
        {
            String loadingMsg = DrawUtil.getText(58);
            dotTicks++;
            // Each paint adds one pair of dots around text 58, cycling through 0 to 3 pairs, e.g.
            // tick 6 gives two pairs.
            for(int i = 0; i < dotTicks % 4L; i++)
                loadingMsg = (new StringBuffer()).append(".").append(loadingMsg).append(".").toString();

            DrawUtil.drawShadowedText(target, loadingMsg, 48, 32, 1, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
        } else
        {
            DrawUtil.drawWrappedText(target, (wrapped[5] - wrapped[3] - wrapped[2]) / 2, 0, message, wrapped, 0xffffff, 0);
        }
    }

    public final void paintOnline(Graphics target, long deltaTime)
    {
        // Labels get id -1 while a request is younger than busyLimit; after that they return even
        // if the request is still running, but the key handlers still refuse a second request
        // until requestStart resets.
        int leftLabel = requestStart != Long.MIN_VALUE && DrawUtil.currentTime() - requestStart <= busyLimit ? -1 : registered ? 64 : 39;
        DrawUtil.drawTextById(target, leftLabel, 1, 64, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        int rightLabel = requestStart != Long.MIN_VALUE && DrawUtil.currentTime() - requestStart <= busyLimit ? -1 : registered ? 63 : 42;
        DrawUtil.drawTextById(target, rightLabel, 95, 64, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        if(netState == 0)
        {
            String loadingMsg = DrawUtil.getText(58);
            dotTicks++;
            for(int i = 0; i < dotTicks % 4L; i++)
                loadingMsg = (new StringBuffer()).append(".").append(loadingMsg).append(".").toString();

            DrawUtil.drawShadowedText(target, loadingMsg, 48, 32, 1, GameConfig.viewport, GameConfig.boldSmallFont, 0xb20000, 0);
        } else
        {
            DrawUtil.drawWrappedText(target, (wrapped[5] - wrapped[3] - wrapped[2]) / 2, 0, message, wrapped, 0xffffff, 0);
        }
    }

    public final void paintRanking(Graphics target, long deltaTime)
    {
        DrawUtil.drawTextById(target, 39, 1, 65, 36, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, 43, 95, 65, 40, GameConfig.viewport, GameConfig.boldFont, 0xd67d5c, 0);
        DrawUtil.drawTextById(target, 57, 1, 0, 4, GameConfig.viewport, GameConfig.hintFont, 0xb20000, 0);
        DrawUtil.drawTextById(target, 56, 20, 0, 4, GameConfig.viewport, GameConfig.hintFont, 0xb20000, 0);
        DrawUtil.drawTextById(target, 54, 60, 0, 4, GameConfig.viewport, GameConfig.hintFont, 0xb20000, 0);
        DrawUtil.drawTextById(target, 55, 80, 0, 4, GameConfig.viewport, GameConfig.hintFont, 0xb20000, 0);
        int rowY = GameConfig.fontHeight + 1;
        int highlightColor = 0xffffff;
        // Rows are paged by five: focus above 4 shows rows 5 up to rankCount - 1, otherwise rows 0
        // to 4, e.g. rankCount 8 and focus 6 show rows 5 to 7.
        int visibleCount = Math.min(5, focus > 4 ? rankCount - 5 : rankCount);
        int firstVisible = focus > 4 ? 5 : 0;
        for(int idx = firstVisible; idx < firstVisible + visibleCount; idx++)
        {
            int rowColor;
            // The player's own ID is marked yellow, taking precedence over the red focus marking.
            if(rankings[idx][Racer.STAT_ID] == playerStats[Racer.STAT_ID])
                rowColor = 0xffff00;
            else
            if(focus == idx)
                rowColor = 0xff0000;
            else
                rowColor = 0xffffff;
            // Filtered lists show the rank sent by the server; the global list shows the row
            // position counted from 1.
            String rankLabel = (new StringBuffer()).append("").append(topTenFilter != 0 ? rankings[idx][Racer.STAT_RANK] : idx + 1).toString();
            DrawUtil.drawShadowedText(target, rankLabel, 1, (idx - firstVisible + 1) * rowY, 4, GameConfig.viewport, GameConfig.labelFont, 0xb20000, 0);
            String nameLabel = (new StringBuffer()).append("").append(rankNames[idx]).toString();
            DrawUtil.drawShadowedText(target, nameLabel, 20, (idx - firstVisible + 1) * rowY, 4, GameConfig.viewport, GameConfig.labelFont, rowColor, 0);
            String levelLabel = (new StringBuffer()).append("").append(rankings[idx][Racer.STAT_LEVEL]).toString();
            DrawUtil.drawShadowedText(target, levelLabel, 60, (idx - firstVisible + 1) * rowY, 4, GameConfig.viewport, GameConfig.labelFont, rowColor, 0);
            String xpLabel = (new StringBuffer()).append("").append(rankings[idx][Racer.STAT_XP]).toString();
            DrawUtil.drawShadowedText(target, xpLabel, 80, (idx - firstVisible + 1) * rowY, 4, GameConfig.viewport, GameConfig.labelFont, rowColor, 0);
        }

    }

    /**
     * Bar frame is 10 pixels high and clipped to itself; the fill is fill + 5 pixels capped at
     * width - 2, so a stat at its minimum still shows 5 pixels, e.g. width 40 and fill 35 give 38.
     */
    public void drawBar(Graphics g, int fill, int x, int y, int width)
    {
        g.setClip(x, y, width, 10);
        g.setColor(0x731e09);
        g.drawRect(x, y, width, 10);
        g.setColor(0x641e09);
        g.drawLine(x + 1, y + 9, (x - 1) + width, y + 9);
        g.setColor(0xfaf700);
        if(fill + 5 <= width - 2)
            g.fillRect(x + 1, y + 1, fill + 5, 7);
        else
            g.fillRect(x + 1, y + 1, width - 2, 7);

    }

    /**
     * Fixed 36-pixel swatch at x 30 with a shadow line below it.
     */
    public void drawStatBar(Graphics g, int y, int color)
    {
        DrawUtil.applyClip(g, GameConfig.viewport);
        g.setColor(0xffffff);
        g.drawRect(30, y, 36, 7);
        g.setColor(0);
        g.drawLine(31, y + 7 + 1, 65, y + 7 + 1);
        g.setColor(color);
        g.fillRect(32, y + 2, 34, 5);
    }

    public void drawSideBars(Graphics g, int y, int width)
    {
        // Arrows sit symmetric around x 48, e.g. width 48 puts them at 24 and 72.
        int offset = (96 - width) / 2;
        DrawUtil.drawFrame(g, 0, 48 - offset, y, 1, GameConfig.viewport);
        DrawUtil.drawFrame(g, 1, 48 + offset, y, 1, GameConfig.viewport);
    }

    /**
     * Reads record 1 as an int difficulty then a boolean sound flag, the order saveSettings writes
     * them; sound is switched only when the stored flag differs. Errors are printed and the
     * current values kept.
     */
    public static final void loadSettings()
    {
        if(DrawUtil.storeExists("SETTINGS"))
        {
            DataInputStream inputStream = null;
            ByteArrayInputStream byteInput = null;
            RecordStore recStore = null;
            try
            {
                recStore = RecordStore.openRecordStore("SETTINGS", false);
                byteInput = new ByteArrayInputStream(recStore.getRecord(1));
                inputStream = new DataInputStream(byteInput);
                int storedIndex = inputStream.readInt();
                difficulty = storedIndex;
                boolean wasOn = inputStream.readBoolean();
                if(SoundPlayer.enabled != wasOn)
                    SoundPlayer.setEnabled(wasOn);
                if(recStore != null)
                    recStore.closeRecordStore();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static final void saveSettings()
    {
        try
        {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteOutput);
            outputStream.writeInt(difficulty);
            outputStream.writeBoolean(SoundPlayer.enabled);
            // The store is deleted and recreated so the single record is again record 1, the ID
            // loadSettings reads.
            DrawUtil.deleteStore("SETTINGS");
            RecordStore recStore = null;
            recStore = RecordStore.openRecordStore("SETTINGS", true);
            recStore.addRecord(byteOutput.toByteArray(), 0, byteOutput.size());
            if(recStore != null)
                recStore.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by the online key handlers.
     */
    public void run()
    {
        if(topTenFilter > -1)
            fetchTopTen(topTenFilter);
        else
            submitScore();
    }

    public void submitScore()
    {
        // Query carries ID, name, kind, colour, level and XP, then the six combat stats, joined by
        // '&'; the name is appended as typed.
        String req = (new StringBuffer()).append("http://scores.example/wfc/?").append(playerStats[Racer.STAT_ID]).append("&").append(playerName).append("&").append(playerStats[Racer.STAT_KIND]).append("&").append(playerStats[Racer.STAT_COLOR]).append("&").append(playerStats[Racer.STAT_LEVEL]).append("&").append(playerStats[Racer.STAT_XP]).append("&").append(playerStats[Racer.STAT_ENERGY]).append("&").append(playerStats[Racer.STAT_SPEED]).append("&").append(playerStats[Racer.STAT_HIT]).append("&").append(playerStats[Racer.STAT_DEFENCE]).append("&").append(playerStats[Racer.STAT_HEART_TIME]).append("&").append(playerStats[Racer.STAT_DAMAGE]).toString();
        netState = 0;
        dotTicks = 0L;
        String response = null;
        try
        {
            response = httpGet(req);
            // A response starting with OK shows text 61 and moves to scene 15; any other non-empty
            // response is shown as the message, and an empty one shows text 59, both with netState
            // -1.
            if(response.startsWith("OK"))
            {
                message = DrawUtil.getText(61);
                wrapped = DrawUtil.wrapText(message, GameConfig.defaultFont, DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + (((GameConfig.remainingHeight - GameConfig.textHeight) / step) * step)));
                netState = 1;
                GameCanvas.nextScene = 15;
            } else
            if(response.length() > 0)
            {
                message = response;
                wrapped = DrawUtil.wrapText(message, GameConfig.defaultFont, DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + (((GameConfig.remainingHeight - GameConfig.textHeight) / step) * step)));
                netState = -1;
            } else
            {
                message = DrawUtil.getText(59);
                wrapped = DrawUtil.wrapText(message, GameConfig.defaultFont, DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + (((GameConfig.remainingHeight - GameConfig.textHeight) / step) * step)));
                netState = -1;
            }
            requestStart = Long.MIN_VALUE;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            netState = -1;
            requestStart = Long.MIN_VALUE;
        }
        GameCanvas.redrawNeeded = true;
    }

    public void fetchTopTen(int filter)
    {
        int rank = 0;
        int namePosition = 0;
        String req;
        // A non-zero filter adds the player ID to the list query.
        if(filter != 0)
            req = (new StringBuffer()).append("http://scores.example/wfc/?topten&").append(filter).toString();
        else
            req = "http://scores.example/wfc/?topten";
        String response = null;
        try
        {
            netState = 0;
            dotTicks = 0L;
            response = httpGet(req);
            if(response.length() > 0)
            {
                response.trim();
                // Rows are zeroed first so rows the response does not reach read as empty when
                // rankCount is counted.
                for(int i = 0; i < 11; i++)
                    rankings[i] = new int[Racer.STAT_COUNT];

                // the response is a flat list of '&'-terminated fields, one record per player
                while(rank < rankings.length && response.indexOf("&", namePosition) > 0)
                {
                    String cleanString;
                    // Each field index consumes one '&'-terminated value, except STAT_ID in the
                    // unfiltered list, which reads nothing, so the global list is one field
                    // shorter per record.
                    for(int field = 0; field < Racer.STAT_COUNT; field++)
                    {
                        cleanString = response.substring(namePosition, response.indexOf("&", namePosition));
                        // The rank field is parsed in both modes: here when filtered, through the
                        // last branch when not.
                        if(filter != 0 && field == Racer.STAT_RANK)
                        {
                            try
                            {
                                rankings[rank][Racer.STAT_RANK] = Integer.parseInt(cleanString.trim());
                                namePosition = response.indexOf("&", namePosition) + 1;
                            }
                            catch(NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        if(field == Racer.STAT_NAME)
                        {
                            rankNames[rank] = response.substring(namePosition, response.indexOf("&", namePosition));
                            namePosition = response.indexOf("&", namePosition) + 1;
                        } else
                        // STAT_DAMAGE and STAT_HEART_TIME arrive in swapped order
                        if(field == Racer.STAT_DAMAGE)
                        {
                            try
                            {
                                rankings[rank][Racer.STAT_HEART_TIME] = Integer.parseInt(cleanString.trim());
                                namePosition = response.indexOf("&", namePosition) + 1;
                            }
                            catch(NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        if(field == Racer.STAT_HEART_TIME)
                        {
                            try
                            {
                                rankings[rank][Racer.STAT_DAMAGE] = Integer.parseInt(cleanString.trim());
                                namePosition = response.indexOf("&", namePosition) + 1;
                            }
                            catch(NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        if(filter != 0 || field != Racer.STAT_ID)
                            try
                            {
                                rankings[rank][field] = Integer.parseInt(cleanString.trim());
                                namePosition = response.indexOf("&", namePosition) + 1;
                            }
                            catch(NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                    }

                    rank++;
                }
                // rankCount is the number of leading rows with a positive rank (global list) or a
                // positive ID (filtered list).
                rankCount = 0;
                if(topTenFilter == 0)
                {
                    while(rankCount < rankings.length && rankings[rankCount][Racer.STAT_RANK] > 0) 
                        rankCount++;
                } else
                {
                    for(; rankCount < rankings.length && rankings[rankCount][Racer.STAT_ID] > 0; rankCount++);
                }
                // No usable rows show text 59 on scene 15; otherwise the ranking scene 16 opens.
                if(rankCount == 0)
                {
                    message = DrawUtil.getText(59);
                    wrapped = DrawUtil.wrapText(message, GameConfig.defaultFont, DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + (((GameConfig.remainingHeight - GameConfig.textHeight) / step) * step)));
                    netState = -1;
                    GameCanvas.nextScene = 15;
                } else
                {
                    GameCanvas.nextScene = 16;
                    netState = 1;
                }
            } else
            {
                message = DrawUtil.getText(59);
                wrapped = DrawUtil.wrapText(message, GameConfig.defaultFont, DrawUtil.makeRect(12, GameConfig.textHeight, 84, GameConfig.textHeight + (((GameConfig.remainingHeight - GameConfig.textHeight) / step) * step)));
                netState = -1;
                GameCanvas.nextScene = 15;
            }
            requestStart = Long.MIN_VALUE;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            netState = -1;
            registered = false;
            requestStart = Long.MIN_VALUE;
        }
    }

    /**
     * Connector mode 3 is READ_WRITE. Each byte is appended as one char without charset decoding,
     * so multi-byte characters arrive as separate chars. The finally block closes the stream and
     * connection and clears connecting even when reading throws, and the exception reaches the
     * caller.
     */
    public static final String httpGet(String url)
        throws IOException, NumberFormatException
    {
        connecting = true;
        StreamConnection connection = (StreamConnection)Connector.open(url, 3);
        InputStream in = null;
        StringBuffer content = new StringBuffer();
        try
        {
            in = connection.openInputStream();
            int byteRead;
            while((byteRead = in.read()) != -1)
                content.append((char)byteRead);
        }
        finally
        {
            if(in != null)
                in.close();
            connection.close();
            connecting = false;
        }
        return content.toString();
    }


    /**
     * Replaces the store with one record: the name via writeUTF, then STAT_COUNT ints in stat
     * order, the layout loadPlayer reads; playerName must be non-null.
     */
    public static void savePlayer()
    {
        try
        {
            if(DrawUtil.storeExists("PLAYER"))
                RecordStore.deleteRecordStore("PLAYER");
            RecordStore piRecord = RecordStore.openRecordStore("PLAYER", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(playerName.toString());
            int dataInfo[] = playerStats;
            for(int j = 0; j < Racer.STAT_COUNT; j++)
                dos.writeInt(dataInfo[j]);

            piRecord.addRecord(baos.toByteArray(), 0, baos.size());
            piRecord.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts from an empty name and zeroed stats; with a stored record it reads them back and
     * builds the Racer even if reading failed part way, and without one it leaves playerName null
     * and builds no Racer.
     */
    public static void loadPlayer()
    {
        StringBuffer nameBuffer = new StringBuffer();
        playerName =new String();
        playerStats = new int[Racer.STAT_COUNT];
        if(DrawUtil.storeExists("PLAYER"))
        {
            try
            {
                RecordStore piRecord = RecordStore.openRecordStore("PLAYER", false);
                ByteArrayInputStream bais = new ByteArrayInputStream(piRecord.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                nameBuffer.append(dis.readUTF());
                String name = nameBuffer.toString();
                playerName =  new String(name);
                for(int i = 0; i < Racer.STAT_COUNT; i++)
                    playerStats[i] = dis.readInt();

                piRecord.closeRecordStore();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                System.out.println(e.toString());
            }
            initPlayer(playerStats);
        } else
        {
            playerName = null;
            for(int i = 0; i < Racer.STAT_COUNT; i++)
                playerStats[i] = 0;

        }
    }
    public static void initPlayer(int stats[])
    {
        // Loads the kind's sprite sheet into image slot kind + 7 from a resource named after kind
        // + 1 plus the colour's palette suffix, then touches slot kind + 13; keyReset releases
        // these same two slots.
        player = new Racer(stats, playerName, 0, 19);
        System.out.println("createPlayer");
        DrawUtil.loadPatchedImage(player.currentStats[Racer.STAT_KIND] + 7, GameConfig.sheetSizes[player.currentStats[Racer.STAT_KIND]], (new StringBuffer()).append("/").append(player.currentStats[Racer.STAT_KIND] + 1).append(GameConfig.paletteSuffixes[player.currentStats[Racer.STAT_COLOR]]).toString(), GameConfig.paletteSizes[player.currentStats[Racer.STAT_KIND]]);
        DrawUtil.getImage(player.currentStats[Racer.STAT_KIND] + 13);
    }

    /**
     * Returns stat + step when that stays within upperLimit, otherwise stat unchanged with
     * upgraded left false, e.g. stat 40, step 5, limit 42 stays 40. The step parameter shadows the
     * static field here.
     */
    public int upgradeStat(int stat, int upperLimit, int step)
    {
        int stat2 = stat;
        if(stat2 + step <= upperLimit)
        {
            stat2 += step;
            upgraded = true;
            // Each successful raise adds one XP; at 9 XP the next raise resets XP to 0 and adds a
            // level, so ten raises make a level.
            if(playerStats[Racer.STAT_XP] < 9)
                playerStats[Racer.STAT_XP]++;
            else
            {
                playerStats[Racer.STAT_XP] = 0;
                playerStats[Racer.STAT_LEVEL]++;
            }
        }
        return stat2;
    }

}
