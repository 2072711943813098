/*
 * Holds a cursor image's top-left position inside the canvas's target area, offset by the canvas's
 * m_relX/m_relY, and draws it there; setImage must run before resetPos and move because both use
 * the image size to keep the whole image inside the area.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NvCursor
{
    private int         m_iX;
    private int         m_iY;

    private StackMatchCanvas  m_pCanvas;

    private Image       m_imgCursor;
    private int         m_uiWidth;
    private int         m_uiHeight;

    public NvCursor(StackMatchCanvas pCanvas, Image imgCursor)
    {
        m_pCanvas = pCanvas;
        setImage(imgCursor);
        resetPos();
    }

    public void resetPos()
    {
        // centre the cursor on the 176x208 play area
        m_iX = (m_pCanvas.m_relX + (StackMatchCanvas.TARGET_W - m_uiWidth)/2);
        m_iY = (m_pCanvas.m_relY + (StackMatchCanvas.TARGET_H - m_uiHeight)/2);
    }

    public void setImage(Image imgCursor)
    {
        m_imgCursor = imgCursor;
        m_uiWidth   = m_imgCursor.getWidth();
        m_uiHeight  = m_imgCursor.getHeight();
    }

    /**
     * The pointing spot sits 3 pixels right of the image's left edge, and getSpotY puts it 1 pixel
     * below the top.
     */
    public int getSpotX()
    {
        return(m_iX + 3);
    }

    public int getSpotY()
    {
        return(m_iY + 1);
    }

    public void move(int deltaX, int deltaY)
    {
        // The limits let the image's right and bottom edges just touch the area's edge, e.g. a
        // 16-pixel-wide image stops at m_relX + TARGET_W - 16.
        int maxX = m_pCanvas.m_relX + (StackMatchCanvas.TARGET_W - m_uiWidth);
        int maxY = m_pCanvas.m_relY + (StackMatchCanvas.TARGET_H - m_uiHeight);

        m_iX += deltaX;
        m_iY += deltaY;

        if (m_iX < m_pCanvas.m_relX) m_iX = m_pCanvas.m_relX;
        if (m_iX > maxX)         m_iX = maxX;

        if (m_iY < m_pCanvas.m_relY) m_iY = m_pCanvas.m_relY;
        if (m_iY > maxY)         m_iY = maxY;
    }

    public void render(Graphics dc)
    {
        dc.drawImage(m_imgCursor, m_iX, m_iY, Graphics.TOP|Graphics.LEFT);
    }
}
