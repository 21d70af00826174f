import javax.microedition.lcdui.Graphics;

/**
 * One fighter: position, jump and animation state, the lock, heart and AI timers, and its HUD.
 * Long.MIN_VALUE marks a timestamp as unset.
 */
public class Racer {
    /** Tiempo máximo que el fighter permanece bloqueado */
    public static int idle_delay = 5000;
    /** Posición y del suelo */
    public static int groundY = 55;
    /** Velocidad horizontal al andar */
    public static int speedStep = 2;
    /** Velocidad inicial del salto */
    public static int jumpVelocity = 6;
    /** Número de ticks de cada fase del salto */
    public int phaseLength = 7;
    /** Indica que no hay cambio de orientación pendiente */
    public static int noTarget = -1;
    public static int LEFT = 0;
    public static int RIGHT = 1;
    /** Fase del salto: positiva subiendo, negativa bajando, 0 en el suelo */
    public int jumpPhase = 0;
    /** Lado en el que empieza el fighter */
    public int side = 0;
    /** Orientación actual */
    public int facing = 0;
    /** Orientación que se aplicará al terminar la animación */
    public int targetSide = noTarget;
    /** Posición x del fighter */
    public int posX = 0;
    /** Posición y del fighter */
    public int posY = 0;
    /** Velocidad horizontal */
    public int speedX = 0;
    /** Velocidad vertical */
    public int speedY = 0;
    /** Frame actual de animación */
    public int frameCounter = 0;
    /** Número de frames de la animación actual */
    public int frameCount = 0;
    /** Rectángulo en pantalla del fighter */
    public int[] hitBox = new int[4];
    public int useCount = 0;
    /** Animación futura */
    public int nextAnimation = 0;
    /** Animación actual */
    public int animation = -1;
    /** Tiempo de inicio de animación */
    public long animationStart = Long.MIN_VALUE;
    /** Timestamp de inicio de bloqueo del jugador */
    public long lockTime = Long.MIN_VALUE;
    /** Timestamp de inicio del "heart" */
    public long heartStart = Long.MIN_VALUE;
    /** Timestamp de pausa del juego */
    public long pauseTime = Long.MIN_VALUE;
    /** Timestamp de reanudación del juego */
    public long resumeTime = Long.MIN_VALUE;
    /**
     * STATE_ and STAT_ constants share one index range, and some values repeat: STAT_WEIGHT and
     * STAT_LEVEL are both 5. STAT_COUNT must stay above STAT_HEART_TIME (12).
     */
    public static byte STATE_IDLE = 0;
    public static byte STAT_ID = 1;
    public static byte STATE_RIGHT = 2;
    public static byte STAT_KIND = 3;
    public static byte STAT_COLOR = 4;
    public static byte STAT_LEVEL = 5;
    public static byte STAT_XP = 6;
    public static byte STAT_ENERGY = 7;
    public static byte STAT_SPEED = 8;
    public static byte STAT_HIT = 9;
    public static byte STAT_DEFENCE = 10;
    public static byte STAT_HEART_TIME = 12;
    public static byte STAT_DAMAGE = 11;
    public static byte STAT_WEIGHT = 5;
    public static byte STAT_COUNT = 13;
    /** Slots that submitScore leaves free, filled by the ranking: rank and name */
    public static byte STAT_RANK = 0;
    public static byte STAT_NAME = 2;
    /** Stats base */
    public int[] stats = new int[STAT_COUNT];
    /** Stats actuales */
    public int[] currentStats = new int[STAT_COUNT];
    /** Nombre del fighter */
    public String name = null;
    /** Indica si hay que repintar la barra de vida */
    public boolean lifeDirty = true;
    /** Indica si hay que repintar la barra del timer */
    public boolean timerDirty = true;
    /** Indica si hay que repintar el nombre */
    public boolean nameDirty = true;
    public boolean spriteDirty = true;
    /** Indica si se mantiene pulsada la acción */
    public boolean actionHeld = false;
    /** Indica si se mantiene pulsada la izquierda */
    public boolean leftHeld = false;
    /** Indica si se mantiene pulsada la derecha */
    public boolean rightHeld = false;
    /** Indica si el fighter no está bloqueado */
    public boolean stepReady = true;
    /** Indica si se vuelve a la animación de reposo al terminar la actual */
    public boolean returnToIdle = true;
    public int resetCount = 0;
    public int scratch = 0;
    public int type = -1;
    /** Timestamp de la última decisión de la IA */
    public long lastAiTickTime = Long.MIN_VALUE;
    /** Retardo base entre decisiones de la IA */
    public static int max_latency = 300;

