/**
 * Maps numeric text IDs to display strings for menus, status messages and help. Each TEXTID
 * constant is a position in every row of a private two-dimensional table, where the row is chosen
 * by the locale index and the column by the ID. getString is the only way in: it reads the row
 * fixed by currentLocale, which is 0, so only the first row is ever read. Both rows hold the same
 * 32 strings in the same order, so the IDs run from 0 to 31 without gaps.
 */
public class TextResources {
    // Different text resources ID
    public final static int TEXTID_RESUME = 0;
    /**
     * Each value must equal the position of its text in every locale row. Inserting a string in
     * the middle shifts all later IDs, so a new text is added by appending it to every row and
     * declaring a constant with the next number.
     */
    public final static int TEXTID_NEWGAME = 1;
    public final static int TEXTID_HIGHSCORES = 2;
    public final static int TEXTID_GAMECONTROLS = 3;
    public final static int TEXTID_HOWTOPLAY = 4;
    public final static int TEXTID_CREDITS = 5;
    public final static int TEXTID_QUIT = 6;
    public final static int TEXTID_LOADING = 7;
    public final static int TEXTID_PRESENTS = 8;
    /**
     * Index 9 holds "No More Matches" in both rows, so the game-over text shown is a no-moves
     * message rather than the words in the constant's name.
     */
    public final static int TEXTID_GAMEOVER = 9;
    public final static int TEXTID_YOUWIN = 10;
    public final static int TEXTID_TIMEISUP = 11;
    public final static int TEXTID_PRESSFIRETOSTART = 12;
    public final static int TEXTID_CONTROLS = 13;
    public final static int TEXTID_KEYS = 14;
    public final static int TEXTID_ACTION = 15;
    public final static int TEXTID_MOVEUP = 16;
    public final static int TEXTID_MOVEDOWN = 17;
    public final static int TEXTID_MOVELEFT = 18;
    public final static int TEXTID_MOVERIGHT = 19;
    /**
     * Index 20 holds "Select", not "Fire".
     */
    public final static int TEXTID_FIRE = 20;
    public final static int TEXTID_MENU = 21;
    public final static int TEXTID_ENTERYOURNAME = 22;
    public final static int TEXTID_OK = 23;
    /**
     * Index 24 holds "Actions", the same text as TEXTID_ACTION at index 15.
     */
    public final static int TEXTID_ACTIONS = 24;
    public final static int TEXTID_SCORE = 25;
    public final static int TEXTID_THATTILEISNOTFREE = 26;
    public final static int TEXTID_PAUSE = 27;
    public final static int TEXTID_PAUSED = 28;
    public final static int TEXTID_SOUNDON = 29;
    public final static int TEXTID_SOUNDOFF = 30;
    /**
     * Index 31 is the highest ID and the last entry in each row. Its text is a single string
     * joined at compile time from three literals, and it contains newline characters between its
     * paragraphs.
     */
    public final static int TEXTID_INSTRUCTION = 31;
    
    // Current locale for localization
    public static final int currentLocale = 0;
    
    // Resources for each locale
    private static final String[][] strings = new String[][] {
    
        // English
        new String[] {
            // Text resources  
            "Resume", 
            "New game", 
            "High scores", 
            "Game controls", 
            "How to play", 
            "Credits", 
            "Quit", 
            "Loading, please wait...",
            "Presents",
            "No More Matches",
            "You Win",
            "Time is up",
            "Press Fire to Start",
            "Controls",
            "Keys",
            "Actions",
            "Move up",
            "move down",
            "Move left",
            "Move right",
            "Select",
            "Menu",
            "Enter your name",
            "OK",
            "Actions",
            "Score",
            "That tile is not free",
            "Pause",
            "Paused",
            "Sound On",
            "Sound Off",
            "Stack Match is a Mahjongg like game. It comes with 1 tileset and 3 different layouts. The objective of the game is to remove as many tiles as possible and as quickly as possible.\nPlay Stack Match by clicking on pairs of matching free tiles. A tile is free if it can slide to the left or to the right without pushing another tile.\n" +
            "The cursor shape also indicates whether the tile is free or not. When you see two free tiles that match, click on one of them, then click on the other. They will be removed.\n" +
            "There are some tiles that don't look the same, but will match each other anyway: The zodiac tiles match each other, and the death sign tiles match each other."
        }, 
        
        new String[] {
            // Text resources  
            "Resume", 
            "New game", 
            "High scores", 
            "Game controls", 
            "How to play", 
            "Credits", 
            "Quit", 
            "Loading, please wait...",
            "Presents",
            "No More Matches",
            "You Win",
            "Time is up",
            "Press Fire to Start",
            "Controls",
            "Keys",
            "Actions",
            "Move up",
            "move down",
            "Move left",
            "Move right",
            "Select",
            "Menu",
            "Enter your name",
            "OK",
            "Actions",
            "Score",
            "That tile is not free",
            "Pause",
            "Paused",
            "Sound On",
            "Sound Off",
            "Stack Match is a Mahjongg like game. It comes with 1 tileset and 3 different layouts. The objective of the game is to remove as many tiles as possible and as quickly as possible.\nPlay Stack Match by clicking on pairs of matching free tiles. A tile is free if it can slide to the left or to the right without pushing another tile.\n" +
            "The cursor shape also indicates whether the tile is free or not. When you see two free tiles that match, click on one of them, then click on the other. They will be removed.\n" +
            "There are some tiles that don't look the same, but will match each other anyway: The zodiac tiles match each other, and the death sign tiles match each other."
        }
    };

    /**
     * Returns the text associated to the provided index.
     * 
     * @param textId The index of the text required
     * @return String    The desired text
     */
    public static String getString(final int textId) {
        // Reads the row for currentLocale and the column for textId. For example,
        // getString(TEXTID_GAMEOVER) returns strings[0][9], which is "No More Matches". No bounds
        // check is made, so any textId below 0 or above 31 throws ArrayIndexOutOfBoundsException.
        // Each call with the same ID returns the same String object from the table.
        return strings[currentLocale][textId];
    }
}
