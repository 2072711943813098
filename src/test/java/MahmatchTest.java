/*
 * Each test reaches the menu through Phone, then either drives a Mahmatch directly with Click,
 * Reset and the Does* checks, or hands one to the canvas and plays it with held keys and Fire.
 * Boards from board() replace the dealt faces, so every free tile and every match is known. x()
 * and y() turn a layer and cell into the screen point the cursor or a click must reach, assuming
 * the 176 by 208 area that model() passes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The tile-matching game that New game plays, run in MicroEmulator's headless device.
 */
public class MahmatchTest extends Phone
{
    /** A board holding only the given tiles, each as layer, row, column and face. */
    static int[] board(int... tiles)
    {
        // Same size and index order as the model's array, (layer * 8 + row) * 10 + col, so layer
        // 0, row 3, column 3 is index 33.
        int[] faces = new int[3 * 8 * 10];
        java.util.Arrays.fill(faces, -1);
        for (int k = 0; k < tiles.length; k += 4)
            faces[(tiles[k] * 8 + tiles[k + 1]) * 10 + tiles[k + 2]] = tiles[k + 3];
        return faces;
    }

    /** The screen point in the middle of the tile's cell. */
    static int x(int layer, int col)
    {
        // With a 176 wide area the board starts (176 - 10 * 16) / 2 = 8 pixels in; each column
        // adds 16, each layer moves 3 left, and the last 8 is half a tile.
        return m_canvas.m_relX + 8 + col * 16 - layer * 3 + 8;
    }

    static int y(int layer, int row)
    {
        // Same for rows: (208 - 8 * 20) / 2 = 24 pixels down, 20 per row, 3 up per layer, and 10
        // for half a tile's height.
        return m_canvas.m_relY + 24 + row * 20 - layer * 3 + 10;
    }

    static int tiles(int[] faces)
    {
        int n = 0;
        for (int i = 0; i < faces.length; i++)
            n += faces[i] >= 0 ? 1 : 0;
        return n;
    }

    /** From the menu, with the given model in place of the canvas's. */
    static Mahmatch newGame(Mahmatch m) throws Exception
    {
        m_canvas.m_mahmatch = m;
        press(Canvas.FIRE);
        waitFor("play", () -> m_canvas.getGameState() == PLAY);
        return m;
    }

    static Mahmatch model(int iMatchTime)
    {
        // Layout 0, a full match score of 50 and 50 updates a second, so each updating frame takes
        // 20 ms; with 30000 ms one frame already drops the score to 29980 * 50 / 30000 = 49.
        return new Mahmatch(0, m_canvas, m_canvas.m_relX, m_canvas.m_relY, 176, 208, 50, iMatchTime, 50);
    }

    @Test
    public void newGameDealsAFullBoard() throws Exception
    {
        toMenu("Ann");
        press(Canvas.FIRE);
        waitFor("play", () -> m_canvas.getGameState() == PLAY);
        int n = tiles(m_canvas.m_mahmatch.m_iFaces);
        // The three layouts hold 56, 64 and 56 tiles, whichever one the canvas dealt.
        assertTrue(n == 56 || n == 64);
        assertEquals(0, m_canvas.m_mahmatch.GetTotalScore());
    }

    @Test
    public void theThreeLayoutsDifferAndDealPairs() throws Exception
    {
        toMenu("Ann");
        Mahmatch m = model(30000);
        String[] shapes = new String[3];
        for (int layout = 0; layout < 3; layout++)
        {
            m.Reset(layout);
            shapes[layout] = "";
            int[] groups = new int[16];
            for (int i = 0; i < m.m_iFaces.length; i++)
            {
                int face = m.m_iFaces[i];
                shapes[layout] += face >= 0 ? '#' : '.';
                if (face >= 0)
                    groups[face >= 13 ? 13 : face >= 10 ? 10 : face]++;
            }
            for (int g = 0; g < groups.length; g++)
                assertEquals(0, groups[g] % 2);
            assertFalse(m.DoesPlayerLose());
        }
        assertNotEquals(shapes[0], shapes[1]);
        assertNotEquals(shapes[1], shapes[2]);
        assertNotEquals(shapes[0], shapes[2]);
    }

