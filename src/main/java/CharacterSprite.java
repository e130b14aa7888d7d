/*
 * Runs one opponent: it picks the stage's frames and stats, walks the sprite back and forth
 * between wall limits found on the tile map, switches to attack frames when the target stands
 * level and close, and settles hits in both directions. On the small screen each stage has its own
 * 55×55 sheet, which is loaded once into SpriteSet's static cache and copied for each opponent;
 * elsewhere setStage keeps the given sprite and only swaps frame indices. updateMovement advances
 * one tick of facing, turning, walking and animation. tryAttack settles the player's hits on this
 * opponent, and strikeTarget settles this opponent's hits on the player. GameWorld statics are
 * shared: map metrics, facingRight and weaponMode are read, and rockets, grenades, weaponMode and
 * hitFlash are written.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A patrolling opponent that walks between the walls around it, attacks the player when level and
 * close, and loses health when hit.
 */
public final class CharacterSprite {
    Sprite sprite;
    /**
     * Damage that strikeTarget deals to the player; every stage case overwrites this default.
     */
    private int attackPower = 35;
    /**
     * Stage index; it selects the frames, attackPower, health and attackReach.
     */
    int stage;
    /**
     * Remaining hit points, lowered by takeDamage and by each successful tryAttack; each stage sets
     * its starting value.
     */
    int health = 30;
    /**
     * Largest horizontal gap in pixels, on either side, between this sprite and the target at
     * which updateMovement still engages, turning to face it and possibly attacking.
     */
    private int proximity = 9;
    /**
     * Offset from this sprite's x, used when turning to decide whether the target lies to the
     * right.
     */
    private int hitboxWidth = 20;
    /**
     * Pixels in front of this sprite within which the target triggers the attack frames; set per
     * stage.
     */
    private int attackReach = 45;
    /**
     * patrolState and attackState double as row indices into frameSequences: row 0 walks and row 1
     * attacks.
     */
    private static int patrolState = 0;
    private static int attackState = 1;
    private static int lastState = 0;
    /**
     * Row of frameSequences now playing; it is compared with each newly chosen state so the
     * sequence is not restarted every tick.
     */
    private int animState = 0;
    /**
     * -100 means the wall on this side is not yet known; computeEdges or updateMovement replaces
     * it with a pixel bound once a solid tile is found.
     */
    int leftLimit = -100;
    int rightLimit = -100;
    /**
     * Signed step in pixels per tick. Positive moves right unmirrored; negative moves left,
     * mirrored.
     */
    int direction = 2;
    /**
     * Counts ticks between frame advances.
     */
    private int moveTicks = 0;
    private int[][] frameSequences;

    public CharacterSprite(int stage) {
        loadStage(stage);
    }

