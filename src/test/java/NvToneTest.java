/*
 * Loads a MIDI resource into NvTone, starts it and reads the private player field to confirm the
 * MMAPI Player reached STARTED; a resource that cannot be found makes initPlayer return false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The MMAPI MIDI helper, on MicroEmulator's media players.
 */
public class NvToneTest
{
    @Test
    public void aMidiResourcePlaysAndAMissingOneFails() throws Exception
    {
        NvTone tone = new NvTone();
        assertTrue(tone.initPlayer("/tone.mid"));
        tone.play(false);
        assertEquals(Player.STARTED, ((Player) Phone.field(tone, "player")).getState());
        assertFalse(tone.initPlayer("/missing.mid"));
    }
}
