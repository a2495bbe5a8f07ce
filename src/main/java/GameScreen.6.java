import java.util.Random;

import javax.microedition.lcdui.Font;

public class GameScreen extends GameCanvas {
    public static Font font;
    public static boolean[] stateFlags = new boolean[18];
    public static int globalCounter = 0;
    public boolean justHit = false;
    public boolean stopped = false;
    public static AnimatedSprite player;
    public boolean active = false;
    public int levelUpTimer = 0;
    public static int tickDelay = 3000;
    public static AnimatedSprite selectedSprite = null;
    public static AnimatedSprite firstSprite = null;
    public static AnimatedSprite lastSprite = null;
    public AnimatedSprite targetSprite;
    public Random random = new Random();
    public int stepSize = 16;
    public int stage = 1;
    public int screenState = 0;
    public static final int[] layoutValues = {30, 46, 102, 90};
    public int selection = 0;
    public static final int FONT_HEIGHT = GameScreen.mainFont.getHeight();
    public boolean suppressLevelUp = false;
    public int barOffset = -24;
    public int areaIndex = 0;
    public int margin = 10;
    public int bonusPopupTimer = 0;
    public int bonusPopupValue = 0;
    public static final int[] costTable = {10, 20, 30, 25, 35, 45, 30, 40, 50, 200, 15, 300, 300};
    public int knockbackForce = -1;
    public int defense;
    public int attack;
    public int maxAttack;
    public int bonusDefense = 0;
    public int weaponBonus = 0;
    public int manaRegenCounter = 0;
    public int manaRegenRate = 5;
    public int healthRegenCounter = 0;
    public int healthRegenRate = 2;
    public AnimatedSprite effectSprite;
    public AnimatedSprite dizzySprite;
    public AnimatedSprite levelUpSprite;
    public AnimatedSprite damageHealSprite;
    public int actionCounter = 0;
    public static final int[] areaLevels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

    // Without allowStatus, poison and stun states stay as they were before the hit.
    public int hitPlayer(int damage, int direction, boolean allowStatus) {
        if (allowStatus) {
            return applyDamage(damage, direction);
        }
        // Poison and stun are saved because applyDamage may start either. Restoring them undoes
        // only the status; the damage stays.
        int poison = player.buffer[27];
        int stun = player.buffer[28];
        int dealt = applyDamage(damage, direction);
        player.buffer[27] = poison;
        player.buffer[28] = stun;
        return dealt;
    }

    /**
     * The force holds until updateHurt ends the hurt state, which sets it back to -1.
     */
    public int hitPlayerWithKnockback(int damage, int direction, int force) {
        knockbackForce = force;
        return applyDamage(damage, direction);
    }

    /**
     * Lowers health with no dodge, defense, hurt state or death check, and shows the amount for 10
     * ticks.
     */
    public void drainHealth(int amount) {
        player.buffer[31] = 10;
        player.buffer[32] = amount;
        player.buffer[7] -= amount;
    }

    public int applyDamage(int damage, int direction) {
        // The roll's spread is the damage left after the defense percent, plus 5. Damage 20 at
        // defense 10 gives 20 - 2 + 5 = 23, so a roll of 0..22.
        int range = damage - damage * defense / 100;
        range += 5;
        if (player.buffer[14] > 0) {
            range -= 30;
        }
        // The floor of 1 keeps the modulo below from dividing by zero. With range 1 the roll is
        // always 0, which counts as a dodge.
        if (range <= 0) {
            range = 1;
        }
        int dealt = nextRandom() % range;
        int levelGap = player.buffer[24] - areaLevels[areaIndex];
        int dodged = 0;
        // Each level above the area's level adds 5 points of dodge chance and 1 point each of
        // poison and stun chance. At four levels below, dodge chance is 0. Rolls are 0..100, so
        // chances are out of 101.
        int dodgeChance = 20 + 5 * levelGap;
        int poisonChance = 5 + levelGap;
        int stunChance = 2 + levelGap;
        if (nextRandom() % 101 < dodgeChance) {
            dodged = 1;
        }
        // A stunned player never dodges, whatever the roll.
        if (player.buffer[28] > 0) {
            dodged = 0;
        }
        if (dealt == 0) {
            dodged = 1;
        }
        if (dodged != 0) {
            return 0;
        }
        // A new status is rolled only when neither is active, and at most one starts: poison for
        // 100 ticks, otherwise stun for 50.
        if (player.buffer[27] == 0 && player.buffer[28] == 0) {
            if (nextRandom() % 101 < poisonChance) {
                player.buffer[27] = 100;
            } else if (nextRandom() % 101 < stunChance) {
                player.buffer[28] = 50;
                player.frame = 0;
            }
        }
        // Defense is applied again to the rolled amount. A roll of 20 at defense 10 removes 18
        // health, while the popup set below shows 20.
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
        player.frame = 0;
    }

