import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Scene that runs one match. drawScene() renders the current state each frame and moves the state
 * machine on by elapsed time. The key handlers start fighter moves by writing
 * Combatant.playerState. Almost every field is static, so values carry over between rounds and
 * matches unless setState(), resetTimers() or resetScroll() clear them.
 */
public class FightScreen extends Scene implements GameConstants {

    // Round intro showing the round number (state 1)
    public static final int STATE_INTRO = 1;

    // Round result dialog naming the round winner (state 2)
    public static final int STATE_RESULT = 2;

    // Ready screen shown before the fight clock starts (state 3)
    public static final int STATE_READY = 3;

    // Active combat – fighters tick and the HUD is drawn each frame (state 4)
    public static final int STATE_COMBAT = 4;

    // Match end reached when opponentRoundWins hits two; returns to the menu (state 6)
    public static final int STATE_MATCH_LOST = 6;

    // Match end reached when playerRoundWins hits two; advances to the next opponent (state 7)
    public static final int STATE_MATCH_WON = 7;

    // Pause dialog (state 8)
    public static final int STATE_PAUSED = 8;

    // Final banner after the last opponent; clears the save (state 9)
    public static final int STATE_GAME_OVER = 9;

    // Match finish with countdown and optional finishing move (state 10)
    public static final int STATE_FINISH = 10;

    // Quit confirmation dialog opened from combat with the right soft key (state 11)
    public static final int STATE_QUIT = 11;

    /* Number of opponents in the single-player run; opponentFighter advances
     * until it reaches this count. */
    public static final int OPPONENT_COUNT = ImageRegion.stateFrames.length;

    /** The sole instance; null until first use. */
    private static FightScreen instance = null;

    /**
     * Wall-clock time (ms) at which setState() last switched state; used by
     * elapsedInState() for every state except combat.
     */
    private static long stateStartTime = Long.MIN_VALUE;

    /**
     * Set to true by checkIdleTimeout() once the current state has lasted
     * more than 750 ms. Not read in this class.
     */
    private boolean idleTimedOut = false;

    /** Not read in this class. */
    private boolean paused2 = false;

    /**
     * Wall-clock time (ms) at which the fight clock started; shifted forward by
     * resumeTimers() so that time spent paused does not count.
     */
    private static long fightStartTime = Long.MIN_VALUE;

    /**
     * When set, remainingTime() reports the time elapsed up to this moment
     * instead of the countdown. Reset to Long.MIN_VALUE by resetTimers().
     */
    private static long pauseStartTime = Long.MIN_VALUE;

    /**
     * Wall-clock time (ms) recorded by markPaused(); resumeTimers() shifts the
     * timers by the time passed since then.
     */
    public static long pauseBeganAt = Long.MIN_VALUE;

    /** Wall-clock time (ms) of the last resumeTimers() call. */
    private long resumeTime = Long.MIN_VALUE;

    /**
     * Wall-clock time (ms) of the last '5' key attack; the attack is refused
     * until Combatant.specialRecharge has passed, and the left HUD gauge refills
     * over that time.
     */
    public static long lastHitTime = Long.MIN_VALUE;

    /**
     * Wall-clock time (ms) used for the right HUD gauge, which refills over
     * Combatant.attackCooldown.
     */
    public static long lastTimerTime = Long.MIN_VALUE;

    /** Current state of the screen's state machine; see the STATE_ constants. */
    public static int state = 0;

    /**
     * Milliseconds subtracted from the HUD clock; reset whenever the fight
     * clock starts.
     */
    public static long accumulatedTime = 0;

    /**
     * True while the game is paused or the quit dialog is open; input handlers
     * and the per-frame fighter updates are skipped while it is set.
     */
    public static boolean paused = false;

    // Round counter incremented when the opponent's health is below the player's at round end.
    private static int playerRoundWins = 0;

    // Round counter incremented when the opponent's health is not below the player's at round end.
    private static int opponentRoundWins = 0;

    /** Not read in this class. */
    public static int idleCount = 0;

    /** Not read in this class. */
    public Rect region = new Rect();

    /** Not read in this class. */
    public static int spareCounter = 0;

    /**
     * Index of the current round within the match (0, 1, 2…); shown in the
     * intro and result dialogs and in the HUD.
     */
    public static int roundCount = 0;

    /**
     * Index of the player's fighter, taken from the menu selection; picks the
     * player's portrait and effects.
     */
    public static int playerFighter = 0;

    /**
     * Index of the current opponent and stage, persisted in the "GAME"
     * RecordStore; advances after each won match in single-player mode.
     */
    public static int opponentFighter = 0;

    /**
     * Horizontal scroll position of the stage, in pixels.
     */
    public static int scrollX = 0;

    /**
     * Vertical scroll position of the stage, in pixels; follows
     * Combatant.gauge / gaugeDivisor during combat.
     */
    public static int scrollY = 0;

    /**
     * Current horizontal walking speed in pixels per tick; set to ±moveSpeed
     * by onLeftPressed()/onRightPressed() and cleared on release.
     */
    public static int scrollSpeed = 0;

    /**
     * The player's jump power, set to jumpPower by the jumping moves.
     */
    public static int playerJumpPower = 0;

    /**
     * Extra horizontal displacement per tick applied by dash and special moves.
     */
    public static int targetX = 0;

    /** Walking speed in pixels per tick. */
    public static int moveSpeed = 3;

    /** The jump power a jumping move starts with. */
    public static int jumpPower = 1;

    /** Base displacement used by dash and special moves. */
    public static int dashStep = 4;

    /**
     * Divisor applied to Combatant.gauge when computing scrollY.
     */
    public static int gaugeDivisor = 10;

    /** Distance from the screen edges, in pixels, at which the stage starts scrolling. */
    public static int edgeMargin = 10;

    /**
     * At most five banners show at once. addBanner() fills the first null slot and drops the text
     * when no slot is free. drawBanners() empties a slot after its 21st draw. Entering
     * STATE_COMBAT always writes the "Fight" banner into slot 0, replacing whatever was there.
     */
    public static TextBanner[] banners = new TextBanner[5];