    /**
     * stats needs at least STAT_COUNT entries. reset() then places the fighter and starts its
     * timers.
     */
    public Racer(int[] stats, String label, int side, int type) {
        for (int i = 0; i < STAT_COUNT; i++) {
            this.stats[i] = stats[i];
            currentStats[i] = stats[i];
        }
        this.side = side;
        this.targetSide = this.side;
        this.resetCount = 0;
        name = new String(label);
        this.type = type;
        reset();
    }

    /**
     * Pause the element.
     */
    public void pauseAt(long time) {
        markPause(time);
    }

    /**
     * Resume the timers of the element after a pause.
     */
    public void update(long time) {
        // While locked only lockTime moves, so a pause does not use up idle_delay. The AI tick is
        // then reset to now, so the AI waits a full interval after resuming.
        if (lockTime != Long.MIN_VALUE) {
            shiftLockTime(time);
        } else {
            shiftTimers(time);
        }
        lastAiTickTime = DrawUtil.currentTime();
    }

    /**
     * Locks the element until the lock times out.
     */
    public final void lockControl(long time) {
        // markPause stores the lock start in pauseTime, which heartElapsed uses as its end point
        // while locked.
        setLockTime(time);
        stepReady = false;
        speedX = 0;
        markPause(time);
    }

    /**
     * Releases the lock of the element.
     */
    public final void unlockControl(long time) {
        // shiftTimers moves heartStart forward by the time since pauseTime, so the locked span is
        // not counted toward the heart cooldown.
        lockTime = Long.MIN_VALUE;
        stepReady = true;
        shiftTimers(time);
    }

    /**
     * Handles the "heart" action, restarting its timer.
     */
    public final void startHeart(long time) {
        timerDirty = true;
        heartStart = time;
        lastAiTickTime = time;
    }

    /**
     * Moves the timers of the element by the time spent paused.
     */
    public final void shiftTimers(long time) {
        resumeTime = time;
        heartStart = heartStart + resumeTime - pauseTime;
        lastAiTickTime = lastAiTickTime + resumeTime - pauseTime;
    }

    /**
     * Time elapsed after the heart started
     */
    private final long heartElapsed() {
        // While locked the heart timer is measured only up to pauseTime, so the bar stops filling.
        if (lockTime != Long.MIN_VALUE) {
            return pauseTime - heartStart;
        }
        return DrawUtil.currentTime() - heartStart;
    }

    public final void setLockTime(long time) {
        this.lockTime = time;
    }

    /**
     * Moves the lock timer by the time spent paused.
     */
    public final void shiftLockTime(long time) {
        resumeTime = time;
        lockTime = lockTime + resumeTime - pauseTime;
    }

    /**
     * Every pause and lock also stops horizontal movement.
     */
    public final void markPause(long time) {
        pauseTime = time;
        speedX = 0;
    }

    /**
     * Time elapsed after the lock started
     */
    private final long lockElapsed() {
        return DrawUtil.currentTime() - lockTime;
    }

