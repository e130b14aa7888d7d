/*
 * Runs a side-scrolling platform game on a GameCanvas. A background thread loops in run: it
 * updates the game from held-key flags through updateGame, paints the game, the shop menu or the
 * end screen, then sleeps out the rest of frameDelay. Level data is a string of letter-coded cells
 * read through tileAt. loadLevel picks the map, tile image and mode (1, 2 or 3), and the builders
 * fill a ring of one-column TiledLayer chunks and add pickups, walkers, springs, traps and enemies
 * as sprites in one shared LayerManager. As the player moves, Player.update calls setFacing to
 * refill chunks ahead, and updateGame spawns further columns once the view edge passes
 * columnsLoaded. Much state is static and shared with Player, CharacterSprite and AnimationTask;
 * initSprites must run before resetGame or loadLevel, because it creates the vectors, layers and
 * player they use.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameWorld extends GameCanvas implements Runnable {
	/**
	 * Set only by the constructor, and only for an exactly 128 x 160 screen. It switches map
	 * loading to MapLoader and makes player and enemy sprites come from SpriteSet.createSprite and
	 * the one-argument CharacterSprite constructor instead of shared sprite sheets.
	 */
	static boolean smallScreen;
	/**
	 * Held-key flags: keyPressed sets them and keyReleased clears them on the UI thread, and run
	 * and updateGame poll them once per frame, so a press and release that both land between two
	 * frames is never seen.
	 */
	private boolean fireHeld;
	private boolean jumpHeld;
	private boolean downHeld;
	private boolean rightHeld;
	private boolean leftHeld;
	/**
	 * Held diagonal-jump keys (mapped codes 201 and 203). updateGame tests these before any other
	 * key, so either one overrides standHeld and the single-direction keys.
	 */
	private boolean jumpLeftHeld;
	private boolean jumpRightHeld;
	/**
	 * While held with no diagonal jump, updateGame skips jump, move, down and fire entirely, which
	 * leaves handled false and sends Player state 7.
	 */
	private boolean standHeld;
	private boolean won;
	/**
	 * Set when lives drop below zero or after the last level. From then on run stops calling
	 * updateGame and paints the end screen instead of the game or menu.
	 */
	private boolean finished;
	private int shooterRespawns;
	/**
	 * True while the shop screen shows. run then handles only menu selection and the fire key, and
	 * fire clears it and switches frameDelay from 250 to 50 ms.
	 */
	private boolean inMenu = true;
	/**
	 * Next slot of the enemies pool that spawnEnemies fills. loadLevel resets it to 0, so a level
	 * reuses hidden CharacterSprites from earlier levels in order and creates new ones only once
	 * spawnIndex reaches enemies.size().
	 */
	int spawnIndex;
	/**
	 * Last map column whose objects and enemies have been spawned. loadLevel spawns enemies for
	 * columns 0..15 and the builders set this to 15; updateGame then raises it by one when the
	 * view's right edge reaches it.
	 */
	private int columnsLoaded;
	/**
	 * Points added to score for each coin or gold sprite touched; the static initializer sets it
	 * to 20.
	 */
	private static int pointsPerCoin;
	/**
	 * Health passed to Player.heal per health pickup; the static initializer sets it to 30.
	 */
	private static int healAmount;
	/**
	 * Shop currency and running total. resetGame starts it at 150, coins add 20, kills add 20 to
	 * 40, and each shop purchase subtracts 50 to 450.
	 */
	public int score;
	/**
	 * Separate tally shown first on the menu and end screen. Kills add 20, 40 or 80 by enemy
	 * stage, and nothing spends it.
	 */
	static int killScore;
	/**
	 * volatile because keyPressed and resume can change it from other threads. While it is true,
	 * run neither updates, paints nor waits, so the loop just cycles until it is cleared.
	 */
	private volatile boolean paused;
	/**
	 * Mode 1, 2 or 3, set per level in loadLevel (levels 0..4, 5..9 and 10..14). It selects the
	 * tile decoding in fillChunk, which spawner runs for each new column, and which painting path
	 * paintGame takes.
	 */
	static int levelMode;
	/**
	 * True while the player hangs from a hook in mode 2. paintGame then places the player at the
	 * rope end every frame, fire cannot throw, and scrollChunks refreshes one extra column per
	 * call. Pressing down or dying releases it and nudges posY down by 5.
	 */
	private static boolean isSwinging;
	static int lives;
	/**
	 * World-to-screen offset computed by updateCamera. Chunks are shifted by it and the
	 * LayerManager view window starts at it; cameraY is usually zero or negative because the map
	 * grows upward from the screen bottom.
	 */
	int cameraX;
	private int cameraY;
	/**
	 * Layer count right after initSprites appends its six fixed sprites. Enemies are inserted at
	 * spriteLayerBase - 2, the index playerSprite held then. A LayerManager paints lower indices
	 * on top, so enemies stay drawn over the player as long as nothing else is inserted ahead of
	 * it.
	 */
	int spriteLayerBase;
	/**
	 * Zero-based level index 0..14. updateGame increments it when the player reaches the map end,
	 * and a value past 14 ends the game as won.
	 */
	static int level;
	/**
	 * 0 shows no weapon, 1 gunSprite frame 0, 2 weaponSprite, and 3 gunSprite frame 1, as applied
	 * at the start of updateGame. The key cycle allows 1 only with rockets, 2 only with ammo and 3
	 * only with grenades. Only mode 2 lets fire throw the melon.
	 */
	static int weaponMode;
	static Random random;
	/**
	 * Read by updateGame to shift weaponSprite and by paintGame. paintGame clears it after holding
	 * the frame for 100 ms and sets jumpState to FALLING_STATE.
	 */
	static boolean hitFlash;
	/**
	 * Melon throws left. Pickups and the shop add to it only while it is below 9, and a throw that
	 * brings it to 0 sets weaponMode to 0.
	 */
	private int ammo;
	static int grenades;
	static int rockets;
	static boolean facingRight;
	/**
	 * Read and cleared by Player.update; nothing sets it.
	 */
	static boolean pendingFrameAdvance;
	/**
	 * Runs every AnimationTask scheduled here: explosions, smoke, melon animations, trap and
	 * shooter effects and the end-screen task. java.util.Timer runs them on its own background
	 * thread, not on the game loop.
	 */
	private Timer timer;
	/**
	 * Never assigned in this class. paintMenu reads entries 0..8 and paintGameOver reads 0, 1 and
	 * 9, so it needs at least ten strings before either screen paints.
	 */
	String[] labels;
	/**
	 * Pixel size of one map cell. fillChunk and createChunks hard-code 16, so these must stay 16.
	 */
	static int tileWidth;
	static int tileHeight;
	/**
	 * Row count from rowsForLevel. Together with mapColumns it fixes the layout of mapData, where
	 * cell (c, r) is at index r * mapColumns + c.
	 */
	static int mapRows;
	static int mapColumns;
	/**
	 * Target frame time in ms: 300 from the static initializer, 250 in the menu and 50 in play.
	 * run waits for whatever part of it the frame did not use.
	 */
	private static int frameDelay;
	/**
	 * Cell image for every chunk. Only levels 0, 5 and 10 load a new one, so levels 1..4, 6..9 and
	 * 11..14 keep the image loaded by their mode's first level.
	 */
	private Image tileImage;
	AlibabaMidlet midlet;
	private Thread gameThread = null;
	/**
	 * Cache of shared images and sprites, created once for the class. initSprites and the builders
	 * fill its null fields on first use, so later levels reuse what is already loaded.
	 */
	static SpriteSet sprites;
	/**
	 * Holds every sprite drawn in the world but not the chunk layers; paintChunks draws those
	 * separately, beneath it.
	 */
	static LayerManager layers;
	Player player;
	static Sprite playerSprite;
	/**
	 * Scratch reference reused by every builder and update loop. After a call it holds only the
	 * last sprite handled.
	 */
	private Sprite tempSprite;
	private Sprite weaponSprite;
	/**
	 * The thrown projectile. Only one can be out at a time, because fire throws only while it is
	 * hidden, and hitting an enemy or a code-7 cell hides it.
	 */
	Sprite melonSprite;
	/**
	 * One shared explosion sprite. Each new death or kill moves it, so overlapping explosions
	 * share one sprite at the latest position.
	 */
	private Sprite explosionSprite;
	static Sprite gunSprite;
	private Sprite smokeSprite;
	/**
	 * Sheet for mode-1 static props. paintGame repositions and paints this one sprite once for
	 * each visible hazardPositions and enemyPositions entry.
	 */
	private Sprite hazardSprite;
	/**
	 * Two-icon HUD sprite, painted at both top corners every frame.
	 */
	private Sprite hudIcons;
	static boolean strongAttack;
	static boolean lastFacingRight;
	/**
	 * Built in pairs with shooterSprites by buildLevel, one trap and one shooter per index.
	 * updateGame reads trapSprites at a shooter's index, so both vectors must keep the same length
	 * and order.
	 */
	private Vector trapSprites;
	/**
	 * A collected shooter is only hidden and stays in this vector, which keeps it lined up with
	 * trapSprites by index.
	 */
	private Vector shooterSprites;
	private Vector ammoPickups;
	private Vector spikeSprites;
	private Vector plainSprites;
	/**
	 * Pool of CharacterSprite objects. spawnEnemies reuses entries by spawnIndex, killed enemies
	 * stay in it hidden, and clearLevelSprites empties it only at level 0.
	 */
	Vector enemies;
	private Vector springSprites;
	private Vector bounceSprites;
	/**
	 * Touching one adds pointsPerCoin to score, the same as a coin sprite.
	 */
	Vector goldSprites;
	private Vector bonusSprites;
	private Vector coinSprites;
	/**
	 * Collected only while the player is below maxHealth; see updateGame.
	 */
	private Vector healthPickups;
	/**
	 * Pushable blocks from map code 12, moved and checked each frame by updateWalkers.
	 */
	private Vector walkerSprites;
	/**
	 * Crawler turrets from mode-2 code 28. Each turret's index also indexes turretFired.
	 */
	private Vector turrets;
	/**
	 * Size of the chunk ring. It must equal chunks.length and the lengths of chunkX and chunkY set
	 * in the static initializer.
	 */
	static int chunkCount;
	/**
	 * Ring of one-column TiledLayers. Map column n lives in slot n % chunkCount, so at most
	 * chunkCount consecutive columns exist at once, and scrolling overwrites the slot of the
	 * column chunkCount places away.
	 */
	static TiledLayer[] chunks;
	/**
	 * World pixel position of each slot: x = column * 16, and y puts the map bottom on the screen
	 * bottom.
	 */
	private static int[] chunkX;
	private static int[] chunkY;
	static int screenWidth;
	static int screenHeight;
	/**
	 * Mode-1 positions from code 3, painted as hazardSprite frames 4..6 chosen by enemyKinds. They
	 * are not CharacterSprites, and nothing in this class tests them for collisions.
	 */
	private int[][] enemyPositions;
	private int[] enemyKinds;
	/**
	 * Code-1 cells, drawn with coinImage in mode 1 only; nothing in this class tests them for
	 * collisions.
	 */
	private int[][] coinPositions;
	private Image coinImage;
	/**
	 * Mode-1 props from code 7 (row mapRows - 3 only) and codes 4, 8 and 9 (any row), stored as
	 * kinds 0..3. paintGame draws them as hazardSprite frames 2, 3, 8 and 7.
	 */
	private int[][] hazardPositions;
	private int[] hazardKinds;
	/**
	 * Ascending sine values. paintGame reads index i for the horizontal rope offset and index
	 * length-1-i for the vertical one, so the rope end moves roughly along an arc of radius
	 * swingLength.
	 */
	private double[] sinTable = {0.043619387, 0.17364817766693036, 0.25881904510252074, 0.3420201433256687,
			0.42261826174069944, 0.5, 0.573576436351046, 0.6427876096865394, 0.7071067811865476, 0.766044443118978,
			0.8191520442889918, 0.8660254037844386, 0.9063077870366499, 0.9396926207859084, 0.9659258262890683,
			0.984807753012208, 0.9961946980917455, 0.999048};
	/**
	 * Current rope-end offset from a hook anchor, recomputed every painted frame in mode 2.
	 */
	private int swingX;
	private int swingY;
	/**
	 * Rope length in pixels, used both for the pendulum offset and for deciding which hooks are
	 * near enough to handle.
	 */
	private int swingLength = 110;
	/**
	 * Pendulum position in sinTable, kept within 0..12; it starts at 5.
	 */
	private int swingIndex = 5;
	/**
	 * Direction, +1 or -1, in which swingIndex moves each painted frame.
	 */
	private int swingStep = 1;
	/**
	 * Side of the hook the rope hangs on; it flips each time swingIndex reaches 0.
	 */
	private int swingSign = 1;
	private Image hookImage;
	private Sprite hookSprite;
	/**
	 * Pixel anchor for each code-36 cell, built by buildHookPoints.
	 */
	private int[][] hookPoints;
	/**
	 * Hook the player holds while isSwinging; it stays -1 until a hook is first grabbed.
	 */
	private int hookIndex = -1;
	/**
	 * Created only on small screens, where loadLevel reads maps from it instead of StringTables.
	 */
	private MapLoader mapLoader;
	/**
	 * Current level's grid of letter-coded cells in row-major order. Its length divided by mapRows
	 * gives mapColumns.
	 */
	private static String mapData;
	/**
	 * Second grid that fillChunk reads only in mode 1 to pick chunk images, while mapData places
	 * objects. It must have the same dimensions as mapData, and only levels 0..4 load it.
	 */
	private static String tileCodes;
	/**
	 * Number of layers buildLevel appended at the end of the LayerManager: one per spring and two
	 * per trap. Mode-1 pickups are inserted that many places before the end, and the mode-2 and
	 * mode-3 spawners reset it to 0.
	 */
	int spawnedCount;
	/**
	 * Counts loop iterations, paused or not. run calls the garbage collector and resets it once it
	 * passes 1000 on an active frame.
	 */
	private int frameCounter;
	/**
	 * Selected shop item 0..3, wrapped by the left and right keys in run.
	 */
	private int menuSelection;
	/**
	 * Cycles 1, 2, 3; pickup animations advance only on frames where it is 3, that is every third
	 * frame.
	 */
	private int animTick;
	/**
	 * One flag per turret index. clearLevelSprites replaces it with 20 false entries; see
	 * fireTurrets for how the flags are used.
	 */
	private boolean[] turretFired;

    // Map cells are letters: 'A'..'Z' give 0..25, lowercase letters continue from 26
    static int tileAt(int col, int row) {
        char ch;
        // Returns letter offsets, for example 'C' gives 2 and 'z' gives 51. A cell outside the
        // string throws StringIndexOutOfBoundsException, which updateWalkers and checkMelonHits
        // catch.
        return (ch = GameWorld.mapData.charAt(row * GameWorld.mapColumns + col)) < '[' ? ch - 'A' : ch - 'G';
    }

    /**
     * Gives the row count mapData was laid out with. columnsForLevel divides by it, so a wrong
     * value here misreads every column. Mode 1 always gets 20 whatever the level, and 24 is
     * returned only for levels outside these lists in modes 2 and 3.
     */
    private static int rowsForLevel() {
        if (GameWorld.levelMode == 1) return 20;
        if (GameWorld.level == 5) return 22;
        if (GameWorld.level == 6) return 20;
        if (GameWorld.level == 7) return 20;
        if (GameWorld.level == 8) return 22;
        if (GameWorld.level == 9) return 22;
        if (GameWorld.level == 10) return 21;
        if (GameWorld.level == 11) return 22;
        if (GameWorld.level == 12) return 27;
        if (GameWorld.level == 13) return 21;
        if (GameWorld.level == 14) return 22;
        return 24;
    }

    /**
     * Needs mapRows already set. For example, 4400 cells over 22 rows give 200 columns; integer
     * division drops any leftover cells.
     */
    private static int columnsForLevel() {
        return GameWorld.mapData.length() / GameWorld.mapRows;
    }

    /**
     * Returns the game to its starting state and loads level 0 behind the shop screen. It uses
     * player, so initSprites has to run first.
     */
    final void resetGame() {
        this.menuSelection = 0;
        GameWorld.frameDelay = 250;
        this.won = false;
        this.inMenu = true;
        this.finished = false;
        GameWorld.level = 0;
        GameWorld.levelMode = 0;
        this.player.applyDifficultyPadding();
        GameWorld.lives = 3;
        this.ammo = 0;
        GameWorld.killScore = 0;
        // Starting funds of 150 let the first shop visit buy up to three ammo at 50 each; rocket
        // packs also cost 150 but need level index 2.
        this.score = 150;
        GameWorld.rockets = 0;
        GameWorld.grenades = 0;
        GameWorld.weaponMode = 0;
        this.player.reset();
        // With level 0 here, loadLevel's clearLevelSprites path empties the enemy pool, so a new
        // game starts with fresh enemies.
        this.loadLevel();
    }

    /**
     * GameCanvas(false) keeps key events flowing to keyPressed and keyReleased. The sizes are read
     * after switching to full screen, so they cover the whole display; nothing else is built until
     * initSprites.
     */
    public GameWorld(AlibabaMidlet midlet) {
        super(false);
        this.spawnedCount = 0;
        this.frameCounter = 0;
        this.menuSelection = 0;
        this.animTick = 0;
        this.turretFired = new boolean[20];
        this.midlet = midlet;
        this.setFullScreenMode(true);
        GameWorld.screenWidth = this.getWidth();
        GameWorld.screenHeight = this.getHeight();
        // Only an exact 128 x 160 screen counts as small. All other sizes use the StringTables
        // maps and the shared sprite sheets.
        if (GameWorld.screenWidth == 128 && GameWorld.screenHeight == 160) {
            GameWorld.smallScreen = true;
        }
        if (GameWorld.smallScreen) {
            this.mapLoader = new MapLoader();
        }
    }

    /**
     * Builds the world's runtime objects and starts the game thread paused. SpriteSet fields are
     * filled lazily, so each image loads only the first time. explosionSprite and weaponSprite are
     * per-world copies, while the melon, smoke, hazard and HUD sprites are the cached instances
     * themselves. Any failure is printed, the rest of the block is skipped, and later fields stay
     * null.
     */
    final void initSprites() {
        this.timer = new Timer();
        this.gameThread = new Thread(this);
        GameWorld.layers = new LayerManager();
        this.trapSprites = new Vector();
        this.shooterSprites = new Vector();
        this.ammoPickups = new Vector();
        this.plainSprites = new Vector();
        this.spikeSprites = new Vector();
        this.enemies = new Vector();
        this.springSprites = new Vector();
        this.bounceSprites = new Vector();
        this.walkerSprites = new Vector();
        this.healthPickups = new Vector();
        this.goldSprites = new Vector();
        this.bonusSprites = new Vector();
        this.coinSprites = new Vector();
        this.turrets = new Vector();
        try {
            final SpriteSet set = GameWorld.sprites;
            if (set.explosionSprite == null) {
                if (set.explosionImage == null) {
                    set.explosionImage = Image.createImage("/explode.png");
                }
                set.explosionSprite = new Sprite(set.explosionImage, 50, 50);
                set.explosionSprite.setFrameSequence(set.explosionFrames);
            }
            this.explosionSprite = new Sprite(set.explosionSprite);
            this.explosionSprite.setVisible(false);
            this.weaponSprite = new Sprite(GameWorld.sprites.getAmmoSprite());
            if (set.melonSprite == null) {
                if (set.melonImage == null) {
                    set.melonImage = Image.createImage("/melon.png");
                }
                set.melonSprite = new Sprite(set.melonImage, 40, 20);
                set.melonSprite.setFrameSequence(set.melonFrames);
            }
            this.melonSprite = set.melonSprite;
            // The frame is 40 x 20, so the reference pixel is (26, 0). setTransform keeps the
            // reference pixel in place, so mirroring for a left throw flips the melon about that
            // point.
            this.melonSprite.defineReferencePixel(2 * this.melonSprite.getWidth() / 3, 0);
            this.weaponSprite.setVisible(true);
            this.melonSprite.setVisible(false);
            GameWorld.gunSprite = new Sprite(GameWorld.sprites.getGunSprite());
            if (!GameWorld.smallScreen) {
                if (set.playerSprite == null) {
                    if (set.playerImage == null) {
                        set.playerImage = Image.createImage("/alibaba.png");
                    }
                    set.playerSprite = new Sprite(set.playerImage, 50, 50);
                    set.playerSprite.setFrameSequence(set.playerFrames);
                }
                GameWorld.playerSprite = set.playerSprite;
            }
            else {
                // Small screens build the player sprite through the SpriteSet factory instead of
                // the shared sheet.
                GameWorld.playerSprite = GameWorld.sprites.createSprite(1);
            }
            if (set.smokeSprite == null) {
                if (set.smokeImage == null) {
                    set.smokeImage = Image.createImage("/khoi.png");
                }
                set.smokeSprite = new Sprite(set.smokeImage, 60, 55);
                set.smokeSprite.setFrameSequence(set.smokeFrames);
            }
            this.smokeSprite = set.smokeSprite;
            this.smokeSprite.setVisible(false);
            if (set.hazardSprite == null) {
                set.hazardSprite = new Sprite(set.getBandoImage(), 55, 55);
                set.hazardSprite.setFrameSequence(set.hazardFrames);
            }
            this.hazardSprite = set.hazardSprite;
            if (set.hudSprite == null) {
                if (set.hudImage == null) {
                    set.hudImage = Image.createImage("/goc.png");
                }
                set.hudSprite = new Sprite(set.hudImage, 60, 60);
                set.hudSprite.setFrameSequence(set.hudFrames);
            }
            this.hudIcons = set.hudSprite;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Defaults that hold until loadLevel sets the level's real row count and mode.
        GameWorld.mapRows = 20;
        GameWorld.levelMode = 1;
        this.player = new Player(GameWorld.playerSprite, 100);
        // After these appends, weaponSprite is at index 0, which a LayerManager paints on top, and
        // gunSprite is at index 5, painted beneath the other four.
        GameWorld.layers.append(this.weaponSprite);
        GameWorld.layers.append(this.melonSprite);
        GameWorld.layers.append(this.explosionSprite);
        GameWorld.layers.append(this.smokeSprite);
        GameWorld.layers.append(GameWorld.playerSprite);
        GameWorld.layers.append(GameWorld.gunSprite);
        // After the six appends on the new LayerManager, this is 6.
        this.spriteLayerBase = GameWorld.layers.getSize();
        // The loop idles until resume clears paused; nothing runs updateGame before then.
        this.paused = true;
        this.gameThread.start();
    }

    /**
     * Loads the coin image and the hook image, which is the top-left 12 x 12 region of lacay.png.
     * It must run before a mode-1 paint, which needs coinImage, or a mode-2 paint, which needs
     * hookImage. Errors are printed and leave the fields as they were.
     */
    final void loadImages() {
        try {
            Image.createImage(this.getClass().getResourceAsStream("/goc.png"));
            this.coinImage = Image.createImage(this.getClass().getResourceAsStream("/gova.png"));
            final Image leaves = Image.createImage(this.getClass().getResourceAsStream("/lacay.png"));
            this.hookImage = Image.createImage(leaves, 0, 0, 12, 12, Sprite.TRANS_NONE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies map column startColumn into a one-column layer, turning codes into tile indices for
     * the current mode, and records the slot's world position. Mode 1 takes images from tileCodes;
     * modes 2 and 3 take them from mapData and blank the object markers. Cells past the last map
     * column get tile 0, which a TiledLayer leaves empty.
     */
    static void fillChunk(final int startColumn, final TiledLayer layer) {
        for (int row = 0; row < layer.getRows(); ++row) {
            for (int col = 0; col < layer.getColumns(); ++col) {
                int tile = 0;
                if (col + startColumn < GameWorld.mapColumns) {
                    final int mapCol = col + startColumn;
                    if (GameWorld.levelMode != 1) {
                        final int code = tileAt(mapCol, row);
                        // Mode 2 remaps codes: above 37 become 0, 6..16 become 6, 17..28 become
                        // code - 10, 33..37 become code - 14, and 0..5 and 29..32 stay as they
                        // are. For example, the enemy marker 20 becomes tile 10 and the hook
                        // marker 36 becomes tile 22.
                        if (GameWorld.levelMode == 2) {
                            if (code > 37) {
                                tile = 0;
                            }
                            else if (code >= 6 && code <= 16) {
                                tile = 6;
                            }
                            else if (code > 16 && code < 29) {
                                tile = code - 10;
                            }
                            else if (code > 32) {
                                tile = code - 14;
                            }
                            else {
                                tile = code;
                            }
                        }
                        else {
                            // Mode 3 blanks codes above 33, which are the markers spawnMode3Column
                            // turns into sprites (34..38).
                            tile = ((GameWorld.levelMode == 3 && code > 33) ? 0 : code);
                        }
                    }
                    else {
                        final char ch = GameWorld.tileCodes.charAt(row * GameWorld.mapColumns + mapCol);
                        tile = ((ch < '[') ? (ch - 'A') : (ch - 'G'));
                    }
                    layer.setCell(col, row, tile);
                }
                else {
                    layer.setCell(col, row, 0);
                }
            }
        }
        // The slot is the column modulo the ring size; for example, column 25 with 18 slots goes
        // to slot 7 at x = 400. The shift by 4 multiplies by the 16-pixel tile width.
        GameWorld.chunkX[startColumn % GameWorld.chunkCount] = startColumn << 4;
        // Puts the map bottom on the screen bottom: on a 320-pixel screen, 20 rows give y = 0 and
        // 22 rows give y = -32.
        GameWorld.chunkY[startColumn % GameWorld.chunkCount] = GameWorld.screenHeight - 16 * layer.getRows();
    }

    /**
     * Refills the ring slot for the column just beyond the view edge on the side the player moves
     * toward. For example, with sprite x 400 on a 240-pixel screen, moving right loads column (400
     * + 120) / 16 + 1 = 33 into slot 15, and moving left loads (400 - 120) / 16 - 1 = 16 into slot
     * 16.
     */
    static void scrollChunks(final boolean right) {
        int column = 0;
        if (right) {
            // Past the last map column nothing is loaded, and this return also skips the extra
            // swing refill below.
            if ((column = (GameWorld.playerSprite.getX() + GameWorld.screenWidth / 2) / GameWorld.tileWidth + 1) >= GameWorld.mapColumns) {
                return;
            }
            fillChunk(column, GameWorld.chunks[column % GameWorld.chunkCount]);
        }
        else {
            if ((column = (GameWorld.playerSprite.getX() - GameWorld.screenWidth / 2) / GameWorld.tileWidth - 1) < 0) {
                return;
            }
            fillChunk(column, GameWorld.chunks[column % GameWorld.chunkCount]);
        }
        // While swinging, the edge column itself is also refilled, so each call refreshes two
        // columns.
        if (GameWorld.isSwinging) {
            if (right) {
                if ((column = (GameWorld.playerSprite.getX() + GameWorld.screenWidth / 2) / GameWorld.tileWidth) >= GameWorld.mapColumns) {
                    return;
                }
                fillChunk(column, GameWorld.chunks[column % GameWorld.chunkCount]);
            }
            else {
                if ((column = (GameWorld.playerSprite.getX() - GameWorld.screenWidth / 2) / GameWorld.tileWidth) < 0) {
                    return;
                }
                fillChunk(column, GameWorld.chunks[column % GameWorld.chunkCount]);
            }
        }
    }

    /**
     * Called by Player.update whenever posX changed: records the direction and scrolls the chunk
     * ring that way, so the map's columns are drawn as the player moves.
     */
    static void setFacing(final boolean right) {
        GameWorld.facingRight = right;
        scrollChunks(right);
    }

    /**
     * Needs mapRows and tileImage set first; each slot is one 16 x 16 cell wide and mapRows cells
     * tall. Levels 1..4 skip this and refill level 0's chunks, which works because mode 1 always
     * has 20 rows.
     */
    private void createChunks() {
        for (int i = 0; i < GameWorld.chunkCount; ++i) {
            GameWorld.chunks[i] = new TiledLayer(1, GameWorld.mapRows, this.tileImage, 16, 16);
        }
    }

    /**
     * Loads the map strings for the current level and sets up mode, rows, columns, chunks, sprites
     * and player start, then hides every pooled enemy and respawns enemies for columns 0..15 from
     * spawnIndex 0. Each case sets mapRows before columnsForLevel and createChunks, and builds
     * chunks before the builders fill them. Failures inside a case are printed or swallowed, and
     * loading goes on.
     */
    private void loadLevel() {
        if (GameWorld.smallScreen) {
            GameWorld.mapData = this.mapLoader.readMap(GameWorld.level);
            if (GameWorld.level < 5) {
                GameWorld.tileCodes = this.mapLoader.readSecondMap(GameWorld.level);
            }
            else {
                GameWorld.tileCodes = null;
            }
        }
        else {
            // On large screens, levels 5 and above leave tileCodes holding the previous level's
            // string, which fillChunk never reads outside mode 1.
            GameWorld.mapData = StringTables.primaryTable[GameWorld.level];
            if (GameWorld.level < 5) {
                GameWorld.tileCodes = StringTables.secondaryTable[GameWorld.level];
            }
        }
        switch (GameWorld.level) {
            case 0: {
                try {
                    // Level 0 alone loads gachdat.png and creates chunks; levels 1..4 refill the
                    // same chunks with their own maps.
                    this.tileImage = Image.createImage(this.getClass().getResourceAsStream("/gachdat.png"));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // shooterRespawns runs from 4 at level 0 up to 8 at level 4. It is how many
                // shooter pickups still schedule AnimationTask mode 1 in updateGame.
                this.shooterRespawns = 4;
                GameWorld.levelMode = 1;
                this.player.applyDifficultyPadding();
                this.player.setPosition(0, 0);
                try {
                    GameWorld.mapRows = rowsForLevel();
                    GameWorld.mapColumns = columnsForLevel();
                    this.createChunks();
                    this.buildLevel();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 1: {
                this.shooterRespawns = 5;
                GameWorld.levelMode = 1;
                this.player.applyDifficultyPadding();
                // Places the player so its feet sit two thirds of the way down the screen.
                this.player.setPosition(0, 2 * GameWorld.screenHeight / 3 - GameWorld.playerSprite.getHeight());
                try {
                    // Asks the VM to collect garbage before building level 1.
                    Runtime.getRuntime().gc();
                    GameWorld.mapRows = rowsForLevel();
                    GameWorld.mapColumns = columnsForLevel();
                    this.buildLevel();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 2: {
                GameWorld.levelMode = 1;
                this.shooterRespawns = 6;
                this.player.setPosition(0, GameWorld.screenHeight / 2 - GameWorld.playerSprite.getHeight());
                this.player.applyDifficultyPadding();
                try {
                    GameWorld.mapRows = rowsForLevel();
                    GameWorld.mapColumns = columnsForLevel();
                    this.buildLevel();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 3: {
                GameWorld.levelMode = 1;
                this.shooterRespawns = 7;
                this.player.setPosition(0, 0);
                this.player.applyDifficultyPadding();
                try {
                    GameWorld.mapRows = rowsForLevel();
                    GameWorld.mapColumns = columnsForLevel();
                    this.buildLevel();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 4: {
                GameWorld.levelMode = 1;
                this.shooterRespawns = 8;
                this.player.applyDifficultyPadding();
                this.player.setPosition(0, 0);
                try {
                    GameWorld.mapRows = rowsForLevel();
                    GameWorld.mapColumns = columnsForLevel();
                    this.buildLevel();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 5: {
                // Clears the cached bandoImage. Sprites already built from it keep their own
                // reference to the Image.
                GameWorld.sprites.bandoImage = null;
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 2;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.tileImage = Image.createImage(this.getClass().getResourceAsStream("/maprung.png"));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // Failures in this block are dropped silently; buildHookPoints below clears
                    // level sprites again in any case.
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    // buildHookPoints fills the chunks and spawns mode-2 objects for columns
                    // 0..15.
                    this.buildHookPoints();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 6: {
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 2;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    this.buildHookPoints();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 7: {
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 2;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    this.buildHookPoints();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 8: {
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 2;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    this.buildHookPoints();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 9: {
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 2;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    this.buildHookPoints();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 10: {
                try {
                    // Level 10 is the first mode-3 level and loads map3.png; levels 11..14 reuse
                    // it.
                    this.tileImage = Image.createImage(this.getClass().getResourceAsStream("/map3.png"));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 3;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    // resetChunks clears sprites and fills the chunks but spawns no objects for
                    // columns 0..15.
                    this.resetChunks();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 11: {
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 3;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    this.resetChunks();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 12: {
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 3;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    this.resetChunks();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 13: {
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 3;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    this.resetChunks();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 14: {
                this.player.setPosition(0, 0);
                GameWorld.levelMode = 3;
                GameWorld.mapRows = rowsForLevel();
                GameWorld.mapColumns = columnsForLevel();
                try {
                    this.clearLevelSprites();
                    this.createChunks();
                }
                catch (Exception ex) {}
                try {
                    this.player.applyDifficultyPadding();
                    this.resetChunks();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
        // Restarts the enemy pool: every pooled enemy is hidden first, and spawnEnemies then
        // reuses them in order, so pool entries the new level's first columns do not need stay
        // hidden.
        this.spawnIndex = 0;
        for (int i = 0; i < this.enemies.size(); ++i) {
            ((CharacterSprite)this.enemies.elementAt(i)).sprite.setVisible(false);
        }
        // Columns 0..15 match the range the builders spawn objects for, so enemies and objects
        // start from the same column.
        for (int c = 0; c <= 15; ++c) {
            this.spawnEnemies(c);
        }
    }

    /**
     * Hides every level sprite the builders and spawners created, removes it from the
     * LayerManager, then empties the vectors and resets turretFired. Enemies are removed only at
     * level 0; on other levels they stay in layers, hidden, for spawnEnemies to reuse. The fixed
     * sprites appended by initSprites are untouched.
     */
    private void clearLevelSprites() {
        for (int i = 0; i < this.shooterSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.shooterSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.ammoPickups.size(); ++i) {
            this.tempSprite = (Sprite)this.ammoPickups.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.plainSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.plainSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.springSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.springSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.bounceSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.bounceSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.goldSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.goldSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.bonusSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.bonusSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.coinSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.coinSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.healthPickups.size(); ++i) {
            this.tempSprite = (Sprite)this.healthPickups.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.walkerSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.walkerSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.spikeSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.spikeSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        for (int i = 0; i < this.turrets.size(); ++i) {
            final Crawler crawler = (Crawler)this.turrets.elementAt(i);
            crawler.sprite.setVisible(false);
            GameWorld.layers.remove(crawler.sprite);
        }
        for (int i = 0; i < this.trapSprites.size(); ++i) {
            this.tempSprite = (Sprite)this.trapSprites.elementAt(i);
            this.tempSprite.setVisible(false);
            GameWorld.layers.remove(this.tempSprite);
        }
        this.shooterSprites.removeAllElements();
        this.ammoPickups.removeAllElements();
        this.plainSprites.removeAllElements();
        this.spikeSprites.removeAllElements();
        this.trapSprites.removeAllElements();
        this.springSprites.removeAllElements();
        this.walkerSprites.removeAllElements();
        this.bounceSprites.removeAllElements();
        this.coinSprites.removeAllElements();
        this.goldSprites.removeAllElements();
        this.bonusSprites.removeAllElements();
        this.healthPickups.removeAllElements();
        this.turrets.removeAllElements();
        // A fresh array means every turret of the next level starts disarmed.
        this.turretFired = new boolean[20];
        if (GameWorld.level == 0) {
            for (int i = 0; i < this.enemies.size(); ++i) {
                final CharacterSprite characterSprite = (CharacterSprite)this.enemies.elementAt(i);
                characterSprite.sprite.setVisible(false);
                GameWorld.layers.remove(characterSprite.sprite);
            }
            this.enemies.removeAllElements();
        }
    }

    /**
     * Spawns mode-1 pickups for map column c: 10 is a coin, 11 health, 13 ammo, 14 a bounce (only
     * at row mapRows - 4 or higher up) and 15 a rocket bonus. Each sprite sits one row above its
     * marker; for example, a 320-pixel screen with 20 rows and a marker in row 18 gives y = 0 + 17
     * * 16 = 272. Inserting at getSize() - spawnedCount places them before the springs, traps and
     * shooters buildLevel appended, so they paint over those.
     */
    private void spawnColumn(final int c) {
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            switch (tileAt(c, r)) {
                case 10: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getCoinSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.coinSprites.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 11: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getHealthSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth - 8, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.healthPickups.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 13: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getAmmoSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.ammoPickups.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 14: {
                    // Limiting bounces to r <= mapRows - 4 leaves code 14 in row mapRows - 2 to
                    // buildLevel, which turns it into a spring instead.
                    if (r <= GameWorld.mapRows - 4) {
                        try {
                            this.tempSprite = new Sprite(GameWorld.sprites.getBounceSprite());
                            this.tempSprite.setPosition((c - 1) * GameWorld.tileWidth - 4, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 2) * GameWorld.tileHeight - 4);
                            GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                            this.bounceSprites.addElement(this.tempSprite);
                        }
                        catch (Exception ex) {}
                        break;
                    }
                    break;
                }
                case 15: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getGunSprite());
                        this.tempSprite.setFrame(0);
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.bonusSprites.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
            }
        }
        // A second pass puts walkers after this column's pickups in layer order, so walkers paint
        // beneath them.
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            switch (tileAt(c, r)) {
                case 12: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getWalkerSprite());
                        this.tempSprite.setPosition((c - 1) * GameWorld.tileWidth - 4, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 2) * GameWorld.tileHeight - 8);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.walkerSprites.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
            }
        }
    }

    /**
     * Builds a mode-1 level. It fills the chunk ring, clears old sprites, creates the springs and
     * traps that exist from the start, spawns pickups for columns 0..15, and precomputes the coin,
     * prop and hazard tables paintGame draws. Each table is sized by a counting pass and filled by
     * a second pass with the same loops, so both passes must skip the same cells or the fill
     * overruns the array.
     */
    private void buildLevel() {
        this.spawnedCount = 0;
        int numCoins = 0;
        for (int i = 0; i < GameWorld.chunkCount; ++i) {
            fillChunk(i, GameWorld.chunks[i]);
        }
        this.clearLevelSprites();
        for (int c = 0; c < GameWorld.mapColumns; ++c) {
            // Springs come only from code 14 in row mapRows - 2. Each is placed two columns left
            // of its marker plus 8 px, 8 px above the top of row mapRows - 4, appended at the end
            // of the LayerManager and counted in spawnedCount.
            switch (tileAt(c, GameWorld.mapRows - 2)) {
                case 14: {
                    ++this.spawnedCount;
                    try {
                        final SpriteSet set = GameWorld.sprites;
                        if (set.springSprite == null) {
                            set.springSprite = new Sprite(set.getBandoImage(), 55, 55);
                            set.springSprite.setFrameSequence(set.springFrames);
                        }
                        (this.tempSprite = new Sprite(set.springSprite)).setPosition((c - 2) * GameWorld.tileWidth + 8, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (GameWorld.mapRows - 4) * GameWorld.tileHeight - 8);
                        GameWorld.layers.append(this.tempSprite);
                        this.springSprites.addElement(this.tempSprite);
                        break;
                    }
                    catch (Exception ex) {
                        break;
                    }
                }
            }
        }
        // This loop covers the single row mapRows - 4. Each code-6 cell makes a trap one row above
        // it and an ammo-sheet shooter 30 px below the trap, added to their vectors at the same
        // index. The shooter is appended first, so it paints over the trap.
        for (int r = GameWorld.mapRows - 4; r < GameWorld.mapRows - 3; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                if (tileAt(c, r) == 6) {
                    try {
                        final SpriteSet set = GameWorld.sprites;
                        if (set.trapSprite == null) {
                            set.trapSprite = new Sprite(set.getBandoImage(), 55, 55);
                            set.trapSprite.setFrameSequence(set.trapFrames);
                        }
                        (this.tempSprite = new Sprite(set.trapSprite)).setPosition((c - 1) * GameWorld.tileWidth + 3, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        this.trapSprites.addElement(this.tempSprite);
                        final Sprite gun = new Sprite(GameWorld.sprites.getAmmoSprite());
                        gun.setPosition(this.tempSprite.getX(), this.tempSprite.getY() + 30);
                        this.shooterSprites.addElement(gun);
                        GameWorld.layers.append(gun);
                        GameWorld.layers.append(this.tempSprite);
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // Skipping the next column makes a two-cell marker produce one trap, not two.
                    ++c;
                    this.spawnedCount += 2;
                }
            }
        }
        for (int c = 0; c <= 15; ++c) {
            this.spawnColumn(c);
        }
        // Matches the 16 columns just spawned; updateGame continues from column 16.
        this.columnsLoaded = 15;
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                final int type = tileAt(c, r);
                if (type == 1) {
                    ++numCoins;
                }
            }
        }
        this.coinPositions = new int[numCoins][2];
        int coinIndex = 0;
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                final int type = tileAt(c, r);
                if (type == 1) {
                    // Coin images sit 7 px left of and 8 px above their cell.
                    this.coinPositions[coinIndex][0] = c * GameWorld.tileWidth - 7;
                    this.coinPositions[coinIndex][1] = GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + r * GameWorld.tileHeight - 8;
                    ++coinIndex;
                }
            }
        }
        int numEnemies = 0;
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                final int type = tileAt(c, r);
                if (type == 3) {
                    ++numEnemies;
                }
            }
        }
        this.enemyPositions = new int[numEnemies][2];
        this.enemyKinds = new int[numEnemies];
        int enemyIndex = 0;
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                final int type = tileAt(c, r);
                if (type == 3) {
                    // Each prop sits one column left of and two rows above its marker.
                    this.enemyPositions[enemyIndex][0] = (c - 1) * GameWorld.tileWidth;
                    this.enemyPositions[enemyIndex][1] = GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 2) * GameWorld.tileHeight;
                    // nextInt(5) % 3 maps 0..4 to 0, 1, 2, 0, 1, so kinds 0 and 1 each come up 2
                    // times in 5 and kind 2 once in 5.
                    this.enemyKinds[enemyIndex] = GameWorld.random.nextInt(5) % 3;
                    ++enemyIndex;
                }
            }
        }
        int numHazards = 0;
        // Code 7 counts only in row mapRows - 3, while codes 4, 8 and 9 count in every row. Every
        // match skips the next column, exactly as the fill loops below do.
        for (int r = GameWorld.mapRows - 3; r < GameWorld.mapRows - 2; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                final int type = tileAt(c, r);
                if (type == 7) {
                    ++numHazards;
                    ++c;
                }
            }
        }
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                final int type = tileAt(c, r);
                if (type == 4) {
                    ++numHazards;
                    ++c;
                }
                else if (type == 8) {
                    ++numHazards;
                    ++c;
                }
                else if (type == 9) {
                    ++numHazards;
                    ++c;
                }
            }
        }
        this.hazardPositions = new int[numHazards][2];
        this.hazardKinds = new int[numHazards];
        int hazardIndex = 0;
        for (int r = GameWorld.mapRows - 3; r < GameWorld.mapRows - 2; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                final int type = tileAt(c, r);
                if (type == 7) {
                    // Offsets per kind: kind 0 sits one row up, 13 px left of the column before
                    // its marker and 2 px lower; kinds 1..3 sit two rows up with x shifts of 0, -5
                    // and +3.
                    this.hazardPositions[hazardIndex][0] = (c - 1) * GameWorld.tileWidth - 13;
                    this.hazardPositions[hazardIndex][1] = GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight + 2;
                    ++c;
                    this.hazardKinds[hazardIndex] = 0;
                    ++hazardIndex;
                }
            }
        }
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                final int type = tileAt(c, r);
                if (type == 4) {
                    this.hazardPositions[hazardIndex][0] = (c - 1) * GameWorld.tileWidth;
                    this.hazardPositions[hazardIndex][1] = GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 2) * GameWorld.tileHeight;
                    ++c;
                    this.hazardKinds[hazardIndex] = 1;
                    ++hazardIndex;
                }
                else if (type == 8) {
                    this.hazardPositions[hazardIndex][0] = (c - 1) * GameWorld.tileWidth - 5;
                    this.hazardPositions[hazardIndex][1] = GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 2) * GameWorld.tileHeight;
                    ++c;
                    this.hazardKinds[hazardIndex] = 2;
                    ++hazardIndex;
                }
                else if (type == 9) {
                    this.hazardPositions[hazardIndex][0] = (c - 1) * GameWorld.tileWidth + 3;
                    this.hazardPositions[hazardIndex][1] = GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 2) * GameWorld.tileHeight;
                    ++c;
                    this.hazardKinds[hazardIndex] = 3;
                    ++hazardIndex;
                }
            }
        }
    }

    /**
     * Mode-2 counterpart of spawnColumn with its own codes: 38 bounce, 39 ammo, 40 health, 41
     * rocket bonus and 42 coin, plus walkers from 12. Setting spawnedCount to 0 makes every insert
     * land at the end of the LayerManager, so these sprites paint beneath all others.
     */
    private void spawnMode2Column(final int c) {
        this.spawnedCount = 0;
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            final int type = tileAt(c, r);
            switch (type) {
                case 38: {
                    if (r <= GameWorld.mapRows - 4) {
                        try {
                            this.tempSprite = new Sprite(GameWorld.sprites.getBounceSprite());
                            this.tempSprite.setPosition((c - 1) * GameWorld.tileWidth - 4, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 2) * GameWorld.tileHeight - 4);
                            GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                            this.bounceSprites.addElement(this.tempSprite);
                        }
                        catch (Exception ex) {}
                        break;
                    }
                    break;
                }
                case 39: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getAmmoSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.ammoPickups.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 40: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getHealthSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth - 8, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.healthPickups.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 41: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getGunSprite());
                        this.tempSprite.setFrame(0);
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.bonusSprites.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 42: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getCoinSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.coinSprites.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
            }
        }
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            final int type = tileAt(c, r);
            switch (type) {
                case 12: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getWalkerSprite());
                        this.tempSprite.setPosition((c - 1) * GameWorld.tileWidth - 4, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 2) * GameWorld.tileHeight - 8);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.walkerSprites.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
            }
        }
    }

    /**
     * Mode-3 setup: clears level sprites, marks columns 0..15 as loaded and fills the chunk ring.
     * It spawns no objects, so spawnMode3Column adds objects only for columns from 16 on.
     */
    private void resetChunks() {
        this.clearLevelSprites();
        this.columnsLoaded = 15;
        for (int i = 0; i < GameWorld.chunkCount; ++i) {
            fillChunk(i, GameWorld.chunks[i]);
        }
    }

    /**
     * Mode-3 counterpart with codes 34 bounce, 35 ammo, 36 health, 37 rocket bonus and 38 coin,
     * and no walkers. Codes 34..38 are exactly the ones fillChunk blanks in mode 3. Bounces sit
     * one row up and 9 px higher instead of two rows up.
     */
    private void spawnMode3Column(final int c) {
        this.spawnedCount = 0;
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            final int type = tileAt(c, r);
            switch (type) {
                case 34: {
                    if (r <= GameWorld.mapRows - 4) {
                        try {
                            this.tempSprite = new Sprite(GameWorld.sprites.getBounceSprite());
                            this.tempSprite.setPosition((c - 1) * GameWorld.tileWidth - 4, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight - 9);
                            GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                            this.bounceSprites.addElement(this.tempSprite);
                        }
                        catch (Exception ex) {}
                        break;
                    }
                    break;
                }
                case 35: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getAmmoSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.ammoPickups.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 36: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getHealthSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth - 8, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.healthPickups.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 37: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getGunSprite());
                        this.tempSprite.setFrame(0);
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.bonusSprites.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 38: {
                    try {
                        this.tempSprite = new Sprite(GameWorld.sprites.getCoinSprite());
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight);
                        GameWorld.layers.insert(this.tempSprite, GameWorld.layers.getSize() - this.spawnedCount);
                        this.coinSprites.addElement(this.tempSprite);
                    }
                    catch (Exception ex) {}
                    break;
                }
            }
        }
    }

    /**
     * Mode-2 setup: clears sprites, records a swing anchor for every code-36 cell, fills the chunk
     * ring and spawns mode-2 objects for columns 0..15. Counting first sizes hookPoints exactly.
     */
    private void buildHookPoints() {
        this.clearLevelSprites();
        this.columnsLoaded = 15;
        int hookCount = 0;
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                if (tileAt(c, r) == 36) {
                    ++hookCount;
                }
            }
        }
        this.hookPoints = new int[hookCount][2];
        int hookIdx = 0;
        for (int i = 0; i < GameWorld.chunkCount; ++i) {
            fillChunk(i, GameWorld.chunks[i]);
        }
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            for (int c = 0; c < GameWorld.mapColumns; ++c) {
                if (tileAt(c, r) == 36) {
                    // The anchor is the cell's horizontal centre, 4 px below its top. For example,
                    // column 10, row 3 on a 320-pixel screen with 22 rows gives (168, -32 + 48 +
                    // 4) = (168, 20). The row step uses tileWidth, which equals tileHeight at 16.
                    this.hookPoints[hookIdx][0] = c * GameWorld.tileWidth + GameWorld.tileWidth / 2;
                    this.hookPoints[hookIdx][1] = GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + r * GameWorld.tileWidth + 4;
                    ++hookIdx;
                }
            }
        }
        for (int c = 0; c <= 15; ++c) {
            this.spawnMode2Column(c);
        }
    }

    /**
     * Places enemies for map column c from the pool at spawnIndex, creating a new CharacterSprite
     * only once the pool is used up. Enemy markers are 5 in mode 1, 20 in mode 2 and 26 in mode 3;
     * mode 2 also spawns Crawler turrets from 28. Each enemy's bottom is aligned with the marker
     * cell's bottom, 5 px lower in mode 2 and 11 px lower in mode 3.
     */
    private void spawnEnemies(final int c) {
        for (int r = 0; r < GameWorld.mapRows; ++r) {
            if (GameWorld.levelMode == 1) {
                final int type = tileAt(c, r);
                if (type == 5) {
                    if (this.spawnIndex >= this.enemies.size()) {
                        if (!GameWorld.smallScreen) {
                            try {
                                this.tempSprite = new Sprite(GameWorld.sprites.getCuopSprite());
                                // Stage is random below 2 + level / 3: 0..1 on levels 0..2 and
                                // 0..2 on levels 3 and 4.
                                final CharacterSprite e = new CharacterSprite(this.tempSprite, GameWorld.random.nextInt(2 + GameWorld.level / 3));
                                this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - this.tempSprite.getHeight());
                                GameWorld.layers.insert(this.tempSprite, this.spriteLayerBase - 2);
                                this.enemies.addElement(e);
                            }
                            catch (Exception ex) {}
                        }
                        else {
                            try {
                                final CharacterSprite e = new CharacterSprite(GameWorld.random.nextInt(2 + GameWorld.level / 3));
                                this.tempSprite = e.sprite;
                                this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - this.tempSprite.getHeight());
                                GameWorld.layers.insert(this.tempSprite, this.spriteLayerBase - 2);
                                this.enemies.addElement(e);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    else if (!GameWorld.smallScreen) {
                        final CharacterSprite e = (CharacterSprite)this.enemies.elementAt(this.spawnIndex);
                        e.setStage(GameWorld.random.nextInt(2 + GameWorld.level / 3));
                        e.sprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - e.sprite.getHeight());
                    }
                    else {
                        // On small screens the sprite is taken out of layers before setStage and
                        // e.sprite is put back after, so whatever object e.sprite holds after
                        // setStage is the one that gets drawn.
                        final CharacterSprite e = (CharacterSprite)this.enemies.elementAt(this.spawnIndex);
                        GameWorld.layers.remove(e.sprite);
                        e.setStage(GameWorld.random.nextInt(2 + GameWorld.level / 3));
                        GameWorld.layers.insert(e.sprite, this.spriteLayerBase - 2);
                        e.sprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - e.sprite.getHeight());
                    }
                    ++this.spawnIndex;
                }
            }
            else if (GameWorld.levelMode == 2) {
                if (tileAt(c, r) == 20) {
                    if (!GameWorld.smallScreen) {
                        if (this.spawnIndex >= this.enemies.size()) {
                            try {
                                this.tempSprite = new Sprite(GameWorld.sprites.getCuopSprite());
                                // Large screens draw stages below 3 + level / 8: 0..2 on levels
                                // 5..7 and 0..3 on levels 8 and 9. Small screens use 2 + level /
                                // 8.
                                final CharacterSprite e = new CharacterSprite(this.tempSprite, GameWorld.random.nextInt(3 + GameWorld.level / 8));
                                this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - this.tempSprite.getHeight() + 5);
                                GameWorld.layers.insert(this.tempSprite, this.spriteLayerBase - 2);
                                this.enemies.addElement(e);
                            }
                            catch (Exception ex) {}
                        }
                        else {
                            final CharacterSprite e = (CharacterSprite)this.enemies.elementAt(this.spawnIndex);
                            e.setStage(GameWorld.random.nextInt(3 + GameWorld.level / 8));
                            e.sprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - e.sprite.getHeight() + 5);
                        }
                    }
                    else if (this.spawnIndex >= this.enemies.size()) {
                        try {
                            final CharacterSprite e = new CharacterSprite(GameWorld.random.nextInt(2 + GameWorld.level / 8));
                            this.tempSprite = e.sprite;
                            this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - this.tempSprite.getHeight() + 5);
                            GameWorld.layers.insert(this.tempSprite, this.spriteLayerBase - 2);
                            this.enemies.addElement(e);
                        }
                        catch (Exception ex) {}
                    }
                    else {
                        final CharacterSprite e = (CharacterSprite)this.enemies.elementAt(this.spawnIndex);
                        GameWorld.layers.remove(e.sprite);
                        e.setStage(GameWorld.random.nextInt(2 + GameWorld.level / 8));
                        GameWorld.layers.insert(e.sprite, this.spriteLayerBase - 2);
                        e.sprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - e.sprite.getHeight() + 5);
                    }
                    ++this.spawnIndex;
                }
                else if (tileAt(c, r) == 28) {
                    try {
                        final SpriteSet set = GameWorld.sprites;
                        if (set.turretSprite == null) {
                            if (set.turretImage == null) {
                                set.turretImage = Image.createImage("/ca.png");
                            }
                            set.turretSprite = new Sprite(set.turretImage, 27, 27);
                            set.turretSprite.setFrameSequence(set.turretFrames);
                        }
                        this.tempSprite = new Sprite(set.turretSprite);
                        final Crawler turret = new Crawler(this.tempSprite);
                        this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r - 1) * GameWorld.tileHeight + 4);
                        // Turrets are inserted at spriteLayerBase, further back in paint order
                        // than enemies, one row above their marker plus 4 px.
                        GameWorld.layers.insert(this.tempSprite, this.spriteLayerBase);
                        this.turrets.addElement(turret);
                    }
                    catch (Exception ex) {}
                }
            }
            else if (GameWorld.levelMode == 3) {
                if (tileAt(c, r) == 26) {
                    if (!GameWorld.smallScreen) {
                        if (this.spawnIndex >= this.enemies.size()) {
                            try {
                                this.tempSprite = new Sprite(GameWorld.sprites.getCuopSprite());
                                // Large screens draw stages below 4 + level / 13: 0..3 on levels
                                // 10..12 and 0..4 on levels 13 and 14. Small screens use 2 + level
                                // / 13.
                                final CharacterSprite e = new CharacterSprite(this.tempSprite, GameWorld.random.nextInt(4 + GameWorld.level / 13));
                                this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - this.tempSprite.getHeight() + 5 + 6);
                                GameWorld.layers.insert(this.tempSprite, this.spriteLayerBase - 2);
                                this.enemies.addElement(e);
                            }
                            catch (Exception ex) {}
                        }
                        else {
                            final CharacterSprite e = (CharacterSprite)this.enemies.elementAt(this.spawnIndex);
                            e.setStage(GameWorld.random.nextInt(4 + GameWorld.level / 13));
                            e.sprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - e.sprite.getHeight() + 5 + 6);
                        }
                    }
                    else if (this.spawnIndex >= this.enemies.size()) {
                        try {
                            final CharacterSprite e = new CharacterSprite(GameWorld.random.nextInt(2 + GameWorld.level / 13));
                            this.tempSprite = e.sprite;
                            this.tempSprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - this.tempSprite.getHeight() + 5 + 6);
                            GameWorld.layers.insert(this.tempSprite, this.spriteLayerBase - 2);
                            this.enemies.addElement(e);
                        }
                        catch (Exception ex) {}
                    }
                    else {
                        final CharacterSprite e = (CharacterSprite)this.enemies.elementAt(this.spawnIndex);
                        GameWorld.layers.remove(e.sprite);
                        e.setStage(GameWorld.random.nextInt(2 + GameWorld.level / 13));
                        GameWorld.layers.insert(e.sprite, this.spriteLayerBase - 2);
                        e.sprite.setPosition(c * GameWorld.tileWidth, GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + (r + 1) * GameWorld.tileHeight - e.sprite.getHeight() + 5 + 6);
                    }
                    ++this.spawnIndex;
                }
            }
        }
    }

    /**
     * Lets run resume updating and painting. initSprites starts the thread paused, and keyPressed
     * and paintGameOver pause it again.
     */
    final void resume() {
        this.paused = false;
    }

    /**
     * Game loop on its own thread. Each active iteration updates either the menu or the game,
     * paints the matching screen, then waits out the rest of frameDelay. Exceptions from update or
     * paint are printed and the loop goes on; only an interrupt ends it.
     */
    public final void run() {
        final Graphics g = this.getGraphics();
        try {
            while (true) {
                ++this.frameCounter;
                if (!this.paused) {
                    if (this.frameCounter > 1000) {
                        this.frameCounter = 0;
                        Runtime.getRuntime().gc();
                    }
                    final long startFrame = System.currentTimeMillis();
                    try {
                        if (!this.finished) {
                            // Lives start at 3, so the fourth death drives them to -1 and ends the
                            // game.
                            if (GameWorld.lives < 0) {
                                this.finished = true;
                            }
                            else if (this.inMenu) {
                                if (this.rightHeld) {
                                    // Wraps 0..3, so right from 3 gives 0. Held keys are polled
                                    // each frame, so holding right advances the selection once per
                                    // 250 ms menu frame.
                                    this.menuSelection = ++this.menuSelection % 4;
                                }
                                else if (this.leftHeld) {
                                    this.menuSelection--;
                                    if (this.menuSelection == -1) {
                                        this.menuSelection = 3;
                                    }
                                }
                                else if (this.fireHeld && this.inMenu) {
                                    this.inMenu = false;
                                    // 50 ms lets play run at up to 20 frames a second, against 4
                                    // in the menu.
                                    GameWorld.frameDelay = 50;
                                }
                            }
                            else {
                                this.updateGame();
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Painting runs even when the update threw, so a frame still appears; finished
                    // picks the end screen over the game and the menu.
                    try {
                        if (!this.finished) {
                            if (!this.inMenu) {
                                this.paintGame(g);
                            }
                            else {
                                this.paintMenu(g);
                            }
                        }
                        else {
                            this.paintGameOver(g);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    final long useTime = System.currentTimeMillis() - startFrame;
                    // For example, with frameDelay 50 a 12 ms frame waits 38 ms. wait releases the
                    // monitor that the synchronized updateGame also uses. A frame that overruns
                    // only yields.
                    if (useTime < GameWorld.frameDelay) {
                        synchronized (this) {
                            this.wait(GameWorld.frameDelay - useTime);
                        }
                        continue;
                    }
                    Thread.yield();
                }
            }
        }
        catch (InterruptedException ex) {
            return;
        }
    }

    /**
     * Runs one play frame in this order: weapon visibility, input to Player state changes, player
     * physics, level end, death, walkers, weapon placement, enemy moves and attacks, pickups,
     * springs, melon hits, then column streaming. It is synchronized on this, the same monitor run
     * waits on.
     */
    private synchronized void updateGame() {
        // Visibility comes from weaponMode before input is handled, so a mode change made later
        // this frame, such as running out of ammo on a throw, shows on the next frame.
        if (GameWorld.weaponMode == 0) {
            this.weaponSprite.setVisible(false);
            GameWorld.gunSprite.setVisible(false);
        }
        else if (GameWorld.weaponMode == 2) {
            this.weaponSprite.setVisible(true);
            GameWorld.gunSprite.setVisible(false);
        }
        else if (GameWorld.weaponMode == 3) {
            this.weaponSprite.setVisible(false);
            GameWorld.gunSprite.setVisible(true);
            GameWorld.gunSprite.setFrame(1);
        }
        else if (GameWorld.weaponMode == 1) {
            this.weaponSprite.setVisible(false);
            GameWorld.gunSprite.setVisible(true);
            GameWorld.gunSprite.setFrame(0);
        }
        // Jumping right beats jumping left. With neither held, standHeld blocks every other key.
        // Jump combines with at most one of right, left, down or fire. A frame with no handled key
        // gives state 7.
        boolean handled = false;
        if (this.jumpRightHeld) {
            // changeState(2) followed by 5 or 4 combines a jump with a move right or left in one
            // frame.
            this.player.changeState(2);
            this.player.changeState(5);
            GameWorld.facingRight = true;
            handled = true;
        }
        else if (this.jumpLeftHeld) {
            this.player.changeState(2);
            this.player.changeState(4);
            GameWorld.facingRight = false;
            handled = true;
        }
        else if (!this.standHeld) {
            if (this.jumpHeld) {
                this.player.changeState(2);
                handled = true;
            }
            if (this.rightHeld) {
                this.player.changeState(5);
                GameWorld.facingRight = true;
                handled = true;
            }
            else if (this.leftHeld) {
                this.player.changeState(4);
                GameWorld.facingRight = false;
                handled = true;
            }
            else if (this.downHeld) {
                if (GameWorld.isSwinging) {
                    // Dropping off a hook: the player leaves the rope 5 px lower and starts
                    // falling with zero vertical speed.
                    GameWorld.isSwinging = false;
                    this.player.posY += 5;
                    if (!GameWorld.smallScreen) {
                        GameWorld.playerSprite.setFrameSequence(Player.frameSequences[0]);
                    }
                    else {
                        this.player.respawnSprite();
                    }
                    Player.jumpState = Player.FALLING_STATE;
                    this.player.velocityY = 0;
                }
            }
            else if (this.fireHeld) {
                // A throw needs weaponSprite shown (weaponMode 2), no melon already out and no
                // swinging; otherwise fire falls back to changeState(1).
                if (this.weaponSprite.isVisible() && !this.melonSprite.isVisible() && !GameWorld.isSwinging) {
                    this.melonSprite.setVisible(true);
                    --this.ammo;
                    if (this.ammo == 0) {
                        GameWorld.weaponMode = 0;
                    }
                    if (GameWorld.facingRight) {
                        // The melon starts 10 px below the sprite's top, 20 px right of its x when
                        // facing right, or 10 px left of it when facing left.
                        this.melonSprite.setPosition(GameWorld.playerSprite.getX() + 20, GameWorld.playerSprite.getY() + 10);
                    }
                    else {
                        this.melonSprite.setPosition(GameWorld.playerSprite.getX() - 10, GameWorld.playerSprite.getY() + 10);
                    }
                    if (Player.jumpState == Player.RISING_STATE || Player.jumpState == Player.FALLING_STATE) {
                        GameWorld.strongAttack = true;
                    }
                    // The assignment records the throw direction for checkMelonHits and picks the
                    // transform.
                    if (GameWorld.lastFacingRight = GameWorld.facingRight) {
                        this.melonSprite.setTransform(Sprite.TRANS_NONE);
                    }
                    else {
                        this.melonSprite.setTransform(Sprite.TRANS_MIRROR);
                    }
                    if (GameWorld.strongAttack) {
                        // Airborne throws run AnimationTask mode 3 and ground throws mode 5, both
                        // starting now and repeating every 50 ms. While strongAttack is set,
                        // checkMelonHits also deals 55 damage instead of 32.
                        this.timer.scheduleAtFixedRate(new AnimationTask(this, this.melonSprite, 3), 0L, 50L);
                    }
                    else {
                        this.timer.scheduleAtFixedRate(new AnimationTask(this, this.melonSprite, 5), 0L, 50L);
                    }
                }
                else {
                    this.player.changeState(1);
                    handled = true;
                }
            }
        }
        if (!handled) {
            this.player.changeState(7);
        }
        // Player physics run only while its sprite shows, so they stop during the death explosion.
        if (GameWorld.playerSprite.isVisible()) {
            this.player.update();
        }
        // Level end needs the player within the last three columns and every spring and bounce
        // sprite used up. For example, with 200 columns it triggers at x >= 197 * 16 = 3152.
        if (GameWorld.playerSprite.getX() >= (GameWorld.mapColumns - 3) * GameWorld.tileWidth && this.springSprites.isEmpty() && this.bounceSprites.isEmpty()) {
            GameWorld.frameDelay = 250;
            this.inMenu = true;
            this.player.setPosition(0, 0);
            // won is set only here, after the 15th level; it makes paintGameOver show
            // labels[9].
            if (++GameWorld.level > 14) {
                this.won = true;
                this.finished = true;
            }
            else {
                // The next frame shows the shop, and the new level is already built behind it.
                this.loadLevel();
            }
        }
        // The sprite is hidden right after, so one death costs exactly one life even if dead stays
        // true over later frames.
        if (this.player.dead && GameWorld.playerSprite.isVisible()) {
            --GameWorld.lives;
            if (GameWorld.isSwinging) {
                GameWorld.isSwinging = false;
                this.player.posY += 5;
            }
            try {
                GameWorld.playerSprite.setVisible(false);
                this.explosionSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - this.explosionSprite.getWidth() / 2, GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() / 2 - this.explosionSprite.getHeight() / 2);
                this.explosionSprite.setVisible(true);
                // The explosion is centred on the player and runs AnimationTask mode 6 after 100
                // ms, then every 100 ms.
                this.timer.scheduleAtFixedRate(new AnimationTask(this, this.explosionSprite, 6), 100L, 100L);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.updateWalkers();
        // Keeps the held weapon beside the player, mirrored when facing left, with different
        // offsets while rising or falling.
        if (GameWorld.facingRight) {
            if (this.weaponSprite.isVisible()) {
                this.weaponSprite.setTransform(Sprite.TRANS_NONE);
                this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 12, GameWorld.playerSprite.getY());
                if (Player.jumpState == Player.RISING_STATE || Player.jumpState == Player.FALLING_STATE) {
                    if (this.player.sprite.getFrame() == 0) {
                        this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 21, GameWorld.playerSprite.getY() + 2);
                    }
                    else if (this.player.sprite.getFrame() == 0) {
                        this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 21, GameWorld.playerSprite.getY() + 2);
                    }
                    else {
                        this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 21, GameWorld.playerSprite.getY() + 2);
                    }
                }
            }
            else if (GameWorld.gunSprite.isVisible()) {
                GameWorld.gunSprite.setTransform(Sprite.TRANS_NONE);
                GameWorld.gunSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 9, GameWorld.playerSprite.getY() + 2);
                if (Player.jumpState == Player.RISING_STATE || Player.jumpState == Player.FALLING_STATE) {
                    if (this.player.sprite.getFrame() == 0) {
                        GameWorld.gunSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 6, GameWorld.playerSprite.getY() - 3);
                    }
                    else if (this.player.sprite.getFrame() == 1) {
                        GameWorld.gunSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 6, GameWorld.playerSprite.getY() - 3);
                    }
                    else {
                        GameWorld.gunSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 6, GameWorld.playerSprite.getY() - 3);
                    }
                }
            }
        }
        else if (this.weaponSprite.isVisible()) {
            this.weaponSprite.setTransform(Sprite.TRANS_MIRROR);
            this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + 7, GameWorld.playerSprite.getY());
            if (Player.jumpState == Player.RISING_STATE || Player.jumpState == Player.FALLING_STATE) {
                if (this.player.sprite.getFrame() == 0) {
                    this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + 16, GameWorld.playerSprite.getY() + 2);
                }
                else if (this.player.sprite.getFrame() == 0) {
                    this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + 16, GameWorld.playerSprite.getY() + 2);
                }
                else {
                    this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + 16, GameWorld.playerSprite.getY() + 2);
                }
            }
        }
        else if (GameWorld.gunSprite.isVisible()) {
            GameWorld.gunSprite.setTransform(Sprite.TRANS_MIRROR);
            GameWorld.gunSprite.setPosition(GameWorld.playerSprite.getX() + 3, GameWorld.playerSprite.getY() + 2);
            if (Player.jumpState == Player.RISING_STATE || Player.jumpState == Player.FALLING_STATE) {
                if (this.player.sprite.getFrame() != 0) {
                    this.player.sprite.getFrame();
                }
                GameWorld.gunSprite.setPosition(GameWorld.playerSprite.getX() + 1, GameWorld.playerSprite.getY() - 3);
            }
        }
        // While hitFlash is set, weaponSprite is moved to a fixed offset from the player, after
        // the placement above.
        if (GameWorld.hitFlash) {
            if (GameWorld.facingRight) {
                this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + GameWorld.playerSprite.getWidth() / 2 - 15, GameWorld.playerSprite.getY() + 2);
            }
            else {
                this.weaponSprite.setPosition(GameWorld.playerSprite.getX() + 10, GameWorld.playerSprite.getY() + 2);
            }
        }
        // Only the first nearby enemy whose tryAttack returns true attacks this frame;
        // updateMovement still runs for every visible enemy.
        boolean isAttacking = false;
        for (int j = this.enemies.size() - 1; j > -1; --j) {
            final CharacterSprite enemy = (CharacterSprite)this.enemies.elementAt(j);
            if (enemy.sprite.isVisible()) {
                enemy.updateMovement(GameWorld.playerSprite, this.player);
                // Nearby means overlapping half a screen on either side of the player. For
                // example, posX 500 on a 240-pixel screen covers enemies with x < 620 and right
                // edge > 380.
                if (!isAttacking && enemy.sprite.getX() < this.player.getPosX() + GameWorld.screenWidth / 2 && enemy.sprite.getX() + enemy.sprite.getWidth() > this.player.getPosX() - GameWorld.screenWidth / 2) {
                    isAttacking = enemy.tryAttack(GameWorld.playerSprite, this.player);
                }
            }
        }
        // Every visible nearby enemy then gets strikeTarget, whether or not its tryAttack was
        // called.
        for (int j = this.enemies.size() - 1; j > -1; --j) {
            final CharacterSprite enemy = (CharacterSprite)this.enemies.elementAt(j);
            if (enemy.sprite.isVisible() && enemy.sprite.getX() < this.player.getPosX() + GameWorld.screenWidth / 2 && enemy.sprite.getX() + enemy.sprite.getWidth() > this.player.getPosX() - GameWorld.screenWidth / 2) {
                enemy.strikeTarget(this.player);
            }
        }
        // Enemies with a negative health are killed. Walking backwards keeps the indices valid.
        for (int i = this.enemies.size() - 1; i > -1; --i) {
            final CharacterSprite enemy = (CharacterSprite)this.enemies.elementAt(i);
            if (enemy.sprite.isVisible() && enemy.health < 0) {
                this.killEnemy(enemy, i);
            }
        }
        for (int i = this.ammoPickups.size() - 1; i > -1; --i) {
            this.tempSprite = (Sprite)this.ammoPickups.elementAt(i);
            if (this.tempSprite.getFrameSequenceLength() > 2 && this.animTick > 2) {
                this.tempSprite.nextFrame();
            }
            // Collection rule shared by the pickup loops below: a pixel-level collision, with the
            // player's feet no more than 3 px below the pickup's bottom. For example, with a
            // pickup bottom at 200, feet at 202 collect it and feet at 205 do not.
            if (this.tempSprite.collidesWith(GameWorld.playerSprite, true) && GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() - this.tempSprite.getY() - this.tempSprite.getHeight() <= 3) {
                this.tempSprite.setVisible(false);
                GameWorld.layers.remove(this.tempSprite);
                this.ammoPickups.removeElement(this.tempSprite);
                // Shares the cap of 9 that the shop also enforces.
                if (this.ammo < 9) {
                    ++this.ammo;
                }
            }
        }
        for (int i = this.plainSprites.size() - 1; i > -1; --i) {
            this.tempSprite = (Sprite)this.plainSprites.elementAt(i);
            if (this.tempSprite.getFrameSequenceLength() > 1 && this.animTick > 2) {
                this.tempSprite.nextFrame();
            }
            if (this.tempSprite.collidesWith(GameWorld.playerSprite, true) && GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() - this.tempSprite.getY() - this.tempSprite.getHeight() <= 3) {
                this.tempSprite.setVisible(false);
                GameWorld.layers.remove(this.tempSprite);
                this.plainSprites.removeElement(this.tempSprite);
            }
        }
        for (int i = this.spikeSprites.size() - 1; i > -1; --i) {
            this.tempSprite = (Sprite)this.spikeSprites.elementAt(i);
            if (this.tempSprite.getFrameSequenceLength() > 1 && this.animTick > 2) {
                this.tempSprite.nextFrame();
            }
            if (this.tempSprite.collidesWith(GameWorld.playerSprite, true) && GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() - this.tempSprite.getY() - this.tempSprite.getHeight() <= 3) {
                this.tempSprite.setVisible(false);
                GameWorld.layers.remove(this.tempSprite);
                this.spikeSprites.removeElement(this.tempSprite);
            }
        }
        for (int i = this.healthPickups.size() - 1; i > -1; --i) {
            this.tempSprite = (Sprite)this.healthPickups.elementAt(i);
            if (this.tempSprite.getFrameSequenceLength() > 1 && this.animTick > 2) {
                this.tempSprite.nextFrame();
            }
            // Health is collected only while the player is below maxHealth, so a full player
            // passes through it and it stays.
            if (this.tempSprite.collidesWith(GameWorld.playerSprite, true) && GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() - this.tempSprite.getY() - this.tempSprite.getHeight() <= 3 && this.player.health < this.player.maxHealth) {
                this.tempSprite.setVisible(false);
                GameWorld.layers.remove(this.tempSprite);
                this.healthPickups.removeElement(this.tempSprite);
                this.player.heal(GameWorld.healAmount);
            }
        }
        for (int i = this.coinSprites.size() - 1; i > -1; --i) {
            this.tempSprite = (Sprite)this.coinSprites.elementAt(i);
            if (this.tempSprite.getFrameSequenceLength() > 1 && this.animTick > 2) {
                this.tempSprite.nextFrame();
            }
            if (this.tempSprite.collidesWith(GameWorld.playerSprite, true) && GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() - this.tempSprite.getY() - this.tempSprite.getHeight() <= 3) {
                this.tempSprite.setVisible(false);
                GameWorld.layers.remove(this.tempSprite);
                this.coinSprites.removeElement(this.tempSprite);
                this.score += GameWorld.pointsPerCoin;
            }
        }
        for (int i = this.goldSprites.size() - 1; i > -1; --i) {
            this.tempSprite = (Sprite)this.goldSprites.elementAt(i);
            if (this.tempSprite.getFrameSequenceLength() > 1 && this.animTick > 2) {
                this.tempSprite.nextFrame();
            }
            if (this.tempSprite.collidesWith(GameWorld.playerSprite, true) && GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() - this.tempSprite.getY() - this.tempSprite.getHeight() <= 3) {
                this.tempSprite.setVisible(false);
                GameWorld.layers.remove(this.tempSprite);
                this.goldSprites.removeElement(this.tempSprite);
                this.score += GameWorld.pointsPerCoin;
            }
        }
        for (int i = this.bonusSprites.size() - 1; i > -1; --i) {
            this.tempSprite = (Sprite)this.bonusSprites.elementAt(i);
            if (this.tempSprite.collidesWith(GameWorld.playerSprite, true) && GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() - this.tempSprite.getY() - this.tempSprite.getHeight() <= 3) {
                this.tempSprite.setVisible(false);
                GameWorld.layers.remove(this.tempSprite);
                this.bonusSprites.removeElement(this.tempSprite);
                // A rocket bonus adds 10 rockets.
                GameWorld.rockets += 10;
            }
        }
        // collidesWith ignores hidden sprites, so a shooter already taken cannot trigger again.
        // Each one lowers shooterRespawns; while some remain, AnimationTask mode 1 is scheduled
        // after 10 s. The trap at the same index plays mode 2.
        for (int i = this.shooterSprites.size() - 1; i > -1; --i) {
            this.tempSprite = (Sprite)this.shooterSprites.elementAt(i);
            if (this.tempSprite.getFrameSequenceLength() > 2 && this.animTick > 2) {
                this.tempSprite.nextFrame();
            }
            if (this.tempSprite.collidesWith(GameWorld.playerSprite, true) && this.tempSprite.isVisible() && GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight() - this.tempSprite.getY() - this.tempSprite.getHeight() <= 3) {
                this.tempSprite.setVisible(false);
                --this.shooterRespawns;
                this.tempSprite = (Sprite)this.shooterSprites.elementAt(i);
                if (this.shooterRespawns > 0) {
                    this.timer.scheduleAtFixedRate(new AnimationTask(this, this.tempSprite, 1), 10000L, 1L);
                }
                // Uses the trap at the shooter's index, relying on the pairing buildLevel set up.
                this.tempSprite = (Sprite)this.trapSprites.elementAt(i);
                this.timer.scheduleAtFixedRate(new AnimationTask(this, this.tempSprite, 2), 0L, 100L);
                if (this.ammo < 9) {
                    ++this.ammo;
                }
            }
        }
        if (this.animTick > 2) {
            this.animTick = 0;
        }
        ++this.animTick;
        for (int i = this.springSprites.size() - 1; i > -1; --i) {
            final Sprite spring = (Sprite)this.springSprites.elementAt(i);
            // Triggers when the player's feet are within 5 px of the spring's bottom edge. The
            // spring is then removed for good and smoke plays with AnimationTask mode 7 every 150
            // ms.
            if (spring.collidesWith(GameWorld.playerSprite, true) && this.player.getPosY() + this.player.getSpriteHeight() < spring.getY() + spring.getHeight() + 5 && this.player.getPosY() + this.player.getSpriteHeight() > spring.getY() + spring.getHeight() - 5) {
                this.smokeSprite.setVisible(true);
                this.smokeSprite.setPosition(spring.getX(), spring.getY());
                this.timer.scheduleAtFixedRate(new AnimationTask(this, this.smokeSprite, 7), 0L, 150L);
                spring.setVisible(false);
                this.springSprites.removeElementAt(i);
                GameWorld.layers.remove(spring);
            }
        }
        // Bounce sprites work the same way with smoke mode 8. Level end requires both lists to be
        // empty, so every spring and bounce must be triggered.
        for (int i = this.bounceSprites.size() - 1; i > -1; --i) {
            final Sprite bounce = (Sprite)this.bounceSprites.elementAt(i);
            if (bounce.collidesWith(GameWorld.playerSprite, true) && this.player.getPosY() + this.player.getSpriteHeight() < bounce.getY() + bounce.getHeight() + 5 && this.player.getPosY() + this.player.getSpriteHeight() > bounce.getY() + bounce.getHeight() - 5) {
                this.smokeSprite.setVisible(true);
                this.smokeSprite.setPosition(bounce.getX(), bounce.getY());
                this.timer.scheduleAtFixedRate(new AnimationTask(this, this.smokeSprite, 8), 0L, 150L);
                bounce.setVisible(false);
                this.bounceSprites.removeElementAt(i);
                GameWorld.layers.remove(bounce);
            }
        }
        this.checkMelonHits();
        if (GameWorld.levelMode == 1) {
            // Streams at most one column per frame once the view's right edge reaches
            // columnsLoaded. For example, on a 240-pixel screen with columnsLoaded 15, column 16
            // loads once sprite x reaches 15 * 16 - 120 = 120.
            if ((GameWorld.playerSprite.getX() + GameWorld.screenWidth / 2) / GameWorld.tileWidth >= this.columnsLoaded) {
                ++this.columnsLoaded;
                if (this.columnsLoaded < GameWorld.mapColumns) {
                    this.spawnColumn(this.columnsLoaded);
                    this.spawnEnemies(this.columnsLoaded);
                }
            }
        }
        else if (GameWorld.levelMode == 2) {
            // Modes 2 and 3 also update turrets each frame, before streaming; in these modes
            // enemies are spawned before objects.
            this.fireTurrets();
            if ((GameWorld.playerSprite.getX() + GameWorld.screenWidth / 2) / GameWorld.tileWidth >= this.columnsLoaded) {
                ++this.columnsLoaded;
                if (this.columnsLoaded < GameWorld.mapColumns) {
                    this.spawnEnemies(this.columnsLoaded);
                    this.spawnMode2Column(this.columnsLoaded);
                }
            }
        }
        else if (GameWorld.levelMode == 3) {
            this.fireTurrets();
            if ((GameWorld.playerSprite.getX() + GameWorld.screenWidth / 2) / GameWorld.tileWidth >= this.columnsLoaded) {
                ++this.columnsLoaded;
                if (this.columnsLoaded < GameWorld.mapColumns) {
                    this.spawnEnemies(this.columnsLoaded);
                    this.spawnMode3Column(this.columnsLoaded);
                }
            }
        }
        // Small-screen player sprites face left by mirroring their transform.
        if (GameWorld.smallScreen) {
            if (GameWorld.facingRight) {
                GameWorld.playerSprite.setTransform(Sprite.TRANS_NONE);
            }
            else {
                GameWorld.playerSprite.setTransform(Sprite.TRANS_MIRROR);
            }
        }
    }

    /**
     * Centres the view on the player within the map. Horizontally it is 0 until sprite x reaches
     * half a screen, then follows posX, and it keeps its last value once the right half-screen
     * passes the map end.
     */
    private void updateCamera() {
        if (GameWorld.playerSprite.getX() - GameWorld.screenWidth / 2 >= 0) {
            if (GameWorld.playerSprite.getX() + GameWorld.screenWidth / 2 < GameWorld.mapColumns * GameWorld.tileWidth) {
                this.cameraX = this.player.getPosX() - GameWorld.screenWidth / 2;
            }
        }
        else {
            this.cameraX = 0;
        }
        // Vertically the map spans upward from y = screenHeight - 16 * mapRows to the screen
        // bottom. For example, on a 320-pixel screen with 22 rows, sprite y greater than 160 gives
        // 0, y from 129 to 160 gives posY - 160, and y of 128 or less clamps to -352 + 320 = -32,
        // the map top.
        if (GameWorld.playerSprite.getY() - GameWorld.screenHeight / 2 <= 0) {
            if (GameWorld.playerSprite.getY() - 3 * GameWorld.screenHeight / 2 > -GameWorld.mapRows * GameWorld.tileWidth) {
                this.cameraY = this.player.getPosY() - GameWorld.screenHeight / 2;
            }
            else {
                this.cameraY = -GameWorld.mapRows * GameWorld.tileWidth + GameWorld.screenHeight;
            }
        }
        else {
            this.cameraY = 0;
        }
    }

    /**
     * Moves every slot to screen coordinates and paints only those whose x lies between
     * -chunkCount * 16 and the screen width, for example -288 to 240 on a 240-pixel screen. Chunks
     * paint before the LayerManager, so every sprite appears over the map.
     */
    private void paintChunks(final Graphics g) {
        for (int i = 0; i < GameWorld.chunkCount; ++i) {
            GameWorld.chunks[i].setPosition(GameWorld.chunkX[i] - this.cameraX, GameWorld.chunkY[i] - this.cameraY);
            if (GameWorld.chunkX[i] - this.cameraX < GameWorld.screenWidth && GameWorld.chunkX[i] - this.cameraX > -GameWorld.chunkCount * GameWorld.tileWidth) {
                GameWorld.chunks[i].paint(g);
            }
        }
    }

    /**
     * Paints one play frame: clears to black, paints the mode's world view, then the HUD, and
     * flushes. In mode 2 it also advances the pendulum, places a swinging player and detects hook
     * grabs, so these happen once per painted frame.
     */
    private void paintGame(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Mode 1 draws chunks, then hazard props, enemy props and coins directly with camera
        // offsets, and the LayerManager last so its sprites cover them.
        if (GameWorld.levelMode == 1) {
            this.updateCamera();
            this.paintChunks(g);
            for (int j = 0; j < this.hazardPositions.length; ++j) {
                switch (this.hazardKinds[j]) {
                    case 0: {
                        // An item is drawn only when its x lies between one sprite width left of
                        // the screen and the screen's right edge.
                        if (this.hazardPositions[j][0] - this.cameraX > -this.hazardSprite.getWidth() && this.hazardPositions[j][0] - this.cameraX < GameWorld.screenWidth) {
                            this.hazardSprite.setPosition(this.hazardPositions[j][0] - this.cameraX, this.hazardPositions[j][1] - this.cameraY);
                            this.hazardSprite.setFrame(2);
                            this.hazardSprite.paint(g);
                        }
                        break;
                    }
                    case 1: {
                        if (this.hazardPositions[j][0] - this.cameraX > -this.hazardSprite.getWidth() && this.hazardPositions[j][0] - this.cameraX < GameWorld.screenWidth) {
                            this.hazardSprite.setPosition(this.hazardPositions[j][0] - this.cameraX, this.hazardPositions[j][1] - this.cameraY);
                            this.hazardSprite.setFrame(3);
                            this.hazardSprite.paint(g);
                        }
                        break;
                    }
                    case 2: {
                        if (this.hazardPositions[j][0] - this.cameraX > -this.hazardSprite.getWidth() && this.hazardPositions[j][0] - this.cameraX < GameWorld.screenWidth) {
                            this.hazardSprite.setPosition(this.hazardPositions[j][0] - this.cameraX, this.hazardPositions[j][1] - this.cameraY);
                            this.hazardSprite.setFrame(8);
                            this.hazardSprite.paint(g);
                        }
                        break;
                    }
                    case 3: {
                        if (this.hazardPositions[j][0] - this.cameraX > -this.hazardSprite.getWidth() && this.hazardPositions[j][0] - this.cameraX < GameWorld.screenWidth) {
                            this.hazardSprite.setPosition(this.hazardPositions[j][0] - this.cameraX, this.hazardPositions[j][1] - this.cameraY);
                            this.hazardSprite.setFrame(7);
                            this.hazardSprite.paint(g);
                        }
                        break;
                    }
                }
            }
            for (int j = 0; j < this.enemyPositions.length; ++j) {
                switch (this.enemyKinds[j]) {
                    case 0: {
                        if (this.enemyPositions[j][0] - this.cameraX > -this.hazardSprite.getWidth() && this.enemyPositions[j][0] - this.cameraX < GameWorld.screenWidth) {
                            this.hazardSprite.setPosition(this.enemyPositions[j][0] - this.cameraX, this.enemyPositions[j][1] - this.cameraY);
                            this.hazardSprite.setFrame(4);
                            this.hazardSprite.paint(g);
                        }
                        break;
                    }
                    case 1: {
                        if (this.enemyPositions[j][0] - this.cameraX > -this.hazardSprite.getWidth() && this.enemyPositions[j][0] - this.cameraX < GameWorld.screenWidth) {
                            this.hazardSprite.setPosition(this.enemyPositions[j][0] - this.cameraX, this.enemyPositions[j][1] - this.cameraY);
                            this.hazardSprite.setFrame(5);
                            this.hazardSprite.paint(g);
                        }
                        break;
                    }
                    case 2: {
                        if (this.enemyPositions[j][0] - this.cameraX > -this.hazardSprite.getWidth() && this.enemyPositions[j][0] - this.cameraX < GameWorld.screenWidth) {
                            this.hazardSprite.setPosition(this.enemyPositions[j][0] - this.cameraX, this.enemyPositions[j][1] - this.cameraY);
                            this.hazardSprite.setFrame(6);
                            this.hazardSprite.paint(g);
                        }
                        break;
                    }
                }
            }
            for (int j = this.coinPositions.length - 1; j >= 0; --j) {
                if (this.coinPositions[j][0] - this.cameraX > -this.coinImage.getWidth() && this.coinPositions[j][0] - this.cameraX < GameWorld.screenWidth) {
                    g.drawImage(this.coinImage, this.coinPositions[j][0] - this.cameraX, this.coinPositions[j][1] - this.cameraY, Graphics.TOP | Graphics.LEFT);
                }
            }
            GameWorld.layers.setViewWindow(this.cameraX, this.cameraY, GameWorld.screenWidth, GameWorld.screenHeight);
            GameWorld.layers.paint(g, 0, 0);
        }
        else if (GameWorld.levelMode == 2) {
            // Pendulum offset of the hook points, read from the sine table
            this.swingX = this.swingSign * (int)(this.swingLength * this.sinTable[this.swingIndex]);
            // From the start, swingIndex 5 gives swingX = 110 * 0.5 = 55 and swingY = (int)(110 *
            // sinTable[12]) = 99.
            this.swingY = (int)(this.swingLength * this.sinTable[this.sinTable.length - 1 - this.swingIndex]);
            // swingIndex climbs to 12 (18 - 1 - 5), turns, falls back to 0, then turns again and
            // flips swingSign, so the rope swings out and back on one side, then on the other. At
            // 12, swingX = (int)(110 * sinTable[12]) = 99 and swingY = 55.
            if (this.swingStep > 0) {
                if (this.swingIndex < this.sinTable.length - 1 - 5) {
                    this.swingIndex += this.swingStep;
                }
                else {
                    this.swingStep = -this.swingStep;
                }
            }
            else if (this.swingIndex > 0) {
                this.swingIndex += this.swingStep;
            }
            else {
                this.swingStep = -this.swingStep;
                this.swingSign = -this.swingSign;
            }
            // Bend of the rope: 0 at swingIndex 0 and 4 at swingIndex 12 (24 / 5).
            final int sag = 2 * this.swingIndex / 5;
            // The held weapons are hidden just before drawing; updateGame sets them from
            // weaponMode every frame, so they return once swinging ends.
            if (GameWorld.isSwinging) {
                GameWorld.gunSprite.setVisible(false);
                this.weaponSprite.setVisible(false);
                final int hx = this.hookPoints[this.hookIndex][0];
                final int hy = this.hookPoints[this.hookIndex][1];
                if (!GameWorld.smallScreen) {
                    this.player.sprite.setFrameSequence(new int[]{25});
                }
                else {
                    this.player.respawnSprite();
                    GameWorld.playerSprite.setFrameSequence(new int[]{0});
                }
                // The player hangs at the rope end, shifted 19 px left when facing right or 30 px
                // left when facing left, and 3 px up. sag pulls that end back toward the anchor's
                // vertical and lowers it.
                if (GameWorld.facingRight) {
                    GameWorld.playerSprite.setTransform(Sprite.TRANS_NONE);
                    if (this.swingX < 0) {
                        this.player.setPosition(hx + this.swingX + sag * 2 - 19, hy + this.swingY + sag - 3);
                    }
                    else {
                        this.player.setPosition(hx + this.swingX - sag * 2 - 19, hy + this.swingY + sag - 3);
                    }
                }
                else {
                    GameWorld.playerSprite.setTransform(Sprite.TRANS_MIRROR);
                    if (this.swingX < 0) {
                        this.player.setPosition(hx + this.swingX + sag * 2 - 30, hy + this.swingY + sag - 3);
                    }
                    else {
                        this.player.setPosition(hx + this.swingX - sag * 2 - 30, hy + this.swingY + sag - 3);
                    }
                }
            }
            this.updateCamera();
            this.paintChunks(g);
            GameWorld.layers.setViewWindow(this.cameraX, this.cameraY, GameWorld.screenWidth, GameWorld.screenHeight);
            GameWorld.layers.paint(g, 0, 0);
            // Built around hookImage and used only as the grab-test target below.
            this.hookSprite = new Sprite(this.hookImage);
            if (this.hookPoints != null) {
                for (int p = 0; p < this.hookPoints.length; ++p) {
                    final int hx = this.hookPoints[p][0];
                    final int hy = this.hookPoints[p][1];
                    // A hook is handled when its swing range overlaps half a screen on either side
                    // of the player.
                    if (hx - this.swingLength <= this.player.getPosX() + GameWorld.screenWidth / 2 && hx + this.swingLength >= this.player.getPosX() - GameWorld.screenWidth / 2) {
                        if (!GameWorld.isSwinging) {
                            if (this.swingX < 0) {
                                this.hookSprite.setPosition(hx + this.swingX + sag * 2 - this.hookSprite.getWidth() / 2, hy + this.swingY + sag - this.hookSprite.getHeight() / 2);
                            }
                            else {
                                this.hookSprite.setPosition(hx + this.swingX - sag * 2 - this.hookSprite.getWidth() / 2, hy + this.swingY + sag - this.hookSprite.getHeight() / 2);
                            }
                            // The grab is detected after this frame's player placement above, so
                            // the player snaps to the rope from the next painted frame.
                            if (!GameWorld.isSwinging && this.player.sprite.collidesWith(this.hookSprite, true)) {
                                GameWorld.isSwinging = true;
                                this.hookIndex = p;
                            }
                        }
                        // The rope is drawn three times in different colours at x offsets 0, +1
                        // and -1. Each pass has three segments through the points at one and two
                        // thirds of the swing offset, with the outer joints bent by sag.
                        g.setColor(4227144);
                        g.drawLine(hx - this.cameraX, hy - this.cameraY, hx + this.swingX / 3 - this.cameraX, hy + this.swingY / 3 - this.cameraY);
                        if (this.swingX < 0) {
                            g.drawLine(hx + this.swingX / 3 - this.cameraX, hy + this.swingY / 3 - this.cameraY, hx + 2 * this.swingX / 3 - this.cameraX + sag, hy + 2 * this.swingY / 3 - this.cameraY);
                            g.drawLine(hx + 2 * this.swingX / 3 - this.cameraX + sag, hy + 2 * this.swingY / 3 - this.cameraY, hx + this.swingX - this.cameraX + sag * 2, hy + this.swingY + sag - this.cameraY);
                        }
                        else {
                            g.drawLine(hx + this.swingX / 3 - this.cameraX, hy + this.swingY / 3 - this.cameraY, hx + 2 * this.swingX / 3 - this.cameraX - sag, hy + 2 * this.swingY / 3 - this.cameraY);
                            g.drawLine(hx + 2 * this.swingX / 3 - this.cameraX - sag, hy + 2 * this.swingY / 3 - this.cameraY, hx + this.swingX - this.cameraX - sag * 2, hy + this.swingY + sag - this.cameraY);
                        }
                        g.setColor(1599528);
                        g.drawLine(hx - this.cameraX + 1, hy - this.cameraY, hx + this.swingX / 3 - this.cameraX + 1, hy + this.swingY / 3 - this.cameraY);
                        if (this.swingX < 0) {
                            g.drawLine(hx + this.swingX / 3 - this.cameraX + 1, hy + this.swingY / 3 - this.cameraY, hx + 2 * this.swingX / 3 - this.cameraX + sag + 1, hy + 2 * this.swingY / 3 - this.cameraY);
                            g.drawLine(hx + 2 * this.swingX / 3 - this.cameraX + sag + 1, hy + 2 * this.swingY / 3 - this.cameraY, hx + this.swingX - this.cameraX + sag * 2 + 1, hy + this.swingY + sag - this.cameraY);
                        }
                        else {
                            g.drawLine(hx + this.swingX / 3 - this.cameraX + 1, hy + this.swingY / 3 - this.cameraY, hx + 2 * this.swingX / 3 - this.cameraX - sag + 1, hy + 2 * this.swingY / 3 - this.cameraY);
                            g.drawLine(hx + 2 * this.swingX / 3 - this.cameraX - sag + 1, hy + 2 * this.swingY / 3 - this.cameraY, hx + this.swingX - this.cameraX - sag * 2 + 1, hy + this.swingY + sag - this.cameraY);
                        }
                        g.setColor(16384);
                        g.drawLine(hx - this.cameraX - 1, hy - this.cameraY, hx + this.swingX / 3 - this.cameraX - 1, hy + this.swingY / 3 - this.cameraY);
                        if (this.swingX < 0) {
                            g.drawLine(hx + this.swingX / 3 - this.cameraX - 1, hy + this.swingY / 3 - this.cameraY, hx + 2 * this.swingX / 3 - this.cameraX + sag - 1, hy + 2 * this.swingY / 3 - this.cameraY);
                            g.drawLine(hx + 2 * this.swingX / 3 - this.cameraX + sag - 1, hy + 2 * this.swingY / 3 - this.cameraY, hx + this.swingX - this.cameraX + sag * 2 - 1, hy + this.swingY + sag - this.cameraY);
                            g.drawImage(this.hookImage, hx + this.swingX - this.cameraX + sag * 2 - this.hookImage.getWidth() / 2, hy + this.swingY + sag - this.hookImage.getHeight() / 2 - this.cameraY, Graphics.TOP | Graphics.LEFT);
                        }
                        else {
                            g.drawLine(hx + this.swingX / 3 - this.cameraX - 1, hy + this.swingY / 3 - this.cameraY, hx + 2 * this.swingX / 3 - this.cameraX - sag - 1, hy + 2 * this.swingY / 3 - this.cameraY);
                            g.drawLine(hx + 2 * this.swingX / 3 - this.cameraX - sag - 1, hy + 2 * this.swingY / 3 - this.cameraY, hx + this.swingX - this.cameraX - sag * 2 - 1, hy + this.swingY + sag - this.cameraY);
                            g.drawImage(this.hookImage, hx + this.swingX - this.cameraX - sag * 2 - this.hookImage.getWidth() / 2, hy + this.swingY + sag - this.hookImage.getHeight() / 2 - this.cameraY, Graphics.TOP | Graphics.LEFT);
                        }
                        // The hook image is also drawn at the two rope joints, 4 px left of each.
                        g.drawImage(this.hookImage, hx - this.cameraX + (this.swingX << 1) / 3 - 4, hy + (this.swingY << 1) / 3 - this.cameraY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.hookImage, hx - this.cameraX + this.swingX / 3 - 4, hy + this.swingY / 3 - this.cameraY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        else if (GameWorld.levelMode == 3) {
            this.paintWorld(g);
        }
        g.setColor(16724787);
        // Health bar at (50, 5), 4 px high: the filled width is current health and the outline
        // width is maxHealth.
        g.fillRect(50, 5, this.player.getHealth(), 4);
        g.setColor(16777215);
        g.drawRect(50, 5, this.player.maxHealth, 4);
        // hudIcons frame 1 is painted at the top left, where the lives count is written, and frame
        // 0 at the top right.
        this.hudIcons.setPosition(0, 0);
        this.hudIcons.setFrameSequence(new int[]{1});
        this.hudIcons.paint(g);
        this.hudIcons.setPosition(GameWorld.screenWidth - this.hudIcons.getWidth(), 0);
        this.hudIcons.setFrameSequence(new int[]{0});
        this.hudIcons.paint(g);
        g.drawString(String.valueOf(GameWorld.lives), 10, 15, Graphics.TOP | Graphics.LEFT);
        // The level is shown one-based.
        g.drawString(new StringBuffer().append("LEVEL: ").append(String.valueOf(GameWorld.level + 1)).toString(), GameWorld.screenWidth / 2, GameWorld.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
        // Weapon icon at the top right. Its visibility is forced on only to paint it, since
        // Sprite.paint draws nothing while hidden, then restored for the world view.
        if (GameWorld.weaponMode == 1 || GameWorld.weaponMode == 3) {
            GameWorld.gunSprite.setTransform(Sprite.TRANS_NONE);
            final boolean visible = GameWorld.gunSprite.isVisible();
            GameWorld.gunSprite.setVisible(true);
            GameWorld.gunSprite.setPosition(GameWorld.screenWidth - GameWorld.gunSprite.getWidth(), 0);
            GameWorld.gunSprite.paint(g);
            GameWorld.gunSprite.setVisible(visible);
        }
        else if (GameWorld.weaponMode == 2) {
            final boolean visible = this.weaponSprite.isVisible();
            this.weaponSprite.setVisible(true);
            g.drawString(String.valueOf(this.ammo), GameWorld.screenWidth - 30, 15, Graphics.TOP | Graphics.LEFT);
            this.weaponSprite.setPosition(GameWorld.screenWidth - this.weaponSprite.getWidth(), 0);
            this.weaponSprite.paint(g);
            this.weaponSprite.setVisible(visible);
        }
        this.flushGraphics();
        // The 100 ms sleep keeps the hit frame on screen; the game thread stops for that time.
        if (GameWorld.hitFlash) {
            GameWorld.hitFlash = false;
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            Player.jumpState = Player.FALLING_STATE;
            if (!GameWorld.smallScreen) {
                this.player.sprite.setFrameSequence(Player.frameSequences[0]);
            }
        }
    }

    /**
     * Mode-3 painting: only chunks and the LayerManager, with no prop, coin or hook drawing.
     */
    private void paintWorld(final Graphics g) {
        this.updateCamera();
        this.paintChunks(g);
        GameWorld.layers.setViewWindow(this.cameraX, this.cameraY, GameWorld.screenWidth, GameWorld.screenHeight);
        GameWorld.layers.paint(g, 0, 0);
    }

    /**
     * Shop screen. From left to right it shows weaponSprite, gunSprite frame 0, gunSprite frame 1
     * 20 px further right, and lifeIcon; menuSelection 0..3 frames them in that order. It leaves
     * weaponSprite visible and gunSprite on frame 1, and updateGame sets both again from
     * weaponMode.
     */
    private void paintMenu(final Graphics g) {
        // If getHealthSprite throws, lifeIcon stays null and its first use below throws; run
        // catches and prints that, and the menu frame is not flushed.
        Sprite lifeIcon = null;
        try {
            lifeIcon = GameWorld.sprites.getHealthSprite();
        }
        catch (Exception ex) {}
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(16777215);
        // The kill score line sits a third of the way down, with the score 20 px lower; the label
        // text comes from labels.
        g.drawString(new StringBuffer().append(this.labels[0]).append(String.valueOf(GameWorld.killScore)).toString(), GameWorld.screenWidth / 2, GameWorld.screenHeight / 3 - 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString(new StringBuffer().append(this.labels[1]).append(String.valueOf(this.score)).toString(), GameWorld.screenWidth / 2, GameWorld.screenHeight / 3 + 10, Graphics.HCENTER | Graphics.TOP);
        this.weaponSprite.setPosition(GameWorld.screenWidth / 2 - 30 - this.weaponSprite.getWidth() / 2, GameWorld.screenHeight / 2 - 10);
        GameWorld.gunSprite.setPosition(GameWorld.screenWidth / 2 - GameWorld.gunSprite.getWidth() / 2 - 10, GameWorld.screenHeight / 2 - 10);
        lifeIcon.setPosition(GameWorld.screenWidth / 2 + 30 - lifeIcon.getWidth() / 2, GameWorld.screenHeight / 2 - 10);
        switch (this.menuSelection) {
            case 0: {
                // The selection frame is two rectangles one pixel apart, forming a 2-pixel box
                // about 20 px square around the item, with labels[2] to labels[5] describing it
                // below.
                g.drawRect(this.weaponSprite.getX() + this.weaponSprite.getWidth() / 2 - 10, this.weaponSprite.getY() + this.weaponSprite.getHeight() / 2 - 5, 20, 20);
                g.drawRect(this.weaponSprite.getX() + this.weaponSprite.getWidth() / 2 - 9, this.weaponSprite.getY() + this.weaponSprite.getHeight() / 2 - 4, 19, 19);
                g.drawString(this.labels[2], GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 25, Graphics.HCENTER | Graphics.TOP);
                break;
            }
            case 1: {
                g.drawRect(GameWorld.gunSprite.getX() + GameWorld.gunSprite.getWidth() / 2 - 10, GameWorld.gunSprite.getY() + GameWorld.gunSprite.getHeight() / 2 - 5, 20, 20);
                g.drawRect(GameWorld.gunSprite.getX() + GameWorld.gunSprite.getWidth() / 2 - 9, GameWorld.gunSprite.getY() + GameWorld.gunSprite.getHeight() / 2 - 4, 19, 19);
                g.drawString(this.labels[3], GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 25, Graphics.HCENTER | Graphics.TOP);
                break;
            }
            case 2: {
                g.drawRect(GameWorld.gunSprite.getX() + GameWorld.gunSprite.getWidth() / 2 - 10 + 20, GameWorld.gunSprite.getY() + GameWorld.gunSprite.getHeight() / 2 - 5, 20, 20);
                g.drawRect(GameWorld.gunSprite.getX() + GameWorld.gunSprite.getWidth() / 2 - 9 + 20, GameWorld.gunSprite.getY() + GameWorld.gunSprite.getHeight() / 2 - 4, 19, 19);
                g.drawString(this.labels[4], GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 25, Graphics.HCENTER | Graphics.TOP);
                break;
            }
            case 3: {
                g.drawRect(lifeIcon.getX() + lifeIcon.getWidth() / 2 - 10, lifeIcon.getY() + lifeIcon.getHeight() / 2 - 5, 20, 20);
                g.drawRect(lifeIcon.getX() + lifeIcon.getWidth() / 2 - 9, lifeIcon.getY() + lifeIcon.getHeight() / 2 - 4, 19, 19);
                g.drawString(this.labels[5], GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 25, Graphics.HCENTER | Graphics.TOP);
                break;
            }
        }
        // Visibility is forced on because Sprite.paint skips hidden sprites. gunSprite is painted
        // twice: frame 0 at its set position, then frame 1 20 px to the right.
        this.weaponSprite.setVisible(true);
        this.weaponSprite.paint(g);
        GameWorld.gunSprite.setFrame(0);
        GameWorld.gunSprite.setVisible(true);
        GameWorld.gunSprite.paint(g);
        GameWorld.gunSprite.setFrame(1);
        GameWorld.gunSprite.setVisible(true);
        GameWorld.gunSprite.setPosition(GameWorld.gunSprite.getX() + 20, GameWorld.gunSprite.getY());
        GameWorld.gunSprite.paint(g);
        lifeIcon.paint(g);
        g.drawString(this.labels[6], GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 40, Graphics.HCENTER | Graphics.TOP);
        g.drawString(this.labels[7], 0, GameWorld.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
        g.drawString(this.labels[8], GameWorld.screenWidth / 2, GameWorld.screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
        this.flushGraphics();
    }

    /**
     * Paints the end screen once: run calls it while finished, and it sets paused itself, so the
     * loop stops. It then points the midlet's menu at the new-game category and schedules
     * AnimationTask mode 11 after 4 s, repeating every 100 ms.
     */
    private void paintGameOver(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(16777215);
        g.drawString(new StringBuffer().append(this.labels[0]).append(String.valueOf(GameWorld.killScore)).toString(), GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 15, Graphics.HCENTER | Graphics.TOP);
        g.drawString(new StringBuffer().append(this.labels[1]).append(String.valueOf(this.score)).toString(), GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 30, Graphics.HCENTER | Graphics.TOP);
        // won is true only after the last level has been cleared.
        if (this.won) {
            g.drawString(this.labels[9], GameWorld.screenWidth / 2, GameWorld.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        }
        else {
            g.drawString("GAME OVER", GameWorld.screenWidth / 2, GameWorld.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        }
        this.paused = true;
        this.midlet.menu.setCategory(MenuCanvas.newGameCategory);
        this.timer.scheduleAtFixedRate(new AnimationTask(this, null, 11), 4000L, 100L);
        this.flushGraphics();
    }

    /**
     * A turret in hopState hurts the player for 30 only while armed. Hurting disarms it, and any
     * state other than hopState rearms it. turretFired starts false, so a turret must leave
     * hopState once before it can hurt. At most one turret hurts per frame.
     */
    private void fireTurrets() {
        // Turrets are updated from last to first. After a hit the method returns, so turrets not
        // yet reached get no update that frame.
        for (int ti = this.turrets.size() - 1; ti > -1; --ti) {
            final Crawler turret = (Crawler)this.turrets.elementAt(ti);
            turret.update();
            if (turret.sprite.collidesWith(GameWorld.playerSprite, true) && turret.state == Crawler.hopState && this.turretFired[ti]) {
                this.player.takeDamage(30);
                this.turretFired[ti] = false;
                return;
            }
            if (turret.state != Crawler.hopState) {
                this.turretFired[ti] = true;
            }
        }
    }

    /**
     * Moves pushable walker blocks and lets the player stand on them. Each walker can be pushed,
     * stood on, fall 4 px per frame when the cell below it is not 1 or 2, crush a visible enemy it
     * falls onto, and explode when the cell under that one is 1 or 2. The method ends by setting
     * collisionEnabled false if the player stood on any walker.
     */
    private void updateWalkers() {
        boolean canControl = true;
        for (int wi = this.walkerSprites.size() - 1; wi > -1; --wi) {
            final Sprite walker = (Sprite)this.walkerSprites.elementAt(wi);
            // Map row of the cell just under the walker: its screen y plus the map's height above
            // the screen bottom, divided by 16. For example, a 320-pixel screen, 20 rows and
            // walker bottom 272 give (-320 + 320 + 272 + 2) / 16 = 17.
            final int aheadRow = (-GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + walker.getY() + walker.getHeight() + 2) / GameWorld.tileHeight;
            // Map column under the walker's horizontal centre.
            final int resultCol = (walker.getX() + walker.getWidth() / 2) / GameWorld.tileWidth;
            if (walker.collidesWith(GameWorld.playerSprite, true)) {
                // The condition is the negation of two push cases: moving right with the walker
                // more than 7 px right of posX, or moving left with it more than 13 px left of
                // posX, each with the feet within 3 px of the walker's bottom. If neither case
                // applies the standing test runs; otherwise the walker is pushed.
                if ((walker.getX() <= this.player.getPosX() + 7 || this.player.velocityX <= 0 || this.player.getPosY() + this.player.getSpriteHeight() >= walker.getY() + walker.getHeight() + 3 || this.player.getPosY() + this.player.getSpriteHeight() <= walker.getY() + walker.getHeight() - 3) && (walker.getX() + 13 >= this.player.getPosX() || this.player.velocityX >= 0 || this.player.getPosY() + this.player.getSpriteHeight() >= walker.getY() + walker.getHeight() + 3 || this.player.getPosY() + this.player.getSpriteHeight() <= walker.getY() + walker.getHeight() - 3)) {
                    // Feet more than 22 px above the walker's base count as standing on it.
                    // Falling stops, jumpState becomes GROUND_STATE with the standing frames, and
                    // collisionEnabled goes false for this frame.
                    if (this.player.getPosY() + this.player.getSpriteHeight() < walker.getY() + walker.getHeight() - 22) {
                        canControl = false;
                        if (this.player.velocityY >= 0) {
                            this.player.velocityY = 0;
                            if (Player.jumpState != Player.GROUND_STATE) {
                                Player.jumpState = Player.GROUND_STATE;
                                if (!GameWorld.smallScreen) {
                                    GameWorld.playerSprite.setFrameSequence(Player.frameSequences[Player.STANDING_INDEX]);
                                }
                                else {
                                    this.player.useStandingSprite();
                                }
                            }
                        }
                    }
                }
                else {
                    try {
                        if (this.player.velocityX > 0) {
                            // A push right needs the walker's right edge inside the map and no
                            // code 7 in the next column on the walker's bottom row. The walker
                            // moves by the player's velocityX, so the two keep pace.
                            if (walker.getX() + walker.getWidth() < GameWorld.mapColumns * GameWorld.tileWidth && tileAt(resultCol + 1, aheadRow - 1) != 7) {
                                walker.move(this.player.velocityX, 0);
                            }
                        }
                        else if (tileAt(resultCol - 1, aheadRow - 1) != 7 && walker.getX() > -15) {
                            walker.move(this.player.velocityX, 0);
                        }
                    }
                    catch (Exception ex) {}
                }
            }
            try {
                final int ahead = tileAt(resultCol, aheadRow);
                // Codes 1 and 2 are the cells a walker rests on; any other code below lets it drop
                // 4 px this frame.
                if (ahead != 1 && ahead != 2) {
                    walker.move(0, 4);
                    for (int ei = this.enemies.size() - 1; ei > -1; --ei) {
                        final CharacterSprite enemy = (CharacterSprite)this.enemies.elementAt(ei);
                        // A falling walker that lands on a visible enemy kills it through
                        // killEnemy and is removed itself; the loop still checks the remaining
                        // enemies.
                        if (enemy.sprite.isVisible() && enemy.sprite.collidesWith(walker, true)) {
                            GameWorld.layers.remove(walker);
                            this.walkerSprites.removeElement(walker);
                            this.killEnemy(enemy, ei);
                        }
                    }
                }
                final int down = tileAt(resultCol, aheadRow + 1);
                if (down == 1 || down == 2) {
                    walker.setVisible(false);
                    this.explosionSprite.setVisible(true);
                    this.explosionSprite.setPosition(walker.getX() + walker.getWidth() / 2 - this.explosionSprite.getWidth() / 2, walker.getY() + walker.getHeight() - this.explosionSprite.getHeight() / 2);
                    this.timer.scheduleAtFixedRate(new AnimationTask(this, this.explosionSprite, 4), 0L, 100L);
                    GameWorld.layers.remove(walker);
                    this.walkerSprites.removeElement(walker);
                }
            }
            catch (Exception e) {}
        }
        this.player.collisionEnabled = canControl;
    }

    /**
     * Tests the melon against walls and enemies while it is out.
     */
    private void checkMelonHits() {
        if (!this.melonSprite.isVisible()) {
            return;
        }
        for (int i = this.enemies.size() - 1; i > -1; --i) {
            final CharacterSprite enemy = (CharacterSprite)this.enemies.elementAt(i);
            if (enemy.sprite.isVisible()) {
                // Map row of the melon's vertical centre and the column 18 px inside its leading
                // edge, using lastFacingRight as recorded at the throw.
                final int row = (-GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + this.melonSprite.getY() + this.melonSprite.getHeight() / 2) / GameWorld.tileHeight;
                int col = 0;
                if (GameWorld.lastFacingRight) {
                    col = (this.melonSprite.getX() + this.melonSprite.getWidth() - 18) / GameWorld.tileWidth;
                }
                else {
                    col = (this.melonSprite.getX() + 18) / GameWorld.tileWidth;
                }
                int below = 0;
                try {
                    below = tileAt(col, row);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Code 7 blocks projectiles: the melon is hidden and the check ends. This test
                // sits inside the enemy loop, so it runs only while some enemy is visible.
                if (below == 7) {
                    this.melonSprite.setVisible(false);
                    return;
                }
                // A hit also needs the melon's bottom more than 20 px above the enemy's bottom.
                // Hiding the melon makes later collidesWith calls return false, so one throw hurts
                // one enemy.
                if (enemy.sprite.collidesWith(this.melonSprite, true) && this.melonSprite.getY() + this.melonSprite.getHeight() < enemy.sprite.getY() + enemy.sprite.getHeight() - 20) {
                    this.melonSprite.setVisible(false);
                    if (GameWorld.strongAttack) {
                        enemy.takeDamage(55);
                    }
                    else {
                        enemy.takeDamage(32);
                    }
                }
            }
        }
    }

    /**
     * Awards points by stage: below 2 gives 20 kill score and 20 score, 2..4 gives 40 and 30, 5..7
     * gives 80 and 40, and 8 or more gives nothing. It then hides the enemy, centres the shared
     * explosion on it and plays AnimationTask mode 4 after 100 ms, then every 100 ms.
     */
    private void killEnemy(final CharacterSprite e, final int enemyIndex) {
        if (e.stage < 2) {
            GameWorld.killScore += 20;
            this.score += 20;
        }
        else if (e.stage < 5) {
            GameWorld.killScore += 40;
            this.score += 30;
        }
        else if (e.stage < 8) {
            GameWorld.killScore += 80;
            this.score += 40;
        }
        e.sprite.setVisible(false);
        this.explosionSprite.setPosition(e.sprite.getX() + e.sprite.getWidth() / 2 - this.explosionSprite.getWidth() / 2, e.sprite.getY() + e.sprite.getHeight() / 2 - this.explosionSprite.getHeight() / 2);
        this.explosionSprite.setVisible(true);
        this.timer.scheduleAtFixedRate(new AnimationTask(this, this.explosionSprite, 4), 100L, 100L);
        // If the enemy's bottom lies within the lowest 2 rows of the screen (3 in mode 2),
        // AnimationTask mode 10 is scheduled with its pool index after 7 s. For example, on a
        // 320-pixel screen in mode 1 that means a bottom below y 288.
        int rows = 2;
        if (GameWorld.levelMode == 2) {
            rows = 3;
        }
        if (e.sprite.getY() + e.sprite.getHeight() > GameWorld.screenHeight - rows * GameWorld.tileWidth) {
            this.timer.scheduleAtFixedRate(new AnimationTask(this, null, 10, enemyIndex), 7000L, 100L);
        }
    }

    /**
     * Clears the held flag of a mapped key. Codes 221..225 alias jump, down, left, right and fire;
     * 209 is ignored.
     */
    protected final void keyReleased(final int keyCode) {
        switch (PlatformKeyMapper.getInstance().mapKeyCode(keyCode)) {
            case 201: {
                this.jumpLeftHeld = false;
                return;
            }
            case 202: {
                this.jumpHeld = false;
                return;
            }
            case 203: {
                this.jumpRightHeld = false;
                return;
            }
            case 204: {
                this.leftHeld = false;
                return;
            }
            case 205: {
                this.fireHeld = false;
                return;
            }
            case 206: {
                this.rightHeld = false;
                return;
            }
            case 207: {
                this.standHeld = false;
                return;
            }
            case 208: {
                this.downHeld = false;
                return;
            }
            case 209: {
                return;
            }
            case 221: {
                this.jumpHeld = false;
                return;
            }
            case 222: {
                this.downHeld = false;
                return;
            }
            case 223: {
                this.leftHeld = false;
                return;
            }
            case 224: {
                this.rightHeld = false;
                break;
            }
            case 225: {
                this.fireHeld = false;
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Maps the platform key code and sets the matching held flag. Two negative codes act at once
     * instead: -202 pauses into the menu, and -201 buys from the shop or cycles the weapon.
     */
    protected final void keyPressed(final int keyCode) {
        switch (PlatformKeyMapper.getInstance().mapKeyCode(keyCode)) {
            // Ignored once the game has ended; otherwise pauses the loop and shows the menu with
            // its Continue row.
            case -202: {
                if (this.finished) {
                    return;
                }
                this.paused = true;
                if (this.finished) {
                    this.midlet.showMenu(MenuCanvas.newGameCategory);
                    return;
                }
                this.midlet.showMenu(1 - MenuCanvas.newGameCategory);
                break;
            }
            case -201: {
                if (this.inMenu) {
                    // Shop: spend score on the selected item
                    switch (this.menuSelection) {
                        // Prices: item 0 costs 50 for one ammo while ammo is below 9; item 1 costs
                        // 150 for 6 rockets from level index 2; item 2 costs 250 for 10 grenades
                        // from level index 7; item 3 costs 450 for a life while lives are below 4.
                        // Each checks score first, so score never goes negative.
                        case 0: {
                            if (this.score >= 50 && this.ammo < 9) {
                                this.score -= 50;
                                ++this.ammo;
                                return;
                            }
                            break;
                        }
                        case 1: {
                            if (this.score >= 150 && GameWorld.level >= 2) {
                                this.score -= 150;
                                GameWorld.rockets += 6;
                                return;
                            }
                            break;
                        }
                        case 2: {
                            if (this.score >= 250 && GameWorld.level >= 7) {
                                this.score -= 250;
                                GameWorld.grenades += 10;
                                return;
                            }
                            break;
                        }
                        case 3: {
                            if (this.score >= 450 && GameWorld.lives < 4) {
                                this.score -= 450;
                                ++GameWorld.lives;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return;
                }
                // Cycle to the next weapon that still has ammunition
                if ((GameWorld.weaponMode = ++GameWorld.weaponMode % 4) == 1 && GameWorld.rockets <= 0) {
                    GameWorld.weaponMode = 2;
                }
                if (GameWorld.weaponMode == 2 && this.ammo <= 0) {
                    GameWorld.weaponMode = 3;
                }
                if (GameWorld.weaponMode == 3 && GameWorld.grenades <= 0) {
                    GameWorld.weaponMode = 0;
                    return;
                }
                break;
            }
            case 201: {
                this.jumpLeftHeld = true;
                return;
            }
            case 202: {
                this.jumpHeld = true;
                return;
            }
            case 203: {
                this.jumpRightHeld = true;
                return;
            }
            case 204: {
                this.leftHeld = true;
                return;
            }
            case 205: {
                this.fireHeld = true;
                return;
            }
            case 206: {
                this.rightHeld = true;
                return;
            }
            case 207: {
                this.standHeld = true;
                return;
            }
            case 208: {
                this.downHeld = true;
                return;
            }
            case 209: {
                return;
            }
            case 221: {
                // Also prints a line to standard output before setting the flag.
                System.out.println("here");
                this.jumpHeld = true;
                return;
            }
            case 222: {
                this.downHeld = true;
                return;
            }
            case 223: {
                this.leftHeld = true;
                return;
            }
            case 224: {
                this.rightHeld = true;
                return;
            }
            case 225: {
                this.fireHeld = true;
                return;
            }
            default: {
                break;
            }
        }
    }

    static {
        // Static defaults that hold before any world is built; resetGame and loadLevel overwrite
        // most of them per game and per level.
        GameWorld.smallScreen = false;
        GameWorld.pointsPerCoin = 20;
        GameWorld.healAmount = 30;
        GameWorld.killScore = 0;
        GameWorld.levelMode = 1;
        GameWorld.isSwinging = false;
        GameWorld.lives = 3;
        GameWorld.level = 0;
        GameWorld.weaponMode = 0;
        GameWorld.random = new Random();
        GameWorld.hitFlash = false;
        GameWorld.grenades = 0;
        GameWorld.rockets = 0;
        GameWorld.facingRight = true;
        GameWorld.tileWidth = 16;
        GameWorld.tileHeight = 16;
        GameWorld.mapRows = 20;
        GameWorld.mapColumns = 20;
        GameWorld.frameDelay = 300;
        GameWorld.sprites = new SpriteSet();
        GameWorld.layers = null;
        GameWorld.strongAttack = false;
        GameWorld.lastFacingRight = true;
        // The ring size of 18 also sizes chunks, chunkX and chunkY, so these three lengths must
        // stay equal to chunkCount.
        GameWorld.chunkCount = 18;
        GameWorld.chunks = new TiledLayer[18];
        GameWorld.chunkX = new int[GameWorld.chunkCount];
        GameWorld.chunkY = new int[GameWorld.chunkCount];
    }
}