    /**
     * Particle emitter for hit effects. Particles are pooled (25 slots);
     * spawn() fires a few particles using the hit fighter's sprite, and draw()
     * renders active ones, expiring those older than about 1500 ms.
     */
    public ParticleEmitter particles = new ParticleEmitter() {
        // Fires one more particle than randomInt(3) returns, all from the hit fighter. aiSide 1
        // takes the opponent's position, height offset and blood sprite (indexed by opponentFighter).
        // Any other value takes the player's (indexed by playerFighter).
        public void spawn(int direction, int aiSide) {
            try {
                int count = GraphicsUtil.randomInt(3);
                for (int n = 0; n <= count; n++) {
                    // Wrapping before the write keeps nextIndex inside the 25 slots. Once the pool
                    // is full the oldest slots are overwritten, so no more than 25 particles are
                    // ever alive.
                    if (nextIndex > projectiles.length - 1) {
                        nextIndex = 0;
                    }
                    // The scroll is subtracted here and added back by Projectile.draw(), so a
                    // particle keeps its place on the stage while the stage scrolls.
                    int x = (aiSide == 1 ? Combatant.targetX : Combatant.posX)
                            - FightScreen.scrollX;
                    // Spawn height starts at the ground line (screenHeight - groundHeight). It is
                    // raised by the fighter's height offset and by its current vertical
                    // displacement: offset for the opponent, gauge for the player.
                    int y = GameConstants.screenHeight - Combatant.groundHeight
                            - (aiSide == 1
                                ? ImageRegion.fighterHeights[FightScreen.opponentFighter]
                                : ImageRegion.fighterHeights[FightScreen.playerFighter])
                            - (aiSide == 1 ? Combatant.offset : Combatant.gauge);
                    int velocityX;
                    // The same direction value sends particles opposite ways for the two sides.
                    // For the opponent, direction 0 gives a positive velocityX; for the player,
                    // any non-zero direction does.
                    if (aiSide == 1) {
                        velocityX = direction == 0
                            ? GraphicsUtil.randomInt(8) : -GraphicsUtil.randomInt(8);
                    } else {
                        velocityX = direction != 0
                            ? GraphicsUtil.randomInt(8) : -GraphicsUtil.randomInt(8);
                    }
                    int velocityY = GraphicsUtil.randomInt(5);
                    projectiles[nextIndex] = new Projectile(outer,
                        GameAssets.bloodSprites[aiSide == 1
                            ? FightScreen.opponentFighter : FightScreen.playerFighter],
                        x, y, velocityX, velocityY);
                    nextIndex++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void draw(Graphics graphics) {
            for (int index = 0; index <= projectiles.length - 1; index++) {
                if (projectiles[index] != null) {
                    // The random amount is re-rolled every frame, which spreads out lifetimes.
                    // Projectile refreshes spawnTime while airborne, so the 1500 ms count starts
                    // at landing. Example: landed 1200 ms ago with a roll of 400 gives 800, so the
                    // particle is still drawn. A slot set to null stays empty until spawn() reuses
                    // it.
                    if (System.currentTimeMillis() - projectiles[index].spawnTime
                            - GraphicsUtil.randomInt(1000) <= 1500) {
                        projectiles[index].draw(graphics);
                    } else {
                        projectiles[index] = null;
                    }
                }
            }
        }

        /* Fixed-size projectile pool; slots are overwritten round-robin. */
        public Projectile[] projectiles = new Projectile[25];

        /* Index of the next slot to write into; wraps to 0 when pool is full. */
        public int nextIndex = 0;

        /* Enclosing FightScreen, handed to each new Projectile. */
        private final FightScreen outer = FightScreen.this;
    };

    /**
     * Played when a finishing move starts: soundA for the player's move ('#' key), soundB for the
     * opponent's (renderFinish()).
     */
    public static SoundPlayer soundA;
    public static SoundPlayer soundB;
    // Frame counter driving the stage's background animation.
    public static int animTick = 0;

    // Progress and speed of the finishing-move animation.
    public static int shotY = 0;

    /**
     * drawScene() zeroes shotY and shotStep before STATE_FINISH, and '#' restarts them at 0
     * and 1. While animating is true, renderFinish() draws drawAttackEffect() instead of the
     * fighters and countdown. It stays true until the next entry into the finish clears it.
     */
    public static int shotStep = 0;
    public static boolean animating = false;

    public FightScreen() {
        MenuScreen.loadProgress();
        // Initialise the fighter index to the character selected on the menu.
        playerFighter = MenuScreen.selectedCharacter;
    }

    public void onShown() {
    }

    /**
     * Called when the scene is hidden. During combat it saves the progress in
     * single-player mode and switches to the pause dialog.
     */
    public void onHidden() {
        // Only combat is interrupted. Progress is saved first (single-player only, gameMode
        // 0), then the pause dialog is entered. markPaused() follows so resumeTimers() can later
        // subtract the hidden time. paused is set last so that onSoftLeftPressed() toggles it back
        // off and resumes.
        if (state == STATE_COMBAT) {
            if (MenuScreen.gameMode == 0) {
                saveStoryProgress();
            }
            setState(STATE_PAUSED);
            markPaused();
            paused = true;
        }
    }

    public int getDuration() {
        // Always 0 for this scene.
        return 0;
    }

    public static FightScreen getInstance() {
        // Created on the first call; every later call returns the same screen, so its instance
        // fields, such as the particle pool, persist between matches.
        return instance == null ? (instance = new FightScreen()) : instance;
    }

    public static boolean hasSaveRecord() {
        // Only the existence of the "GAME" store is tested, not its contents.
        return GraphicsUtil.recordStoreExists("GAME");
    }

    public static void deleteSave() {
        GraphicsUtil.deleteRecordStore("GAME");
    }

    /* Loads the current opponent, plays the round sound, logs the game type,
     * switches to STATE_INTRO and makes this scene current. */
    public void startRound() {
        // Assets for opponentFighter are loaded before STATE_INTRO starts drawing a stage whose
        // arrays are indexed by opponentFighter.
        GameAssets.loadPlayer(opponentFighter, -1);
        GameConstants.roundEndSound.play();
        System.out.println(new StringBuffer().append("Type game : ")
            .append(MenuScreen.gameMode).toString());
        setState(STATE_INTRO);
        GameScreen.getInstance().setScene(this);
    }

    /**
     * Starts the fight clock and both HUD gauges from the current time and
     * clears the accumulated time.
     */
    private static final void resetTimers() {
        // pauseStartTime goes back to Long.MIN_VALUE so remainingTime() counts down again. Both
        // gauges start empty and refill from now.
        accumulatedTime = 0L;
        fightStartTime = System.currentTimeMillis();
        lastHitTime = System.currentTimeMillis();
        lastTimerTime = System.currentTimeMillis();
        pauseStartTime = Long.MIN_VALUE;
    }

    /**
     * Shifts the fight clock and both gauge timestamps forward by the time
     * passed since markPaused(), so time spent paused does not count.
     */
    public final void resumeTimers() {
        // Example: markPaused() at 10000 ms and a resume at 13000 ms move all three timestamps
        // 3000 ms later, so elapsed fight time and gauge progress are as they were when the pause
        // began. The shift uses the latest pauseBeganAt, so markPaused() has to run before each
        // resume.
        resumeTime = System.currentTimeMillis();
        fightStartTime = fightStartTime + resumeTime - pauseBeganAt;
        lastHitTime = lastHitTime + resumeTime - pauseBeganAt;
        lastTimerTime = lastTimerTime + resumeTime - pauseBeganAt;
    }

    /**
     * Records the current time in pauseBeganAt for resumeTimers().
     */
    public static final void markPaused() {
        pauseBeganAt = System.currentTimeMillis();
    }

    /* Returns the time shown on the HUD clock: the accumulated time before the
     * fight clock starts, the countdown to the round limit (180 s divided by
     * the difficulty setting + 1) while it runs, or the elapsed time up to
     * pauseStartTime once that is set. */
    private final long remainingTime() {
        // The fight clock has not been set yet, so the HUD shows accumulatedTime.
        if (fightStartTime == Long.MIN_VALUE) {
            return accumulatedTime;
        }
        if (pauseStartTime == Long.MIN_VALUE) {
            // The round limit is 180000 / (difficulty + 1) ms: 180 s at setting 0, 90 s at 1, 60
            // s at 2. Example: at setting 1, 30000 ms after the start with no accumulated time,
            // 60000 ms remain. drawScene() ends combat against the same limit via
            // elapsedInState().
            return fightStartTime + 180000 / (MenuScreen.difficulty + 1)
                - System.currentTimeMillis() - accumulatedTime;
        }
        return pauseStartTime - fightStartTime + accumulatedTime;
    }

    /**
     * Switches the state machine: records the new state and the switch time,
     * runs the entry actions of the new state and makes this scene current.
     */
    public final void setState(int newState) {
        // State and start time are recorded before the entry actions, so elapsedInState() counts
        // from this switch. The scene is made current on every switch.
        state = newState;
        stateStartTime = System.currentTimeMillis();
        switch (state) {
            case STATE_INTRO:
                // A new round resets both fighters and the scroll and clears paused, so input and
                // fighter updates run again. The round sound plays here only for roundCount 1;
                // startRound() plays it before the first round.
                Combatant.reset();
                resetScroll();
                paused = false;
                if (roundCount == 1) {
                    GameConstants.roundEndSound.play();
                }
                break;
            case STATE_RESULT:
                resetScroll();
                break;
            case STATE_READY:
                // Starts the fight clock for the ready screen. drawScene() restarts it when combat
                // begins, so the 2000 ms ready time does not count against the round.
                resetTimers();
                break;
            case STATE_COMBAT:
                // Always slot 0, even if another banner is still showing there.
                banners[0] = new TextBanner(this, "Fight", 0);
                break;
            case STATE_MATCH_LOST:
                GameConstants.roundEndSound.play();
                break;
            case STATE_MATCH_WON:
                GameConstants.roundEndSound.play();
                break;
            case STATE_GAME_OVER:
                // The run is over, so the save is removed on entry, and again when the state hands
                // over to the menu.
                deleteSave();
                GameConstants.roundEndSound.play();
                break;
            case STATE_FINISH:
                // resetTimers() restarts fightStartTime, which renderFinish()'s countdown counts
                // from. Fighters and scroll are reset for the finish.
                resetTimers();
                resetScroll();
                Combatant.reset();
                break;
            default:
                break;
        }
        GameScreen.getInstance().setScene(this);
    }

    private final long elapsedInState() {
        // In combat, time is measured from fightStartTime, which resumeTimers() shifts, so paused
        // time never counts towards the round limit. All other states measure from the last
        // setState().
        if (state == STATE_COMBAT) {
            return System.currentTimeMillis() - fightStartTime;
        }
        return System.currentTimeMillis() - stateStartTime;
    }

    /* Sets idleTimedOut once the current state has lasted more than 750 ms. */
    private final void checkIdleTimeout() {
        // Uses the same clock as elapsedInState(); nothing in this class clears the flag once set.
        if (elapsedInState() > 750L) {
            idleTimedOut = true;
        }
    }

    /**
     * Loads opponentFighter from the "GAME" RecordStore: if no save record exists
     * the value is reset to 0; otherwise the int written by saveStoryProgress()
     * is read back and the store closed.
     */
    public static void loadStoryProgress() {
        if (!hasSaveRecord()) {
            opponentFighter = 0;
        } else {
            try {
                // Opened without create, since hasSaveRecord() has confirmed the store exists.
                // Record ID 1 is the single record saveStoryProgress() adds to a freshly created
                // store, and a new RMS store numbers its first record 1. On any failure opponentFighter
                // keeps its previous value.
                RecordStore store = RecordStore.openRecordStore("GAME", false);
                ByteArrayInputStream stream =
                    new ByteArrayInputStream(store.getRecord(1));
                // Reads the first four bytes as a big-endian int, matching
                // DataOutputStream.writeInt().
                opponentFighter = new DataInputStream(stream).readInt();
                store.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes opponentFighter into the "GAME" RecordStore, deleting any previous save
     * first so the store holds exactly one record.
     */
    public void saveStoryProgress() {
        // Deleting first means the store is recreated empty, so the added record gets ID 1, the ID
        // loadStoryProgress() reads.
        deleteSave();
        try {
            RecordStore store = RecordStore.openRecordStore("GAME", true);
            // 100 is only the initial buffer capacity; the record holds the four bytes of
            // writeInt().
            ByteArrayOutputStream stream = new ByteArrayOutputStream(100);
            new DataOutputStream(stream).writeInt(opponentFighter);
            store.addRecord(stream.toByteArray(), 0, stream.size());
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Right soft key: during combat it pauses and opens the quit dialog; in
     * the quit dialog it clears the match counters, saves the progress in
     * single-player mode, resets opponentFighter and returns to the menu.
     */
    public void onSoftRightPressed() {
        // Only from unpaused combat. paused becomes true, so onSoftLeftPressed() toggles it off
        // and returns to combat; that is how the dialog is dismissed.
        if (!paused && state == STATE_COMBAT) {
            paused = !paused;
            setState(STATE_QUIT);
            markPaused();
        } else if (state == STATE_QUIT) {
            // Quit confirmed. The save has to run before opponentFighter is zeroed, or the stored
            // progress would be opponent 0.
            roundCount = 0;
            playerRoundWins = 0;
            opponentRoundWins = 0;
            if (MenuScreen.gameMode == 0) {
                saveStoryProgress();
            }
            opponentFighter = 0;
            MenuScreen menu = MenuScreen.getInstance();
            MenuScreen.screenState = 3;
            GameScreen.getInstance().setScene(menu);
        }
    }

    /**
     * Left soft key: toggles the paused flag; if now paused during combat it
     * opens the pause dialog and calls markPaused(), otherwise it returns to
     * combat and restores the timers via resumeTimers(). Outside combat and
     * its two dialogs the key does nothing.
     */
    public void onSoftLeftPressed() {
        // Only combat (paused false) and the pause or quit dialog (paused true) take the key.
        if (!paused && state != STATE_COMBAT) {
            return;
        }
        // Toggles first, then branches. From the pause or quit dialog paused was true, so it is
        // now false. The else branch then returns to combat and shifts the timers by the time the
        // dialog was open.
        paused = !paused;
        if (paused && state == STATE_COMBAT) {
            setState(STATE_PAUSED);
            markPaused();
        } else {
            setState(STATE_COMBAT);
            resumeTimers();
        }
    }

    public void onInputDone() {
        checkIdleTimeout();
    }

    /**
     * Key handler for '#', '0' and '5'. '#' starts the finishing move once
     * playerRoundWins reaches two, '0' starts a dash and '5' starts a special
     * attack when its gauge has refilled. Ignored during an attack.
     */
    public void onKeyDown(int keyCode, int action) {
        // Only Combatant.attacking blocks these keys; the paused flag is not checked here.
        if (Combatant.attacking) {
            return;
        }
        switch (keyCode) {
            case Canvas.KEY_POUND:
                // Once playerRoundWins reaches two, the match goes to the finish in which the player may
                // act. drawAttackEffect() then draws this move with side 1 and kind playerFighter.
                if (playerRoundWins == 2) {
                    ImageRegion.opponentFrame = 0;
                    Combatant.playerState = 12;
                    soundA.play();
                    animating = true;
                    shotY = 0;
                    shotStep = 1;
                }
                break;
            case Canvas.KEY_NUM0:
                playerJumpPower = jumpPower;
                // 1 - 2 * facing maps facing 0 to +1 and facing 1 to -1, so with the default
                // dashStep the dash is +4 or -4 px per tick.
                targetX = dashStep * (1 - 2 * Combatant.facing);
                ImageRegion.opponentFrame = 0;
                Combatant.playerState = 2;
                break;
            case Canvas.KEY_NUM5:
                // Allowed once Combatant.specialRecharge ms have passed since the last one. A player in
                // state 9 also blocks it, and lastHitTime is then left unchanged.
                if (System.currentTimeMillis() - lastHitTime > Combatant.specialRecharge) {
                    if (Combatant.playerState == 9) {
                        return;
                    }
                    // Only fighters 0, 2 and 4 get a displacement. With dashStep 4, fighter 0 gets
                    // 4 / 3 = 1 px, or -1 the other way since Java division truncates toward zero.
                    // Fighters 2 and 4 get 12 px.
                    switch (playerFighter) {
                        case 0:
                            playerJumpPower = jumpPower;
                            targetX = dashStep * (1 - 2 * Combatant.facing) / 3;
                            break;
                        case 2:
                            targetX = 3 * dashStep * (1 - 2 * Combatant.facing);
                            break;
                        case 4:
                            targetX = 3 * dashStep * (1 - 2 * Combatant.facing);
                            break;
                    }
                    ImageRegion.opponentFrame = 0;
                    Combatant.playerState = 7;
                    // Restarts the left HUD gauge, which drawTimerBars() draws empty and then
                    // refilling from here.
                    lastHitTime = System.currentTimeMillis();
                }
                break;
        }
    }

    /**
     * Left key: walks the player left. Ignored while paused or during an
     * attack.
     */
    public void onLeftPressed() {
        if (paused) {
            return;
        }
        if (Combatant.attacking) {
            return;
        }
        // applyScroll() subtracts scrollSpeed from scrollX, so walking left moves the stage right
        // by moveSpeed when the player is near an edge.
        scrollSpeed = -moveSpeed;
        ImageRegion.opponentFrame = 0;
        Combatant.playerState = 1;
    }

    /**
     * Right key — mirror of onLeftPressed().
     */
    public void onRightPressed() {
        if (paused) {
            return;
        }
        if (Combatant.attacking) {
            return;
        }
        scrollSpeed = moveSpeed;
        ImageRegion.opponentFrame = 0;
        Combatant.playerState = 1;
    }

    /**
     * Up key: starts the player's state 11 move. Ignored while paused or
     * during an attack.
     */
    public void onUpPressed() {
        if (paused) {
            return;
        }
        if (Combatant.attacking) {
            return;
        }
        playerJumpPower = jumpPower;
        ImageRegion.opponentFrame = 0;
        Combatant.playerState = 11;
    }

    /**
     * Down key; has no action.
     */
    public void onDownPressed() {
        if (paused) {
            return;
        }
    }

    public void onAttack1Pressed() {
        if (paused) {
            return;
        }
        if (Combatant.attacking) {
            return;
        }
        ImageRegion.opponentFrame = 0;
        // Attacks stop walking: with scrollSpeed zeroed, the stage does not keep scrolling during
        // the move.
        scrollSpeed = 0;
        Combatant.playerState = 6;
    }

    public void onAttack2Pressed() {
        if (paused) {
            return;
        }
        if (Combatant.attacking) {
            return;
        }
        ImageRegion.opponentFrame = 0;
        scrollSpeed = 0;
        Combatant.playerState = 4;
    }

    /* Starts the player's state 5 move; for fighter index 1 it also adds a
     * forward displacement of a third of dashStep. */
    public void onAttack3Pressed() {
        if (paused) {
            return;
        }
        if (Combatant.attacking) {
            return;
        }
        // Only fighter 1 moves forward with this move: dashStep * (±1) / 3, which is 1 px per tick
        // with dashStep 4.
        if (playerFighter == 1) {
            playerJumpPower = jumpPower;
            targetX = dashStep * (1 - 2 * Combatant.facing) / 3;
        }
        ImageRegion.opponentFrame = 0;
        scrollSpeed = 0;
        Combatant.playerState = 5;
    }

    public void onAttack4Pressed() {
        if (paused) {
            return;
        }
        if (Combatant.attacking) {
            return;
        }
        ImageRegion.opponentFrame = 0;
        scrollSpeed = 0;
        Combatant.playerState = 3;
    }

    public void onBlockPressed() {
        if (paused) {
            return;
        }
        if (Combatant.attacking) {
            return;
        }
        ImageRegion.opponentFrame = 0;
        scrollSpeed = 0;
        Combatant.playerState = 10;
    }

    public void onLeftReleased() {
        if (paused) {
            return;
        }
        // Release ends walking and returns the player to state 0 whatever move was set meanwhile.
        // Unlike the presses, it is not blocked by an attack.
        scrollSpeed = 0;
        Combatant.playerState = 0;
    }

    public void onRightReleased() {
        if (paused) {
            return;
        }
        scrollSpeed = 0;
        Combatant.playerState = 0;
    }

    /**
     * Up key released; has no action.
     */
    public void onUpReleased() {
        if (paused) {
            return;
        }
    }

    /**
     * Down key released; has no action.
     */
    public void onDownReleased() {
        if (paused) {
            return;
        }
    }

    public void onFireReleased() {
    }

    /**
     * Per-frame combat update: shows a combo banner and resets the combo once
     * the combo window has passed, then updates both fighters and the scroll.
     */
    public void tickCombat() {
        // A combo banner appears once the combo window has passed with more than one hit counted.
        // Resetting comboCount to 1 stops it from repeating next frame. If no banner slot is free
        // the text is lost, but the count is still reset.
        if (System.currentTimeMillis() - Combatant.lastHitTime > Combatant.comboWindowMs
                && Combatant.comboCount > 1) {
            addBanner(new StringBuffer().append(Combatant.comboCount)
                .append(StringTable.strings[12]).toString(), 0);
            Combatant.comboCount = 1;
        }
        // Player first, then opponent, then the scroll, which reads the player's updated
        // Combatant.posX.
        Combatant.tickPlayer();
        Combatant.tickAi();
        applyScroll();
    }

    /**
     * Renders the current state and advances the state machine once each
     * state's display time has passed (intro 2000 ms, result 3000 ms, ready
     * 2000 ms, match end 2000 ms, finish 5000 ms). Combat ends when a
     * fighter's health runs out or the round time limit is reached.
     */
    public void drawScene(Graphics graphics, Rect clip) throws Exception {
        int pending = -1;
        try {
            switch (state) {
                case STATE_INTRO:
                    renderIntro(graphics, clip);
                    // The intro shows for 2000 ms, then the ready screen follows.
                    if (elapsedInState() > 2000L) {
                        setState(STATE_READY);
                    }
                    break;
                case STATE_RESULT:
                    renderRoundResult(graphics, clip);
                    if (elapsedInState() > 3000L) {
                        // Mode 2 never ends the match: rounds follow one another and the counters
                        // are not checked. In other modes a new round starts until opponentRoundWins or
                        // playerRoundWins reaches two. Then the finish begins with its animation values
                        // cleared.
                        if (MenuScreen.gameMode == 2) {
                            roundCount++;
                            setState(STATE_INTRO);
                        } else if (opponentRoundWins != 2 && playerRoundWins != 2) {
                            roundCount++;
                            setState(STATE_INTRO);
                        } else {
                            animating = false;
                            shotY = 0;
                            shotStep = 0;
                            setState(STATE_FINISH);
                        }
                    }
                    break;
                case STATE_READY:
                    renderReady(graphics, clip);
                    if (!paused) {
                        tickRound();
                    }
                    if (elapsedInState() > 2000L) {
                        setState(STATE_COMBAT);
                        // Set after setState() so combat time starts now. The value resetTimers()
                        // stored on entering the ready screen is 2000 ms older and would shorten
                        // the round by that much.
                        fightStartTime = System.currentTimeMillis();
                        accumulatedTime = 0L;
                    }
                    break;
                case STATE_COMBAT:
                    // Combat continues while both fighters have health left (or are in state 8)
                    // and the round limit has not passed, e.g. 90000 ms at difficulty 1. While
                    // paused is set, nothing is ticked or drawn, but the state is kept.
                    if (Combatant.aiHealth > 0 || Combatant.aiState == 8) {
                        if (Combatant.playerHealth > 0 || Combatant.playerState == 8) {
                            if (elapsedInState() < 180000 / (MenuScreen.difficulty + 1)) {
                                if (!paused) {
                                    tickCombat();
                                    renderField(graphics, clip);
                                    drawTimerBars(graphics);
                                }
                                break;
                            }
                        }
                    }
                    // Ties go to opponentRoundWins: with equal health, both at 0 included, the opponent is
                    // scored. renderRoundResult() names the round winner by the same comparison.
                    if (Combatant.aiHealth >= Combatant.playerHealth) {
                        opponentRoundWins++;
                    } else {
                        playerRoundWins++;
                    }
                    setState(STATE_RESULT);
                    break;
                case STATE_MATCH_LOST:
                    renderMatchLost(graphics, clip);
                    if (!paused) {
                        tickRound();
                    }
                    // After 2000 ms, progress is saved in single-player mode and the menu takes
                    // over; the state itself is not changed here.
                    if (elapsedInState() >= 2000L) {
                        if (MenuScreen.gameMode == 0) {
                            saveStoryProgress();
                        }
                        GameScreen.getInstance().setScene(MenuScreen.getInstance());
                        MenuScreen.screenState = 3;
                    }
                    break;
                case STATE_MATCH_WON:
                    renderMatchWon(graphics, clip);
                    if (!paused) {
                        tickRound();
                    }
                    if (elapsedInState() >= 2000L) {
                        // What follows a match depends on gameMode. Mode 3 reloads menu
                        // progress and opens menu screen 7. Mode 0 advances to the next opponent.
                        // Any other value returns to menu screen 3.
                        switch (MenuScreen.gameMode) {
                            case 3:
                                if (elapsedInState() >= 2000L) {
                                    MenuScreen.loadProgress();
                                    GameScreen.getInstance().setScene(MenuScreen.getInstance());
                                    MenuScreen.screenState = 7;
                                    MenuScreen.subScreen = 1;
                                    MenuScreen.cursorIndex = 0;
                                }
                                break;
                            case 0:
                                // opponentFighter never passes OPPONENT_COUNT - 1, the last opponent
                                // index. Beating the last opponent leads to STATE_GAME_OVER
                                // instead.
                                if (opponentFighter + 1 < OPPONENT_COUNT) {
                                    opponentFighter++;
                                    startRound();
                                } else {
                                    setState(STATE_GAME_OVER);
                                }
                                break;
                            default:
                                GameScreen.getInstance().setScene(MenuScreen.getInstance());
                                MenuScreen.screenState = 3;
                                break;
                        }
                    }
                    break;
                case STATE_PAUSED:
                    renderPauseDialog(graphics, clip);
                    break;
                case STATE_GAME_OVER:
                    renderGameOver(graphics, clip);
                    // After 2000 ms the run restarts from opponent 0 and the save is removed, so
                    // the menu finds no save record.
                    if (elapsedInState() >= 2000L) {
                        GameScreen.getInstance().setScene(MenuScreen.getInstance());
                        MenuScreen.screenState = 3;
                        opponentFighter = 0;
                        deleteSave();
                    }
                    break;
                case STATE_FINISH:
                    // Fighters keep updating during the finish, which is drawn over the whole
                    // screen rather than the given clip.
                    tickCombat();
                    renderFinish(graphics, GameConstants.screenBounds);
                    // After 5000 ms the counters are cleared before the switch, so the next match
                    // starts from zero; opponentRoundWins is tested first.
                    if (elapsedInState() >= 5000L) {
                        if (opponentRoundWins == 2) {
                            roundCount = 0;
                            opponentRoundWins = 0;
                            playerRoundWins = 0;
                            setState(STATE_MATCH_LOST);
                        } else if (playerRoundWins == 2) {
                            roundCount = 0;
                            opponentRoundWins = 0;
                            playerRoundWins = 0;
                            setState(STATE_MATCH_WON);
                        }
                    }
                    break;
                case STATE_QUIT:
                    renderQuitDialog(graphics, clip);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* Draws the two stacked bevelled frames of a HUD bar box at (x, y),
     * clipped to the top 50 pixels of the screen. */
    public static void drawBox(Graphics graphics, int x, int y) {
        // Shifted by one pixel so the frame sits just outside the bars that drawTimerBars() fills.
        // Example: a box at (2, 5) outlines x 1–66. The 61-px health bar at x 4, y 7–10 lies
        // inside the upper frame (y 4–13), and the gauge at y 18–19 inside the lower one (y
        // 15–21). Drawing is clipped to the top 50 px.
        --x;
        --y;
        graphics.setClip(0, 0, GameConstants.screenWidth, 50);
        graphics.setColor(3355443);
        graphics.drawLine(x, y, x + 65, y);
        graphics.drawLine(x, y, x, y + 8);
        graphics.drawLine(x + 64, y, x + 64, y + 8);
        graphics.setColor(9868950);
        graphics.drawLine(x + 1, y + 1, x + 63, y + 1);
        graphics.drawLine(x + 1, y + 1, x + 1, y + 7);
        graphics.drawLine(x + 65, y + 1, x + 65, y + 8);
        graphics.drawLine(x, y + 9, x + 65, y + 9);
        graphics.setColor(3355443);
        graphics.drawLine(x, y + 11, x + 65, y + 11);
        graphics.drawLine(x, y + 11, x, y + 16);
        graphics.drawLine(x, y + 16, x + 64, y + 16);
        graphics.drawLine(x + 64, y + 11, x + 64, y + 16);
        graphics.setColor(9868950);
        graphics.drawLine(x + 1, y + 11 + 1, x + 63, y + 11 + 1);
        graphics.drawLine(x + 1, y + 11 + 1, x + 1, y + 15);
        graphics.drawLine(x + 1, y + 17, x + 65, y + 17);
        graphics.drawLine(x + 65, y + 11 + 1, x + 65, y + 17);
    }

    /* Draws the stage: black fill, background image, bottom bar with both
     * portraits and names, the scrolling ground layer (wrapped around the
     * screen edge), the stage animation, the HUD boxes and the round label.
     * stage tracks the drawing step for the error log.
     */
    public static void drawBackdrop(Graphics graphics, int shiftX, int shiftY, Rect clip) {
        // stage records the last step reached and is printed as "ground" plus its value when
        // drawing fails.
        int stage = 0;
        try {
            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            graphics.setClip(clip.left, clip.top, clip.getWidth(), clip.getHeight());
            // Background, bar colour, ground layers and animation are all indexed by opponentFighter,
            // the current opponent.
            graphics.drawImage(GameAssets.backgroundImages[opponentFighter], 0, 0, 0);
            graphics.setColor(GameAssets.colorPalette[opponentFighter]);
            graphics.setFont(GameConstants.smallFont);
            // Bottom bar, 27 px high. The player's portrait sits at x 3 on the left and the
            // opponent's at screenWidth - 23 on the right, with the names and a centred label
            // between them. The ground layers below are drawn 27 px higher so they rest on this
            // bar.
            graphics.fillRect(0, GameConstants.screenHeight - 27,
                GameConstants.screenWidth, 27);
            GameAssets.faceSprites[playerFighter].draw(graphics, 3,
                GameConstants.screenHeight - 20 - 3, 0, 0,
                clip);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            graphics.drawString(new StringBuffer().append("").append(MenuScreen.playerName)
                .toString(), 25, GameConstants.screenHeight - 18, 0);
            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            graphics.setFont(GameConstants.largeBoldFont);
            GraphicsUtil.drawAnchoredString(StringTable.strings[9], graphics,
                GameConstants.halfWidth, GameConstants.screenHeight - 20,
                1, 16777215);
            GameAssets.faceSprites[opponentFighter].draw(graphics,
                GameConstants.screenWidth - 20 - 3, GameConstants.screenHeight - 20 - 3, 0,
                0, GameConstants.screenBounds);
            graphics.setColor(16777215);
            graphics.setFont(GameConstants.smallFont);
            // Mode 3 takes the opponent's name from the menu's player list at cursorIndex; other
            // modes use the StringTable.strings entry at opponentFighter. Either way the text is
            // right-aligned to end 2 px left of the opponent's portrait.
            if (MenuScreen.gameMode == 3) {
                graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                graphics.drawString(new StringBuffer().append("")
                    .append(MenuScreen.playerNames[MenuScreen.cursorIndex]).toString(),
                    GameConstants.screenWidth - 3 - 20 - 2 - GameConstants.smallFont.stringWidth(
                        MenuScreen.playerNames[MenuScreen.cursorIndex]),
                    GameConstants.screenHeight - 18, 0);
            } else {
                graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                graphics.drawString(StringTable.strings[opponentFighter],
                    GameConstants.screenWidth - 3 - 20 - 2 - GameConstants.smallFont.stringWidth(
                        StringTable.strings[opponentFighter]),
                    GameConstants.screenHeight - 18, 0);
            }
            stage = 3;
            // The ground layer is one screen wide, so scrolling opens a gap that a second copy
            // fills. For shiftX > 0 the gap is on the left and the copy goes at shiftX -
            // screenWidth. Otherwise the gap is on the right; the copy is drawn at screenWidth +
            // shiftX and clipped to the -shiftX px of the gap. Example: screenWidth 176 and shiftX
            // -40 put the copy at 136 with a 40-px clip; at shiftX 0 the clip is empty.
            // applyScroll() keeps scrollX strictly within one screen width, so one copy covers the
            // gap.
            if (shiftX > 0) {
                graphics.setClip(clip.left, clip.top, clip.getWidth(), clip.getHeight());
                graphics.drawImage(GameAssets.arenaImages[opponentFighter],
                    -GameConstants.screenWidth + shiftX, GameConstants.screenHeight
                    - GameAssets.scratchImage.getHeight() - GameAssets.arenaImages[opponentFighter].
                    getHeight() + shiftY - 27, 0);
                graphics.drawImage(GameAssets.scratchImage,
                    -GameConstants.screenWidth + shiftX, GameConstants.screenHeight
                    - GameAssets.scratchImage.getHeight() + shiftY - 27,
                    0);
            } else {
                graphics.setClip(GameConstants.screenWidth + shiftX, clip.top, -shiftX,
                    clip.getHeight());
                graphics.drawImage(GameAssets.arenaImages[opponentFighter],
                    GameConstants.screenWidth + shiftX, GameConstants.screenHeight
                    - GameAssets.scratchImage.getHeight() - GameAssets.arenaImages[opponentFighter].
                    getHeight() + shiftY - 27, 0);
                graphics.drawImage(GameAssets.scratchImage,
                    GameConstants.screenWidth + shiftX, GameConstants.screenHeight
                    - GameAssets.scratchImage.getHeight() + shiftY - 27,
                    0);
            }
            // Main copy: the arena image sits directly above scratchImage, both resting on the
            // bottom bar and moved down by shiftY.
            stage = 4;
            graphics.setClip(clip.left, clip.top, clip.getWidth(), clip.getHeight());
            graphics.drawImage(GameAssets.arenaImages[opponentFighter], shiftX,
                GameConstants.screenHeight - GameAssets.scratchImage.getHeight() - GameAssets.arenaImages[opponentFighter].
                getHeight() + shiftY - 27, 0);
            graphics.drawImage(GameAssets.scratchImage, shiftX,
                GameConstants.screenHeight - GameAssets.scratchImage.getHeight() + shiftY - 27,
                0);
            stage = 5;
            drawLayer(graphics, opponentFighter);
            // The right box at screenWidth - 67 encloses the right bars, which run from
            // screenWidth - 65 to screenWidth - 5.
            drawBox(graphics, 2, 5);
            drawBox(graphics, GameConstants.screenWidth - 65 - 2, 5);
            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            graphics.setFont(GameConstants.tinyBoldFont);
            GraphicsUtil.drawAnchoredString(StringTable.strings[11], graphics,
                GameConstants.halfWidth, 13, 1, 16777215);
            graphics.setFont(GameConstants.largeBoldFont);
            // The round label is string-table entry roundCount + 6, so the first round uses entry
            // 6; from the fourth round on, which only training reaches, it is the number itself.
            GraphicsUtil.drawAnchoredString(roundCount < 3 ? StringTable.strings[roundCount + 6]
                : String.valueOf(roundCount + 1),
                graphics, GameConstants.halfWidth, 26, 1, 16777215);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("ground").append(stage).toString());
        }

    }

    public static void drawSlash(Graphics graphics, int x, int y) {
        // One short diagonal scratch, clipped to a 5×5 square at (x, y).
        graphics.setColor(5987943);
        graphics.setClip(x, y, 5, 5);
        graphics.drawLine(x, y, x + 5, y + 5);
    }

    /* Draws the background animation of the given stage (0–5), advancing
     * animTick and wrapping it at a per-stage limit.
     */
    public static void drawLayer(Graphics graphics, int layer) {
        // One shared animTick drives every stage, each with its own wrap limit. It is not reset
        // when the stage changes, so a new stage starts from the count the previous one left.
        // Layer values outside 0–5 draw nothing.
        switch (layer) {
            case 0:
                // Stage 0 moves 4 px per frame: x = 200 - animTick runs from 200 to -1800 over 500
                // frames, then restarts.
                if (animTick >= 2000) {
                    animTick = 0;
                } else {
                    animTick += 4;
                }
                GameAssets.trainSprite.draw(graphics, 200 - animTick,
                    105 - GameAssets.trainSprite.getHeight(), 0,
                    0, GameConstants.screenBounds);
                break;
            case 1:
                // Stage 1 draws one more slash than randomInt(20) returns, at new random positions
                // every frame.
                int count = GraphicsUtil.randomInt(20);
                for (int n = 0; n <= count; n++) {
                    drawSlash(graphics,
                        GraphicsUtil.randomInt(176), GraphicsUtil.randomInt(149));
                }
                break;
            case 2:
                // Stage 2 moves one pixel per frame and resets once animTick - 200 reaches
                // screenWidth, e.g. at 376 for a 176-px screen. By then the rearmost bird (x =
                // animTick - 100) has passed the right edge.
                if (animTick - 200 >= GameConstants.screenWidth) {
                    animTick = 0;
                } else {
                    animTick++;
                }
                ImageRegion.drawSet(graphics, GameAssets.birdSprites,
                    -50 + animTick, 50, 0, 0,
                    GameConstants.screenBounds);
                ImageRegion.drawSet(graphics, GameAssets.birdSprites,
                    -100 + animTick, 80, 0, 0,
                    GameConstants.screenBounds);
                ImageRegion.drawSet(graphics, GameAssets.birdSprites,
                    -80 + animTick, 30, 0, 0,
                    GameConstants.screenBounds);
                break;
            case 3:
                // Stage 3 clouds move right one pixel per frame and restart after 2 * screenWidth
                // frames; their fixed start offsets keep them spaced.
                if (animTick >= GameConstants.screenWidth * 2) {
                    animTick = 0;
                } else {
                    animTick++;
                }
                GameAssets.cloudSprites[2].draw(graphics,
                    -342 + animTick, 25, 0, 0,
                    GameConstants.screenBounds);
                GameAssets.cloudSprites[3].draw(graphics,
                    -252 + animTick, 40, 0, 0,
                    GameConstants.screenBounds);
                GameAssets.cloudSprites[0].draw(graphics,
                    -146 + animTick, 20, 0, 0,
                    GameConstants.screenBounds);
                GameAssets.cloudSprites[1].draw(graphics,
                    -76 + animTick, 35, 0, 0,
                    GameConstants.screenBounds);
                GameAssets.cloudSprites[2].draw(graphics,
                    10 + animTick, 25, 0, 0,
                    GameConstants.screenBounds);
                GameAssets.cloudSprites[3].draw(graphics,
                    100 + animTick, 40, 0, 0,
                    GameConstants.screenBounds);
                break;
            case 4:
                // In stage 4, animTick / 5 picks the smoke frame, which also rises 1 px every 5
                // ticks. Ticks 0–54 use frame 0, 55–129 frame 1, 130–204 frame 2 and 205–275 frame
                // 3; then the count restarts.
                if (animTick >= 275) {
                    animTick = 0;
                } else {
                    animTick++;
                }
                if (animTick / 5 <= 10) {
                    GameAssets.smokeSprites[0].draw(graphics,
                        GameConstants.screenWidth - 5 - GameAssets.smokeSprites[0].getWidth(),
                        55 - animTick / 5 - GameAssets.smokeSprites[0].getHeight(), 0,
                        0, GameConstants.screenBounds);
                    break;
                }
                if (animTick / 5 <= 25) {
                    GameAssets.smokeSprites[1].draw(graphics,
                        GameConstants.screenWidth - 5 - GameAssets.smokeSprites[1].getWidth(),
                        55 - animTick / 5 - GameAssets.smokeSprites[1].getHeight(), 0,
                        0, GameConstants.screenBounds);
                    break;
                }
                if (animTick / 5 <= 40) {
                    GameAssets.smokeSprites[2].draw(graphics,
                        GameConstants.screenWidth - 5 - GameAssets.smokeSprites[2].getWidth(),
                        55 - animTick / 5 - GameAssets.smokeSprites[2].getHeight(), 0,
                        0, GameConstants.screenBounds);
                    break;
                }
                if (animTick / 5 <= 55) {
                    GameAssets.smokeSprites[3].draw(graphics,
                        GameConstants.screenWidth - 5 - GameAssets.smokeSprites[3].getWidth(),
                        55 - animTick / 5 - GameAssets.smokeSprites[3].getHeight(), 0,
                        0, GameConstants.screenBounds);
                }
                break;
            case 5:
                // In stage 5 the plane crosses from x -500 to 500 over 1000 frames, and its fire
                // shows for 15 of every 30 frames.
                if (animTick >= 1000) {
                    animTick = 0;
                } else {
                    animTick++;
                }
                GameAssets.planeSprite.draw(graphics,
                    animTick - 500, 20, 0, 0,
                    GameConstants.screenBounds);
                if (animTick % 30 < 15) {
                    GameAssets.planeFireSprite.draw(graphics,
                        animTick - 500 + 1, 34, 0, 0,
                        GameConstants.screenBounds);
                    GameAssets.planeFireSprite.draw(graphics,
                        animTick - 500 + 16, 42, 0, 0,
                        GameConstants.screenBounds);
                    GameAssets.planeFireSprite.draw(graphics,
                        animTick - 500 + 54, 38, 0, 0,
                        GameConstants.screenBounds);
                }
                break;
        }
    }

    /* Draws one frame of a finishing-move animation on the given side
     * (0 = player hit, 1 = opponent hit) for one of six kinds, driven by
     * shotY and shotStep. Kind 0 zeroes the hit fighter's health when its
     * effect lands; 8192 mirrors a sprite horizontally.
     */
    public static void drawAttackEffect(Graphics graphics, int side, int kind) {
        // kind picks the fighter's finishing move; only 0–5 draw anything. side 0 means the player
        // is hit, so baseX is the player's position; side 1 means the opponent is hit. shotY is
        // the effect's progress and shotStep its per-frame increase.
        int baseX = side == 0 ? Combatant.posX : Combatant.targetX;
        switch (kind) {
            case 0:
                ImageRegion.drawOpponent(graphics, Combatant.targetX,
                    Combatant.offset, 1, Combatant.aiState);
                ImageRegion.drawPlayer(graphics, Combatant.posX,
                    Combatant.gauge, 0, Combatant.playerState);
                // Kind 0: the effect falls with growing speed, shotStep rising by 2 each frame, so
                // from shotStep 1 shotY goes 0, 1, 4, 9, 16. Once it would pass the line 30 px
                // above the bottom, the landed sprite is drawn and the hit fighter's health is set
                // to 0 on every following frame.
                if (shotY + shotStep <= GameConstants.screenHeight - 30) {
                    GameAssets.fatality1Sprites[0].draw(graphics,
                        baseX - GameAssets.fatality1Sprites[0].getWidth() / 2,
                        shotY - GameAssets.fatality1Sprites[0].getHeight(), 0,
                        0, GameConstants.screenBounds);
                    shotY += shotStep;
                    shotStep += 2;
                } else {
                    GameAssets.fatality1Sprites[1].draw(graphics,
                        baseX - GameAssets.fatality1Sprites[1].getWidth() / 2,
                        GameConstants.screenHeight - 30 - GameAssets.fatality1Sprites[1].
                        getHeight(), 0, 0,
                        GameConstants.screenBounds);
                    shotStep = 1;
                    shotY += shotStep;
                    if (side == 0) {
                        Combatant.playerHealth = 0;
                    } else {
                        Combatant.aiHealth = 0;
                    }
                }
                break;
            case 1:
                if (side == 1) {
                    ImageRegion.drawPlayer(graphics, Combatant.posX,
                        Combatant.gauge, 0, Combatant.playerState);
                } else {
                    ImageRegion.drawOpponent(graphics, Combatant.targetX,
                        Combatant.offset, 1, Combatant.aiState);
                }
                // Kinds 1, 2 and 5 use the distance d between the fighters. The effect travels
                // while shotY ≤ d, with shotStep growing by one each frame. Further phases then
                // run until d + 8 and d + 18 (kind 1), d + 10 and d + 20 (kind 2), or d + 8 (kind
                // 5). The 8192 transform mirrors the sprite when it flies from the opponent toward
                // the player.
                if (shotY <= Math.abs(Combatant.posX - Combatant.targetX)) {
                    shotStep++;
                    shotY += shotStep;
                    if (side == 1) {
                        ImageRegion.drawOpponent(graphics, Combatant.targetX,
                            Combatant.offset, 1, Combatant.aiState);
                        GameAssets.fatality2Sprites[2].draw(graphics,
                            Combatant.posX - GameAssets.fatality2Sprites[2].getWidth() / 2 + shotY + 20,
                            GameConstants.screenHeight - Combatant.groundHeight
                            - ImageRegion.fighterHeights[kind] / 2
                            - GameAssets.fatality2Sprites[1].getHeight() / 2, 0,
                            0, GameConstants.screenBounds);
                    } else {
                        ImageRegion.drawPlayer(graphics, Combatant.posX,
                            Combatant.gauge, 0, Combatant.playerState);
                        GameAssets.fatality2Sprites[2].draw(graphics,
                            Combatant.targetX - GameAssets.fatality2Sprites[2].getWidth() / 2 - shotY - 20,
                            GameConstants.screenHeight - Combatant.groundHeight
                            - GameAssets.opponentStrip[1] / 2
                            - GameAssets.fatality2Sprites[1].getHeight() / 2, 0,
                            8192, GameConstants.screenBounds);
                    }
                } else if (shotY <= Math.abs(Combatant.posX - Combatant.targetX) + 8) {
                    GameAssets.fatality2Sprites[1].draw(graphics,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality2Sprites[1].getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - (side == 1
                        ? ImageRegion.fighterHeights[kind] / 2
                        : ImageRegion.fighterHeights[kind] / 2)
                        - GameAssets.fatality2Sprites[1].getHeight() / 2, 0,
                        0, GameConstants.screenBounds);
                    shotStep = 0;
                    shotY += 2;
                } else if (shotY <= Math.abs(Combatant.posX - Combatant.targetX)
                        + 8 + 10) {
                    GameAssets.fatality2Sprites[0].draw(graphics,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality2Sprites[0].getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - GameAssets.fatality2Sprites[0].getHeight(), 0,
                        0, GameConstants.screenBounds);
                    shotY += 2;
                }
                break;
            case 2:
                if (side == 1) {
                    ImageRegion.drawPlayer(graphics, Combatant.posX,
                        Combatant.gauge, 0, Combatant.playerState);
                } else {
                    ImageRegion.drawOpponent(graphics, Combatant.targetX,
                        Combatant.offset, 1, Combatant.aiState);
                }
                if (shotY <= Math.abs(Combatant.posX - Combatant.targetX)) {
                    if (side == 1) {
                        ImageRegion.drawOpponent(graphics, Combatant.targetX,
                            Combatant.offset, 1, Combatant.aiState);
                        GameAssets.fatality3Sprites[0].draw(graphics,
                            Combatant.posX - GameAssets.fatality3Sprites[0].getWidth() / 2 + shotY,
                            GameConstants.screenHeight - Combatant.groundHeight
                            - 35 - GameAssets.fatality3Sprites[0].getHeight() / 2, 0,
                            0, GameConstants.screenBounds);
                    } else {
                        ImageRegion.drawPlayer(graphics, Combatant.posX,
                            Combatant.gauge, 0, Combatant.playerState);
                        GameAssets.fatality3Sprites[0].draw(graphics,
                            Combatant.targetX - GameAssets.fatality3Sprites[0].getWidth() / 2 - shotY,
                            GameConstants.screenHeight - Combatant.groundHeight
                            - 35 - GameAssets.fatality3Sprites[0].getHeight() / 2, 0,
                            8192, GameConstants.screenBounds);
                    }
                    shotStep++;
                    shotY += shotStep;
                } else if (shotY <= Math.abs(Combatant.posX - Combatant.targetX) + 10) {
                    if (side == 1) {
                        ImageRegion.drawOpponent(graphics, Combatant.targetX,
                            Combatant.offset, 1, Combatant.aiState);
                    } else {
                        ImageRegion.drawPlayer(graphics, Combatant.posX,
                            Combatant.gauge, 0, Combatant.playerState);
                    }
                    GameAssets.fatality3Sprites[1].draw(graphics,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality3Sprites[1].getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - (side == 1
                        ? GameAssets.opponentStrip[1] / 2
                        : ImageRegion.fighterHeights[kind] / 2)
                        - GameAssets.fatality3Sprites[1].getHeight() / 2, 0,
                        0, GameConstants.screenBounds);
                    shotY++;
                    shotStep = 0;
                } else if (shotY <= Math.abs(Combatant.posX - Combatant.targetX) + 20) {
                    GameAssets.fatality3Sprites[1].draw(graphics,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality3Sprites[1].getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - (side == 1
                        ? GameAssets.opponentStrip[1] / 2
                        : ImageRegion.fighterHeights[kind] / 2)
                        - GameAssets.fatality3Sprites[1].getHeight() / 2, 0,
                        0, GameConstants.screenBounds);
                    shotY++;
                } else {
                    GameAssets.fatality3Sprites[2].draw(graphics,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality3Sprites[2].getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - GameAssets.fatality3Sprites[2].getHeight(), 0,
                        0, GameConstants.screenBounds);
                }
                break;
            case 3:
                ImageRegion.drawOpponent(graphics, Combatant.targetX,
                    Combatant.offset, 1, Combatant.aiState);
                ImageRegion.drawPlayer(graphics, Combatant.posX,
                    Combatant.gauge, 0, Combatant.playerState);
                // Kind 3: the clip grows with shotY, so the sprite appears from the ground up,
                // faster each frame. Once fully shown it stays at full height.
                if (shotY <= GameAssets.fatality4Sprite.getHeight()) {
                    Rect clip = new Rect(
                        baseX - GameAssets.fatality4Sprite.getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight - shotY,
                        baseX + GameAssets.fatality4Sprite.getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight);
                    GameAssets.fatality4Sprite.draw(graphics,
                        baseX - GameAssets.fatality4Sprite.getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight - shotY,
                        0, 0, clip);
                    shotY += shotStep;
                    shotStep++;
                } else {
                    GameAssets.fatality4Sprite.draw(graphics,
                        baseX - GameAssets.fatality4Sprite.getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - GameAssets.fatality4Sprite.getHeight(), 0,
                        0, GameConstants.screenBounds);
                    shotStep = 0;
                }
                break;
            case 4:
                // Kind 4: for shotY 0–30 (31 frames) the stage and both fighters shake by a random
                // amount. After that, the hit fighter's vertical value drops by shotY - 30 each
                // frame while the ground band is redrawn over it and the effect's clip shrinks.
                if (shotY <= 30) {
                    int tremble = GraphicsUtil.randomInt(4) - 2;
                    scrollY = tremble;
                    Combatant.gauge = tremble;
                    Combatant.offset = tremble;
                    drawBackdrop(graphics, scrollX, scrollY, GameConstants.screenBounds);
                    ImageRegion.drawOpponent(graphics, Combatant.targetX,
                        Combatant.offset, 1, Combatant.aiState);
                    ImageRegion.drawPlayer(graphics, Combatant.posX,
                        Combatant.gauge, 0, Combatant.playerState);
                    Rect clip = new Rect(
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality5Sprite.getWidth() / 2 * shotY / 30,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - GameAssets.fatality5Sprite.getHeight() / 2 * shotY / 80,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        + GameAssets.fatality5Sprite.getWidth() / 2 * shotY / 30,
                        GameConstants.screenHeight - Combatant.groundHeight
                        + GameAssets.fatality5Sprite.getHeight() / 2 * shotY / 30);
                    GameAssets.fatality5Sprite.draw(graphics,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality5Sprite.getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - GameAssets.fatality5Sprite.getHeight() / 2, 0,
                        0, clip);
                    shotY++;
                } else {
                    scrollY = 0;
                    if (side == 1) {
                        Combatant.offset = Combatant.offset - shotY + 30;
                    } else {
                        Combatant.gauge = Combatant.gauge - shotY + 30;
                    }
                    ImageRegion.drawOpponent(graphics, Combatant.targetX,
                        Combatant.offset, 1, Combatant.aiState);
                    ImageRegion.drawPlayer(graphics, Combatant.posX,
                        Combatant.gauge, 0, Combatant.playerState);
                    Rect clip = new Rect(0,
                        GameConstants.screenHeight - Combatant.groundHeight,
                        GameConstants.screenWidth, GameConstants.screenHeight);
                    drawBackdrop(graphics, scrollX, scrollY, clip);
                    graphics.setClip((side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality5Sprite.getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - (side == 1
                        ? GameAssets.opponentStrip[1]
                        : ImageRegion.fighterHeights[kind])
                        + shotY - 30,
                        GameAssets.fatality5Sprite.getWidth(),
                        (side == 1
                        ? GameAssets.opponentStrip[1]
                        : ImageRegion.fighterHeights[kind]) - shotY + 30);
                    GameAssets.fatality5Sprite.draw(graphics,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality5Sprite.getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - GameAssets.fatality5Sprite.getHeight() / 2, 0,
                        0, GameConstants.screenBounds);
                    shotY++;
                }
                break;
            case 5:
                if (side == 1) {
                    ImageRegion.drawPlayer(graphics, Combatant.posX,
                        Combatant.gauge, 0, Combatant.playerState);
                } else {
                    ImageRegion.drawOpponent(graphics, Combatant.targetX,
                        Combatant.offset, 1, Combatant.aiState);
                }
                if (shotY <= Math.abs(Combatant.posX - Combatant.targetX)) {
                    if (side == 1) {
                        GameAssets.fatality6Sprites[0].draw(graphics,
                            Combatant.posX - GameAssets.fatality6Sprites[0].getWidth() / 2 + shotY,
                            GameConstants.screenHeight - Combatant.groundHeight
                            - GameAssets.opponentStrip[1] / 2
                            - GameAssets.fatality6Sprites[0].getHeight() / 2, 0,
                            0, GameConstants.screenBounds);
                        ImageRegion.drawOpponent(graphics, Combatant.targetX,
                            Combatant.offset, 1, Combatant.aiState);
                    } else {
                        GameAssets.fatality6Sprites[0].draw(graphics,
                            Combatant.targetX - GameAssets.fatality6Sprites[0].getWidth() / 2 - shotY,
                            GameConstants.screenHeight - Combatant.groundHeight
                            - ImageRegion.fighterHeights[kind] / 2
                            - GameAssets.fatality6Sprites[0].getHeight() / 2, 0,
                            8192, GameConstants.screenBounds);
                        ImageRegion.drawPlayer(graphics, Combatant.posX,
                            Combatant.gauge, 0, Combatant.playerState);
                    }
                    shotStep++;
                    shotY += shotStep;
                } else if (shotY <= Math.abs(Combatant.posX - Combatant.targetX) + 8) {
                    // For 8 units past arrival the hit fighter is drawn in state 8, one unit per
                    // frame, and it keeps that pose afterwards.
                    if (side == 1) {
                        ImageRegion.drawOpponent(graphics, Combatant.targetX,
                            Combatant.offset, 1, 8);
                    } else {
                        ImageRegion.drawPlayer(graphics, Combatant.posX,
                            Combatant.gauge, 0, 8);
                    }
                    shotY++;
                } else {
                    GameAssets.fatality6Sprites[1].draw(graphics,
                        (side == 1 ? Combatant.targetX : Combatant.posX)
                        - GameAssets.fatality6Sprites[1].getWidth() / 2,
                        GameConstants.screenHeight - Combatant.groundHeight
                        - GameAssets.fatality6Sprites[1].getHeight(), 0,
                        0, GameConstants.screenBounds);
                    if (side == 1) {
                        ImageRegion.drawOpponent(graphics, Combatant.targetX,
                            Combatant.offset, 1, 8);
                    } else {
                        ImageRegion.drawPlayer(graphics, Combatant.posX,
                            Combatant.gauge, 0, 8);
                    }
                }
                break;
        }
    }

    /* Scrolls the stage by the player's movement when the player is within
     * edgeMargin of a screen edge and the stage stays within one screen width;
     * during combat scrollY follows Combatant.gauge. */
    public void applyScroll() {
        // Scrolls only if the new scrollX stays strictly within one screen width either way, and
        // only when the player's next position is within edgeMargin of an edge. Example:
        // screenWidth 176, margin 10, posX 165 walking right at 3 gives 168 ≥ 166, so scrollX
        // drops by 3.
        if (scrollX - scrollSpeed - targetX < GameConstants.screenWidth
                && scrollX - scrollSpeed - targetX > -GameConstants.screenWidth) {
            if (Combatant.posX + scrollSpeed + targetX >= GameConstants.screenWidth
                    - edgeMargin
                    || Combatant.posX + scrollSpeed + targetX <= edgeMargin) {
                scrollX = scrollX - scrollSpeed - targetX;
            }
        }
        if (state == STATE_COMBAT) {
            // scrollY follows the player's vertical value scaled down: gauge 25 with divisor 10
            // gives 2 px.
            scrollY = Combatant.gauge / gaugeDivisor;
        }
    }

    /**
     * Updates both fighters and the scroll, but only while in combat.
     */
    private void tickRound() {
        // Outside combat this does nothing.
        if (state == STATE_COMBAT) {
            Combatant.tickPlayer();
            Combatant.tickAi();
            applyScroll();
        }
    }

    /* Draws the HUD: both health bars, the two recharge gauges (fading from
     * one colour to another while they refill) and the round clock. */
    public void drawTimerBars(Graphics graphics) {
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        // Health bars are hidden in mode 2. Each bar is at most 61 px and scaled by health: 50 of
        // 100 gives 30 px. The opponent's bar is right-aligned and scaled by
        // fighterStats[opponentFighter][0], or in mode 3 by the menu's strengthStats entry at cursorIndex.
        if (MenuScreen.gameMode != 2) {
            graphics.setClip(4, 7, 61 * Combatant.playerHealth / MenuScreen.strengthStat, 4);
            graphics.setColor(16776192);
            graphics.fillRect(4, 7,
                61 * Combatant.playerHealth / MenuScreen.strengthStat, 4);
            graphics.setColor(0);
            graphics.setColor(16776192);
            if (MenuScreen.gameMode != 3) {
                graphics.setClip(GameConstants.screenWidth - 4 - 61 * Combatant.aiHealth / Combatant.fighterStats[opponentFighter][0],
                    7, 61 * Combatant.aiHealth / Combatant.fighterStats[opponentFighter][0], 4);
                graphics.fillRect(GameConstants.screenWidth - 4 - 61 * Combatant.aiHealth / Combatant.fighterStats[opponentFighter][0],
                    7, 61 * Combatant.aiHealth / Combatant.fighterStats[opponentFighter][0], 4);
            } else {
                graphics.setClip(GameConstants.screenWidth - 4 - 61 * Combatant.aiHealth / MenuScreen.strengthStats[MenuScreen.cursorIndex],
                    7, 61 * Combatant.aiHealth / MenuScreen.strengthStats[MenuScreen.cursorIndex], 4);
                graphics.fillRect(GameConstants.screenWidth - 4 - 61 * Combatant.aiHealth / MenuScreen.strengthStats[MenuScreen.cursorIndex],
                    7, 61 * Combatant.aiHealth / MenuScreen.strengthStats[MenuScreen.cursorIndex], 4);
            }
            graphics.setColor(0);
        }
        // The left gauge refills over specialRecharge ms after the last '5' attack. Its colour blends
        // per channel from (213, 11, 19) to (239, 241, 43) over the first half, then on to (8,
        // 140, 14) over the second. Each channel is taken mod 255. specialRecharge / 2 is a divisor, so
        // specialRecharge must be at least 2.
        if (System.currentTimeMillis() - lastHitTime < Combatant.specialRecharge) {
            if (System.currentTimeMillis() - lastHitTime < Combatant.specialRecharge / 2) {
                graphics.setColor(
                    (int) ((213L * (
                        Combatant.specialRecharge / 2
                        - (System.currentTimeMillis() - lastHitTime))
                            + 239L * (System.currentTimeMillis() - lastHitTime))
                        / (Combatant.specialRecharge / 2)) % 255,
                    (int) ((11L * (
                        Combatant.specialRecharge / 2
                        - (System.currentTimeMillis() - lastHitTime))
                            + 241L * (System.currentTimeMillis() - lastHitTime))
                        / (Combatant.specialRecharge / 2)) % 255,
                    (int) ((19L * (
                        Combatant.specialRecharge / 2
                        - (System.currentTimeMillis() - lastHitTime))
                            + 43L * (System.currentTimeMillis() - lastHitTime))
                        / (Combatant.specialRecharge / 2)) % 255
                );
            } else {
                graphics.setColor(
                    (int) ((239L * (
                        Combatant.specialRecharge - (
                            System.currentTimeMillis() - lastHitTime))
                        - 8L * (Combatant.specialRecharge
                        / 2 - (
                            System.currentTimeMillis() - lastHitTime)))
                        / (Combatant.specialRecharge / 2)) % 255,
                    (int) ((241L * (
                        Combatant.specialRecharge
                        - (System.currentTimeMillis() - lastHitTime))
                            - 140L * (
                                Combatant.specialRecharge / 2 - (
                                    System.currentTimeMillis() - lastHitTime)))
                            / (Combatant.specialRecharge / 2)) % 255,
                    (int) ((43L * (
                        Combatant.specialRecharge - (
                            System.currentTimeMillis() - lastHitTime))
                        - 14L * (Combatant.specialRecharge
                        / 2 - (
                            System.currentTimeMillis() - lastHitTime)))
                        / (Combatant.specialRecharge / 2)) % 255
                );
            }
            // The width grows to 61 px: 1000 ms into a 2000 ms gauge gives 30 px.
            graphics.setClip(4, 18, 61 * (int) (System.currentTimeMillis() - lastHitTime) / Combatant.specialRecharge, 2);
            graphics.fillRect(4, 18,
                61 * (int) (System.currentTimeMillis() - lastHitTime) / Combatant.specialRecharge, 2);
        } else {
            // A full gauge is drawn in one fixed colour.
            graphics.setColor(560142);
            graphics.setClip(4, 18, 61, 2);
            graphics.fillRect(4, 18, 61, 2);
        }
        // The right gauge uses the same scheme over attackCooldown, growing leftward from the
        // right edge; attackCooldown must be at least 2. In mode 3 its colour and width are scaled
        // by the menu's defenseStats entry at cursorIndex instead.
        if (System.currentTimeMillis() - lastTimerTime < Combatant.attackCooldown) {
            if (MenuScreen.gameMode != 3) {
                if (System.currentTimeMillis() - lastTimerTime <
                        Combatant.attackCooldown / 2) {
                    graphics.setColor(
                        (int) ((213L * (
                            Combatant.attackCooldown / 2 - (
                                System.currentTimeMillis() - lastTimerTime))
                                + 239L * (System.currentTimeMillis() - lastTimerTime))
                            / (Combatant.attackCooldown / 2)) % 255,
                        (int) ((11L * (
                            Combatant.attackCooldown / 2 - (
                                System.currentTimeMillis() - lastTimerTime))
                                + 241L * (System.currentTimeMillis() - lastTimerTime))
                            / (Combatant.attackCooldown / 2)) % 255,
                        (int) ((19L * (
                            Combatant.attackCooldown / 2 - (
                                System.currentTimeMillis() - lastTimerTime))
                                + 43L * (System.currentTimeMillis() - lastTimerTime))
                            / (Combatant.attackCooldown / 2)) % 255
                    );
                } else {
                    graphics.setColor(
                        (int) ((239L
                        * (Combatant.attackCooldown - (
                            System.currentTimeMillis() - lastTimerTime))
                            - 8L * (Combatant.attackCooldown
                            / 2 - (System.currentTimeMillis() - lastTimerTime)))
                            / (Combatant.attackCooldown / 2)) % 255,
                        (int) ((241L
                        * (Combatant.attackCooldown - (System.currentTimeMillis() - lastTimerTime))
                            - 140L * (Combatant.attackCooldown
                            / 2 - (System.currentTimeMillis() - lastTimerTime)))
                            / (Combatant.attackCooldown / 2)) % 255,
                        (int) ((43L
                        * (Combatant.attackCooldown - (System.currentTimeMillis() - lastTimerTime))
                            - 14L * (Combatant.attackCooldown
                            / 2 - (System.currentTimeMillis() - lastTimerTime))) / (Combatant.attackCooldown / 2)) % 255
                    );
                }
                graphics.setClip(GameConstants.screenWidth - 4
                    - 61 * (int) (System.currentTimeMillis() - lastTimerTime)
                    / Combatant.attackCooldown,
                    18, 61 * (int) (System.currentTimeMillis() - lastTimerTime)
                    / Combatant.attackCooldown, 2);
                graphics.fillRect(GameConstants.screenWidth - 4
                    - 61 * (int) (System.currentTimeMillis() - lastTimerTime)
                    / Combatant.attackCooldown,
                    18, 61 * (int) (System.currentTimeMillis() - lastTimerTime)
                    / Combatant.attackCooldown, 2);
            } else {
                if (System.currentTimeMillis() - lastTimerTime <
                        Combatant.attackCooldown / 2) {
                    graphics.setColor(
                        (int) ((213L * (
                            MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2 - (System.currentTimeMillis() - lastTimerTime))
                            + 239L * (System.currentTimeMillis() - lastTimerTime))
                            / (MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2)) % 255,
                        (int) ((11L * (
                            MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2 - (System.currentTimeMillis() - lastTimerTime))
                            + 241L * (System.currentTimeMillis() - lastTimerTime))
                            / (MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2)) % 255,
                        (int) ((19L * (
                            MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2 - (System.currentTimeMillis() - lastTimerTime))
                            + 43L * (System.currentTimeMillis() - lastTimerTime))
                            / (MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2)) % 255
                    );
                } else {
                    graphics.setColor(
                        (int) ((239L
                        * (MenuScreen.defenseStats[MenuScreen.cursorIndex] - (System.currentTimeMillis() - lastTimerTime))
                            - 8L * (MenuScreen.defenseStats[MenuScreen.cursorIndex]
                            / 2 - (System.currentTimeMillis() - lastTimerTime)))
                            / (MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2)) % 255,
                        (int) ((241L
                        * (MenuScreen.defenseStats[MenuScreen.cursorIndex] - (System.currentTimeMillis() - lastTimerTime))
                            - 140L * (MenuScreen.defenseStats[MenuScreen.cursorIndex]
                            / 2 - (System.currentTimeMillis() - lastTimerTime)))
                            / (MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2)) % 255,
                        (int) ((43L
                        * (MenuScreen.defenseStats[MenuScreen.cursorIndex] - (System.currentTimeMillis() - lastTimerTime))
                            - 14L * (MenuScreen.defenseStats[MenuScreen.cursorIndex]
                            / 2 - (System.currentTimeMillis() - lastTimerTime))) / (MenuScreen.defenseStats[MenuScreen.cursorIndex] / 2)) % 255
                    );
                }
                graphics.setClip(GameConstants.screenWidth - 4
                    - 61 * (int) (System.currentTimeMillis() - lastTimerTime)
                    / MenuScreen.defenseStats[MenuScreen.cursorIndex],
                    18, 61 * (int) (System.currentTimeMillis() - lastTimerTime)
                    / MenuScreen.defenseStats[MenuScreen.cursorIndex], 2);
                graphics.fillRect(GameConstants.screenWidth - 4
                    - 61 * (int) (System.currentTimeMillis() - lastTimerTime)
                    / MenuScreen.defenseStats[MenuScreen.cursorIndex],
                    18, 61 * (int) (System.currentTimeMillis() - lastTimerTime)
                    / MenuScreen.defenseStats[MenuScreen.cursorIndex], 2);
            }
        } else {
            graphics.setColor(560142);
            graphics.setClip(GameConstants.screenWidth - 4 - 61, 18, 61, 2);
            graphics.fillRect(GameConstants.screenWidth - 4 - 61, 18, 61, 2);
        }
        // The clock is drawn last, over the bars.
        renderTimer(graphics, GameConstants.screenBounds);
    }

    /**
     * Draws all non-null banner slots, freeing any slot whose banner has been
     * drawn 21 or more times.
     */
    public void drawBanners(Graphics graphics) {
        // A banner's frame counter advances inside its draw(), so its slot is freed right after
        // the 21st draw.
        for (int index = 0; index <= FightScreen.banners.length - 1; index++) {
            if (FightScreen.banners[index] != null) {
                FightScreen.banners[index].draw(graphics);
                if (FightScreen.banners[index].frame >= 21) {
                    FightScreen.banners[index] = null;
                }
            }
        }
    }

    public void drawParticles(Graphics graphics) {
        particles.draw(graphics);
    }

    /**
     * Draws the stage and the dialog with the round number.
     */
    private void renderIntro(Graphics graphics, Rect clip) {
        try {
            drawBackdrop(graphics, scrollX, scrollY, GameConstants.screenBounds);
            GraphicsUtil.setClipRect(graphics, clip);
            GraphicsUtil.drawDialog(
                new StringBuffer().append(StringTable.strings[11])
                .append(roundCount + 1).toString(), "", "", graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void renderRoundResult(Graphics graphics, Rect clip) {
        try {
            drawBackdrop(graphics, scrollX, scrollY, GameConstants.screenBounds);
            // The result dialog sits over a scene that keeps moving: fighters still update, and
            // moveTargetBy() then shifts by -scrollSpeed.
            tickCombat();
            Combatant.moveTargetBy(-FightScreen.scrollSpeed, 0);
            renderField(graphics, clip);
            GraphicsUtil.setClipRect(graphics, clip);
            // The winner named here matches the counter drawScene() has just raised. The player is
            // named when playerHealth > aiHealth (playerRoundWins); otherwise the opponent is, ties
            // included (opponentRoundWins).
            if (Combatant.playerHealth > Combatant.aiHealth) {
                GraphicsUtil.drawDialog(
                    new StringBuffer().append(StringTable.strings[13])
                    .append(roundCount + 1)
                    .append("|").append(MenuScreen.playerName)
                    .append(" ").append(StringTable.strings[14])
                    .append("|").toString(), "", "", graphics);
            } else if (MenuScreen.gameMode == 3) {
                GraphicsUtil.drawDialog(
                    new StringBuffer().append(StringTable.strings[13])
                    .append(roundCount + 1).append("|")
                    .append(MenuScreen.playerNames[MenuScreen.cursorIndex])
                    .append(" ").append(StringTable.strings[14])
                    .append("|").toString(), "", "", graphics);
            } else {
                GraphicsUtil.drawDialog(
                    new StringBuffer().append(StringTable.strings[13])
                    .append(roundCount + 1).append("|")
                    .append(StringTable.strings[opponentFighter])
                    .append(" ").append(StringTable.strings[14])
                    .append("|").toString(), "", "", graphics);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the pause dialog with its soft-key label.
     */
    private void renderPauseDialog(Graphics graphics, Rect clip) {
        try {
            GraphicsUtil.setClipRect(graphics, clip);
            GraphicsUtil.drawDialog(StringTable.strings[15], "",
                StringTable.strings[24], graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the quit confirmation dialog with its two soft-key labels.
     */
    private void renderQuitDialog(Graphics graphics, Rect clip) {
        try {
            GraphicsUtil.setClipRect(graphics, clip);
            GraphicsUtil.drawDialog(StringTable.strings[16],
                StringTable.strings[22], StringTable.strings[23], graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the stage and fighters with the ready message centred on screen.
     */
    private void renderReady(Graphics graphics, Rect clip) {
        try {
            drawBackdrop(graphics, scrollX, scrollY, GameConstants.screenBounds);
            renderField(graphics, clip);
            GraphicsUtil.setClipRect(graphics, clip);
            graphics.setFont(GameConstants.smallBoldFont);
            GraphicsUtil.drawAnchoredString(StringTable.strings[17],
                graphics, GameConstants.middleX, GameConstants.middleY,
                5, 11579647);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the combat scene: the stage, the opponent, the player, then the
     * particles and banners. Any failure is rethrown with a prefix.
     */
    private void renderField(Graphics graphics, Rect clip) throws Exception {
        try {
            drawBackdrop(graphics, scrollX, scrollY, GameConstants.screenBounds);
            ImageRegion.drawOpponent(graphics, Combatant.targetX,
                Combatant.offset, Combatant.direction, Combatant.aiState);
            ImageRegion.drawPlayer(graphics, Combatant.posX,
                Combatant.gauge, Combatant.facing, Combatant.playerState);
            drawParticles(graphics);
            drawBanners(graphics);
        } catch (Exception ex) {
            // Rethrown with a prefix rather than printed, so a failure here ends drawScene()'s
            // frame.
            throw new Exception(new StringBuffer().append(">render_Playing ").append(ex.toString()).toString());
        }
    }

    /**
     * Draws the stage and the STATE_MATCH_LOST dialog.
     */
    private void renderMatchLost(Graphics graphics, Rect clip) {
        try {
            drawBackdrop(graphics, scrollX, scrollY, GameConstants.screenBounds);
            GraphicsUtil.setClipRect(graphics, clip);
            GraphicsUtil.drawDialog(StringTable.strings[18], "", "", graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the stage and the STATE_MATCH_WON dialog.
     */
    private void renderMatchWon(Graphics graphics, Rect clip) {
        try {
            drawBackdrop(graphics, scrollX, scrollY, GameConstants.screenBounds);
            GraphicsUtil.setClipRect(graphics, clip);
            GraphicsUtil.drawDialog(StringTable.strings[19], "", "", graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the stage and the game-over dialog.
     */
    private void renderGameOver(Graphics graphics, Rect clip) {
        try {
            drawBackdrop(graphics, scrollX, scrollY, GameConstants.screenBounds);
            GraphicsUtil.setClipRect(graphics, clip);
            GraphicsUtil.drawDialog(StringTable.strings[20], "", "", graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the match finish: the finishing-move animation once it has
     * started, otherwise both fighters, a message and a seconds countdown.
     * When opponentRoundWins is two the opponent may randomly start its finishing move.
     */
    private void renderFinish(Graphics graphics, Rect clip) {
        try {
            drawBackdrop(graphics, FightScreen.scrollX,
                FightScreen.scrollY, GameConstants.screenBounds);
            // Once a finishing move has started, opponentRoundWins 2 plays the opponent's move on the
            // player (side 0, kind opponentFighter). Otherwise the player's move plays on the opponent
            // (side 1, kind playerFighter).
            if (animating) {
                if (opponentRoundWins == 2) {
                    drawAttackEffect(graphics, 0, opponentFighter);
                } else {
                    drawAttackEffect(graphics, 1, playerFighter);
                }
            } else {
                ImageRegion.drawOpponent(graphics, Combatant.targetX,
                    Combatant.offset, 1, Combatant.aiState);
                ImageRegion.drawPlayer(graphics, Combatant.posX,
                    Combatant.gauge, 0, Combatant.playerState);
                GraphicsUtil.setClipRect(graphics, clip);
                GraphicsUtil.drawAnchoredString(StringTable.strings[21],
                    graphics, GameConstants.middleX,
                    GameConstants.middleY,
                    5,
                    11579647
                );
                // Counts down from fightStartTime, which setState() restarted on entering the
                // finish. It shows 6 for the first moment, then 5 down to 1 over the 5000 ms
                // before drawScene() moves on. Example: 1500 ms in gives 4500 / 1000 = 4.
                GraphicsUtil.drawAnchoredString(
                    new StringBuffer().append("")
                    .append((FightScreen.fightStartTime + 5000 + 1000L
                    - System.currentTimeMillis()
                    - FightScreen.accumulatedTime) / 1000L).toString(),
                    graphics, GameConstants.middleX,
                    GameConstants.middleY + 20,
                    5,
                    11579647
                );
                // Rolled on every frame until a move starts. Only with opponentRoundWins 2 can the
                // opponent start its move; the player's move needs the '#' key.
                if (GraphicsUtil.randomInt(20) <= 5 && opponentRoundWins == 2) {
                    Combatant.aiState = 12;
                    FightScreen.soundB.play();
                    animating = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Draws the formatted remaining time string centred in clip at y=8.
    private void renderTimer(Graphics graphics, Rect clip) {
        GraphicsUtil.setClipRect(graphics, clip);
        graphics.setFont(GameConstants.tinyFont);
        GraphicsUtil.drawAnchoredString(GraphicsUtil.formatTime(remainingTime()),
            graphics, GameConstants.halfWidth, 8, 5, 0xFFFFFF);
    }

    /**
     * Resets the scroll and movement state: scrollX/Y, scrollSpeed,
     * playerJumpPower and targetX zeroed, Combatant.moveStep, aiJumpPower and
     * velocity zeroed, Combatant.direction set to 1.
     */
    public static void resetScroll() {
        // Called on entering the intro, the round result and the finish, so every round starts
        // unscrolled and standing still.
        scrollX = 0;
        scrollY = 0;
        scrollSpeed = 0;
        playerJumpPower = 0;
        targetX = 0;
        Combatant.moveStep = 0;
        Combatant.aiJumpPower = 0;
        Combatant.velocity = 0;
        Combatant.direction = 1;
    }

    /* Puts a new TextBanner with the given text and vertical offset into the
     * first free banner slot; does nothing when all slots are in use.
     */
    public void addBanner(String text, final int offset) {
        // Scans from slot 0, so the lowest free slot is used; the "Fight" banner may later
        // overwrite a banner placed in slot 0.
        for (int index = 0; index <= FightScreen.banners.length - 1; index++) {
            if (FightScreen.banners[index] == null) {
                FightScreen.banners[index] = new TextBanner(this, text, offset);
                return;
            }
        }
    }
}
