/*
 * Runs a full-screen MIDP game canvas as a state machine over the GS_ codes. start() loads sounds,
 * images, menu, profile, high scores, cursor and board model, then starts a thread whose run()
 * loop reads key flags in processInput() and forces a repaint each frame at up to 50 frames per
 * second. paint() both draws and advances the current state, adding the elapsed frame time to
 * counters that time the logo, presentation, blink, game-over and win screens. keyPressed and
 * keyReleased only set flags in m_pressedKeys and m_releasedKeys, which the loop reads and clears.
 * Menu choices come back through menuDone, and sound effects are replayed from prefetched players
 * through startMM.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The canvas is its own Runnable: the thread started in start() runs the game loop and calls
 * processInput, while paint runs on the display's thread; serviceRepaints in run() blocks until
 * paint returns, so state changes made in paint are seen by the next processInput call.
 */
class StackMatchCanvas extends Canvas implements CommandListener, Runnable {

    /**
     * m_iGameState starts at 0, so until run() sets GS_LOGO any repaint shows the GS_LOAD loading
     * text.
     */
    private static final int GS_LOAD = 0;
    private static final int GS_LOGO = 1;
    private static final int GS_PRESENT = 2;
    private static final int GS_TITLE = 3;
    private static final int GS_MENU = 4;
    private static final int GS_PLAY = 5;
    private static final int GS_GAMEOVER = 6;
    private static final int GS_WIN = 7;
    private static final int GS_GAME_CONTROLS = 8;
    private static final int GS_CREDITS = 9;
    private static final int GS_HIGHSCORES = 10;
    private int m_iGameState;
    /**
     * Set when star is pressed outside the menu and restored by menu item 0, so a resume goes back
     * to whatever screen was left, such as GS_PLAY or GS_WIN.
     */
    public int m_iResumeState;
    // virtual keyboard layout
    public static final int VK_STAR = 0;
    public static final int VK_POUND = 1;
    public static final int VK_LEFT = 2;
    public static final int VK_RIGHT = 3;
    public static final int VK_UP = 4;
    public static final int VK_DOWN = 5;
    public static final int VK_FIRE = 6;
    // key presses
    public boolean[] m_pressedKeys = new boolean[7];
    public boolean[] m_releasedKeys = new boolean[7];
    // private members
    private final StackMatchMIDlet m_midlet;
    private final Display m_display;
    /**
     * Gives an ideal cycle of 1000 / 50 = 20 ms in run(); the same value is handed to the board
     * model.
     */
    private final byte FPS = 50;
    private long m_oldFrameTick;
    /**
     * volatile so the loop thread sees stop() clearing the field or start() replacing it without
     * extra locking.
     */
    private volatile Thread m_animationThread = null;
    /**
     * Milliseconds between the starts of the last two frames; paint adds it to the tick counters,
     * so screen timings follow real time rather than frame counts.
     */
    private long m_lFrameTickDiff;
    private boolean m_bPaused = false;
    public Image m_imgLogo;
    public Image m_imgTitle;
    public Image m_imgBackground;
    public Image m_imgTilesets;
    public Image m_imgFrame;
    public Image m_imgCursorArrow;
    public Image m_imgCursorHand;
    public Image m_imgCursorStop;
    /**
     * Stays null until initGame creates it; blackened falls back to a fillRect in that case.
     */
    private Image m_imgBlack = null;
    private Font m_fontTexts1;
    private Font m_fontTexts2;
    private Font m_fontTexts3;
    private Random m_rnd;
    /**
     * Each tick counter sums frame times for one screen and is reset to 0 when its limit is passed
     * or its screen is entered.
     */
    private long m_lLogoTick = 0;
    private long m_lWinTick = 0;
    private long m_lGameOverTick = 0;
    private long m_lPresentTick = 0;
    private long m_lBlinkTick = 0;
    private boolean m_bBlinkShow = true;
    // menu text
    private String[] m_strMenuTexts = {
        TextResources.getString(TextResources.TEXTID_RESUME),
        TextResources.getString(TextResources.TEXTID_NEWGAME),
        TextResources.getString(TextResources.TEXTID_SOUNDON),
        TextResources.getString(TextResources.TEXTID_HIGHSCORES),
        TextResources.getString(TextResources.TEXTID_GAMECONTROLS),
        TextResources.getString(TextResources.TEXTID_HOWTOPLAY),
        TextResources.getString(TextResources.TEXTID_CREDITS),
        TextResources.getString(TextResources.TEXTID_QUIT)
    };
    /**
     * Must match the eight entries of m_strMenuTexts and the eight cases handled by menuDone.
     */
    private static final int m_iNumMenuTexts = 8;
    private NvMenu m_menu;
    // sound
    private boolean m_bSoundOn = true;
    // credits
    private int m_iCreditTextYPos;
    // highscores
    private NvHighScores m_highScores;
    // profile
    private NvProfile m_profile;
    /**
     * Set by win() and cleared only by newGame(); the credits screen reads it to decide whether to
     * show high scores next.
     */
    private boolean m_bWin = false;
    /**
     * Remembers that the current pound press has already toggled pause, so holding the key toggles
     * only once.
     */
    private boolean m_bPauseDone = false;
    // key flags
    private static final int FLAG_KEY_LEFT = 0;
    private static final int FLAG_KEY_RIGHT = 1;
    private static final int FLAG_KEY_UP = 2;
    private static final int FLAG_KEY_DOWN = 3;
    private static final int FLAG_KEY_ACTION = 4;
    private static final int NUM_KEY_FLAGS = 5;
    /**
     * Only the action entry is read in this class; it makes one FIRE press produce one board click
     * however many frames the key is held.
     */
    private boolean[] m_bKeyPressedFlags = new boolean[NUM_KEY_FLAGS];
    /**
     * Offset that centres the background on the canvas; everything on the board is drawn relative
     * to it.
     */
    public int m_relX = 0, m_relY = 0;// the board relative coordinate
    // screen target pixels
    public final static int TARGET_W = 176;
    public final static int TARGET_H = 208;
    public final static int CURSOR_DELTA_DISTANCE = 1;
    /**
     * True from newGame() until gameOver() or the end of the win screen; newMenu copies it into
     * the menu to enable or disable the resume item.
     */
    private boolean m_bCanGameResume = false;
    public NvCursor m_cursor;
    // off screen image
    public Image m_imgOffScreen;
    public Graphics m_gOffScreen;
    // The Mahjong like model
    Mahmatch m_mahmatch;
    // the remaining match score
    private NvProgressbar m_progressBar;
    // sounds
    public Player m_sndTileMatch = null;
    public Player m_sndTileMiss = null;
    public Player m_sndTileSelect = null;
    public Player m_sndWarning = null;
    public Player m_sndGameover = null;
    public Player m_sndWin = null;

