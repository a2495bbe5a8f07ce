import java.util.Random;

import javax.microedition.lcdui.Font;

public class GameScreen extends GameView {
    public static Font font;
    public static final int[] keyMasks = {3072, 32, 64, 3072, 64, 256};
    public static boolean animStep = false;
    public static int stage = 0;
    public static boolean[] achievements = new boolean[18];
    public static int[] counters = new int[18];
    public static boolean[] flags = new boolean[18];
    public int barWidth;
    public int barHeight;
    public int barY;
    public static int loadIndex = 0;
    public int timeLimit2 = 60000;
    public boolean running = true;
    public static int difficulty = 10;
    public boolean confirmed = false;
    public boolean paused2 = false;
    public static AnimatedSprite player;
    public int levelUpTimer = 0;
    public static int attackDelayMs = 12000;
    public static int idleTime = 12000;
    public static int accel = 2000;
    public static AnimatedSprite activeBoss = null;
    public static AnimatedSprite activeMinion = null;
    public AnimatedSprite cornerSprite;
    public AnimatedSprite bridge;
    public AnimatedSprite centerSprite;
    public long startTime = System.currentTimeMillis();
    public int[] barWidths = new int[11];
    public int[] barX = new int[11];
    public int tileSize = 16;
    public int barSpeed = 1;
    public int barColor = 0;
    public int defense = 0;
    public static final int[] hitboxX = {30, 46, 102, 90};
    public static final int[] frameX = {87, 90, 98, 130};
    public int[] lightSpeed = {0, -2, -1, -3};
    public AnimatedSprite[] enemies2;
    public int cursorPos2;
    public static final int bannerHeight = ((GameScreen) null).screenWidth;
    public int cooldown = 4000;
    /**
     * Face 32 is monospace, style 5 is bold plus underlined, and size 8 is small. The plain font
     * marks the unselected entries.
     */
    public Font selectedFont = Font.getFont(32, 5, 8);
    public Font normalFont = Font.getFont(32, 0, 8);
    public int delay = 0;
    public static final Font headerFont = Font.getFont(32, 0, 8);
    public static final int fontHeight = ((GameScreen) null).headerFont.getHeight();
    public int fadeLevel = 0;
    public int counter2 = 0;
    public boolean exitRequested = false;
    public static final int[] animFrames = {108, 114, 119, 114, 103, 90};
    public static final int[] frameDelays = {12, 16, 30, 43, 51, 56};
    public int cursorY = 0;
    public boolean continueGame = false;
    public int dialogLine = 0;
    public static final Font bigFont = Font.getFont(32, 1, 0);
    public static final Font hudFont = Font.getFont(32, 0, 8);
    public int levelIndex = 0;
    public boolean running2 = true;
    public int[] cursorPos = new int[2];
    public int damage = 0;
    public int effectTimer = 0;
    public int effectId = 0;
    public int evasion;
    public int attackPower2;
    public int ammo = 0;
    public int level = 5;
    public static final Font infoFont = Font.getFont(32, 0, 8);
    public int score = 0;
    public int lastLevel = -1;
    public int[] actionCodes = {47, 0, 209, -1, 3, 0, 1, -1, 1, 9, 1, 0, 1, 12, 1, 10, 209, 9, 209, 2, 209, 12, 209, 11, 77, 10, 77, 3, 77, 12, 77, 12};
    public int[] ropeData = {94, 0, 92, -1, 92, 9, 92, 9, 92, 12, 92, 34, 92, 12, 92, 27, 255, 12, 255, 6};
    public String[] mainMenuItems = {"New Game", "Continue", "Sound On", "Highscores", "Help", "Exit Game"};
    public String[] pauseMenuItems = {"Continue", "Sound On", "Help", "Exit"};
    public static final String[] characterNames = {"A Lost Key", "An Old Man", "Revenge", "A friendly Foe", "The Shadow Priest"};