    @Test
    public void keysMoveTheCursorAndFireRemovesAFreeMatchingPair() throws Exception
    {
        toMenu("Ann");
        Mahmatch m = newGame(model(30000));
        // Row 3 holds faces 0, 1, 1, 0 in columns 3 to 6, so only the two ends are free and only
        // they match each other.
        m.m_iFaces = board(0, 3, 3, 0,  0, 3, 4, 1,  0, 3, 5, 1,  0, 3, 6, 0);
        hold(Canvas.LEFT, () -> m_canvas.m_cursor.getSpotX() <= x(0, 3));
        hold(Canvas.UP, () -> m_canvas.m_cursor.getSpotY() <= y(0, 3));
        waitFor("hand cursor", () -> cursor() == m_canvas.m_imgCursorHand);
        press(Canvas.FIRE);
        assertEquals(33, m.m_iSelected);
        hold(Canvas.RIGHT, () -> m_canvas.m_cursor.getSpotX() >= x(0, 4));
        // Column 4 has tiles on both sides, so it is not free.
        waitFor("stop cursor", () -> cursor() == m_canvas.m_imgCursorStop);
        hold(Canvas.RIGHT, () -> m_canvas.m_cursor.getSpotX() >= x(0, 6));
        press(Canvas.FIRE);
        assertEquals(2, tiles(m.m_iFaces));
        assertTrue(m.GetTotalScore() > 40);
        // The match refilled the score to 50; the delta of 1 allows one 20 ms frame of run-down.
        assertEquals(50, m.GetMatchScore(), 1);
        hold(Canvas.DOWN, () -> m_canvas.m_cursor.getSpotY() >= y(0, 5));
        waitFor("arrow cursor", () -> cursor() == m_canvas.m_imgCursorArrow);
    }

    static Object cursor()
    {
        return field(m_canvas.m_cursor, "m_imgCursor");
    }

    @Test
    public void onlyFreeTilesAreTakenAndOnlyMatchingPairsGo() throws Exception
    {
        toMenu("Ann");
        Mahmatch m = model(30000);
        // c4 is hemmed in on both sides, c7 is under another tile
        m.m_iFaces = board(0, 3, 3, 0,  0, 3, 4, 0,  0, 3, 5, 1,  0, 3, 7, 0,  1, 3, 7, 2);
        m.Click(x(0, 4), y(0, 3));
        assertTrue(m.IsTileBlocked());
        // The upper tile is drawn 3 pixels up and left, so this point in the lower right of column
        // 7 lies outside the layer 1 tile's cell and tileAt reaches the covered tile below.
        m.Click(x(0, 7) + 6, y(0, 3) + 8);
        assertTrue(m.IsTileBlocked());
        m.Click(x(0, 3), y(0, 3));
        assertFalse(m.IsTileBlocked());
        // Faces 0 and 1 don't match: nothing goes, the score stays 0 and column 3 stays selected
        // for the next click.
        m.Click(x(0, 5), y(0, 3));
        assertEquals(5, tiles(m.m_iFaces));
        assertEquals(0, m.GetTotalScore());
        m.Click(x(0, 3), y(0, 3));
        assertEquals(-1, m.m_iSelected);
    }

    @Test
    public void zodiacsMatchEachOtherAndSoDoDeathSigns() throws Exception
    {
        toMenu("Ann");
        Mahmatch m = model(30000);
        // Each entry is two faces and 1 when they match; the two tiles sit alone, both free, so
        // only a match keeps DoesPlayerLose false.
        int[][] pairs = {{10, 12, 1}, {13, 15, 1}, {12, 13, 0}, {3, 3, 1}, {3, 4, 0}, {9, 10, 0}};
        for (int[] p : pairs)
        {
            m.m_iFaces = board(0, 2, 2, p[0],  0, 2, 7, p[1]);
            assertEquals(p[2] == 0, m.DoesPlayerLose());
        }
    }

