import javax.microedition.lcdui.Font;

public class GameScreen extends GameView {

    public static Font font;

    public static final String[] sfxNames = {
        "attack", "click", "defeat", "hurt", "theme", "victory"
    };

    public static final int[] keyMasks = { 3072, 32, 64, 3072, 64, 256 };

    public static boolean   animStep     = false;
    public static int       stage        = 0;
    public static boolean[] achievements = new boolean[18];
    public static int[]     counters     = new int[18];

    // Loading bar geometry
    public int barWidth;
    public int barHeight;
    public int barY;

    public static int loadIndex = 0;

    public int timeLimit = 60000;
    public static int lives = 10;
    public boolean finished = false;

    public static AnimatedSprite player;

    // Set once per frame when a moving platform has carried the player
    public boolean attacking = false;
    // Platform the player currently stands on
    public AnimatedSprite target = null;

    public static int longDelay  = 12000;
    public static int shortDelay = 6000;

    // Linked lists of level sprites (head and tail)
    public static AnimatedSprite cloneSeeds     = null;
    public static AnimatedSprite cloneSeedsTail = null;
    public static AnimatedSprite actors         = null;
    public static AnimatedSprite actorsTail     = null;

    public AnimatedSprite selectedSprite;
    public long startTime = System.currentTimeMillis();
    public int tileSize = 16;
    public int stepSize = 1;

    public static final int[] hitboxX = { 30, 46, 102, 90 };

    public static final int[] frameX = { 87, 90, 98, 130 };

    public int delay = 4000;

    public boolean animating = false;

    public static final int[] frameDelays = { 12, 16, 30, 43, 51, 56 };

    public static final boolean[] achieved = new boolean[6];

    public int levelIndex = 0;

    public boolean running = true; // loading screen active

    public int[] cameraStart = new int[2]; // x positions of the two background tiles

    public int bgOffset = -24;  // vertical bg scroll
    public int bgWidth  = 0;    // cached bg width

    public int maxPercent = 100;

    public int world = 0;

    public AnimatedSprite hero = null;

    public int digitCount = 10;

    public int effectTimer = 0;

    public int effectId = 0;

    public static final int[] pointTable = {
        10, 20, 30, 25, 35, 45, 30, 40, 50, 200, 15, 300, 300
    };

    public static final int[] damageTable = {
        5, 5, 8, 10, 10, 12, 10, 10, 15, 25, 35, 8, 45
    };

    public AnimatedSprite[] enemyPool        = new AnimatedSprite[maxProjectiles];
    public AnimatedSprite[] magicProjectiles = new AnimatedSprite[10];
    public AnimatedSprite[] dropProjectiles  = new AnimatedSprite[5];

    public int hitCount = 0;
    public int selectedIndex = -1;
    public int savedState;

    public int comboHits = 0;
    public int ammo = 0;

    public AnimatedSprite coin;

    public int bonus = 0;

    public int score = 0;

    public int dialogId = -1;

    public AnimatedSprite dialogTarget = null;

    public int[] ropeData = {
          94,  0,  92, -1,  92, 9,  92, 9,  92, 12, 92, 34,
          92, 12,  92, 27, 255, 12, 255, 6
    };

    // ======================================================================
    // Level loading and reset
    // ======================================================================

    public void resetLevel() {
        animating = false;
        for (int i = 0; i < 10; i++) {
            magicProjectiles[i] = null;
        }
        for (int j = 0; j < 5; j++) {
            dropProjectiles[j] = null;
        }
        for (int k = 0; k < sfxNames.length; k++) {
            // keyMasks runs parallel to sfxNames, so both must keep the same length.
            loadSound(sfxNames[k], keyMasks[k]);
        }
        dialogId = -1;
        dialogTarget = null;
        createLevel();
        updateCameraY();
        // The camera is centred only after createLevel, because it reads player. With screenWidth
        // 176, frameWidth 32 and x 500, cameraX is 428.
        cameraX = player.x - (screenWidth - player.frameWidth) / 2;
        onEnterLevel();
        // stage must stay below 18, the size of achievements.
        achievements[stage] = true;
    }

