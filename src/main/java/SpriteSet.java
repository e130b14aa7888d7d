import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the game's images, sprites and frame sequences. Each getter builds its sprite on the first
 * call and returns that same instance afterwards.
 */
public final class SpriteSet {
    public SpriteSet() {
    	diImage = null;
    	diSprite = null;
    	diFrames = new int[] {0, 0, 0, 0, 0};
    	nhayImage = null;
    	nhaySprite = null;
    	nhayFrames = new int[] {0, 1, 2, 4, 4, 3, 4, 3, 4};
    	chemdaoImage = null;
    	chemdaoSprite = null;
    	chemdaoFrames = new int[] {0, 1, 2, 3, 4};
    	dovatImage = null;
    	dovatSprite = null;
    	dovatFrames = new int[] {1};
    	bandoImage = null;
    	damImage = null;
    	bandoSprite = null;
    	bandoFrames = new int[] {0};
    	dovatSpriteEFrames = new int[] {2, 3};
    	bandoSpriteLargeFrames = new int[] {15};
    	bandoSpriteAltFrames = new int[] {12};
    	dovatSpriteBFrames = new int[] {17, 9};
    	damSprite = null;
    	damFrames = new int[] {0, 1, 2, 3, 4};
    	chemImage = null;
    	spareImage = null;
    	dovatSpriteCFrames = new int[] {14, 15};
    	chemSprite = null;
    	chemFrames = new int[] {0, 1, 2, 3, 4};
    	dovatSpriteDFrames = new int[] {8, 7};
    	spareSprite = null;
    	spareFrames = new int[] {0, 3, 4, 5, 6, 7, 10, 8, 9};
    	reserveSprite = null;
    	reserveFrames = new int[] {11, 13};
    	reserveSpriteB = null;
    	reserveSpriteBFrames = new int[] {1, 2};
    	cuopImage = null;
    	cuopSprite = null;
    	cuopFrames = new int[] {0, 0, 0, 0, 0};
    }

	private Image dovatImage;
	private Sprite dovatSprite;
	private int[] dovatFrames;
	
	private Sprite dovatSpriteB;
	private int[] dovatSpriteBFrames;
	private Sprite dovatSpriteC;
	private int[] dovatSpriteCFrames;
	private Sprite dovatSpriteD;
	private int[] dovatSpriteDFrames;
	private Sprite dovatSpriteE;
	private int[] dovatSpriteEFrames;
	
	public Image diImage;
	public Sprite diSprite;
	public int[] diFrames;
	public Image nhayImage;
	public Sprite nhaySprite;
	public int[] nhayFrames;
	public Image chemdaoImage;
	public Sprite chemdaoSprite;
	public int[] chemdaoFrames;
	public Image bandoImage;
	public Image damImage;
	public Sprite bandoSprite;
	public int[] bandoFrames;
	private Sprite bandoSpriteLarge;
	private int[] bandoSpriteLargeFrames;
	
	private Sprite bandoSpriteAlt;
	private int[] bandoSpriteAltFrames;
	public Sprite damSprite;
	public int[] damFrames;
	public Image chemImage;

	public Image spareImage;
	
	public Sprite chemSprite;
	public int[] chemFrames;
	public Sprite spareSprite;
	public int[] spareFrames;
	public Sprite reserveSprite;
	public int[] reserveFrames;
	public Sprite reserveSpriteB;
	public int[] reserveSpriteBFrames;
	private Image cuopImage;
	private Sprite cuopSprite;
	private int[] cuopFrames;
	
