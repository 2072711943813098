import javax.microedition.lcdui.Graphics;

/**
 * The Mahjong like model. Tiles lie in up to three layers on a grid of cells, dealt at random from
 * the one tileset. Two free tiles that match are removed and add the match score of that moment to
 * the total. The match score runs down from its full value to 0 in the match time, counted in the
 * frames that Update is called for, and fills again after each match.
 */
public class Mahmatch
{
    // tile size, the same as a cell of the tileset and the frame image
    private static final int TILE_W = 16;
    private static final int TILE_H = 20;
    // every upper layer is drawn this many pixels up and to the left
    private static final int LAYER_SHIFT = 3;

    private static final int COLS = 10;
    private static final int ROWS = 8;
    private static final int LAYERS = 3;
    private static final int CELLS = COLS * ROWS;

    // tileset faces: the three zodiac faces match each other, and so do the three death signs
    private static final int NUM_FACES = 16;
    private static final int FIRST_ZODIAC = 10;
    private static final int FIRST_DEATH = 13;
    private static final int GROUP_SIZE = 3;

    /**
     * One row of ten cells per string. A digit is the number of tiles stacked on that cell, and
     * each layout holds an even number of tiles.
     */
    private static final String[][] LAYOUTS = {
        {   // pyramid, 56 tiles
            "0000000000",
            "0011111100",
            "0012222100",
            "0012332100",
            "0012332100",
            "0012222100",
            "0011111100",
            "0000000000"
        },
        {   // two towers, 64 tiles
            "0000000000",
            "1110000111",
            "1221001221",
            "1221111221",
            "1221111221",
            "1221001221",
            "1110000111",
            "0000000000"
        },
        {   // diamond, 56 tiles
            "0000110000",
            "0001111000",
            "0011221100",
            "0112332110",
            "0112332110",
            "0011221100",
            "0001111000",
            "0000110000"
        }
    };

    private StackMatchCanvas  m_pCanvas;

    // top-left corner of the grid's bottom layer
    private int     m_iBoardX;
    private int     m_iBoardY;
    private int     m_iX;
    private int     m_iY;

    // face of the tile at (layer * ROWS + row) * COLS + col, -1 where there is none
    int[]           m_iFaces = new int[LAYERS * CELLS];
    int             m_iSelected;

    private boolean m_bTileBlocked;
    private boolean m_bWarned;

    private int     m_iTotalScore;
    private int     m_iMaxMatchScore;
    private int     m_iMatchTime;
    private int     m_iTimeLeft;
    private int     m_iFrameTime;

    /**
     * iFps is how many times a second Update is called, so each updating frame counts 1000/iFps ms
     * of the iMatchTime ms in which the match score runs down from iMaxMatchScore to 0.
     */
    public Mahmatch(int iLayout, StackMatchCanvas pCanvas, int x, int y, int width, int height,
                    int iMaxMatchScore, int iMatchTime, int iFps)
    {
        m_pCanvas       = pCanvas;
        m_iX            = x;
        m_iY            = y;
        m_iBoardX       = x + (width - COLS * TILE_W) / 2;
        m_iBoardY       = y + (height - ROWS * TILE_H) / 2;
        m_iMaxMatchScore = iMaxMatchScore;
        m_iMatchTime    = iMatchTime;
        m_iFrameTime    = 1000 / iFps;
        Reset(iLayout);
    }

    /**
     * Deals the layout anew and clears the score, the selection, the timer and the blocked flag.
     */
    public void Reset(int iLayout)
    {
        String[] layout = LAYOUTS[iLayout];
        int n = 0;
        // number the places of the layout's tiles first
        for (int i = 0; i < m_iFaces.length; i++)
        {
            if (i / CELLS < layout[(i / COLS) % ROWS].charAt(i % COLS) - '0')
                m_iFaces[i] = n++;
            else
                m_iFaces[i] = -1;
        }

        // a matching pair of faces for every two places, then shuffled
        int[] deck = new int[n];
        for (int k = 0; k < n; k += 2)
        {
            deck[k] = m_pCanvas.getRand(NUM_FACES);
            deck[k + 1] = deck[k];
            if (deck[k] >= FIRST_ZODIAC)
                deck[k + 1] = group(deck[k]) + m_pCanvas.getRand(GROUP_SIZE);
        }
        for (int k = n - 1; k > 0; k--)
        {
            int j = m_pCanvas.getRand(k + 1);
            int face = deck[k];
            deck[k] = deck[j];
            deck[j] = face;
        }
        for (int i = 0; i < m_iFaces.length; i++)
        {
            if (m_iFaces[i] >= 0)
                m_iFaces[i] = deck[m_iFaces[i]];
        }

        m_iTotalScore  = 0;
        m_iSelected    = -1;
        m_bTileBlocked = false;
        refill();
    }

    /**
     * Starts the match timer at full.
     */
    public void Play()
    {
        refill();
    }

    private void refill()
    {
        m_iTimeLeft = m_iMatchTime;
        m_bWarned   = false;
    }