    /**
     * Method to paint the HUD of the element.
     */
    public void paintHud(Graphics g, long time) {
        // Side 0 bars start at x 1 and the other side's at x 68, each 27 px wide. The other side's
        // name is right-aligned against x 96.
        int barX = side == 0 ? 1 : 68;
        if (nameDirty) {
            int pos = side == 0 ? 0 : 96 - GameConfig.emphasisFont.stringWidth(name);
            DrawUtil.drawShadowedText(g, name, pos, 66, 32, GameConfig.topPanelRect, GameConfig.emphasisFont, 0, GameConfig.colors[stats[STAT_KIND]]);
            nameDirty = false;
        }
        /**
         * Life
         */
        if (lifeDirty) {
            int[] rect = new int[]{barX, -1, barX + 27, 6};
            DrawUtil.drawImageAligned(g, 4, 0, 0, 0, rect);
            DrawUtil.applyClip(g, rect);
            // Only living fighters can draw bars
            if (Game.playerMode != 2 && currentStats[STAT_ENERGY] > 0) {
                // The colour ramps from green through yellow to red as energy is lost. With max
                // 100: total 50, factor 20. At 75, red is 20*25>>2 = 125, giving (125,255,0); at
                // 25, green is 255-125 = 130. This branch needs max > current > 0, so total is at
                // least 1.
                if (stats[STAT_ENERGY] > currentStats[STAT_ENERGY]) {
                    int total = stats[STAT_ENERGY] / 2;
                    int factor = 1020 / total;
                    if (currentStats[STAT_ENERGY] > total) {
                        g.setColor(factor * (stats[STAT_ENERGY] - currentStats[STAT_ENERGY]) >> 2, 255, 0);
                    } else {
                        g.setColor(255, 255 - (factor * (total - currentStats[STAT_ENERGY]) >> 2), 0);
                    }
                    // The width scales to 24 px and stays at least 2 while alive, e.g. 75/100
                    // gives 18. The bar for the side other than 0 grows from its right edge.
                    int w = Math.max(24 * currentStats[STAT_ENERGY] / stats[STAT_ENERGY], 2);
                    g.fillRect(side == 0 ? barX + 2 : barX + 27 - w - 1, 1, w, 4);
                } else {
                    g.setColor(43520);
                    g.fillRect(barX + 2, 1, 24, 4);
                }
            }
        }
        /**
         * Timer BAR
         */
        if (timerDirty) {
            int[] rect = new int[]{barX, 5, barX + 27, 8};
            DrawUtil.drawImageAligned(g, 4, 0, 0, 0, rect);
            DrawUtil.applyClip(g, rect);
            // Only living fighters can draw bars
            if (Game.state == 3 && currentStats[STAT_ENERGY] > 0) {
                // This bar is drawn only on level 3. Its colour goes from about (213,11,19) at 0
                // to (239,241,43) at half of STAT_HEART_TIME, then toward (8,140,14).
                // currentStats[STAT_HEART_TIME] must be at least 2 so that total2 is not 0.
                int total = (int) heartElapsed();
                if (total < currentStats[STAT_HEART_TIME]) {
                    int total2 = currentStats[STAT_HEART_TIME] / 2;
                    int elapsed = total2 - total;
                    if (total < total2) {
                        g.setColor((213 * elapsed + 239 * total) / total2 % 255, (11 * elapsed + 241 * total) / total2 % 255,
                                (19 * elapsed + 43 * total) / total2 % 255);
                    } else {
                        g.setColor((239 * (currentStats[STAT_HEART_TIME] - total) - 8 * elapsed) / total2 % 255,
                                (241 * (currentStats[STAT_HEART_TIME] - total) - 140 * elapsed) / total2 % 255,
                                (43 * (currentStats[STAT_HEART_TIME] - total) - 14 * elapsed) / total2 % 255);
                    }
                    int w = 24 * total / stats[STAT_HEART_TIME];
                    g.fillRect(side == 0 ? barX + 2 : barX + 27 - w - 1, 7, w, 3);
                } else {
                    g.setColor(43520);
                    g.fillRect(barX + 2, 7, 25, 3);
                }
            }
        }
    }

    /**
     * Method to paint the sprite of the element.
     */
    public void paintSprite(Graphics g) {
        // frameOffsets holds each frame's start plus a final end entry, which frame + 1 relies on.
        // When facing is not 0, the source x is counted from the far end, as in a horizontally
        // reversed strip.
        byte frame = Game.animations[stats[STAT_KIND]][animation][frameCounter];
        int pos = facing == 0 ? Game.frameOffsets[stats[STAT_KIND]][frame]
                : Game.frameOffsets[stats[STAT_KIND]][Game.frameOffsets[stats[STAT_KIND]].length - 1] - Game.frameOffsets[stats[STAT_KIND]][frame + 1];
        int centerY = facing == 0 ? 36 : 40;
        int size = Game.frameOffsets[stats[STAT_KIND]][frame + 1] - Game.frameOffsets[stats[STAT_KIND]][frame];
        int height = Game.frameHeights[stats[STAT_KIND]];
        if (facing == 0) {
            // The x anchor is the left edge when facing is 0 and the right edge otherwise. The
            // quartered bob offset applies only on the ground.
            DrawUtil.drawFrameMode(g, type, pos, 0, size, height, facing == 0 ? hitBox[0] : hitBox[2],
                    jumpPhase == 0 ? posY + (Game.getInstance().getCameraShake() >> 2) : posY, centerY, GameConfig.bottomPanelRect, facing);
        } else {
            DrawUtil.drawFrameMode(g, type, pos, 0, size, height, facing == 0 ? hitBox[0] : hitBox[2],
                    jumpPhase == 0 ? posY + (Game.getInstance().getCameraShake() >> 2) : posY, centerY, GameConfig.bottomPanelRect, facing);
        }
    }

