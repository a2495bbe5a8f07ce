import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * Holds the game state together with fixed data tables. Static fields belong to the class, so they
 * persist across instances.
 */
public class GameScreen extends GameView {

    public static Font font;

    public static final String[] sfxNames = {"attack", "click", "defeat", "hurt", "theme", "victory"};

    /**
     * 3072 is 1024 plus 2048, so the first and fourth entries cover two bits at once.
     */
    public static final int[] keyMasks = {3072, 32, 64,
             3072, 64, 256};

    public static final int[] mapData = {0, 0, 0, 163, 141, 0, 175, 0, 140, 111, 0, 175, 111, 140, 110, 0, 0, 141, 175, 87, 0,
            175, 221, 55, 7, 1, 0, 0, 45, 44, 1, 45, 0, 45, 44, 1, 90, 0, 45, 44, 1, 0, 44, 45, 44, 1, 45, 44, 45, 44,
            1, 90, 44, 45, 44};

    /**
     * Static, so these values are shared by all instances and are not reset when a new GameScreen
     * is created.
     */
    public static boolean animStep = false;
    public static int stage = 0;
    /**
     * These three arrays each hold 18 entries and are static, so one copy is shared by every
     * GameScreen and survives when a new one is created.
     */
    public static boolean[] flags = new boolean[18];
    public static int[] counters = new int[18];
    public static boolean[] achievements = new boolean[18];

