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
            // Any earlier player is stopped and closed first, so at most one player exists at a
            // time.
            stop();
            destroy();

            // Despite its name, tempo is the duration byte placed after every note.
            final byte tempo = 8;
            final byte VERSION = (byte)0xFE;
            // Pitches are note numbers, so +2, +4 and +7 are semitone steps above C4.
            final byte C4 = 60;
            final byte D4 = C4 + 2;
            final byte E4 = C4 + 4;
            final byte G4 = C4 + 7;
            final byte SILENCE = (byte)0xFF;
            
            byte[] mySequence = new byte[] 
            {
                //Sequence

                //Version
                VERSION, 1,
                //Set Tempo
                (byte)0xFD, 30,
               
                //Start block 0
                (byte)0xFB, 0,
                E4,tempo,D4,tempo,C4,tempo,D4,tempo,
                E4,tempo,E4,tempo,E4,tempo,SILENCE,tempo,
                //End block 0
                (byte)0xFA, 0,

                //Play block 0
                (byte)0xF9,0,
                //Second note
                D4,tempo,D4,tempo,D4,tempo,SILENCE,tempo,
                E4,tempo,G4,tempo,G4,tempo,SILENCE,tempo,
                //Play block 0
                (byte)0xF9,0,
                D4,tempo,D4,tempo,E4,tempo,D4,tempo,C4,tempo,SILENCE,tempo

              }; 
                player = Manager.createPlayer("device://tone");
                if( player != null)
                {
                    player.realize();
                    ToneControl c = (ToneControl)player.getControl("ToneControl");

                    // If there is no ToneControl, the player is kept without a sequence and true
                    // is still returned.
                    if( c != null)
                        c.setSequence(mySequence);
                    
                }
            
            return(true);
        }
        catch(Exception e)
        {
            // On failure any partly built player is closed so the next call starts from null.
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

            // The MIDI data is read from a class resource at the given path.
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
                // true loops forever (-1). false plays once.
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