    /**
     * Draws the board, lower layers first. Only when bUpdate is true does the match score run down
     * by one frame's time, and the warning sounds once when it falls to a fifth of full.
     */
    public void Update(Graphics g, boolean bUpdate)
    {
        if (bUpdate)
        {
            m_iTimeLeft = Math.max(0, m_iTimeLeft - m_iFrameTime);
            if (!m_bWarned && GetMatchScore() <= m_iMaxMatchScore / 5)
            {
                m_bWarned = true;
                m_pCanvas.startMM(m_pCanvas.m_sndWarning);
            }
        }

        g.drawImage(m_pCanvas.m_imgBackground, m_iX, m_iY, Graphics.TOP|Graphics.LEFT);
        for (int i = 0; i < m_iFaces.length; i++)
        {
            if (m_iFaces[i] >= 0)
            {
                int x = m_iBoardX + (i % COLS) * TILE_W - (i / CELLS) * LAYER_SHIFT;
                int y = m_iBoardY + ((i / COLS) % ROWS) * TILE_H - (i / CELLS) * LAYER_SHIFT;
                m_pCanvas.bitblt(g, x, y, TILE_W, TILE_H, m_pCanvas.m_imgTilesets, m_iFaces[i] * TILE_W, 0);
                if (i == m_iSelected)
                    g.drawImage(m_pCanvas.m_imgFrame, x, y, Graphics.TOP|Graphics.LEFT);
            }
        }
    }

    /**
     * The cursor shows a hand over a free tile, a stop sign over a tile that is not free and an
     * arrow over no tile.
     */
    public void UpdateMousePos(int x, int y)
    {
        int i = tileAt(x, y);
        if (i < 0)
            m_pCanvas.m_cursor.setImage(m_pCanvas.m_imgCursorArrow);
        else if (isFree(i))
            m_pCanvas.m_cursor.setImage(m_pCanvas.m_imgCursorHand);
        else
            m_pCanvas.m_cursor.setImage(m_pCanvas.m_imgCursorStop);
    }

    /**
     * Acts on the topmost tile under the point. The blocked flag set by a tile that is not free
     * lasts until the next click.
     */
    public void Click(int x, int y)
    {
        int i = tileAt(x, y);
        m_bTileBlocked = false;
        if (i < 0)
            return;

        if (!isFree(i))
        {
            m_bTileBlocked = true;
        }
        else if (m_iSelected < 0)
        {
            m_iSelected = i;
            m_pCanvas.startMM(m_pCanvas.m_sndTileSelect);
        }
        else if (i == m_iSelected)
        {
            m_iSelected = -1;
        }
        else if (group(m_iFaces[i]) == group(m_iFaces[m_iSelected]))
        {
            m_iFaces[i] = -1;
            m_iFaces[m_iSelected] = -1;
            m_iSelected = -1;
            m_iTotalScore += GetMatchScore();
            refill();
            m_pCanvas.startMM(m_pCanvas.m_sndTileMatch);
        }
        else
        {
            m_pCanvas.startMM(m_pCanvas.m_sndTileMiss);
        }
    }

    /**
     * Returns the index of the topmost tile whose drawn cell holds the point, or -1.
     */
    private int tileAt(int x, int y)
    {
        for (int l = LAYERS - 1; l >= 0; l--)
        {
            int dx = x - m_iBoardX + l * LAYER_SHIFT;
            int dy = y - m_iBoardY + l * LAYER_SHIFT;
            if (dx >= 0 && dy >= 0 && dx < COLS * TILE_W && dy < ROWS * TILE_H)
            {
                int i = l * CELLS + (dy / TILE_H) * COLS + dx / TILE_W;
                if (m_iFaces[i] >= 0)
                    return(i);
            }
        }
        return(-1);
    }

    /**
     * A tile is free when nothing lies on it and it can slide to the left or to the right.
     */
    private boolean isFree(int i)
    {
        int col = i % COLS;
        if (i + CELLS < m_iFaces.length && m_iFaces[i + CELLS] >= 0)
            return(false);
        return(col == 0 || m_iFaces[i - 1] < 0 || col == COLS - 1 || m_iFaces[i + 1] < 0);
    }

    /**
     * Faces match when their groups are the same: every zodiac face is one group, every death sign
     * another, and any other face is a group of its own.
     */
    private static int group(int face)
    {
        if (face >= FIRST_DEATH)
            return(FIRST_DEATH);
        if (face >= FIRST_ZODIAC)
            return(FIRST_ZODIAC);
        return(face);
    }

    public boolean IsTileBlocked()
    {
        return(m_bTileBlocked);
    }

    public int GetTotalScore()
    {
        return(m_iTotalScore);
    }

    public int GetMatchScore()
    {
        return(m_iTimeLeft * m_iMaxMatchScore / m_iMatchTime);
    }

    public boolean DoesPlayerWin()
    {
        for (int i = 0; i < m_iFaces.length; i++)
        {
            if (m_iFaces[i] >= 0)
                return(false);
        }
        return(true);
    }

    /**
     * Tiles are left but no two free tiles match.
     */
    public boolean DoesPlayerLose()
    {
        for (int a = 0; a < m_iFaces.length; a++)
        {
            if (m_iFaces[a] >= 0 && isFree(a))
            {
                for (int b = a + 1; b < m_iFaces.length; b++)
                {
                    if (m_iFaces[b] >= 0 && isFree(b) && group(m_iFaces[a]) == group(m_iFaces[b]))
                        return(false);
                }
            }
        }
        return(!DoesPlayerWin());
    }

    public boolean DoesPlayerOutOfTime()
    {
        return(GetMatchScore() == 0);
    }
}
