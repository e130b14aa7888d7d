/*
 * Loads images from the application's resources and builds Sprites from them lazily. Each getter
 * creates its Sprite on the first call, gives it a fixed frame sequence, and returns the same
 * object on later calls. Several sprites cut different frames from one shared image, 30x30 cells
 * of one and 55x55 of another, so each keeps its own position and sequence while the image loads
 * only once. createSprite works differently: it loads its image and builds a new 50x50 sprite on
 * every call.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSet {
    /**
     * Sets every cached image and sprite to null so the getters create them on demand, and fixes
     * each frame sequence. The static stage fields are not touched here, so all instances share
     * them.
     */
    public SpriteSet() {
    	playerImage = null;
    	playerSprite = null;
    	playerFrames = new int[] {0, 0, 0, 0, 0};
    	turretImage = null;
    	turretSprite = null;
    	turretFrames = new int[] {0, 1, 2, 4, 4, 3, 4, 3, 4};
    	explosionImage = null;
    	explosionSprite = null;
    	explosionFrames = new int[] {0, 1, 2, 3, 4};
    	dovatImage = null;
    	healthSprite = null;
    	healthFrames = new int[] {1};
    	bandoImage = null;
    	hudImage = null;
    	hudSprite = null;
    	hudFrames = new int[] {0};
    	coinFrames = new int[] {2, 3};
    	walkerFrames = new int[] {15};
    	bounceFrames = new int[] {12};
    	gunFrames = new int[] {17, 9};
    	smokeSprite = null;
    	smokeFrames = new int[] {0, 1, 2, 3, 4};
    	smokeImage = null;
    	melonImage = null;
    	dovatSpriteCFrames = new int[] {14, 15};
    	melonSprite = null;
    	melonFrames = new int[] {0, 1, 2, 3, 4};
    	ammoFrames = new int[] {8, 7};
    	hazardSprite = null;
    	// hazardFrames reaches frame 10, so any image used with it needs at least 11 frames.
    	hazardFrames = new int[] {0, 3, 4, 5, 6, 7, 10, 8, 9};
    	springSprite = null;
    	springFrames = new int[] {11, 13};
    	trapSprite = null;
    	trapFrames = new int[] {1, 2};
    	cuopImage = null;
    	cuopSprite = null;
    	cuopFrames = new int[] {0, 0, 0, 0, 0};
    }

	private Image dovatImage;
	private Sprite healthSprite;
	private int[] healthFrames;
	
	private Sprite gunSprite;
	private int[] gunFrames;
	private Sprite dovatSpriteC;
	private int[] dovatSpriteCFrames;
	private Sprite ammoSprite;
	private int[] ammoFrames;
	private Sprite coinSprite;
	private int[] coinFrames;
	
	public Image playerImage;
	public Sprite playerSprite;
	public int[] playerFrames;
	public Image turretImage;
	public Sprite turretSprite;
	public int[] turretFrames;
	public Image explosionImage;
	public Sprite explosionSprite;
	public int[] explosionFrames;
	public Image bandoImage;
	public Image hudImage;
	public Sprite hudSprite;
	public int[] hudFrames;
	private Sprite walkerSprite;
	private int[] walkerFrames;
	
	private Sprite bounceSprite;
	private int[] bounceFrames;
	public Sprite smokeSprite;
	public int[] smokeFrames;
	public Image smokeImage;

	public Image melonImage;
	
	public Sprite melonSprite;
	public int[] melonFrames;
	public Sprite hazardSprite;
	public int[] hazardFrames;
	public Sprite springSprite;
	public int[] springFrames;
	public Sprite trapSprite;
	public int[] trapFrames;
	private Image cuopImage;
	private Sprite cuopSprite;
	private int[] cuopFrames;
	
	public static Image stage2Image;
	public static Sprite stage2Sprite;
	public static Image stage0Image;
	public static Sprite stage0Sprite;
	public static Image stage1Image;
	public static Sprite stage1Sprite;
	public static Image stage3Image;
	public static Sprite stage3Sprite;
	
	
	public final Sprite createSprite(int i) throws IOException {
		Image image = null;
		switch (i) {
			// i picks the image. Any other value leaves image null, and the Sprite constructor
			// then throws NullPointerException.
			case 0:
				image = Image.createImage("/di.png");
				break;
			case 1:
				image = Image.createImage("/nhayvadu.png");
				break;
			case 2:
				image = Image.createImage("/chemdao.png");
				break;
			case 3:
				image = Image.createImage("/dam.png");
				break;
			case 4:
				image = Image.createImage("/chem.png");
				break;
		}
		Sprite sprite = new Sprite(image, 50, 50);
		// The image's width and height must be multiples of 50, and it needs at least two frames
		// for the sequence {0, 1}.
		sprite.setFrameSequence(new int[] {0, 1});
		return sprite;
	}

	/**
	 * If loading throws, the field stays null and the next call tries again. The health, gun,
	 * ammo and coin sprites below all share this one image.
	 */
	private Image getDovatImage() throws IOException {
		if (dovatImage == null) {
			dovatImage = Image.createImage("/dovat.png");
		}
		return dovatImage;
	}

	/**
	 * Uses frame 1 of the shared 30x30 image. As with the getters below, an IOException from the
	 * first load reaches the caller and leaves the sprite null, so the next call tries again.
	 */
	public final Sprite getHealthSprite() throws IOException {
		if (healthSprite == null) {
			healthSprite = new Sprite(getDovatImage(), 30, 30);
			healthSprite.setFrameSequence(healthFrames);
		}
		
		return healthSprite;
	}
	/**
	 * Loaded once and shared by the walker and bounce sprites.
	 */
	public final Image getBandoImage() throws IOException {
		if (bandoImage == null) {
			bandoImage = Image.createImage("/bando.png");
		}
		return bandoImage;
	}
	
	
	/**
	 * Uses the same image as getHealthSprite but keeps its own position and sequence. Frame 17
	 * means the image must hold at least 18 frames of 30x30.
	 */
	public final Sprite getGunSprite() throws IOException {
		if (gunSprite == null) {
			gunSprite = new Sprite(getDovatImage(), 30, 30);
			gunSprite.setFrameSequence(gunFrames);
		}
		return gunSprite;
	}
	/**
	 * Frames 14 and 15 need at least 16 cells in the shared image.
	 */
	public final Sprite getDovatSpriteC() throws IOException {
		if (dovatSpriteC == null) {
			dovatSpriteC = new Sprite(getDovatImage(), 30, 30);
			dovatSpriteC.setFrameSequence(dovatSpriteCFrames);
		}
		return dovatSpriteC;
	}
	public final Sprite getAmmoSprite() throws IOException {
		if (ammoSprite == null) {
			ammoSprite = new Sprite(getDovatImage(), 30, 30);
			ammoSprite.setFrameSequence(ammoFrames);
		}
		return ammoSprite;
	}
	/**
	 * Frames 2 and 3 alternate as the sequence advances.
	 */
	public final Sprite getCoinSprite() throws IOException {
		if (coinSprite == null) {
			coinSprite = new Sprite(getDovatImage(), 30, 30);
			coinSprite.setFrameSequence(coinFrames);
		}
		return coinSprite;
	}
	/**
	 * Frames are 55x55, and index 15 needs at least 16 of them.
	 */
	public final Sprite getWalkerSprite() throws IOException {
		if (walkerSprite == null) {
			walkerSprite = new Sprite(getBandoImage(), 55, 55);
			walkerSprite.setFrameSequence(walkerFrames);
		}
		return walkerSprite;
	}
	
	/**
	 * Uses frame 12 of the same 55x55 image as the walker.
	 */
	public final Sprite getBounceSprite() throws IOException {
		if (bounceSprite == null) {
			bounceSprite = new Sprite(getBandoImage(), 55, 55);
			bounceSprite.setFrameSequence(bounceFrames);
		}
		return bounceSprite;
	}
	public final Sprite getCuopSprite() throws IOException {
		if (cuopSprite ==  null) {
			// cuopImage is cached separately from the sprite. cuopFrames repeats frame 0 five
			// times, so calling nextFrame on this sprite never changes the picture.
			if (cuopImage == null) cuopImage = Image.createImage("/cuop.png");
			cuopSprite = new Sprite(cuopImage, 55, 55);
			cuopSprite.setFrameSequence(cuopFrames);
		}
		
		return cuopSprite;
	}
}
