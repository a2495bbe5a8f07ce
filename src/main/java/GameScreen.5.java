import javax.microedition.lcdui.Font;

// Enemy behaviour, enemy shots and boss attacks.
public class GameScreen extends GameView {
    public static Font font;
    public static int[] counters = new int[18];
    public int timeLimit2 = 60000;
    public boolean running = true;
    public static int stepSize = 10;
    public static AnimatedSprite player;
    public static int walkSpeed = 3000;
    public static int approachSpeed = 6000;
    public static AnimatedSprite spareSprite = null;
    public static AnimatedSprite markerSprite = null;
    public boolean gamePause = false;
    public AnimatedSprite heldSprite;
    public static final int[] rowPositions = {87, 90, 98, 130};
    public int moveDelta = 4000;
    public static final int[] levelMarks = {12, 16, 30, 43, 51, 56};
    public boolean actionLocked = false;
    public int[] selection = new int[2];
    public int restCount = 10;
    /**
     * Indexed by buffer[4] - 1 for enemy strikes and spells, so buffer[4] must be 1 to 13; entry
     * 10 is the walker's contact damage.
     */
    public static final int[] damageTable = {5, 5, 8, 10, 10, 12, 10, 10, 15, 25, 35, 8, 45};
    /**
     * Static and not final, but enemy is sized from it only once.
     */
    public static int maxEnemyBullets = 30;
    /**
     * Shots from spawnProjectile; null marks a free slot.
     */
    public AnimatedSprite[] enemy = new AnimatedSprite[maxEnemyBullets];
    public AnimatedSprite[] bullet_enemy_wave = new AnimatedSprite[10];
    public AnimatedSprite[] bullet_enemy = new AnimatedSprite[5];
    // Start delay order of the five ring shots, one row per pattern.
    public static final int[][] keyOrder = {{0, 3, 2, 1, 4}, {1, 4, 0, 3, 2}, {2, 0, 4, 1, 3}};
    /**
     * Sideways drift for wave shots once they fall; each spawnWave sets it.
     */
    public int combo = 0;
    /**
     * The same array object is passed to every wave shot.
     */
    public static final int[] waveAnimKey = {4};
    public int selectedIndex = -1;
    public int tick = 0;

    /**
     * The sprite sees the player when their vertical spans overlap and the player is ahead of its
     * facing within one screen width. A sighting sets buffer[16] to 35; each miss lowers it by
     * one, with no floor.
     */
    public boolean inReach(AnimatedSprite sprite) {
        // No sighting while the player is in state 6, and buffer[16] is left as it was.
        if (player.buffer[1] == 6) {
            return false;
        }
        if (sprite.buffer[2] == 0 || sprite.buffer[2] == 1) {
            sprite.frame = 0;
        }
        int currPlayerY2 = player.frameHeight * 2 / 3;
        int currSpriteY1 = sprite.y;
        int width = screenWidth;
        // The player's top or bottom edge must lie between 10 px above sprite.y and two thirds of
        // the player's height below it.
        boolean intersectY1 = player.y <= currSpriteY1 + currPlayerY2 && player.y >= currSpriteY1 - 10;
        boolean intersectY2 = player.y + player.frameHeight <= currSpriteY1 + currPlayerY2 && player.y + player.frameHeight >= currSpriteY1 - 10;
        boolean flagMatchY = intersectY1 || intersectY2;
        if (flagMatchY) {
            if (sprite.buffer[1] == 0) {
                // Strictly ahead: a player at the same x is never seen.
                if (player.x > sprite.x && player.x - sprite.x < width) {
                    sprite.buffer[16] = 35;
                    return true;
                }
            } else if (player.x < sprite.x && sprite.x - player.x < width) {
                sprite.buffer[16] = 35;
                return true;
            }
        }
        sprite.buffer[16] = sprite.buffer[16] - 1;
        return false;
    }

