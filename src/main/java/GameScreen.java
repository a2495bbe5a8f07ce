/*
 * Runs a side-scrolling action game as a screen state machine: renderFrame reads the static stage,
 * calls that stage's init method while achievements[stage] is false, and calls its update method
 * on later frames. enterState moves between stages through a column-wipe stage, 17, which hands
 * over to nextState when it finishes. A level is read from a map resource as four-byte records and
 * turned into a doubly linked actor chain. Each frame, updateFrame advances the player, camera,
 * visible window, actors and shots, then draws them in a fixed layer order. Event tables map ids
 * to runEvent actions that open doors, load levels, start dialogs and end the game.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen-wide state sits in static fields: stage, the three per-stage arrays, player and the four
 * chain pointers. Every instance reads and changes the same values.
 */
public class GameScreen extends GameView {

    /**
     * Assigned only in initGame. drawMenu and paintHallOfFame set it as the current font, so both
     * depend on initGame having run first.
     */
    public static Font font;

    /**
     * Sounds are played and stopped by these names. resetLevel walks this array by index and loads
     * entry k with sfxLengths[k].
     */
    public static final String[] sfxNames = {"attack", "click", "defeat", "hurt", "theme", "victory"};

    /**
     * The most bytes read from each sound file, in sfxNames order (see loadSound).
     */
    public static final int[] sfxLengths = {3072, 32, 64,
             3072, 64, 256};

    /**
     * Eleven labels of five ints each. Labels 0 to 4 cut regions from resource 0,
     * "pack/interface". Labels 5 to 10 cut 45 by 44 cells from resource 1, "pack/popup", laid out
     * three across and two down. The dialog speaker ids 5 to 10 in dialogScript select those
     * cells.
     */
    public static final int[] labelRegions = {0, 0, 0, 163, 141, 0, 175, 0, 140, 111, 0, 175, 111, 140, 110, 0, 0, 141, 175, 87, 0,
            175, 221, 55, 7, 1, 0, 0, 45, 44, 1, 45, 0, 45, 44, 1, 90, 0, 45, 44, 1, 0, 44, 45, 44, 1, 45, 44, 45, 44,
            1, 90, 44, 45, 44};

    public static boolean animStep = false;
    /**
     * Index of the current screen. renderFrame switches on it, and it indexes achievements,
     * counters and flags. Values with no case, such as 5, fall into the default branch and do
     * nothing.
     */
    public static int stage = 0;
    public static boolean[] flags = new boolean[18];
    /**
     * Per-stage frame counters. updateMenu uses its slot for the scroll opening, updateLevelMap
     * uses its slot for blinking, and the end screens use theirs to wait 30 frames before
     * accepting keys. enterState with reset zeroes the old stage's slot and the new stage's slot.
     */
    public static int[] counters = new int[18];
    /**
     * Per-stage "initialised" flags read by renderFrame: false runs the stage's init method, which
     * sets the flag true, and true runs the update method. A caller forces a stage to reinitialise
     * by clearing its slot, e.g. achievements[9] = false before a level is entered so resetLevel
     * rebuilds it.
     */
    public static boolean[] achievements = new boolean[18];