    /**
     * Sets full-screen mode before anything measures the canvas; images, sounds, menu and board
     * model are created later by initGame, so those fields stay null until start() runs.
     */
    public StackMatchCanvas(final StackMatchMIDlet mid, final Display d) {
        // call super
        super();
        // turn fullscreen on
        setFullScreenMode(true);
        // load font
        m_fontTexts1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        repaint();
        // larger font
        m_fontTexts2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // largest font for "GAME OVER"
        m_fontTexts3 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // backup display
        m_midlet = mid;
        m_display = d;
        // frame rate
        m_lFrameTickDiff = 0;

        // rnd
        m_rnd = new Random();
    }

    private void initSprites() {
    }

    /**
     * Order matters here: the background image must load before m_relX and m_relY are computed,
     * the profile must exist before the high-score table that receives it, and the board model and
     * progress bar take the offsets computed above.
     */
    private void initGame() {
        // sound
        m_bSoundOn = true;
        // A second start reruns initGame, so the players made by the last one are closed first.
        final Player[] oldSnds = { m_sndTileMatch, m_sndTileMiss, m_sndTileSelect, m_sndWarning,
                m_sndGameover, m_sndWin };
        // Closing releases the device audio resources held by each prefetched player before new
        // ones replace the references.
        for (int i = 0; i < oldSnds.length; i++) {
            if (oldSnds[i] != null) {
                oldSnds[i].close();
            }
        }
        // createMMPlayer returns null when a sound cannot be created; startMM skips null players,
        // so a missing sound only silences that effect.
        m_sndTileMatch = createMMPlayer("/tilematch.wav", "audio/x-wav");
        m_sndTileMiss = createMMPlayer("/tilemiss.wav", "audio/x-wav");
        m_sndTileSelect = createMMPlayer("/tileselect.wav", "audio/x-wav");
        m_sndWarning = createMMPlayer("/warning.wav", "audio/x-wav");
        m_sndGameover = createMMPlayer("/gameover.wav", "audio/x-wav");
        m_sndWin = createMMPlayer("/win.wav", "audio/x-wav");

        // images
        // logo
        m_imgLogo = StackMatchMIDlet.loadImage("condetsoft");
        m_imgTitle = StackMatchMIDlet.loadImage("title");
        m_imgBackground = StackMatchMIDlet.loadImage("bkg");
        m_imgTilesets = StackMatchMIDlet.loadImage("tilesets");
        m_imgFrame = StackMatchMIDlet.loadImage("frame");
        m_imgCursorArrow = StackMatchMIDlet.loadImage("cursor_arrow");
        m_imgCursorHand = StackMatchMIDlet.loadImage("cursor_hand");
        m_imgCursorStop = StackMatchMIDlet.loadImage("cursor_stop");

        // create black image
        createBlackImage(getWidth(), getHeight());
        // create offscreen image
        createOffScreenImage(getWidth(), getHeight());

        // calculate the relative coordinates of the board

        m_relX = (getWidth() - m_imgBackground.getWidth()) / 2;
        m_relY = (getHeight() - m_imgBackground.getHeight()) / 2;

        // menu
        m_menu = new NvMenu(m_strMenuTexts, m_iNumMenuTexts,
                new NvRectangle(0, 0, getWidth(), getHeight()), m_fontTexts1);
        // profile
        m_profile = new NvProfile(m_display, this);
        // highscores
        m_highScores = new NvHighScores(m_profile, getWidth(), getHeight(), m_fontTexts1);

        // set all key flags to released
        for (int i = 0; i < NUM_KEY_FLAGS; i++) {
            // Clears any action latch left over from a previous game so the first FIRE press of a
            // new start registers.
            m_bKeyPressedFlags[i] = false;
        }

        // create the cursor
        m_cursor = new NvCursor(this, m_imgCursorArrow);

        // create the Mahjong like
        m_mahmatch = new Mahmatch(0, this, m_relX, m_relY, TARGET_W, TARGET_H, 50, 30000, FPS);

        // create the progressbar
        int width = 50;
        // The bar is 50x6 pixels, placed 4 pixels right and 2 pixels down from the board's
        // top-left corner.
        int height = 6;
        int xx = m_relX + 4;
        int yy = m_relY + 2;
        m_progressBar = new NvProgressbar(xx, yy, width, height,
                255, 128, 0, 202, 210, 174, 50);
    }

    /**
     * Image.createImage(width, height) gives a mutable image, which is what allows getGraphics()
     * to draw into it.
     */
    private void createOffScreenImage(final int width, final int height) {
        // create the image
        m_imgOffScreen = Image.createImage(width, height);
        m_gOffScreen = m_imgOffScreen.getGraphics();
        // fill with black
        m_gOffScreen.setColor(0x00000000);
        m_gOffScreen.fillRect(0, 0, width, height);
    }

    /**
     * A full-canvas black image that blackened copies in one drawImage call instead of filling a
     * rectangle each frame.
     */
    private void createBlackImage(final int width, final int height) {
        // create the image
        m_imgBlack = Image.createImage(width, height);
        final Graphics gBlack = m_imgBlack.getGraphics();
        // fill with black
        gBlack.setColor(0x00000000);
        gBlack.fillRect(0, 0, width, height);
    }

