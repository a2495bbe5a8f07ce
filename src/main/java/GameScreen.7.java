import javax.microedition.lcdui.Font;

public class GameScreen extends GameView {
    public static Font font;
    public static boolean paused = false;
    public static int screenState = 0;
    public static boolean[] screenReady = new boolean[18];
    public static int[] screenTicks = new int[18];
    public static boolean[] screenFlags = new boolean[18];
    public int frameCount;
    public boolean running = true;
    public static int landingTolerance = 10;
    public boolean dirty = false;
    public boolean finished = false;
    public static Entity player;
    public boolean locked = false;
    public Entity platform = null;
    public static int walkSpeed = 6000;
    public static int jumpSpeed = 12000;
    public static int gravity = 2000;
    public static Entity firstEntity = null;
    public static Entity lastEntity = null;
    public static Entity firstVisible = null;
    public static Entity lastVisible = null;
    public Entity currentEntity;
    public Entity otherEntity;
    public Entity spareEntity;
    public long startTime = System.currentTimeMillis();
    public int mode = 0;
    public static final int[] PANEL_RECT = {30, 46, 102, 90};
    public static final int[] DIALOG_RECT = {87, 90, 98, 130};
    public Entity[] entities;
    public int selection;
    public static final int SCREEN_WIDTH = screenWidth;
    public boolean waiting = false;
    public int stepCount = 0;
    public static final int TITLE_FONT_HEIGHT = TITLE_FONT.getHeight();
    public int timer = 0;
    public boolean ended = false;
    public int delay = 0;
    public int[] position = new int[2];
    public int offsetY = 0;
    public int attackDamage;
    public int bonus;
    public int scrollOffset = 0;
    public int lastKey = 0;
    public static final int[] WALK_FRAMES = {0, 1, 2, 3, 2, 1};
    public int walkIndex = 0;
    /**
     * In MIDP terms this is monospace, plain, small.
     */
    public static final Font STORY_FONT = Font.getFont(32, 0, 8);
    public static final int STORY_FONT_HEIGHT = STORY_FONT.getHeight();
    public boolean victorySoundPlayed = false;
    public boolean defeatSoundPlayed = false;
    public static final Font DEATH_FONT = Font.getFont(32, 0, 8);
    public static final int DEATH_FONT_HEIGHT = DEATH_FONT.getHeight();
    public int score = 0;
    public int cursor = 0;
    public char[] playerName = defaultName.toCharArray();
    public int[] nameIndices = new int[playerName.length];
    public int[] spawnTable = {47, 0, 209, -1, 3, 0, 1, -1, 1, 9, 1, 0, 1, 12, 1, 10, 209, 9, 209, 2, 209, 12, 209, 11, 77, 10,
            77, 3, 77, 12, 77, 12};
    public static final String[] ENDING_TEXT = {"As you step outside the", "darkwoods your body is still",
            "trembling from the combat with", "the fairy priest. You twinkle at", "the sky and stumble along the",
            "road. [to be continued] "};
    public static final String[] DEATH_TEXT = {"You fall to the ground ...", "As the laughter of your enemies",
            "fades away, you lose yourself", "in darkness ... you are dead!"};
    public static final String[] hallOfFameText = {"Congratulations!", "You have entered the hall", "of fame. Please use 5 or #",
            "to enter your name:"};