    /**
     * Moves between buffer[23] at the top and buffer[17] at the bottom, resting 10 calls at each
     * end, and hurts the player on contact. Turning only happens while buffer[17] >= buffer[23].
     */
    public void updateWalker(AnimatedSprite body) {
        body.speedX = 0;
        if (body.buffer[17] >= body.buffer[23]) {
            if (body.y >= body.buffer[17]) {
                body.speedY = 0;
                body.subFrame = 0;
                int n = 5;
                body.buffer[n] = body.buffer[n] + 1;
                if (body.buffer[5] == 10) {
                    body.buffer[19] = -1;
                    body.buffer[5] = 0;
                    body.subFrame = 0;
                    // buffer[19] holds the direction, -1 up and 1 down, at 2000 per call.
                    body.speedY = body.buffer[19] * 2000;
                }
            } else if (body.y <= body.buffer[23]) {
                body.speedY = 0;
                body.subFrame = body.buffer[5] % 2;
                int n = 5;
                body.buffer[n] = body.buffer[n] + 1;
                if (body.buffer[5] == 10) {
                    body.buffer[19] = 1;
                    body.buffer[5] = 0;
                    body.subFrame = 0;
                    body.speedY = body.buffer[19] * 2000;
                }
            }
        }
        // Contact tests the player's points 9 px in from each side against the body inset by 3 px.
        // The left point inside means the body is on the player's left (2), else the right (5). No
        // contact damage while the player is in state 5.
        if (player.buffer[1] != 5 && this.overlaps(body, 3, 3, 3, 0)) {
            int plW = player.x + player.frameWidth;
            int targetX1 = body.x + 3;
            int targetW = body.frameWidth;
            int ptA = plW - 9;
            int ptB = player.x + 9;
            if (ptB >= targetX1 && ptB <= body.x + targetW - 3) {
                this.simulateAttack(damageTable[10], 2, false);
            } else if (ptA >= targetX1 && ptA <= body.x + targetW - 3) {
                this.simulateAttack(damageTable[10], 5, false);
            }
        }
    }

    /**
     * Keeps turning towards the player while the sighting memory lasts: after the last sighting,
     * 34 more misses still count as chasing.
     */
    public boolean isChasing(AnimatedSprite sprite) {
        if (sprite.buffer[16] > 0) {
            if (player.x < sprite.x) {
                sprite.buffer[1] = 1;
            } else {
                sprite.buffer[1] = 0;
            }
            // The frame is pose times two plus facing, the layout used throughout.
            sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
            return true;
        }
        return false;
    }

    public void chaseStep(AnimatedSprite sprite, int lane) {
        if (!sprite.visible) {
            return;
        }
        sprite.speedX = 0;
        boolean flagCanAttack = this.inReach(sprite);
        if (flagCanAttack) {
            // Strikes only when the top thirds of the two sprites overlap vertically; otherwise it
            // stands in pose 0.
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
            if (this.isChasing(sprite)) {
                int n = 11;
                // While chasing, the turn timer is pushed back by the memory value, up to 35 per
                // call, so the sprite keeps facing the player instead of turning on its idle
                // schedule.
                sprite.buffer[n] = sprite.buffer[n] - sprite.buffer[16];
                sprite.buffer[12] = 0;
            }
            // With no chase, facing flips about every hundred calls; the +1 and %2 pair toggles it
            // between 0 and 1.
            if (sprite.buffer[11] > 100) {
                sprite.buffer[11] = 0;
                int n = 1;
                sprite.buffer[n] = sprite.buffer[n] + 1;
                int n2 = 1;
                sprite.buffer[n2] = sprite.buffer[n2] % 2;
                sprite.buffer[12] = 0;
            }
            int flagStart = sprite.buffer[12] > 40 ? 1 : 0;
            int flagEnd = sprite.buffer[12] < 50 ? 1 : 0;
            boolean flagAtHint = flagStart != 0 && flagEnd != 0;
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
            int n = 11;
            sprite.buffer[n] = sprite.buffer[n] + 1;
            int n3 = 12;
            sprite.buffer[n3] = sprite.buffer[n3] + 1;
        }
    }

    public void runStep(AnimatedSprite sprite, int lane) {
        if (!sprite.visible) {
            return;
        }
        sprite.frameDelay = 1;
        // The turn cooldown counts down on every call, including calls that attack or stand.
        if (sprite.buffer[36] > 0) {
            int n = 36;
            sprite.buffer[n] = sprite.buffer[n] - 1;
        }
        boolean flagCanAttack = this.inReach(sprite);
        if (flagCanAttack) {
            this.dispatchAction(sprite, lane);
        } else if (this.isChasing(sprite)) {
            sprite.buffer[2] = 0;
            sprite.subFrame = 0;
            sprite.speedX = 0;
        } else {
            sprite.buffer[2] = 1;
            boolean flagCollision = this.findCollisionTarget(sprite, 10) && sprite.x > leftLimit - 5 && sprite.x + sprite.frameWidth < rightLimit - 5;
            int flagNoCollision = flagCollision ? 0 : 1;
            // Turn around when blocked or near the edge, at most once per three steps.
            if (flagNoCollision != 0 && sprite.buffer[36] == 0) {
                if (sprite.buffer[1] == 0) {
                    sprite.buffer[1] = 1;
                } else {
                    sprite.buffer[1] = 0;
                }
                sprite.buffer[36] = 3;
            }
            if (sprite.buffer[1] == 0) {
                sprite.speedX = walkSpeed;
            } else {
                sprite.speedX = -walkSpeed;
            }
        }
    }