    /**
     * Every call reloads all resources and starts a fresh thread; replacing m_animationThread
     * makes any earlier loop thread fail its loop test and end without calling exitRequested.
     */
    public synchronized void start() {
        // init game
        initGame();
        // animation thread
        m_animationThread = new Thread(this);
        // Stamping the time before the thread starts makes the first frame difference a few
        // milliseconds instead of the whole clock value, which would otherwise push every tick
        // counter past its limit at once.
        m_oldFrameTick = System.currentTimeMillis();
        m_animationThread.start();
    }

    /**
     * Only clears the field; the loop notices on its next test, after any wait in progress, which
     * lasts at most 20 ms.
     */
    public synchronized void stop() {
        m_animationThread = null;
    }

    public void run() {
        // 1000 / 50 = 20 ms per frame in integer arithmetic.
        final long idealCycleTimeInMS = 1000 / FPS;
        final Thread thisThread = Thread.currentThread();

        // set the game state
        m_iGameState = GS_LOGO;

        try {
            // The loop ends when stop() clears or start() replaces m_animationThread, or when the
            // MIDlet sets m_bNeedExit. Only m_bNeedExit (Quit) ends in exitRequested below, so a
            // thread replaced by a resume just ends.
            while ((thisThread == m_animationThread) && (thisThread != null) && (m_midlet.m_bNeedExit == false)) {
                // Evaluate and store current time
                final long curTime = System.currentTimeMillis();
                // Compute time since last frame
                m_lFrameTickDiff = curTime - m_oldFrameTick;
                // A zero difference loops straight back without repainting or sleeping, until the
                // millisecond clock moves on.
                if (m_lFrameTickDiff == 0) {
                    // The timer has not advanced since the last frame,
                    // skip processing until it does.
                    continue;
                }

                // Stored as the start of this frame so the next iteration measures the full cycle,
                // processing and waiting included.
                m_oldFrameTick = curTime;

                // process input
                processInput();

                // update and draw scene
                repaint(0, 0, getWidth(), getHeight());
                // Force immediate repaint of areas before the next frame processing begins.
                this.serviceRepaints();

                // A short cycle waits out the rest: a difference of 12 ms waits 8 ms; a difference
                // of 25 ms skips the wait and only yields.
                if (m_lFrameTickDiff < idealCycleTimeInMS) {
                    // Object.wait must hold the object's monitor; waiting releases it, so start(),
                    // stop() and updateNDrawAll can take it during the sleep.
                    synchronized (this) {
                        // Sleep as much as remaining
                        this.wait(idealCycleTimeInMS - m_lFrameTickDiff);
                    }
                } else {
                    // else just give a chance to the other threads to play
                    if (thisThread != null) {
                        Thread.yield();
                    }
                }
            }

            // Notify MIDlet about quitting.
            if (m_midlet != null && m_midlet.m_bNeedExit) {
                // Reached only after Quit set m_bNeedExit; a thread ended by stop() or by a new
                // start() returns without telling the MIDlet.
                m_midlet.exitRequested();
            }

        } catch (final InterruptedException ie) {
        }
    }

