import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * When m_bEnabledFirstItem is false, item 0 is never drawn or selectable, and the selection wraps
 * within 1..n-1.
 */
public class NvMenu
{
    private String[]        m_strMenuTexts;
    private int             m_iNumMenuTexts;

    // Variable describing currently selected menu item
    public  int             m_iSelectIdx       = 0;

    private NvRectangle m_rect;
    private Font        m_font;
    private int         m_iMenuX;       //All menu item starting x pos
    private int         m_iMenuY;       //First menu item starting y pos
    private final int   m_iYSpace = 5;
    public boolean      m_bEnabledFirstItem = false;

    public NvMenu(String[] strMenuTexts, int iNumMenuTexts, NvRectangle rect, Font font )
    {
        m_strMenuTexts      = strMenuTexts;
        m_iNumMenuTexts     = iNumMenuTexts;

        m_rect              = rect;
        m_font              = font;
        // init runs while this flag is false, so m_iMenuY always assumes the first item is hidden.
        // Setting the public flag later changes only the selection range and what is drawn.
        m_bEnabledFirstItem = false;

        init();
        reset();
    }

    public void reset()
    {
        if ( m_bEnabledFirstItem)
            m_iSelectIdx = 0;
        else
            m_iSelectIdx = 1;
    }

    private void init()
    {
        if ( m_bEnabledFirstItem)
            m_iMenuY = (m_rect.getHeight() - (m_font.getHeight() * m_iNumMenuTexts+(m_iYSpace*(m_iNumMenuTexts-1))))/2;
        else
            m_iMenuY = (m_rect.getHeight() - (m_font.getHeight() * (m_iNumMenuTexts-1)+(m_iYSpace*(m_iNumMenuTexts-2))))/2;

        m_iMenuY += m_rect.top;
    }

    public void ProcessInput(StackMatchCanvas canvas)
    {
        if ( m_bEnabledFirstItem)
        {
            // find previous menu item when 'up' key pressed
            if ( canvas.m_releasedKeys[StackMatchCanvas.VK_UP])
            {
                // Each released-key flag is cleared as it is consumed, so one key release moves
                // the selection only one step.
                canvas.m_releasedKeys[StackMatchCanvas.VK_UP] = false;
                m_iSelectIdx--;
                if (m_iSelectIdx < 0 )
                    m_iSelectIdx = m_iNumMenuTexts - 1;
            }

            // find next menu item when 'down' key pressed
            if ( canvas.m_releasedKeys[StackMatchCanvas.VK_DOWN])
            {
                canvas.m_releasedKeys[StackMatchCanvas.VK_DOWN] = false;
                m_iSelectIdx++;
                if ( m_iSelectIdx >= m_iNumMenuTexts)
                    m_iSelectIdx = 0;
            }

            // select current menu item when fire key pressed
            if ( canvas.m_releasedKeys[StackMatchCanvas.VK_FIRE])
            {
                canvas.m_releasedKeys[StackMatchCanvas.VK_FIRE] = false;
                // menuDone receives the array index, not the visible position. With the first item
                // hidden, input never produces 0.
                canvas.menuDone( m_iSelectIdx);
            }
        }
        else
        {
            // find previous menu item when 'up' key pressed
            if ( canvas.m_releasedKeys[StackMatchCanvas.VK_UP])
            {
                canvas.m_releasedKeys[StackMatchCanvas.VK_UP] = false;
                m_iSelectIdx--;
                if (m_iSelectIdx < 1 )
                    m_iSelectIdx = m_iNumMenuTexts - 1;
            }

            // find next menu item when 'down' key pressed
            if ( canvas.m_releasedKeys[StackMatchCanvas.VK_DOWN])
            {
                canvas.m_releasedKeys[StackMatchCanvas.VK_DOWN] = false;
                m_iSelectIdx++;
                if ( m_iSelectIdx >= m_iNumMenuTexts)
                    m_iSelectIdx = 1;
            }

            // select current menu item when fire key pressed
            if ( canvas.m_releasedKeys[StackMatchCanvas.VK_FIRE])
            {
                canvas.m_releasedKeys[StackMatchCanvas.VK_FIRE] = false;
                canvas.menuDone( m_iSelectIdx);
            }
        }
    }

    public void render(Graphics dc)
    {
        // This is where this particular menu item starts
        int menuEntryY = m_iMenuY;

        int startIdx;
        if ( m_bEnabledFirstItem)
            startIdx = 0;
        else
            startIdx = 1;
        for ( int i = startIdx; i < m_iNumMenuTexts; i++)
        {
            int cx = (m_rect.left + ((m_rect.getWidth() - m_font.stringWidth(m_strMenuTexts[i]))/2));

            // Font is set before the loop's first drawString, and the x position is centred per
            // item within the rect.
            dc.setFont(m_font);

            // draw the currently selected item in highlight colours
            if ( i == m_iSelectIdx)
            {
                dc.setColor(0x40, 0x40, 0x00 );
                dc.drawString( m_strMenuTexts[i], cx, menuEntryY, Graphics.TOP|Graphics.LEFT);
                dc.setColor(0xff, 0xff, 0x00 );
                dc.drawString( m_strMenuTexts[i], cx+1, menuEntryY+1, Graphics.TOP|Graphics.LEFT);
            }
            else
            {
                dc.setColor(0x40, 0x20, 0x00 );
                dc.drawString( m_strMenuTexts[i], cx, menuEntryY, Graphics.TOP|Graphics.LEFT );
                dc.setColor(0xff, 0x80, 0x00 );
                dc.drawString( m_strMenuTexts[i], cx+1, menuEntryY+1, Graphics.TOP|Graphics.LEFT );
            }

            // increase y position to next menu item
            menuEntryY += m_font.getHeight() + m_iYSpace;
        }
    }
}