    /**
     * Alternates an enemy between its lane's two behaviours: codes 1, 4, 7 run chaseStep and 2, 5,
     * 8 run runStep, for lanes 0, 1, 2. buffer[13] is the time left in the current one.
     */
    public void updateState(AnimatedSprite sprite, int lane) {
        int frameRun = 0;
        int frameAttack = 0;
        // Any other lane leaves both codes 0, so the switch below does nothing.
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
        // Invisible sprites keep their mode and timer frozen.
        if (!sprite.visible) {
            return;
        }
        if (sprite.buffer[13] <= 0) {
            // New duration of 20 to 69 calls for non-negative random values. A fresh sprite with 0
            // in buffer[13] and buffer[14] starts its chase behaviour on the first call.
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
        int n = 13;
        sprite.buffer[n] = sprite.buffer[n] - 1;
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
        int magicUseRect = 6;
        if (player.x < sprite.x) {
            sprite.buffer[1] = 1;
        } else {
            sprite.buffer[1] = 0;
        }
        if (this.overlaps(sprite, magicUseRect, magicUseRect, 0, 0)) {
            sprite.buffer[2] = 4;
            // buffer[33] must be non-zero, or % throws ArithmeticException. Example: buffer[4] 10
            // and buffer[33] 3 give 25 plus 0 to 5.
            int damage = damageTable[sprite.buffer[4] - 1] + this.nextRandom() % (sprite.buffer[33] * 2);
            int result = this.attackWithWeapon(damage, 5, 132);
            // A result of 0 or less sets the player's buffer[33] to 10, as after every enemy hit
            // in this class.
            if (result <= 0) {
                player.buffer[33] = 10;
            }
        }
        sprite.frame = sprite.buffer[4] + sprite.buffer[1];
    }

    /**
     * Puts a shot in the first free slot, moving along the parent's facing: 0 right, 1 left,
     * anything else no sideways speed. Type 0 moves at 12000 and type 1 at 8000; only these two
     * types create a sprite. Nothing spawns when all slots are full.
     */
    public void spawnProjectile(AnimatedSprite parent, int startX, int startY, int dir, int type, int h) {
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
        int freeSlot = this.findFreeSlot();
        if (freeSlot == -1) {
            return;
        }
        int[] animKey = {3};
        switch (type) {
            case 0: {
                if (parent.buffer[1] == 0) {
                    enemy[freeSlot] = new AnimatedSprite("spr/ok", 1, animKey);
                } else {
                    enemy[freeSlot] = new AnimatedSprite("spr/ok2", 1, animKey);
                }
                enemy[freeSlot].speedX = 12000 * spawnDirX;
                enemy[freeSlot].frameDelay = 0;
                break;
            }
            case 1: {
                animKey[0] = 4;
                enemy[freeSlot] = new AnimatedSprite("spr/magic1", 1, animKey);
                enemy[freeSlot].speedX = 8000 * spawnDirX;
                break;
            }
            default:
                break;
        }
        enemy[freeSlot].x = startX;
        enemy[freeSlot].y = startY;
        // Each shot carries the parent's buffer[4] and a link back to the parent.
        enemy[freeSlot].buffer[0] = h;
        enemy[freeSlot].next = parent;
    }

    /**
     * Returns the first null slot, or -1 when none is free. Relies on maxEnemyBullets still
     * equalling enemy.length.
     */
    public int findFreeSlot() {
        int i = 0;
        while (i < maxEnemyBullets) {
            if (enemy[i] == null) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Winds up for 10 calls in pose 0, then in pose 5 fires at sub-frame 2 and rearms at 3;
     * updateBoss advances the sub-frame. The shot starts 19 px below the top, 10 px in from the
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
            int n = 5;
            sprite.buffer[n] = sprite.buffer[n] + 1;
        }
    }

    /**
     * Same cycle as chargeShot in pose 6, firing the type 1 shot at sub-frame 1 from 10 px below
     * the top.
     */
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
            int n = 5;
            sprite.buffer[n] = sprite.buffer[n] + 1;
        }
    }

    /**
     * Lane 0 melee, acting only within 3 px of the player vertically. Winds up 5 calls, strikes at
     * sub-frame 1 and rearms at 3, advancing its own sub-frame mod 4. Idle while dying (pose 3) or
     * while the player is in state 6.
     */
    public void approachAndStrike(AnimatedSprite sprite) {
        if (sprite.visible && sprite.buffer[2] != 3 && player.buffer[1] != 6) {
            int reach = 9;
            int band = 4;
            if (sprite.y > player.y - band && sprite.y < player.y + band) {
                if (sprite.x > player.x) {
                    sprite.buffer[1] = 1;
                    // In reach when the sprite's left edge plus 9 lies left of the player's right
                    // edge.
                    if (sprite.x + reach < player.x + player.frameWidth) {
                        if (sprite.buffer[5] == 5) {
                            sprite.speedX = 0;
                            sprite.buffer[2] = 4;
                            if (sprite.subFrame == 1) {
                                int damage = damageTable[sprite.buffer[4] - 1] + this.nextRandom() % (sprite.buffer[33] * 2);
                                int atk = this.performAttack(damage, 5);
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
                            int n3 = 5;
                            sprite.buffer[n3] = sprite.buffer[n3] + 1;
                        }
                    } else {
                        // Probe one step ahead before walking towards the player.
                        sprite.x -= 10;
                        if (this.findCollisionTarget(sprite, 10)) {
                            sprite.buffer[5] = 0;
                            sprite.buffer[2] = 1;
                            // Two thirds of approachSpeed: 6000 gives 4000, always leftwards.
                            sprite.speedX = -Math.abs(approachSpeed * 2 / 3);
                        } else {
                            sprite.buffer[5] = 0;
                            sprite.buffer[2] = 0;
                            sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
                            sprite.speedX = 0;
                            sprite.subFrame = 0;
                        }
                        // Undo the probe; the walk comes from speedX, not from this offset.
                        sprite.x += 10;
                    }
                } else if (sprite.x + sprite.frameWidth - reach > player.x) {
                    if (sprite.buffer[5] == 5) {
                        sprite.speedX = 0;
                        sprite.buffer[2] = 4;
                        if (sprite.subFrame == 1) {
                            int damage = damageTable[sprite.buffer[4] - 1] + this.nextRandom() % (sprite.buffer[33] * 2);
                            int atk = this.performAttack(damage, 2);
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
                        int n4 = 5;
                        sprite.buffer[n4] = sprite.buffer[n4] + 1;
                    }
                } else {
                    // Mirror of the probe above, 10 px to the right, undone below.
                    sprite.x += 10;
                    if (this.findCollisionTarget(sprite, 10)) {
                        sprite.buffer[5] = 0;
                        sprite.buffer[2] = 1;
                        sprite.speedX = Math.abs(approachSpeed * 2 / 3);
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
            if (bullet_enemy[i] != null) {
                bullet_enemy[i].draw(this.graphics);
            }
            ++i;
        }
    }

    public void updateMagic() {
        int i = 0;
        while (i < 5) {
            if (bullet_enemy[i] != null) {
                // Dropped once its right edge is more than 88 px left of the camera. Shots are
                // never dropped on the right.
                if (bullet_enemy[i].x + bullet_enemy[i].frameWidth < cameraX - 88) {
                    bullet_enemy[i] = null;
                } else {
                    // The sub-frame counts up from its start delay, then alternates 3, 2, 3. The
                    // shot only moves at 2 and 3, so a delay of -16 moves after 18 calls.
                    switch (bullet_enemy[i].subFrame) {
                        case 3: {
                            --bullet_enemy[i].subFrame;
                            break;
                        }
                        default: {
                            ++bullet_enemy[i].subFrame;
                        }
                    }
                    if (bullet_enemy[i].subFrame == 2 || bullet_enemy[i].subFrame == 3) {
                        // Together the two checks leave speedX at -10000 or further left after the
                        // first moving step, whatever it started at.
                        if (bullet_enemy[i].speedX > -10000) {
                            bullet_enemy[i].speedX = bullet_enemy[i].speedX - 2000;
                        }
                        if (bullet_enemy[i].speedX > -10000) {
                            bullet_enemy[i].speedX = -10000;
                        }
                        bullet_enemy[i].move();
                    }
                    if (this.overlapsPlayer(bullet_enemy[i])) {
                        bullet_enemy[i] = null;
                        int atk = this.performAttack(15, 5);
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
        // Spreads five shots over the sprite's height plus 20: a height of 60 gives spacing 16 and
        // rows at y-20, y-4, y+12, y+28 and y+44.
        int spacing = (sprite.frameHeight + 20) / 5;
        int k = 10;
        int startY = sprite.y - 20;
        int startX = sprite.x - k;
        int pattern = this.nextRandom() % 3;
        int[] animKey = {4};
        // Overwrites all five slots, so a ring still in flight is replaced.
        for (i = 0; i < 5; ++i) {
            bullet_enemy[i] = new AnimatedSprite("spr/magic1", 1, animKey);
            bullet_enemy[i].x = startX;
            bullet_enemy[i].y = startY + i * spacing;
            // A negative sub-frame delays the shot until it counts up to zero.
            bullet_enemy[i].subFrame = -keyOrder[pattern][i] * 8;
        }
    }

    public void drawWave() {
        int i = 0;
        while (i < 10) {
            // Shots still waiting out their delay (sub-frame 0 or below) are not drawn.
            if (bullet_enemy_wave[i] != null && bullet_enemy_wave[i].subFrame > 0) {
                bullet_enemy_wave[i].draw(this.graphics);
            }
            ++i;
        }
    }

    public void updateWave() {
        int i = 0;
        while (i < 10) {
            if (bullet_enemy_wave[i] != null) {
                if (bullet_enemy_wave[i].y > cameraY + screenHeight) {
                    bullet_enemy_wave[i] = null;
                } else {
                    switch (bullet_enemy_wave[i].subFrame) {
                        case 3: {
                            --bullet_enemy_wave[i].subFrame;
                            break;
                        }
                        default: {
                            ++bullet_enemy_wave[i].subFrame;
                        }
                    }
                    if (bullet_enemy_wave[i].subFrame == 2 || bullet_enemy_wave[i].subFrame == 3) {
                        // 666 marks a shot that takes the wave's drift once it starts falling.
                        if (bullet_enemy_wave[i].speedX == 666) {
                            // combo is shared and read only when a shot starts falling, so shots
                            // still waiting take the drift of the latest spawnWave.
                            bullet_enemy_wave[i].speedX = combo;
                        }
                        if (bullet_enemy_wave[i].speedY == 0) {
                            bullet_enemy_wave[i].speedY = bullet_enemy_wave[i].speedY + 4000;
                        } else {
                            // Fall speed grows by half each step from 4000: 4000, 6000, 9000,
                            // 13500, then capped at 16000.
                            bullet_enemy_wave[i].speedY = bullet_enemy_wave[i].speedY + bullet_enemy_wave[i].speedY / 2;
                        }
                        if (bullet_enemy_wave[i].speedY > 16000) {
                            bullet_enemy_wave[i].speedY = 16000;
                        }
                        if (this.overlapsPlayer(bullet_enemy_wave[i])) {
                            int atk;
                            int damage = 16;
                            // Positive drift counts as a hit from the left (2), zero or negative
                            // as from the right (5), the same codes the melee strikes pass.
                            if (bullet_enemy_wave[i].speedX > 0) {
                                atk = this.performAttack(damage, 2);
                                if (atk <= 0) {
                                    player.buffer[33] = 10;
                                }
                            } else {
                                atk = this.performAttack(damage, 5);
                                if (atk <= 0) {
                                    player.buffer[33] = 10;
                                }
                            }
                            bullet_enemy_wave[i] = null;
                        }
                    }
                    // The hit above may have cleared the slot, so check before moving.
                    if (bullet_enemy_wave[i] != null) {
                        bullet_enemy_wave[i].move();
                    }
                }
            }
            ++i;
        }
    }

    public void spawnWave(AnimatedSprite sprite) {
        int startY = cameraY + 20;
        int startX = cameraX + 10;
        // Start delay of 0 to -8 calls for non-negative random values, drawn afresh for each shot.
        int delay = -(this.nextRandom() % (this.nextRandom() % 9 + 1));
        int k = 2;
        int pattern = this.nextRandom() % 3;
        // Drift from -8000 to 8000 in steps of 2000 for non-negative random values.
        combo = (this.nextRandom() % 9 - 4) * 2000;
        int i = 0;
        while (i < 10) {
            // Ten shots 30 px apart, from cameraX+10 to cameraX+280.
            bullet_enemy_wave[i] = this.createShot(startX + i * 30, startY, delay);
            delay = -(this.nextRandom() % (this.nextRandom() % 9 + 1));
            ++i;
        }
    }

    public AnimatedSprite createShot(int x, int y, int t) {
        AnimatedSprite magic = new AnimatedSprite("spr/magic1", 1, waveAnimKey);
        magic.x = x;
        magic.y = y;
        magic.subFrame = t;
        // updateWave swaps the 666 marker for combo; any other starting speed would keep its own
        // drift.
        magic.speedX = 666;
        return magic;
    }

    /**
     * Picks the boss's next attack while buffer[34] is 0. buffer[35] is the rest after an attack,
     * spent facing left. From 12 to 175 px away it picks a ranged attack: kind 10 always the ring
     * (2), others the wave (1) or the ring at random. Under 11 px it uses the close spell (3) and
     * faces the player; exactly 11 px picks nothing.
     */
    public void updateAim(AnimatedSprite sprite) {
        if (!sprite.visible) {
            return;
        }
        int plSX = Math.abs(player.x - sprite.x);
        int distRef = 11;
        int distRefH = 176;
        int plLeft2 = player.x + 9;
        int plRight2 = player.x + player.frameWidth - 9;
        int boLeft2 = sprite.x + 9;
        int boRight2 = sprite.x + sprite.frameWidth - 9;
        if (sprite.buffer[35] > 0) {
            sprite.subFrame = 0;
            sprite.buffer[2] = 0;
            sprite.buffer[1] = 1;
            int n = 35;
            sprite.buffer[n] = sprite.buffer[n] - 1;
        } else if (plSX < distRefH && plSX > distRef) {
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
        } else if (plSX < distRef && sprite.buffer[34] == 0) {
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

    public void updateBoss(AnimatedSprite sprite) {
        // Kind 11 only moves; none of the handling below applies.
        if (sprite.buffer[4] == 11) {
            sprite.move();
            return;
        }
        if ((sprite.buffer[4] == 10 || sprite.buffer[4] == 12) && sprite.buffer[2] != 3) {
            sprite.frame = sprite.buffer[2] * 2 + sprite.buffer[1];
            switch (sprite.buffer[34]) {
                case 1: {
                    // Each attack fires once per cycle: pose 4 is non-zero, so the sub-frame moves
                    // past 2 on the same call.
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
                // Ends the attack and starts the 20-call rest counted down in updateAim.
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
        // Dying: run the sub-frame up to 2, then hide after startDeath's 100-call countdown.
        // Nothing else updates meanwhile.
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
            // buffer[30] cycles 0 to 20 while the effect lasts and is cleared when it ends.
            if (sprite.buffer[30] < 20) {
                sprite.buffer[30] = sprite.buffer[30] + 1;
            } else {
                sprite.buffer[30] = 0;
            }
            // Damage ticks whenever the remaining count is a multiple of 10: starting at 30 gives
            // hits at 30, 20 and 10.
            if (sprite.buffer[17] % 10 == 0) {
                this.damageActor(sprite, 5);
            }
            sprite.buffer[17] = sprite.buffer[17] - 1;
        } else {
            sprite.buffer[30] = 0;
        }
        // Hit stun: pose 2 loops sub-frames 0, 1, 2 and skips the rest of the update.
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
        // After the stun, pose 2 plays on to sub-frame 2 and then returns to pose 0.
        if (sprite.buffer[2] == 2) {
            if (sprite.subFrame != 0 && sprite.subFrame != 1) {
                sprite.buffer[2] = 0;
                sprite.subFrame = 0;
            } else {
                ++sprite.subFrame;
            }
            return;
        }
        // Kinds 10 and 12 advance their sub-frame above, so they skip this block.
        if (sprite.buffer[2] != 0 && sprite.buffer[4] != 10 && sprite.buffer[4] != 12) {
            switch (sprite.buffer[2]) {
                case 4: {
                    break;
                }
                case 5: 
                case 6: {
                    // A buffer[5] of exactly 5 holds the sub-frame at 0 and bumps the counter.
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
     * The sprite is hidden once updateBoss counts buffer[15] down from 100 to 0.
     */
    public void startDeath(AnimatedSprite sprite) {
        sprite.buffer[9] = 1;
        sprite.buffer[15] = 100;
    }
}
