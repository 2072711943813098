import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows the "How to play" text on its own screen; OK puts back the screen that was current before.
 */
public class NvHelp extends Form implements CommandListener {
  private Display     m_dpy;
  private Displayable m_prev;

  private NvHelp(Display dpy) {
    super(TextResources.getString(TextResources.TEXTID_HOWTOPLAY));
    m_dpy = dpy;
    m_prev = dpy.getCurrent();
    append(TextResources.getString(TextResources.TEXTID_INSTRUCTION));
    addCommand(new Command(TextResources.getString(TextResources.TEXTID_OK), Command.OK, 1));
    setCommandListener(this);
  }

  public static void showInstructions(Display dpy) {
    dpy.setCurrent(new NvHelp(dpy));
  }

  // Command listener interface

  public void commandAction(Command c, Displayable s) {
    m_dpy.setCurrent(m_prev);
  }
}