    // Draws a scroll panel of cols x rows 16px tiles: random edges, fixed corners, filled center.
    public void drawPanel(int x, int y, int cols, int rows) {
        int startX = x + this.cameraX;
        int startY = y + this.cameraY;
        // The seed is the fixed startTime, so every call replays the same number sequence and the
        // random edge tiles do not change from frame to frame. Adding or reordering nextInt calls
        // changes the whole pattern.
        Random random = new Random(this.startTime);
        // Edge subFrames come in pairs: top 0-1, bottom 4-5, left 6-7, right 2-3. With cols or
        // rows below 3 these loops draw nothing and only the corners appear.
        for (int col = 1; col < cols - 1; col++) {
            int pick = Math.abs(random.nextInt()) % 2;
            this.bridge.subFrame = 0 + pick;
            this.bridge.x = startX + (col * 16);
            this.bridge.y = startY;
            this.bridge.draw(this.graphics);
            int pick2 = Math.abs(random.nextInt()) % 2;
            this.bridge.subFrame = 4 + pick2;
            this.bridge.x = startX + (col * 16);
            this.bridge.y = startY + (16 * (rows - 1));
            this.bridge.draw(this.graphics);
        }
        for (int row = 1; row < rows - 1; row++) {
            int pick = Math.abs(random.nextInt()) % 2;
            this.bridge.subFrame = 6 + pick;
            this.bridge.y = startY + (row * 16);
            this.bridge.x = startX;
            this.bridge.draw(this.graphics);
            int pick2 = Math.abs(random.nextInt()) % 2;
            this.bridge.subFrame = 2 + pick2;
            this.bridge.y = startY + (row * 16);
            this.bridge.x = startX + (16 * (cols - 1));
            this.bridge.draw(this.graphics);
        }
        // Corners are drawn after the edges. Their subFrames go 0 top-left, 1 top-right, 2
        // bottom-left, 3 bottom-right.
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
        for (int col = 1; col < cols - 1; col++) {
            for (int row = 1; row < rows - 1; row++) {
                this.centerSprite.x = startX + (col * 16);
                this.centerSprite.y = startY + (row * 16);
                this.centerSprite.draw(this.graphics);
            }
        }
    }

