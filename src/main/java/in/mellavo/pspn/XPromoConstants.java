/*
 * Constants shared by the cross-promotion code. They cover preference names, a permission request
 * code, a resource reference, tracking and notification-channel names, and two parallel arrays
 * that pair package ids with numeric game ids.
 */
package in.mellavo.pspn;

public class XPromoConstants {

    public static final String PREF_CONTACTS_PERM = "contacts_permission";

    public static final int CONTACTS_REQUEST_ID = 3224;
    public static final String GLOBAL_SHARED_PREF = "wotr_pref";
    public final static int CountryCodes = R.xml.countryinfo;

    /**
     * This array is parallel to PSGAMEIDS, so entry i here belongs to entry i there. For example,
     * index 3 pairs "in.WordSearch.WordBliss" with 14, so both arrays must be edited together.
     */
    public static final String[] PSGamesPackageIds = {
            "in.mellavo.wordtrip",
            "in.mellavo.tripcross",
            "in.crossy.daily_crossword",
            "in.WordSearch.WordBliss",
            "in.cardgame.solitaire",
            "com.littleengine.wordpal",
            "in.crossword.wordplanet",
            "in.daily_puzzle.crossword",
            "in.mellavo.wordbingo",
            "in.tripeaks.solitaire",
            "in.mellavo.wordsearch"
    };

    /**
     * Both arrays hold 11 entries. The value 14 matches the row id DBHelper writes and the gameId
     * sent by XPromoIgniteHandler.
     */
    public static final int[] PSGAMEIDS = {
            9, //Wordtrip
            11, //Tripcross
            8, //Crossy
            14, //WordBliss
            16, //CardGame
            10, //WordPal
            15, //WordPlanet
            17, //Puzzly
            20, //Word Bingo
            18, //Tri Peaks
            22  //Word Search
    };

    public static final String GAME_ID_AS_STRING = "game_id";
    /**
     * The values of ALL_GAMES_DATA and CROSS_GAME_PROGRESS match DBHelper's column names.
     */
    public static final String ALL_GAMES_DATA = "allGamesData";
    public static final String LAST_UPDATE = "last_update";
    public static final String CROSS_GAME_PROGRESS = "crossGameProgress";

    public static final String TRACK_XPROMO = "XPROMO";
    /**
     * These two channel names are static but not final, so any code can reassign them.
     */
    public static String NOTIFICATION_CHANNEL_PUSH = "push_notif";
    public static String NOTIFICATION_CHANNEL_PUSH_NAME = "others";
}
