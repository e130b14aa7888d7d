/*
 * Moves one sprite that walks left and right along a run of tiles and sometimes hops in place.
 * Each update either walks two pixels or takes one step of a fixed vertical path. While walking,
 * it turns round when the tile ahead is not in 25 to 28. Both modes share frameTick, so the
 * animation frame advances on every third call.
 */
import javax.microedition.lcdui.game.Sprite;

public final class Crawler
{
    private static int unusedCounter = 0;
    private int direction;
    int state;
    static int hopState = 1;
    private int frameTick;
    /**
     * These twelve offsets sum to zero, so a hop rises 61 pixels and then falls back to its
     * starting height.
     */
    private static int[] bounceOffsets =
    {
        -22, -17, -11, -7, -3, -1, 1, 3, 7, 11, 17, 22
    };
    private int bounceIndex;
    Sprite sprite;
    
    public Crawler(final Sprite sprite) {
        direction = 2;
        frameTick = 0;
        bounceIndex = 0;
        (this.sprite = sprite).setFrameSequence(new int[]
        {
            0
        });
        sprite.defineReferencePixel(sprite.getWidth() / 2, 0);
    }
    
    /**
     * The call after the twelfth move finds bounceIndex at 12 and resets it to 0 without moving.
     * update reads that zero as the end of the hop.
     */
    private void bounce() {
        if (++frameTick > 2) {
            sprite.nextFrame();
            frameTick = 0;
        }
        if (bounceIndex < Crawler.bounceOffsets.length) {
            sprite.move(0, Crawler.bounceOffsets[bounceIndex]);
            ++bounceIndex;
        }
        else {
            bounceIndex = 0;
        }
    }
    
    final void update() {
        // A state equal to hopState (1) means hopping. Any other value walks.
        if (state == Crawler.hopState) {
            bounce();
            if (bounceIndex == 0) {
                state = 0;
                sprite.setFrameSequence(new int[]
                {
                    0
                });
            }
        }
        else {
            sprite.move(direction, 0);
            if (++frameTick > 2) {
                sprite.nextFrame();
                frameTick = 0;
            }
            int tileX = 0;
            int tileY = 0;
            int checkTile = 0;
            if (direction > 0) {
                // An out-of-range lookup leaves checkTile at 0, which is outside 25 to 28 and so
                // also turns the crawler round.
                tileX = (sprite.getX() + sprite.getWidth() / 2 - 5) / GameWorld.tileWidth;
                // Adds the map height minus the screen height to the sprite's bottom edge, which
                // turns it into a map row.
                tileY = (-GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + sprite.getY() + sprite.getHeight()) / GameWorld.tileHeight;
                try {
                    checkTile = GameWorld.tileAt(tileX + 1, tileY);
                }
                catch (Exception ex) {}
                if (checkTile < 25 || checkTile > 28) {
                    direction = -direction;
                }
                if (direction < 0) {
                    sprite.setTransform(Sprite.TRANS_MIRROR);
                }
            }
            else if (direction < 0) {
                tileX = (sprite.getX() + sprite.getWidth() / 2 + 5) / GameWorld.tileWidth;
                tileY = (-GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + sprite.getY() + sprite.getHeight()) / GameWorld.tileHeight;
                try {
                    checkTile = GameWorld.tileAt(tileX - 1, tileY);
                }
                catch (Exception ex2) {}
                if (checkTile < 25 || checkTile > 28) {
                    direction = -direction;
                }
                if (direction > 0) {
                    sprite.setTransform(Sprite.TRANS_NONE);
                }
            }
            // This is a 2-in-70 chance per walking step. The first bounce runs at once, so a hop
            // lasts 13 updates, 12 of which move the sprite.
            if (GameWorld.random.nextInt(70) < 2) {
                state = Crawler.hopState;
                sprite.setFrameSequence(new int[]
                {
                    1, 2
                });
                bounce();
            }
        }
    }
}
