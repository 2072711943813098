/*
 * Creates the game canvas once, shows and starts it each time the platform starts the app, and
 * stops it when the app is destroyed; exitRequested lets the game end itself. Two static helpers
 * load PNG images from the JAR root.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class StackMatchMIDlet
extends MIDlet
{
  private StackMatchCanvas m_canvas;

  public boolean m_bNeedExit = false;
   /**
    *   Default Constructor for MIDlet.
    */
    public StackMatchMIDlet() {
     m_canvas = new StackMatchCanvas( this, Display.getDisplay(this));
    }

  /**
  * Called by the device when the MIDlet must perform some initialization.
  */
    protected void startApp()
    throws MIDletStateChangeException {
     m_bNeedExit = false;
      Display disp = Display.getDisplay(this);
      disp.setCurrent(m_canvas);
      m_canvas.start();
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
      if( m_canvas != null)
          m_canvas.stop();
  }

  void exitRequested()
    {
        // Stops the canvas before notifyDestroyed, because the platform does not call destroyApp
        // after a MIDlet destroys itself.
        destroyApp(true);
        notifyDestroyed();
    }

    protected static Image[] loadImages( String strFilename, int numFrames)
    {
        Image[] images = new Image[numFrames];
        try{
          int i = 0;
          while ( i < numFrames)
          {
            // Frames are named name_0.png up to name_(numFrames-1).png, e.g. "ball" with 3 gives
            // /ball_0.png to /ball_2.png. The first missing file ends the loop, and that slot and
            // all later ones stay null.
            images[i] = Image.createImage("/"+strFilename+"_"+Integer.toString(i)+".png");
            i++;
          }             
        }catch(IOException e){
          System.out.println("Image "+strFilename+" could not be loaded.");
        }
        return images;
    }
    
    protected static Image loadImage( String strFilename){
        Image image_tmp=null;
        try{
          // Returns null when the file cannot be loaded, so callers have to check for it.
          image_tmp= Image.createImage("/"+strFilename+".png");
        }catch(IOException e){
          System.out.println("Image "+strFilename+" could not be loaded.");
        }
        return image_tmp;
    }

}