    /**
     * Method to set up the element when a new animation starts.
     */
    public void startAnimation() {
        stepReady = true;
        frameCounter = 0;
        frameCount = Game.animations[stats[STAT_KIND]][animation].length;
        if (animation == 1) {
            actionHeld = false;
        } else if (animation == 10) {
            speedX = 0;
            leftHeld = false;
            rightHeld = false;
        } else if (animation == 11) {
            // A jump keeps the walking direction at triple speed, e.g. -2 becomes -6.
            speedX = 3 * DrawUtil.sign(speedX) * speedStep;
        } else if (animation == 5) {
            speedX = 0;
            // Kind 1 turns animation 5 into a short hop with phaseLength 3: it rises 15 px (6+5+4)
            // and falls 12 (3+4+5). phaseLength stays 3 for this Racer until the jump key sets it
            // back to 7.
            if (stats[STAT_KIND] == 1) {
                speedX = facing == 0 ? 2 * speedStep : -2 * speedStep;
                posY = groundY;
                speedY = -jumpVelocity;
                phaseLength = 3;
                jumpPhase = phaseLength;
            }
            actionHeld = false;
            leftHeld = false;
            rightHeld = false;
        } else if (animation == 9) {
            speedX = facing == 0 ? -speedStep : speedStep;
            actionHeld = false;
            leftHeld = false;
            rightHeld = false;
        } else if (animation == 7) {
            speedX = 0;
            if (stats[STAT_KIND] == 4 || stats[STAT_KIND] == 0) {
                speedX = facing == 0 ? 2 * speedStep : -2 * speedStep;
            }
            actionHeld = false;
            leftHeld = false;
            rightHeld = false;
        } else {
            if (returnToIdle) {
                speedX = 0;
            }
            actionHeld = false;
            leftHeld = false;
            rightHeld = false;
        }
    }

    /**
     * Method to increment the game step.
     * Called every tick.
     */
    public void advance(long time) {
        // Frames advance only while unlocked. Movement and jump physics below still run during a
        // lock, with speedX zeroed by lockControl.
        if (lockTime == Long.MIN_VALUE) {
            frameCounter++;
            // frameCounter is incremented before a pending animation starts. startAnimation resets
            // it to 0, so a new animation shows its first frame on this tick.
            if (nextAnimation != -1) {
                animationStart = time;
                animation = nextAnimation;
                startAnimation();
                nextAnimation = -1;
            }
            // At the end of the loop a pending turn is applied. If returnToIdle is set, animation
            // 0 is queued for the next tick; otherwise the current animation loops.
            if (frameCounter == frameCount) {
                if (targetSide != noTarget) {
                    facing = targetSide;
                    targetSide = noTarget;
                }
                frameCounter = 0;
                if (returnToIdle) {
                    nextAnimation = 0;
                }
            }
        } else if (lockElapsed() > idle_delay) {
            // A lock ends on its own once idle_delay has passed since lockTime.
            unlockControl(DrawUtil.currentTime());
        }
        posX += speedX;
        posY += speedY;
        // With the defaults (jumpVelocity 6, phaseLength 7) the rise adds -6..0 over 7 ticks, 21
        // px up. speedY then restarts at 6-7 = -1, and the fall adds -1..5, 14 px down. Landing
        // covers the last 7 px by setting posY to groundY.
        if (jumpPhase > 0) {
            jumpPhase--;
            speedY++;
            if (jumpPhase == 0) {
                jumpPhase = -phaseLength;
                speedY = jumpVelocity - phaseLength;
            }
        } else if (jumpPhase < 0) {
            jumpPhase++;
            speedY++;
            if (jumpPhase == 0) {
                speedY = 0;
                posY = groundY;
                returnToIdle = true;
                // Landing while a direction is held resumes walking at speedStep in the current
                // sign, so a jump speed of 6 becomes 2. Animation 1 is set directly, without
                // startAnimation.
                if (leftHeld || rightHeld) {
                    speedX = DrawUtil.sign(speedX) * speedStep;
                    animation = 1;
                    actionHeld = false;
                }
            }
        }
        // hitBox is rebuilt every tick as left, top, right, bottom, with the bottom at posY. The
        // anchor offset inside the frame is mirrored when facing is not 0.
        byte frame = Game.animations[stats[STAT_KIND]][animation][frameCounter];
        int size = Game.frameOffsets[stats[STAT_KIND]][frame + 1] - Game.frameOffsets[stats[STAT_KIND]][frame];
        int height = Game.frameHeights[stats[STAT_KIND]];
        int displacement = facing == 0 ? Game.frameAnchors[stats[STAT_KIND]][frame] - Game.frameOffsets[stats[STAT_KIND]][frame]
                : -(Game.frameAnchors[stats[STAT_KIND]][frame] - Game.frameOffsets[stats[STAT_KIND]][frame]);
        int relative_disp = Game.getInstance().toScreenX(posX, size) - displacement;
        hitBox[0] = facing == 0 ? relative_disp : relative_disp - size;
        hitBox[1] = posY - height;
        hitBox[2] = facing == 0 ? relative_disp + size : relative_disp;
        hitBox[3] = posY;
    }

