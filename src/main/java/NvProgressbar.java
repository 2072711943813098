/*
 * Packs the two colours once in the constructor and starts the bar full. Each render paints the
 * whole rectangle in the rest colour, then overdraws its left part in the fill colour. setValue
 * only stores the value that the next render scales.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A horizontal bar showing a value from 0 to its maximum: the filled part in the first colour,
 * the rest in the second.
 */
public class NvProgressbar
{
    private int     m_iX;
    private int     m_iY;
    private int     m_iWidth;
    private int     m_iHeight;

    private int     m_iFillColor;
    private int     m_iRestColor;

    private int     m_iMaxValue;
    private int     m_iValue;

    public NvProgressbar(int x, int y, int width, int height,
                         int r1, int g1, int b1, int r2, int g2, int b2, int iMaxValue)
    {
        m_iX        = x;
        m_iY        = y;
        m_iWidth    = width;
        m_iHeight   = height;
        m_iFillColor = (r1 << 16) | (g1 << 8) | b1;
        m_iRestColor = (r2 << 16) | (g2 << 8) | b2;
        m_iMaxValue = iMaxValue;
        m_iValue    = iMaxValue;
    }

    public void setValue(int iValue)
    {
        m_iValue = iValue;
    }

    public void render(Graphics dc)
    {
        // Scales by value over maximum, rounding down: width 100, value 30 and maximum 50 give 60
        // pixels.
        int filled = (m_iWidth * m_iValue) / m_iMaxValue;

        dc.setColor(m_iRestColor);
        dc.fillRect(m_iX, m_iY, m_iWidth, m_iHeight);
        dc.setColor(m_iFillColor);
        dc.fillRect(m_iX, m_iY, filled, m_iHeight);
    }
}