    /**
     * Loading bar geometry set in initMenu. barWidth spans the screen less 10 px at each side, and
     * barY places the 10 px bar 20 px above the bottom edge.
     */
    public int barWidth;
    public int barHeight;
    public int barY;
    /**
     * Index of the next resourcePaths entry drawLoading will load. initMenu sets it to 0, but
     * drawLoading is called only while running2 is true.
     */
    public static int loadIndex = 0;
    /**
     * 60000 is a multiple of the 6 menu entries, so menuCursor % 6 starts on "New Game".
     * updateMenu changes it by one per press, so the value stays non-negative for up to 60000
     * upward presses.
     */
    public int menuCursor = 60000;
    /**
     * True while the title scroll is opening. updateMenu counts counters[stage] up to 13 and then
     * clears it; any direction or fire key during the opening clears it at once.
     */
    public boolean running = true;
    /**
     * checkLanding accepts a support when the entity's bottom lies strictly within this many
     * pixels above or below the support's top. A bottom exactly 10 px off does not count, which is
     * why updateCrouching moves the player 11 px to drop through.
     */
    public static int landingTolerance = 10;
    /**
     * Set by applyDamage. The first updateHurt tick reads it to restart the hurt animation and
     * lift the player 3 px, then clears it.
     */
    public boolean justHit = false;
    public boolean muted = false;
    /**
     * The hero sprite, shared statically. initPlayer creates it only when it is null, so stats and
     * experience carry from level to level. The pause menu's Exit and endGame set it to null so
     * the next game starts with a fresh hero.
     */
    public static AnimatedSprite player;
    /**
     * Cleared at the start of each updateFrame and set by moveMovingPlatform once it has carried
     * the player. As a result, only one platform can move the player per frame.
     */
    public boolean carriedThisFrame = false;
    /**
     * The support checkLanding last found under the player; it is null in the air and while
     * rising. A moving platform carries the player only when this field equals that platform, and
     * updateCrouching reads its type to decide whether drop-through is allowed.
     */
    public AnimatedSprite standingOn = null;
    /**
     * Frames left on the level-up popup. updateExperienceLevel sets it to 10 on a level change,
     * and drawPlayer draws the popup and counts it down, raising the sprite 1 px per frame.
     */
    public int levelUpTimer = 0;
    /**
     * Speeds are in thousandths of a pixel a frame: the enemies patrol at 3000, the player walks at
     * 6000.
     */
    public static int patrolSpeed = 3000;
    public static int attackDelayMs = 12000;
    public static int playerSpeed = 6000;
    /**
     * startJump sets speedY to -jumpSpeed, and applyFallGravity caps falling speed at jumpSpeed.
     * With gravity 2000, a jump rises for six ticks, going from -12000 to 0.
     */
    public static int jumpSpeed = 12000;
    public static int gravity = 2000;
    /**
     * firstEntity and lastEntity are the ends of the actor chain that buildActorList builds in
     * map-file order, with previous and next linking every record. clearActors sets them to null,
     * and buildActorList needs that to start a new chain.
     */
    public static AnimatedSprite firstEntity = null;
    public static AnimatedSprite lastEntity = null;
    /**
     * firstVisible and lastVisible bound the part of the chain near the camera and are recomputed
     * each frame by updateVisibleRange. The update, draw and collision loops walk from
     * firstVisible and stop at lastVisible.
     */
    public static AnimatedSprite firstVisible = null;
    public static AnimatedSprite lastVisible = null;
    public boolean alive = false;
    /**
     * Scroll tiles created in initMenu for drawPanel: the corner sprite has 4 sub-frames, the side
     * sprite 8 and the centre sprite 1. Every screen that draws a panel depends on initMenu having
     * run.
     */
    public AnimatedSprite cornerSprite;
    public AnimatedSprite edgeSprite;
    public AnimatedSprite centerSprite;
    /**
     * Set when the instance is built. drawPanel reseeds a Random with it on every call, so the
     * random edge tiles come out the same on every frame and in every panel of the same size.
     */
    public long startTime = System.currentTimeMillis();
    /**
     * Source for nextRandom, which the AI timers, damage rolls, and dodge and status chances all
     * draw from.
     */
    public Random random = new Random();
    /**
     * One entry per wipe bar: 11 bars at tileSize 16 cover 176 px. initBars fills both arrays and
     * updateBars grows them.
     */
    public int[] barWidths = new int[11];
    public int[] barX = new int[11];
    public int tileSize = 16;
    /**
     * On each updateBars frame, every bar grows by twice this value and shifts left by it, so it
     * widens by 1 px on each side of its centre.
     */
    public int barSpeed = 1;
    public int barColor = 0;
    /**
     * Stage the wipe hands over to. enterState stores it, and updateBars copies it into stage once
     * the bars are wider than a tile.
     */
    public int nextState = 0;
    /**
     * Screen positions of the four menu lights. initLights places each light 5 px up and to the
     * left of its point.
     */
    public static final int[] iconX = {30, 46, 102, 90};
    public static final int[] iconY = {87, 90, 98, 130};
    /**
     * Each light's starting sub-frame is this value times 10, i.e. 0, -20, -10 and -30.
     * updateLights counts each sub-frame up by one per frame, so the lights reach their frames at
     * staggered times.
     */
    public int[] iconOffsets = {0, -2, -1, -3};
    public AnimatedSprite[] menuLights;
    /**
     * Frame count within the menu light cycle. initLights sets it back to 1.
     */
    public int lightTimer;
    /**
     * Copied once when the class loads, so later changes to screenWidth do not reach this constant.
     */
    public static final int baseHeight = screenWidth;
    /**
     * 4000 is a multiple of the 4 pause entries, so pauseCursor % 4 starts on "Continue".
     * handleOption sets it back to 4000 on resume and when opening help.
     */
    public int pauseCursor = 4000;
    /**
     * selectedFont (bold and underlined) marks the highlighted pause entry, and normalFont (plain)
     * is used for the others.
     */
    public Font selectedFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    public Font normalFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public boolean animating = false;
    /**
     * Index of the first help line shown. updateHelp clamps it to 0 through helpText.length - 11,
     * which is 33 for the 44 lines.
     */
    public int helpLine = 0;
    public static final Font headerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = headerFont.getHeight();
    /**
     * The level camera saved when help is opened from the pause menu. updateHelp restores it on
     * exit and then resets savedCameraX to 0, its "not saved" mark.
     */
    public int savedCameraX = 0;
    public int savedCameraY = 0;
    /**
     * True when the current screen was opened from inside a level. updateHelp then returns to
     * stage 9, and initLevelMap and updateLevelMap treat the map as a stop between levels rather
     * than the start of a new or continued game.
     */
    public boolean fromLevel = false;
    // positions of the stations on the world map
    public static final int[] mapPointX = {108, 114, 119, 114, 103, 90};
    public static final int[] mapPointY = {12, 16, 30, 43, 51, 56};
    public static final boolean[] mapPointVisited = new boolean[6];
    /**
     * The 1-based chapter shown on the map. It indexes chapterTitles and chapterTexts, and sets
     * how many map points are drawn.
     */
    public int mapChapter = 0;
    public int mapTimer = 0;
    /**
     * Set by the menu's Continue entry. initLevelMap then reads the saved chapter and initPlayer
     * calls loadGame. updateExperienceLevel clears it after suppressing the level-up popup that
     * the restored experience would otherwise cause.
     */
    public boolean continueGame = false;
    /**
     * Index of the first of the five story lines shown on the map. updateLevelMap clamps it to 0
     * through lines.length - 5.
     */
    public int storyLine = 0;
    /**
     * Medium size, so it is taller than the small fonts around it.
     */
    public static final Font bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Level number from 0 to 14. It picks the map file, event table and start position, decides
     * world, and indexes enemyLevels; startPositions has rows only up to 14.
     */
    public int levelIndex = 0;
    /**
     * Records of the current map, four bytes each. loadLevelData trims the array at the first -1
     * byte.
     */
    public byte[] levelData;
    /**
     * True until drawLoading has loaded every resourcePaths entry. While it is true, updateMenu
     * draws the loading bar instead of the menu.
     */
    public boolean running2 = true;
    /**
     * Two entries, the x of each of the two background copies.
     */
    public int[] bgX = new int[2];
    /**
     * Vertical offset of the background, from 0 down to -24. updateBackground sets it in steps
     * from player.y.
     */
    public int bgOffset = -24;
    /**
     * Width of the background image, read on the first updateBackground call; 0 means it has not
     * been read yet.
     */
    public int bgWidth = 0;
    public int health = 100;
    public int maxHp = 100;
    /**
     * Set from 1 to 5 by computeWorldIndex. The HUD prints it, and applyDamage compares the
     * player's level with enemyLevels[world].
     */
    public int world = 0;
    public int level = 0;
    /**
     * Digit font sprite, created on the first drawNumber call and reused for every number after
     * that.
     */
    public AnimatedSprite digitSprite = null;
    /**
     * Number of digit places drawNumber lays out. Ten places hold any positive int, whose largest
     * value has ten digits.
     */
    public int digitCount = 10;
    /**
     * Frames left on the heal popup. drinkPotion sets it to 10 along with bonusPopupValue, and
     * drawPlayer shows the value rising while counting the timer down.
     */
    public int bonusPopupTimer = 0;
    public int bonusPopupValue = 0;
    public static final int[] enemyHealth = {100, 200, 300, 250, 350, 450, 300, 400, 500, 1000, 150, 3000, 4000};
    public static final int[] enemyXp = {10, 20, 30, 25, 35, 45, 30, 40, 50, 200, 15, 300, 300};
    /**
     * Base damage by enemy code, read as damageTable[code - 1] for codes 1 to 13. updateFlower
     * reads index 10 directly.
     */
    public static final int[] damageTable = {5, 5, 8, 10, 10, 12, 10, 10, 15, 25, 35, 8, 45};
    public static int maxProjectiles = 30;
    /**
     * Enemy shots. spawnProjectile fills the first free slot and points the shot's next field at
     * its shooter, whose level in buffer[33] updateProjectiles reads for the damage roll.
     */
    public AnimatedSprite[] projectiles = new AnimatedSprite[maxProjectiles];
    /**
     * Fixed capacities: at most 10 wave shots and 5 ring shots can be stored at once.
     */
    public AnimatedSprite[] waveShots = new AnimatedSprite[10];
    public AnimatedSprite[] ringShots = new AnimatedSprite[5];
    /**
     * Release orders for spawnMagicRing. Each row is a permutation of 0 to 4, and shot i waits
     * ringOrders[pattern][i] times 8 frames.
     */
    public static final int[][] ringOrders = {{0, 3, 2, 1, 4}, {1, 4, 0, 3, 2}, {2, 0, 4, 1, 3}};
    /**
     * Horizontal drift set by the latest spawnWave, in steps of 2000 from -8000 to 8000.
     */
    public int waveSpeedX = 0;
    public static final int[] waveShotFrames = {4};
    /**
     * -1 means the default push of 5 px per hurt tick. hitPlayerWithKnockback sets a force, and
     * updateHurt pushes force / 3 px per tick, setting this back to -1 when the hurt state ends.
     */
    public int knockbackForce = -1;
    /**
     * Recomputed every frame by updatePlayer as 2 per level plus bonusDefense, with 10 more while
     * buffer[14] runs. applyDamage treats it as a percentage.
     */
    public int defense;
    /**
     * Set by computeDamage before each hit. attack is the rolled damage; maxAttack is the top of
     * the roll without the buffer[15] bonus.
     */
    public int attack;
    public int maxAttack;
    /**
     * Armour and weapon pickups replace these values rather than adding to them. saveGame keeps
     * them in option slots 8 and 9.
     */
    public int bonusDefense = 0;
    public int weaponBonus = 0;
    /**
     * Regeneration counters and rates used by updatePlayer: 5% of max mana and 2% of max health
     * per completed cycle.
     */
    public int manaRegenCounter = 0;
    public int manaRegenRate = 5;
    public int healthRegenCounter = 0;
    public int healthRegenRate = 2;
    /**
     * Overlay sprites, each created on first use by drawEffect, drawDizzy, drawPlayer or
     * drawDamageHeal, then reused for every sprite they decorate.
     */
    public AnimatedSprite effectSprite;
    public AnimatedSprite dizzySprite;
    public AnimatedSprite levelUpSprite;
    public AnimatedSprite damageHealSprite;
    /**
     * Back-and-forth order of walking sub-frames, stepped by advanceWalkFrame.
     */
    public static final int[] walkCycle = {0, 1, 2, 3, 2, 1};
    public int walkIndex = 0;
    public static final Font dialogFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int dialogLineHeight = dialogFont.getHeight();
    /**
     * These make each end screen play its sound only once per visit. The init methods clear them.
     */
    public boolean victorySoundPlayed = false;
    public boolean defeatSoundPlayed = false;
    public static final Font storyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int storyLineHeight = storyFont.getHeight();
    /**
     * Raised by killEnemy, kept by saveGame in options 4 and 5, and compared by endGame with the
     * lowest high score.
     */
    public int score = 0;
    public int hallOfFamePos = -1;
    /**
     * Position being edited in the hall-of-fame name, from 0 to nameIndices.length - 1, wrapping
     * at both ends.
     */
    public int cursor = 0;
    /**
     * Letters of playerName. initHallOfFame uses them to set the starting letter indices, and
     * their count fixes the length of the entered name.
     */
    public char[] nameChars = playerName.toCharArray();
    /**
     * Sized from nameChars, so this field must stay declared after nameChars; if the order were
     * swapped, nameChars would still be null here.
     */
    public int[] nameIndices = new int[nameChars.length];
    public long lastKeyTime = 0L;
    /**
     * The current row in dialogueLines and dialogScript while stage 15 runs. Negative values end
     * the dialog, as updateDialog describes.
     */
    public int dialogChoice = -1;
    /**
     * Actor whose dialog is running. updateDialog writes -1 into its buffer[25] when the dialog
     * ends, so startDialog must have set this field first.
     */
    public AnimatedSprite dialogActor = null;
    /**
     * Index of the first of the three lines shown in the dialog box.
     */
    public int dialogScroll = 0;
    /**
     * The system face, not monospace like the other fonts here; the extra 2 pixels add spacing
     * between HUD lines.
     */
    public static final Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int hudLineHeight = hudFont.getHeight() + 2;
    /**
     * Sub-frame counts for the ten animations of bosses, enemy codes 10 and 12. createActor gives
     * the fourteen-entry fairyFrameSteps to every other enemy.
     */
    public static final int[] bossFrameSteps = {1, 1, 0, 0, 3, 3, 3, 3, 4, 4};
    public static final int[] fairyFrameSteps = {3, 3, 4, 4, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4};
    /**
     * Holds the values 1 to 18 in order: the enemies' level for each levelIndex.
     */
    public static final int[] enemyLevels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Start position for each levelIndex, in four bytes: x high, x low, y high, y low, read by
     * startX and startY. Only rows 0, 3, 6, 9 and 12 are nonzero; e.g. row 3 gives x 16, y 264. On
     * other levels, load events such as arriveAtDoor place the player.
     */
    public byte[] startPositions = {0, 0, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 1, 8, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 26, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Rows of three read by dialogValue: speaker label, layout and next row. For example, row 0
     * {9, 2, 1} leads to row 1 {9, 2, -1}, which shows a second page and then returns to the
     * level. A negative next value ends the dialog.
     */
    public int[] dialogScript = {9, 2, 1, 9, 2, -1, 9, 5, -1, 9, 2, 4, 9, 2, 5, 9, 2, -1, 9, 2, -1, 9, 2, 41, 9, 2, 42, 8, 2, 10,
            8, 2, 11, 5, 5, 12, 8, 2, 13, 5, 5, 14, 8, 2, 15, 8, 2, 16, 5, 5, 17, 8, 2, 18, 8, 2, 19, 5, 5, 20, 8, 2,
            -2, 8, 2, 22, 8, 2, -3, 8, 5, -1, 6, 2, 25, 5, 5, 26, 6, 2, 27, 5, 5, 28, 6, 2, 29, 5, 5, 30, 6, 2, 31, 6,
            2, 32, 5, 5, 33, 6, 2, 34, 6, 2, 35, 5, 5, 36, 6, 2, 37, 5, 5, -4, 6, 2, -1, 6, 2, -5, 6, 2, -1, 9, 2, -1,
            9, 2, -1, 7, 2, 44, 5, 5, 45, 7, 2, 46, 5, 5, 47, 7, 2, 48, 7, 2, 49, 5, 5, -1, 10, 2, 51, 10, 2, 52, 5, 5,
            53, 10, 2, 54, 5, 5, 55, 10, 2, 56, 10, 2, 57, 10, 2, 58, 5, 5, 59, 10, 2, 60, 10, 2, 61, 10, 2, -1, 10, 2,
            -6, 9, 2, 64, 9, 2, 65, 9, 2, -1};
    /**
     * Rows of three for runDialogEndEvent: event type, object id and param, in the form runEvent
     * takes them. Row n is reached by a script value of -n, and the script uses -2 to -6. Row 6,
     * {11, 0, 0}, runs winGame.
     */
    public int[] dialogEndEvents = {0, 0, 0, 0, 0, 0, 3, 38, -1, 3, 42, -1, 3, 50, -1, 3, 62, -1, 11, 0, 0, 10, 9};
    /**
     * Bitmaps that drawLoading loads one per frame, in this order. actorTable column 1 and the
     * first field of each labelRegions label are indices into this array, so inserting an entry
     * shifts their meaning.
     */
    public static final String[] resourcePaths = {"pack/interface", "pack/popup", "cp/buff_a", "cp/panel", "menu/scroll",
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
    /**
     * The current level's event table, chosen by selectEventTable and scanned by triggerEvent in
     * rows of four.
     */
    public int[] levelEvents;
    // object placement data of the individual levels
    public int[] level1Data = {94, 0, 103, -1, 103, 9, 103, 1, 103, 12, 103, 9};
    public int[] level2Data = {47, 0, 209, -1, 3, 0, 1, -1, 1, 9, 1, 0, 1, 12, 1, 10, 209, 9, 209, 2, 209, 12, 209, 11, 77, 10,
            77, 3, 77, 12, 77, 12};
    public int[] level3Data = {7, 0, 4, -1, 2, 12, 2, 2, 4, 9, 4, 1, 4, 12, 4, 13};
    public int[] level4Data = {211, 0, 208, -1, 23, 12, 23, 3, 208, 9, 208, 4, 208, 12, 208, 14};
    /**
     * Event 258 shows thirteen actors at once: each row {258, 3, id, -1} runs showActor on a
     * different object.
     */
    public int[] level5Data = {258, 3, 92, -1, 258, 3, 95, -1, 258, 3, 99, -1, 258, 3, 102, -1, 258, 3, 106, -1, 258, 3, 108,
            -1, 258, 3, 111, -1, 258, 3, 114, -1, 258, 3, 116, -1, 258, 3, 118, -1, 258, 3, 121, -1, 258, 3, 123, -1,
            258, 3, 126, -1, 4, 0, 253, -1, 11, 0, 6, -1, 6, 9, 6, 3, 6, 12, 6, 15, 251, 10, 251, 6, 251, 12, 251, 16,
            253, 9, 253, 5, 253, 12, 253, 17};
    public int[] level6Data = {3, 0, 1, -1, 38, 8, 51, 21, 42, 8, 51, 23, 1, 9, 1, 4, 1, 12, 1, 18};
    /**
     * Rows such as {67, 6, 67, -1} tie an actor's own id to startVanishing. checkLanding triggers
     * the id of the support under the player, so standing on that platform makes it vanish.
     */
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
    /**
     * Rows start disabled. A level event of type 12 enables a row through enableEvent, and
     * fireEventsForLevel then runs it once when its level loads. For example, level1Data's {103,
     * 12, 103, 9} enables row 9, {0, 1, 4, 1, 0}, so on entering level 1 arriveAtDoor runs on
     * object 1 with close mode 0.
     */
    public int[] levelLoadEvents = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 77, -1, 0, 4, 0, 251, -1, 0, 6, 0, 304, -1, 0, 7, 0, 329,
            -1, 0, 9, 0, 72, -1, 0, 9, 0, 129, -1, 0, 12, 0, 345, -1, 0, 1, 4, 1, 0, 0, 0, 4, 103, 0, 0, 2, 4, 4, 0, 0,
            3, 4, 2, 1, 0, 1, 4, 209, 0, 0, 4, 4, 6, 0, 0, 3, 4, 208, 0, 0, 6, 4, 1, 1, 0, 5, 4, 1, 0, 0, 4, 4, 253, 0,
            0, 7, 4, 9, 0, 0, 8, 4, 3, 0, 0, 6, 4, 7, 0, 0, 9, 4, 6, 1, 0, 6, 4, 304, 0, 0, 10, 4, 92, 0, 0, 11, 4, 2,
            0, 0, 12, 4, 16, 0, 0, 9, 4, 41, 0, 0, 9, 4, 72, 0, 0, 13, 4, 1, 0, 0, 14, 4, 4, 0, 0, 12, 4, 100, 0, 0, 12,
            4, 345, 0, 0, 9, 8, 30, 39, 0, 9, 8, 30, 38};
    /**
     * Not final, so an instance can replace its labels; both menus start with the sound label set
     * to On, and initGame sets them from option 0.
     */
    public String[] mainMenuItems = {"New Game", "Continue", "Sound On", "Highscores", "Help", "Exit Game"};
    /**
     * Entry order matches handleOption's cases: 0 resume, 1 sound, 2 help, 3 exit to the menu.
     */
    public String[] pauseMenuItems = {"Continue", "Sound On", "Help", "Exit"};
    /**
     * Indexed by mapChapter - 1, so the map can show at most five chapters.
     */
    public static final String[] chapterTitles = {"A Lost Key", "An Old Man", "Revenge", "A friendly Foe", "The Shadow Priest"};
    /**
     * Every chapter has at least five lines, the number updateLevelMap shows at once.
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
    /**
     * paintVictoryScreen draws all six lines, starting at y 125.
     */
    public static final String[] endingText = {"As you step outside the", "darkwoods your body is still",
            "trembling from the combat with", "the fairy priest. You twinkle at", "the sky and stumble along the",
            "road. [to be continued] "};
    public static final String[] deathText = {"You fall to the ground ...", "As the laughter of your enemies",
            "fades away, you lose yourself", "in darkness ... you are dead!"};
    /**
     * Forty-four lines. updateHelp shows eleven at a time, so the array must keep at least eleven.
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
     * Four lines drawn above the name. paintHallOfFame puts the name on the sixth row, leaving one
     * blank row between.
     */
    public static final String[] hallOfFameText = {"Congratulations!", "You have entered the hall", "of fame. Please use 5 or #",
            "to enter your name:"};

    /**
     * Indexed by the same row number as dialogScript. Each row holds six strings; updateDialog
     * counts lines up to the first empty one and draws three at a time.
     */
    public static final String dialogueLines[][]=
        {
    		//0
    		{"The way through", "the woods is filled", "with obstacles and", "chasms.","",""},
    		//1
    		{"You can jump from", "platform to", "platform.","To jump press 9.","",""},
    		//2
    	    {"You are low on HP. ", "To pick up the ", "potion press down.","","",""},
    	    //3
    	    {"Right now you are ", "barehanded and ", "have no armor.","","",""},
    	    //4
    	    {"It would be wise to ", "pick up and equip ", "the dagger and the ", "leather armor.","",""},
    	    //5
    	    {"To pick up them up ", "and equip them ", "press down.","","",""},
    	    //6
    	    {"Danger ahead! Be sure", "to pick up the dagger", "and the armor","","",""},
    	    //7
    	    {"To pass from one ", "forest path to ", "the next you ", "sometimes have to ", "use hidden passways.",""},
    	    //8
    	    {"Please help me ", "traveller... I am kept ", "as a prisoner of the ", "fairies deep in ", "the forest. ",""},
    	    //9
    	    {"welcome friend! ", "I knew somebody ", "was on his way to ", "free me from my ", "prison.",""},
    	    //10
    	    {"I am an old sage ", "and used to live in a ", "nearby hut. Until the ", "fairies came and ", "captured me. ", "What is you name?"},
    	    //11
    	    {"i don't know ... ", "I can't remember ", "anything. I found ", "your notes and they ", "guided me to you.",""},
    	    //12
    	    {"so you must be ", "from the village that ", "was destroyed and ", "burnt by the forest ", "fairies!",""},
    	    //13
    	    {"the fairies? I cannot ", "remember anything ", "but i have a feeling ", "that they were ", "friendly once!",""},
    	    //14
    	    {"you have to know ", "that the order of the ", "world is twisting ... ", "What was friend can ", "be foe... What was ", "light can be darkness... "},
    	    //15
    	    {"And what was ","darkness can be ","alight now.","","",""},
    	    //16
    	    {"then i want revenge ","for my village!","","","",""},
    	    //17
    	    {"you sure do, friend. ","But the shadow ", "priest of the fairies ", "is a mighty enemy.","",""},
    	    //18
    	    {"He has ordered the ", "attack on your ", "village and he is ", "guarding the secret ", "of the Dark Light ",""},
    	    //19
    	    {"i have nothing to ", "lose, old man. I will ", "face this shadowy ", "priest! ", "",""},
    	    //20
    	    {"you look ", "determined and ", "strong... I will help ", "you by giving you ", "this armour... ", "hurry try it on ..."},
    	    //21
    	    {"Oh I see. It fits ", "perfectly. But what ", "is an armour without ", "a proper weapon.","",""},
    	    //22
    	    {"Here is a sword. ", "This shall be my ", "reward ... Good luck ", "my friend.","",""},
    	    //23
    	    {"you are still here my ", "friend? So good ", "luck to you again.", "", "",""},
    	    //24
    	    {"hey human... ", "don\u2019t attack me...", "I am not your ", "enemy!","",""},
    	    //25
    	    {"You are a fairy. How", "can you not be my ", "enemy?","","",""},
    	    //26
    	    {"Let\u2019s say we have", "similar interests. ", "That is ... ", "the fall of ", "a certain person. ",""},
    	    //27
    	    {"I understand. You ", "are also against this ", "Shadow Priest. But ", "what should prevent ", "me from attacking ", "you? Tell me!"},
    	    //28
    	    {"I can help you ", "defeating the priest!", "","","",""},
    	    //29
    	    {"How could you be ", "of help to me?","","","",""},
    	    //30
    	    {"With this sword and ", "with this armour ", "don\u2019t even think ","about facing the ", "priest. If you do me ", "a favour... "},
    	    //31
    	    {"I will provide you", "with the proper ", "equipment... ", "and believe me the ", "favour is just a small ", "one."},
    	    //32
    	    {"hmm ... what is that ", "favour then?","","","",""},
    	    //33
    	    {"There is a hidden ", "scroll... I lost it ", "somewhere around ", "here... ", "",""},
    	    //34
    	    {"bring me back that ", "scroll and i shall ", "reward you, human.","","",""},
    	    //35
    	    {"That\u2019s all? ", "Ok then ...","","","",""},
    	    //36
    	    {"Wait human...", "I will give you that ", "armour to guard you ", "on your way","",""},
    	    //37
    	    {"Thank you... ", "I am off then.   ","","","",""},
    	    //38
    	    {"Our deal is valid. ", "Bring me that scroll", "and I shall give you ", "what you need!","",""},
    	    //39
    	    {"Human, you did me ", "a big favour. Here is", "reward i promised ", "you? ","",""},
    	    //40
    	    {"Human, you really ", "did me a big favour. ", "But I think you ", "should go and face", "the priest now.",""},
    	    //41
    	    {"Some of them","are locked,","some are not.","","",""},
    	    //42
    	    {"Help an old man", "and a nice reward ","will be yours","","",""},
    	    //43
    	    {"How dare you enter", "the heart of our", "forest...", "you are doomed,","human!",""},
    	    //44
    	    {"I am looking for", "the shadow ", "priest... ", "to take my", "revenge!",""},
    	    //45
    	    {"You are a ", " fool... ", "a dead fool!","","",""},
    	    //46
    	    {"Maybe I am!", "But my goal is", " set...","","",""},
    	    //47
    	    {"As you wish,", "human... To reach", "the Shadow Priest", "you have to face", "and defeat me...",""},
    	    //48
    	    {"Are you ready to", " die?","","","",""},
    	    //49
    	    {"I am ready...","","","","",""},
    	    //50
    	    {"What?! A human?!", "What are you doing", "here...","","",""},
    	    //51
    	    {"Don\u2019t you know", "that this forest", "is off limit for","your kind?","",""},
    	    //52
    	    {"I am here to face","you... ", "evil shadow priest!","I want revenge","for my people!",""},
    	    //53
    	    {"So you came to me","to seek revenge?","I thought you had","higher goals.","So draw you weapon!",""},
    	    //54
    	    {"I am ready!","","","","",""},
    	    //55
    	    {"...","","","","",""},
    	    //56
    	    {"Maybe you are","stronger than","I thought!","Don\u2019t think you","can fool me!",""},
    	    //57
    	    {"I know that you","are looking for","the Dark Light","and its secret!","",""},
    	    //58
    	    {"Dark Light? Again?","","","","",""},
    	    //59
    	    {"Then you really are","a fool! You don\u2019t","have the slightest","idea what really","is going on.",""},
    	    //60
    	    {"Yes... the balance","of the earth is","shaking...","","",""},
    	    //61
    	    {"but should it be","you who can","extinguish the","Dark Light and","restore the","balance?"},
    	    //62
    	    {"You defeated me...","I am dying! Maybe","it is you who can","restore the ","balance...","farewell human."},
    	    //63
    	    {"You examine the","hut... but it seems","to abandonded for a","long time.","",""},
    	    //64
    	    {"The smell is humid","and fouly... on the","floor you find a","note.","",""},
    	    //65
    	    {"It is barely readable:","...the eqilibrium is","gone... what was light","is dark now...","",""}

        };
    
    // 14 values per entry
    public static final int actorTable[]={
    	0,	0,	 0,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,
    	2,	57,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	59,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	58,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	60,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	62,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	61,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	63,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	65,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	2,	64,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	57,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	59,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	58,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	60,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	62,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	61,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	63,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	65,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	64,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	51,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	52,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	50,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	14,	30,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	14,	29,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	0,	31,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	34,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	33,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	37,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	38,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	35,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	15,	36,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	12,	45,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	11,	15,	 1,	4,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	11,	16,	 1,	4,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	1,	56,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	5,	21,	 3,	2,	0,	0,	0,	25,	0,	0,	0,	0,	0,	1,
    	5,	21,	 3,	2,	0,	0,	0,	50,	0,	0,	0,	0,	0,	1,
    	5,	21,	 3,	2,	0,	0,	0,	100,0,	0,	0,	0,	0,	1,
    	8,	17,	 3,	2,	0,	0,	0,	0,	0,	0,	0,	10,	0,	1,
    	8,	17,	 3,	2,	0,	0,	0,	0,	0,	1,	0,	20,	0,	0,
    	8,	17,	 3,	2,	0,	0,	0,	0,	0,	2,	0,	30,	0,	0,
    	9,	20,	 1,	2,	0,	0,	0,	0,	0,	0,	0,	0,	25,	1,
    	9,	27,	 1,	2,	0,	0,	0,	0,	0,	0,	0,	0,	50,	0,
    	9,	18,	 1,	2,	0,	0,	0,	0,	0,	0,	0,	0,	75,	0,
    	10,	23,	 1,	2,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	10,	24,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	6,	19,	 3,	2,	0,	0,	0,	0,	0,	1,	250,0,	0,	1,
    	6,	19,	 3,	2,	0,	0,	0,	0,	0,	2,	250,0,	0,	1,
    	6,	19,	 3,	2,	0,	0,	0,	0,	0,	0,	250,0,	0,	1,
    	16,	46,	 1,	2,	1,	0,	0,	0,	0,	11,	0,	0,	0,	1,
    	7,	22,	 1,	1,	0,	0,	63,	0,	0,	0,	0,	0,	0,	1,
    	7,	28,	 1,	3,	0,	0,	9,	0,	0,	0,	0,	0,	0,	1,
    	7,	83,	 1,	2,	0,	0,	24,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	3,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	3,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	3,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	2,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	2,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	2,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	1,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	1,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	1,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	0,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	0,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	0,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	3,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	3,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	3,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	2,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	2,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	2,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	1,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	1,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	1,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	0,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	0,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	0,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	7,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	7,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	7,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	6,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	6,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	6,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	5,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	5,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	5,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	4,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	4,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	4,	-1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	7,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	7,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	7,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	6,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	6,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	6,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	5,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	5,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	5,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	40,	 1,	1,	4,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	41,	 1,	1,	4,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	13,	39,	 1,	1,	4,	1,	0,	0,	0,	0,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	1,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	2,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	3,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	4,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	5,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	6,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	7,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	8,	0,	0,	0,	1,
    	3,	66,	14,	4,	0,	0,	0,	0,	0,	9,	0,	0,	0,	1,
    	3,	67,	10,	4,	0,	0,	43,	0,	0,	10,	0,	0,	0,	1,
    	3,	67,	10,	4,	0,	0,	50,	0,	0,	12,	0,	0,	0,	1,
    	0,	51,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,
    	0,	52,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,
    	0,	50,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	0,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	2,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	3,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	6,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	7,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	8,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1,
    	7,	26,	 1,	1,	0,	0,	0,	0,	0,	0,	0,	0,	0,	1
    };
    
    /**
     * Reports whether a jump key, key 1 or key 3, is currently held. Either key alone is enough,
     * and it is false only when neither is held.
     */
    public boolean isJumpHeld()
    {
        return (isKey1Held() || isKey3Held());
    }

    // Draws a scroll panel of cols x rows 16px tiles: random edges, fixed corners, filled center.
    public void drawPanel(int x, int y, int cols, int rows) {
        // x and y are relative to the camera. Adding cameraX and cameraY turns them into the world
        // positions sprites are drawn at, so panels stay fixed on screen while the level camera
        // moves.
        int startX = x + this.cameraX;
        int startY = y + this.cameraY;
        // A fresh Random seeded with startTime replays the same numbers on every call, so each
        // tile's edge choice stays the same from frame to frame.
        Random random = new Random(this.startTime);
        for (int col = 1; col < cols - 1; col++) {
            int pick = Math.abs(random.nextInt()) % 2;
            // Side sprite sub-frames come in pairs: 0-1 for the top, 4-5 for the bottom, 6-7 for
            // the left and 2-3 for the right. Each tile picks one member of its pair.
            this.edgeSprite.subFrame = 0 + pick;
            this.edgeSprite.x = startX + (col * 16);
            this.edgeSprite.y = startY;
            this.edgeSprite.draw(this.graphics);
            int pick2 = Math.abs(random.nextInt()) % 2;
            this.edgeSprite.subFrame = 4 + pick2;
            this.edgeSprite.x = startX + (col * 16);
            this.edgeSprite.y = startY + (16 * (rows - 1));
            this.edgeSprite.draw(this.graphics);
        }
        // The random draws alternate top, bottom, left and right in a fixed order; reordering them
        // changes which variant each tile gets.
        for (int row = 1; row < rows - 1; row++) {
            int pick = Math.abs(random.nextInt()) % 2;
            this.edgeSprite.subFrame = 6 + pick;
            this.edgeSprite.y = startY + (row * 16);
            this.edgeSprite.x = startX;
            this.edgeSprite.draw(this.graphics);
            int pick2 = Math.abs(random.nextInt()) % 2;
            this.edgeSprite.subFrame = 2 + pick2;
            this.edgeSprite.y = startY + (row * 16);
            this.edgeSprite.x = startX + (16 * (cols - 1));
            this.edgeSprite.draw(this.graphics);
        }
        // Corners are drawn after the edges, with sub-frames 0 to 3 for top-left, top-right,
        // bottom-left and bottom-right.
        this.cornerSprite.x = startX;
        this.cornerSprite.y = startY;
        this.cornerSprite.subFrame = 0;
        this.cornerSprite.draw(this.graphics);
        this.cornerSprite.x = startX + (16 * (cols - 1));
        this.cornerSprite.y = startY;
        this.cornerSprite.subFrame = 1;
        this.cornerSprite.draw(this.graphics);
        this.cornerSprite.x = startX;
        this.cornerSprite.y = startY + (16 * (rows - 1));
        this.cornerSprite.subFrame = 2;
        this.cornerSprite.draw(this.graphics);
        this.cornerSprite.x = startX + (16 * (cols - 1));
        this.cornerSprite.y = startY + (16 * (rows - 1));
        this.cornerSprite.subFrame = 3;
        this.cornerSprite.draw(this.graphics);
        // Centre tiles fill the inner (cols - 2) by (rows - 2) area. With rows 2, as in drawMenu,
        // there is no inner area and no side column, so only the top edge, bottom edge and corners
        // show.
        for (int col = 1; col < cols - 1; col++) {
            for (int row = 1; row < rows - 1; row++) {
                this.centerSprite.x = startX + (col * 16);
                this.centerSprite.y = startY + (row * 16);
                this.centerSprite.draw(this.graphics);
            }
        }
    }

    /**
     * labelRegions holds five ints per label: resource index, source x and y offset, clip width and
     * clip height. The image is shifted so only that region shows through the clip. The clip is
     * then reset to the full screen for later drawing.
     */
    public void drawLabel(int index, int x, int y) {
        String name = resourcePaths[labelRegions[index * 5]];
        int offsetX = labelRegions[index * 5 + 1];
        int offsetY = labelRegions[index * 5 + 2];
        int clipW = labelRegions[index * 5 + 3];
        int clipH = labelRegions[index * 5 + 4];
        this.graphics.setClip(x, y, clipW, clipH);
        this.graphics.drawImage(getBitmap(name), x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public void initGame() {
        // High scores and options are loaded before the sound labels are set from options.
        loadHighScores();
        loadOptions();
        // Each toggleSound call flips options[0] between 0 and 1 and sets the sound labels to
        // match. Calling it twice leaves the stored value as it started, with labels that agree
        // with it.
        toggleSound();
        toggleSound();
        // All per-stage state is cleared, so every stage's init method runs on its first visit.
        for (int index = 0; index < achievements.length; index++) {
            achievements[index] = false;
        }
        for (int index = 0; index < flags.length; index++) {
            flags[index] = false;
        }
        for (int index = 0; index < counters.length; index++) {
            counters[index] = 0;
        }
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // With achievements[1] false, the next renderFrame runs initMenu.
        stage = 1;
    }

    /**
     * Every init method shown sets achievements[stage] true. Each one therefore runs once per
     * entry, and on that frame the stage's update method does not run.
     */
    public void renderFrame() {
        switch (stage) {
            // Stage 0 marks itself done on its first frame and moves to the menu on its second.
            case 0:
                if (!achievements[stage]) {
                    finishIntro();
                    return;
                } else {
                    advanceState();
                    return;
                }
            case 1:
                if (!achievements[stage]) {
                    initMenu();
                    return;
                } else {
                    updateMenu();
                    return;
                }
            case 2:
                if (!achievements[stage]) {
                    initPauseMenu();
                    return;
                } else {
                    updatePauseMenu();
                    return;
                }
            case 3:
                if (!achievements[stage]) {
                    initHelp();
                    return;
                } else {
                    updateHelp();
                    return;
                }
            case 4:
                if (!achievements[stage]) {
                    initHighscores();
                    return;
                } else {
                    updateHighscores();
                    return;
                }
            // Stage 5 and values with no case do nothing on that frame.
            case 5:
            default:
                return;
            case 6:
                if (!achievements[stage]) {
                    finishStep();
                    return;
                } else {
                    idleStep();
                    return;
                }
            case 7:
                if (!achievements[stage]) {
                    completeStep();
                    return;
                } else {
                    showPanel();
                    return;
                }
            case 8:
                if (!achievements[stage]) {
                    initLevelMap();
                    return;
                } else {
                    updateLevelMap();
                    return;
                }
            case 9:
                if (!achievements[stage]) {
                    resetLevel();
                    return;
                } else {
                    updateFrame();
                    return;
                }
            case 10:
                if (!achievements[stage]) {
                    activateScreen();
                    return;
                } else {
                    onIdle();
                    return;
                }
            case 11:
                if (!achievements[stage]) {
                    initVictoryScreen();
                    return;
                } else {
                    paintVictoryScreen();
                    return;
                }
            case 12:
                if (!achievements[stage]) {
                    initDefeatScreen();
                    return;
                } else {
                    paintDefeatScreen();
                    return;
                }
            case 13:
                if (!achievements[stage]) {
                    initHallOfFame();
                    return;
                } else {
                    paintHallOfFame();
                    return;
                }
            case 14:
                if (!achievements[stage]) {
                    enterScreen();
                    return;
                } else {
                    restartScreen();
                    return;
                }
            case 15:
                if (!achievements[stage]) {
                    initDialog();
                    return;
                } else {
                    updateDialog();
                    return;
                }
            case 16:
                if (!achievements[stage]) {
                    markCurrentState();
                    return;
                } else {
                    returnToLevel();
                    return;
                }
            case 17:
                if (!achievements[stage]) {
                    initBars();
                    return;
                } else {
                    updateBars();
                    return;
                }
        }
    }

    // Switches to the given state through the bar transition (stage 17).
    public void enterState(int state, boolean reset) {
        // Keys are cleared so the press that opened this transition does not also act on the next
        // screen.
        clearKeys();
        // Only counters and flags are reset, not achievements[state]. The target's init method
        // runs only if its flag is already false, which is why callers such as loadLevel clear
        // achievements[9] first.
        if (reset) {
            counters[stage] = 0;
            flags[stage] = false;
            counters[state] = 0;
        }
        // Going to the menu puts the cursor back on "New Game".
        if (state == 1) {
            this.menuCursor = 60000;
        }
        this.nextState = state;
        // The target waits in nextState and is only reached once the bar transition finishes.
        achievements[17] = false;
        stage = 17;
    }

    public void completeStep() {
        // Stage 7's init method; its update method draws a full-screen panel each frame.
        clearKeys();
        achievements[stage] = true;
    }

    public void showPanel() {
        drawPanel(0, 0, 11, 13);
    }

    public void initBars() {
        // barX[i] is the centre of the i-th 16 px column: 8, 24, up to 168. Widths start at 0, so
        // the first frame draws nothing.
        this.cameraX = 0;
        this.cameraY = 0;
        for (int index = 0; index < this.barWidths.length; index++) {
            this.barWidths[index] = 0;
            this.barX[index] = (index * this.tileSize) + (this.tileSize / 2);
        }
        // frameTime is set to 0 here and to 100 when the wipe ends. drawLoading checks for 100 to
        // paint its background once.
        this.frameTime = 0;
        achievements[stage] = true;
    }

    public void updateBars() {
        // Bars are drawn before they grow, so frame k draws width 2(k - 1). After the ninth frame
        // the width is 18, which exceeds tileSize, and the stage changes. The last bars drawn are
        // 16 px wide and meet edge to edge across the screen.
        this.graphics.setColor(this.barColor);
        for (int i = 0; i < this.barWidths.length; i++) {
            this.graphics.fillRect(this.barX[i], 0, this.barWidths[i], this.screenHeight);
            this.barWidths[i] += this.barSpeed * 2;
            this.barX[i] -= this.barSpeed;
        }
        if (this.barWidths[0] > this.tileSize) {
            // achievements[nextState] is not touched here, so whether the target reinitialises is
            // decided before the wipe starts.
            stage = this.nextState;
            this.frameTime = 100;
        }
    }

    public void finishIntro() {
        achievements[stage] = true;
    }

    public void advanceState() {
        stage = 1;
    }

    public void initMenu() {
        // Runs only while achievements[1] is false, at start-up and after endGame. It restarts the
        // scroll opening and the lights, builds the scroll sprites drawPanel needs, and loads the
        // menu sounds.
        this.running = true;
        counters[stage] = 0;
        achievements[stage] = true;
        this.fromLevel = false;
        initLights();
        int[] sizes = {4};
        this.cornerSprite = new AnimatedSprite("scroll/corner", 1, sizes);
        sizes[0] = 8;
        this.edgeSprite = new AnimatedSprite("scroll/side", 1, sizes);
        sizes[0] = 1;
        this.centerSprite = new AnimatedSprite("scroll/center", 1, sizes);
        loadBitmap("pack/interface");
        loadSound("theme", 64);
        loadSound("click", 32);
        // Resetting loadIndex matters only while running2 is still true; once the first full load
        // is done, updateMenu no longer calls drawLoading.
        loadIndex = 0;
        this.barWidth = this.screenWidth - 20;
        this.barHeight = 10;
        // For example, a screenHeight of 208 puts the bar at y 178.
        this.barY = this.screenHeight - (this.barHeight + 20);
        this.cameraX = 0;
        this.cameraY = 0;
    }

    public void updateLights() {
        // Each light is drawn and then advanced one sub-frame. Because initLights starts them at 0
        // or negative sub-frames, the lights reach their frames at different times.
        for (int i = 0; i < 4; i++) {
            if (this.menuLights[i] != null) {
                this.menuLights[i].draw(this.graphics);
                this.menuLights[i].subFrame++;
            }
        }
        // lightTimer counts from 1 up to 50. The call that finds 50 rebuilds the lights, so the
        // cycle restarts every 50 frames.
        if (this.lightTimer % 50 == 0) {
            initLights();
        } else {
            this.lightTimer++;
        }
    }

    public void initLights() {
        // Rebuilding all four lights also restarts their staggered timing, every 50 frames.
        this.menuLights = new AnimatedSprite[4];
        this.lightTimer = 1;
        int[] sizes = {4};
        for (int i = 0; i < 4; i++) {
            this.menuLights[i] = new AnimatedSprite("spr/light", 1, sizes);
            this.menuLights[i].x = iconX[i] - 5;
            this.menuLights[i].y = iconY[i] - 5;
            this.menuLights[i].subFrame = this.iconOffsets[i] * 10;
            this.menuLights[i].speedX = 0;
            this.menuLights[i].speedY = 0;
            this.menuLights[i].frameDelay = 0;
        }
    }

    public void updateMenu() {
        // Called on every menu frame, including frames spent loading.
        playSound("theme", 1);
        // Until every bitmap is loaded, the menu only shows progress and ignores keys.
        if (this.running2) {
            drawLoading();
            return;
        }
        // During the opening, counters[stage] rises by one per frame, and reaching 13 ends the
        // opening. After that it is held at 13, which drawMenu turns into a 65 px gap on each side
        // of centre.
        if (this.running) {
            counters[stage] = counters[stage] + 1;
            if (counters[stage] == 13) {
                this.running = false;
            }
        } else {
            counters[stage] = 13;
        }
        // A direction key first cuts the opening short; only once the opening has finished does it
        // move the cursor. clearKeys makes each press move exactly one step.
        if (isLeftHeld() || isUpHeld()) {
            if (this.running) {
                this.running = false;
            } else {
                this.menuCursor--;
            }
            clearKeys();
        } else if (isRightHeld() || isDownHeld()) {
            if (this.running) {
                this.running = false;
            } else {
                this.menuCursor++;
            }
            clearKeys();
        }
        drawMenu();
        updateLights();
        // Fire also only finishes the opening; on a later frame it acts on the selected item.
        if (isFireHeld()) {
            if (this.running) {
                this.running = false;
                clearKeys();
                return;
            }
            applySelection();
        }
    }

    public void drawMenu() {
        // Clears the whole screen to black, then draws the title label and a two-row panel beneath
        // it as the text strip.
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        drawLabel(0, 7, 10);
        drawPanel(6, 156, 14, 2);
        this.graphics.setColor(0, 0, 0);
        this.graphics.setFont(font);
        String label = this.mainMenuItems[this.menuCursor % this.mainMenuItems.length];
        if (this.menuCursor == 1 && options[0] == 0) {
            label = "Sound On";
        }
        this.graphics.drawString(label, this.screenWidth / 2, 166, Graphics.TOP | Graphics.HCENTER);
        this.graphics.setColor(0);
        // The black fills are inset 6 px at the top and bottom of the scroll image's height.
        int margin = 6;
        int height = getBitmap("menu/scroll").getHeight();
        // The two halves of the scroll slide apart by 5 px per step, reaching 65 px at step 13.
        // The black fills cover the text band outside them, so the label is revealed as the scroll
        // opens.
        this.graphics.fillRect(0, 146 + margin, (this.screenWidth / 2) - (counters[stage] * 5), height - (margin * 2));
        this.graphics.fillRect((this.screenWidth / 2) + (counters[stage] * 5), 146 + margin, this.screenWidth / 2, height - (margin * 2));
        this.graphics.drawImage(getBitmap("menu/scroll"), (this.screenWidth / 2) - (counters[stage] * 5), 146, Graphics.TOP | Graphics.RIGHT);
        this.graphics.drawImage(getBitmap("menu/scroll"), (this.screenWidth / 2) + (counters[stage] * 5), 146, Graphics.TOP | Graphics.LEFT);
    }

    // 16-bit values are stored as a high byte and a low byte in two option slots.
    public void saveGame() {
        try {
            // Slot 3 keeps the chapter as levelIndex / 3 + 1; e.g. levelIndex 7 stores 3.
            // initLevelMap reads it back when continuing.
            saveOption(3, (this.levelIndex / 3) + 1);
            // Experience goes to slots 6 (high byte) and 7 (low byte), and score to slots 4 and 5;
            // e.g. a score of 1000 is stored as 3 and 232. Only values from 0 to 65535 come back
            // unchanged.
            saveOption(7, (byte) (this.player.buffer[10] & 255));
            saveOption(6, (byte) ((this.player.buffer[10] >> 8) & 255));
            saveOption(5, (byte) (this.score & 255));
            saveOption(4, (byte) ((this.score >> 8) & 255));
            saveOption(8, this.bonusDefense);
            saveOption(9, this.weaponBonus);
            // Reloads options so the in-memory copy matches what was just written.
            loadOptions();
        } catch (Exception e) {
        }
    }

    public void loadGame() {
        loadOptions();
        // Masking with 255 undoes the sign the byte cast gave values above 127; e.g. a stored low
        // byte of -24 is read back as 232.
        this.player.buffer[10] = ((options[6] & 255) * 256) + (options[7] & 255);
        this.score = ((options[4] & 255) * 256) + (options[5] & 255);
        // Defence and weapon bonuses are each stored whole in one slot.
        this.bonusDefense = options[8];
        this.weaponBonus = options[9];
    }

    public void applySelection() {
        System.gc();
        // Both flags are cleared before the switch, so only Continue starts the map in continue
        // mode.
        this.continueGame = false;
        this.fromLevel = false;
        switch (this.menuCursor % this.mainMenuItems.length) {
            // New Game starts at level 0. Clearing achievements[8] lets initLevelMap run on
            // arrival.
            case 0:
                stopSound("theme");
                achievements[8] = false;
                this.levelIndex = 0;
                enterState(8, true);
                return;
            // Continue makes initLevelMap read the saved chapter from option 3.
            case 1:
                stopSound("theme");
                this.continueGame = true;
                achievements[8] = false;
                enterState(8, true);
                return;
            // Sound stops the theme and flips the option; the menu stays open.
            case 2:
                stopSound("theme");
                toggleSound();
                return;
            // Highscores is stage 4 and Help is stage 3. Both return to the menu through
            // enterState(1, true).
            case 3:
                enterState(4, true);
                return;
            case 4:
                enterState(3, true);
                return;
            // Exit saves the high-score table before shutting down.
            case 5:
                stopSound("theme");
                saveHighScores(false);
                shutdown();
                return;
            default:
                return;
        }
    }

    public void toggleSound() {
        // Option 0 alternates between 1, labelled "Sound On", and 0, labelled "Sound Off"; any
        // other stored value changes nothing. The labels of both menus change together.
        switch (options[0]) {
            case 0:
                saveOption(0, 1);
                this.mainMenuItems[2] = "Sound On";
                this.pauseMenuItems[1] = "Sound On";
                break;
            case 1:
                saveOption(0, 0);
                this.mainMenuItems[2] = "Sound Off";
                this.pauseMenuItems[1] = "Sound Off";
                break;
        }
        // Keys are cleared so a held fire does not toggle the sound again on the next frame.
        clearKeys();
    }

    public void initPauseMenu() {
        // Puts the cursor back on "Continue" whenever the pause menu is entered with its flag
        // cleared.
        this.pauseCursor = 4000;
        this.graphics.setColor(0);
        clearKeys();
        achievements[stage] = true;
    }

    public void updatePauseMenu() {
        // The 6 by 6 panel is 96 px square at (40, 44). Entries are drawn centred, 16 px apart,
        // starting at y 64.
        drawPanel(40, 44, 6, 6);
        for (int i = 0; i < this.pauseMenuItems.length; i++) {
            // pauseCursor starts at 4000, a multiple of 4, so the highlighted entry is "Continue". As
            // with the main menu, the index wraps correctly only while the value stays
            // non-negative.
            if (i == this.pauseCursor % this.pauseMenuItems.length) {
                this.graphics.setFont(this.selectedFont);
            } else {
                this.graphics.setFont(this.normalFont);
            }
            this.graphics.drawString(this.pauseMenuItems[i], this.screenWidth / 2, 64 + (i * 16), Graphics.TOP | Graphics.HCENTER);
        }
        // An up or left press returns at once, so fire is not read on the same frame.
        if (isUpHeld() || isLeftHeld()) {
            clearKeys();
            this.pauseCursor--;
            return;
        }
        if (isDownHeld() || isRightHeld()) {
            clearKeys();
            this.pauseCursor++;
        } else if (isFireHeld()) {
            // Fire passes the entry index; handleOption clears the keys.
            handleOption(this.pauseCursor % this.pauseMenuItems.length);
        }

    }

    public void handleOption(int option) {
        clearKeys();
        switch (option) {
            // Continue returns straight to stage 9. achievements[9] is still true, so the level
            // resumes without resetLevel.
            case 0:
                this.pauseCursor = 4000;
                stage = 9;
                return;
            case 1:
                toggleSound();
                return;
            // Help goes straight to stage 3 with no wipe; achievements[3] decides whether initHelp
            // runs.
            case 2:
                this.pauseCursor = 4000;
                // fromLevel makes the help screen return to stage 9 rather than to the main
                // menu.
                this.fromLevel = true;
                stage = 3;
                return;
            // Exit drops the player, so the next level builds a new hero with a score of 0.
            case 3:
                this.player = null;
                enterState(1, true);
                return;
            default:
                return;
        }
    }

    public void initHelp() {
        clearKeys();
        this.helpLine = 0;
        achievements[stage] = true;
    }

    public void drawHeader() {
        // Builds new sprites on every call. It draws the second "titles" frame at the top with a
        // centre flag under it, plus the left and right side flags using sub-frames 0 and 1.
        int[] sizes = {1, 1};
        AnimatedSprite sprite = new AnimatedSprite("menu/titles", 2, sizes);
        sprite.frame = 1;
        sprite.x = 69;
        sprite.y = 7;
        sprite.draw(this.graphics);
        int[] sizes1 = {1};
        AnimatedSprite sprite1 = new AnimatedSprite("menu/flag_center", 1, sizes1);
        sprite1.x = 68;
        sprite1.y = 24;
        sprite1.draw(this.graphics);
        sizes1[0] = 2;
        AnimatedSprite sprite2 = new AnimatedSprite("menu/flag_side", 1, sizes1);
        sprite2.x = 25;
        sprite2.y = 8;
        sprite2.draw(this.graphics);
        sprite2.subFrame = 1;
        sprite2.x = 108;
        sprite2.y = 8;
        sprite2.draw(this.graphics);
    }

    public void updateHelp() {
        // savedCameraX 0 means the level camera has not been saved yet. The saved camera is restored
        // when help returns to stage 9.
        if (this.savedCameraX == 0) {
            this.savedCameraX = this.cameraX;
            this.savedCameraY = this.cameraY;
        }
        this.cameraX = 0;
        this.cameraY = 0;
        drawPanel(0, 0, 11, 13);
        drawHeader();
        // The clamp runs before drawing, so it bounds the change made on the previous frame. Up
        // and down are not cleared, so holding a key scrolls one line per frame.
        if (this.helpLine < 0) {
            this.helpLine = 0;
        } else if (this.helpLine + 11 > helpText.length) {
            this.helpLine = helpText.length - 11;
        }
        int line = 0;
        this.graphics.setFont(headerFont);
        for (int row = this.helpLine; row < this.helpLine + 11; row++) {
            this.graphics.drawString(helpText[row], this.screenWidth / 2, 42 + (line * this.fontHeight), Graphics.TOP | Graphics.HCENTER);
            line++;
        }
        if (isUpHeld()) {
            this.helpLine--;
        } else if (isDownHeld()) {
            this.helpLine++;
        } else if (isFireHeld()) {
            this.helpLine = 0;
            if (this.fromLevel) {
                this.cameraX = this.savedCameraX;
                this.cameraY = this.savedCameraY;
                this.savedCameraX = 0;
                stage = 9;
                return;
            }
            // When help was opened from the main menu, fire returns to the menu through a wipe.
            enterState(1, true);
        }
    }

    public void initHighscores() {
        // The camera is reset so panels and sprites on this screen use plain screen coordinates.
        this.cameraX = 0;
        this.cameraY = 0;
        achievements[stage] = true;
    }

    /**
     * Like drawHeader, but uses the first "titles" frame and two centre flags, laid out for the
     * high-score screen.
     */
    public void drawTitles() {
        int[] sizes = {1, 1};
        AnimatedSprite sprite = new AnimatedSprite("menu/titles", 2, sizes);
        sprite.frame = 0;
        sprite.x = 47;
        sprite.y = 7;
        sprite.draw(this.graphics);
        int[] sizes1 = {1};
        AnimatedSprite sprite1 = new AnimatedSprite("menu/flag_center", 1, sizes1);
        sprite1.x = 88;
        sprite1.y = 24;
        sprite1.draw(this.graphics);
        sprite1.x = 48;
        sprite1.y = 24;
        sprite1.draw(this.graphics);
        sizes1[0] = 2;
        AnimatedSprite sprite2 = new AnimatedSprite("menu/flag_side", 1, sizes1);
        sprite2.x = 5;
        sprite2.y = 8;
        sprite2.draw(this.graphics);
        sprite2.subFrame = 1;
        sprite2.x = 128;
        sprite2.y = 8;
        sprite2.draw(this.graphics);
    }

    public void updateHighscores() {
        drawPanel(0, 0, 11, 13);
        drawTitles();
        // Rows whose score equals the current score are drawn in the highlight colour and in
        // italic; if several rows share that score, all of them are highlighted.
        for (int i = 0; i < highScoreNames.length; i++) {
            this.graphics.setColor(0);
            if (highScores[i] == this.score) {
                this.graphics.setColor(16711680);
                this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
            } else {
                this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            }
            // Rows are spaced by the default font's height, not by the height of the font just
            // set.
            this.graphics.drawString((i + 1) + "." + highScoreNames[i], 16, 60 + (Font.getDefaultFont().getHeight() * i), Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString(String.valueOf(highScores[i]), this.screenWidth - 16, 60 + (Font.getDefaultFont().getHeight() * i), Graphics.TOP | Graphics.RIGHT);
        }
        // Any key returns to the menu.
        if (anyKeyHeld()) {
            clearKeys();
            enterState(1, true);
        }
    }

    public void finishStep() {
        achievements[stage] = true;
    }

    public void idleStep() {
    }

    public void initLevelMap() {
        this.cameraX = 0;
        this.cameraY = 0;
        counters[stage] = 0;
        achievements[stage] = true;
        // mapChapter is the 1-based level to show. It comes from world when fromLevel is set,
        // from the saved level when continuing, and is 1 otherwise. It must stay within 1..5, the
        // size of chapterTitles.
        if (this.fromLevel) {
            this.mapChapter = this.world;
        } else if (this.continueGame) {
            loadOptions();
            this.mapChapter = options[3];
        } else {
            this.mapChapter = 1;
        }
        this.storyLine = 0;
    }

    public void updateLevelMap() {
        // Each frame draws the panel, label 3 across the top, and one marker for each chapter
        // reached.
        drawPanel(0, 0, 11, 13);
        drawLabel(3, 0, 0);
        int[] sizes = {1, 1, 1, 1, 1, 1};
        AnimatedSprite sprite = new AnimatedSprite("menu/map", 6, sizes);
        counters[stage]++;
        for (int i = 0; i < this.mapChapter; i++) {
            sprite.frame = i;
            sprite.x = mapPointX[i];
            sprite.y = mapPointY[i];
            // the current level's marker blinks
            if (i == this.mapChapter - 1) {
                // Out of every four frames, the current marker shows on two (remainders 0 and 1)
                // and is hidden on the other two.
                switch (counters[stage] % 4) {
                    case 2:
                    case 3:
                        break;
                    default:
                        sprite.draw(this.graphics);
                        break;
                }
            } else {
                sprite.draw(this.graphics);
            }
        }
        this.graphics.setFont(bigFont);
        this.graphics.setColor(0);
        this.graphics.drawString("Level " + this.mapChapter, this.screenWidth / 2, 90, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString(chapterTitles[this.mapChapter - 1], this.screenWidth / 2, 90 + bigFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        String[] lines = chapterTexts[this.mapChapter - 1];
        this.graphics.setFont(menuFont);
        int lineHeight = menuFont.getHeight();
        // The upper clamp is checked first. Since every chapter text has at least five lines,
        // storyLine ends up between 0 and lines.length - 5.
        if (this.storyLine + 5 > lines.length) {
            this.storyLine = lines.length - 5;
        } else if (this.storyLine < 0) {
            this.storyLine = 0;
        }
        int lineIndex = 0;
        for (int row = this.storyLine; row < this.storyLine + 5; row++) {
            this.graphics.drawString(lines[row], this.screenWidth / 2, 125 + (lineIndex * lineHeight), Graphics.TOP | Graphics.HCENTER);
            lineIndex++;
        }
        if (isDownHeld() || isRightHeld()) {
            this.storyLine++;
        } else if (isUpHeld() || isLeftHeld()) {
            this.storyLine--;
        } else if (isFireHeld()) {
            loadOptions();
            // achievements[9] is cleared on both paths, so resetLevel builds the level after the
            // wipe.
            achievements[9] = false;
            // With fromLevel set, the level is re-entered without resetting counters and the
            // progress is saved.
            if (this.fromLevel) {
                enterState(9, false);
                // saveGame runs after openChapterMap has set levelIndex, so option 3 records the
                // chapter just reached.
                saveGame();
            } else {
                if (this.continueGame) {
                    // A continued game starts at the first level of the saved chapter; e.g.
                    // chapter 3 gives levelIndex 6.
                    this.levelIndex = (this.mapChapter - 1) * 3;
                } else {
                    this.levelIndex = 0;
                }
                achievements[9] = false;
                enterState(9, true);
            }
        }
    }

    public void resetLevel() {
        animating = false;
        // Enemy wave and ring shots from the previous level are dropped; clearActors inside
        // initLevel drops the rest.
        for (int i = 0; i < 10; i++) {
            waveShots[i] = null;
        }
        for (int j = 0; j < 5; j++) {
            ringShots[j] = null;
        }
        for (int k = 0; k < sfxNames.length; k++) {
            // sfxLengths runs parallel to sfxNames, so both must keep the same length.
            loadSound(sfxNames[k], sfxLengths[k]);
        }
        // No dialog is carried into the new level.
        dialogChoice = -1;
        dialogActor = null;
        // initLevel builds the actor chain and the player. The camera lines below read the player,
        // so they must come after it.
        initLevel();
        updateCameraY();
        // The camera is centred only after initLevel, because it reads player. With screenWidth
        // 176, frameWidth 32 and x 500, cameraX is 428.
        cameraX = player.x - (screenWidth - player.frameWidth) / 2;
        // Load events run last, once the chain exists, because runEvent looks actors up by id and
        // does nothing when the id is not found.
        fireEventsForLevel();
        achievements[stage] = true;
    }

    public void clearActors() {
        int i = 0;
        // Drops enemy shots, which hold references to their shooters through next.
        while (i < projectiles.length) {
            projectiles[i] = null; i++;
        }
        AnimatedSprite s = firstEntity;
        // Walks the chain through next, cutting each node's previous link.
        while (s != null) {
            AnimatedSprite following = s.next;
            if (following != null) { following.previous = null; }
            s = following;
        }
        // The four end pointers are cleared last. buildActorList starts a new chain only when
        // firstEntity is null.
        if (firstVisible != null) {
            firstVisible.next = null;
            firstVisible.previous = null;
            firstVisible = null;
        }
        if (lastVisible != null) {
            lastVisible.next = null;
            lastVisible.previous = null;
            lastVisible = null;
        }
        if (firstEntity != null) {
            firstEntity.previous = null;
            firstEntity.next = null;
            firstEntity = null;
        }
        if (lastEntity != null) {
            lastEntity.previous = null;
            lastEntity.next = null;
            lastEntity = null;
        }
        try { System.gc(); } catch (Exception ex) { }
    }

    public void drawLoading() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // frameTime 100, set when the wipe ends, makes this call paint the black background, title
        // and bar outline once. Setting it back to 0 leaves later frames drawing only the bar
        // fill.
        if (frameTime == 100) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawLabel(0, 7, 10);
            frameTime = 0;
            getBitmap("menu/scroll").getHeight();
            graphics.setColor(16777215);
            graphics.drawRect(10, barY, barWidth, barHeight);
        }
        // One bitmap is loaded per call, so the 84 resources take 84 menu frames.
        if (loadIndex < resourcePaths.length) {
            loadBitmap(resourcePaths[loadIndex]);
            loadIndex++;
        }
        graphics.setColor(16777215);
        // Multiplying before dividing keeps the fill from rounding down to 0; e.g. a barWidth of
        // 156 with 42 of 84 loaded fills 78 px.
        graphics.fillRect(11, barY + 1,
                barWidth * loadIndex / resourcePaths.length, barHeight - 1);
        // When the last resource is in, frameTime returns to 100 and running2 ends, so the next
        // updateMenu frame draws the menu.
        if (loadIndex == resourcePaths.length) {
            frameTime = 100;
            running2 = false;
            System.gc();
        }
    }

    public void updateFrame() {
        // When paused, the level goes to the pause menu without clearing achievements[2], so
        // initPauseMenu runs only if that flag is already false.
        if (paused) { stage = 2; clearKeys(); return; }
        // A softkey makes initPauseMenu run, but this frame still updates and draws the level.
        if (isLeftSoftHeld() || isRightSoftHeld()) {
            achievements[2] = false; stage = 2;
        }
        // Update order matters. The player moves first and the camera follows; the visible window
        // is then recomputed from the new camera before actors, shots and magic are updated.
        carriedThisFrame = false;
        if (dizzySprite != null) dizzySprite.update();
        updatePlayer();
        updateBackground();
        updateCamera();
        updateVisibleRange();
        updateActors();
        updateProjectiles();
        onFrame();
        updateMagic();
        updateWave();
        // Drawing goes by actor type in this fixed order, with later types on top. Enemy shots and
        // boss magic sit above most scenery, and enemies (type 3) sit above those.
        drawBackground();
        drawSprites(0);
        drawSprites(2);
        drawSprites(12);
        drawSprites(15);
        drawSprites(8);
        drawSprites(9);
        drawSprites(1);
        drawSprites(13);
        drawSprites(11);
        drawSprites(6);
        drawSprites(5);
        drawSprites(10);
        drawSprites(7);
        drawProjectiles();
        drawWave();
        drawMagic();
        drawSprites(3);
        // While jumping, the player is drawn above type 14 actors; otherwise the player is drawn
        // below them.
        if (player.buffer[1] == 6) {
            drawSprites(14);
            drawPlayer();
        } else {
            drawPlayer();
            drawSprites(14);
        }
        // The status panel and HUD are drawn last, over the level.
        drawStatusPanel();
        drawHud();
    }

    public void onFrame() { }

    // ======================================================================
    // Enemy shots and rendering
    // ======================================================================

    public void updateProjectiles() {
        // Each shot is tested against the player's box inset 9 px on each side, using the shot's
        // leading edge and its vertical centre.
        int i = 0;
        while (i < projectiles.length) {
            if (projectiles[i] != null) {
                int projLeft  = projectiles[i].x;
                int projRight = projectiles[i].x + projectiles[i].frameWidth;
                int projY     = projectiles[i].y + projectiles[i].frameHeight / 2;
                int hLeft     = player.x + 9;
                int hRight    = player.x + player.frameWidth  - 9;
                int hTop      = player.y;
                int hBot      = player.y + player.frameHeight;
                boolean hitX, hitY;

                // A rightward shot leads with its right edge. A hit passes direction 2, which
                // makes updateHurt push the player right.
                if (projectiles[i].speedX > 0) {
                    hitX = (projRight >= hLeft) && (projRight <= hRight);
                    hitY = (projY    >= hTop)  && (projY    <= hBot);
                    if (hitX && hitY) {
                        // Damage is damageTable[code - 1] plus 0 to 2 * level - 1, where level is
                        // the shooter's. A result of 0 or less marks a dodge, showing effect 3
                        // over the player for 10 frames.
                        if (applyDamage(damageTable[projectiles[i].buffer[0] - 1]
                                + nextRandom() % (projectiles[i].next.buffer[33] * 2), 2) <= 0)
                            player.buffer[33] = 10;
                        projectiles[i] = null;
                    } else if (projectiles[i].x > cameraX + screenWidth) {
                        // Shots that leave the camera view on their far side are dropped.
                        projectiles[i] = null;
                    }
                } else {
                    hitX = (projLeft >= hLeft) && (projLeft <= hRight);
                    hitY = (projY   >= hTop)  && (projY   <= hBot);
                    if (hitX && hitY) {
                        if (applyDamage(damageTable[projectiles[i].buffer[0] - 1]
                                + nextRandom() % (projectiles[i].next.buffer[33] * 2), 5) <= 0)
                            player.buffer[33] = 10;
                        projectiles[i] = null;
                    } else if (projectiles[i].x + projectiles[i].frameWidth < cameraX) {
                        projectiles[i] = null;
                    }
                }

                if (projectiles[i] != null) {
                    // Codes 4 to 6 advance their sub-frame up to 3 and hold it there while moving;
                    // other codes animate through update.
                    switch (projectiles[i].buffer[0]) {
                        case 4:
                        case 5:
                        case 6:
                            int eframe = projectiles[i].subFrame;
                            switch (eframe) {
                                case 0: case 1: case 2:
                                    projectiles[i].subFrame++;
                                    break;
                            }
                            projectiles[i].move();
                            break;
                        default:
                            projectiles[i].update();
                            break;
                    }
                }
            }
            i++;
        }
    }

    public void drawProjectiles() {
        int i = 0;
        while (i < projectiles.length) {
            if (projectiles[i] != null)
                projectiles[i].draw(graphics);
            i++;
        }
    }

    public void updateBackground() {
        // Reads the background width once; later frames use the stored value.
        if (bgWidth == 0) {
            bgWidth = getBitmap("pl/gamebg").getWidth();
        }
        // The background scrolls at a tenth of the camera speed. The loop wraps the first copy
        // into the range above -bgWidth up to 0, with the second copy right after it. For example,
        // bgWidth 200 and cameraX 2500 give -250, which wraps to -50 and 150.
        bgX[0] = -cameraX / 10;
        bgX[1] = bgX[0] + bgWidth;
        while (bgX[0] <= -bgWidth) {
            bgX[0] += bgWidth;
            bgX[1] += bgWidth;
        }
        // The higher up the level the player is (smaller y), the lower the background sits on
        // screen, in steps of 3 or 6 px.
        if (player.y > 400)      bgOffset = -24;
        else if (player.y > 350) bgOffset = -21;
        else if (player.y > 300) bgOffset = -18;
        else if (player.y > 250) bgOffset = -12;
        else if (player.y > 200) bgOffset = -9;
        else if (player.y > 150) bgOffset = -6;
        else if (player.y > 100) bgOffset = -3;
        else                     bgOffset = 0;
    }

    public void drawBackground() {
        graphics.drawImage(getBitmap("pl/gamebg"), bgX[0], bgOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(getBitmap("pl/gamebg"), bgX[1], bgOffset, Graphics.TOP | Graphics.LEFT);
    }

    public void decayBuffs() {
        // Each buff timer loses one per frame and stops at 0.
        if (player.buffer[14] > 0) player.buffer[14]--;
        if (player.buffer[15] > 0) player.buffer[15]--;
        if (player.buffer[16] > 0) player.buffer[16]--;
    }

    public void drawHud() {
        graphics.drawImage(getBitmap("cp/levelbox"), 0, 0, Graphics.TOP | Graphics.LEFT);
        // Shows world and the level within it, levelIndex % 3 + 1, i.e. 1 to 3, using digit frame
        // 2.
        drawNumber(world, 10, 7, 2, false, false);
        drawNumber(levelIndex % 3 + 1, 27, 7, 2, false, false);
        graphics.drawImage(getBitmap("cp/scorebox"), 126, 0, Graphics.TOP | Graphics.LEFT);
        // The score is drawn zero-padded to ten places.
        drawNumber(score, 130, 7, 2, true, false);
    }

    // Draws a number with the digit font; "reverse" fills unused leading places
    // with the zero frame, "withM" first draws the animation's last frame.
    public void drawNumber(int value, int x, int y, int frame, boolean reverse, boolean withM) {
        // x and y are screen positions; adding the camera gives the world position the sprite is
        // drawn at. This is why callers subtract cameraX and cameraY from world points before
        // calling.
        int drawX = x + cameraX;
        int drawY = y + cameraY;
        // Four animations of 11 sub-frames each: sub-frames 0 to 9 are the digits and 10 is the
        // extra symbol that withM draws.
        int[] digits = { 11, 11, 11, 11 };
        if (digitSprite == null)
            digitSprite = new AnimatedSprite("fx/font", 4, digits);

        digitSprite.frame = frame;
        if (withM) {
            digitSprite.subFrame = digitSprite.frameSteps[digitSprite.frame] - 1;
            digitSprite.x = drawX;
            digitSprite.y = drawY;
            digitSprite.draw(graphics);
            drawX += 4;
        }
        int[] digitList = new int[digitCount];
        int i = 0;
        while (i < digitCount) { digitList[i] = -1; i++; }
        int n = 0;
        // Digits fill digitList from the right; e.g. 305 leaves seven -1 slots and then 3, 0, 5.
        // Zero gets a single 0.
        if (value != 0) {
            while (value != 0) {
                digitList[digitList.length - 1 - n] = value % 10;
                value /= 10;
                n++;
            }
        } else {
            digitList[digitList.length - 1] = 0;
        }
        // skipped counts the leading blanks, so without reverse the first digit lands at x and
        // each later digit 4 px further right. With reverse, every slot keeps its fixed place and
        // blanks are drawn as 0.
        int d = 0, skipped = 0;
        while (d < digitList.length) {
            if (digitList[d] == -1) {
                if (reverse) {
                    digitSprite.subFrame = 0;
                    digitSprite.x = drawX + d * 4;
                    digitSprite.y = drawY;
                    digitSprite.draw(graphics);
                }
                skipped++;
            } else {
                digitSprite.subFrame = digitList[d];
                if (reverse) { digitSprite.x = drawX + d * 4; }
                else         { digitSprite.x = drawX + (d - skipped) * 4; }
                digitSprite.y = drawY;
                digitSprite.draw(graphics);
            }
            d++;
        }
    }

    public void drawStatusPanel() {
        graphics.drawImage(getBitmap("cp/panel"), 0, 166, Graphics.TOP | Graphics.LEFT);

        // HP bar
        final int[] b = player.buffer;
        // HP fills up to 38 px in proportion to current over max, alternating one coloured column
        // with one black column; e.g. 75 of 100 fills 28.
        int hpFill = b[7] * 38 / b[6];
        for (int j = 0; j < hpFill; j++) {
            if (j % 2 == 0) graphics.setColor(16524806);
            else            graphics.setColor(0);
            graphics.drawLine(74 + j, 197, 74 + j, 205);
        }
        // MP bar
        int mpFill = b[9] * 38 / b[8];
        // Only even columns are drawn for mana, giving a striped bar over the panel.
        graphics.setColor(449788);
        int j2 = 0;
        while (j2 < mpFill) {
            if (j2 % 2 == 0)
                graphics.drawLine(135 + j2, 197, 135 + j2, 205);
            j2++;
        }
        // EXP bar
        updateExperienceLevel();
        int lvl = b[24];
        // The total experience needed for level L is 100(L - 1) + 50(L - 1)(L - 2), matching
        // updateExperienceLevel: 100 for level 2, 300 for 3 and 600 for 4. The 64 px bar shows
        // progress within the current level; e.g. 200 experience at level 2 fills 32.
        int thisLvlExp = 100 * (lvl - 1) + 50 * (lvl - 1) * (lvl - 2);
        int nextLvlExp = 100 * lvl      + 50 * lvl      * (lvl - 1);
        int expFill    = (b[10] - thisLvlExp) * 64 / (nextLvlExp - thisLvlExp);
        graphics.setColor(16777215);
        int j3 = 0;
        while (j3 < expFill) {
            if (j3 % 2 == 0) graphics.drawLine(45 + j3, 175, 45 + j3, 186);
            j3++;
        }
        // Two-digit levels start 2 px further left.
        if (b[24] < 10) drawNumber(b[24], 36, 178, 2, false, false);
        else            drawNumber(b[24], 34, 178, 2, false, false);
        // Buff icons show steadily while more than 30 frames remain, and below that only on odd
        // counts, so they blink as they run out.
        if (b[14] > 30 || b[14] % 2 == 1)
            graphics.drawImage(getBitmap("cp/buff_a"), 138, 174, Graphics.TOP | Graphics.LEFT);
        if (b[16] > 30 || b[16] % 2 == 1)
            graphics.drawImage(getBitmap("cp/buff_h"), 119, 176, Graphics.TOP | Graphics.LEFT);
        if (b[15] > 30 || b[15] % 2 == 1)
            graphics.drawImage(getBitmap("cp/buff_w"), 161, 174, Graphics.TOP | Graphics.LEFT);
    }

    // ======================================================================
    // Actor logic
    // ======================================================================

    public void updateActors() {
        // Walks the visible window. An actor acts only if it is enabled and overlaps the camera
        // view vertically.
        AnimatedSprite a = firstVisible;
        int vis = 0;
        while (a != null) {
            vis = 0;
            if (a.y < cameraY + screenHeight && a.y + a.frameHeight > cameraY)
                vis = 1;
            if (vis != 0 && a.enabled) {
                // By type: 0 counts down vanishing, 2 and 12 push the player out sideways, 3 runs
                // enemy AI, the hit check and animation, 5 to 10 are pickups, signs and triggers,
                // and 11 animates doors.
                switch (a.buffer[0]) {
                    case 0:  updateVanishing(a); break;
                    case 2:  collideSideFull(a); break;
                    case 3:  updateEnemy(a); checkAttackHit(a); animateEnemy(a); break;
                    // Pickups and triggers need the player in state 2, crouching; signs, type 7,
                    // need state 0.
                    case 5: case 6: case 8: case 9: case 10:
                        a.update(); applyActorEffect(2, a); break;
                    case 7:  a.update(); applyActorEffect(0, a); break;
                    case 11: {
                        int oFrame = 0;
                        // A door with buffer[6] 1 plays its frames forward and at the last one
                        // counts as open (buffer[7] 1). Then close mode buffer[14] 1 starts
                        // closing, and mode 2 disables the door unless the player's state is 15.
                        // With buffer[9] 1 it plays back to frame 0 and counts as shut again.
                        if (a.buffer[6] == 1) {
                            oFrame = a.subFrame;
                            if (oFrame < a.frameSteps[a.frame] - 1) {
                                a.subFrame++;
                            } else {
                                a.buffer[7] = 1;
                                if (a.buffer[14] == 1) {
                                    a.buffer[6] = 0; a.buffer[9] = 1;
                                } else if (a.buffer[14] == 2 && player.buffer[1] != 15) { a.enabled = false; }
                            }
                        } else if (a.buffer[9] == 1) {
                            oFrame = a.subFrame;
                            if (oFrame > 0) { a.subFrame--; } else { a.buffer[7] = 0; }
                        }
                        break;
                    }
                    case 12: collideSide(a); break;
                }
            }
            // Moving platforms advance only when the walk reaches lastVisible. Lists are walked
            // from the head through next, so when firstVisible is null the platforms stay still.
            if (a == lastVisible) {
                for (AnimatedSprite p = firstEntity; p != null; p = p.next) {
                    switch (p.buffer[0]) {
                        case 13: moveMovingPlatform(p); break;
                    }
                }
                return;
            }
            a = a.next;
        }
    }

    public void moveMovingPlatform(AnimatedSprite sprite) {
        if (sprite.enabled) {
            // buffer[15] picks the axis, 0 horizontal and 1 vertical; buffer[19] is the direction,
            // +1 or -1; buffer[20] is the step in pixels. The direction flips once the position
            // reaches the far bound ([22] or [23]) or the near bound ([16] or [17]). Because the
            // check runs before the step, the platform can pass a bound by up to one step.
            if (sprite.buffer[15] == 0) {
                if (sprite.buffer[19] == 1) {
                    if (sprite.x >= sprite.buffer[22]) sprite.buffer[19] = -1;
                } else if (sprite.x <= sprite.buffer[16]) {
                    sprite.buffer[19] = 1;
                }
                sprite.x += sprite.buffer[19] * sprite.buffer[20];
            } else {
                if (sprite.buffer[19] == 1) {
                    if (sprite.y >= sprite.buffer[23]) sprite.buffer[19] = -1;
                } else if (sprite.y <= sprite.buffer[17]) {
                    sprite.buffer[19] = 1;
                }
                sprite.y += sprite.buffer[19] * sprite.buffer[20];
            }
            // The player rides the platform unless jumping, only when this platform is the one
            // under them, and at most once per frame.
            if (player.buffer[1] != 6 && !carriedThisFrame && standingOn != null && standingOn == sprite) {
                if (sprite.buffer[15] == 0) player.x += sprite.buffer[19] * sprite.buffer[20];
                else player.y += sprite.buffer[19] * sprite.buffer[20];
                carriedThisFrame = true;
            }
        }
    }

    public boolean tryEnter(AnimatedSprite sprite) {
        // Only an open sprite (buffer[7] == 1) that overlaps the player can be entered.
        if (sprite.buffer[7] == 1 && overlapsPlayer(sprite)) {
            enterDoor(sprite);
            return true;
        }
        return false;
    }

    // ======================================================================
    // Doors
    // ======================================================================

    public boolean tryEnterDoor() {
        AnimatedSprite a = firstVisible;
        while (a != null) {
            // Stops at the first type 11 actor that can be entered, counting from the head.
            if (a.buffer[0] == 11 && tryEnter(a)) return true;
            if (a == lastVisible) break;
            a = a.next;
        }
        return false;
    }

    public void enterDoor(AnimatedSprite sprite) {
        // Centres the player on the door and starts state 8. The door's record id goes into
        // buffer[21] for updateEnteringDoor to trigger.
        player.x = sprite.x + (sprite.frameWidth - player.frameWidth) / 2;
        player.subFrame = 0;
        player.buffer[1] = 8;
        player.buffer[21] = sprite.buffer[39];
    }

    public void leaveDoor(AnimatedSprite sprite) {
        // Puts the player's feet on the door's bottom edge, centred, in state 9. If the door is
        // not open yet, the player is hidden and the door starts opening; updateLeavingDoor waits
        // for it to report open.
        player.x = sprite.x + (sprite.frameWidth - player.frameWidth) / 2;
        player.y = sprite.y + sprite.frameHeight - player.frameHeight;
        player.subFrame = 0;
        player.buffer[1] = 9;
        player.buffer[21] = sprite.buffer[39];
        if (sprite.buffer[7] != 1) {
            player.visible = false;
            sprite.buffer[6] = 1;
            sprite.buffer[9] = 0;
        }
        // The camera jumps straight to the player instead of scrolling there.
        centerCamera();
        updateCameraY();
    }

    public void applyActorEffect(int targetFsm, AnimatedSprite sprite) {
        // targetFsm -1 accepts any player state; otherwise the player's buffer[1] must match it.
        boolean stateOk = (targetFsm == -1)
                || (player.buffer[1] == targetFsm);
        if (!stateOk || !overlapsPlayer(sprite)) return;

        switch (sprite.buffer[0]) {
            case 5:  drinkPotion(sprite); break;
            case 6:  applyBuff(sprite); break;
            case 7:
                if (isUpHeld()) startDialog(sprite, -1);
                break;
            case 8:  pickUpArmor(sprite); break;
            case 9:  pickUpWeapon(sprite); break;
            case 10: triggerEvent(sprite.buffer[39]); break;
        }
        // Everything except signs is disabled after use, so each pickup or trigger acts only once,
        // while signs can be read again.
        if (sprite.buffer[0] != 7) sprite.enabled = false;
    }

    // ======================================================================
    // Collision helpers
    // ======================================================================

    public boolean overlapsPlayer(AnimatedSprite sprite) {
        return overlaps(sprite, 0, 0, 0, 0);
    }

    public boolean overlaps(AnimatedSprite sprite, int marginLeft, int marginRight, int topMargin, int bottomMargin) {
        // The player's box is its frame inset 9 px on the left and right; the sprite's box is its
        // frame less the given margins.
        int pLeft  = player.x + 9;
        int pRight = player.x + player.frameWidth  - 9;
        int pTop   = player.y;
        int pBot   = player.y + player.frameHeight;
        int pW = player.frameWidth - 18;
        int pH = player.frameHeight;

        int sLeft  = sprite.x + marginLeft;
        int sRight = sprite.x + sprite.frameWidth  - marginRight;
        int sTop   = sprite.y + topMargin;
        int sBot   = sprite.y + sprite.frameHeight - bottomMargin;
        int sW = sprite.frameWidth  - (marginLeft + marginRight);
        int sH = sprite.frameHeight - (topMargin  + bottomMargin);

        boolean x1, x2, y1, y2;
        // The test asks whether an edge of the narrower box lies inside the wider one. It is
        // strict when the player is narrower and inclusive otherwise, so boxes that only touch at
        // an edge count as overlapping in the second case but not the first.
        if (pW < sW) {
            x1 = (pLeft  > sLeft) && (pLeft  < sRight);
            x2 = (pRight > sLeft) && (pRight < sRight);
        } else {
            x1 = (sLeft  >= pLeft) && (sLeft  <= pRight);
            x2 = (sRight >= pLeft) && (sRight <= pRight);
        }
        if (pH < sH) {
            y1 = (pTop > sTop) && (pTop < sBot);
            y2 = (pBot > sTop) && (pBot < sBot);
        } else {
            y1 = (sTop >= pTop) && (sTop <= pBot);
            y2 = (sBot >= pTop) && (sBot <= pBot);
        }
        return (x1 || x2) && (y1 || y2);
    }

    // ======================================================================
    // Pickups
    // ======================================================================

    public void pickUpArmor(AnimatedSprite item) {
        // Replaces the defence bonus with the item's value and fires the item's event.
        bonusDefense = item.buffer[4];
        triggerEvent(item.buffer[39]);
    }

    public void pickUpWeapon(AnimatedSprite item) {
        // Replaces the weapon bonus that computeDamage adds to the roll, then fires the item's
        // event.
        weaponBonus = item.buffer[5];
        triggerEvent(item.buffer[39]);
    }

    public void drinkPotion(AnimatedSprite item) {
        // buffer[19] runs 4 frames of the heal effect, and drawDamageHeal uses buffer[19] - 1 as
        // the sub-frame. buffer[20] picks effect 5, 4 or 3 from the potion's frame, which
        // setupPotion set from the heal amount.
        player.buffer[19] = 4;
        bonusPopupTimer = 10;
        switch (item.frame) {
            case 0: player.buffer[20] = 5; break;
            case 1: player.buffer[20] = 4; break;
            case 2: player.buffer[20] = 3; break;
        }
        // Healing is capped at max HP; e.g. 90 of 100 plus 25 gives 100, while the popup still
        // shows 25.
        player.buffer[7] += item.buffer[1];
        bonusPopupValue = item.buffer[1];
        if (player.buffer[7] > player.buffer[6]) player.buffer[7] = player.buffer[6];
        triggerEvent(item.buffer[39]);
    }

    public void applyBuff(AnimatedSprite item) {
        // Frame 0 adds to buffer[16] (faster health regeneration), 1 to buffer[14] (defence) and 2
        // to buffer[15] (attack). Durations add up, so a second pickup extends the first.
        int buff = item.frame;
        int n    = item.buffer[3];
        switch (buff) {
            case 0: player.buffer[16] += n; break;
            case 1: player.buffer[14] += n; break;
            case 2: player.buffer[15] += n; break;
        }
    }

    // ======================================================================
    // AI state machines
    // ======================================================================

    public void updateEnemy(AnimatedSprite sprite) {
        // Hurt (pose 2) and dying (pose 3) enemies skip AI. Codes 1 to 9 come in threes per lane:
        // code c chases when (c - 1) % 3 is 0, patrols at 1 and alternates at 2. The lane, (c - 1)
        // / 3, chooses approachAndStrike, fireShot or chargeShot. Codes 10 and 12 choose boss
        // attacks, and 11 is the flower.
        if (sprite.buffer[2] != 2 && sprite.buffer[2] != 3) {
            switch (sprite.buffer[4]) {
                case 1:  chaseStep(sprite, 0); break;
                case 2:  runStep(sprite, 0); break;
                case 3:  updateState(sprite, 0); break;
                case 4:  chaseStep(sprite, 1); break;
                case 5:  runStep(sprite, 1); break;
                case 6:  updateState(sprite, 1); break;
                case 7:  chaseStep(sprite, 2); break;
                case 8:  runStep(sprite, 2); break;
                case 9:  updateState(sprite, 2); break;
                case 10: chooseBossAttack(sprite); break;
                case 11: updateFlower(sprite); break;
                case 12: chooseBossAttack(sprite); break;
            }
        }
    }

    public boolean inReach(AnimatedSprite sprite) {
        // A jumping player is never in reach.
        if (player.buffer[1] == 6) {
            return false;
        }
        if (sprite.buffer[2] == 0 || sprite.buffer[2] == 1) {
            sprite.frame = 0;
        }
        // The player's top or bottom must lie between 10 px above the enemy's y and two thirds of
        // the player's height below it; e.g. a 48 px player gives 32 px.
        int reachBelow = player.frameHeight * 2 / 3;
        boolean intersectY1 = player.y <= sprite.y + reachBelow && player.y >= sprite.y - 10;
        boolean intersectY2 = player.y + player.frameHeight <= sprite.y + reachBelow && player.y + player.frameHeight >= sprite.y - 10;
        boolean flagMatchY = intersectY1 || intersectY2;
        if (flagMatchY) {
            // Facing buffer[1] 0 looks right and 1 looks left, up to one screen width away. A
            // sighting sets buffer[16] to 35 and each miss lowers it; isChasing treats a positive
            // value as still tracking.
            if (sprite.buffer[1] == 0) {
                if (player.x > sprite.x && player.x - sprite.x < screenWidth) {
                    sprite.buffer[16] = 35;
                    return true;
                }
            } else if (player.x < sprite.x && sprite.x - player.x < screenWidth) {
                sprite.buffer[16] = 35;
                return true;
            }
        }
        sprite.buffer[16] = sprite.buffer[16] - 1;
        return false;
    }

    public void updateFlower(AnimatedSprite body) {
        // buffer[17] is the flower's lowest y and buffer[23] is 30 px higher. It waits 10 calls at
        // either end, alternating sub-frames 0 and 1 at the top, then moves the other way at
        // speedY 2000. animateEnemy does the actual moving.
        body.speedX = 0;
        if (body.buffer[17] >= body.buffer[23]) {
            if (body.y >= body.buffer[17]) {
                body.speedY = 0;
                body.subFrame = 0;
                body.buffer[5]++;
                if (body.buffer[5] == 10) {
                    body.buffer[19] = -1;
                    body.buffer[5] = 0;
                    body.subFrame = 0;
                    body.speedY = body.buffer[19] * 2000;
                }
            } else if (body.y <= body.buffer[23]) {
                body.speedY = 0;
                body.subFrame = body.buffer[5] % 2;
                body.buffer[5]++;
                if (body.buffer[5] == 10) {
                    body.buffer[19] = 1;
                    body.buffer[5] = 0;
                    body.subFrame = 0;
                    body.speedY = body.buffer[19] * 2000;
                }
            }
        }
        // Touching the stem's box, inset 3 px at the sides and top, deals damageTable[10] without
        // poison or stun. The player is pushed out on the side they overlap. Dying players are not
        // hit.
        if (player.buffer[1] != 5 && this.overlaps(body, 3, 3, 3, 0)) {
            int bodyLeft = body.x + 3;
            int bodyRight = body.x + body.frameWidth - 3;
            int playerRight = player.x + player.frameWidth - 9;
            int playerLeft = player.x + 9;
            if (playerLeft >= bodyLeft && playerLeft <= bodyRight) {
                this.hitPlayer(damageTable[10], 2, false);
            } else if (playerRight >= bodyLeft && playerRight <= bodyRight) {
                this.hitPlayer(damageTable[10], 5, false);
            }
        }
    }

    public boolean isChasing(AnimatedSprite sprite) {
        // While buffer[16] is positive, the enemy turns to face the player and takes the pose for
        // its current state.
        if (sprite.buffer[16] > 0) {
            if (player.x < sprite.x) {
                sprite.buffer[1] = 1;
            } else {
                sprite.buffer[1] = 0;
            }
            sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
            return true;
        }
        return false;
    }

    public void chaseStep(AnimatedSprite sprite, int lane) {
        if (!sprite.visible) {
            return;
        }
        // A chasing enemy never walks; it stands and attacks or idles.
        sprite.speedX = 0;
        boolean flagCanAttack = this.inReach(sprite);
        if (flagCanAttack) {
            // The enemy attacks only when the player's top third overlaps its own top third;
            // otherwise it stands idle.
            boolean flagAlignY = player.y + player.frameHeight / 3 > sprite.y && player.y < sprite.y + sprite.frameHeight / 3;
            if (flagAlignY) {
                this.dispatchAction(sprite, lane);
            } else {
                sprite.buffer[2] = 0;
                sprite.subFrame = 0;
                sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
            }
        } else {
            sprite.buffer[2] = 0;
            sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
            // Out of reach: while still tracking, buffer[11] is pushed down by buffer[16], which
            // delays the turn below. Once it passes 100 idle calls, the enemy turns around.
            if (this.isChasing(sprite)) {
                sprite.buffer[11] -= sprite.buffer[16];
                sprite.buffer[12] = 0;
            }
            if (sprite.buffer[11] > 100) {
                sprite.buffer[11] = 0;
                sprite.buffer[1]++;
                sprite.buffer[1] %= 2;
                sprite.buffer[12] = 0;
            }
            // buffer[12] counts idle calls. Between 41 and 49 the sub-frames run 0, 1, 2, 1, 2 as
            // a fidget; outside that range they reset.
            boolean flagAtHint = sprite.buffer[12] > 40 && sprite.buffer[12] < 50;
            if (flagAtHint && sprite.buffer[2] == 0) {
                switch (sprite.subFrame) {
                    case 0: 
                    case 1: {
                        ++sprite.subFrame;
                        break;
                    }
                    case 2: {
                        --sprite.subFrame;
                        break;
                    }
                    default:
                        break;
                }
            } else {
                sprite.buffer[12] = 0;
                sprite.subFrame = 0;
            }
            sprite.buffer[11]++;
            sprite.buffer[12]++;
        }
    }

    public void runStep(AnimatedSprite sprite, int lane) {
        if (!sprite.visible) {
            return;
        }
        // buffer[36] is a turn cooldown, lowered by one per call.
        sprite.frameDelay = 1;
        if (sprite.buffer[36] > 0) {
            sprite.buffer[36]--;
        }
        boolean flagCanAttack = this.inReach(sprite);
        if (flagCanAttack) {
            this.dispatchAction(sprite, lane);
        } else if (this.isChasing(sprite)) {
            // A recently seen player makes the patroller stop and stand instead of walking.
            sprite.buffer[2] = 0;
            sprite.subFrame = 0;
            sprite.speedX = 0;
        } else {
            // Walking (pose 1) checks for ground under the enemy's body, inset 10 px, and for the
            // world bounds, 5 px in. Failing either check turns the enemy around.
            sprite.buffer[2] = 1;
            boolean flagCollision = this.checkLanding(sprite, 10) && sprite.x > worldLeft - 5 && sprite.x + sprite.frameWidth < worldRight - 5;
            // Turn around when blocked or near the edge, at most once per three steps.
            if (!flagCollision && sprite.buffer[36] == 0) {
                if (sprite.buffer[1] == 0) {
                    sprite.buffer[1] = 1;
                } else {
                    sprite.buffer[1] = 0;
                }
                sprite.buffer[36] = 3;
            }
            if (sprite.buffer[1] == 0) {
                sprite.speedX = patrolSpeed;
            } else {
                sprite.speedX = -patrolSpeed;
            }
        }
    }

    public void updateState(AnimatedSprite sprite, int lane) {
        int frameRun = 0;
        int frameAttack = 0;
        // Each lane has a chase code and a patrol code (1/2, 4/5, 7/8). buffer[14] holds the
        // active one and starts at 0, so the first switch picks chase.
        if (lane == 0) {
            frameRun = 1;
            frameAttack = 2;
        } else if (lane == 1) {
            frameRun = 4;
            frameAttack = 5;
        } else if (lane == 2) {
            frameRun = 7;
            frameAttack = 8;
        }
        if (!sprite.visible) {
            return;
        }
        // Every 20 to 69 calls, from nextRandom() % 50 + 20, the enemy swaps modes and its
        // counters restart.
        if (sprite.buffer[13] <= 0) {
            sprite.buffer[13] = this.nextRandom() % 50 + 20;
            if (sprite.buffer[14] == frameRun) {
                sprite.buffer[14] = frameAttack;
                sprite.buffer[12] = 0;
                sprite.subFrame = 0;
                sprite.buffer[5] = 0;
            } else {
                sprite.buffer[14] = frameRun;
                sprite.buffer[12] = 0;
                sprite.subFrame = 0;
                sprite.buffer[5] = 0;
            }
        }
        switch (sprite.buffer[14]) {
            case 1: {
                this.chaseStep(sprite, 0);
                break;
            }
            case 2: {
                this.runStep(sprite, 0);
                break;
            }
            case 4: {
                this.chaseStep(sprite, 1);
                break;
            }
            case 5: {
                this.runStep(sprite, 1);
                break;
            }
            case 7: {
                this.chaseStep(sprite, 2);
                break;
            }
            case 8: {
                this.runStep(sprite, 2);
                break;
            }
            default:
                break;
        }
        sprite.buffer[13]--;
    }

    public void dispatchAction(AnimatedSprite sprite, int lane) {
        switch (lane) {
            case 0: {
                this.approachAndStrike(sprite);
                break;
            }
            case 1: {
                this.fireShot(sprite);
                break;
            }
            case 2: {
                this.chargeShot(sprite);
                break;
            }
            case 3: {
                this.castSpell(sprite);
                break;
            }
            default:
                break;
        }
    }

    public void castSpell(AnimatedSprite sprite) {
        // Faces the player. The hit needs overlap with the enemy's box inset 6 px on each side,
        // and a knockback force of 132 makes updateHurt push 44 px per tick.
        int magicUseRect = 6;
        if (player.x < sprite.x) {
            sprite.buffer[1] = 1;
        } else {
            sprite.buffer[1] = 0;
        }
        if (this.overlaps(sprite, magicUseRect, magicUseRect, 0, 0)) {
            sprite.buffer[2] = 4;
            int damage = damageTable[sprite.buffer[4] - 1] + this.nextRandom() % (sprite.buffer[33] * 2);
            int result = this.hitPlayerWithKnockback(damage, 5, 132);
            if (result <= 0) {
                player.buffer[33] = 10;
            }
        }
        sprite.frame = sprite.buffer[4] + sprite.buffer[1];
    }

    public void spawnProjectile(AnimatedSprite parent, int startX, int startY, int dir, int type, int code) {
        // dir 0 fires right and 1 fires left; other values give a shot with no horizontal speed.
        int spawnDirX = 0;
        switch (dir) {
            case 0: {
                spawnDirX = 1;
                break;
            }
            case 1: {
                spawnDirX = -1;
                break;
            }
            default:
                break;
        }
        // When every slot is taken, the shot is not fired.
        int freeSlot = this.findFreeSlot();
        if (freeSlot == -1) {
            return;
        }
        int[] frameSteps = {3};
        // Type 0 is the "spr/ok" shot, or "spr/ok2" for a left-facing shooter, at speed 12000;
        // type 1 is "spr/magic1" at 8000.
        switch (type) {
            case 0: {
                if (parent.buffer[1] == 0) {
                    projectiles[freeSlot] = new AnimatedSprite("spr/ok", 1, frameSteps);
                } else {
                    projectiles[freeSlot] = new AnimatedSprite("spr/ok2", 1, frameSteps);
                }
                projectiles[freeSlot].speedX = 12000 * spawnDirX;
                projectiles[freeSlot].frameDelay = 0;
                break;
            }
            case 1: {
                frameSteps[0] = 4;
                projectiles[freeSlot] = new AnimatedSprite("spr/magic1", 1, frameSteps);
                projectiles[freeSlot].speedX = 8000 * spawnDirX;
                break;
            }
            default:
                break;
        }
        projectiles[freeSlot].x = startX;
        projectiles[freeSlot].y = startY;
        // buffer[0] keeps the shooter's code for damageTable and for updateProjectiles' animation
        // choice; next links back to the shooter.
        projectiles[freeSlot].buffer[0] = code;
        projectiles[freeSlot].next = parent;
    }

    /**
     * Returns the first null slot, or -1 when none is free. Relies on maxProjectiles still
     * equalling enemy.length.
     */
    public int findFreeSlot() {
        int i = 0;
        while (i < maxProjectiles) {
            if (projectiles[i] == null) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Winds up for 10 calls in pose 0, then in pose 5 fires at sub-frame 2 and rearms at 3;
     * animateEnemy advances the sub-frame. The shot starts 19 px below the top, 10 px in from the
     * front edge when facing right, 10 px left of x when facing left.
     */
    public void chargeShot(AnimatedSprite sprite) {
        if (sprite.buffer[5] >= 10) {
            sprite.speedX = 0;
            sprite.buffer[2] = 5;
            if (sprite.subFrame == 2) {
                int startY = sprite.y + 19;
                int startX = sprite.buffer[1] == 0 ? sprite.x + sprite.frameWidth - 10 : sprite.x - 10;
                this.spawnProjectile(sprite, startX, startY, sprite.buffer[1], 0, sprite.buffer[4]);
            } else if (sprite.subFrame == 3) {
                sprite.buffer[5] = 0;
            }
        } else {
            sprite.buffer[2] = 0;
            sprite.subFrame = 0;
            sprite.buffer[5]++;
        }
    }

    public void fireShot(AnimatedSprite sprite) {
        if (sprite.buffer[5] >= 10) {
            sprite.speedX = 0;
            sprite.buffer[2] = 6;
            if (sprite.subFrame == 1) {
                int startY = sprite.y + 10;
                int startX = sprite.buffer[1] == 0 ? sprite.x + sprite.frameWidth - 10 : sprite.x - 10;
                this.spawnProjectile(sprite, startX, startY, sprite.buffer[1], 1, sprite.buffer[4]);
            } else if (sprite.subFrame == 3) {
                sprite.buffer[5] = 0;
            }
        } else {
            sprite.buffer[2] = 0;
            sprite.subFrame = 0;
            sprite.buffer[5]++;
        }
    }

    public void approachAndStrike(AnimatedSprite sprite) {
        if (sprite.visible && sprite.buffer[2] != 3 && player.buffer[1] != 6) {
            int reach = 9;
            int band = 4;
            if (sprite.y > player.y - band && sprite.y < player.y + band) {
                if (sprite.x > player.x) {
                    sprite.buffer[1] = 1;
                    if (sprite.x + reach < player.x + player.frameWidth) {
                        if (sprite.buffer[5] == 5) {
                            sprite.speedX = 0;
                            sprite.buffer[2] = 4;
                            if (sprite.subFrame == 1) {
                                int damage = damageTable[sprite.buffer[4] - 1] + this.nextRandom() % (sprite.buffer[33] * 2);
                                int atk = this.applyDamage(damage, 5);
                                if (atk <= 0) {
                                    player.buffer[33] = 10;
                                }
                            } else if (sprite.subFrame == 3) {
                                sprite.buffer[5] = 0;
                            }
                            ++sprite.subFrame;
                            sprite.subFrame = sprite.subFrame % 4;
                        } else {
                            sprite.speedX = 0;
                            sprite.buffer[2] = 0;
                            sprite.subFrame = 0;
                            sprite.buffer[5]++;
                        }
                    } else {
                        // Probe one step ahead before walking towards the player.
                        sprite.x -= 10;
                        if (this.checkLanding(sprite, 10)) {
                            sprite.buffer[5] = 0;
                            sprite.buffer[2] = 1;
                            // Two thirds of playerSpeed: 6000 gives 4000, always leftwards.
                            sprite.speedX = -Math.abs(playerSpeed * 2 / 3);
                        } else {
                            sprite.buffer[5] = 0;
                            sprite.buffer[2] = 0;
                            sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
                            sprite.speedX = 0;
                            sprite.subFrame = 0;
                        }
                        sprite.x += 10;
                    }
                } else if (sprite.x + sprite.frameWidth - reach > player.x) {
                    if (sprite.buffer[5] == 5) {
                        sprite.speedX = 0;
                        sprite.buffer[2] = 4;
                        if (sprite.subFrame == 1) {
                            int damage = damageTable[sprite.buffer[4] - 1] + this.nextRandom() % (sprite.buffer[33] * 2);
                            int atk = this.applyDamage(damage, 2);
                            if (atk <= 0) {
                                player.buffer[33] = 10;
                            }
                        } else if (sprite.subFrame == 3) {
                            sprite.buffer[5] = 0;
                        }
                        ++sprite.subFrame;
                        sprite.subFrame = sprite.subFrame % 4;
                    } else {
                        sprite.speedX = 0;
                        sprite.buffer[2] = 0;
                        sprite.subFrame = 0;
                        sprite.buffer[5]++;
                    }
                } else {
                    sprite.x += 10;
                    if (this.checkLanding(sprite, 10)) {
                        sprite.buffer[5] = 0;
                        sprite.buffer[2] = 1;
                        sprite.speedX = Math.abs(playerSpeed * 2 / 3);
                    } else {
                        sprite.buffer[5] = 0;
                        sprite.buffer[2] = 0;
                        sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
                        sprite.speedX = 0;
                        sprite.subFrame = 0;
                    }
                    sprite.x -= 10;
                }
            } else {
                sprite.speedX = 0;
                sprite.buffer[2] = 0;
                sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
                sprite.subFrame = 0;
            }
        }
    }

    public void drawMagic() {
        int i = 0;
        while (i < 5) {
            if (ringShots[i] != null) {
                ringShots[i].draw(this.graphics);
            }
            ++i;
        }
    }

    public void updateMagic() {
        int i = 0;
        while (i < 5) {
            if (ringShots[i] != null) {
                if (ringShots[i].x + ringShots[i].frameWidth < cameraX - 88) {
                    ringShots[i] = null;
                } else {
                    switch (ringShots[i].subFrame) {
                        case 3: {
                            --ringShots[i].subFrame;
                            break;
                        }
                        default: {
                            ++ringShots[i].subFrame;
                        }
                    }
                    if (ringShots[i].subFrame == 2 || ringShots[i].subFrame == 3) {
                        if (ringShots[i].speedX > -10000) {
                            ringShots[i].speedX = ringShots[i].speedX - 2000;
                        }
                        if (ringShots[i].speedX > -10000) {
                            ringShots[i].speedX = -10000;
                        }
                        ringShots[i].move();
                    }
                    if (this.overlapsPlayer(ringShots[i])) {
                        ringShots[i] = null;
                        int atk = this.applyDamage(15, 5);
                        if (atk <= 0) {
                            player.buffer[33] = 10;
                        }
                    }
                }
            }
            ++i;
        }
    }

    public void spawnMagicRing(AnimatedSprite sprite) {
        int i;
        int spacing = (sprite.frameHeight + 20) / 5;
        int startY = sprite.y - 20;
        int startX = sprite.x - 10;
        int pattern = this.nextRandom() % 3;
        int[] frameSteps = {4};
        for (i = 0; i < 5; ++i) {
            ringShots[i] = new AnimatedSprite("spr/magic1", 1, frameSteps);
            ringShots[i].x = startX;
            ringShots[i].y = startY + i * spacing;
            // A negative sub-frame delays the shot until it counts up to zero.
            ringShots[i].subFrame = -ringOrders[pattern][i] * 8;
        }
    }

    public void drawWave() {
        int i = 0;
        while (i < 10) {
            if (waveShots[i] != null && waveShots[i].subFrame > 0) {
                waveShots[i].draw(this.graphics);
            }
            ++i;
        }
    }

    public void updateWave() {
        int i = 0;
        while (i < 10) {
            if (waveShots[i] != null) {
                if (waveShots[i].y > cameraY + screenHeight) {
                    waveShots[i] = null;
                } else {
                    switch (waveShots[i].subFrame) {
                        case 3: {
                            --waveShots[i].subFrame;
                            break;
                        }
                        default: {
                            ++waveShots[i].subFrame;
                        }
                    }
                    if (waveShots[i].subFrame == 2 || waveShots[i].subFrame == 3) {
                        // 666 marks a shot that takes the wave's drift once it starts falling.
                        if (waveShots[i].speedX == 666) {
                            // waveSpeedX is shared and read only when a shot starts falling, so shots
                            // still waiting take the drift of the latest spawnWave.
                            waveShots[i].speedX = waveSpeedX;
                        }
                        if (waveShots[i].speedY == 0) {
                            waveShots[i].speedY = waveShots[i].speedY + 4000;
                        } else {
                            waveShots[i].speedY = waveShots[i].speedY + waveShots[i].speedY / 2;
                        }
                        if (waveShots[i].speedY > 16000) {
                            waveShots[i].speedY = 16000;
                        }
                        if (this.overlapsPlayer(waveShots[i])) {
                            int atk;
                            int damage = 16;
                            if (waveShots[i].speedX > 0) {
                                atk = this.applyDamage(damage, 2);
                                if (atk <= 0) {
                                    player.buffer[33] = 10;
                                }
                            } else {
                                atk = this.applyDamage(damage, 5);
                                if (atk <= 0) {
                                    player.buffer[33] = 10;
                                }
                            }
                            waveShots[i] = null;
                        }
                    }
                    if (waveShots[i] != null) {
                        waveShots[i].move();
                    }
                }
            }
            ++i;
        }
    }

    public void spawnWave(AnimatedSprite sprite) {
        int startY = cameraY + 20;
        int startX = cameraX + 10;
        int delay = -(this.nextRandom() % (this.nextRandom() % 9 + 1));
        int pattern = this.nextRandom() % 3;
        waveSpeedX = (this.nextRandom() % 9 - 4) * 2000;
        int i = 0;
        while (i < 10) {
            waveShots[i] = this.createShot(startX + i * 30, startY, delay);
            delay = -(this.nextRandom() % (this.nextRandom() % 9 + 1));
            ++i;
        }
    }

    public AnimatedSprite createShot(int x, int y, int t) {
        AnimatedSprite magic = new AnimatedSprite("spr/magic1", 1, waveShotFrames);
        magic.x = x;
        magic.y = y;
        magic.subFrame = t;
        // updateWave swaps the 666 marker for waveSpeedX; any other starting speed would keep its own
        // drift.
        magic.speedX = 666;
        return magic;
    }

    public void chooseBossAttack(AnimatedSprite sprite) {
        if (!sprite.visible) {
            return;
        }
        int distance = Math.abs(player.x - sprite.x);
        int nearRange = 11;
        int farRange = 176;
        if (sprite.buffer[35] > 0) {
            sprite.subFrame = 0;
            sprite.buffer[2] = 0;
            sprite.buffer[1] = 1;
            sprite.buffer[35]--;
        } else if (distance < farRange && distance > nearRange) {
            if (sprite.buffer[34] == 0) {
                if (sprite.buffer[4] == 10) {
                    sprite.buffer[34] = 2;
                } else {
                    switch (this.nextRandom() % 2) {
                        case 0: {
                            sprite.buffer[34] = 1;
                            break;
                        }
                        case 1: {
                            sprite.buffer[34] = 2;
                            break;
                        }
                        default:
                            break;
                    }
                }
                sprite.buffer[2] = 4;
                sprite.buffer[1] = 1;
                sprite.subFrame = 0;
            }
        } else if (distance < nearRange && sprite.buffer[34] == 0) {
            sprite.buffer[2] = 4;
            sprite.buffer[34] = 3;
            sprite.subFrame = 0;
            if (sprite.x < player.x) {
                sprite.buffer[1] = 0;
            } else {
                sprite.buffer[1] = 1;
            }
        }
    }

    public void animateEnemy(AnimatedSprite sprite) {
        if (sprite.buffer[4] == 11) {
            sprite.move();
            return;
        }
        if ((sprite.buffer[4] == 10 || sprite.buffer[4] == 12) && sprite.buffer[2] != 3) {
            sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
            switch (sprite.buffer[34]) {
                case 1: {
                    if (sprite.subFrame == 2) {
                        this.spawnWave(sprite);
                    }
                    break;
                }
                case 2: {
                    if (sprite.subFrame == 2) {
                        this.spawnMagicRing(sprite);
                    }
                    break;
                }
                case 3: {
                    if (sprite.subFrame == 2) {
                        this.dispatchAction(sprite, 3);
                    }
                    break;
                }
                default:
                    break;
            }
            if (sprite.subFrame == 3) {
                // Ends the attack and starts the 20-call rest counted down in chooseBossAttack.
                sprite.buffer[35] = 20;
                sprite.buffer[2] = 0;
                sprite.buffer[34] = 0;
                sprite.subFrame = 0;
                sprite.buffer[1] = 1;
            }
            if (sprite.buffer[2] != 0) {
                ++sprite.subFrame;
            }
        }
        sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
        if (sprite.buffer[2] == 3) {
            if (sprite.buffer[9] == 0) {
                if (sprite.subFrame == 2) {
                    this.startDeath(sprite);
                } else {
                    ++sprite.subFrame;
                }
            } else if (sprite.buffer[9] == 1) {
                if (sprite.buffer[15] > 0) {
                    sprite.buffer[15] = sprite.buffer[15] - 1;
                } else {
                    sprite.visible = false;
                }
            }
            return;
        }
        if (sprite.buffer[17] > 0) {
            if (sprite.buffer[30] < 20) {
                sprite.buffer[30] = sprite.buffer[30] + 1;
            } else {
                sprite.buffer[30] = 0;
            }
            if (sprite.buffer[17] % 10 == 0) {
                this.damageEnemy(sprite, 5);
            }
            sprite.buffer[17] = sprite.buffer[17] - 1;
        } else {
            sprite.buffer[30] = 0;
        }
        if (sprite.buffer[18] > 0) {
            sprite.buffer[18] = sprite.buffer[18] - 1;
            sprite.buffer[2] = 2;
            sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
            switch (sprite.subFrame) {
                case 0: 
                case 1: {
                    ++sprite.subFrame;
                    break;
                }
                case 2: {
                    sprite.subFrame = 0;
                    break;
                }
                default:
                    break;
            }
            return;
        }
        if (sprite.buffer[2] == 2) {
            if (sprite.subFrame != 0 && sprite.subFrame != 1) {
                sprite.buffer[2] = 0;
                sprite.subFrame = 0;
            } else {
                ++sprite.subFrame;
            }
            return;
        }
        if (sprite.buffer[2] != 0 && sprite.buffer[4] != 10 && sprite.buffer[4] != 12) {
            switch (sprite.buffer[2]) {
                case 4: {
                    break;
                }
                case 5: 
                case 6: {
                    if (sprite.buffer[5] != 5) {
                        ++sprite.subFrame;
                        sprite.subFrame = sprite.subFrame % 4;
                        break;
                    }
                    sprite.subFrame = 0;
                    sprite.buffer[5] = sprite.buffer[5] + 1;
                    break;
                }
                default: {
                    sprite.update();
                    break;
                }
            }
        }
    }

    /**
     * The sprite is hidden once animateEnemy counts buffer[15] down from 100 to 0.
     */
    public void startDeath(AnimatedSprite sprite) {
        sprite.buffer[9] = 1;
        sprite.buffer[15] = 100;
    }

    // Without allowStatus, poison and stun states stay as they were before the hit.
    public int hitPlayer(int damage, int direction, boolean allowStatus) {
        if (allowStatus) {
            return applyDamage(damage, direction);
        }
        int poison = player.buffer[27];
        int stun = player.buffer[28];
        int dealt = applyDamage(damage, direction);
        player.buffer[27] = poison;
        player.buffer[28] = stun;
        return dealt;
    }

    public int hitPlayerWithKnockback(int damage, int direction, int force) {
        knockbackForce = force;
        return applyDamage(damage, direction);
    }

    public void drainHealth(int amount) {
        player.buffer[31] = 10;
        player.buffer[32] = amount;
        player.buffer[7] -= amount;
    }

    public int applyDamage(int damage, int direction) {
        int range = damage - damage * defense / 100;
        range += 5;
        if (player.buffer[14] > 0) {
            range -= 30;
        }
        if (range <= 0) {
            range = 1;
        }
        int dealt = nextRandom() % range;
        int levelGap = player.buffer[24] - enemyLevels[world];
        boolean dodged = false;
        int dodgeChance = 20 + 5 * levelGap;
        int poisonChance = 5 + levelGap;
        int stunChance = 2 + levelGap;
        if (nextRandom() % 101 < dodgeChance) {
            dodged = true;
        }
        if (player.buffer[28] > 0) {
            dodged = false;
        }
        if (dealt == 0) {
            dodged = true;
        }
        if (dodged) {
            return 0;
        }
        if (player.buffer[27] == 0 && player.buffer[28] == 0) {
            if (nextRandom() % 101 < poisonChance) {
                player.buffer[27] = 100;
            } else if (nextRandom() % 101 < stunChance) {
                player.buffer[28] = 50;
                player.subFrame = 0;
            }
        }
        player.buffer[7] -= dealt * (100 - defense) / 100;
        justHit = true;
        player.buffer[31] = 10;
        player.buffer[32] = dealt;
        player.speedY = 0;
        player.buffer[1] = 4;
        player.buffer[13] = direction;
        player.buffer[22] = 3;
        if (player.buffer[7] <= 0) {
            killPlayer();
        }
        return dealt;
    }

    public void killPlayer() {
        player.buffer[1] = 5;
        player.subFrame = 0;
    }

    public int nextRandom() {
        return Math.abs(random.nextInt());
    }

    public void computeDamage() {
        int level = player.buffer[24];
        if (weaponBonus != 0) {
            attack = 5 + level + nextRandom() % (weaponBonus + 1);
        } else {
            attack = 5 + level;
        }
        maxAttack = 5 + level + weaponBonus;
        if (player.buffer[15] > 0) {
            attack += 10;
        }
    }

    public void updatePlayer() {
        updateExperienceLevel();
        int level = player.buffer[24];
        player.buffer[6] = 100 + (level - 1) * 10;
        player.buffer[8] = 100 + (level - 1) * 5;
        defense = level * 2 + bonusDefense;
        if (player.buffer[14] > 0) {
            defense += 10;
        }
        computeDamage();
        if (player.buffer[1] != 5) {
            decayBuffs();
            if (player.buffer[26] > 0) {
                player.buffer[26]--;
            } else if (player.buffer[27] == 0 && player.buffer[28] == 0) {
                // Mana and health regenerate only while neither poisoned nor stunned.
                if (player.buffer[1] != 3) {
                    if (manaRegenCounter > 30) {
                        player.buffer[9] += player.buffer[8] * manaRegenRate * 1000 / 100000;
                        manaRegenCounter = 0;
                    } else {
                        manaRegenCounter++;
                    }
                } else {
                    manaRegenCounter = 0;
                }
                if (player.buffer[9] > player.buffer[8]) {
                    player.buffer[9] = player.buffer[8];
                }
                if (player.buffer[1] != 3) {
                    int interval;
                    if (player.buffer[16] > 0) {
                        interval = 80;
                    } else {
                        interval = 240;
                    }
                    if (healthRegenCounter > interval) {
                        player.buffer[7] += player.buffer[6] * healthRegenRate * 1000 / 100000;
                        healthRegenCounter = 0;
                    } else {
                        healthRegenCounter++;
                    }
                } else {
                    healthRegenCounter = 0;
                }
                if (player.buffer[7] > player.buffer[6]) {
                    player.buffer[7] = player.buffer[6];
                }
            }
            if (player.buffer[27] > 0) {
                if (player.buffer[30] < 20) {
                    player.buffer[30]++;
                } else {
                    player.buffer[30] = 0;
                }
                // Poison drains 5 on ticks 100, 90, ..., 10, so a full dose costs 50 health.
                // drainHealth makes no death check of its own, so it follows here.
                if (player.buffer[27] % 10 == 0) {
                    drainHealth(5);
                    if (player.buffer[7] <= 0) {
                        killPlayer();
                    }
                }
                player.buffer[27]--;
            } else {
                player.buffer[30] = 0;
            }
            if (player.buffer[28] > 0 && checkPlayerLanding()) {
                justHit = false;
                player.buffer[28]--;
                player.buffer[1] = 4;
                player.frame = player.buffer[1] * 2 + player.buffer[0];
                switch (player.subFrame) {
                    case 0:
                    case 1:
                        player.subFrame++;
                        break;
                    case 2:
                        player.subFrame = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (player.buffer[18] != 0) {
                player.buffer[18]--;
            }
            if (!checkPlayerLanding() && (player.buffer[1] == 1 || player.buffer[1] == 3 || player.buffer[1] == 0 || player.buffer[1] == 2)) {
                player.subFrame = 0;
                player.buffer[1] = 6;
                player.buffer[2] = 1;
            }
        }
        switch (player.buffer[1]) {
            case 0:
                updateStanding();
                break;
            case 1:
                updateWalking();
                break;
            case 2:
                updateCrouching();
                break;
            case 3:
                updateAttacking();
                break;
            case 4:
                updateHurt();
                break;
            case 5:
                updateDying();
                break;
            case 6:
                updateJumping();
                break;
            case 7:
                updateClimbing();
                break;
            case 8:
                updateEnteringDoor();
                break;
            case 9:
                updateLeavingDoor();
                break;
            default:
                break;
        }
        if (player.buffer[1] == 8) {
            player.frame = 16;
        } else if (player.buffer[1] == 9) {
            player.frame = 15;
        } else if (player.buffer[1] == 7) {
            player.frame = player.buffer[1] * 2;
        } else {
            // The animation index is the state times two plus facing, giving each state a pair of
            // animations. Climbing, entering and leaving a door use one index regardless of facing.
            player.frame = player.buffer[1] * 2 + player.buffer[0];
        }
        player.move();
        if (player.x + 9 < worldLeft) {
            player.x = worldLeft - 9;
        }
        if (player.x + player.frameWidth - 9 > worldRight) {
            player.x = worldRight - player.frameWidth + 9;
        }
    }

    public void updateExperienceLevel() {
        int threshold = 100;
        int level = 1;
        for (; threshold <= player.buffer[10]; threshold = 100 * level + 50 * level * (level - 1)) {
            level++;
        }
        player.buffer[25] = threshold;
        if (player.buffer[24] != level && level != 1) {
            levelUpTimer = 10;
        }
        // continueGame cancels one popup and then clears itself.
        if (continueGame) {
            levelUpTimer = 0;
            continueGame = false;
        }
        player.buffer[24] = level;
    }

    public void updateDying() {
        player.speedX = 0;
        player.speedY = 0;
        if (player.subFrame < 2) {
            player.subFrame++;
        } else {
            enterState(12, true);
        }
    }

    public void updateEnteringDoor() {
        player.speedX = 0;
        player.speedY = 0;
        // The door event fires once the last frame of animation 16 is reached.
        if (player.subFrame < player.frameSteps[16] - 1) {
            player.subFrame++;
        } else {
            triggerEvent(player.buffer[21]);
        }
    }

    public void updateLeavingDoor() {
        player.speedX = 0;
        player.speedY = 0;
        if (findActorById(player.buffer[21]).buffer[7] == 1) {
            player.visible = true;
            if (player.subFrame < player.frameSteps[15] - 1) {
                player.subFrame++;
            } else {
                player.buffer[1] = 0;
                player.frame = 0;
                player.subFrame = 0;
                player.buffer[3] = 0;
            }
        }
    }

    // Returns the first ladder (a sprite marked by buffer[8]) that overlaps the player's feet area.
    public AnimatedSprite findTouchedLadder() {
        if (player.buffer[18] != 0) {
            return null;
        }
        AnimatedSprite sprite = firstVisible;
        int left = player.x + 9;
        int right = player.x + player.frameWidth - 9;
        int top = player.y;
        int bottom = player.y + 15;
        for (; sprite != null; sprite = sprite.next) {
            if (sprite.buffer[8] == 1) {
                int spriteLeft = sprite.x;
                int spriteRight = sprite.x + sprite.frameWidth;
                int spriteTop = sprite.y;
                int spriteBottom = sprite.y + sprite.frameHeight;
                if ((spriteLeft > left && spriteLeft < right || spriteRight > left && spriteRight < right)
                        && (top > spriteTop && top < spriteBottom || bottom > spriteTop && bottom < spriteBottom)) {
                    return sprite;
                }
            }
            if (sprite == lastVisible) {
                return null;
            }
        }
        return null;
    }

    public void collideSide(AnimatedSprite sprite) {
        collideSide(sprite, sprite.buffer[13]);
    }

    public void collideSideFull(AnimatedSprite sprite) {
        collideSide(sprite, 0);
    }

    // Pushes the player out of the sprite horizontally.
    public void collideSide(AnimatedSprite sprite, int topOffset) {
        int left = player.x + 9;
        int right = player.x + player.frameWidth - 9;
        int bottom = player.y + player.frameHeight;
        int width = player.frameWidth;
        int spriteLeft = sprite.x;
        int spriteRight = sprite.x + sprite.frameWidth;
        int spriteTop = sprite.y + topOffset;
        int spriteBottom = sprite.y + sprite.frameHeight;
        if (bottom > spriteTop && bottom < spriteBottom) {
            if (left < spriteRight && left > spriteLeft) {
                player.x = spriteRight - 9;
            } else if (right < spriteRight && right > spriteLeft) {
                player.x = spriteLeft - width + 9;
            }
        }
    }

    public void drawEffect(AnimatedSprite sprite, int effect, int offset) {
        if (effectSprite == null) {
            int[] frameSteps = {1, 1, 1, 1, 1, 1, 1};
            effectSprite = new AnimatedSprite("fx/effect", 7, frameSteps);
        }
        effectSprite.frame = effect;
        effectSprite.x = sprite.x + (sprite.frameWidth - effectSprite.frameWidth) / 2;
        effectSprite.y = sprite.y - offset - effectSprite.frameHeight;
        effectSprite.draw(graphics);
    }

    public void drawDizzy(AnimatedSprite sprite, int offset) {
        if (dizzySprite == null) {
            int[] frameSteps = {4};
            dizzySprite = new AnimatedSprite("fx/dizzy", 1, frameSteps);
            dizzySprite.speedX = 0;
            dizzySprite.speedY = 0;
            dizzySprite.looping = true;
        }
        dizzySprite.x = sprite.x + (sprite.frameWidth - dizzySprite.frameWidth) / 2;
        dizzySprite.y = sprite.y - offset - dizzySprite.frameHeight;
        dizzySprite.draw(graphics);
    }

    public void drawPlayer() {
        player.draw(graphics);
        if (player.buffer[30] > 10) {
            drawEffect(player, 1, player.buffer[30] - 10);
        }
        if (player.buffer[33] > 0) {
            drawEffect(player, 3, 10 - player.buffer[33]);
            player.buffer[33]--;
        }
        if (levelUpTimer > 0) {
            if (levelUpSprite == null) {
                int[] frameSteps = {3};
                levelUpSprite = new AnimatedSprite("spr/level-up", 1, frameSteps);
            }
            levelUpSprite.x = player.x + (player.frameWidth - levelUpSprite.frameWidth) / 2;
            levelUpSprite.y = player.y - (25 - levelUpTimer);
            levelUpSprite.draw(graphics);
            levelUpSprite.advanceFrame();
            levelUpTimer--;
        }
        if (player.buffer[28] > 0 && checkPlayerLanding()) {
            drawDizzy(player, 0);
        }
        if (player.buffer[1] == 6 || player.buffer[1] == 2) {
            player.subFrame = 1;
        }
        if (player.buffer[19] != 0) {
            drawDamageHeal(player, player.buffer[20]);
            player.buffer[19]--;
        }
        if (player.buffer[14] > 220) {
            drawEffect(player, 4, 20 - (player.buffer[14] - 220));
        }
        if (player.buffer[16] > 220) {
            drawEffect(player, 6, 20 - (player.buffer[16] - 220));
        }
        if (player.buffer[15] > 220) {
            drawEffect(player, 5, 20 - (player.buffer[15] - 220));
        }
        if (player.buffer[22] != 0) {
            drawDamageHeal(player, player.buffer[23]);
            player.buffer[22]--;
        }
        if (player.buffer[31] != 0) {
            int numberX = player.x + 10 - cameraX;
            int numberY = player.y - (15 - player.buffer[31]) - cameraY;
            player.buffer[31]--;
            drawNumber(player.buffer[32], numberX, numberY, 1, false, true);
        }
        if (bonusPopupTimer != 0) {
            int numberX = player.x + 15 - cameraX;
            int numberY = player.y - (15 - bonusPopupTimer) - cameraY;
            bonusPopupTimer--;
            drawNumber(bonusPopupValue, numberX, numberY, 0, false, true);
        }
    }

    public void drawHealthBar(AnimatedSprite sprite, int offset) {
        if (sprite.visible && sprite.buffer[8] > 0) {
            int barHeight = 3;
            int barWidth = 22;
            graphics.setColor(16777215);
            int barX = sprite.x - (barWidth - sprite.frameWidth) / 2 - cameraX;
            int barY = sprite.y - (barHeight + offset) - cameraY;
            graphics.fillRect(barX, barY, barWidth, barHeight);
            graphics.setColor(16711680);
            graphics.fillRect(barX, barY, barWidth * sprite.buffer[7] / sprite.buffer[6], barHeight);
            sprite.buffer[8]--;
        }
    }

    // Counts down a vanishing platform or bridge and plays its vanish animation.
    public void updateVanishing(AnimatedSprite sprite) {
        sprite.looping = false;
        if (sprite.buffer[14] > 1) {
            sprite.buffer[14]--;
        } else if (sprite.buffer[14] == 1) {
            int[] frameSteps = {3};
            switch (sprite.buffer[26]) {
                case 5:
                    frameSteps[0] = 3;
                    sprite.load("pl/platform_vanish", 1, frameSteps);
                    sprite.subFrame = 0;
                    break;
                case 6:
                    frameSteps[0] = 2;
                    sprite.load("pl/bridge_vanish", 1, frameSteps);
                    sprite.subFrame = 0;
                    break;
                default:
                    break;
            }
            sprite.buffer[26] = -1;
            if (sprite.subFrame == sprite.frameSteps[sprite.frame] - 1) {
                sprite.enabled = false;
            } else {
                sprite.advanceFrame();
            }
        }
    }

    public void drawSprites(int type) {
        for (AnimatedSprite sprite = firstVisible; sprite != null; sprite = sprite.next) {
            if (sprite.buffer[0] == type) {
                if (type == 3) {
                    if (sprite.buffer[4] == 11 && sprite.buffer[17] > sprite.buffer[23]) {
                        // Stem pieces 11 pixels tall are drawn upward from buffer[17] until they
                        // reach the sprite's top.
                        for (int segment = 0; sprite.buffer[17] - segment * 11 > sprite.y; segment++) {
                            graphics.drawImage(getBitmap("pl/maneating_unit"), sprite.x + sprite.frameWidth / 2 - cameraX,
                                    sprite.buffer[17] + sprite.frameHeight - cameraY - (segment + 1) * 11, Graphics.TOP | Graphics.HCENTER);
                        }
                        graphics.drawImage(getBitmap("pl/maneating_bottomstart"), sprite.x + sprite.frameWidth / 2 - cameraX, sprite.buffer[17] + sprite.frameHeight - cameraY,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                    if (sprite.buffer[32] > 0) {
                        drawEffect(sprite, 3, 10 - sprite.buffer[32]);
                        sprite.buffer[32]--;
                    }
                    if (sprite.buffer[30] > 10 && sprite.buffer[9] == 0) {
                        drawEffect(sprite, 1, sprite.buffer[30]);
                    }
                    if (sprite.buffer[18] > 0 && sprite.buffer[7] > 0) {
                        drawDizzy(sprite, 0);
                    }
                    if (sprite.buffer[9] == 1) {
                        // Blinks while dying.
                        if (sprite.buffer[15] > 30 || sprite.buffer[15] % 2 == 1) {
                            sprite.draw(graphics);
                        }
                    } else {
                        if (sprite.buffer[8] > 0) {
                            if (sprite.buffer[18] == 0) {
                                drawHealthBar(sprite, 0);
                            } else {
                                drawHealthBar(sprite, 15);
                            }
                            sprite.buffer[8]--;
                        }
                        sprite.draw(graphics);
                    }
                    if (sprite.buffer[2] == 2 && sprite.buffer[18] == 0) {
                        if (sprite.buffer[10] == 1) {
                            drawDamageHeal(sprite, 0);
                        } else {
                            drawDamageHeal(sprite, 1);
                        }
                    }
                    if (sprite.buffer[2] == 3 && sprite.buffer[9] == 0) {
                        drawDamageHeal(sprite, 2);
                    }
                    if (sprite.buffer[27] != 0) {
                        int numberX = sprite.x + 10 - cameraX;
                        int numberY = sprite.y - (15 - sprite.buffer[27]) - cameraY;
                        sprite.buffer[27]--;
                        drawNumber(sprite.buffer[28], numberX, numberY, 1, false, true);
                    }
                } else {
                    sprite.draw(graphics);
                    if (type == 0 && sprite.buffer[37] == 1) {
                        graphics.setColor(255, 0, 0);
                        graphics.drawRect(sprite.x - cameraX, sprite.y - cameraY, sprite.frameWidth, sprite.frameHeight);
                    }
                }
            }
            if (sprite == lastVisible) {
                break;
            }
        }
    }

    public void drawDamageHeal(AnimatedSprite sprite, int effect) {
        if (damageHealSprite == null) {
            int[] frameSteps = {3, 3, 3, 3, 3, 3};
            damageHealSprite = new AnimatedSprite("fx/damage-heal", 6, frameSteps);
        }
        switch (effect) {
            case 0:
            case 1:
            case 2:
                damageHealSprite.subFrame = sprite.subFrame;
                break;
            case 3:
            case 4:
            case 5:
                damageHealSprite.subFrame = sprite.buffer[19] - 1;
                break;
            default:
                break;
        }
        damageHealSprite.frame = effect;
        damageHealSprite.x = sprite.x + (sprite.frameWidth - damageHealSprite.frameWidth) / 2;
        damageHealSprite.y = sprite.y + (sprite.frameHeight - damageHealSprite.frameHeight) / 2;
        damageHealSprite.draw(graphics);
    }

    public void updateCamera() {
        scrollCameraX();
        updateCameraY();
    }

    // Places the camera so the player sits a third of the screen from the side being faced.
    public void centerCamera() {
        if (player.buffer[0] == 0) {
            cameraX = player.x + player.frameWidth / 2 - screenWidth * 1 / 3;
        } else {
            cameraX = player.x + player.frameWidth / 2 - screenWidth * 2 / 3;
        }
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX + screenWidth > worldRight) {
            cameraX = worldRight - screenWidth;
        }
    }

    public void updateCameraY() {
        cameraY = player.y - 80;
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > 150) {
            cameraY = 150;
        }
    }

    // Moves the camera toward its target, faster the farther away it is.
    public void scrollCameraX() {
        switch (player.buffer[0]) {
            case 0:
                if (cameraX + screenWidth > worldRight) {
                    cameraX = worldRight - screenWidth;
                    return;
                }
                if (cameraX == player.x + player.frameWidth / 2 - screenWidth / 3) {
                    return;
                }
                if (cameraX < player.x + player.frameWidth / 2 - screenWidth / 3) {
                    switch (player.x + player.frameWidth / 2 - screenWidth / 3 - cameraX) {
                        case 1:
                        case 2:
                        case 3:
                            cameraX++;
                            break;
                        case 4:
                        case 5:
                        case 6:
                            cameraX += 2;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            cameraX += 3;
                            break;
                        default:
                            cameraX += 6;
                            break;
                    }
                } else {
                    switch (player.x + player.frameWidth / 2 - screenWidth / 3 - cameraX) {
                        case -9:
                        case -8:
                        case -7:
                            cameraX -= 3;
                            break;
                        case -6:
                        case -5:
                        case -4:
                            cameraX -= 2;
                            break;
                        case -3:
                        case -2:
                        case -1:
                            cameraX--;
                            break;
                        default:
                            cameraX -= 6;
                            break;
                    }
                }
                if (cameraX + screenWidth > worldRight) {
                    cameraX = worldRight - screenWidth;
                }
                if (cameraX < worldLeft) {
                    cameraX = worldLeft;
                }
                break;
            case 1:
                if (cameraX < worldLeft) {
                    cameraX = worldLeft;
                    break;
                }
                if (cameraX == player.x + player.frameWidth / 2 - screenWidth / 3 * 2) {
                    return;
                }
                if (cameraX > player.x + player.frameWidth / 2 - screenWidth / 3 * 2) {
                    switch (cameraX - (player.x + player.frameWidth / 2 - screenWidth / 3 * 2)) {
                        case 1:
                        case 2:
                        case 3:
                            cameraX--;
                            break;
                        case 4:
                        case 5:
                        case 6:
                            cameraX -= 2;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            cameraX -= 3;
                            break;
                        default:
                            cameraX -= 6;
                            break;
                    }
                } else {
                    switch (cameraX - (player.x + player.frameWidth / 2 - screenWidth / 3 * 2)) {
                        case -9:
                        case -8:
                        case -7:
                            cameraX += 3;
                            break;
                        case -6:
                        case -5:
                        case -4:
                            cameraX += 2;
                            break;
                        case -3:
                        case -2:
                        case -1:
                            cameraX++;
                            break;
                        default:
                            cameraX += 6;
                            break;
                    }
                }
                if (cameraX < worldLeft) {
                    cameraX = worldLeft;
                    break;
                }
                if (cameraX + screenWidth > worldRight) {
                    cameraX = worldRight - screenWidth;
                }
                break;
            default:
                break;
        }
    }

    public void updateHurt() {
        player.speedX = 0;
        int push;
        if (knockbackForce == -1) {
            push = 5;
        } else {
            push = knockbackForce / 3;
        }
        int lift = 3;
        if (justHit) {
            player.subFrame = 0;
            player.y -= lift;
            justHit = false;
        } else {
            player.subFrame++;
        }
        switch (player.buffer[13]) {
            case 2:
                player.x += push;
                break;
            case 5:
                player.x -= push;
                break;
            default:
                break;
        }
        if (player.subFrame == 3) {
            player.subFrame = 0;
            player.buffer[3] = 0;
            player.y += lift;
            player.buffer[1] = 0;
            knockbackForce = -1;
        }
    }

    public void updateStanding() {
        walkIndex = 0;
        if (isUpHeld()) {
            if (tryEnterDoor()) {
                return;
            }
            AnimatedSprite ladder = findTouchedLadder();
            if (ladder != null) {
                startClimbing(ladder);
                clearKeys();
                return;
            }
            slowDown();
        } else {
            if (isJumpHeld()) {
                if (player.buffer[9] > 5) {
                    player.buffer[3] = 0;
                    player.subFrame = 0;
                    player.buffer[9] -= 5;
                    startJump();
                }
                return;
            }
            if (isRightHeld()) {
                player.subFrame = 0;
                player.buffer[3] = 0;
                player.buffer[1] = 1;
                player.buffer[0] = 0;
            } else if (isLeftHeld()) {
                player.subFrame = 0;
                player.buffer[3] = 0;
                player.buffer[1] = 1;
                player.buffer[0] = 1;
            } else if (isDownHeld()) {
                player.subFrame = 0;
                player.buffer[3] = 0;
                player.buffer[1] = 2;
            } else if (isFireHeld()) {
                if (player.buffer[26] <= 0) {
                    // the lower the energy, the longer the attack cooldown
                    int energy = player.buffer[9];
                    int maxEnergy = player.buffer[8];
                    if (energy < maxEnergy / 3) {
                        player.buffer[26] = 15;
                    } else if (energy < maxEnergy * 2 / 3) {
                        player.buffer[26] = 8;
                    } else {
                        player.buffer[26] = 5;
                    }
                    player.subFrame = 0;
                    player.buffer[3] = 0;
                    player.buffer[1] = 3;
                }
            } else {
                // buffer[3] counts idle ticks. From 41 to 54 the frames run 0, 1, 2, 1, 2 and so
                // on, and at 55 the counter and frame reset.
                player.buffer[3]++;
                player.buffer[1] = 0;
                slowDown();
            }
        }
        // idle animation after standing still for a while
        if (player.buffer[3] > 40) {
            if (player.buffer[3] < 55) {
                switch (player.subFrame) {
                    case 0:
                    case 1:
                        player.subFrame++;
                        break;
                    case 2:
                        player.subFrame--;
                        break;
                    default:
                        break;
                }
            } else {
                player.buffer[3] = 0;
                player.subFrame = 0;
            }
        }
    }

    public void advanceWalkFrame() {
        player.subFrame = walkCycle[walkIndex];
        walkIndex++;
        walkIndex %= walkCycle.length;
    }

    public void updateWalking() {
        if (isJumpHeld()) {
            if (player.buffer[9] > 5) {
                player.subFrame = 0;
                player.buffer[9] -= 5;
                startJump();
            }
        } else if (isFireHeld()) {
            player.subFrame = 0;
            player.buffer[1] = 3;
        } else if (isRightHeld()) {
            if (player.buffer[0] != 0) {
                player.subFrame = 0;
                player.speedX = 0;
                player.buffer[0] = 0;
            }
            if (player.speedX != playerSpeed) {
                // The cap is checked with !=, so speedX must stay a multiple of playerSpeed / 3
                // (6000 / 3 = 2000). It reaches the cap in three steps.
                player.speedX += playerSpeed / 3;
            }
            advanceWalkFrame();
        } else if (isLeftHeld()) {
            if (player.buffer[0] != 1) {
                player.subFrame = 0;
                player.speedX = 0;
                player.buffer[0] = 1;
            }
            if (player.speedX != -playerSpeed) {
                player.speedX -= playerSpeed / 3;
            }
            advanceWalkFrame();
        } else if (isDownHeld()) {
            player.subFrame = 0;
            player.buffer[1] = 2;
        } else {
            player.buffer[1] = 0;
            player.subFrame = 0;
            slowDown();
        }
    }

    public void startClimbing(AnimatedSprite ladder) {
        player.x = ladder.x + ladder.frameWidth / 2 - player.frameWidth / 2;
        player.speedX = 0;
        player.speedY = 0;
        player.buffer[1] = 7;
        player.subFrame = 0;
    }

    public void updateClimbing() {
        if (isUpHeld()) {
            player.y -= 3;
            if (findTouchedLadder() == null) {
                player.buffer[18] = 20;
                player.subFrame = 0;
                startJump();
                return;
            }
            player.speedY = -3000;
            player.y += 3;
            player.subFrame++;
            player.subFrame %= Math.abs(player.frameSteps[player.frame]);
            if (player.subFrame != 0 && player.subFrame != 1) {
                player.subFrame = 0;
            } else {
                player.subFrame++;
            }
        } else if (isDownHeld()) {
            player.y += 3;
            if (findTouchedLadder() == null) {
                player.speedY = 0;
            } else {
                player.speedY = 3000;
            }
            player.y -= 3;
            if (player.subFrame != 1 && player.subFrame != 2) {
                player.subFrame = 2;
            } else {
                player.subFrame--;
            }
            player.subFrame %= Math.abs(player.frameSteps[player.frame]);
        } else {
            player.speedY = 0;
        }
        if (isRightHeld()) {
            if (player.buffer[0] == 0) {
                player.subFrame = 0;
                player.buffer[1] = 6;
                player.buffer[2] = 1;
                player.buffer[18] = 10;
            } else {
                player.buffer[0] = 0;
                clearKeys();
            }
        } else if (isLeftHeld()) {
            if (player.buffer[0] == 1) {
                player.subFrame = 0;
                player.buffer[1] = 6;
                player.buffer[2] = 1;
                player.buffer[18] = 10;
            } else {
                player.buffer[0] = 1;
                clearKeys();
            }
        } else if (isJumpHeld()) {
            player.subFrame = 0;
            player.speedY = -jumpSpeed;
            player.buffer[1] = 6;
            player.buffer[2] = 0;
            player.buffer[18] = 10;
        }
    }

    public void updateJumping() {
        AnimatedSprite ladder = findTouchedLadder();
        if (ladder != null) {
            startClimbing(ladder);
            clearKeys();
            return;
        }
        if (player.buffer[5] == 1) {
            player.buffer[5] = 0;
            player.buffer[1] = 0;
            player.subFrame = 0;
            player.buffer[3] = 0;
            return;
        }
        if (player.buffer[2] == 0) {
            applyRiseGravity();
        } else {
            applyFallGravity();
        }
        if (checkPlayerLanding()) {
            return;
        }
        if (isRightHeld()) {
            player.speedX = playerSpeed;
            player.buffer[0] = 0;
        } else if (isLeftHeld()) {
            player.speedX = -playerSpeed;
            player.buffer[0] = 1;
        } else {
            slowDown();
        }
    }

    public void applyRiseGravity() {
        if (player.speedY < 0) {
            player.speedY += gravity;
        } else {
            player.buffer[2] = 1;
        }
    }

    public void applyFallGravity() {
        if (player.speedY < jumpSpeed) {
            player.speedY += gravity;
        } else {
            player.speedY = jumpSpeed;
        }
    }

    public void updateCrouching() {
        if (player.buffer[4] == 1) {
            player.buffer[4] = 0;
            player.buffer[1] = 0;
            player.subFrame = 0;
            player.buffer[3] = 0;
            return;
        }
        if (isRightHeld()) {
            player.buffer[0] = 0;
        } else if (isLeftHeld()) {
            player.buffer[0] = 1;
        } else if (isJumpHeld() && standingOn != null && standingOn.buffer[0] != 2 && standingOn.buffer[0] != 12 && player.subFrame == 1) {
            // drop through the platform below
            player.y += 11;
            player.subFrame = 0;
            player.buffer[1] = 6;
            player.buffer[2] = 1;
        }
        if (!isDownHeld()) {
            // Releasing down only sets buffer[4]. Standing resumes on the next tick.
            player.buffer[4] = 1;
            player.subFrame = 0;
        }
        slowDown();
    }

    public void updateAttacking() {
        player.speedX = 0;
        if (player.subFrame < 3) {
            player.subFrame++;
        } else {
            drainEnergy(0);
            player.buffer[1] = 0;
            player.subFrame = 0;
        }
        if (player.subFrame == 1) {
            playSound("attack", 1);
        }
    }

    public void drainEnergy(int amount) {
        if (player.buffer[9] > 0) {
            player.buffer[9]--;
        }
    }

    public void checkAttackHit(AnimatedSprite enemy) {
        // Enemies with buffer[4] == 11 cannot be hit at all.
        if (enemy.buffer[4] == 11) {
            return;
        }
        // A hit lands only on attack frame 2, against an enemy whose buffer[9] is 0 and who is not
        // dying (buffer[2] == 3).
        if (enemy.buffer[9] == 0 && enemy.buffer[2] != 3 && player.subFrame == 2 && player.buffer[1] == 3) {
            int reach = 6;
            if (player.y + reach > enemy.y && player.y + 2 * reach < enemy.y + enemy.frameHeight) {
                switch (player.buffer[0]) {
                    case 0:
                        if (player.x + player.frameWidth - reach > enemy.x && player.x < enemy.x) {
                            hitEnemy(enemy);
                        }
                        break;
                    case 1:
                        if (player.x + reach < enemy.x + enemy.frameWidth && player.x + player.frameWidth > enemy.x + enemy.frameWidth) {
                            hitEnemy(enemy);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void damageEnemy(AnimatedSprite enemy, int damage) {
        playSound("hurt", 1);
        enemy.buffer[18] = 0;
        enemy.buffer[8] = 30;
        enemy.buffer[7] -= damage;
        enemy.buffer[27] = 10;
        enemy.buffer[28] = damage;
        enemy.buffer[5] = 0;
        enemy.subFrame = 0;
        enemy.buffer[2] = 2;
        enemy.buffer[10] = damage;
        // The animation index is buffer[2] * 2 + buffer[1]. A hit enemy (buffer[2] = 2) with buffer[1]
        // = 1 uses animation 5.
        enemy.frame = enemy.buffer[2] * 2 + enemy.buffer[1];
        if (enemy.buffer[7] <= 0) {
            killEnemy(enemy);
        }
    }

    public void hitEnemy(AnimatedSprite enemy) {
        computeDamage();
        int damage = attack;
        int playerLevel = player.buffer[24];
        int enemyLevel = enemy.buffer[33];
        int levelGap = enemyLevel - playerLevel;
        boolean blocked = false;
        // Types 12 and 10 always block while buffer[35] is 0. A knockdown in progress (buffer[18] >
        // 0) cancels any block below.
        if ((enemy.buffer[4] == 12 || enemy.buffer[4] == 10) && enemy.buffer[35] == 0) {
            blocked = true;
        }
        int blockChance = 20 + 5 * levelGap;
        int stunChance = 5 + levelGap;
        int knockdownChance = 2 + levelGap;
        if (nextRandom() % 101 < blockChance) {
            blocked = true;
        }
        if (enemy.buffer[18] > 0) {
            blocked = false;
        }
        if (blocked) {
            enemy.buffer[32] = 10;
        } else {
            if (enemy.buffer[17] == 0 && enemy.buffer[18] == 0) {
                if (nextRandom() % 101 < stunChance) {
                    enemy.buffer[17] = 100;
                } else if (nextRandom() % 101 < knockdownChance && enemy.buffer[4] != 10 && enemy.buffer[4] != 12) {
                    enemy.buffer[18] = 50;
                    enemy.subFrame = 0;
                }
            }
            // The enemy's buffer[1] is set from which side of the player it stands on.
            if (enemy.x < player.x) {
                enemy.buffer[1] = 0;
            } else {
                enemy.buffer[1] = 1;
            }
            enemy.buffer[8] = 30;
            enemy.buffer[7] -= damage;
            enemy.buffer[27] = 10;
            enemy.buffer[28] = damage;
            enemy.buffer[5] = 0;
            enemy.subFrame = 0;
            enemy.buffer[2] = 2;
            enemy.buffer[10] = damage;
            playSound("hurt", 1);
            enemy.frame = enemy.buffer[2] * 2 + enemy.buffer[1];
            if (enemy.buffer[7] <= 0) {
                killEnemy(enemy);
            }
        }
    }

    public void killEnemy(AnimatedSprite enemy) {
        enemy.buffer[2] = 3;
        enemy.frame = enemy.buffer[2] * 2 + enemy.buffer[1];
        enemy.subFrame = 0;
        int points = 20 + 20 * enemy.buffer[33] * 15 / 100;
        score += points;
        int levelGap = enemy.buffer[33] - player.buffer[24];
        int experience;
        if (levelGap < -5) {
            experience = 0;
        } else {
            experience = points * (1 + levelGap / 5);
        }
        player.buffer[10] += experience;
        triggerEvent(enemy.buffer[39]);
        updateExperienceLevel();
    }

    // Moves the visible window of the entity list so it covers the camera view plus a margin.
    public void updateVisibleRange() {
        firstVisible = firstEntity;
        lastVisible = lastEntity;
        if (firstVisible.x + firstVisible.frameWidth > cameraX - 88) {
            while (firstVisible.previous != null && firstVisible.previous.x + firstVisible.previous.frameWidth > cameraX - 88) {
                firstVisible = firstVisible.previous;
            }
        } else {
            while (firstVisible.next != null && firstVisible.next.x + firstVisible.next.frameWidth < cameraX - 88) {
                if (firstVisible == lastVisible) {
                    lastVisible = lastVisible.next;
                }
                firstVisible = firstVisible.next;
            }
        }
        if (lastVisible.x < cameraX + screenWidth + 88) {
            while (lastVisible.next != null && lastVisible.next.x < cameraX + screenWidth + 88) {
                lastVisible = lastVisible.next;
            }
        } else {
            while (lastVisible.previous != null && lastVisible.previous.x > cameraX + screenWidth + 88) {
                if (lastVisible == firstVisible) {
                    firstVisible = firstVisible.previous;
                }
                lastVisible = lastVisible.previous;
            }
        }
    }

    public boolean checkPlayerLanding() {
        return checkLanding(player, 123456789);
    }

    // A margin of 123456789 marks the check as being made for the player.
    public boolean checkLanding(AnimatedSprite entity, int margin) {
        AnimatedSprite current = firstVisible;
        int bottom = entity.y + entity.frameHeight;
        boolean isPlayer = margin == 123456789;
        int left;
        int right;
        int innerWidth;
        if (isPlayer) {
            left = entity.x + 9;
            right = entity.x + entity.frameWidth - 9;
            if (left > cameraX + screenWidth + 88 || right < cameraX) {
                return true;
            }
            innerWidth = entity.frameWidth - 18;
        } else {
            left = entity.x + margin;
            right = entity.x + entity.frameWidth - margin;
            innerWidth = entity.frameWidth - 2 * margin;
        }
        AnimatedSprite support = null;
        for (; current != null; current = current.next) {
            boolean candidate;
            if (current.enabled) {
                if (isPlayer) {
                    candidate = current.buffer[0] == 2 || current.buffer[0] == 0 || current.buffer[0] == 12 || current.buffer[0] == 13;
                } else {
                    candidate = current.buffer[0] == 2 || current.buffer[0] == 0;
                }
            } else {
                candidate = false;
            }
            if (candidate) {
                int platformLeft = current.x;
                int platformRight = current.x + current.frameWidth;
                boolean leftInside;
                boolean rightInside;
                if (current.frameWidth > innerWidth) {
                    leftInside = left > platformLeft && left < platformRight;
                    rightInside = right > platformLeft && right < platformRight;
                } else {
                    leftInside = platformLeft > left && platformLeft < right;
                    rightInside = platformRight > left && platformRight < right;
                }
                boolean overlaps = leftInside || rightInside;
                boolean atHeight = bottom > current.y - landingTolerance && bottom < current.y + landingTolerance;
                if (overlaps && atHeight) {
                    if (support == null) {
                        support = current;
                    } else if (current.y < support.y) {
                        support = current;
                    }
                }
            }
            if (current == lastVisible) {
                break;
            }
        }
        if (support != null) {
            if (isPlayer) {
                // Landing while falling sets buffer[5]. The next updateJumping consumes it and
                // returns the player to standing.
                if (entity.buffer[1] == 6 && entity.buffer[2] == 1) {
                    entity.buffer[5] = 1;
                    entity.subFrame = 0;
                    entity.speedY = 0;
                    entity.speedX = 0;
                }
                if (support.buffer[0] == 12 && entity == player) {
                    // This deals 10% of buffer[6], using integer division. With buffer[6] = 50 the
                    // player loses 5, and below 10 the loss is 0. The player then bounces off with
                    // a fresh jump.
                    int spikeDamage = player.buffer[6] * 10 / 100;
                    player.buffer[7] -= spikeDamage;
                    player.buffer[28] = 0;
                    if (player.buffer[7] <= 0) {
                        killPlayer();
                        return true;
                    }
                    player.subFrame = 0;
                    player.buffer[22] = 3;
                    player.buffer[23] = 2;
                    startJump();
                }
                // While rising, standingOn stays null, so the platform event fires only when
                // standing or falling onto it.
                if (!(player.buffer[1] == 6 && player.buffer[2] == 0)) {
                    standingOn = support;
                    triggerEvent(standingOn.buffer[39]);
                } else {
                    standingOn = null;
                }
                if (entity.buffer[1] != 7) {
                    entity.y = support.y - entity.frameHeight;
                }
            } else {
                entity.y = support.y - entity.frameHeight;
            }
            return true;
        }
        if (isPlayer) {
            standingOn = null;
        }
        return false;
    }

    public void startJump() {
        player.buffer[1] = 6;
        player.buffer[2] = 0;
        player.speedY = -jumpSpeed;
    }

    public void slowDown() {
        if (player.speedX != 0) {
            if (player.speedX > 0) {
                player.speedX -= playerSpeed / 3;
            } else {
                player.speedX += playerSpeed / 3;
            }
        }
    }

    public void activateScreen() {
        achievements[stage] = true;
    }

    public void onIdle() {}

    public void initVictoryScreen() {
        achievements[stage] = true;
        clearKeys();
        victorySoundPlayed = false;
    }

    public void paintVictoryScreen() {
        if (!victorySoundPlayed) {
            playSound("victory", 1);
            victorySoundPlayed = true;
        }
        drawPanel(0, 0, 11, 13);
        drawLabel(1, 16, 5);
        graphics.setFont(dialogFont);
        for (int line = 0; line < endingText.length; line++) {
            graphics.drawString(endingText[line], screenWidth / 2, 125 + dialogLineHeight * line, Graphics.TOP | Graphics.HCENTER);
        }
        counters[stage]++;
        if (counters[stage] > 30 && anyKeyHeld()) {
            endGame();
        }
    }

    public void initDefeatScreen() {
        clearKeys();
        defeatSoundPlayed = false;
        achievements[stage] = true;
    }

    public void paintDefeatScreen() {
        if (!defeatSoundPlayed) {
            playSound("defeat", 1);
            defeatSoundPlayed = true;
        }
        drawPanel(0, 0, 11, 13);
        drawLabel(2, 16, 5);
        graphics.setFont(storyFont);
        for (int line = 0; line < deathText.length; line++) {
            graphics.drawString(deathText[line], screenWidth / 2, 125 + storyLineHeight * line, Graphics.TOP | Graphics.HCENTER);
        }
        counters[stage]++;
        if (counters[stage] > 30 && anyKeyHeld()) {
            endGame();
        }
    }

    public void endGame() {
        // All three screen arrays share length 18. stage must stay in 0 to 17 everywhere.
        for (int index = 0; index < achievements.length; index++) {
            achievements[index] = false;
            counters[index] = 0;
            flags[index] = false;
        }
        clearActors();
        player = null;
        int lowestScore = getLowestScore();
        if (score > lowestScore) {
            enterState(13, true);
        } else {
            enterState(1, true);
        }
    }

    public void initHallOfFame() {
        cursor = 0;
        for (int charIndex = 0; charIndex < nameChars.length; charIndex++) {
            // A character not found in keyCodes keeps that slot's previous index, which is 0 on
            // first use.
            for (int symbol = 0; symbol < keyCodes.length; symbol++) {
                if (nameChars[charIndex] == keyCodes[symbol]) {
                    nameIndices[charIndex] = symbol;
                    break;
                }
            }
        }
        achievements[stage] = true;
    }

    public void paintHallOfFame() {
        drawPanel(0, 0, 11, 13);
        drawHeader();
        graphics.setFont(font);
        int height = font.getHeight();
        int row;
        for (row = 0; row < hallOfFameText.length; row++) {
            graphics.drawString(hallOfFameText[row], screenWidth / 2, 60 + row * height, Graphics.TOP | Graphics.HCENTER);
        }
        row++;
        for (int pos = 0; pos < nameIndices.length; pos++) {
            graphics.drawString(String.valueOf((char) keyCodes[nameIndices[pos]]), 20 + pos * 8,
                    60 + row * height, Graphics.TOP | Graphics.LEFT);
            if (cursor == pos) {
                graphics.drawLine(20 + pos * 8, 60 + (row + 1) * height - 2, 26 + pos * 8, 60 + (row + 1) * height - 2);
            }
        }
        graphics.drawString(String.valueOf(score), screenWidth - 20, 60 + row * height, Graphics.TOP | Graphics.RIGHT);
        if (isLeftHeld()) {
            if (cursor == 0) {
                cursor = nameIndices.length - 1;
            } else {
                cursor--;
            }
            clearKeys();
        } else if (isRightHeld()) {
            if (cursor == nameIndices.length - 1) {
                cursor = 0;
            } else {
                cursor++;
            }
            clearKeys();
        } else if (isUpHeld()) {
            // Character selection wraps at both ends of keyCodes, as the cursor does across the
            // name.
            if (nameIndices[cursor] == 0) {
                nameIndices[cursor] = keyCodes.length - 1;
            } else {
                nameIndices[cursor]--;
            }
        } else if (isDownHeld()) {
            if (nameIndices[cursor] == keyCodes.length - 1) {
                nameIndices[cursor] = 0;
            } else {
                nameIndices[cursor]++;
            }
        } else if (isFireHeld()) {
            String name = "";
            for (int pos = 0; pos < nameIndices.length; pos++) {
                name += (char) keyCodes[nameIndices[pos]];
            }
            addHighScore(name, score);
            stage = 4;
        }
    }

    public void enterScreen() {
        achievements[stage] = true;
    }

    public void restartScreen() {
        stage = 1;
    }

    public void markCurrentState() {
        achievements[stage] = true;
    }

    public void returnToLevel() {
        stage = 9;
    }

    public void initDialog() {
        achievements[stage] = true;
    }

    /**
     * A dialogChoice below zero ends the dialog. -1 returns to stage 9, and -n first runs
     * dialogEndEvents row n; e.g. -2 runs {3, 38, -1}, making actor 38 visible.
     */
    public void updateDialog() {
        int i, textX, k;
        if (dialogChoice < 0) {
            if (dialogChoice == -1) {
                stage = 9;
            } else {
                runDialogEndEvent(-dialogChoice);
            }

            // finished running event
            dialogActor.buffer[25] = -1;
            dialogChoice = -1;
            return;
        }


        // dialogScript rows are triples of speaker, layout type and next entry.
        int type = dialogValue(dialogChoice, 1);
        int who = dialogValue(dialogChoice, 0);
        int nextEvent = dialogValue(dialogChoice, 2);

        // count number of lines
        String text[] = dialogueLines[dialogChoice];
        // Counts lines up to the first empty string. The array must still hold dialogScroll + 3
        // entries for the drawing loop below.
        int lines = 0;
        int labelX;
        int y = 102;
        for (i = 0; i < text.length; i++) {
            if (text[i] == "")
                break;
            lines++;
        }

        drawPanel(0, y, 11, 4);
        if (type == 2) {
            labelX = 6;
            textX = 61;
        } else {
            labelX = 125;
            textX = 6;
        }
        drawLabel(who, labelX, y + 11);

        graphics.setColor(0);
        graphics.setFont(hudFont);
        for (i = 0, k = dialogScroll; i < 3; ++i, ++k)
            graphics.drawString(text[k], textX, y + 11 + i * hudLineHeight, Graphics.LEFT + Graphics.TOP);


        // Up wins over down, and down over fire, when several are held. dialogScroll stays between
        // 0 and lines - 3.
        if (isUpHeld()) {
            if (dialogScroll > 0)
                --dialogScroll;
        } else if (isDownHeld()) {
            if (dialogScroll < lines - 3)
                ++dialogScroll;
        } else if (isFireHeld()) {
            dialogScroll = 0;
            dialogChoice = nextEvent;
            clearKeys();
        }
    }

    /**
     * levelEvents holds rows of 4: event id, type, object id, param. Every matching row runs in
     * table order, and a trailing partial row is ignored. E.g. with level1Data, triggerEvent(103)
     * runs loadLevel(1) and then enableEvent(9), both through object 103.
     */
    public void triggerEvent(int eventId) {
        for (int i = 0; i < levelEvents.length / 4; i++) {
            if (levelEvents[i * 4 + 0] != eventId)
                continue;
            int type = levelEvents[i * 4 + 1];
            int objectId = levelEvents[i * 4 + 2];
            int param = levelEvents[i * 4 + 3];
            runEvent(type, objectId, param);
        }
    }

    public void runEvent(int type, int objectId, int param) {
        AnimatedSprite actor = findActorById(objectId);
        if (actor == null)
            return;
        switch (type) {
            case 12:
                enableEvent(param);
                break;
            case 9:
                loadLevel(param);
                break;
            case 10:
                openChapterMap(param);
                break;
            case 11:
                winGame();
                break;
            case 1:
                closeDoor(actor);
                break;
            case 2:
                killActor(actor);
                break;
            case 0:
                openDoor(actor);
                break;
            case 3:
                showActor(actor);
                break;
            case 4:
                arriveAtDoor(actor, param);
                break;
            case 8:
                setActorDialog(actor, param);
                break;
            case 5:
                startVanishing(actor, 5);
                break;
            case 6:
                startVanishing(actor, 6);
                break;
            case 7:
                startDialog(actor, param);
                break;
        }
        actor.buffer[38] = 1;
    }

    /**
     * Walks from firstEntity along next and matches buffer[39], the record index set in
     * createActor. Returns null when nothing matches.
     */
    public AnimatedSprite findActorById(int actorId) {
        AnimatedSprite s = firstEntity;
        while (s.buffer[39] != actorId) {
            if (s.next == null) {
                // not found
                return null;
            }
            s = s.next;
        }
        return s;
    }

    public void setActorDialog(AnimatedSprite actor, int dialog) {
        actor.buffer[25] = dialog;
    }

    public void startDialog(AnimatedSprite who, int eventid) {
        who.buffer[24] = 1;
        if (eventid == -1)
            dialogChoice = who.buffer[25];
        else
            dialogChoice = eventid;

        dialogActor = who;

        stage = 15;
    }

    public void arriveAtDoor(AnimatedSprite actor, int closeMode) {
        actor.enabled = true;
        actor.buffer[14] = closeMode;
        leaveDoor(actor);
    }

    public void loadLevel(int levelId) {
        levelIndex = levelId;
        achievements[9] = false;
        enterState(9, true);
    }

    /**
     * world is recomputed before mapChapter copies it, so mapChapter holds the group of the new level.
     */
    public void openChapterMap(int levelId) {
        fromLevel = true;
        levelIndex = levelId;
        achievements[9] = false;
        computeWorldIndex();
        mapChapter = world;
        achievements[8] = false;
        enterState(8, true);
    }

    public void winGame() {
        fromLevel = false;
        enterState(11, true);
    }

    /**
     * closeDoor and openDoor set buffer[6] and buffer[9] to opposite values.
     */
    public void closeDoor(AnimatedSprite actor) {
        actor.buffer[6] = 0;
        actor.buffer[9] = 1;
    }

    public void killActor(AnimatedSprite actor) {
        actor.buffer[7] = 0;
        killEnemy(actor);
    }

    public void openDoor(AnimatedSprite actor) {
        actor.buffer[6] = 1;
        actor.buffer[9] = 0;
    }

    public void showActor(AnimatedSprite actor) {
        actor.enabled = true;
    }

    public void startVanishing(AnimatedSprite actor, int actionId) {
        if (actor.buffer[38] != 0) return;
        actor.buffer[14] = 6;
        actor.buffer[26] = actionId;
    }

    public void initPlayer() {

        if (player == null) {
            int[] framesPerAnimation = {3, 3, 4, 4, 2, 2, 4, 4, 3, 3, 3, 3, 2, 2, 3, 3, 3};
            player = new AnimatedSprite("spr/male", 17, framesPerAnimation);
            player.visible = true;
            player.animating = true;
            player.frameDelay = 0;
            player.buffer[6] = 100;
            player.buffer[8] = 100;
            player.buffer[10] = 0;
            score = 0;
        }

        if (continueGame)
            loadGame();

        player.buffer[1] = 0;
        player.buffer[0] = 0;
        player.buffer[14] = 0;
        player.buffer[16] = 0;
        player.buffer[15] = 0;
        player.subFrame = 0;
        player.buffer[7] = player.buffer[6];
        player.buffer[9] = player.buffer[8];
        // The start position comes from startPositions rows of 4 as high and low bytes, e.g. {1, 44, 0,
        // 90} gives 300, 90.
        player.x = startX();
        player.y = startY();
    }

    /**
     * The order matters. levelIndex must pick the group and event table before the map is read,
     * and the chain must exist before lastEntity and firstEntity are read below.
     */
    public void initLevel() {
        clearActors();
        computeWorldIndex();
        selectEventTable();
        levelData = loadLevelData();
        buildActorList();
        initPlayer();

        worldRight = lastEntity.x + lastEntity.frameWidth;
        cameraX = firstEntity.x;
    }

    /**
     * Groups levels by three, from 0 to 2 giving 1 up to 12 to 14 giving 5. Other values leave
     * world unchanged.
     */
    public void computeWorldIndex() {
        switch (levelIndex) {
            case 0:
            case 1:
            case 2:
                world = 1;
                break;
            case 3:
            case 4:
            case 5:
                world = 2;
                break;
            case 6:
            case 7:
            case 8:
                world = 3;
                break;
            case 9:
            case 10:
            case 11:
                world = 4;
                break;
            case 12:
            case 13:
            case 14:
                world = 5;
                break;
        }
    }

    public void selectEventTable() {
        switch (levelIndex) {
            case 0:
                levelEvents = level1Data;
                break;
            case 1:
                levelEvents = level2Data;
                break;
            case 2:
                levelEvents = level3Data;
                break;
            case 3:
                levelEvents = level4Data;
                break;
            case 4:
                levelEvents = level5Data;
                break;
            case 5:
                levelEvents = level6Data;
                break;
            case 6:
                levelEvents = level7Data;
                break;
            case 7:
                levelEvents = level8Data;
                break;
            case 8:
                levelEvents = level9Data;
                break;
            case 9:
                levelEvents = level10Data;
                break;
            case 10:
                levelEvents = level11Data;
                break;
            case 11:
                levelEvents = level12Data;
                break;
            case 12:
                levelEvents = level13Data;
                break;
            case 13:
                levelEvents = level14Data;
                break;
            case 14:
                levelEvents = level15Data;
                break;
        }
    }

    public byte[] loadLevelData() {
        String s = "/res/lvl/" + levelIndex + ".map";
        DataInputStream d = null;
        byte b[] = null;
        int i;
        int size;
        try {
            InputStream is = midlet.getClass().getResourceAsStream(s);
            d = new DataInputStream(is);
            size = 375 * 4;
            b = new byte[size];
            for (i = 0; i < size; i++)
                b[i] = -1;
            d.readFully(b);
        } catch (Exception e) {
        }
        try {
            d.close();
        } catch (Exception e) {
        }
        for (size = 0; b[size] != -1; size++) ;
        byte[] out = new byte[size];
        for (i = 0; i < size; i++)
            out[i] = b[i];

        return out;
    }

    /**
     * Builds a doubly linked chain where firstEntity is the first record and lastEntity the last.
     * Walking next from firstEntity visits records in file order. A fresh chain starts only
     * when firstEntity is null on entry.
     */
    public void buildActorList() {
        for (int i = 0; i < levelData.length / 4; i++) {
            if (firstEntity == null) {
                firstEntity = createActor(i);
                firstEntity.next = null;
                firstEntity.previous = null;
                lastEntity = firstEntity;
            } else if (firstEntity == lastEntity) {
                lastEntity = createActor(i);
                lastEntity.next = null;

                firstEntity.next = lastEntity;
                lastEntity.previous = firstEntity;
            } else {
                lastEntity.next = createActor(i);
                lastEntity.next.next = null;
                lastEntity.next.previous = lastEntity;

                lastEntity = lastEntity.next;
            }
        }
    }

    public AnimatedSprite createActor(int index) {
        int pos = index * 4;
        int type = (levelData[pos + 0] + 256) % 256;
        int xHigh = (levelData[pos + 1] + 256) % 256;
        int xLow = (levelData[pos + 2] + 256) % 256;
        int y = (levelData[pos + 3] + 256) % 256;
        String file = actorName(type);
        int tabpos = tableOffset(type);
        int i;
        int kind = actorTable[tabpos];
        int frameCount = actorTable[tabpos + 2];
        int frameTime = actorTable[tabpos + 3];
        boolean visible = true;
        int[] framesPerAnimation;

        if (actorTable[tabpos + 13] == 0)
            visible = false;


        if (kind == 3) {
            switch (actorTable[tabpos + 9]) {
                case 10:
                case 12:
                    framesPerAnimation = bossFrameSteps;
                    break;
                default:
                    framesPerAnimation = fairyFrameSteps;
            }
        } else {
            framesPerAnimation = new int[frameCount];
            for (i = 0; i < framesPerAnimation.length; i++)
                framesPerAnimation[i] = frameTime;
        }
        AnimatedSprite actor = new AnimatedSprite(file, frameCount, framesPerAnimation);

        actor.x = xLow + xHigh * 256;
        actor.y = y;
        actor.buffer[0] = kind;
        actor.enabled = visible;
        // store the event index so we can find it
        actor.buffer[39] = index;
        actor.buffer[38] = 0;

        actor.buffer[25] = actorTable[tabpos + 6];

        actor.x *= 11;
        actor.y *= 11;

        switch (kind) {
            case 1:
                setupRope(actor, type);
                break;
            case 3:
                setupEnemy(actor, type);
                break;
            case 5:
                setupPotion(actor, type);
                break;
            case 6:
                setupBuff(actor, type);
                break;
            case 8:
                setupArmor(actor, type);
                break;
            case 9:
                setupWeapon(actor, type);
                break;
            case 12:
                setupSwamp(actor, type);
                break;
            case 13:
                setupMovingPlatform(actor, type);
                break;
            case 16:
                setupManeatingFlower(actor, type);
                break;
        }

        return actor;
    }

    /**
     * buffer[0] becomes 3, overwriting the kind 16 set in createActor. buffer[23] lies 30 above
     * the scaled y.
     */
    public void setupManeatingFlower(AnimatedSprite a, int type) {
        a.buffer[17] = a.y;
        a.buffer[0] = 3;

        a.buffer[4] = 11;
        a.buffer[23] = a.y - 30;

        a.image = getBitmap("pl/maneating_bottomflower");
        a.buffer[5] = 0;
        a.buffer[19] = -1;
        a.subFrame = 1;
    }

    public void setupMovingPlatform(AnimatedSprite a, int type) {
        a.buffer[16] = a.x;
        a.buffer[17] = a.y;
        int pos = tableOffset(type);
        int bottom = actorTable[pos + 4];
        int speed = actorTable[pos + 5];

        switch (bottom) {
            case 0:
                a.buffer[15] = 0;
                a.buffer[20] = 4;
                a.buffer[22] = a.buffer[16] + 132 * speed;
                break;
            case 1:
                a.buffer[15] = 0;
                a.buffer[20] = 2;
                a.buffer[22] = a.buffer[16] + 132 * speed;
                break;
            case 2:
                a.buffer[15] = 0;
                a.buffer[20] = 4;
                a.buffer[22] = a.buffer[16] + 88 * speed;
                break;
            case 3:
                a.buffer[15] = 0;
                a.buffer[20] = 2;
                a.buffer[22] = a.buffer[16] + 88 * speed;
                break;
            case 4:
                a.buffer[15] = 1;
                a.buffer[20] = 4;
                a.buffer[23] = a.buffer[17] + 99 * speed;
                break;
            case 5:
                a.buffer[15] = 1;
                a.buffer[20] = 2;
                a.buffer[23] = a.buffer[17] + 99 * speed;
                break;
            case 6:
                a.buffer[15] = 1;
                a.buffer[20] = 4;
                a.buffer[23] = a.buffer[17] + 66 * speed;
                break;
            case 7:
                a.buffer[15] = 1;
                a.buffer[20] = 2;
                a.buffer[23] = a.buffer[17] + 66 * speed;
                break;
        }
        if (a.buffer[22] < a.buffer[16]) {
            int tmp = a.buffer[22];
            a.buffer[22] = a.buffer[16];
            a.buffer[16] = tmp;
        }

        if (a.buffer[23] < a.buffer[17]) {
            int tmp = a.buffer[23];
            a.buffer[23] = a.buffer[17];
            a.buffer[17] = tmp;
        }
        a.buffer[19] = speed;
    }

    public void setupPotion(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int heal = actorTable[pos + 7];
        int y = actorTable[pos + 8];
        a.buffer[1] = heal;
        a.buffer[2] = y;

        if (heal <= 25) {
            a.frame = 2;
        } else if (heal <= 50) {
            a.frame = 1;
        } else {
            a.frame = 0;
        }
        a.frameDelay = 1;
    }

    public void setupBuff(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int buff = actorTable[pos + 9];
        int duration = actorTable[pos + 10];
        a.frame = buff;
        a.buffer[3] = duration;
        a.frameDelay = 1;
    }

    public void setupArmor(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int bonus = actorTable[pos + 11];
        int frame = actorTable[pos + 9];
        a.buffer[4] = bonus;
        a.frame = frame;
    }

    public void setupWeapon(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int bonus = actorTable[pos + 12];
        a.buffer[5] = bonus;
    }

    public void setupRope(AnimatedSprite a, int type) {
        a.buffer[8] = 1;

    }

    public void setupSwamp(AnimatedSprite a, int type) {
        a.buffer[13] = 15;
    }

    /**
     * level is levelIndex + 1 through enemyLevels, so levelIndex must be below 18. Both stats
     * start at 80 + 10 * level, e.g. 90 on level 0 and 230 on level 14. speedX is half of
     * playerSpeed, 3000 by default.
     */
    public void setupEnemy(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int code = actorTable[pos + 9];
        int level = enemyLevels[levelIndex];
        a.frameDelay = 0;
        a.speedX = playerSpeed / 2;
        a.buffer[9] = 0;
        a.buffer[2] = 0;
        a.buffer[1] = 1;
        a.buffer[4] = code;
        a.buffer[7] = 80 + (level * 10);
        a.buffer[6] = 80 + (level * 10);
        a.buffer[33] = level;
    }

    /**
     * actorTable holds 14 ints per actor type.
     */
    public int tableOffset(int index) {
        return index * 14 + 0;
    }

    public String actorName(int type) {
        return resourcePaths[actorTable[type * 14 + 1]];
    }

    public int startX() {
        int index = levelIndex * 4;
        return startPositions[index + 0] * 256
            + startPositions[index + 1];
    }

    public int startY() {
        int index = levelIndex * 4;
        return startPositions[index + 2] * 256
            + startPositions[index + 3];
    }

    public int dialogValue(int index2, int param) {
        return dialogScript[index2 * 3 + param];
    }

    public void runDialogEndEvent(int index) {
        int base = index * 3;
        int type = dialogEndEvents[base + 0];
        int objectId = dialogEndEvents[base + 1];
        int param = dialogEndEvents[base + 2];
        runEvent(type, objectId, param);
    }

    public void enableEvent(int index) {
        levelLoadEvents[index * 5 + 0] = 1;
    }

    public void disableEvent(int index) {
        levelLoadEvents[index * 5 + 0] = 0;
    }

    /**
     * levelLoadEvents holds rows of 5: enabled flag, level, type, object id, param. Only enabled rows
     * for the current level fire.
     */
    public void fireEventsForLevel() {
        for (int i = 0; i < levelLoadEvents.length / 5; i++) {
            int pos = i * 5;
            if (levelLoadEvents[pos + 0] != 1) continue;
            if (levelLoadEvents[pos + 1] != levelIndex) continue;
            fireEvent(i);
        }
    }

    public void fireEvent(int index) {
        int base = index * 5;
        int type = levelLoadEvents[base + 2];
        int objectId = levelLoadEvents[base + 3];
        int param = levelLoadEvents[base + 4];
        runEvent(type, objectId, param);
        disableEvent(index);
    }
}