    public int nextRandom() {
        return Math.abs(random.nextInt());
    }

    public void updateAttack() {
        int level = player.buffer[24];
        if (weaponBonus != 0) {
            // Attack rolls 5 + level plus 0..weaponBonus. maxAttack is the top of that roll, and
            // buffer[15] adds 10 beyond it.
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
        updateLevel();
        int level = player.buffer[24];
        // Max health grows 10 per level and max mana 5, so level 3 gives 120 and 110.
        player.buffer[6] = 100 + (level - 1) * 10;
        player.buffer[8] = 100 + (level - 1) * 5;
        // applyDamage uses defense as a percent.
        defense = level * 2 + bonusDefense;
        if (player.buffer[14] > 0) {
            defense += 10;
        }
        updateAttack();
        if (player.buffer[1] != 5) {
            handlePlayerInput();
            // While buffer[26] counts down, regen is paused and both counters hold.
            if (player.buffer[26] > 0) {
                player.buffer[26]--;
            } else if (player.buffer[27] == 0 && player.buffer[28] == 0) {
                // Mana and health regenerate only while neither poisoned nor stunned.
                if (player.buffer[1] != 3) {
                    // Mana is gained on the 32nd consecutive tick outside attack. The gain is max
                    // mana times the rate over 100, so 100 max mana at rate 5 gives 5.
                    if (manaRegenCounter > 30) {
                        player.buffer[9] += player.buffer[8] * manaRegenRate * 1000 / 100000;
                        manaRegenCounter = 0;
                    } else {
                        manaRegenCounter++;
                    }
                } else {
                    // Attacking restarts the count, so regen needs an unbroken stretch of
                    // non-attack ticks.
                    manaRegenCounter = 0;
                }
                if (player.buffer[9] > player.buffer[8]) {
                    player.buffer[9] = player.buffer[8];
                }
                if (player.buffer[1] != 3) {
                    int unused = 0;
                    int interval;
                    if (player.buffer[16] > 0) {
                        interval = 80;
                    } else {
                        interval = 240;
                    }
                    // Health is gained every 242 ticks, or every 82 while buffer[16] is positive.
                    // 100 max health at rate 2 gives 2.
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
                // While poisoned, buffer[30] cycles 0..20. drawPlayer shows the poison effect only
                // above 10, so the effect rises and restarts.
                if (player.buffer[30] < 20) {
                    player.buffer[30]++;
                } else {
                    player.buffer[30] = 0;
                }
                // Poison drains 5 on ticks 100, 90, ..., 10, so a full dose costs 50 health.
                // drainHealth makes no death check of its own.
                if (player.buffer[27] % 10 == 0) {
                    drainHealth(5);
                }
                player.buffer[27]--;
            } else {
                player.buffer[30] = 0;
            }
            // A grounded stun keeps the player in the hurt state with frames cycling 0, 1, 2. It
            // returns before the state update, player.update and the world clamp. Stun does not
            // count down in the air.
            if (player.buffer[28] > 0 && isOnGround()) {
                justHit = false;
                player.buffer[28]--;
                player.buffer[1] = 4;
                player.animation = player.buffer[1] * 2 + player.buffer[0];
                switch (player.frame) {
                    case 0:
                    case 1:
                        player.frame++;
                        break;
                    case 2:
                        player.frame = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (player.buffer[18] != 0) {
                player.buffer[18]--;
            }
            // Leaving the ground in any of these states switches to falling from frame 0.
            if (!isOnGround() && (player.buffer[1] == 1 || player.buffer[1] == 3 || player.buffer[1] == 0 || player.buffer[1] == 2)) {
                player.frame = 0;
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
                updateJumping();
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
                updateFalling();
                break;
            case 7:
                updateClimbing();
                break;
            case 8:
                updateWarp();
                break;
            case 9:
                updateInteract();
                break;
            default:
                break;
        }
        if (player.buffer[1] == 8) {
            player.animation = 16;
        } else if (player.buffer[1] == 9) {
            player.animation = 15;
        } else if (player.buffer[1] == 7) {
            player.animation = player.buffer[1] * 2;
        } else {
            // The animation index is the state times two plus facing, giving each state a pair of
            // animations. Climbing, warp and interact use one index regardless of facing.
            player.animation = player.buffer[1] * 2 + player.buffer[0];
        }
        player.update();
        // The hitbox is inset 9 pixels from each side of the frame, so the frame may overhang the
        // world edge by 9.
        if (player.x + 9 < worldLeft) {
            player.x = worldLeft - 9;
        }
        if (player.x + player.frameWidth - 9 > worldRight) {
            player.x = worldRight - player.frameWidth + 9;
        }
    }

    public void updateLevel() {
        int threshold = 100;
        int level = 1;
        // The threshold for leaving level L is 100*L + 50*L*(L-1): 100 for level 2, 300 for 3, 600
        // for 4. Experience 350 ends at level 3, with 600 stored as the next threshold.
        for (; threshold <= player.buffer[10]; threshold = 100 * level + 50 * level * (level - 1)) {
            level++;
        }
        player.buffer[25] = threshold;
        // There is no popup when the result is level 1, so starting at level 1 shows nothing.
        if (player.buffer[24] != level && level != 1) {
            levelUpTimer = 10;
        }
        // suppressLevelUp cancels one popup and then clears itself.
        if (suppressLevelUp) {
            levelUpTimer = 0;
            suppressLevelUp = false;
        }
        player.buffer[24] = level;
    }

    public void updateDying() {
        player.speedX = 0;
        player.speedY = 0;
        // Dying plays three frames, then changes to screen 12.
        if (player.frame < 2) {
            player.frame++;
        } else {
            changeScreen(12, true);
        }
    }

    public void updateWarp() {
        player.speedX = 0;
        player.speedY = 0;
        // The warp happens once the last frame of animation 16 is reached.
        if (player.frame < player.frameCounts[16] - 1) {
            player.frame++;
        } else {
            warpTo(player.buffer[21]);
        }
    }

    public void updateInteract() {
        player.speedX = 0;
        player.speedY = 0;
        // The player is held until the sprite found for buffer[21] has buffer[7] equal to 1.
        if (findSprite(player.buffer[21]).buffer[7] == 1) {
            player.visible = true;
            if (player.frame < player.frameCounts[15] - 1) {
                player.frame++;
            } else {
                player.buffer[1] = 0;
                player.animation = 0;
                player.frame = 0;
                player.buffer[3] = 0;
            }
        }
    }

    // Returns the first marked sprite that overlaps the player's feet area.
    public AnimatedSprite findTouchedSprite() {
        // While buffer[18] counts down, nothing is touched.
        if (player.buffer[18] != 0) {
            return null;
        }
        AnimatedSprite sprite = firstSprite;
        int left = player.x + 9;
        int right = player.x + player.frameWidth - 9;
        // The tested box covers the 15 rows from the top of the player's frame, inset 9 pixels on
        // each side.
        int top = player.y;
        int bottom = player.y + 15;
        for (; sprite != null; sprite = sprite.next) {
            if (sprite.buffer[8] == 1) {
                int spriteLeft = sprite.x;
                int spriteRight = sprite.x + sprite.frameWidth;
                int spriteTop = sprite.y;
                int spriteBottom = sprite.y + sprite.frameHeight;
                // A match needs a sprite's left or right edge strictly inside the box
                // horizontally, and the box's top or bottom strictly inside the sprite vertically.
                // A sprite wider than the box on both sides, or with edges exactly on the box's
                // edges, never matches.
                if ((((spriteLeft > left && spriteLeft < right ? 1 : 0) == 0 && (spriteRight > left && spriteRight < right ? 1 : 0) == 0 ? 0 : 1) != 0
                        && ((top > spriteTop && top < spriteBottom ? 1 : 0) == 0 && (bottom > spriteTop && bottom < spriteBottom ? 1 : 0) == 0 ? 0 : 1) != 0 ? 1 : 0)
                        != 0) {
                    return sprite;
                }
            }
            if (sprite == lastSprite) {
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
        int top = player.y;
        int bottom = player.y + player.frameWidth;
        int height = player.frameHeight;
        int width = player.frameWidth;
        int spriteLeft = sprite.x;
        int spriteRight = sprite.x + sprite.frameWidth;
        int spriteTop = sprite.y + topOffset;
        int spriteBottom = sprite.y + sprite.frameHeight;
        int spriteHeight = sprite.frameHeight;
        // A topOffset lowers the sprite's top edge, so the strip above it does not push. The
        // one-argument form takes the offset from buffer[13]; collideSideFull uses 0.
        if (bottom > spriteTop && bottom < spriteBottom) {
            // If the left edge is inside the sprite, the player moves to the sprite's right side.
            // Otherwise, if the right edge is inside, the player moves to its left side. An edge
            // lying exactly on a sprite edge causes no push.
            if (left < spriteRight && left > spriteLeft) {
                player.x = spriteRight - 9;
            } else if (right < spriteRight && right > spriteLeft) {
                player.x = spriteLeft - width + 9;
            }
        }
    }

    public void drawEffect(AnimatedSprite sprite, int effect, int offset) {
        // The sprite is loaded on first use and shared by every later call.
        if (effectSprite == null) {
            int[] frameDelays = {1, 1, 1, 1, 1, 1, 1};
            effectSprite = new AnimatedSprite("fx/effect", 7, frameDelays);
        }
        effectSprite.animation = effect;
        effectSprite.x = sprite.x + (sprite.frameWidth - effectSprite.frameWidth) / 2;
        effectSprite.y = sprite.y - offset - effectSprite.frameHeight;
        effectSprite.paint(graphics);
    }

    public void drawDizzy(AnimatedSprite sprite, int offset) {
        if (dizzySprite == null) {
            int[] frameDelays = {4};
            dizzySprite = new AnimatedSprite("fx/dizzy", 1, frameDelays);
            dizzySprite.speedX = 0;
            dizzySprite.speedY = 0;
            dizzySprite.loopMode = 0;
        }
        dizzySprite.x = sprite.x + (sprite.frameWidth - dizzySprite.frameWidth) / 2;
        dizzySprite.y = sprite.y - offset - dizzySprite.frameHeight;
        dizzySprite.paint(graphics);
    }

    public void drawPlayer() {
        player.paint(graphics);
        if (player.buffer[30] > 10) {
            drawEffect(player, 1, player.buffer[30] - 10);
        }
        if (player.buffer[33] > 0) {
            drawEffect(player, 3, 10 - player.buffer[33]);
            player.buffer[33]--;
        }
        if (levelUpTimer > 0) {
            if (levelUpSprite == null) {
                int[] frameDelays = {3};
                levelUpSprite = new AnimatedSprite("spr/level-up", 1, frameDelays);
            }
            levelUpSprite.x = player.x - (player.frameWidth - levelUpSprite.frameWidth / 2);
            levelUpSprite.y = player.y - (25 - levelUpTimer);
            levelUpSprite.paint(graphics);
            levelUpSprite.animate();
            levelUpTimer--;
        }
        if (player.buffer[28] > 0 && isOnGround()) {
            drawDizzy(player, 0);
        }
        // This is set after painting, so it fixes the pose for the next paint.
        if (player.buffer[1] == 6 || player.buffer[1] == 2) {
            player.frame = 1;
        }
        if (player.buffer[19] != 0) {
            drawDamageHeal(player, player.buffer[20]);
            player.buffer[19]--;
        }
        // The buff effect shows only while the counter is above 220. Its offset is 20 minus the
        // excess, so 235 gives 5.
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
            // The number rises as the timer falls: 10 draws it 5 pixels above the player, and 1
            // draws it 14 above.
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
            // The red fill is the health fraction of 22 pixels, so 30 of 60 health gives 11.
            graphics.fillRect(barX, barY, barWidth * sprite.buffer[7] / sprite.buffer[6], barHeight);
            sprite.buffer[8]--;
        }
    }

    // Counts down a vanishing platform or bridge and plays its vanish animation.
    public void updateVanishing(AnimatedSprite sprite) {
        sprite.loopMode = 1;
        // buffer[14] counts down while the sprite stays; reaching 1 starts the vanish.
        if (sprite.buffer[14] > 1) {
            sprite.buffer[14]--;
        } else if (sprite.buffer[14] == 1) {
            int[] frameDelays = {3};
            switch (sprite.buffer[26]) {
                case 5:
                    frameDelays[0] = 3;
                    sprite.load("pl/platform_vanish", 1, frameDelays);
                    sprite.frame = 0;
                    break;
                case 6:
                    frameDelays[0] = 2;
                    sprite.load("pl/bridge_vanish", 1, frameDelays);
                    sprite.frame = 0;
                    break;
                default:
                    break;
            }
            sprite.buffer[26] = -1;
            // Setting buffer[26] to -1 above makes the vanish animation load only once. The sprite
            // then steps to its last frame and goes inactive.
            if (sprite.frame == sprite.frameCounts[sprite.animation] - 1) {
                sprite.active = false;
            } else {
                sprite.nextFrame();
            }
        }
    }

    public void drawSprites(int type) {
        for (AnimatedSprite sprite = firstSprite; sprite != null; sprite = sprite.next) {
            if (sprite.buffer[0] == type) {
                if (type == 3) {
                    if (sprite.buffer[4] == 11 && sprite.buffer[17] > sprite.buffer[23]) {
                        // Stem pieces 11 pixels tall are drawn upward from buffer[17] until they
                        // reach the sprite's top. Anchor 17 is Graphics.HCENTER | Graphics.TOP.
                        for (int segment = 0; sprite.buffer[17] - segment * 11 > sprite.y; segment++) {
                            graphics.drawImage(getImage("pl/maneating_unit"), sprite.x + sprite.frameWidth / 2 - cameraX,
                                    sprite.buffer[17] + sprite.frameHeight - cameraY - (segment + 1) * 11, 17);
                        }
                        graphics.drawImage(getImage("pl/maneating_bottomstart"), sprite.x + sprite.frameWidth / 2 - cameraX, sprite.buffer[17] + sprite.frameHeight - cameraY,
                                17);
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
                            sprite.paint(graphics);
                        }
                    } else {
                        if (sprite.buffer[8] > 0) {
                            if (sprite.buffer[18] == 0) {
                                drawHealthBar(sprite, 0);
                            } else {
                                drawHealthBar(sprite, 15);
                            }
                            // drawHealthBar also decrements buffer[8], so the bar's timer drops by
                            // two per frame.
                            sprite.buffer[8]--;
                        }
                        sprite.paint(graphics);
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
                    sprite.paint(graphics);
                    if (type == 0 && sprite.buffer[37] == 1) {
                        graphics.setColor(255, 0, 0);
                        graphics.drawRect(sprite.x - cameraX, sprite.y - cameraY, sprite.frameWidth, sprite.frameHeight);
                    }
                }
            }
            if (sprite == lastSprite) {
                break;
            }
        }
    }

    public void drawDamageHeal(AnimatedSprite sprite, int effect) {
        if (damageHealSprite == null) {
            int[] frameDelays = {3, 3, 3, 3, 3, 3};
            damageHealSprite = new AnimatedSprite("fx/damage-heal", 6, frameDelays);
        }
        switch (effect) {
            case 0:
            case 1:
            case 2:
                damageHealSprite.frame = sprite.frame;
                break;
            case 3:
            case 4:
            case 5:
                // Effects 3 to 5 take their frame from buffer[19], which drawPlayer counts down
                // after each draw. Effects 0 to 2 follow the sprite's own frame.
                damageHealSprite.frame = sprite.buffer[19] - 1;
                break;
            default:
                break;
        }
        damageHealSprite.animation = effect;
        damageHealSprite.x = sprite.x + (sprite.frameWidth - damageHealSprite.frameWidth) / 2;
        damageHealSprite.y = sprite.y + (sprite.frameHeight - damageHealSprite.frameHeight) / 2;
        damageHealSprite.paint(graphics);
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
        // The left clamp here is 0, while scrollCameraX clamps to worldLeft.
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX + screenWidth > worldRight) {
            cameraX = worldRight - screenWidth;
        }
    }

    public void updateCameraY() {
        // The camera keeps the player 80 pixels below its top, limited to 0..150.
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
                // Past the right edge, the camera is only clamped and does not chase this tick.
                if (cameraX + screenWidth > worldRight) {
                    cameraX = worldRight - screenWidth;
                    return;
                }
                if (cameraX == player.x + player.frameWidth / 2 - screenWidth / 3) {
                    return;
                }
                if (cameraX < player.x + player.frameWidth / 2 - screenWidth / 3) {
                    // The step grows with the gap: 1 to 3 pixels move 1, 4 to 6 move 2, 7 to 9
                    // move 3, and larger gaps move 6. A step never passes the target.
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
                // This target uses screenWidth / 3 * 2, which can differ by a pixel from
                // centerCamera's screenWidth * 2 / 3. At width 176 they give 116 and 117, so the
                // camera may creep one pixel after centering.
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
        // A force of -1 means none was given, and the push is 5 pixels per tick. Otherwise the
        // push is a third of the force.
        if (knockbackForce == -1) {
            push = 5;
        } else {
            push = knockbackForce / 3;
        }
        int lift = 3;
        if (justHit) {
            player.frame = 0;
            player.y -= lift;
            justHit = false;
        } else {
            player.frame++;
        }
        // Direction 2 pushes right and 5 pushes left; any other value gives no push.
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
        // Pushes happen on frames 0 to 3, four ticks in all, so the default moves the player 20
        // pixels. Here the 3-pixel lift is undone and the force is reset for the next hit.
        if (player.frame == 3) {
            player.frame = 0;
            player.buffer[3] = 0;
            player.y += lift;
            player.buffer[1] = 0;
            knockbackForce = -1;
        }
    }
}