    public int state;
    public int nextState;
    public int menuIndex;
    public static int tickCount = 0;
    public int timeLimit = 60000;
    public boolean needsRepaint = true;
    public static int fallStep = 10;
    public boolean paused = false;
    public boolean muted = false;
    public static AnimatedSprite player;
    public boolean attacking = false;
    public AnimatedSprite target = null;
    public int dirX = 0;
    /**
     * Delays are in milliseconds; 3000 is 3 seconds and 12000 is 12 seconds.
     */
    public static int hurtDelayMs = 3000;
    public static int attackDelayMs = 12000;
    public static int dashSpeed = 6000;
    public static int idleTime = 12000;
    public static int accel = 2000;
    public static AnimatedSprite activeBoss = null;
    public static AnimatedSprite keyItem = null;
    public static AnimatedSprite actors = null;
    public static AnimatedSprite activeMinion = null;
    public boolean alive = false;
    public AnimatedSprite cornerSprite;
    public AnimatedSprite bridge;
    public AnimatedSprite centerSprite;
    /**
     * Captured when the object is constructed, not when play begins.
     */
    public long startTime = System.currentTimeMillis();
    public Random random = new Random();
    /**
     * Parallel arrays with 11 slots; an index means the same slot in both.
     */
    public int[] slotValues = new int[11];
    public int[] slotTimers = new int[11];
    public int tileSize = 16;
    public int step = 1;
    public int scrollX = 0;
    public int scrollY = 0;
    /**
     * iconX, iconY and iconOffsets are read by the same index and each have four entries; only the
     * offsets are per instance and mutable.
     */
    public static final int[] iconX = {30, 46, 102, 90};
    public static final int[] iconY = {87, 90, 98, 130};
    public int[] iconOffsets = {0, -2, -1, -3};
    public AnimatedSprite[] groundTiles;
    public int selection;
    /**
     * Copied once when the class loads, so later changes to layoutBase do not reach this constant.
     */
    public static final int baseHeight = layoutBase;
    public int messageTime = 4000;
    /**
     * In the MIDP Font constants, 32 is the monospace face, 5 is bold (1) plus underlined (4), and
     * 8 is the small size.
     */
    public Font underlinedFont = Font.getFont(32, 5, 8);
    public Font plainFont = Font.getFont(32, 0, 8);
    public boolean messageShown = false;
    public int messageTimer = 0;
    public static final Font smallFont = Font.getFont(32, 0, 8);
    /**
     * Measured once when the class loads; the font never changes, so the height needs no
     * recalculation.
     */
    public static final int smallFontHeight = smallFont.getHeight();
    public int introLine = 0;
    public int introTimer = 0;
    public boolean introDone = false;
    // positions of the stations on the world map
    public static final int[] mapPointX = {108, 114, 119, 114, 103, 90};
    /**
     * Paired by index with mapPointX; both must keep six entries to match mapPointVisited.
     */
    public static final int[] mapPointY = {12, 16, 30, 43, 51, 56};
    /**
     * The array reference is final but its contents can still change, and being static, visited
     * marks carry over to every instance.
     */
    public static final boolean[] mapPointVisited = new boolean[6];
    public int mapCursor = 0;
    public int mapTimer = 0;
    public boolean mapShown = false;
    public int mapFrame = 0;
    /**
     * Monospace bold at size 0, which is the medium size, so it is taller than the small fonts
     * around it.
     */
    public static final Font boldFont = Font.getFont(32, 1, 0);
    public static final Font menuFont = Font.getFont(32, 0, 8);
    public int menuScroll = 0;
    public byte[] saveData;
    public boolean soundOn = true;
    /**
     * Two entries, one for each axis.
     */
    public int[] cameraPos = new int[2];
    public int cameraOffset = -24;
    public int cameraTarget = 0;
    public int health = 100;
    public int maxHp = 100;
    public int experience = 0;
    public int level = 0;
    public AnimatedSprite carriedItem = null;
    public int attackPower = 10;
    public int armor = 0;
    public int weapon = 0;
    /**
     * These three tables are indexed together and must keep the same length, 13 now; for example,
     * index 9 gives 1000 health, 200 experience and 25 damage.
     */
    public static final int[] enemyHealth = {100, 200, 300, 250, 350, 450, 300, 400, 500, 1000, 150, 3000, 4000};
    public static final int[] enemyXp = {10, 20, 30, 25, 35, 45, 30, 40, 50, 200, 15, 300, 300};
    public static final int[] enemyDamage = {5, 5, 8, 10, 10, 12, 10, 10, 15, 25, 35, 8, 45};
    public static int maxProjectiles = 30;
    /**
     * Sized from maxProjectiles when each instance is built; changing maxProjectiles afterwards
     * does not resize arrays that already exist.
     */
    public AnimatedSprite[] projectiles = new AnimatedSprite[maxProjectiles];
    /**
     * Fixed capacities: at most 10 enemies and 5 effects can be stored at once.
     */
    public AnimatedSprite[] enemies = new AnimatedSprite[10];
    public AnimatedSprite[] effects = new AnimatedSprite[5];
    /**
     * Each row lists 0 to 4 exactly once, in a different order.
     */
    public static final int[][] spawnOrders = {{0, 3, 2, 1, 4}, {1, 4, 0, 3, 2}, {2, 0, 4, 1, 3}};
    public int spawnIndex = 0;
    public static final int[] bossLevels = {4};
    /**
     * Starts at -1, which lies outside every array index.
     */
    public int currentLevel = -1;
    public int levelWidth;
    public int levelHeight;
    public int levelObjects;
    public int viewX = 0;
    public int viewY = 0;
    public int cooldown = 0;
    public int jumpPower = 5;
    public int jumpTimer = 0;
    public int walkSpeed = 2;
    public AnimatedSprite doorway;
    public AnimatedSprite chest;
    public AnimatedSprite levelUpEffect;
    public AnimatedSprite damageEffect;
    public static final int[] walkCycle = {0, 1, 2, 3, 2, 1};
    public int walkFrame = 0;
    public static final Font dialogFont = Font.getFont(32, 0, 8);
    public static final int dialogLineHeight = dialogFont.getHeight();
    public boolean dialogOpen = false;
    public boolean dialogDone = false;
    public static final Font storyFont = Font.getFont(32, 0, 8);
    public static final int storyLineHeight = storyFont.getHeight();
    public int storyScroll = 0;
    public int hallOfFamePos = -1;
    public int nameCursor = 0;
    /**
     * Reads playerName while the object is being built, so playerName must already be non-null
     * when a GameScreen is constructed.
     */
    public char[] labelChars = playerName.toCharArray();
    /**
     * Sized from labelChars, so this field must stay declared after labelChars; if the order were
     * swapped, labelChars would still be null here.
     */
    public int[] charWidths = new int[labelChars.length];
    public long lastKeyTime = 0L;
    public int lastKey = -1;
    public AnimatedSprite signboard = null;
    public int signLine = 0;
    /**
     * Face 0 is the system face, not monospace like the other fonts here; the extra 2 pixels add
     * spacing between HUD lines.
     */
    public static final Font hudFont = Font.getFont(0, 0, 8);
    public static final int hudLineHeight = hudFont.getHeight() + 2;
    public static final int[] groundTypes = {1, 1, 0, 0, 3, 3, 3, 3, 4, 4};
    public static final int[] platformTypes = {3, 3, 4, 4, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4};
    /**
     * Holds the values 1 to 18 in order, one for each of the 18 flag, counter and achievement
     * slots.
     */
    public static final int[] resourceIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * 60 bytes in five 12-byte records; every record has 1 and 8 at its third and fourth byte, so
     * keep that stride if you edit it.
     */
    public byte[] defaultSave = {0, 0, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 1, 8, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 26, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0};
    public int[] tileLayout = {9, 2, 1, 9, 2, -1, 9, 5, -1, 9, 2, 4, 9, 2, 5, 9, 2, -1, 9, 2, -1, 9, 2, 41, 9, 2, 42, 8, 2, 10,
            8, 2, 11, 5, 5, 12, 8, 2, 13, 5, 5, 14, 8, 2, 15, 8, 2, 16, 5, 5, 17, 8, 2, 18, 8, 2, 19, 5, 5, 20, 8, 2,
            -2, 8, 2, 22, 8, 2, -3, 8, 5, -1, 6, 2, 25, 5, 5, 26, 6, 2, 27, 5, 5, 28, 6, 2, 29, 5, 5, 30, 6, 2, 31, 6,
            2, 32, 5, 5, 33, 6, 2, 34, 6, 2, 35, 5, 5, 36, 6, 2, 37, 5, 5, -4, 6, 2, -1, 6, 2, -5, 6, 2, -1, 9, 2, -1,
            9, 2, -1, 7, 2, 44, 5, 5, 45, 7, 2, 46, 5, 5, 47, 7, 2, 48, 7, 2, 49, 5, 5, -1, 10, 2, 51, 10, 2, 52, 5, 5,
            53, 10, 2, 54, 5, 5, 55, 10, 2, 56, 10, 2, 57, 10, 2, 58, 5, 5, 59, 10, 2, 60, 10, 2, 61, 10, 2, -1, 10, 2,
            -6, 9, 2, 64, 9, 2, 65, 9, 2, -1};
    public int[] levelHeader = {0, 0, 0, 0, 0, 0, 3, 38, -1, 3, 42, -1, 3, 50, -1, 3, 62, -1, 11, 0, 0, 10, 9};
    public static final String[] imageNames = {"pack/interface", "pack/popup", "cp/buff_a", "cp/panel", "menu/scroll",
            "cp/icon_e", "cp/levelbox", "cp/buff_h", "cp/icon_h", "cp/scorebox", "cp/buff_w", "fx/damage-heal",
            "fx/dizzy", "fx/effect", "fx/soru", "items/acilankapi_leveldisi", "items/acilankapi_levelici",
            "items/armor", "items/broadsword", "items/buffs", "items/dagger", "items/healingpotion", "items/hut1",
            "items/key", "items/scroll", "items/signsoru", "items/signunlem", "items/sword", "items/yasliamca",
            "pl/bridge_end", "pl/bridge_start", "pl/bridge_unit", "pl/bridge_vanish", "pl/deco_buyukagac",
            "pl/deco_kucukagac", "pl/deco_mantarbuyuk", "pl/deco_mantarkucuk", "pl/deco_tas1", "pl/deco_tas2",
            "pl/elevator_end", "pl/elevator_start", "pl/elevator_unit1", "pl/elevator_unit2", "pl/elevator_unit3",
            "pl/gamebg", "pl/swamp_unit", "pl/maneating_bottomflower", "pl/maneating_bottomstart",
            "pl/maneating_topflower", "pl/maneating_topstart", "pl/platform_end", "pl/platform_start",
            "pl/platform_unit1", "pl/platform_unit2", "pl/platform_unit3", "pl/platform_vanish", "pl/rope_unit",
            "pl/ground_start3", "pl/ground_end3", "pl/ground_unit3", "pl/ground_start6", "pl/ground_end6",
            "pl/ground_unit6", "pl/ground_start9", "pl/ground_end9", "pl/ground_unit9", "spr/protfairy",
            "spr/bossfairy", "spr/male", "menu/map", "fx/font", "spr/ok", "spr/magic1", "scroll/corner", "scroll/side",
            "scroll/center", "spr/ok2", "menu/flag_center", "menu/flag_side", "menu/titles", "spr/level-up",
            "pl/maneating_unit", "spr/light", "items/friend_fairy"};
    public int[] currentLevelData;
    // object placement data of the individual levels
    public int[] level1Data = {94, 0, 103, -1, 103, 9, 103, 1, 103, 12, 103, 9};
    public int[] level2Data = {47, 0, 209, -1, 3, 0, 1, -1, 1, 9, 1, 0, 1, 12, 1, 10, 209, 9, 209, 2, 209, 12, 209, 11, 77, 10,
            77, 3, 77, 12, 77, 12};
    public int[] level3Data = {7, 0, 4, -1, 2, 12, 2, 2, 4, 9, 4, 1, 4, 12, 4, 13};
    public int[] level4Data = {211, 0, 208, -1, 23, 12, 23, 3, 208, 9, 208, 4, 208, 12, 208, 14};
    public int[] level5Data = {258, 3, 92, -1, 258, 3, 95, -1, 258, 3, 99, -1, 258, 3, 102, -1, 258, 3, 106, -1, 258, 3, 108,
            -1, 258, 3, 111, -1, 258, 3, 114, -1, 258, 3, 116, -1, 258, 3, 118, -1, 258, 3, 121, -1, 258, 3, 123, -1,
            258, 3, 126, -1, 4, 0, 253, -1, 11, 0, 6, -1, 6, 9, 6, 3, 6, 12, 6, 15, 251, 10, 251, 6, 251, 12, 251, 16,
            253, 9, 253, 5, 253, 12, 253, 17};
    public int[] level6Data = {3, 0, 1, -1, 38, 8, 51, 21, 42, 8, 51, 23, 1, 9, 1, 4, 1, 12, 1, 18};
    public int[] level7Data = {67, 6, 67, -1, 70, 6, 70, -1, 72, 6, 72, -1, 74, 6, 74, -1, 76, 6, 76, -1, 79, 6, 79, -1, 82, 6,
            82, -1, 85, 6, 85, -1, 89, 6, 89, -1, 92, 6, 92, -1, 102, 6, 102, -1, 105, 6, 105, -1, 108, 6, 108, -1, 111,
            6, 111, -1, 115, 6, 115, -1, 119, 6, 119, -1, 122, 6, 122, -1, 126, 6, 126, -1, 129, 6, 129, -1, 135, 6,
            135, -1, 139, 6, 139, -1, 146, 6, 146, -1, 150, 6, 150, -1, 10, 0, 7, -1, 7, 9, 7, 7, 7, 12, 7, 19, 304, 9,
            304, 8, 304, 12, 304, 20};
    public int[] level8Data = {14, 0, 9, -1, 15, 12, 15, 4, 9, 9, 9, 6, 9, 12, 9, 21, 329, 10, 329, 9, 329, 12, 329, 22};
    public int[] level9Data = {6, 0, 3, -1, 3, 9, 3, 6, 3, 12, 3, 23, 46, 12, 46, 5, 34, 7, 46, -1, 36, 7, 46, -1, 37, 7, 46,
            -1, 38, 7, 46, -1, 40, 7, 46, -1, 41, 7, 46, -1, 42, 7, 46, -1, 43, 7, 46, -1};
    public int[] level10Data = {137, 0, 41, -1, 41, 9, 41, 10, 41, 12, 41, 24, 72, 9, 72, 11, 72, 12, 72, 25, 129, 10, 129, 12,
            129, 12, 129, 26, 50, 8, 30, 38, 62, 8, 30, 40};
    public int[] level11Data = {94, 0, 92, -1, 92, 9, 92, 9, 92, 12, 92, 34, 92, 12, 92, 27, 255, 12, 255, 6};
    public int[] level12Data = {158, 3, 45, -1, 158, 3, 47, -1, 158, 3, 49, -1, 158, 3, 51, -1, 158, 3, 54, -1, 158, 3, 57, -1,
            5, 0, 2, -1, 2, 9, 2, 9, 2, 12, 2, 28, 171, 12, 171, 7, 171, 12, 171, 33};
    public int[] level13Data = {152, 5, 152, -1, 156, 5, 156, -1, 159, 5, 159, -1, 164, 5, 164, -1, 167, 5, 167, -1, 170, 5,
            170, -1, 173, 5, 173, -1, 175, 5, 175, -1, 177, 5, 177, -1, 182, 5, 182, -1, 185, 5, 185, -1, 188, 5, 188,
            -1, 190, 5, 190, -1, 193, 5, 193, -1, 195, 5, 195, -1, 197, 5, 197, -1, 199, 5, 199, -1, 202, 5, 202, -1,
            213, 5, 213, -1, 217, 5, 217, -1, 220, 5, 220, -1, 225, 5, 225, -1, 229, 5, 229, -1, 232, 5, 232, -1, 235,
            5, 235, -1, 238, 5, 238, -1, 248, 5, 248, -1, 252, 5, 252, -1, 259, 5, 259, -1, 261, 5, 261, -1, 263, 5,
            263, -1, 265, 5, 265, -1, 288, 5, 288, -1, 292, 5, 292, -1, 296, 5, 296, -1, 347, 0, 100, -1, 100, 9, 100,
            13, 100, 12, 100, 29, 345, 9, 345, 14, 345, 12, 345, 30};
    public int[] level14Data = {3, 0, 1, -1, 173, 12, 173, 8, 1, 9, 1, 12, 1, 12, 1, 31};
    public int[] level15Data = {7, 0, 4, -1, 4, 9, 4, 12, 4, 12, 4, 31, 17, 7, 32, -1, 19, 7, 32, -1, 22, 7, 32, -1, 23, 7, 32,
            -1, 24, 7, 32, -1, 25, 7, 32, -1, 27, 7, 32, -1, 28, 7, 32, -1, 32, 7, 32, 62};
    public int[] objectTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 77, -1, 0, 4, 0, 251, -1, 0, 6, 0, 304, -1, 0, 7, 0, 329,
            -1, 0, 9, 0, 72, -1, 0, 9, 0, 129, -1, 0, 12, 0, 345, -1, 0, 1, 4, 1, 0, 0, 0, 4, 103, 0, 0, 2, 4, 4, 0, 0,
            3, 4, 2, 1, 0, 1, 4, 209, 0, 0, 4, 4, 6, 0, 0, 3, 4, 208, 0, 0, 6, 4, 1, 1, 0, 5, 4, 1, 0, 0, 4, 4, 253, 0,
            0, 7, 4, 9, 0, 0, 8, 4, 3, 0, 0, 6, 4, 7, 0, 0, 9, 4, 6, 1, 0, 6, 4, 304, 0, 0, 10, 4, 92, 0, 0, 11, 4, 2,
            0, 0, 12, 4, 16, 0, 0, 9, 4, 41, 0, 0, 9, 4, 72, 0, 0, 13, 4, 1, 0, 0, 14, 4, 4, 0, 0, 12, 4, 100, 0, 0, 12,
            4, 345, 0, 0, 9, 8, 30, 39, 0, 9, 8, 30, 38};
    /**
     * Not final, so an instance can replace its labels; both menus start with the sound label set
     * to On, consistent with soundOn starting true.
     */
    public String[] mainMenuItems = {"New Game", "Continue", "Sound On", "Highscores", "Help", "Exit Game"};
    public String[] pauseMenuItems = {"Continue", "Sound On", "Help", "Exit"};
    /**
     * Titles and chapterTexts are paired by index, five chapters each.
     */
    public static final String[] chapterTitles = {"A Lost Key", "An Old Man", "Revenge", "A friendly Foe", "The Shadow Priest"};
    /**
     * Lines are already wrapped to about 30 characters for display; trailing spaces and leading
     * ellipses are part of the text.
     */
    public static final String[][] chapterTexts = {{"You open your eyes and look", "around. To the north the path",
            "leads to the smoking ruins of ", "what was once a small town", "To the south the path leads",
            "directly into the forest. You", "hesitate but a voice inside you", "says: \"Go south.\" ... You start",
            "walking towards the forest."},
            {"So this old man was trapped in", "this forest because of them", "forest fairies! Strange ... You",
            "can not recall any hostile ", "memories about the fairies. ", "They lived in peace with the",
            "people of the world. But times", "seem to have changed ... you", "continue along the path. "},
            {"You slowly continue along the", "forest path ... it is getting", "darker ... You think about the",
            "words of the old man. Dark", "Light?! What strange story was", "that. The balance of the world",
            "is out of hand. Because of this", "evil fairy priest?! Who cares", "about the world when you",
            "seek revenge for your people", "... the sooner you face this", "priest the better ... "},
            {"This evil fellow is slain! What", "strange creatures these fairies are! ", "Now that the keyholder is",
            "wasted and the path to the", "Shadow Priest is open you feel", "that your life has regained its",
            "meaning ... you now have a", "destiny ... you continue along", "the path. "},
            {"Your new armour shines in", "glory. Your broad-", "sword is in your hands ... well-",
            "balanced and almost weightless", " ... You started as a peasant and", "now you stand at the turning",
            "point of your life ... you feel", "that you are ready to face the", "evil priest and restore justice",
            "... you hold your head high", "and approach the inner section", "of the forest. "}};
    public static final String[] endingText = {"As you step outside the", "darkwoods your body is still",
            "trembling from the combat with", "the fairy priest. You twinkle at", "the sky and stumble along the",
            "road. [to be continued] "};
    public static final String[] deathText = {"You fall to the ground ...", "As the laughter of your enemies",
            "fades away, you lose yourself", "in darkness ... you are dead!"};
    /**
     * Empty strings are blank lines between paragraphs; the key list near the end describes the
     * controls, so keep it in step with any change to the input handling.
     */
    public static final String[] helpText = {"Dark Light takes place in a", "fantasy world that ha lost its",
            "order. What was good can now be", "evil, What was light can now", "be darkness.",
            "Your goal is to lead your hero", "through various regions of this", "world and proceed on your path",
            "to restore the order of the", "world.", "Part I starts in the huge", "fairy forest. Our hero has to",
            "face all kinds of obstacles", "and enemies along his way.", "Maybe you can change the fate",
            "of this world? Good Luck!", "", "A few hints on the way: To", "open doors you have to find",
            "the right keys. They might", "be hidden very well, so look", "out carefully.",
            "You have to fight many enemies", "and as you gain experience", "and find armours and weapons",
            "your character will get", "stronger and stronger.", "Try to speak to friendly",
            "characters, as they might give", "valuable clues. You can control", "your hero by using these keys:", "",
            "[2] or [up] to climb up, read", "signs, enter doorways or speak", "to characters,",
            "[4] or [left] to walk left,", "[6] or [right] to walk right,", "[8] or [down] to crouch, climb",
            "down or to pick up stuff,", "[5] or [fire] to attack and", "[1] or [3] to jump.", "",
            "To access the options menu", "press your phone's [softkeys]"};
    // characters selectable when entering a name
    public static final int[] keyCodes = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
            85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113,
            114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    /**
     * The prompt names the 5 and # keys, so it must change along with the name-entry handling.
     */
    public static final String[] hallOfFameText = {"Congratulations!", "You have entered the hall", "of fame. Please use 5 or #",
            "to enter your name:"};
}