    /**
     * Clears the whole canvas before menu-style screens are drawn over it.
     */
    private void blackened(final Graphics g) {
        if (m_imgBlack == null) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
        } else {
            g.drawImage(m_imgBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * paint also moves the state machine forward: timed screens add m_lFrameTickDiff to their
     * counters here and switch state once a limit is passed, and the play state checks for a win
     * or loss after drawing.
     */
    public void paint(final Graphics g) {
        switch (m_iGameState) {
            case GS_LOAD:
                // black screen
                blackened(g);
                // render message
                renderCenteredScreenYellowText(g, TextResources.getString(TextResources.TEXTID_LOADING), m_fontTexts1);
                break;
            // Shown until more than 1000 ms have summed; at exactly 20 ms per frame, 50 frames
            // reach 1000 which does not pass, so the change happens on the 51st.
            case GS_LOGO:
                // black screen
                blackened(g);
                // render menu background
                renderMenuBkg(g);
                // render logo
                renderLogo(g, m_imgLogo);

                // update tick
                m_lLogoTick += m_lFrameTickDiff;
                // check tick
                if (m_lLogoTick > 1000) {
                    // go to present screen
                    m_iGameState = GS_PRESENT;
                    m_lLogoTick = 0;
                }
                break;
            // After more than 1000 ms of presentation text, newTitle() resets the blink state and
            // moves to the title.
            case GS_PRESENT:
                // black screen
                blackened(g);
                // render menu background
                renderMenuBkg(g);

                // render presentation text
                renderCenteredScreenYellowText(g, TextResources.getString(TextResources.TEXTID_PRESENTS), m_fontTexts2);

                // update tick
                m_lPresentTick += m_lFrameTickDiff;
                // check tick
                if (m_lPresentTick > 1000) {
                    // go to next screen
                    newTitle();
                    m_lPresentTick = 0;
                }
                break;
            // Leaving the title is handled in processInput, where a released FIRE opens the
            // profile screen.
            case GS_TITLE:
                // black screen
                blackened(g);
                // render menu background
                renderMenuBkg(g);
                // render splash
                renderSplash(g);
                break;
            // Input for this screen goes through m_menu.ProcessInput, which reports the chosen
            // item back through menuDone.
            case GS_MENU:
                // black screen
                blackened(g);
                // render menu background
                renderMenuBkg(g);

                // update and render menu
                m_menu.render(g);
                break;
            // The win test comes first, so a board that reports both a win and a loss is treated
            // as a win; losing by play and running out of time both lead to gameOver().
            case GS_PLAY:
                // update and draw game
                updateNDrawAll(g);
                // check win condition
                if (m_mahmatch.DoesPlayerWin()) {
                    win();
                } // check game over condition
                else if (m_mahmatch.DoesPlayerLose() || m_mahmatch.DoesPlayerOutOfTime()) {
                    // go to game over
                    gameOver();
                }
                break;
            // The board keeps drawing under the message; while paused the message and its 3000 ms
            // counter both stop.
            case GS_GAMEOVER:
                // update and draw the game
                updateNDrawAll(g);
                // render game over message
                if (!m_bPaused) {
                    // If the model reports neither a loss nor time out, no message is drawn but
                    // the counter still runs.
                    if (m_mahmatch.DoesPlayerLose()) {
                        renderCenteredScreenYellowText(g, TextResources.getString(TextResources.TEXTID_GAMEOVER), m_fontTexts3);
                    } else if (m_mahmatch.DoesPlayerOutOfTime()) {
                        renderCenteredScreenYellowText(g, TextResources.getString(TextResources.TEXTID_TIMEISUP), m_fontTexts3);
                    }

                    // update tick
                    m_lGameOverTick += m_lFrameTickDiff;

                    // check tick
                    if (m_lGameOverTick > 3000) {
                        // isTopSix() returning anything other than -1 sends the player to the
                        // high-score table; -1 goes straight back to the menu.
                        m_lGameOverTick = 0;
                        // check top six
                        if (m_highScores.isTopSix() != -1) {
                            // go to highscores
                            newHighscores();
                        } else {
                            // go back to menu
                            newMenu();
                        }
                    }
                }
                break;
            // Same 3000 ms scheme as game over, also frozen while paused; after it the game can no
            // longer be resumed and the credits roll.
            case GS_WIN:
                // update and draw
                updateNDrawAll(g);

                // win text
                if (!m_bPaused) {
                    renderCenteredScreenYellowText(g, TextResources.getString(TextResources.TEXTID_YOUWIN), m_fontTexts3);

                    // update tick
                    m_lWinTick += m_lFrameTickDiff;

                    // check tick
                    if (m_lWinTick > 3000) {
                        // Cleared here rather than in win(), so during the win message star leads
                        // to a menu whose resume item returns to GS_WIN.
                        m_lWinTick = 0;
                        m_bCanGameResume = false;
                        // go to credits
                        newCredits();
                    }
                }
                break;
            // Leaving this screen is handled in processInput on a released FIRE.
            case GS_GAME_CONTROLS:
                // black screen
                blackened(g);
                // render menu background
                renderMenuBkg(g);
                // render game controls
                renderGameControls(g);
                break;
            // The logo is drawn first so the scrolling credit text passes over it.
            case GS_CREDITS:
                // black screen
                blackened(g);
                // render menu background
                renderMenuBkg(g);

                // render logo
                renderLogo(g, m_imgLogo);

                renderCredits(g);
                break;
            // Leaving the high-score table is handled in processInput on a released FIRE.
            case GS_HIGHSCORES:
                // black screen
                blackened(g);
                // render menu background
                renderMenuBkg(g);
                // update and render highscores
                m_highScores.render(g);
                break;
        }
    }

    /**
     * Package-level access to the state code for other game classes.
     */
    int getGameState() {
        return m_iGameState;
    }

    void setGameState(final int gs) {
        m_iGameState = gs;
    }

    /**
     * Restarting the blink visible and clearing any earlier FIRE release keeps a release made on a
     * previous screen from skipping the title at once.
     */
    private void newTitle() {
        m_lBlinkTick = 0;
        m_bBlinkShow = true;
        // flush the ok key
        m_releasedKeys[VK_FIRE] = false;
        // new state
        m_iGameState = GS_TITLE;
    }

    private void newGameControls() {
        // new state
        m_iGameState = GS_GAME_CONTROLS;
    }

    /**
     * Clearing the FIRE latch stops the release that chose this screen from closing it on the next
     * frame.
     */
    private void newHighscores() {
        // flush the ok key
        m_releasedKeys[VK_FIRE] = false;
        // new state
        m_iGameState = GS_HIGHSCORES;
    }

    /**
     * The prompt is centred 8 pixels above the background's bottom edge: with a 208-pixel
     * background and m_relY 56 its centre is at 208 - 8 + 56 = 256.
     */
    private void renderSplash(final Graphics g) {
        // render title
        int x = (getWidth() - m_imgTitle.getWidth()) / 2;
        int y = (getHeight() - m_imgTitle.getHeight()) / 2;
        g.drawImage(m_imgTitle, x, y, Graphics.TOP | Graphics.LEFT);
        // render click to activate message
        if (m_bBlinkShow) {
            renderCenteredYellowText(g, TextResources.getString(TextResources.TEXTID_PRESSFIRETOSTART),
                    m_fontTexts1,
                    getWidth() / 2,
                    m_imgBackground.getHeight() - 8 + m_relY);
        }
        // update tick
        m_lBlinkTick += m_lFrameTickDiff;
        // check tick
        if (m_lBlinkTick > 500) {
            m_bBlinkShow = !m_bBlinkShow;
            m_lBlinkTick = 0;
        }
    }

    /**
     * Shares m_lBlinkTick and m_bBlinkShow with the title prompt; pausing in processInput resets
     * them, so the paused text always starts visible.
     */
    private void renderPauseMsg(final Graphics g, final String str, final Font f) {
        // render paused message
        if (m_bBlinkShow) {
            renderCenteredScreenYellowText(g, str, f);
        }
        // update tick
        m_lBlinkTick += m_lFrameTickDiff;
        // check tick
        if (m_lBlinkTick > 500) {
            m_bBlinkShow = !m_bBlinkShow;
            m_lBlinkTick = 0;
        }
    }

    /**
     * Centres the image on the whole canvas, not on the board area.
     */
    private void renderLogo(final Graphics g, final Image i) {
        final int x = (getWidth() - i.getWidth()) / 2;
        final int y = (getHeight() - i.getHeight()) / 2;
        g.drawImage(i, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres the string on (cx, cy): a 60x12 text at (88, 100) starts at (58, 94). The dark copy
     * is drawn first and the orange copy one pixel down and right over it, so the dark one shows
     * as a shadow.
     */
    private void renderCenteredYellowText(final Graphics g, final String str, final Font f, final int cx, final int cy) {
        final int halfWidth = f.stringWidth(str) / 2;
        final int halfHeight = f.getHeight() / 2;
        final int x = cx - halfWidth;
        final int y = cy - halfHeight;

        // set juicy font
        g.setFont(f);

        g.setColor(64, 32, 0);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 128, 0);
        g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same shadowed drawing as renderCenteredYellowText, with the centre point fixed at the middle
     * of the canvas.
     */
    private void renderCenteredScreenYellowText(final Graphics g, final String str, final Font f) {
        final int x = (getWidth() - f.stringWidth(str)) / 2;
        final int y = (getHeight() - f.getHeight()) / 2;

        // set juicy font
        g.setFont(f);

        g.setColor(64, 32, 0);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 128, 0);
        g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Scrolls the list up one pixel per painted frame from m_iCreditTextYPos, which newCredits
     * sets to the canvas bottom.
     */
    private void renderCredits(final Graphics g) {
        // texts
        final String strCredits[] = {
            "Stack Match",
            "Version 1.0",
            "",
            "Design & Programming",
            "Alex Doe",
            "",
            "Arts",
            "Sam and Alex",
            "",
            "Thanks to",
            "Jamie & Robin B."};
        int iTextHeight;
        int iCredits;
        int iMHeight;
        final int iVSpace = 3;
        int yy;
        int iCompleteHeight;

        // calculate complete height
        iTextHeight = m_fontTexts1.getHeight();
        iCredits = strCredits.length;
        iMHeight = iTextHeight * iCredits;
        // With a 12-pixel font the eleven lines take 12 * 11 = 132 pixels plus ten gaps of 3, so
        // 162 in all.
        iCompleteHeight = iMHeight + iVSpace * (iCredits - 1);

        yy = m_iCreditTextYPos;
        g.setFont(m_fontTexts1);
        for (int idx = 0; idx < strCredits.length; idx++) {
            final int w = m_fontTexts1.stringWidth(strCredits[idx]);
            final int xx = (getWidth() - w) / 2;
            // draw shadow
            g.setColor(64, 64, 32);
            g.drawString(strCredits[idx],
                    xx,
                    yy,
                    Graphics.TOP | Graphics.LEFT);
            // draw text
            g.setColor(255, 128, 0);
            g.drawString(strCredits[idx],
                    xx + 1,
                    yy + 1,
                    Graphics.TOP | Graphics.LEFT);
            // update position
            yy += (iTextHeight + iVSpace);
        }
        // Move the caption.
        m_iCreditTextYPos = m_iCreditTextYPos - 1;

        // Wrap the caption.
        if (m_iCreditTextYPos <= -iCompleteHeight) {
            // Restarts from the bottom only once the last line has scrolled fully off the top, in
            // the example when the position reaches -162.
            m_iCreditTextYPos = getHeight();
        }
    }

    /**
     * strMoves and strFuncs are parallel arrays of the same length; row i pairs a key with its
     * action, and row 0 holds the two column headings.
     */
    private void renderGameControls(final Graphics g) {
        // texts
        final String strMission = TextResources.getString(TextResources.TEXTID_CONTROLS);
        final String[] strMoves = {
            TextResources.getString(TextResources.TEXTID_KEYS),
            "2",
            "8",
            "4",
            "6",
            "5",
            "*",
            "#"
        };
        final String[] strFuncs = {
            TextResources.getString(TextResources.TEXTID_ACTIONS),
            TextResources.getString(TextResources.TEXTID_MOVEUP),
            TextResources.getString(TextResources.TEXTID_MOVEDOWN),
            TextResources.getString(TextResources.TEXTID_MOVELEFT),
            TextResources.getString(TextResources.TEXTID_MOVERIGHT),
            TextResources.getString(TextResources.TEXTID_FIRE),
            TextResources.getString(TextResources.TEXTID_MENU),
            TextResources.getString(TextResources.TEXTID_PAUSE)
        };

        final int iMovesFuncsCnt = strMoves.length;
        final int iTextHeight = m_fontTexts1.getHeight() + 1;
        final int iPadding = 5;
        int yy;
        int xx;

        // mission line, two blank lines and the key lines
        final int iComplete = m_fontTexts1.getHeight() * (3 + iMovesFuncsCnt) + iPadding * 2;
        // The block is centred vertically: with a 12-pixel font the height is 12 * (3 + 8) + 5 * 2
        // = 142, so on a 320-pixel canvas drawing starts at y = 89.
        yy = (getHeight() - iComplete) / 2;

        // set juicy font
        g.setFont(m_fontTexts1);

        // mission
        xx = (getWidth() - m_fontTexts1.stringWidth(strMission)) / 2;
        g.setColor(64, 32, 0);
        g.drawString(strMission, xx, yy, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 128, 0);
        g.drawString(strMission, xx + 1, yy + 1, Graphics.TOP | Graphics.LEFT);
        // Moves past the heading line and two empty lines to the first table row.
        yy += m_fontTexts1.getHeight() * 3 + 1; // 1 extra pixel before moves and funcs

        // moves & functions
        final int xxMoves = (getWidth() - m_fontTexts1.stringWidth(TextResources.getString(TextResources.TEXTID_KEYS) + "   " + strFuncs[1])) / 2;
        final int xxFuncs = xxMoves + m_fontTexts1.stringWidth(TextResources.getString(TextResources.TEXTID_KEYS) + "   ");
        for (int i = 0; i < iMovesFuncsCnt; i++) {
            // move
            g.setColor(64, 32, 0);
            g.drawString(strMoves[i], xxMoves, yy, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 128, 0);
            g.drawString(strMoves[i], xxMoves + 1, yy + 1, Graphics.TOP | Graphics.LEFT);
            // func
            g.setColor(64, 32, 0);
            g.drawString(strFuncs[i], xxFuncs, yy, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 128, 0);
            g.drawString(strFuncs[i], xxFuncs + 1, yy + 1, Graphics.TOP | Graphics.LEFT);

            yy += iTextHeight;
        }
    }

    /**
     * Resets the board with a random value from 0 to 2, starts its timer and primes the progress
     * bar before the first GS_PLAY frame draws it.
     */
    private void newGame() {
        // reset pause flag
        m_bPaused = false;
        // flag game as can resume
        m_bCanGameResume = true;
        // reset the win flag
        m_bWin = false;

        // init the algorithm
        m_mahmatch.Reset(getRand(3));

        // start the timer
        m_mahmatch.Play();

        // progressbar
        m_progressBar.setValue(m_mahmatch.GetMatchScore());

        // new state
        m_iGameState = GS_PLAY;
    }

    /**
     * The remainder keeps the result below max: with max 3 a draw of 7 gives 1; a max of 0 throws
     * ArithmeticException from the % operator.
     */
    public int getRand(int max) {
        return Math.abs(m_rnd.nextInt()) % max;
    }

    /**
     * Called from paint during GS_PLAY; the score is recorded and saved before the state changes,
     * so the game-over screen's later isTopSix() check sees it.
     */
    public void gameOver() {
        // a finished game can not be resumed
        m_bCanGameResume = false;

        // update highscores
        m_highScores.update(m_mahmatch.GetTotalScore());
        // save highscores
        m_highScores.save();

        m_lGameOverTick = 0;
        // Re-stamping the frame clock leaves the time spent saving out of the next frame
        // difference, so the 3000 ms message counter does not jump ahead.
        m_oldFrameTick = System.currentTimeMillis();

        // new state
        m_iGameState = GS_GAMEOVER;
        this.startMM(this.m_sndGameover);
    }

    /**
     * Starts the credit text just below the visible area so it scrolls in from the bottom.
     */
    private void newCredits() {
        m_iCreditTextYPos = getHeight();
        // flush the ok key
        m_releasedKeys[VK_FIRE] = false;
        // new state
        m_iGameState = GS_CREDITS;
    }

    /**
     * Records and saves the score like gameOver(), but leaves m_bCanGameResume set until the win
     * screen's 3000 ms have passed.
     */
    public void win() {
        m_bWin = true;

        // update highscores
        m_highScores.update(m_mahmatch.GetTotalScore());
        // save highscores
        m_highScores.save();

        m_lWinTick = 0;
        m_oldFrameTick = System.currentTimeMillis();

        // new state
        m_iGameState = GS_WIN;
        this.startMM(this.m_sndWin);
    }

    public boolean isPlaying() {
        return m_iGameState == GS_PLAY;
    }

    /**
     * Each menu-style screen waits for a released FIRE and clears it; every other state falls to
     * the last branch, which handles star, pound and board input.
     */
    private void processInput() {
        if (m_iGameState == GS_TITLE) {
            // Only the display changes here; the state stays GS_TITLE while the profile screen is
            // current.
            if (m_releasedKeys[VK_FIRE] == true) {
                // flush the ok key
                m_releasedKeys[VK_FIRE] = false;

                // show the profile screen
                m_display.setCurrent(m_profile);
            }
        } else if (m_iGameState == GS_HIGHSCORES) {
            if (m_releasedKeys[VK_FIRE] == true) {
                // flush the ok key
                m_releasedKeys[VK_FIRE] = false;

                // new state
                newMenu();
            }
        } else if (m_iGameState == GS_GAME_CONTROLS) {
            if (m_releasedKeys[VK_FIRE] == true) {
                // flush the ok key
                m_releasedKeys[VK_FIRE] = false;

                // new state
                newMenu();
            }
        } else if (m_iGameState == GS_CREDITS) {
            if (m_releasedKeys[VK_FIRE] == true) {
                // flush the ok key
                m_releasedKeys[VK_FIRE] = false;

                // m_bWin is cleared only by newGame(), so credits opened from the menu after a won
                // game also lead to the high-score table when isTopSix() is not -1.
                if (m_bWin && (m_highScores.isTopSix() != -1)) {
                    // go to highscores
                    newHighscores();
                } else {
                    // new state
                    newMenu();
                }
            }
        } else if (m_iGameState == GS_MENU) {
            m_menu.ProcessInput(this);
        } else {

            // Star is read from the held flag, not the release latch; once newMenu() switches to
            // GS_MENU this branch is not reached again, so holding the key does not repeat it.
            if (m_pressedKeys[VK_STAR]) {
                // remember the state to resume
                m_iResumeState = m_iGameState;
                // back to menu
                newMenu();
            } // pause game
            // Pound toggles pause once per press: m_bPauseDone blocks further toggles until a
            // frame sees the key up.
            if (m_pressedKeys[VK_POUND]) {
                if (m_bPauseDone == false) {
                    m_bPauseDone = true;
                    m_bPaused = !m_bPaused;
                    if (m_bPaused) {
                        m_lBlinkTick = 0;
                        m_bBlinkShow = true;
                    }
                }
            } else {
                m_bPauseDone = false;
            }

            // Runs even after star switched to the menu in this frame, but it acts only in
            // GS_PLAY.
            processGameInput();
        }
    }

    /**
     * Each held direction moves the cursor once per frame, and two held directions move it
     * diagonally; FIRE clicks only on the first frame of a press, using the cursor's hot spot as
     * board coordinates.
     */
    private void processGameInput() {
        if ((m_iGameState == GS_PLAY) && (m_bPaused == false)) {

            if (m_pressedKeys[VK_LEFT]) {
                m_cursor.move(-1, 0);
            }
            if (m_pressedKeys[VK_RIGHT]) {
                m_cursor.move(1, 0);
            }
            if (m_pressedKeys[VK_UP]) {
                m_cursor.move(0, -1);
            }
            if (m_pressedKeys[VK_DOWN]) {
                m_cursor.move(0, 1);
            } // action
            if (m_pressedKeys[VK_FIRE]) {
                if (m_bKeyPressedFlags[FLAG_KEY_ACTION] == false) {
                    // click at the cursor position
                    m_mahmatch.Click(m_cursor.getSpotX(), m_cursor.getSpotY());
                    // set flag
                    m_bKeyPressedFlags[FLAG_KEY_ACTION] = true;
                }
            } else {
                m_bKeyPressedFlags[FLAG_KEY_ACTION] = false;
            }
        }
    }

    /**
     * Synchronized on the same monitor as start(), stop() and the wait in run(). The board is told
     * whether to advance this frame, so a paused game still redraws but stands still.
     */
    private synchronized void updateNDrawAll(final Graphics g) {
        // update and render tiles while not paused
        m_mahmatch.Update(g, !m_bPaused);
        m_mahmatch.UpdateMousePos(m_cursor.getSpotX(), m_cursor.getSpotY());
        // render the score
        final String str = TextResources.getString(TextResources.TEXTID_SCORE) + ": " + m_mahmatch.GetTotalScore();
        // The score's right edge sits 5 pixels inside the background's right edge: with a
        // 176-pixel background and a 70-pixel string the centre is m_relX + 176 - 35 - 5 = m_relX
        // + 136. The y centre of half a font height puts its top at m_relY.
        renderCenteredYellowText(g, str, m_fontTexts2, m_relX + (m_imgBackground.getWidth() - (m_fontTexts2.stringWidth(str) / 2) - 5),
                m_relY + (m_fontTexts2.getHeight() / 2));
        // render progressbar for match score
        m_progressBar.setValue(m_mahmatch.GetMatchScore());
        // The bar value is refreshed from the model every frame before drawing.
        m_progressBar.render(g);

        if (m_mahmatch.IsTileBlocked() == true) {
            // Centred horizontally at 88, half the 176-pixel target width; the y centre lies half
            // a font height above the background's bottom, so the text ends at about that edge.
            renderCenteredYellowText(g, TextResources.getString(TextResources.TEXTID_THATTILEISNOTFREE), m_fontTexts2,
                    m_relX + 88, m_relY + (m_imgBackground.getHeight() - (m_fontTexts2.getHeight() / 2)));
        }

        // draw the cursor
        m_cursor.render(g);


        // Drawn last so the blinking paused text sits above the board and cursor.
        if (m_bPaused) {
            renderPauseMsg(g, TextResources.getString(TextResources.TEXTID_PAUSED), m_fontTexts2);
        }
    }

    /**
     * Read only by newMenu to enable the resume item.
     */
    private boolean canGameResume() {
        return m_bCanGameResume;
    }

    /**
     * The resume item is enabled only while a game can resume. Clearing the FIRE, UP and DOWN
     * releases keeps an earlier release from reaching the menu.
     */
    public void newMenu() {
        // back button is the resume button
        m_menu.m_bEnabledFirstItem = canGameResume();
        // reset menu
        m_menu.reset();
        // flush the ok, up and down keys
        m_releasedKeys[VK_FIRE] = false;
        // Clearing UP and DOWN latches as well keeps a release made before entering from moving
        // the menu selection.
        m_releasedKeys[VK_UP] = false;
        m_releasedKeys[VK_DOWN] = false;

        // new state
        m_iGameState = GS_MENU;
    }

    /**
     * Item indices follow the order of m_strMenuTexts.
     */
    public void menuDone(final int iMenuItem) {
        switch (iMenuItem) {
            // Returns to the saved state without reinitialising anything; the pause flag is left
            // as it was.
            case 0:
                // resume game
                m_iGameState = m_iResumeState;
                break;
            case 1:
                // new game
                newGame();
                break;
            case 2:
                // sound
                m_bSoundOn = !m_bSoundOn;
                // Only the label in m_strMenuTexts changes here; startMM and playSimpleWAV read
                // m_bSoundOn and stay silent while it is false.
                if (m_bSoundOn) {
                    m_strMenuTexts[iMenuItem] = TextResources.getString(TextResources.TEXTID_SOUNDON);
                } else {
                    m_strMenuTexts[iMenuItem] = TextResources.getString(TextResources.TEXTID_SOUNDOFF);
                }
                break;
            case 3:
                // hi score
                newHighscores();
                break;
            case 4:
                // game controls
                newGameControls();
                break;
            // Another screen becomes current while the state stays GS_MENU, so the menu is shown
            // again when the canvas returns.
            case 5:
                // help
                NvHelp.showInstructions(m_display);
                break;
            case 6:
                // credits
                newCredits();
                break;
            // Only sets the flag; the loop thread sees it on its next test, leaves the loop and
            // calls exitRequested().
            case 7:
                // quit
                m_midlet.m_bNeedExit = true;
                break;
        }
    }

    public void commandAction(final Command c, final Displayable d) {
    }

    /**
     * Game actions are mapped first; digits are checked only when the key has no game action, and
     * star and pound are checked separately for every key code. Each press clears that key's
     * release latch so an older release is not mistaken for a new one.
     */
    public void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case LEFT:
                m_pressedKeys[VK_LEFT] = true;
                m_releasedKeys[VK_LEFT] = false;
                break;
            case RIGHT:
                m_pressedKeys[VK_RIGHT] = true;
                m_releasedKeys[VK_RIGHT] = false;
                break;
            case UP:
                m_pressedKeys[VK_UP] = true;
                m_releasedKeys[VK_UP] = false;
                break;
            case DOWN:
                m_pressedKeys[VK_DOWN] = true;
                m_releasedKeys[VK_DOWN] = false;
                break;
            case FIRE:
                m_pressedKeys[VK_FIRE] = true;
                m_releasedKeys[VK_FIRE] = false;
                break;
            case 0:
                // no game action: extended keypad keys
                switch (keyCode) {
                    case KEY_NUM4:
                        m_pressedKeys[VK_LEFT] = true;
                        m_releasedKeys[VK_LEFT] = false;
                        break;
                    case KEY_NUM6:
                        m_pressedKeys[VK_RIGHT] = true;
                        m_releasedKeys[VK_RIGHT] = false;
                        break;
                    case KEY_NUM2:
                        m_pressedKeys[VK_UP] = true;
                        m_releasedKeys[VK_UP] = false;
                        break;
                    case KEY_NUM8:
                        m_pressedKeys[VK_DOWN] = true;
                        m_releasedKeys[VK_DOWN] = false;
                        break;
                    case KEY_NUM5:
                        m_pressedKeys[VK_FIRE] = true;
                        m_releasedKeys[VK_FIRE] = false;
                        break;
                }
                break;
            default:
                break;
        }

        if (keyCode == KEY_STAR) {
            m_pressedKeys[VK_STAR] = true;
            m_releasedKeys[VK_STAR] = false;
        } else if (keyCode == KEY_POUND) {
            m_pressedKeys[VK_POUND] = true;
            m_releasedKeys[VK_POUND] = false;
        }
    }

    /**
     * Mirror of keyPressed: the held flag drops and the release latch is set, for the menu-style
     * screens to read and clear.
     */
    public void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case LEFT:
                m_pressedKeys[VK_LEFT] = false;
                m_releasedKeys[VK_LEFT] = true;
                break;
            case RIGHT:
                m_pressedKeys[VK_RIGHT] = false;
                m_releasedKeys[VK_RIGHT] = true;
                break;
            case UP:
                m_pressedKeys[VK_UP] = false;
                m_releasedKeys[VK_UP] = true;
                break;
            case DOWN:
                m_pressedKeys[VK_DOWN] = false;
                m_releasedKeys[VK_DOWN] = true;
                break;
            case FIRE:
                m_pressedKeys[VK_FIRE] = false;
                m_releasedKeys[VK_FIRE] = true;
                break;
            case 0:
                // no game action: extended keypad keys
                switch (keyCode) {
                    case KEY_NUM4:
                        m_pressedKeys[VK_LEFT] = false;
                        m_releasedKeys[VK_LEFT] = true;
                        break;
                    case KEY_NUM6:
                        m_pressedKeys[VK_RIGHT] = false;
                        m_releasedKeys[VK_RIGHT] = true;
                        break;
                    case KEY_NUM2:
                        m_pressedKeys[VK_UP] = false;
                        m_releasedKeys[VK_UP] = true;
                        break;
                    case KEY_NUM8:
                        m_pressedKeys[VK_DOWN] = false;
                        m_releasedKeys[VK_DOWN] = true;
                        break;
                    case KEY_NUM5:
                        m_pressedKeys[VK_FIRE] = false;
                        m_releasedKeys[VK_FIRE] = true;
                        break;
                }
                break;
            default:
                break;
        }

        if (keyCode == KEY_STAR) {
            m_pressedKeys[VK_STAR] = false;
            m_releasedKeys[VK_STAR] = true;
        } else if (keyCode == KEY_POUND) {
            m_pressedKeys[VK_POUND] = false;
            m_releasedKeys[VK_POUND] = true;
        }
    }