    /**
     * mapData holds five ints per label: resource index, source x and y offset, clip width and
     * clip height. The image is shifted so only that region shows through the clip. The clip is
     * then reset to the full screen for later drawing.
     */
    public void drawLabel(int index, int x, int y) {
        String name = resourcePaths[mapData[index * 5]];
        int offsetX = mapData[index * 5 + 1];
        int offsetY = mapData[index * 5 + 2];
        int clipW = mapData[index * 5 + 3];
        int clipH = mapData[index * 5 + 4];
        this.graphics.setClip(x, y, clipW, clipH);
        this.graphics.drawImage(getBitmap(name), x - offsetX, y - offsetY, 20);
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public void initGame() {
        loadHighScores();
        loadOptions();
        // Called twice so the two toggles cancel out. A stored value other than 0 or 1 matches
        // neither case and leaves the labels untouched.
        toggleSound();
        toggleSound();
        for (int index = 0; index < achievements.length; index++) {
            achievements[index] = false;
        }
        for (int index = 0; index < flags.length; index++) {
            flags[index] = false;
        }
        for (int index = 0; index < counters.length; index++) {
            counters[index] = 0;
        }
        font = Font.getFont(0, 1, 8);
        stage = 1;
    }

    /**
     * Each stage runs in two phases. While achievements[stage] is false, its init method runs once
     * and sets the flag. From the next frame on, its update method runs every frame. Clearing
     * achievements[n] before entering stage n is what makes its init run again. Stage 5 and
     * unknown stages draw nothing.
     */
    public void renderFrame() {
        switch (stage) {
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
                    initLevelSelect();
                    return;
                } else {
                    updateLevelSelect();
                    return;
                }
            case 3:
                if (!achievements[stage]) {
                    resetScroll();
                    return;
                } else {
                    updateHighscores();
                    return;
                }
            case 4:
                if (!achievements[stage]) {
                    initFade();
                    return;
                } else {
                    updateScores();
                    return;
                }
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
                    markStageDone();
                    return;
                } else {
                    update2();
                    return;
                }
            case 11:
                if (!achievements[stage]) {
                    onStageComplete();
                    return;
                } else {
                    drawVictoryScreen();
                    return;
                }
            case 12:
                if (!achievements[stage]) {
                    prepareDefeat();
                    return;
                } else {
                    drawDefeatScreen();
                    return;
                }
            case 13:
                if (!achievements[stage]) {
                    initNameEntry();
                    return;
                } else {
                    drawNameEntry();
                    return;
                }
            case 14:
                if (!achievements[stage]) {
                    markStageCleared();
                    return;
                } else {
                    goToMenu();
                    return;
                }
            case 15:
                if (!achievements[stage]) {
                    setStateFlag();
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
                    resetState2();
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
        clearKeys();
        // A reset zeroes the counter and flag of the stage being left and the counter of the
        // target. The target's achievements flag is left alone, so callers clear it when its init
        // must rerun.
        if (reset) {
            counters[stage] = 0;
            flags[stage] = false;
            counters[state] = 0;
        }
        // 60000 is a multiple of 6, so the main menu cursor starts on "New Game". The large start
        // lets the cursor move up many times before the modulo index could turn negative.
        if (state == 1) {
            this.timeLimit2 = 60000;
        }
        this.defense = state;
        // The target waits in defense and is only reached once the bar transition finishes.
        achievements[17] = false;
        stage = 17;
    }

    public void completeStep() {
        clearKeys();
        achievements[stage] = true;
    }

    public void showPanel() {
        drawPanel(0, 0, 11, 13);
    }

    public void initBars() {
        this.cameraX = 0;
        this.cameraY = 0;
        for (int index = 0; index < this.barWidths.length; index++) {
            this.barWidths[index] = 0;
            this.barX[index] = (index * this.tileSize) + (this.tileSize / 2);
        }
        this.frameTime = 0;
        achievements[stage] = true;
    }

    /**
     * Each bar grows by 2*barSpeed and moves left by barSpeed, so it widens evenly about its
     * tile's centre. With tileSize 16 and barSpeed 1, bar 0 starts at x 8. After 9 frames it spans
     * x -1 to 17 at width 18, and the switch happens.
     */
    public void updateBars() {
        int start = 0;
        this.graphics.setColor(this.barColor);
        for (int i = 0; i < this.barWidths.length; i++) {
            this.graphics.fillRect(this.barX[i], 0, this.barWidths[i], this.screenHeight);
            int[] iArr = this.barWidths;
            iArr[i] = iArr[i] + (this.barSpeed * 2);
            int[] iArr2 = this.barX;
            iArr2[i] = iArr2[i] - this.barSpeed;
        }
        if (this.barWidths[0] > this.tileSize) {
            // The stage is set directly, so the target's init runs only if its achievements flag
            // was cleared beforehand.
            stage = this.defense;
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
        this.running = true;
        counters[stage] = 0;
        achievements[stage] = true;
        this.exitRequested = false;
        initLights();
        int[] sizes = {4};
        this.cornerSprite = new AnimatedSprite("scroll/corner", 1, sizes);
        sizes[0] = 8;
        this.bridge = new AnimatedSprite("scroll/side", 1, sizes);
        sizes[0] = 1;
        this.centerSprite = new AnimatedSprite("scroll/center", 1, sizes);
        loadBitmap("pack/interface");
        loadSound("theme", 64);
        loadSound("click", 32);
        loadIndex = 0;
        this.barWidth = this.screenWidth - 20;
        this.barHeight = 10;
        this.barY = this.screenHeight - (this.barHeight + 20);
        this.cameraX = 0;
        this.cameraY = 0;
    }

    public void updateLights() {
        for (int i = 0; i < 4; i++) {
            if (this.enemies2[i] != null) {
                this.enemies2[i].draw(this.graphics);
                AnimatedSprite animatedSprite = this.enemies2[i];
                animatedSprite.subFrame++;
            }
        }
        // cursorPos2 counts from 1 up to 50. The call that finds 50 rebuilds the lights, so the
        // cycle restarts every 50 frames.
        if (this.cursorPos2 % 50 == 0) {
            initLights();
        } else {
            this.cursorPos2++;
        }
    }

    public void initLights() {
        this.enemies2 = new AnimatedSprite[4];
        this.cursorPos2 = 1;
        int[] sizes = {4};
        for (int i = 0; i < 4; i++) {
            this.enemies2[i] = new AnimatedSprite("spr/light", 1, sizes);
            this.enemies2[i].x = hitboxX[i] - 5;
            this.enemies2[i].y = frameX[i] - 5;
            // The starting subFrames are 0, -20, -10 and -30, so the four lights are out of step
            // with one another.
            this.enemies2[i].subFrame = this.lightSpeed[i] * 10;
            this.enemies2[i].speedX = 0;
            this.enemies2[i].speedY = 0;
            this.enemies2[i].frameDelay = 0;
        }
    }

    public void updateMenu() {
        playSound("theme", 1);
        if (this.running2) {
            drawLoading();
            return;
        }
        // While running, counters[stage] opens the scroll one step per frame until it reaches 13.
        // Once the opening stops, the count is held at 13 so the scroll stays fully open.
        if (this.running) {
            counters[stage] = counters[stage] + 1;
            if (counters[stage] == 13) {
                this.running = false;
            }
        } else {
            counters[stage] = 13;
        }
        // A direction press during the opening only ends it. Otherwise it moves the cursor, and
        // clearKeys makes one press move one entry.
        if (isLeftHeld() || isUpHeld()) {
            if (this.running) {
                this.running = false;
            } else {
                this.timeLimit2--;
            }
            clearKeys();
        } else if (isRightHeld() || isDownHeld()) {
            if (this.running) {
                this.running = false;
            } else {
                this.timeLimit2++;
            }
            clearKeys();
        }
        drawMenu();
        updateLights();
        if (isFireHeld()) {
            // Fire during the opening only skips the opening, so choosing an entry takes a second
            // press.
            if (this.running) {
                this.running = false;
                clearKeys();
                return;
            }
            applySelection();
        }
    }

    public void drawMenu() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        drawLabel(0, 7, 10);
        drawPanel(6, 156, 14, 2);
        this.graphics.setColor(0, 0, 0);
        this.graphics.setFont(font);
        String label = this.mainMenuItems[this.timeLimit2 % this.mainMenuItems.length];
        if (this.timeLimit2 == 1 && options[0] == 0) {
            label = "Sound On";
        }
        this.graphics.drawString(label, this.screenWidth / 2, 166, 17);
        this.graphics.setColor(0);
        int margin = 6;
        int height = getBitmap("menu/scroll").getHeight();
        // The two halves of the scroll slide apart by 5 px per step, reaching 65 px at step 13.
        // The black fills cover the text band outside them, so the label is revealed as the scroll
        // opens. Anchor 24 is TOP|RIGHT for the left half and 20 is TOP|LEFT for the right half.
        this.graphics.fillRect(0, 146 + margin, (this.screenWidth / 2) - (counters[stage] * 5), height - (margin * 2));
        this.graphics.fillRect((this.screenWidth / 2) + (counters[stage] * 5), 146 + margin, this.screenWidth / 2, height - (margin * 2));
        this.graphics.drawImage(getBitmap("menu/scroll"), (this.screenWidth / 2) - (counters[stage] * 5), 146, 24);
        this.graphics.drawImage(getBitmap("menu/scroll"), (this.screenWidth / 2) + (counters[stage] * 5), 146, 20);
    }

    // 16-bit values are stored as a high byte and a low byte in two option slots.
    public void saveGame() {
        byte b;
        byte b2;
        try {
            // Slot 3 holds the 1-based level number. levelIndex is (level - 1) * 3 as set on the
            // map screen, so levelIndex 6 saves as 3.
            saveOption(3, (this.levelIndex / 3) + 1);
            byte b3 = (byte) (this.player.buffer[10] & 255);
            b = (byte) ((this.player.buffer[10] >> 8) & 255);
            saveOption(7, b3);
            saveOption(6, b);
            // Only the low 16 bits survive. For example, score 300 is saved as high byte 1 and low
            // byte 44.
            b2 = (byte) (this.score & 255);
            b = (byte) ((this.score >> 8) & 255);
            saveOption(5, b2);
            saveOption(4, b);
            saveOption(8, this.evasion);
            saveOption(9, this.ammo);
            // The options are reloaded after writing. An exception abandons the remaining writes
            // without any notice.
            loadOptions();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the values that saveGame split: slots 4 and 5 holding 1 and 44 give score 300. The
     * options must already hold a saved game.
     */
    public void loadGame() {
        loadOptions();
        this.player.buffer[10] = (options[6] * 256) + options[7];
        this.score = (options[4] * 256) + options[5];
        this.evasion = options[8];
        this.ammo = options[9];
    }

    public void applySelection() {
        System.gc();
        this.continueGame = false;
        this.exitRequested = false;
        // The indexes follow mainMenuItems. "Highscores" leads to stage 4 and "Help" leads to
        // stage 3.
        switch (this.timeLimit2 % this.mainMenuItems.length) {
            case 0:
                stopSound("theme");
                // Clearing the map stage's flag makes initLevelMap run again, and it reads
                // continueGame to pick the starting level.
                achievements[8] = false;
                this.levelIndex = 0;
                enterState(8, true);
                return;
            case 1:
                stopSound("theme");
                this.continueGame = true;
                achievements[8] = false;
                enterState(8, true);
                return;
            case 2:
                stopSound("theme");
                toggleSound();
                return;
            case 3:
                enterState(4, true);
                return;
            case 4:
                enterState(3, true);
                return;
            case 5:
                stopSound("theme");
                saveHighScores(false);
                shutdown();
                return;
            default:
                return;
        }
    }

    /**
     * Flips option 0 between 0 and 1 and updates the sound entry in both menus to match. Any other
     * value is left unchanged.
     */
    public void toggleSound() {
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
        clearKeys();
    }

    public void initLevelSelect() {
        this.cooldown = 4000;
        this.graphics.setColor(0);
        clearKeys();
        achievements[stage] = true;
    }

    public void updateLevelSelect() {
        drawPanel(40, 44, 6, 6);
        for (int i = 0; i < this.pauseMenuItems.length; i++) {
            // cooldown starts at 4000, a multiple of 4, so the highlighted entry is "Continue". As
            // with the main menu, the index wraps correctly only while the value stays
            // non-negative.
            if (i == this.cooldown % this.pauseMenuItems.length) {
                this.graphics.setFont(this.selectedFont);
            } else {
                this.graphics.setFont(this.normalFont);
            }
            this.graphics.drawString(this.pauseMenuItems[i], this.screenWidth / 2, 64 + (i * 16), 17);
        }
        // Because this returns early, fire is not checked on a frame with an up or left press.
        if (isUpHeld() || isLeftHeld()) {
            clearKeys();
            this.cooldown--;
            return;
        }
        if (isDownHeld() || isRightHeld()) {
            clearKeys();
            this.cooldown++;
        } else if (isFireHeld()) {
            handleOption(this.cooldown % this.pauseMenuItems.length);
        }

    }

    public void handleOption(int option) {
        clearKeys();
        switch (option) {
            case 0:
                this.cooldown = 4000;
                // Going straight to stage 9 skips the transition and keeps its achievements flag
                // set. resetLevel does not run, so the level resumes.
                stage = 9;
                return;
            case 1:
                toggleSound();
                return;
            case 2:
                this.cooldown = 4000;
                // exitRequested makes the help screen return to stage 9 rather than to the main
                // menu.
                this.exitRequested = true;
                stage = 3;
                return;
            case 3:
                this.player = null;
                enterState(1, true);
                return;
            default:
                return;
        }
    }

    public void resetScroll() {
        clearKeys();
        this.delay = 0;
        achievements[stage] = true;
    }

    public void drawHeader() {
        int[] sizes = {1, 1};
        AnimatedSprite sprite = new AnimatedSprite("menu/titles", 2, sizes);
        sprite.frame = 1;
        sprite.x = 69;
        sprite.y = 7;
        sprite.draw(this.graphics);
        Object placeholder = null;
        int[] sizes1 = {1};
        AnimatedSprite sprite1 = new AnimatedSprite("menu/flag_center", 1, sizes1);
        sprite1.x = 68;
        sprite1.y = 24;
        sprite1.draw(this.graphics);
        Object placeholder1 = null;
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

    public void updateHighscores() {
        // fadeLevel 0 means the level camera has not been saved yet. The saved camera is restored
        // when help returns to stage 9.
        if (this.fadeLevel == 0) {
            this.fadeLevel = this.cameraX;
            this.counter2 = this.cameraY;
        }
        this.cameraX = 0;
        this.cameraY = 0;
        drawPanel(0, 0, 11, 13);
        drawHeader();
        // The 11-line window is clamped before drawing, so helpText needs at least 11 lines. A
        // scroll key takes effect on the next frame.
        if (this.delay < 0) {
            this.delay = 0;
        } else if (this.delay + 11 > helpText.length) {
            this.delay = helpText.length - 11;
        }
        int line = 0;
        this.graphics.setFont(headerFont);
        for (int row = this.delay; row < this.delay + 11; row++) {
            this.graphics.drawString(helpText[row], this.screenWidth / 2, 42 + (line * this.fontHeight), 17);
            line++;
        }
        if (isUpHeld()) {
            this.delay--;
        } else if (isDownHeld()) {
            this.delay++;
        } else if (isFireHeld()) {
            this.delay = 0;
            if (this.exitRequested) {
                this.cameraX = this.fadeLevel;
                this.cameraY = this.counter2;
                stage = 9;
                return;
            }
            enterState(1, true);
        }
    }

    public void initFade() {
        this.cameraX = 0;
        this.cameraY = 0;
        achievements[stage] = true;
    }

    public void drawTitles() {
        int[] sizes = {1, 1};
        AnimatedSprite sprite = new AnimatedSprite("menu/titles", 2, sizes);
        sprite.frame = 0;
        sprite.x = 47;
        sprite.y = 7;
        sprite.draw(this.graphics);
        Object placeholder = null;
        int[] sizes1 = {1};
        AnimatedSprite sprite1 = new AnimatedSprite("menu/flag_center", 1, sizes1);
        sprite1.x = 88;
        sprite1.y = 24;
        sprite1.draw(this.graphics);
        sprite1.x = 48;
        sprite1.y = 24;
        sprite1.draw(this.graphics);
        Object placeholder1 = null;
        sizes1[0] = 2;
        AnimatedSprite sprite2 = new AnimatedSprite("menu/flag_side", 1, sizes1);
        sprite2.x = 5;
        sprite2.y = 8;
        sprite2.draw(this.graphics);
        sprite2.subFrame = 1;
        sprite2.x = 128;
        sprite2.y = 8;
        sprite2.draw(this.graphics);
        Object placeholder2 = null;
    }

    public void updateScores() {
        drawPanel(0, 0, 11, 13);
        drawTitles();
        for (int i = 0; i < highScoreNames.length; i++) {
            this.graphics.setColor(0);
            // Every entry equal to the current score is drawn in red (0xFF0000) and bold italic.
            if (highScores[i] == this.score) {
                this.graphics.setColor(16711680);
                this.graphics.setFont(Font.getFont(32, 3, 8));
            } else {
                this.graphics.setFont(Font.getFont(32, 1, 8));
            }
            this.graphics.drawString(new StringBuffer().append(i + 1).append(".").append(highScoreNames[i]).toString(), 16, 60 + (Font.getDefaultFont().getHeight() * i), 20);
            this.graphics.drawString(new StringBuffer().append(highScores[i]).append("").toString(), this.screenWidth - 16, 60 + (Font.getDefaultFont().getHeight() * i), 24);
        }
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
        // cursorY is the 1-based level to show. It comes from damage when exitRequested is set,
        // from the saved level when continuing, and is 1 otherwise. It must stay within 1..5, the
        // size of characterNames.
        if (this.exitRequested) {
            this.cursorY = this.damage;
        } else if (this.continueGame) {
            loadOptions();
            this.cursorY = options[3];
        } else {
            this.cursorY = 1;
        }
        this.dialogLine = 0;
    }

    public void updateLevelMap() {
        drawPanel(0, 0, 11, 13);
        drawLabel(3, 0, 0);
        int[] sizes = {1, 1, 1, 1, 1, 1};
        AnimatedSprite sprite = new AnimatedSprite("menu/map", 6, sizes);
        int[] iArr = counters;
        iArr[stage] = iArr[stage] + 1;
        for (int i = 0; i < this.cursorY; i++) {
            sprite.frame = i;
            sprite.x = animFrames[i];
            sprite.y = frameDelays[i];
            // the current level's marker blinks
            if (i == this.cursorY - 1) {
                // The current level's marker shows on frames where the count mod 4 is 0 or 1, so
                // it blinks on for two frames and off for two.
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
        int count = this.cursorY;
        this.graphics.drawString(new StringBuffer().append("Level ").append(count).toString(), this.screenWidth / 2, 90, 17);
        this.graphics.drawString(characterNames[count - 1], this.screenWidth / 2, 90 + bigFont.getHeight(), 17);
        String[] lines = storyPages[count - 1];
        this.graphics.setFont(hudFont);
        int lineHeight = hudFont.getHeight();
        int start = 0;
        // This uses the same clamping as the help screen with a 5-line window, so each story page
        // needs at least 5 lines.
        if (this.dialogLine + 5 > lines.length) {
            this.dialogLine = lines.length - 5;
        } else if (this.dialogLine < 0) {
            this.dialogLine = 0;
        }
        int lineIndex = 0;
        for (int row = this.dialogLine; row < this.dialogLine + 5; row++) {
            this.graphics.drawString(lines[row], this.screenWidth / 2, 125 + (lineIndex * lineHeight), 17);
            lineIndex++;
        }
        if (isDownHeld() || isRightHeld()) {
            this.dialogLine++;
        } else if (isUpHeld() || isLeftHeld()) {
            this.dialogLine--;
        } else if (isFireHeld()) {
            loadOptions();
            achievements[9] = false;
            // With exitRequested set, the level is re-entered without resetting counters and the
            // progress is saved.
            if (this.exitRequested) {
                enterState(9, false);
                saveGame();
            } else {
                if (this.continueGame) {
                    // A continued game starts at the first of the level's three indexes. For
                    // example, level 3 gives levelIndex 6.
                    this.levelIndex = (this.cursorY - 1) * 3;
                } else {
                    this.levelIndex = 0;
                }
                achievements[9] = false;
                enterState(9, true);
            }
        }
    }
}
