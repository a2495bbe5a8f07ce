import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameView {
    public static Font font;
    public static int stage = 0;
    public static boolean[] achievements = new boolean[18];
    public static int[] counters = new int[18];
    public int timeLimit2 = 60000;
    public boolean running = true;
    public static int difficulty = 10;
    public boolean paused2 = false;
    public static AnimatedSprite player;
    public AnimatedSprite target = null;
    public int levelUpTimer = 0;
    public static int dashSpeed = 6000;
    public static int idleTime = 12000;
    public static AnimatedSprite activeBoss = null;
    public static AnimatedSprite keyItem = null;
    public static AnimatedSprite activeMinion = null;
    public AnimatedSprite bridge;
    public Random random = new Random();
    public int cursorPos2;
    public int counter2 = 0;
    public boolean exitRequested = false;
    public static final boolean[] achieved = new boolean[6];
    public int cursorY = 0;
    public boolean continueGame = false;
    public static final Font bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font hudFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int levelIndex = 0;
    public byte[] levelData;
    public int damage = 0;
    public int actorCount = 0;
    public int effectTimer = 0;
    public AnimatedSprite[] actorPool = new AnimatedSprite[10];
    public AnimatedSprite[] magicShots = new AnimatedSprite[5];
    public static final int[][] keyOrder = {
        {0, 3, 2, 1, 4},
        {1, 4, 0, 3, 2},
        {2, 0, 4, 1, 3}
    };
    public int fallSpeed;
    public static final int infoFontHeight = labelFont.getHeight();
    public int score = 0;
    public char[] labelChars = playerName.toCharArray();
    public int dialogChoice = -1;
    public AnimatedSprite dialogActor = null;
    public int scrollOffset = 0;
    public static final Font captionFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int captionHeight = captionFont.getHeight() + 2;
    public static final int[] facing = {1, 1, 0, 0, 3, 3, 3, 3, 4, 4};
    public static final int[] enemyFrames = {3, 3, 4, 4, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4};
    public static final int[] levelIndices = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Triples of type, object id and param, indexed by -dialogChoice. Row 0 is never reached from
     * updateDialog, since 0 is not below zero.
     */
    public int[] spawnTable = {0, 0, 0, 0, 0, 0, 3, 38, -1, 3, 42, -1, 3, 50, -1, 3, 62, -1, 11, 0, 0, 10, 9};
    public int[] activeTable;
    /**
     * Rows of 4 read by triggerEvent: event id, type, object id, param.
     */
    public int[] doorData = {94, 0, 103, -1, 103, 9, 103, 1, 103, 12, 103, 9};
    public int[] actionCodes = {47, 0, 209, -1, 3, 0, 1, -1, 1, 9, 1, 0, 1, 12, 1, 10, 209, 9, 209, 2, 209, 12, 209, 11,
            77, 10, 77, 3, 77, 12, 77, 12};
    public int[] pickupData = {7, 0, 4, -1, 2, 12, 2, 2, 4, 9, 4, 1, 4, 12, 4, 13};
    public int[] stairData = {211, 0, 208, -1, 23, 12, 23, 3, 208, 9, 208, 4, 208, 12, 208, 14};
    public int[] fifthEvents = {3, 0, 1, -1, 38, 8, 51, 21, 42, 8, 51, 23, 1, 9, 1, 4, 1, 12, 1, 18};
    public int[] bridgeData = {14, 0, 9, -1, 15, 12, 15, 4, 9, 9, 9, 6, 9, 12, 9, 21, 329, 10, 329, 9, 329, 12, 329, 22};
    public int[] ninthEvents = {137, 0, 41, -1, 41, 9, 41, 10, 41, 12, 41, 24, 72, 9, 72, 11, 72, 12, 72, 25, 129, 10,
            129, 12, 129, 12, 129, 26, 50, 8, 30, 38, 62, 8, 30, 40};
    public int[] ropeData = {94, 0, 92, -1, 92, 9, 92, 9, 92, 12, 92, 34, 92, 12, 92, 27, 255, 12, 255, 6};
    public int[] eleventhEvents = {158, 3, 45, -1, 158, 3, 47, -1, 158, 3, 49, -1, 158, 3, 51, -1, 158, 3, 54, -1,
            158, 3, 57, -1, 5, 0, 2, -1, 2, 9, 2, 9, 2, 12, 2, 28, 171, 12, 171, 7, 171, 12, 171, 33};
    public int[] gateData = {3, 0, 1, -1, 173, 12, 173, 8, 1, 9, 1, 12, 1, 12, 1, 31};


    /**
     * stage indexes achievements, so it must stay below 18.
     */
    public void markCurrentState() {
        achievements[stage] = true;
    }

    public void resetState2() {
        stage = 9;
    }

    public void setStateFlag() {
        achievements[stage] = true;
    }

    /**
     * A dialogChoice below zero ends the dialog. -1 returns to stage 9, and -n first runs
     * spawnTable row n; e.g. -2 runs {3, 38, -1}, making actor 38 visible.
     */
    public void updateDialog() {
        int i, j, k;
        if (dialogChoice < 0) {
            if (dialogChoice == -1) {
                stage = 9;
            } else {
                triggerSpawn(-dialogChoice);
            }

            // finished running event
            dialogActor.buffer[25] = -1;
            // With -1 now stored on the actor, a later startDialog on it with -1 ends at once.
            dialogChoice = -1;
            return;
        }


        // eventScript rows are triples of speaker, layout type and next entry.
        int type = getHeaderValue(dialogChoice, 1);
        int who = getHeaderValue(dialogChoice, 0);
        int nextEvent = getHeaderValue(dialogChoice, 2);

        // count number of lines
        String text[] = dialogueLines[dialogChoice];
        // Counts lines up to the first empty string. The array must still hold scrollOffset + 3
        // entries for the drawing loop below.
        int lines = 0;
        int x;
        int y = 102;
        for (i = 0; i < text.length; i++) {
            if (text[i] == "")
                break;
            lines++;
        }

        drawPanel(0, y, 11, 4);
        // Type 2 puts the speaker label at the left with text after it. Any other type puts the
        // text left and the label at x 125.
        if (type == 2) {
            x = 6;
            j = 61;
        } else {
            x = 125;
            j = 6;
        }
        drawLabel(who, x, y + 11);

        graphics.setColor(0);
        graphics.setFont(captionFont);
        for (i = 0, k = scrollOffset; i < 3; ++i, ++k)
            graphics.drawString(text[k], j, y + 11 + i * captionHeight, Graphics.LEFT + Graphics.TOP);


        // Up wins over down, and down over fire, when several are held. scrollOffset stays between
        // 0 and lines - 3.
        if (isUpHeld()) {
            if (scrollOffset > 0)
                --scrollOffset;
        } else if (isDownHeld()) {
            if (scrollOffset < lines - 3)
                ++scrollOffset;
        } else if (isFireHeld()) {
            scrollOffset = 0;
            dialogChoice = nextEvent;
            clearKeys();
        }
    }

    /**
     * activeTable holds rows of 4: event id, type, object id, param. Every matching row runs in
     * table order, and a trailing partial row is ignored. E.g. with doorData, triggerEvent(103)
     * runs loadLevel(1) and then enableEvent(9), both through object 103.
     */
    public void triggerEvent(int eventId) {
        for (int i = 0; i < activeTable.length / 4; i++) {
            if (activeTable[i * 4 + 0] != eventId)
                continue;
            int type = activeTable[i * 4 + 1];
            int objectId = activeTable[i * 4 + 2];
            int param = activeTable[i * 4 + 3];
            runEvent(type, objectId, param);
        }
    }

    /**
     * Looks the object up first and returns if it is missing, so even types 9 to 12, which ignore
     * the actor, need a valid object id. Every call that finds the actor sets its buffer[38] to 1,
     * unknown types included.
     */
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
                startLevelTransition(param);
                break;
            case 11:
                clearSpawning();
                break;
            case 1:
                enableActor(actor);
                break;
            case 2:
                resetActorPosition(actor);
                break;
            case 0:
                setActorLocked(actor);
                break;
            case 3:
                markActorVisible(actor);
                break;
            case 4:
                queueActor(actor, param);
                break;
            case 8:
                setActorTarget(actor, param);
                break;
            case 5:
                scheduleActorAction(actor, 5);
                break;
            case 6:
                scheduleActorAction(actor, 6);
                break;
            case 7:
                startDialog(actor, param);
                break;
        }
        actor.buffer[38] = 1;
    }

    /**
     * Walks from activeBoss along previous and matches buffer[39], the record index set in
     * createActor. Returns null when nothing matches.
     */
    public AnimatedSprite findActorById(int actorId) {
        AnimatedSprite s = activeBoss;
        while (s.buffer[39] != actorId) {
            if (s.previous == null) {
                // not found
                return null;
            }
            s = s.previous;
        }
        return s;
    }

    public void setActorTarget(AnimatedSprite actor, int target) {
        actor.buffer[25] = target;
    }

    /**
     * An eventid of -1 uses the actor's stored entry from buffer[25].
     */
    public void startDialog(AnimatedSprite who, int eventid) {
        who.buffer[24] = 1;
        if (eventid == -1)
            dialogChoice = who.buffer[25];
        else
            dialogChoice = eventid;

        dialogActor = who;

        stage = 15;
    }

    public void queueActor(AnimatedSprite actor, int actorId) {
        actor.enabled = true;
        actor.buffer[14] = actorId;
        move(actor);
    }

    public void loadLevel(int levelId) {
        levelIndex = levelId;
        achievements[9] = false;
        enterState(9, true);
    }

    /**
     * damage is recomputed before cursorY copies it, so cursorY holds the group of the new level.
     */
    public void startLevelTransition(int levelId) {
        exitRequested = true;
        levelIndex = levelId;
        achievements[9] = false;
        computeWorldIndex();
        cursorY = damage;
        achievements[8] = false;
        enterState(8, true);
    }

    public void clearSpawning() {
        exitRequested = false;
        enterState(11, true);
    }

    /**
     * enableActor and setActorLocked set buffer[6] and buffer[9] to opposite values.
     */
    public void enableActor(AnimatedSprite actor) {
        actor.buffer[6] = 0;
        actor.buffer[9] = 1;
    }

    public void resetActorPosition(AnimatedSprite actor) {
        actor.buffer[7] = 0;
        attackActor(actor);
    }

    public void setActorLocked(AnimatedSprite actor) {
        actor.buffer[6] = 1;
        actor.buffer[9] = 0;
    }

    public void markActorVisible(AnimatedSprite actor) {
        actor.enabled = true;
    }

    /**
     * Acts only on an actor with no event run since it was created. runEvent sets buffer[38] after
     * this returns, so the first scheduling still applies.
     */
    public void scheduleActorAction(AnimatedSprite actor, int actionId) {
        if (actor.buffer[38] != 0) return;
        actor.buffer[14] = 6;
        actor.buffer[26] = actionId;
    }

    /**
     * The player is created once with both maxima at 100. loadGame runs before the refill below,
     * so buffer[7] and buffer[9] start at the loaded maxima.
     */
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
        // The start position comes from tileFlags rows of 4 as high and low bytes, e.g. {1, 44, 0,
        // 90} gives 300, 90.
        player.x = startX();
        player.y = startY();
    }

    /**
     * The order matters. levelIndex must pick the group and event table before the map is read,
     * and the chain must exist before keyItem and activeBoss are read below.
     */
    public void initLevel() {
        clearActors();
        computeWorldIndex();
        selectEventTable();
        levelData = loadLevelData();
        buildActorList();
        initPlayer();

        // The time limit is the right edge of the actor from the last record. The camera starts at
        // the first record's actor.
        timeLimit = keyItem.x + keyItem.frameWidth;
        cameraX = activeBoss.x;
    }

    /**
     * Groups levels by three, from 0 to 2 giving 1 up to 12 to 14 giving 5. Other values leave
     * damage unchanged.
     */
    public void computeWorldIndex() {
        switch (levelIndex) {
            case 0x00:
            case 0x01:
            case 0x02:
                damage = 1;
                break;
            case 0x03:
            case 0x04:
            case 0x05:
                damage = 2;
                break;
            case 0x06:
            case 0x07:
            case 0x08:
                damage = 3;
                break;
            case 0x09:
            case 0x0a:
            case 0x0b:
                damage = 4;
                break;
            case 0x0c:
            case 0x0d:
            case 0x0e:
                damage = 5;
                break;
        }
    }

    /**
     * Values outside 0 to 14 keep the previous table.
     */
    public void selectEventTable() {
        switch (levelIndex) {
            case 0x00:
                activeTable = doorData;
                break;
            case 0x01:
                activeTable = actionCodes;
                break;
            case 0x02:
                activeTable = pickupData;
                break;
            case 0x03:
                activeTable = stairData;
                break;
            case 0x04:
                activeTable = mapLayer;
                break;
            case 0x05:
                activeTable = fifthEvents;
                break;
            case 0x06:
                activeTable = wallData;
                break;
            case 0x07:
                activeTable = bridgeData;
                break;
            case 0x08:
                activeTable = enemyData;
                break;
            case 0x09:
                activeTable = ninthEvents;
                break;
            case 0x0a:
                activeTable = ropeData;
                break;
            case 0x0b:
                activeTable = eleventhEvents;
                break;
            case 0x0c:
                activeTable = decoData;
                break;
            case 0x0d:
                activeTable = gateData;
                break;
            case 0x0e:
                activeTable = chestData;
                break;
        }

        for (int i = 0; i < activeTable.length / 4; i++) {
            int event = i * 4;
        }
    }

    /**
     * Reads one level file of 4-byte records into a buffer sized for 375 records. The buffer is
     * prefilled with -1, so bytes past a short or missing file stay -1; the readFully failure is
     * swallowed.
     */
    public byte[] loadLevelData() {
        String s = "/res/lvl/" + levelIndex + ".map";
        DataInputStream d;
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
        // The list ends at the first byte of 255 (-1 signed), so no record field may hold 255. A
        // missing file gives an empty array.
        for (size = 0; b[size] != -1; size++) ;
        byte[] out = new byte[size];
        for (i = 0; i < size; i++)
            out[i] = b[i];

        return out;
    }

    /**
     * Builds a doubly linked chain where activeBoss is the first record and keyItem the last.
     * Walking previous from activeBoss visits records in file order. A fresh chain starts only
     * when activeBoss is null on entry.
     */
    public void buildActorList() {
        for (int i = 0; i < levelData.length / 4; i++) {
            if (activeBoss == null) {
                activeBoss = createActor(i);
                activeBoss.previous = null;
                activeBoss.next = null;
                keyItem = activeBoss;
            } else if (activeBoss == keyItem) {
                keyItem = createActor(i);
                keyItem.previous = null;

                activeBoss.previous = keyItem;
                keyItem.next = activeBoss;
            } else {
                keyItem.previous = createActor(i);
                keyItem.previous.previous = null;
                keyItem.previous.next = keyItem;

                keyItem = keyItem.previous;
            }
        }
    }

    public AnimatedSprite createActor(int index) {
        int pos = index * 4;
        // Record bytes are read unsigned, in the order type, x high byte, x low byte, y. A stored
        // -1 becomes 255.
        int type = (levelData[pos + 0] + 256) % 256;
        int x2 = (levelData[pos + 1] + 256) % 256;
        int x1 = (levelData[pos + 2] + 256) % 256;
        int y2 = (levelData[pos + 3] + 256) % 256;
        String file = actorName(type);
        int tabpos = tableOffset(type);
        int i;
        int kind = eventTable[tabpos];
        int frameCount = eventTable[tabpos + 2];
        int frameTime = eventTable[tabpos + 3];
        boolean visible = true;
        int[] framesPerAnimation;

        if (eventTable[tabpos + 13] == 0)
            visible = false;


        // Kind 3 takes one of the shared per-animation frame tables. Other kinds repeat frameTime
        // for every animation.
        if (kind == 3) {
            switch (eventTable[tabpos + 9]) {
                case 10:
                case 12:
                    framesPerAnimation = facing;
                    break;
                default:
                    framesPerAnimation = enemyFrames;
            }
        } else {
            framesPerAnimation = new int[frameCount];
            for (i = 0; i < framesPerAnimation.length; i++)
                framesPerAnimation[i] = frameTime;
        }
        AnimatedSprite actor = new AnimatedSprite(file, frameCount, framesPerAnimation);

        // E.g. bytes 1 and 44 give x = 300. Both coordinates are then scaled by 11, so x 300
        // becomes 3300.
        actor.x = x1 + x2 * 256;
        actor.y = y2;
        actor.buffer[0] = kind;
        actor.enabled = visible;
        // store the event index so we can find it
        actor.buffer[39] = index;
        // Cleared so this actor can take one scheduled action; runEvent sets it to 1.
        actor.buffer[38] = 0;

        int x = actor.x;

        // Default dialog entry, used when startDialog gets -1.
        actor.buffer[25] = eventTable[tabpos + 6];

        actor.x *= 11;
        actor.y *= 11;

        switch (kind) {
            case 0x01:
                setupSwitch(actor, type);
                break;
            case 0x03:
                setupPickup(actor, type);
                break;
            case 0x05:
                setupWalker(actor, type);
                break;
            case 0x06:
                setupJumper(actor, type);
                break;
            case 0x08:
                setupShooter(actor, type);
                break;
            case 0x09:
                setupTimedPlatform(actor, type);
                break;
            case 0x0c:
                setupDoor(actor, type);
                break;
            case 0x0d:
                setupMovingPlatform(actor, type);
                break;
            case 0x10:
                setupManeatingFlower(actor, type);
                break;
        }

        return actor;
    }

    /**
     * buffer[0] becomes 3, overwriting the kind 0x10 set in createActor. buffer[23] lies 30 above
     * the scaled y.
     */
    public void setupManeatingFlower(AnimatedSprite a, int type) {
        a.buffer[17] = a.y;
        a.buffer[0] = 3;

        int pos = tableOffset(type);
        int bottom = eventTable[pos + 4];
        int speed = eventTable[pos + 5];

        a.buffer[4] = 11;
        a.buffer[23] = a.y - 30;

        a.image = load("pl/maneating_bottomflower");
        a.buffer[5] = 0;
        a.buffer[19] = -1;
        a.subFrame = 1;
    }

    /**
     * Field 4 picks axis and rate. Values 0 to 3 move horizontally with the end in buffer[22], and
     * 4 to 7 vertically with the end in buffer[23]. Even values set buffer[20] to 4, odd ones to
     * 2. Travel is a multiple of 11 per speed unit; e.g. case 0 with speed 2 ends 264 past the
     * start.
     */
    public void setupMovingPlatform(AnimatedSprite a, int type) {
        a.buffer[16] = a.x;
        a.buffer[17] = a.y;
        int pos = tableOffset(type);
        int bottom = eventTable[pos + 4];
        int speed = eventTable[pos + 5];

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
        // Orders each range low to high, so a negative speed places the range on the other side of
        // the start point.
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
        // Kept with its sign.
        a.buffer[19] = speed;
    }

    public void setupWalker(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int x = eventTable[pos + 7];
        int y = eventTable[pos + 8];
        a.buffer[1] = x;
        a.buffer[2] = y;

        // Field 7 of 0 to 25 selects frame 2, 26 to 50 frame 1, and above 50 frame 0.
        if (x <= 25) {
            a.frame = 2;
        } else if (x <= 50) {
            a.frame = 1;
        } else {
            a.frame = 0;
        }
        a.frameDelay = 1;
    }

    public void setupJumper(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int i = eventTable[pos + 9];
        int height = eventTable[pos + 10];
        a.frame = i;
        a.buffer[3] = height;
        a.frameDelay = 1;
    }

    public void setupShooter(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int refresh = eventTable[pos + 11];
        int weapon = eventTable[pos + 9];
        a.buffer[4] = refresh;
        a.frame = weapon;
    }

    public void setupTimedPlatform(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int timer = eventTable[pos + 12];
        a.buffer[5] = timer;
    }

    public void setupSwitch(AnimatedSprite a, int type) {
        a.buffer[8] = 1;

    }

    public void setupDoor(AnimatedSprite a, int type) {
        a.buffer[13] = 15;
    }

    /**
     * level is levelIndex + 1 through levelIndices, so levelIndex must be below 18. Both stats
     * start at 80 + 10 * level, e.g. 90 on level 0 and 230 on level 14. speedX is half of
     * dashSpeed, 3000 by default.
     */
    public void setupPickup(AnimatedSprite a, int type) {
        int pos = tableOffset(type);
        int i = eventTable[pos + 9];
        int level = levelIndices[levelIndex];
        a.frameDelay = 0;
        a.speedX = dashSpeed / 2;
        a.buffer[9] = 0;
        a.buffer[2] = 0;
        a.buffer[1] = 1;
        a.buffer[4] = i;
        a.buffer[7] = 80 + (level * 10);
        a.buffer[6] = 80 + (level * 10);
        a.buffer[33] = level;
    }

    /**
     * eventTable holds 14 ints per actor type.
     */
    public int tableOffset(int index) {
        return index * 14 + 0;
    }

    public String actorName(int type) {
        return resourcePaths[eventTable[type * 14 + 1]];
    }

    public int startX() {
        int index = levelIndex * 4;
        return tileFlags[index + 0] * 256
            + tileFlags[index + 1];
    }

    public int startY() {
        int index = levelIndex * 4;
        return tileFlags[index + 2] * 256
            + tileFlags[index + 3];
    }

    public int getHeaderValue(int index2, int param) {
        return eventScript[index2 * 3 + param];
    }

    public void triggerSpawn(int index) {
        int base = index * 3;
        int type = spawnTable[base + 0];
        int objectId = spawnTable[base + 1];
        int param = spawnTable[base + 2];
        runEvent(type, objectId, param);
    }

    public void enableEvent(int index) {
        objectData[index * 5 + 0] = 1;
    }

    public void disableEvent(int index) {
        objectData[index * 5 + 0] = 0;
    }

    /**
     * objectData holds rows of 5: enabled flag, level, type, object id, param. Only enabled rows
     * for the current level fire.
     */
    public void fireEventsForLevel() {
        for (int i = 0; i < objectData.length / 5; i++) {
            int pos = i * 5;
            if (objectData[pos + 0] != 1) continue;
            if (objectData[pos + 1] != levelIndex) continue;
            fireEvent(i);
        }
    }

    /**
     * The row is disabled after running, even when runEvent found no actor, so it fires once until
     * enableEvent sets it again.
     */
    public void fireEvent(int index) {
        int base = index * 5;
        int type = objectData[base + 2];
        int objectId = objectData[base + 3];
        int param = objectData[base + 4];
        runEvent(type, objectId, param);
        disableEvent(index);
    }

}