	public static Image staticDiImage;
	public static Sprite staticDiSprite;
	public static Image staticNhayImage;
	public static Sprite staticNhaySprite;
	public static Image staticChemImage;
	public static Sprite staticChemSprite;
	public static Image staticBandoImage;
	public static Sprite staticBandoSprite;
	
	
	/**
	 * Loads a fresh image on every call, with no caching. Only 0 to 4 pick an image; any other
	 * value leaves image null, and the Sprite constructor throws. Each image must split into 50x50
	 * frames and hold at least two of them for the sequence {0, 1}.
	 */
	public final Sprite createSprite(int i) throws IOException {
		Image image = null;
		switch (i) {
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
		sprite.setFrameSequence(new int[] {0, 1});
		return sprite;
	}

	/**
	 * If loading throws, the field stays null and the next call tries again. The dovat sprites
	 * below all share this one image.
	 */
	private Image getDovatImage() throws IOException {
		if (dovatImage == null) {
			dovatImage = Image.createImage("/dovat.png");
		}
		return dovatImage;
	}

	/**
	 * Frames are 30x30, so the sequence {1} needs at least two frames in the image.
	 */
	public final Sprite getDovatSprite() throws IOException {
		if (dovatSprite == null) {
			dovatSprite = new Sprite(getDovatImage(), 30, 30);
			dovatSprite.setFrameSequence(dovatFrames);
		}
		
		return dovatSprite;
	}
	public final Image getBandoImage() throws IOException {
		if (bandoImage == null) {
			bandoImage = Image.createImage("/bando.png");
		}
		return bandoImage;
	}
	
	
	/**
	 * Uses the same image as getDovatSprite but keeps its own position and sequence. Frame 17
	 * means the image must hold at least 18 frames of 30x30.
	 */
	public final Sprite getDovatSpriteB() throws IOException {
		if (dovatSpriteB == null) {
			dovatSpriteB = new Sprite(getDovatImage(), 30, 30);
			dovatSpriteB.setFrameSequence(dovatSpriteBFrames);
		}
		return dovatSpriteB;
	}
	public final Sprite getDovatSpriteC() throws IOException {
		if (dovatSpriteC == null) {
			dovatSpriteC = new Sprite(getDovatImage(), 30, 30);
			dovatSpriteC.setFrameSequence(dovatSpriteCFrames);
		}
		return dovatSpriteC;
	}
	public final Sprite getDovatSpriteD() throws IOException {
		if (dovatSpriteD == null) {
			dovatSpriteD = new Sprite(getDovatImage(), 30, 30);
			dovatSpriteD.setFrameSequence(dovatSpriteDFrames);
		}
		return dovatSpriteD;
	}
	public final Sprite getDovatSpriteE() throws IOException {
		if (dovatSpriteE == null) {
			dovatSpriteE = new Sprite(getDovatImage(), 30, 30);
			dovatSpriteE.setFrameSequence(dovatSpriteEFrames);
		}
		return dovatSpriteE;
	}
	/**
	 * Fills and returns bandoSpriteLarge, not the bandoSprite field. Frames are 55x55, and index
	 * 15 needs at least 16 of them.
	 */
	public final Sprite getBandoSprite() throws IOException {
		if (bandoSpriteLarge == null) {
			bandoSpriteLarge = new Sprite(getBandoImage(), 55, 55);
			bandoSpriteLarge.setFrameSequence(bandoSpriteLargeFrames);
		}
		return bandoSpriteLarge;
	}
	
	public final Sprite getBandoSpriteAlt() throws IOException {
		if (bandoSpriteAlt == null) {
			bandoSpriteAlt = new Sprite(getBandoImage(), 55, 55);
			bandoSpriteAlt.setFrameSequence(bandoSpriteAltFrames);
		}
		return bandoSpriteAlt;
	}
	public final Sprite getCuopSprite() throws IOException {
		if (cuopSprite ==  null) {
			// The image is kept even if building the sprite then throws, so a retry skips the
			// load.
			if (cuopImage == null) cuopImage = Image.createImage("/cuop.png");
			cuopSprite = new Sprite(cuopImage, 55, 55);
			cuopSprite.setFrameSequence(cuopFrames);
		}
		
		return cuopSprite;
	}
}