    /** Takes the tiles at the columns of row 3 with the keys, one Fire each. */
    static void fireAt(int... cols) throws Exception
    {
        // Holding left until the spot is at or past the centre, then right, leaves the cursor at
        // or just right of the column's centre from either side.
        hold(Canvas.UP, () -> m_canvas.m_cursor.getSpotY() <= y(0, 3));
        for (int col : cols)
        {
            hold(Canvas.LEFT, () -> m_canvas.m_cursor.getSpotX() <= x(0, col));
            hold(Canvas.RIGHT, () -> m_canvas.m_cursor.getSpotX() >= x(0, col));
            press(Canvas.FIRE);
        }
    }

    /** The screen stays on the state until Fire, then goes to the next. */
    static void untilFire(String what, int state, int next) throws Exception
    {
        waitFor(what, () -> m_canvas.getGameState() == state);
        Thread.sleep(300);
        assertEquals(state, m_canvas.getGameState());
        press(Canvas.FIRE);
        waitFor("the next screen", () -> m_canvas.getGameState() == next);
    }

    @Test
    public void aClearedBoardWinsThenCreditsThenHighScoresEachUntilFire() throws Exception
    {
        toMenu("Ann");
        Mahmatch m = newGame(model(30000));
        m.m_iFaces = board(0, 3, 3, 0,  0, 3, 6, 0);
        fireAt(3, 6);
        assertEquals(WIN, m_canvas.getGameState());
        assertTrue(m.DoesPlayerWin());
        untilFire("credits", CREDITS, HIGHSCORES);
        untilFire("high scores", HIGHSCORES, MENU);
    }

    @Test
    public void noFreePairLeftLosesAndATopScoreShowsUntilFireThenTheMenuOnNewGame() throws Exception
    {
        toMenu("Ann");
        Mahmatch m = newGame(model(30000));
        // After columns 3 and 6 go, faces 1 and 2 are left free but don't match.
        m.m_iFaces = board(0, 3, 3, 0,  0, 3, 4, 1,  0, 3, 5, 2,  0, 3, 6, 0);
        fireAt(3, 6);
        assertEquals(GAMEOVER, m_canvas.getGameState());
        assertTrue(m.DoesPlayerLose());
        untilFire("high scores", HIGHSCORES, MENU);
        press(Canvas.FIRE);
        waitFor("new game", () -> m_canvas.getGameState() == PLAY);
    }

    @Test
    public void theMatchScoreRunningOutIsTimeUp() throws Exception
    {
        toMenu("Ann");
        // 500 ms of match time at 20 ms a frame runs the score to 0 after 25 updating frames.
        Mahmatch m = newGame(model(500));
        waitFor("game over", () -> m_canvas.getGameState() == GAMEOVER);
        assertTrue(m.DoesPlayerOutOfTime());
        assertFalse(m.DoesPlayerLose());
        // a score of 0 doesn't beat the last high score
        waitFor("menu", () -> m_canvas.getGameState() == MENU);
    }

    @Test
    public void poundPausesTheTimer() throws Exception
    {
        toMenu("Ann");
        Mahmatch m = newGame(model(5000));
        key(Canvas.KEY_POUND);
        int score = m.GetMatchScore();
        Thread.sleep(400);
        assertEquals(score, m.GetMatchScore());
        key(Canvas.KEY_POUND);
        waitFor("timer", () -> m.GetMatchScore() < score);
    }

    @Test
    public void starGoesToTheMenuAndResumeReturnsToTheSameGame() throws Exception
    {
        toMenu("Ann");
        Mahmatch m = newGame(model(30000));
        // A copy, so the check compares the faces themselves and not just the same array.
        int[] faces = m.m_iFaces.clone();
        key(Canvas.KEY_STAR);
        waitFor("menu", () -> m_canvas.getGameState() == MENU);
        press(Canvas.FIRE);
        waitFor("play", () -> m_canvas.getGameState() == PLAY);
        assertSame(m, m_canvas.m_mahmatch);
        assertArrayEquals(faces, m.m_iFaces);
    }
}
