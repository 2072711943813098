/*
 * Wraps one MMAPI Player that plays either a built-in tone tune or a MIDI resource. Each
 * initPlayer variant stops and closes any earlier player before it creates a new one. On failure
 * either variant leaves the field null, so stop and play do nothing. play loops the tone tune
 * until stopped and plays MIDI once, and destroy releases the player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/*****************************************************************************
 *  Class wrapper for MMAPI tone and MIDI playback
 *****************************************************************************
 */
public class NvTone
{
    private Player  player;

    public NvTone()
    {
        player = null;
    }

    public boolean initPlayer()
    {
        try
        {
            // Stopping and closing first keeps at most one player alive between calls.
            stop();
            destroy();

            // The duration byte placed after every note.
            final byte duration = 8;
            final byte C4 = ToneControl.C4;
            // Note values are semitone steps, so C4 + 2, + 4 and + 7 give D4, E4 and G4.
            final byte D4 = C4 + 2;
            final byte E4 = C4 + 4;
            final byte G4 = C4 + 7;
            final byte SILENCE = ToneControl.SILENCE;
            
            // In the ToneControl format the tempo byte 30 means 30 * 4 = 120 beats per minute.
            // Block 0 holds eight notes and has to be defined before either PLAY_BLOCK uses it, so
            // the tune plays as block, eight notes, block, six notes.
            byte[] mySequence = new byte[] 
            {
                //Sequence

                //Version
                ToneControl.VERSION, 1,
                //Set Tempo
                ToneControl.TEMPO, 30,
               
                //Start block 0
                ToneControl.BLOCK_START, 0,
                E4,duration,D4,duration,C4,duration,D4,duration,
                E4,duration,E4,duration,E4,duration,SILENCE,duration,
                //End block 0
                ToneControl.BLOCK_END, 0,

                //Play block 0
                ToneControl.PLAY_BLOCK,0,
                //Second note
                D4,duration,D4,duration,D4,duration,SILENCE,duration,
                E4,duration,G4,duration,G4,duration,SILENCE,duration,
                //Play block 0
                ToneControl.PLAY_BLOCK,0,
                D4,duration,D4,duration,E4,duration,D4,duration,C4,duration,SILENCE,duration

              }; 
                // The tone device gets its tune through ToneControl, which is fetched from the
                // realized player, so realize() comes before the sequence is set.
                player = Manager.createPlayer("device://tone");
                if( player != null)
                {
                    player.realize();
                    ToneControl c = (ToneControl)player.getControl("ToneControl");

                    if( c != null)
                        c.setSequence(mySequence);
                    
                }
            
            // True is returned even if no ToneControl was found; only an exception gives false.
            return(true);
        }
        catch(Exception e)
        {
            if( player!=null)
                player.close();
            player = null;
            return(false);
        }
    }

    public boolean initPlayer( String strMIDISnd)
    {
        try
        {
            stop();
            destroy();

            // The MIDI file is read as a class-path resource, so the argument is a path inside the
            // JAR.
            player = Manager.createPlayer(getClass().getResourceAsStream(strMIDISnd), "audio/midi");
            if( player != null)
            {
                player.realize();
            }

            return(true);
        }
        catch(Exception e)
        {
            if( player!=null)
                player.close();
            player = null;
            return(false);
        }
    }

    public void destroy()
    {
        if( player != null)
        {
            player.close();
            player = null;
        }
    }

    public void stop()
    {
            try
            {
                if( player != null)
                    player.stop();
            }
            catch(MediaException e)
            {
            }
    }

    public void play(boolean bTone)
    {
        try
        {
            if( player != null)
            {
                if (bTone)
                    player.setLoopCount(-1);
                else
                    player.setLoopCount(1);
                player.start();
            }
        }    
        catch(MediaException e)
        {
        }
    }
}
