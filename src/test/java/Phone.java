/*
 * Starts StackMatchMIDlet in MicroEmulator's headless device, keeps its MIDlet, canvas and profile
 * screen in static fields that the test subclasses share, and feeds keys straight into the
 * canvas's keyPressed and keyReleased. Most steps wait with waitFor, which polls a condition for
 * up to 8 seconds, and stop() after each test destroys the MIDlet if it is still current.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: runs StackMatchMIDlet in MicroEmulator's headless device and works its keys and
 * soft key as a player does.
 */
public class Phone
{
    /**
     * Compared with getGameState() on the canvas.
     */
    static final int LOGO = 1, PRESENT = 2, TITLE = 3, MENU = 4, PLAY = 5, GAMEOVER = 6, WIN = 7,
            GAME_CONTROLS = 8, CREDITS = 9, HIGHSCORES = 10;

    static MIDlet m_midlet;
    static StackMatchCanvas m_canvas;
    static NvProfile m_profile;

    static void start() throws Exception
    {
        // Record stores live in memory, and the system class loader loads the MIDlet, so the cast
        // below and the tests' calls reach the same classes the MIDlet runs.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "StackMatchMIDlet"});
        m_midlet = MIDletBridge.getCurrentMIDlet();
        m_canvas = (StackMatchCanvas) shown();
    }

    /** Starts the game and enters the name on the title's profile screen. */
    static void toMenu(String name) throws Exception
    {
        start();
        waitFor("title", () -> m_canvas.getGameState() == TITLE);
        press(Canvas.FIRE);
        waitFor("name entry", () -> shown() instanceof NvProfile);
        m_profile = (NvProfile) shown();
        ((TextField) m_profile.get(0)).setString(name);
        ok();
        // Waits until the canvas is shown again as well as in MENU, so later keys reach the
        // canvas.
        waitFor("menu", () -> m_canvas.getGameState() == MENU && shown() == m_canvas);
    }

    @After
    public void stop() throws Exception
    {
        // A test that quit has destroyed the MIDlet already.
        if (MIDletBridge.getCurrentMIDlet() == m_midlet)
            MIDletBridge.getMIDletAccess(m_midlet).destroyApp(true);
    }

    static Displayable shown()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** The soft key of the shown screen's first command. */
    static void ok()
    {
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Command c = ((CommandUI) da.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        da.commandAction(c, da.getCurrent());
    }

    static void press(int gameAction) throws Exception
    {
        key(m_canvas.getKeyCode(gameAction));
    }

    static void press(int gameAction, int times) throws Exception
    {
        for (int i = 0; i < times; i++)
            press(gameAction);
    }

    static void key(int keyCode) throws Exception
    {
        // The sleeps after press and release give the game time to see the key down and then up.
        m_canvas.keyPressed(keyCode);
        Thread.sleep(100);
        m_canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Holds the key until the condition holds. */
    static void hold(int gameAction, BooleanSupplier until) throws Exception
    {
        m_canvas.keyPressed(m_canvas.getKeyCode(gameAction));
        waitFor("key held", until);
        m_canvas.keyReleased(m_canvas.getKeyCode(gameAction));
        Thread.sleep(60);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception
    {
        // Polls every 10 ms; the failure names what was awaited and the game state at that moment.
        for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean(); Thread.sleep(10))
        {
            if (System.currentTimeMillis() > end)
                fail("no " + what + ", state " + m_canvas.getGameState());
        }
    }

    static Object field(Object o, String name)
    {
        try
        {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