    public void updateStanding() {
        walkIndex = 0;
        if (isUpPressed()) {
            if (tryEnterDoor()) {
                return;
            }
            Entity ladder = findLadder();
            if (ladder != null) {
                startClimbing(ladder);
                clearKeys();
                return;
            }
            slowDown();
        } else {
            if (isJumpPressed()) {
                // A jump needs more than 5 energy and costs 5, so jumping alone leaves at least 1.
                if (player.state[9] > 5) {
                    player.state[3] = 0;
                    player.frame = 0;
                    player.state[9] -= 5;
                    startJump();
                }
                return;
            }
            if (isRightPressed()) {
                player.frame = 0;
                player.state[3] = 0;
                player.state[1] = 1;
                player.state[0] = 0;
            } else if (isLeftPressed()) {
                player.frame = 0;
                player.state[3] = 0;
                player.state[1] = 1;
                player.state[0] = 1;
            } else if (isDownPressed()) {
                player.frame = 0;
                player.state[3] = 0;
                player.state[1] = 2;
            } else if (isFirePressed()) {
                if (player.state[26] <= 0) {
                    // the lower the energy, the longer the attack cooldown
                    int energy = player.state[9];
                    int maxEnergy = player.state[8];
                    // For example, with maxEnergy 30, energy below 10 gives 15 ticks of cooldown,
                    // below 20 gives 8, and otherwise 5.
                    if (energy < maxEnergy / 3) {
                        player.state[26] = 15;
                    } else if (energy < maxEnergy * 2 / 3) {
                        player.state[26] = 8;
                    } else {
                        player.state[26] = 5;
                    }
                    player.frame = 0;
                    player.state[3] = 0;
                    player.state[1] = 3;
                }
            } else {
                // state[3] counts idle ticks. From 41 to 54 the frames run 0, 1, 2, 1, 2 and so
                // on, and at 55 the counter and frame reset.
                player.state[3]++;
                player.state[1] = 0;
                slowDown();
            }
        }
        // idle animation after standing still for a while
        if (player.state[3] > 40) {
            if (player.state[3] < 55) {
                switch (player.frame) {
                    case 0:
                    case 1:
                        player.frame++;
                        break;
                    case 2:
                        player.frame--;
                        break;
                    default:
                        break;
                }
            } else {
                player.state[3] = 0;
                player.frame = 0;
            }
        }
    }

    public void advanceWalkFrame() {
        player.frame = WALK_FRAMES[walkIndex];
        walkIndex++;
        // The walk frames run 0, 1, 2, 3, 2, 1 and then repeat.
        walkIndex %= WALK_FRAMES.length;
    }

    public void updateWalking() {
        if (isJumpPressed()) {
            if (player.state[9] > 5) {
                player.frame = 0;
                player.state[9] -= 5;
                startJump();
            }
        } else if (isFirePressed()) {
            player.frame = 0;
            player.state[1] = 3;
        } else if (isRightPressed()) {
            if (player.state[0] != 0) {
                player.frame = 0;
                // Reversing direction restarts acceleration from 0 rather than braking.
                player.speedX = 0;
                player.state[0] = 0;
            }
            if (player.speedX != walkSpeed) {
                // The cap is checked with !=, so speedX must stay a multiple of walkSpeed / 3
                // (6000 / 3 = 2000). It reaches the cap in three steps.
                player.speedX += walkSpeed / 3;
            }
            advanceWalkFrame();
        } else if (isLeftPressed()) {
            if (player.state[0] != 1) {
                player.frame = 0;
                player.speedX = 0;
                player.state[0] = 1;
            }
            if (player.speedX != -walkSpeed) {
                player.speedX -= walkSpeed / 3;
            }
            advanceWalkFrame();
        } else if (isDownPressed()) {
            player.frame = 0;
            player.state[1] = 2;
        } else {
            player.state[1] = 0;
            player.frame = 0;
            slowDown();
        }
    }

    public void startClimbing(Entity ladder) {
        // This centres the player on the ladder. A ladder at x 100, width 20 and a player of width
        // 24 give x = 98.
        player.x = ladder.x + ladder.width / 2 - player.width / 2;
        player.speedX = 0;
        player.speedY = 0;
        player.state[1] = 7;
        player.frame = 0;
    }