    public void clearActors() {
        int i = 0;
        while (i < enemyPool.length) {
            enemyPool[i] = null; i++;
        }
        AnimatedSprite s = cloneSeeds;
        // Walks the seed list through prev, cutting each node's next link.
        while (s != null) {
            AnimatedSprite following = s.prev;
            if (following != null) { following.next = null; }
            s = following;
        }
        if (actors != null) {
            actors.next = null;
            actors.prev = null;
            actors = null;
        }
        if (actorsTail != null) {
            actorsTail.next = null;
            actorsTail.prev = null;
            actorsTail = null;
        }
        if (cloneSeeds != null) {
            cloneSeeds.prev = null;
            cloneSeeds.next = null;
            cloneSeeds = null;
        }
        if (cloneSeedsTail != null) {
            cloneSeedsTail.prev = null;
            cloneSeedsTail.next = null;
            cloneSeedsTail = null;
        }
        try { System.gc(); } catch (Exception ex) { }
    }

    public void drawLoading() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // frameTime == 100 flags that the static screen needs drawing. It is reset here and set
        // back to 100 when loading ends, so a later load redraws it.
        if (frameTime == 100) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawLabel(0, 7, 10);
            frameTime = 0;
            getBitmap("menu/scroll").getHeight();
            graphics.setColor(16777215);
            graphics.drawRect(10, barY, barWidth, barHeight);
        }
        // One bitmap is loaded per call, so progress is shown between loads.
        if (loadIndex < resourcePaths.length) {
            loadBitmap(resourcePaths[loadIndex]);
            loadIndex++;
        }
        graphics.setColor(16777215);
        // The fill sits 1 px inside the outline drawn at x = 10. With 20 resources, a 100 px bar
        // and 5 loaded, it is 25 px wide.
        graphics.fillRect(11, barY + 1,
                barWidth * loadIndex / resourcePaths.length, barHeight - 1);
        if (loadIndex == resourcePaths.length) {
            frameTime = 100;
            running = false;
            System.gc();
        }
    }

    /**
     * Painter's order: layers drawn later appear on top. The numeric layer sequence is what fixes
     * the depth.
     */
    public void updateFrame() {
        // While paused, nothing is updated or drawn this frame.
        if (paused) { stage = 2; clearKeys(); return; }
        if (isLeftSoftHeld() || isRightSoftHeld()) {
            achievements[2] = false; stage = 2;
        }
        // This is cleared before the actors update so that a moving platform carries the player at
        // most once per frame.
        attacking = false;
        if (coin != null) coin.update();
        update();
        updateScroll();
        updateCamera();
        updateNearbyActors();
        updateActors();
        updateEnemies();
        onFrame();
        updateMagic();
        updateDrops();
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
        drawEnemies();
        drawWave();
        drawMagic();
        drawSprites(3);
        // In player state 6, effects are drawn over layer 14. In every other state they are drawn
        // under it.
        if (player.buffer[1] == 6) {
            drawSprites(14);
            drawEffects();
        } else {
            drawEffects();
            drawSprites(14);
        }
        drawPanel();
        drawHud();
    }

    public void onFrame() { }

    // ======================================================================
    // Enemy shots and rendering
    // ======================================================================

    public void updateEnemies() {
        int i = 0;
        while (i < enemyPool.length) {
            if (enemyPool[i] != null) {
                int projLeft  = enemyPool[i].x;
                int projRight = enemyPool[i].x + enemyPool[i].frameWidth;
                int projY     = enemyPool[i].y + enemyPool[i].frameHeight / 2;
                int hLeft     = player.x + 9;
                int hRight    = player.x + player.frameWidth  - 9;
                int hTop      = player.y;
                int hBot      = player.y + player.frameHeight;
                boolean hitX, hitY;

                // A projectile moving right is tested by its right (leading) edge, one moving left
                // by its left edge. Both use the vertical midpoint against the player box with the
                // same 9 px inset as overlaps().
                if (enemyPool[i].speedX > 0) {
                    hitX = (projRight >= hLeft) && (projRight <= hRight);
                    hitY = (projY    >= hTop)  && (projY    <= hBot);
                    if (hitX && hitY) {
                        // Damage is the table entry for the projectile type (buffer[0] is 1-based)
                        // plus a random part below twice buffer[33] of the sprite linked as next.
                        // A result at or below zero sets player.buffer[33] to 10.
                        if (modifyHealth(damageTable[enemyPool[i].buffer[0] - 1]
                                + nextRandom() % (enemyPool[i].next.buffer[33] * 2), 2) <= 0)
                            player.buffer[33] = 10;
                        enemyPool[i] = null;
                    } else if (enemyPool[i].x > cameraX + screenWidth) {
                        enemyPool[i] = null;
                    }
                } else {
                    hitX = (projLeft >= hLeft) && (projLeft <= hRight);
                    hitY = (projY   >= hTop)  && (projY   <= hBot);
                    if (hitX && hitY) {
                        if (modifyHealth(damageTable[enemyPool[i].buffer[0] - 1]
                                + nextRandom() % (enemyPool[i].next.buffer[33] * 2), 5) <= 0)
                            player.buffer[33] = 10;
                        enemyPool[i] = null;
                    } else if (enemyPool[i].x + enemyPool[i].frameWidth < cameraX) {
                        enemyPool[i] = null;
                    }
                }

                // The slot may have been cleared just above, so check it again before animating.
                if (enemyPool[i] != null) {
                    switch (enemyPool[i].buffer[0]) {
                        case 4:
                        case 5:
                        case 6:
                            int eframe = enemyPool[i].subFrame;
                            switch (eframe) {
                                // Types 4-6 advance subFrame only up to 3 and then hold it while
                                // moving.
                                case 0: case 1: case 2:
                                    enemyPool[i].subFrame++;
                                    break;
                            }
                            enemyPool[i].move();
                            break;
                        default:
                            enemyPool[i].update();
                            break;
                    }
                }
            }
            i++;
        }
    }

    public void drawEnemies() {
        int i = 0;
        while (i < enemyPool.length) {
            if (enemyPool[i] != null)
                enemyPool[i].draw(graphics);
            i++;
        }
    }

    public void updateScroll() {
        if (bgWidth == 0) {
            bgWidth = getBitmap("pl/gamebg").getWidth();
        }
        // The background scrolls at a tenth of the camera speed. Two copies of the image sit side
        // by side, and the loop wraps the first copy into (-bgWidth, 0]. With bgWidth 240 and
        // cameraX 3000: -300 wraps to -60, and the second copy lands at 180.
        cameraStart[0] = -cameraX / 10;
        cameraStart[1] = cameraStart[0] + bgWidth;
        while (cameraStart[0] <= -bgWidth) {
            cameraStart[0] += bgWidth;
            cameraStart[1] += bgWidth;
        }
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
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(getBitmap("pl/gamebg"), cameraStart[0], bgOffset, 20);
        graphics.drawImage(getBitmap("pl/gamebg"), cameraStart[1], bgOffset, 20);
    }

    public void decayBuffs() {
        // Each counter stops at zero.
        if (player.buffer[14] > 0) player.buffer[14]--;
        if (player.buffer[15] > 0) player.buffer[15]--;
        if (player.buffer[16] > 0) player.buffer[16]--;
    }

    public void drawHud() {
        graphics.drawImage(getBitmap("cp/levelbox"), 0, 0, 20);
        drawNumber(world, 10, 7, 2, false, false);
        // Shows the level within the world as 1-3.
        drawNumber(levelIndex % 3 + 1, 27, 7, 2, false, false);
        graphics.drawImage(getBitmap("cp/scorebox"), 126, 0, 20);
        // reverse pads the score with zeros to digitCount places.
        drawNumber(score, 130, 7, 2, true, false);
    }

    // Draws a number with the digit font; "reverse" fills unused leading places
    // with the zero frame, "withM" first draws the animation's last frame.
    public void drawNumber(int value, int x, int y, int frame, boolean reverse, boolean withM) {
        // The camera offset is added to the given position.
        int drawX = x + cameraX;
        int drawY = y + cameraY;
        int[] digits = { 11, 11, 11, 11 };
        // Created on first use and reused by every call.
        if (hero == null)
            hero = new AnimatedSprite("fx/font", 4, digits);

        hero.frame = frame;
        if (withM) {
            // withM draws the animation's last frame one slot before the digits, which shifts them
            // right by 4 px.
            hero.subFrame = hero.frameSteps[hero.frame] - 1;
            hero.x = drawX;
            hero.y = drawY;
            hero.draw(graphics);
            drawX += 4;
        }
        // Digits are right-aligned in digitCount slots, 4 px apart. For 305 with 10 slots, the
        // slots are seven -1 entries followed by 3, 0, 5. Without reverse, the digits are packed
        // to drawX+0, 4, 8. With reverse, slots 0-6 show the zero frame and the digits go to +28,
        // +32, +36.
        int[] digitList = new int[digitCount];
        int i = 0;
        while (i < digitCount) { digitList[i] = -1; i++; }
        int n = 0;
        if (value != 0) {
            while (value != 0) {
                digitList[digitList.length - 1 - n] = value % 10;
                value /= 10;
                n++;
            }
        } else {
            digitList[digitList.length - 1] = 0;
        }
        int d = 0, skipped = 0;
        while (d < digitList.length) {
            if (digitList[d] == -1) {
                if (reverse) {
                    hero.subFrame = 0;
                    hero.x = drawX + d * 4;
                    hero.y = drawY;
                    hero.draw(graphics);
                }
                skipped++;
            } else {
                hero.subFrame = digitList[d];
                if (reverse) { hero.x = drawX + d * 4; }
                else         { hero.x = drawX + (d - skipped) * 4; }
                hero.y = drawY;
                hero.draw(graphics);
            }
            d++;
        }
    }

    public void drawPanel() {
        graphics.drawImage(getBitmap("cp/panel"), 0, 166, 20);

        // HP bar
        final int[] b = player.buffer;
        // Fills are proportional to 38 px. For example, 50 of 100 HP gives 19 px, drawn as
        // alternating colour and black columns.
        int hpFill = b[7] * 38 / b[6];
        for (int j = 0; j < hpFill; j++) {
            if (j % 2 == 0) graphics.setColor(16524806);
            else            graphics.setColor(0);
            graphics.drawLine(74 + j, 197, 74 + j, 205);
        }
        // MP bar
        int mpFill = b[9] * 38 / b[8];
        graphics.setColor(449788);
        int j2 = 0;
        // MP is drawn on even columns only.
        while (j2 < mpFill) {
            if (j2 % 2 == 0)
                graphics.drawLine(135 + j2, 197, 135 + j2, 205);
            j2++;
        }
        // EXP bar
        updateLevel();
        int lvl = b[24];
        int thisLvlExp = 100 * (lvl - 1) + 50 * (lvl - 1) * (lvl - 2);
        int nextLvlExp = 100 * lvl      + 50 * lvl      * (lvl - 1);
        // Experience needed to reach level L is 100(L-1) + 50(L-1)(L-2), so levels 1, 2, 3 start
        // at 0, 100, 300. The bar spans 64 px across the current level. At level 2 with 200 exp,
        // (200-100)*64/(300-100) = 32 px.
        int expFill    = (b[10] - thisLvlExp) * 64 / (nextLvlExp - thisLvlExp);
        graphics.setColor(16777215);
        int j3 = 0;
        while (j3 < expFill) {
            if (j3 % 2 == 0) graphics.drawLine(45 + j3, 175, 45 + j3, 186);
            j3++;
        }
        if (b[24] < 10) drawNumber(b[24], 36, 178, 2, false, false);
        else            drawNumber(b[24], 34, 178, 2, false, false);
        // Above 30 the icon is shown steadily. At 30 and below it blinks, showing only on odd
        // counts while decayBuffs counts down.
        if (b[14] > 30 || b[14] % 2 == 1)
            graphics.drawImage(getBitmap("cp/buff_a"), 138, 174, 20);
        if (b[16] > 30 || b[16] % 2 == 1)
            graphics.drawImage(getBitmap("cp/buff_h"), 119, 176, 20);
        if (b[15] > 30 || b[15] % 2 == 1)
            graphics.drawImage(getBitmap("cp/buff_w"), 161, 174, 20);
    }

    // ======================================================================
    // Actor logic
    // ======================================================================

    public void updateActors() {
        AnimatedSprite a = actors;
        int vis = 0;
        while (a != null) {
            vis = 0;
            // Only vertical overlap with the viewport is checked. Actors off to the side still
            // update.
            if (a.y < cameraY + screenHeight && a.y + a.frameHeight > cameraY)
                vis = 1;
            if (vis != 0 && a.enabled) {
                switch (a.buffer[0]) {
                    case 0:  updatePlatformVanish(a); break;
                    case 2:  resolveCollisionAtGround(a); break;
                    case 3:  updateSpawner(a); checkPlayerHit(a); updateBoss(a); break;
                    case 5: case 6: case 8: case 9: case 10:
                        a.update(); applyActorEffect(2, a); break;
                    case 7:  a.update(); applyActorEffect(0, a); break;
                    case 11: {
                        int oFrame = 0;
                        // Forward animation runs until the last frame, then buffer[7] = 1 marks
                        // the sprite open. If buffer[14] is 1, the animation reverses; if it is 2,
                        // the sprite is disabled unless the player is in state 15. The reverse
                        // pass ends at frame 0 with buffer[7] = 0.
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
                    case 12: resolveCollisionWithSprite(a); break;
                }
            }
            // Moving platforms advance only when the walk reaches actorsTail. Lists are walked
            // from the head through prev, so when actors is null the platforms stay still.
            if (a == actorsTail) {
                for (AnimatedSprite p = cloneSeeds; p != null; p = p.prev) {
                    switch (p.buffer[0]) {
                        case 13: moveMovingPlatform(p); break;
                    }
                }
                return;
            }
            a = a.prev;
        }
    }

    public void moveMovingPlatform(AnimatedSprite sprite) {
        if (sprite.enabled) {
            // buffer[15] == 0 moves the platform horizontally between buffer[16] and buffer[22];
            // otherwise it moves vertically between buffer[17] and buffer[23]. buffer[19] holds
            // direction ±1 and buffer[20] the step size. The direction flips only after a bound is
            // reached, so the platform can pass a bound by up to one step.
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
            // The standing player is moved by the same delta as the platform, except in state 6.
            if (player.buffer[1] != 6 && !attacking && target != null && target == sprite) {
                if (sprite.buffer[15] == 0) player.x += sprite.buffer[19] * sprite.buffer[20];
                else player.y += sprite.buffer[19] * sprite.buffer[20];
                attacking = true;
            }
        }
    }

    public boolean tryActivate(AnimatedSprite sprite) {
        // Only an open sprite (buffer[7] == 1) that overlaps the player can be mounted.
        if (sprite.buffer[7] == 1 && overlapsPlayer(sprite)) {
            mountActor(sprite);
            return true;
        }
        return false;
    }

    // ======================================================================
    // Actor activation / mounting
    // ======================================================================

    public boolean tryActivateNext() {
        AnimatedSprite a = actors;
        while (a != null) {
            // Stops at the first type 11 actor that can be mounted, counting from the head.
            if (a.buffer[0] == 11 && tryActivate(a)) return true;
            if (a == actorsTail) break;
            a = a.prev;
        }
        return false;
    }

    public void mountActor(AnimatedSprite sprite) {
        // Centres the player horizontally on the sprite.
        player.x = sprite.x + (sprite.frameWidth - player.frameWidth) / 2;
        player.subFrame = 0;
        player.buffer[1] = 8;
        player.buffer[21] = sprite.buffer[39];
    }

    public void landOn(AnimatedSprite sprite) {
        // Centres horizontally and aligns the bottom edges.
        player.x = sprite.x + (sprite.frameWidth - player.frameWidth) / 2;
        player.y = sprite.y + sprite.frameHeight - player.frameHeight;
        player.subFrame = 0;
        player.buffer[1] = 9;
        player.buffer[21] = sprite.buffer[39];
        // If the sprite is not yet open, the player is hidden and the sprite's forward animation
        // starts (see case 11 in updateActors).
        if (sprite.buffer[7] != 1) {
            player.visible = false;
            sprite.buffer[6] = 1;
            sprite.buffer[9] = 0;
        }
        // The camera follows after the player has been placed.
        updateCameraX();
        updateCameraY();
    }

    public void applyActorEffect(int targetFsm, AnimatedSprite sprite) {
        // A targetFsm of -1 accepts any player state.
        boolean stateOk = (targetFsm == -1)
                || (player.buffer[1] == targetFsm);
        if (!stateOk || !overlapsPlayer(sprite)) return;

        switch (sprite.buffer[0]) {
            case 5:  collectCoin(sprite); break;
            case 6:  applyBuff(sprite); break;
            case 7:
                if (isUpHeld()) startDialog(sprite, -1);
                break;
            case 8:  applySpeedBoost(sprite); break;
            case 9:  applyAmmo(sprite); break;
            case 10: triggerEvent(sprite.buffer[39]); break;
        }
        // Type 7 stays active so the dialog can be opened again. Every other pickup is used up on
        // its first overlap.
        if (sprite.buffer[0] != 7) sprite.enabled = false;
    }

    // ======================================================================
    // Collision helpers
    // ======================================================================

    public boolean overlapsPlayer(AnimatedSprite sprite) {
        return overlaps(sprite, 0, 0, 0, 0);
    }

    /**
     * The player box is the frame inset 9 px on each side. For each axis, the edges of the
     * narrower box are tested strictly inside the wider box. When the player box is at least as
     * wide or tall, the sprite's edges are tested inclusively instead, so touching edges count as
     * overlap. Margins shrink the sprite box.
     */
    public boolean overlaps(AnimatedSprite sprite, int marginLeft, int marginRight, int topMargin, int bottomMargin) {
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

    public void applySpeedBoost(AnimatedSprite coin) {
        comboHits = coin.buffer[4];
        triggerEvent(coin.buffer[39]);
    }

    public void applyAmmo(AnimatedSprite coin) {
        ammo = coin.buffer[5];
        triggerEvent(coin.buffer[39]);
    }

    public void collectCoin(AnimatedSprite coin) {
        player.buffer[19] = 4;
        effectTimer = 10;
        // Only frames 0-2 set buffer[20]. Other frames leave it unchanged.
        switch (coin.frame) {
            case 0: player.buffer[20] = 5; break;
            case 1: player.buffer[20] = 4; break;
            case 2: player.buffer[20] = 3; break;
        }
        player.buffer[7] += coin.buffer[1];
        effectId = coin.buffer[1];
        // Healing is capped at the maximum in buffer[6], which keeps the HP bar at 38 px or less.
        if (player.buffer[7] > player.buffer[6]) player.buffer[7] = player.buffer[6];
        triggerEvent(coin.buffer[39]);
    }

    public void applyBuff(AnimatedSprite coin) {
        int buff = coin.frame;
        int n    = coin.buffer[3];
        // Buff time adds to whatever remains, with no cap. Frame 0 feeds buff_h, 1 feeds buff_a, 2
        // feeds buff_w.
        switch (buff) {
            case 0: player.buffer[16] += n; break;
            case 1: player.buffer[14] += n; break;
            case 2: player.buffer[15] += n; break;
        }
    }

    // ======================================================================
    // AI state machines
    // ======================================================================

    public void updateSpawner(AnimatedSprite sprite) {
        // Sprites whose buffer[2] is 2 or 3 get no behaviour step.
        if (sprite.buffer[2] != 2 && sprite.buffer[2] != 3) {
            // Codes 1-9 come in groups of three that share the variant (code-1)/3. Codes 10 and 12
            // both aim, and any other code does nothing.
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
                case 10: updateAim(sprite); break;
                case 11: updateWalker(sprite); break;
                case 12: updateAim(sprite); break;
            }
        }
    }

}
