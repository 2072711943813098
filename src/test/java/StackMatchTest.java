/*
 * Each test starts the MIDlet through Phone and works it by keys, soft key or the MIDlet's
 * lifecycle calls, checking which game state or screen follows. Menu items are reached by counting
 * Up and Down presses from the item the menu shows first. The high-score test seeds and reads the
 * record store stackmatch.hsc directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.junit.Test;

/**
 * The MIDlet's screens around the game, run in MicroEmulator's headless device.
 */
public class StackMatchTest extends Phone
{
    @Test
    public void startShowsLogoPresentsThenTitle() throws Exception
    {
        start();
        // No key is pressed: the logo and presents screens give way to the title on their own.
        waitFor("logo", () -> m_canvas.getGameState() == LOGO);
        waitFor("presents", () -> m_canvas.getGameState() == PRESENT);
        waitFor("title", () -> m_canvas.getGameState() == TITLE);
    }

    @Test
    public void fireOnTheTitleAsksForANameAndAnEmptyOneIsPlayer() throws Exception
    {
        toMenu("");
        assertEquals("Player", m_profile.getName());
    }

    @Test
    public void menuWrapsPastTheHiddenResume() throws Exception
    {
        toMenu("Ann");
        // up from New game wraps to Quit, not to the hidden Resume, then on to Credits
        press(Canvas.UP, 2);
        press(Canvas.FIRE);
        waitFor("credits", () -> m_canvas.getGameState() == CREDITS);
        press(Canvas.FIRE);
        waitFor("menu", () -> m_canvas.getGameState() == MENU);
        // down from Quit wraps to New game
        press(Canvas.DOWN, 7);
        press(Canvas.FIRE);
        waitFor("play", () -> m_canvas.getGameState() == PLAY);
    }

    @Test
    public void soundItemTogglesItsLabel() throws Exception
    {
        toMenu("Ann");
        // Read once by reflection; the waits below expect the canvas to write the new label into
        // this same array.
        String[] labels = (String[]) field(m_canvas, "m_strMenuTexts");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitFor("sound off", () -> "Sound Off".equals(labels[2]));
        press(Canvas.FIRE);
        waitFor("sound on", () -> "Sound On".equals(labels[2]));
    }

    @Test
    public void highScoresKeepOrderAndAreSavedAndLoaded() throws Exception
    {
        toMenu("Ann");
        // Six records, each a UTF name and an int score; by score they rank Cy 50, Gus 40, Fay 30,
        // Dee 20, Eve 10, Bob 5.
        RecordStore rs = RecordStore.openRecordStore("stackmatch.hsc", true);
        String[] names = {"Bob", "Cy", "Dee", "Eve", "Fay", "Gus"};
        int[] scores = {5, 50, 20, 10, 30, 40};
        for (int i = 0; i < names.length; i++)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(names[i]);
            dos.writeInt(scores[i]);
            rs.addRecord(baos.toByteArray(), 0, baos.size());
        }
        rs.closeRecordStore();

        NvHighScores hs = new NvHighScores(m_profile, 176, 208, Font.getDefaultFont());
        hs.update(5);       // a new name must beat the last
        // Ann's 5 only ties Bob's, so she stays out.
        assertEquals(-1, hs.isTopSix());
        hs.update(15);
        // 15 replaces Bob and lands between Dee's 20 and Eve's 10, rank 4 counting from 0.
        assertEquals(4, hs.isTopSix());
        hs.update(12);      // a known name is replaced only by a higher score
        assertEquals(4, hs.isTopSix());
        hs.update(45);
        // 45 is second only to Cy's 50.
        assertEquals(1, hs.isTopSix());
        hs.save();

        rs = RecordStore.openRecordStore("stackmatch.hsc", false);
        String saved = "";
        // Read as six new records, so the last six IDs hold the saved list in order.
        for (int id = rs.getNextRecordID() - 6; id < rs.getNextRecordID(); id++)
            saved += new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF() + " ";
        rs.closeRecordStore();
        assertEquals("Cy Ann Gus Fay Dee Eve ", saved);
        // A new list loads the saved records, with Ann still at rank 1.
        assertEquals(1, new NvHighScores(m_profile, 176, 208, Font.getDefaultFont()).isTopSix());

        // a store that cannot be opened gives the six defaults, and a save goes on without it
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        // Every call on the replaced record store manager throws RecordStoreFullException, so
        // opening the store fails.
        emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {RecordStoreManager.class}, (p, m, a) -> { throw new RecordStoreFullException(); }));
        hs = new NvHighScores(m_profile, 176, 208, Font.getDefaultFont());
        // The list falls back to six default entries.
        assertEquals(6, hs.size());
        assertEquals(-1, hs.isTopSix());
        hs.save();
    }

    @Test
    public void gameControlsShowUntilFire() throws Exception
    {
        toMenu("Ann");
        // Three downs from the first item reach Game controls.
        press(Canvas.DOWN, 3);
        press(Canvas.FIRE);
        waitFor("game controls", () -> m_canvas.getGameState() == GAME_CONTROLS);
        press(Canvas.FIRE);
        waitFor("menu", () -> m_canvas.getGameState() == MENU);
    }

    @Test
    public void howToPlayShowsTheInstructionsAndOkGoesBack() throws Exception
    {
        toMenu("Ann");
        // Four downs reach How to play, whose OK puts the canvas back in MENU.
        press(Canvas.DOWN, 4);
        press(Canvas.FIRE);
        waitFor("how to play", () -> shown() instanceof Form);
        assertEquals("How to play", ((Form) shown()).getTitle());
        ok();
        waitFor("the canvas", () -> shown() == m_canvas);
        assertEquals(MENU, m_canvas.getGameState());
    }

    @Test
    public void quitDestroysTheMIDlet() throws Exception
    {
        toMenu("Ann");
        // Up from the first item wraps to Quit.
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitFor("destroyed", () -> MIDletBridge.getCurrentMIDlet() != m_midlet);
    }

    @Test
    public void aResumeAfterAPauseGoesOn() throws Exception
    {
        toMenu("Ann");
        // A pause followed by startApp brings the same MIDlet and canvas back at the title.
        MIDletBridge.getMIDletAccess(m_midlet).pauseApp();
        MIDletBridge.getMIDletAccess(m_midlet).startApp();
        waitFor("title again", () -> m_canvas.getGameState() == TITLE);
        assertSame(m_midlet, MIDletBridge.getCurrentMIDlet());
        assertSame(m_canvas, shown());
    }
}