    public void updateClimbing() {
        if (isUpPressed()) {
            // The position moves 3 px up only to probe for ladder above, then is restored at the
            // next step. With no ladder there, the player hops off with a jump.
            player.y -= 3;
            if (findLadder() == null) {
                player.state[18] = 20;
                player.frame = 0;
                startJump();
                return;
            }
            player.speedY = -3000;
            player.y += 3;
            player.frame++;
            player.frame %= Math.abs(player.frameCounts[player.animation]);
            if (player.frame != 0 && player.frame != 1) {
                player.frame = 0;
            } else {
                player.frame++;
            }
        } else if (isDownPressed()) {
            // This is the same 3 px probe downward. At the ladder's bottom, downward speed becomes
            // 0.
            player.y += 3;
            if (findLadder() == null) {
                player.speedY = 0;
            } else {
                player.speedY = 3000;
            }
            player.y -= 3;
            if (player.frame != 1 && player.frame != 2) {
                player.frame = 2;
            } else {
                player.frame--;
            }
            player.frame %= Math.abs(player.frameCounts[player.animation]);
        } else {
            player.speedY = 0;
        }
        if (isRightPressed()) {
            // Pressing toward the facing direction leaves the ladder falling sideways. Pressing
            // away only turns the player around.
            if (player.state[0] == 0) {
                player.frame = 0;
                player.state[1] = 6;
                player.state[2] = 1;
                player.state[18] = 10;
            } else {
                player.state[0] = 0;
                clearKeys();
            }
        } else if (isLeftPressed()) {
            if (player.state[0] == 1) {
                player.frame = 0;
                player.state[1] = 6;
                player.state[2] = 1;
                player.state[18] = 10;
            } else {
                player.state[0] = 1;
                clearKeys();
            }
        } else if (isJumpPressed()) {
            player.frame = 0;
            player.speedY = -jumpSpeed;
            player.state[1] = 6;
            player.state[2] = 0;
            player.state[18] = 10;
        }
    }

    public void updateJumping() {
        Entity ladder = findLadder();
        if (ladder != null) {
            startClimbing(ladder);
            clearKeys();
            return;
        }
        if (player.state[5] == 1) {
            player.state[5] = 0;
            player.state[1] = 0;
            player.frame = 0;
            player.state[3] = 0;
            return;
        }
        if (player.state[2] == 0) {
            applyRiseGravity();
        } else {
            applyFallGravity();
        }
        if (checkPlayerLanding()) {
            return;
        }
        if (isRightPressed()) {
            player.speedX = walkSpeed;
            player.state[0] = 0;
        } else if (isLeftPressed()) {
            player.speedX = -walkSpeed;
            player.state[0] = 1;
        } else {
            slowDown();
            if (isUpPressed() || isDownPressed() || isFirePressed()) {}
        }
    }

    /**
     * Rising speed climbs by gravity until it reaches 0, and the next call switches to falling.
     * With -12000 and 2000 per tick that is 6 ticks plus one.
     */
    public void applyRiseGravity() {
        if (player.speedY < 0) {
            player.speedY += gravity;
        } else {
            player.state[2] = 1;
        }
    }

    public void applyFallGravity() {
        // Falling speed is capped at jumpSpeed.
        if (player.speedY < jumpSpeed) {
            player.speedY += gravity;
        } else {
            player.speedY = jumpSpeed;
        }
    }

    public void updateCrouching() {
        if (player.state[4] == 1) {
            player.state[4] = 0;
            player.state[1] = 0;
            player.frame = 0;
            player.state[3] = 0;
            return;
        }
        if (isRightPressed()) {
            player.state[0] = 0;
        } else if (isLeftPressed()) {
            player.state[0] = 1;
        } else if (isJumpPressed() && platform != null && platform.state[0] != 2 && platform.state[0] != 12 && player.frame == 1) {
            // drop through the platform below
            player.y += 11;
            player.frame = 0;
            player.state[1] = 6;
            player.state[2] = 1;
        }
        if (!isDownPressed()) {
            // Releasing down only sets state[4]. Standing resumes on the next tick.
            player.state[4] = 1;
            player.frame = 0;
        }
        slowDown();
    }

    public void updateAttack() {
        player.speedX = 0;
        // The attack runs frames 0 to 3. The sound plays at frame 1 and the hit is checked at
        // frame 2.
        if (player.frame < 3) {
            player.frame++;
        } else {
            drainEnergy(0);
            player.state[1] = 0;
            player.frame = 0;
        }
        if (player.frame == 1) {
            playSound("attack", 1);
        }
    }

