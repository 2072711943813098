/*
 * A form with one text field of at most 11 characters where the player types a name. Pressing OK
 * stores the name, tells the canvas to build a new menu and shows the canvas again, and getName
 * returns "Player" until a non-empty name is confirmed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NvProfile extends Form implements CommandListener {
  private String    m_strName;
  private Command   m_ok;
  private Display   m_dpy;
  private StackMatchCanvas m_prev;

  private TextField m_textField;
  
  public NvProfile(Display dpy, StackMatchCanvas prev) {
    super(TextResources.getString(TextResources.TEXTID_HIGHSCORES));
    m_dpy = dpy;
    m_prev = prev;
    setCommandListener(this);
    m_strName = "Player";
    m_textField = new TextField(TextResources.getString(
        TextResources.TEXTID_ENTERYOURNAME) + ":", "", 11, TextField.ANY);
    append(m_textField);
    loadUI();
    m_ok = new Command(TextResources.getString(TextResources.TEXTID_OK), Command.OK, 1);
    addCommand(m_ok);
  }
  

  // Command listener interface

  public void commandAction(Command c, Displayable s) {
    if (c == m_ok) {
      readUI();
      m_prev.newMenu();
      m_dpy.setCurrent(m_prev);
    }
  }

  private void loadUI(){
    // The field opens empty, so the default name is not shown in it.
    m_textField.setString("");
  }
  
  private void readUI(){
    m_strName = m_textField.getString();
    // A blank entry falls back to "Player", so getName never returns an empty string.
    if(m_strName.length()==0)
      m_strName="Player";
  }

  public String getName(){return m_strName;}
}