    /**
     * Method to handle key presses. This will handle the available commands.
     */
    public void onKeyPressed(byte key) {
        // Keys are ignored during animation 9 and while locked, and any accepted key first applies
        // a pending turn. Each action is tested separately, so for a key bound to several actions,
        // the last matching block sets nextAnimation.
        if (animation != 9 && lockTime == Long.MIN_VALUE) {
            if (targetSide != noTarget) {
                facing = targetSide;
                targetSide = noTarget;
            }
            // The heart fires only once currentStats[STAT_HEART_TIME] has elapsed since heartStart, and
            // it restarts that timer.
            if (GameCanvas.isActionPressed(key, (byte) 7) && heartElapsed() > currentStats[STAT_HEART_TIME]) {
                nextAnimation = 7;
                returnToIdle = true;
                startHeart(DrawUtil.currentTime());
                if (side == 0) {
                    SoundPlayer.getInstance().playSoundD();
                } else {
                    SoundPlayer.getInstance().playSoundE();
                }
            }
            // The held flags make a walk start only on the first press, so repeats do not restart
            // it.
            if (GameCanvas.isActionPressed(key, (byte) 0) && !leftHeld) {
                nextAnimation = 1;
                speedX = -speedStep;
                leftHeld = true;
                rightHeld = false;
                returnToIdle = false;
            }
            if (GameCanvas.isActionPressed(key, (byte) 1) && !rightHeld) {
                nextAnimation = 1;
                speedX = speedStep;
                leftHeld = false;
                rightHeld = true;
                returnToIdle = false;
            }
            // Jumps start only from the ground and restore phaseLength to 7 after a kind-1 hop.
            if (GameCanvas.isActionPressed(key, (byte) 2) && jumpPhase == 0) {
                nextAnimation = 11;
                speedY = -jumpVelocity;
                phaseLength = 7;
                jumpPhase = phaseLength;
                returnToIdle = false;
            }
            if (GameCanvas.isActionPressed(key, (byte) 3)) {
                returnToIdle = true;
            }
            if (GameCanvas.isActionPressed(key, (byte) 8)) {
                nextAnimation = 6;
                // In the air returnToIdle stays false, so the attack loops until landing sets it
                // true.
                if (jumpPhase == 0) {
                    returnToIdle = true;
                } else {
                    returnToIdle = false;
                }
            }
            if (GameCanvas.isActionPressed(key, (byte) 9)) {
                nextAnimation = 4;
                if (jumpPhase == 0) {
                    returnToIdle = true;
                } else {
                    returnToIdle = false;
                }
            }
            if (GameCanvas.isActionPressed(key, (byte) 10)) {
                nextAnimation = 5;
                if (jumpPhase == 0) {
                    returnToIdle = true;
                } else {
                    returnToIdle = false;
                }
            }
            if (GameCanvas.isActionPressed(key, (byte) 11)) {
                nextAnimation = 3;
                if (jumpPhase == 0) {
                    returnToIdle = true;
                } else {
                    returnToIdle = false;
                }
            }
            if (GameCanvas.isActionPressed(key, (byte) 12) && !actionHeld) {
                nextAnimation = 10;
                actionHeld = true;
                returnToIdle = false;
            }
            // This is compared with the raw key code rather than through actionKeys.
            if (key == 35) {
                nextAnimation = 12;
                returnToIdle = true;
            }
        }
    }