    public void drainEnergy(int amount) {
        // Each finished attack takes 1 energy, and energy never drops below 0.
        if (player.state[9] > 0) {
            player.state[9]--;
        }
    }

    public void checkAttackHit(Entity enemy) {
        // Enemies with state[4] == 11 cannot be hit at all.
        if (enemy.state[4] == 11) {
            return;
        }
        // A hit lands only on attack frame 2, against an enemy whose state[9] is 0 and who is not
        // dying (state[2] == 3).
        if (enemy.state[9] == 0 && enemy.state[2] != 3 && player.frame == 2 && player.state[1] == 3) {
            int reach = 6;
            // The player's top plus 6 must be below the enemy's top, and the top plus 12 above its
            // bottom.
            if (player.y + reach > enemy.y && player.y + 2 * reach < enemy.y + enemy.height) {
                switch (player.state[0]) {
                    case 0:
                        // Facing right, the enemy's left edge must lie past player.x and before
                        // the player's right edge minus 6.
                        if (player.x + player.width - reach > enemy.x && player.x < enemy.x) {
                            hitEnemy(enemy);
                        }
                        break;
                    case 1:
                        if (player.x + reach < enemy.x + enemy.width && player.x + player.width > enemy.x + enemy.width) {
                            hitEnemy(enemy);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void damageEnemy(Entity enemy, int damage) {
        playSound("hurt", 1);
        enemy.state[18] = 0;
        enemy.state[8] = 30;
        enemy.state[7] -= damage;
        enemy.state[27] = 10;
        enemy.state[28] = damage;
        enemy.state[5] = 0;
        enemy.frame = 0;
        enemy.state[2] = 2;
        enemy.state[10] = damage;
        // The animation index is state[2] * 2 + state[1]. A hit enemy (state[2] = 2) with state[1]
        // = 1 uses animation 5.
        enemy.animation = enemy.state[2] * 2 + enemy.state[1];
        if (enemy.state[7] <= 0) {
            killEnemy(enemy);
        }
    }

    public void hitEnemy(Entity enemy) {
        computeDamage();
        int damage = attackDamage;
        int playerLevel = player.state[24];
        int enemyLevel = enemy.state[33];
        int levelGap = enemyLevel - playerLevel;
        int doubleLevel = enemyLevel * 2;
        int blocked = 0;
        // Types 12 and 10 always block while state[35] is 0. A knockdown in progress (state[18] >
        // 0) cancels any block below.
        if ((enemy.state[4] == 12 || enemy.state[4] == 10) && enemy.state[35] == 0) {
            blocked = 1;
        }
        // Chances are percentages compared against nextRandom() % 101. With a level gap of 2 they
        // are block 30, stun 7 and knockdown 4.
        int blockChance = 20 + 5 * levelGap;
        int stunChance = 5 + levelGap;
        int knockdownChance = 2 + levelGap;
        if (nextRandom() % 101 < blockChance) {
            blocked = 1;
        }
        if (enemy.state[18] > 0) {
            blocked = 0;
        }
        if (blocked != 0) {
            enemy.state[32] = 10;
        } else {
            if (enemy.state[17] == 0 && enemy.state[18] == 0) {
                if (nextRandom() % 101 < stunChance) {
                    enemy.state[17] = 100;
                } else if (nextRandom() % 101 < knockdownChance && enemy.state[4] != 10 && enemy.state[4] != 12) {
                    enemy.state[18] = 50;
                    enemy.frame = 0;
                }
            }
            // The enemy's state[1] is set from which side of the player it stands on.
            if (enemy.x < player.x) {
                enemy.state[1] = 0;
            } else {
                enemy.state[1] = 1;
            }
            enemy.state[8] = 30;
            enemy.state[7] -= damage;
            enemy.state[27] = 10;
            enemy.state[28] = damage;
            enemy.state[5] = 0;
            enemy.frame = 0;
            enemy.state[2] = 2;
            enemy.state[10] = damage;
            playSound("hurt", 1);
            enemy.animation = enemy.state[2] * 2 + enemy.state[1];
            if (enemy.state[7] <= 0) {
                killEnemy(enemy);
            }
        }
    }

    public void killEnemy(Entity enemy) {
        enemy.state[2] = 3;
        enemy.animation = enemy.state[2] * 2 + enemy.state[1];
        enemy.frame = 0;
        // Evaluated left to right with integer division. A level 10 enemy gives 20 + 3000 / 100 =
        // 50 points.
        int points = 20 + 20 * enemy.state[33] * 15 / 100;
        score += points;
        int levelGap = enemy.state[33] - player.state[24];
        int experience;
        if (levelGap < -5) {
            experience = 0;
        } else {
            // Integer division truncates toward zero. Gaps from -4 to 4 give 1x points, 5 to 9
            // give 2x, and a gap of exactly -5 also gives 0.
            experience = points * (1 + levelGap / 5);
        }
        player.state[10] += experience;
        triggerEvent(enemy.state[39]);
        refreshStatus();
    }

    // Moves the visible window of the entity list so it covers the camera view plus a margin.
    public void updateVisibleRange() {
        // This needs non-null firstEntity and lastEntity. The window covers entities whose right
        // edge passes cameraX - 88 and whose left edge is before the right screen edge + 88.
        firstVisible = firstEntity;
        lastVisible = lastEntity;
        if (firstVisible.x + firstVisible.width > cameraX - 88) {
            while (firstVisible.previous != null && firstVisible.previous.x + firstVisible.previous.width > cameraX - 88) {
                firstVisible = firstVisible.previous;
            }
        } else {
            while (firstVisible.next != null && firstVisible.next.x + firstVisible.next.width < cameraX - 88) {
                // This keeps lastVisible from falling behind firstVisible as the start moves
                // forward.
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
                // This keeps firstVisible from passing lastVisible as the end moves back.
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
    public boolean checkLanding(Entity entity, int margin) {
        Entity current = firstVisible;
        int leftCount = 0;
        int rightCount = 0;
        int top = entity.y;
        int bottom = entity.y + entity.height;
        // The player's probe span is inset 9 px on each side, so innerWidth is the body width
        // minus 18. Other entities use margin instead.
        int isPlayer = margin == 123456789 ? 1 : 0;
        int left;
        int right;
        int innerWidth;
        if (isPlayer != 0) {
            left = entity.x + 9;
            right = entity.x + entity.width - 9;
            // A player wholly right of the view plus 88 px, or wholly left of cameraX, counts as
            // supported without scanning, so updateJumping returns before air steering.
            if (left > cameraX + screenWidth + 88 || right < cameraX) {
                return true;
            }
            innerWidth = entity.width - 18;
        } else {
            left = entity.x + margin;
            right = entity.x + entity.width - margin;
            innerWidth = entity.width - 2 * margin;
        }
        Entity support = null;
        int supportCount = 0;
        for (; current != null; current = current.next) {
            int candidate;
            if (current.solid) {
                int checked = 0;
                if (isPlayer != 0) {
                    candidate = current.state[0] != 2 && current.state[0] != 0 && current.state[0] != 12 && current.state[0] != 13 ? 0 : 1;
                } else {
                    candidate = current.state[0] != 2 && current.state[0] != 0 ? 0 : 1;
                }
            } else {
                candidate = 0;
            }
            if (candidate != 0) {
                int platformLeft = current.x;
                int platformRight = current.x + current.width;
                int platformTop = current.y;
                if (current.state[0] == 12) {
                    int platformBottom = platformTop + current.state[13];
                }
                int leftInside;
                int rightInside;
                // A platform wider than the probe span matches if either probe edge lies inside
                // it. A narrower one matches if either of its own edges lies inside the probe.
                // Equal edges never match because every test is strict.
                if (current.width > innerWidth) {
                    leftInside = left > platformLeft && left < platformRight ? 1 : 0;
                    rightInside = right > platformLeft && right < platformRight ? 1 : 0;
                } else {
                    leftInside = platformLeft > left && platformLeft < right ? 1 : 0;
                    rightInside = platformRight > left && platformRight < right ? 1 : 0;
                }
                int overlaps = leftInside == 0 && rightInside == 0 ? 0 : 1;
                // The bottom must be strictly within landingTolerance of the platform top. With y
                // = 100 and tolerance 10, bottoms 91 to 109 count.
                int atHeight = bottom > current.y - landingTolerance && bottom < current.y + landingTolerance ? 1 : 0;
                if (overlaps != 0 && atHeight != 0) {
                    // When several platforms qualify, the highest one (smallest y) wins.
                    if (support == null) {
                        support = current;
                    } else if (current.y < support.y) {
                        support = current;
                    }
                }
            }
            // Only the window from firstVisible to lastVisible is scanned, so updateVisibleRange
            // must run first.
            if (current == lastVisible) {
                break;
            }
        }
        if (support != null) {
            if (isPlayer != 0) {
                // Landing while falling sets state[5]. The next updateJumping consumes it and
                // returns the player to standing.
                if (entity.state[1] == 6 && entity.state[2] == 1) {
                    entity.state[5] = 1;
                    entity.frame = 0;
                    entity.speedY = 0;
                    entity.speedX = 0;
                }
                if (support.state[0] == 12 && entity == player) {
                    // This deals 10% of state[6], using integer division. With state[6] = 50 the
                    // player loses 5, and below 10 the loss is 0. The player then bounces off with
                    // a fresh jump.
                    int spikeDamage = player.state[6] * 10 / 100;
                    player.state[7] -= spikeDamage;
                    player.state[28] = 0;
                    if (player.state[7] <= 0) {
                        killPlayer();
                        return true;
                    }
                    player.frame = 0;
                    player.state[22] = 3;
                    player.state[23] = 2;
                    startJump();
                }
                // While rising, platform stays null, so the platform event fires only when
                // standing or falling onto it.
                if ((player.state[1] == 6 && player.state[2] == 0 ? 1 : 0) == 0) {
                    platform = support;
                    triggerEvent(platform.state[39]);
                } else {
                    platform = null;
                }
                // A climbing player keeps its y, so a ladder passing a platform does not snap the
                // player onto it.
                if (entity.state[1] != 7) {
                    entity.y = support.y - entity.height;
                }
            } else {
                entity.y = support.y - entity.height;
            }
            return true;
        }
        if (isPlayer != 0) {
            platform = null;
        }
        return false;
    }

    public void startJump() {
        player.state[1] = 6;
        player.state[2] = 0;
        player.speedY = -jumpSpeed;
    }

    public void slowDown() {
        if (player.speedX != 0) {
            if (player.speedX > 0) {
                player.speedX -= walkSpeed / 3;
            } else {
                player.speedX += walkSpeed / 3;
            }
        }
    }

    public void activateScreen() {
        screenReady[screenState] = true;
    }

    public void onIdle() {}

    public void initVictoryScreen() {
        screenReady[screenState] = true;
        clearKeys();
        victorySoundPlayed = false;
    }

    public void paintVictoryScreen() {
        if (!victorySoundPlayed) {
            playSound("victory", 1);
            victorySoundPlayed = true;
        }
        drawBackground(0, 0, 11, 13);
        drawPicture(1, 16, 5);
        graphics.setFont(STORY_FONT);
        for (int line = 0; line < ENDING_TEXT.length; line++) {
            // Anchor 17 is HCENTER | TOP.
            graphics.drawString(ENDING_TEXT[line], screenWidth / 2, 125 + STORY_FONT_HEIGHT * line, 17);
        }
        screenTicks[screenState]++;
        // Keys are ignored for the first 30 paints of this screen.
        if (screenTicks[screenState] > 30 && isAnyKeyPressed()) {
            endGame();
        }
    }

    public void initDefeatScreen() {
        clearKeys();
        defeatSoundPlayed = false;
        screenReady[screenState] = true;
    }

    public void paintDefeatScreen() {
        if (!defeatSoundPlayed) {
            playSound("defeat", 1);
            defeatSoundPlayed = true;
        }
        drawBackground(0, 0, 11, 13);
        drawPicture(2, 16, 5);
        graphics.setFont(DEATH_FONT);
        for (int line = 0; line < DEATH_TEXT.length; line++) {
            graphics.drawString(DEATH_TEXT[line], screenWidth / 2, 125 + DEATH_FONT_HEIGHT * line, 17);
        }
        screenTicks[screenState]++;
        if (screenTicks[screenState] > 30 && isAnyKeyPressed()) {
            endGame();
        }
    }

    public void endGame() {
        // All three screen arrays share length 18. screenState must stay in 0 to 17 everywhere.
        for (int index = 0; index < screenReady.length; index++) {
            screenReady[index] = false;
            screenTicks[index] = 0;
            screenFlags[index] = false;
        }
        unloadLevel();
        player = null;
        int lowestScore = lowestHighScore();
        // The score must beat the lowest high score strictly, so a tie goes back to screen 1.
        if (score > lowestScore) {
            setScreen(13, true);
        } else {
            setScreen(1, true);
        }
    }

    public void initHallOfFame() {
        cursor = 0;
        for (int charIndex = 0; charIndex < playerName.length; charIndex++) {
            // A character not found in CHARSET keeps that slot's previous index, which is 0 on
            // first use.
            for (int symbol = 0; symbol < CHARSET.length; symbol++) {
                if (playerName[charIndex] == CHARSET[symbol]) {
                    nameIndices[charIndex] = symbol;
                    break;
                }
            }
        }
        screenReady[screenState] = true;
    }

    public void paintHallOfFame() {
        drawBackground(0, 0, 11, 13);
        drawHeader();
        graphics.setFont(font);
        int height = font.getHeight();
        int offset = 0;
        int row;
        for (row = 0; row < hallOfFameText.length; row++) {
            graphics.drawString(hallOfFameText[row], screenWidth / 2, 60 + row * height, 17);
        }
        // This skips a row, leaving a blank line between the message and the name.
        row++;
        for (int pos = 0; pos < nameIndices.length; pos++) {
            // Characters are placed 8 px apart with anchor 20 (LEFT | TOP). The score uses 24
            // (RIGHT | TOP).
            graphics.drawString(new StringBuffer().append((char) CHARSET[nameIndices[pos]]).append("").toString(), 20 + pos * 8,
                    60 + row * height, 20);
            if (cursor == pos) {
                // The cursor is a 6 px underline at the bottom of the name row.
                graphics.drawLine(20 + pos * 8, 60 + (row + 1) * height - 2, 26 + pos * 8, 60 + (row + 1) * height - 2);
            }
        }
        graphics.drawString(new StringBuffer().append(score).append("").toString(), screenWidth - 20, 60 + row * height, 24);
        if (isLeftPressed()) {
            if (cursor == 0) {
                cursor = nameIndices.length - 1;
            } else {
                cursor--;
            }
            clearKeys();
        } else if (isRightPressed()) {
            if (cursor == nameIndices.length - 1) {
                cursor = 0;
            } else {
                cursor++;
            }
            clearKeys();
        } else if (isUpPressed()) {
            // Character selection wraps at both ends of CHARSET, as the cursor does across the
            // name.
            if (nameIndices[cursor] == 0) {
                nameIndices[cursor] = CHARSET.length - 1;
            } else {
                nameIndices[cursor]--;
            }
        } else if (isDownPressed()) {
            if (nameIndices[cursor] == CHARSET.length - 1) {
                nameIndices[cursor] = 0;
            } else {
                nameIndices[cursor]++;
            }
        } else if (isFirePressed()) {
            String name = "";
            for (int pos = 0; pos < nameIndices.length; pos++) {
                name = new StringBuffer().append(name).append((char) CHARSET[nameIndices[pos]]).toString();
            }
            addHighScore(new StringBuffer().append(name).append("").toString(), score);
            screenState = 4;
        }
    }

    public void enterScreen() {
        screenReady[screenState] = true;
    }

    public void restartScreen() {
        screenState = 1;
    }
}