    /**
     * Caches each stage's Image and a template Sprite in SpriteSet statics, so later opponents of
     * the same stage skip the image load and only copy the template. A stage outside 0 to 3
     * matches no case and keeps the current sprite, stats and frames, but the resets below still
     * run.
     */
    private void loadStage(int stage) {
        switch (stage) {
            case 0:
                try {
                    if (SpriteSet.stage0Sprite == null) {
                        if (SpriteSet.stage0Image == null) {
                            SpriteSet.stage0Image = Image.createImage("/cuop1.png");
                        }
                        // The template's sequence is {1}, but this copy's sequence is replaced at
                        // the end of this method.
                        SpriteSet.stage0Sprite = new Sprite(SpriteSet.stage0Image, 55, 55);
                        SpriteSet.stage0Sprite.setFrameSequence(new int[]{1});
                    }
                    // Each opponent gets its own Sprite copied from the template, so position,
                    // frame and transform stay per instance.
                    this.sprite = new Sprite(SpriteSet.stage0Sprite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.attackPower = 15;
                this.health = 30;
                this.attackReach = 45;
                this.frameSequences = new int[][]{new int[]{0, 1, 2, 3}, new int[]{4, 5}};
                break;
            case 1:
                try {
                    if (SpriteSet.stage1Sprite == null) {
                        if (SpriteSet.stage1Image == null) {
                            SpriteSet.stage1Image = Image.createImage("/cuop2.png");
                        }
                        SpriteSet.stage1Sprite = new Sprite(SpriteSet.stage1Image, 55, 55);
                        SpriteSet.stage1Sprite.setFrameSequence(new int[]{1});
                    }
                    this.sprite = new Sprite(SpriteSet.stage1Sprite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.attackPower = 25;
                this.health = 45;
                this.attackReach = 46;
                this.frameSequences = new int[][]{new int[]{0, 1, 2, 3}, new int[]{4, 5}};
                break;
            case 2:
                try {
                    if (SpriteSet.stage2Sprite == null) {
                        if (SpriteSet.stage2Image == null) {
                            SpriteSet.stage2Image = Image.createImage("/cuop3.png");
                        }
                        SpriteSet.stage2Sprite = new Sprite(SpriteSet.stage2Image, 55, 55);
                        SpriteSet.stage2Sprite.setFrameSequence(new int[]{1});
                    }
                    this.sprite = new Sprite(SpriteSet.stage2Sprite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.attackPower = 30;
                this.health = 70;
                this.attackReach = 47;
                this.frameSequences = new int[][]{new int[]{0, 1, 2, 3}, new int[]{4, 5}};
                break;
            case 3:
                try {
                    if (SpriteSet.stage3Sprite == null) {
                        if (SpriteSet.stage3Image == null) {
                            SpriteSet.stage3Image = Image.createImage("/cuop4.png");
                        }
                        SpriteSet.stage3Sprite = new Sprite(SpriteSet.stage3Image, 55, 55);
                        SpriteSet.stage3Sprite.setFrameSequence(new int[]{1});
                    }
                    this.sprite = new Sprite(SpriteSet.stage3Sprite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.health = 70;
                this.attackReach = 47;
                this.attackPower = 30;
                this.frameSequences = new int[][]{new int[]{0, 1, 2, 3}, new int[]{4, 5}};
                break;
        }
        // The reference pixel sits at the top centre. MIDP keeps the reference pixel fixed under
        // setTransform, so mirroring flips the sprite in place instead of shifting it sideways.
        this.sprite.defineReferencePixel(this.sprite.getWidth() / 2, 0);
        this.stage = stage;
        // Resets to walking right, unmirrored, with both limits unknown so that walls are searched
        // again from the new position.
        this.direction = 2;
        this.sprite.setTransform(Sprite.TRANS_NONE);
        this.sprite.setVisible(true);
        this.animState = patrolState;
        this.leftLimit = -100;
        this.rightLimit = -100;
        // setFrameSequence also rewinds to the first frame of the walk row.
        this.sprite.setFrameSequence(this.frameSequences[0]);
    }

    /**
     * The passed sprite is used directly, not copied, unless on the small screen setStage replaces
     * it with a copy from the stage cache.
     */
    public CharacterSprite(Sprite sprite, int stage) {
        this.sprite = sprite;
        setStage(stage);
        sprite.defineReferencePixel(sprite.getWidth() / 2, 0);
    }

    /**
     * Outside the small screen all stages share one sheet, and the stage picks its frame indices.
     * For example, stage 3 walks on frames 6 to 9 and attacks on 10 and 11. Stages 0 to 6 are
     * handled.
     */
    public final void setStage(int stage) {
        // Each stage has its own sheet here, so loadStage rebuilds the whole sprite instead of
        // re-indexing frames.
        if (GameWorld.smallScreen) {
            loadStage(stage);
            return;
        }
        this.stage = stage;
        this.direction = 2;
        this.sprite.setTransform(Sprite.TRANS_NONE);
        this.sprite.setVisible(true);
        this.animState = patrolState;
        this.leftLimit = -100;
        this.rightLimit = -100;
        // A stage above 6 matches no case and keeps the previous stats and frames.
        switch (stage) {
            case 0:
                this.attackPower = 15;
                this.health = 30;
                this.attackReach = 45;
                this.frameSequences = new int[][]{new int[]{12, 13, 14, 15}, new int[]{16, 17}};
                break;
            case 1:
                this.attackPower = 25;
                this.health = 45;
                this.attackReach = 46;
                this.frameSequences = new int[][]{new int[]{18, 19, 20, 21}, new int[]{22, 23}};
                break;
            case 2:
                this.attackPower = 30;
                this.health = 70;
                this.attackReach = 47;
                this.frameSequences = new int[][]{new int[]{0, 1, 2, 3}, new int[]{4, 5}};
                break;
            case 3:
                this.health = 70;
                this.attackReach = 47;
                this.attackPower = 30;
                this.frameSequences = new int[][]{new int[]{6, 7, 8, 9}, new int[]{10, 11}};
                break;
            case 4:
                this.health = 50;
                this.attackReach = 48;
                this.attackPower = 35;
                this.frameSequences = new int[][]{new int[]{24, 25, 26, 27}, new int[]{28, 29}};
                break;
            case 5:
                this.health = 70;
                this.attackPower = 45;
                this.attackReach = 48;
                this.frameSequences = new int[][]{new int[]{31, 32, 33, 34}, new int[]{35, 36}};
                break;
            case 6:
                this.health = 65;
                this.attackReach = 48;
                this.attackPower = 45;
                this.frameSequences = new int[][]{new int[]{37, 38, 39, 40}, new int[]{41, 42}};
                break;
        }
        this.sprite.setFrameSequence(this.frameSequences[0]);
    }

    /**
     * Scans outward from the sprite's centre along the map row of its bottom edge for the nearest
     * solid tile on each side, turns that column into a pixel bound, and fills only a limit still
     * at -100. Left example: the scan starts at column 12 and column 9 is solid, so 12 checks 11,
     * 11 checks 10 and 10 checks 9, giving leftLimit = 10 * 16 - 20 = 140. When no solid tile is
     * met, the limit stays -100.
     */
    final void computeEdges() {
        // The left scan starts from the column holding a point 5 pixels right of centre; the right
        // scan uses 5 pixels left of centre.
        int tileColumn = (this.sprite.getX() + (this.sprite.getWidth() / 2) + 5) / GameWorld.tileWidth;
        // Converts the sprite's bottom edge from screen space to a map row, using the map's total
        // height and the screen height, since the map's bottom is the screen's.
        int tileRow = ((((GameWorld.tileHeight * GameWorld.mapRows) - GameWorld.screenHeight) + this.sprite.getY()) + this.sprite.getHeight()) / GameWorld.tileHeight;
        if (this.leftLimit == -100) {
            int currentTile = tileColumn;
            while (currentTile >= 0) {
                int tileId = 0;
                try {
                    // If tileAt throws, tileId stays 0, which isSolidTile counts as solid in level
                    // modes 1, 2 and 3.
                    tileId = GameWorld.tileAt(currentTile - 1, tileRow);
                } catch (Exception e) {
                }
                if (isSolidTile(tileId)) {
                    this.leftLimit = (currentTile * 16) - 20;
                    break;
                }
                currentTile--;
            }
        }
        int tileColumn2 = (this.sprite.getX() + (this.sprite.getWidth() / 2) - 5) / GameWorld.tileWidth;
        if (this.rightLimit == -100) {
            int currentTile = tileColumn2;
            while (currentTile < GameWorld.mapColumns) {
                int tileId = 0;
                try {
                    tileId = GameWorld.tileAt(currentTile + 1, tileRow);
                } catch (Exception e) {
                }
                if (isSolidTile(tileId)) {
                    // Example: a scan from column 5 with column 8 solid stops at currentTile 7, so
                    // rightLimit = 7 * 16 + 35 = 147.
                    this.rightLimit = (currentTile * 16) + 35;
                    return;
                }
                currentTile++;
            }
        }
    }

    /**
     * Runs one tick. The target's bottom edge must be within 8 pixels of this one's and the gap on
     * either side at most proximity; the sprite then faces the target and picks walk or attack
     * frames. It then reverses at a known limit or at a solid tile ahead, walks by direction
     * unless attacking, and advances the animation.
     */
    final void updateMovement(Sprite sprite, Player player) {
        int state;
        int distance = sprite.getY() + sprite.getHeight() - this.sprite.getY() - this.sprite.getHeight();
        if (distance <= 8 && distance >= -8) {
            // Both gap tests hold only when neither sprite is more than proximity pixels clear of
            // the other. The limit tests apply only once a limit is known, and they ignore a
            // target beyond the patrol range, with 20 and 15 pixels of slack.
            if (this.sprite.getX() - sprite.getX() - sprite.getWidth() <= this.proximity
                    && sprite.getX() - this.sprite.getX() - this.sprite.getWidth() <= this.proximity
                    && (this.rightLimit == -100 || sprite.getX() + sprite.getWidth() <= this.rightLimit + 20)
                    && (this.leftLimit == -100 || sprite.getX() >= this.leftLimit - 15)) {
                // Turn to face the target
                if (this.sprite.getX() + this.hitboxWidth < sprite.getX() + player.leftOffset) {
                    if (this.direction < 0) {
                        this.direction = -this.direction;
                        this.sprite.setTransform(Sprite.TRANS_NONE);
                    }
                } else if (this.direction > 0) {
                    this.direction = -this.direction;
                    this.sprite.setTransform(Sprite.TRANS_MIRROR);
                }
                // Attack is chosen when the target is within attackReach in front. The offsets
                // depend on which way the player faces.
                if (this.direction > 0) {
                    if (GameWorld.facingRight) {
                        // Example: with x = 100 and attackReach 45, the attack is chosen once the
                        // target's x plus leftOffset is at most 150.
                        state = this.sprite.getX() + this.attackReach + 5 >= sprite.getX() + player.leftOffset ? attackState : patrolState;
                    } else {
                        state = this.sprite.getX() + this.attackReach - 6 >= sprite.getX() + sprite.getWidth() - player.rightOffset ? attackState : patrolState;
                    }
                } else if (GameWorld.facingRight) {
                    state = this.sprite.getX() + this.sprite.getWidth() - this.attackReach - 4 <= sprite.getX() + player.leftOffset ? attackState : patrolState;
                } else {
                    state = this.sprite.getX() + this.sprite.getWidth() - this.attackReach - 13 <= sprite.getX() + sprite.getWidth() - player.rightOffset ? attackState : patrolState;
                }
                // setFrameSequence rewinds to frame 0, so calling it every tick instead of only on
                // a change would hold the animation on its first frame.
                if (state != this.animState) {
                    this.sprite.setFrameSequence(this.frameSequences[state]);
                    this.animState = state;
                }
            } else if (this.animState == attackState) {
                // Moving out of proximity on the same floor ends an attack too.
                this.animState = patrolState;
                this.sprite.setFrameSequence(this.frameSequences[0]);
            }
        } else if (this.animState == attackState) {
            this.animState = patrolState;
            this.sprite.setFrameSequence(this.frameSequences[0]);
        }
        // With a known limit, the leading edge is compared against it. Otherwise the column ahead
        // is probed, and the first solid tile found records the limit, so later ticks skip the map
        // lookup.
        if (this.direction > 0) {
            if (this.rightLimit != -100) {
                if (this.sprite.getX() + this.sprite.getWidth() > this.rightLimit) {
                    this.direction = -this.direction;
                    this.sprite.setTransform(Sprite.TRANS_MIRROR);
                }
            } else {
                int tileColumn = (this.sprite.getX() + (this.sprite.getWidth() / 2) - 5) / GameWorld.tileWidth;
                int tileRow = ((((GameWorld.tileHeight * GameWorld.mapRows) - GameWorld.screenHeight) + this.sprite.getY()) + this.sprite.getHeight()) / GameWorld.tileHeight;
                int tileId = 0;
                try {
                    tileId = GameWorld.tileAt(tileColumn + 1, tileRow);
                } catch (Exception e) {
                }
                if (isSolidTile(tileId)) {
                    if (this.rightLimit == -100) {
                        this.rightLimit = (tileColumn * 16) + 35;
                    }
                    this.direction = -this.direction;
                    this.sprite.setTransform(Sprite.TRANS_MIRROR);
                }
            }
        } else if (this.direction < 0) {
            if (this.leftLimit != -100) {
                if (this.sprite.getX() < this.leftLimit) {
                    this.direction = -this.direction;
                    this.sprite.setTransform(Sprite.TRANS_NONE);
                }
            } else {
                int tileColumn = (this.sprite.getX() + (this.sprite.getWidth() / 2) + 5) / GameWorld.tileWidth;
                int tileRow = ((((GameWorld.tileHeight * GameWorld.mapRows) - GameWorld.screenHeight) + this.sprite.getY()) + this.sprite.getHeight()) / GameWorld.tileHeight;
                int tileId = 0;
                try {
                    tileId = GameWorld.tileAt(tileColumn - 1, tileRow);
                } catch (Exception e) {
                }
                if (isSolidTile(tileId)) {
                    if (this.leftLimit == -100) {
                        this.leftLimit = (tileColumn * 16) - 20;
                    }
                    this.direction = -this.direction;
                    this.sprite.setTransform(Sprite.TRANS_NONE);
                }
            }
        }
        // An attacking opponent stands still but keeps animating.
        if (this.animState != attackState) {
            this.sprite.move(this.direction, 0);
        }
        this.moveTicks++;
        // moveTicks runs 1, 2, 3; at 3 the frame advances and the count resets, giving one frame
        // change per three ticks.
        if (this.moveTicks > 2) {
            this.sprite.nextFrame();
            this.moveTicks = 0;
        }
    }

    /**
     * Reports whether the player's attack lands on this opponent. The player must be in state 1
     * and facing toward this sprite according to GameWorld.facingRight. Bottom edges must be
     * within 10 pixels, the sprites must collide at pixel level, and the player's sprite must show
     * the last frame of its sequence. A hit with a weaponMode other than 0, 1 or 3 still returns
     * true.
     */
    final boolean tryAttack(Sprite sprite, Player player) {
        if (player.state != 1) {
            return false;
        }
        if (GameWorld.facingRight) {
            if (sprite.getX() > this.sprite.getX()) {
                return false;
            }
        } else if (sprite.getX() < this.sprite.getX()) {
            return false;
        }
        // A hit counts only while the player's sequence shows its final frame, so an attack lands
        // as its animation completes.
        if (sprite.getY() + sprite.getHeight() < (this.sprite.getY() + this.sprite.getHeight()) - 10 || sprite.getY() + sprite.getHeight() > this.sprite.getY() + this.sprite.getHeight() + 10 || !this.sprite.collidesWith(sprite, true) || sprite.getFrame() != sprite.getFrameSequenceLength() - 1) {
            return false;
        }
        // Each hit costs 10 and pushes this sprite away from the player: 3 pixels with weapon 0,
        // and 2 with weapons 1 and 3. Weapons 1 and 3 also spend one rocket or grenade and fall
        // back to weapon 0 when none is left; other weapons skip the push.
        this.health -= 10;
        if (GameWorld.weaponMode == 0) {
            if (sprite.getX() < this.sprite.getX()) {
                this.sprite.move(3, 0);
            } else {
                this.sprite.move(-3, 0);
            }
        } else if (GameWorld.weaponMode == 1) {
            if (sprite.getX() < this.sprite.getX()) {
                this.sprite.move(2, 0);
            } else {
                this.sprite.move(-2, 0);
            }
            GameWorld.rockets--;
            if (GameWorld.rockets <= 0) {
                GameWorld.weaponMode = 0;
            }
        } else if (GameWorld.weaponMode == 3) {
            if (sprite.getX() < this.sprite.getX()) {
                this.sprite.move(2, 0);
            } else {
                this.sprite.move(-2, 0);
            }
            GameWorld.grenades--;
            if (GameWorld.grenades <= 0) {
                GameWorld.weaponMode = 0;
            }
        }
        return true;
    }

    /**
     * Lands this opponent's blow when it is attacking, shows index 1 of the attack row (frame 5
     * for stage 0 on the small screen) and touches the player. The player gets a velocity in this
     * opponent's facing direction, and three update calls apply it before useDeathSprite and
     * takeDamage(attackPower) run.
     */
    final void strikeTarget(Player player) {
        // The small screen uses bounding-box collision; otherwise collision is pixel-level.
        if (this.animState == attackState && this.sprite.getFrame() == 1 && this.sprite.collidesWith(player.sprite, !GameWorld.smallScreen)) {
            System.out.println("****************************************************");
            GameWorld.hitFlash = true;
            if (this.direction < 0) {
                player.velocityX = -Player.MOVE_SPEED;
            } else {
                player.velocityX = Player.MOVE_SPEED;
            }
            player.update();
            player.update();
            player.update();
            player.useDeathSprite();
            player.takeDamage(this.attackPower);
        }
    }

    /**
     * No lower bound: health can go below zero, and nothing here reacts to that.
     */
    final void takeDamage(int damage) {
        this.health -= damage;
    }

    /**
     * Per levelMode, these tile ids stop patrolling. Type 1: 0 and 7. Type 2: 0, 5 to 15, 25 to 28
     * and 37. Type 3: every id except 1, 4, 7, 25, 27, 31 and 33. Any other type has no solid
     * tiles, so walls are never found.
     */
    private static boolean isSolidTile(int tileId) {
        if (GameWorld.levelMode == 1) {
            if (tileId != 7 && tileId != 0) {
                return false;
            }
            return true;
        } else if (GameWorld.levelMode == 2) {
            // Example: 12 fails the outer test because it lies in 5..15, so it is solid; 26 passes
            // into the inner check and lies in 25..28, so it is solid; 20 passes both tests and is
            // not solid.
            if (tileId != 7 && tileId != 8 && tileId != 0 && tileId != 37 && (tileId <= 4 || tileId >= 16)) {
                if (tileId <= 24 || tileId >= 29) {
                    return false;
                }
                return true;
            }
            return true;
        } else if (GameWorld.levelMode != 3 || tileId == 1 || tileId == 4 || tileId == 7 || tileId == 25 || tileId == 27 || tileId == 31 || tileId == 33) {
            return false;
        } else {
            return true;
        }
    }
}