    /**
     * Clips to (dest_x, dest_y, width, height) on the target and draws the image at
     * (dest_x − src_x, dest_y − src_y), so image point (src_x, src_y) lands on (dest_x, dest_y).
     * The clip is then reset to the full canvas, discarding any earlier clip.
     */
    public void bitblt(final Graphics g, final int dest_x, final int dest_y, final int width, final int height, final Image src, final int src_x, final int src_y) {
        g.setClip(dest_x, dest_y, width, height);
        g.drawImage(src, dest_x - src_x, dest_y - src_y, Graphics.TOP | Graphics.LEFT);
        // restore clip
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Fills only the board rectangle at the centring offset, leaving any border around it
     * untouched.
     */
    private void clearScreen(final Graphics g, final int r, final int gg, final int b) {
        g.setColor(r, gg, b);
        g.fillRect(m_relX, m_relY, TARGET_W, TARGET_H);
    }

    /**
     * Drawn at its natural size at the centring offset; on canvases larger than the image the
     * black fill drawn before shows around it.
     */
    private void renderMenuBkg(final Graphics g) {
        g.drawImage(m_imgBackground, m_relX, m_relY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Creates a new player for every call instead of reusing the prefetched ones, and returns at
     * once while sound is off.
     */
    public void playSimpleWAV(final String wavFileName) {
        // sound check
        if (m_bSoundOn == false) {
            return;
        }

        final Class thisClass = this.getClass();
        Player wavplayer = null;
        InputStream wavInputStream = null;

        //play a wav file
        try { //creates player to play wav files
            wavInputStream = thisClass.getResourceAsStream(wavFileName);

            wavplayer = Manager.createPlayer(wavInputStream, "audio/X-wav");
            // the player is closed once it has played to the end
            wavplayer.addPlayerListener(new PlayerListener() {
                public void playerUpdate(final Player player, final String event, final Object eventData) {
                    if (PlayerListener.END_OF_MEDIA.equals(event)) {
                        player.close();
                    }
                }
            });
            // start() returns without waiting for playback, so the frame loop is not held up by
            // the sound.
            wavplayer.start();
        } catch (final IOException ioe) {
            //catch exception IOException
            if (wavplayer != null) {
                // Cleanup errors are swallowed, so a failed sound never stops the caller.
                try {
                    wavplayer.deallocate();
                    wavplayer.close();
                    if (wavInputStream != null) {
                        wavInputStream.close();
                    }
                } catch (final Exception e) {
                }
            }
        } catch (final MediaException me) {
            //catch exception MediaException
            if (wavplayer != null) {
                try {
                    wavplayer.deallocate();
                    wavplayer.close();
                    if (wavInputStream != null) {
                        wavInputStream.close();
                    }
                } catch (final Exception e) {
                }
            }
        } catch (final Exception err) { //catches any error
            if (wavplayer != null) {
                try {
                    wavplayer.deallocate();
                    wavplayer.close();
                    if (wavInputStream != null) {
                        wavInputStream.close();
                    }
                } catch (final Exception e) {
                }
            }
        }
    }

    /**
     * Returns null when player creation or prefetch throws IOException or MediaException.
     */
    private Player createMMPlayer(final String src, final String mime) {
        // the initial player
        Player sndPlayer = null;
        // create the player
        try {
            sndPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(src), mime);
            // prefetch the sounds
            sndPlayer.prefetch();
        } catch (final IOException ioe) {
            // catch exception IOException
        } catch (final MediaException me) {
            // catch exception MediaException
        }

        return sndPlayer;
    }

    /**
     * Stopping and rewinding first lets a sound restart from the beginning even if it is still
     * playing; a MediaException is swallowed so a sound failure never interrupts the frame that
     * triggered it.
     */
    public void startMM(final Player sndPlayer) {
        // sound check
        if (m_bSoundOn == false) {
            return;
        }

        if (sndPlayer != null) {
            try {
                sndPlayer.stop();
                // rewind
                sndPlayer.setMediaTime(0L);
                // play
                sndPlayer.start();
            } catch (MediaException me) {
                // catch exception
            }
        }
    }
}