    /**
     * Method to handle the release of key presses.
     */
    public void onKeyReleased(byte key) {
        // Only the first matching action is released. Releases are accepted during a lock, so the
        // held flags still clear.
        if (animation != 9) {
            if (GameCanvas.isActionPressed(key, (byte) 12)) {
                actionHeld = false;
                returnToIdle = true;
            } else if (GameCanvas.isActionPressed(key, (byte) 0)) {
                leftHeld = false;
                returnToIdle = true;
            } else if (GameCanvas.isActionPressed(key, (byte) 1)) {
                rightHeld = false;
                returnToIdle = true;
            }
        }
    }

    /**
     * Interface to the AI system.
     */
    public void decideAi(long time, Racer opponent) {
        int myX = facing == 0 ? hitBox[0] : hitBox[2];
        int otherX = opponent.facing == 0 ? opponent.hitBox[0] : opponent.hitBox[2];
        // reach is both widths minus 10. With widths of 30 it is 50: beyond 75 the far branch
        // runs, within 60 the close branch runs, and in between the default forward key is sent.
        int reach = hitBox[2] - hitBox[0] + (opponent.hitBox[2] - opponent.hitBox[0]) - 10;
        // The decision interval is 300 - 50*difficulty, e.g. 200 at difficulty 2. No decisions are
        // made during animation 7 or while locked.
        if (time - lastAiTickTime > max_latency - 50 * Game.difficulty && animation != 7 && lockTime == Long.MIN_VALUE) {
            // actionKeys[3*n] is the primary key of action n: 3 is action 1 (right), 0 is action 0
            // (left), 6 jump, 21 heart, 36 action 12.
            byte key = facing == 0 ? GameCanvas.actionKeys[3] : GameCanvas.actionKeys[0];
            if (Math.abs(myX - otherX) > 3 * reach / 2) {
                if (speedX != 0 && jumpPhase == 0) {
                    // When moving on the ground, speedX becomes its magnitude if playerSide is 1 and
                    // its negated magnitude otherwise, and then a jump is sent.
                    speedX *= (Game.playerSide == 1 ? 1 : -1) * DrawUtil.sign(speedX);
                    key = GameCanvas.actionKeys[6];
                } else {
                    speedX = (facing == 0 ? 1 : -1) * speedStep;
                    key = facing == 0 ? GameCanvas.actionKeys[3] : GameCanvas.actionKeys[0];
                }
            } else if (Math.abs(myX - otherX) <= reach + 10) {
                // Against opponent animations 3 to 7 the AI sends action 12. Otherwise it sends a
                // random action from 8 upward, replaced by the heart once that is ready.
                if (opponent.animation >= 3 && opponent.animation <= 7) {
                    key = GameCanvas.actionKeys[36];
                } else {
                    key = GameCanvas.actionKeys[3 * (8 + DrawUtil.randomInt(0, 4))];
                    if (heartElapsed() > currentStats[STAT_HEART_TIME]) {
                        key = GameCanvas.actionKeys[21];
                    }
                }
            }
            onKeyPressed(key);
            lastAiTickTime = time;
        }
        // advance runs on every call, whether or not a decision was made.
        advance(time);
    }

    /**
     * The the racer to its initial state.
     * It will not unload the resources.
     */
    public void reset() {
        resetCount = 0;
        resetPosition();
    }

    public void resetPosition() {
        // Fighters start 32 px either side of the side panel centre, and currentStats is refilled
        // from stats.
        posX = side == 0 ? DrawUtil.rectCenterX(GameConfig.sidePanelRect) - 32 : DrawUtil.rectCenterX(GameConfig.sidePanelRect) + 32;
        posY = groundY;
        speedX = 0;
        speedY = 0;
        jumpPhase = 0;
        frameCounter = 0;
        facing = side;
        for (int i = 0; i < STAT_COUNT; i++) {
            currentStats[i] = stats[i];
        }
        // On the first call, from the constructor, heartStart, lastAiTickTime and pauseTime are
        // all Long.MIN_VALUE. shiftTimers then wraps to exactly the current time, so the heart
        // cooldown counts from construction.
        unlockControl(DrawUtil.currentTime());
        lastAiTickTime = DrawUtil.currentTime();
        nextAnimation = 0;
        animation = 0;
        resetFlags();
    }

    /**
     * Marks every part of the element to be repainted.
     */
    public void resetFlags() {
        spriteDirty = true;
        lifeDirty = true;
        nameDirty = true;
        timerDirty = true;
    }
}
