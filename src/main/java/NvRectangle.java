/**
 * A rectangle given by its top-left corner and its size.
 */
public class NvRectangle
{
    public int      left;
    public int      top;

    private int     m_iWidth;
    private int     m_iHeight;

    public NvRectangle(int iLeft, int iTop, int iWidth, int iHeight)
    {
        left        = iLeft;
        top         = iTop;
        m_iWidth    = iWidth;
        m_iHeight   = iHeight;
    }

    public int getWidth()
    {
        return(m_iWidth);
    }

    public int getHeight()
    {
        return(m_iHeight);
    }
}
