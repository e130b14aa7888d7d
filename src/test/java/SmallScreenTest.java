import java.util.stream.IntStream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The 128x160 handset: its maps, its sheets, play, death and game over, and every level (job 17). */
public class SmallScreenTest {
    private static AlibabaMidlet midlet;

    @BeforeClass
    public static void start() {
        midlet = Handset.toMenu(128, 160);
    }

    @Test
    public void theGameReadsItsMapsThroughMapLoaderAndDrawsFromThePerPoseAndPerStageSheets() {
        GameWorld game = Handset.newGame(midlet);
        Handset.play(game);
        assertTrue(GameWorld.smallScreen);
        assertEquals(new MapLoader().readMap(0), Handset.get(GameWorld.class, "mapData"));
        assertEquals(new MapLoader().readSecondMap(0), Handset.get(GameWorld.class, "tileCodes"));
        assertArrayEquals(new int[] {0, 2}, Player.frameSequences[3]);
        int x = game.player.getPosX();
        Handset.hold(Handset.RIGHT, 1000);
        assertTrue(game.player.getPosX() > x + 40);
        int[] marker = Handset.find(5);
        Handset.standAt(game, marker[0] - 3, marker[1]);
        Handset.waitFor(() -> !game.enemies.isEmpty(), 3000);
        CharacterSprite enemy = (CharacterSprite) game.enemies.elementAt(0);
        assertNotNull(new Object[] {SpriteSet.stage0Sprite, SpriteSet.stage1Sprite,
                SpriteSet.stage2Sprite}[enemy.stage]);
        assertNull(Handset.get(GameWorld.sprites, "cuopSprite"));
    }

    @Test
    public void aPlayerStandingStillWhileExplodingComesBackAfterEveryDeathUntilGameOverAndTheMenu() {
        GameWorld game = Handset.newGame(midlet);
        Handset.play(game);
        // Every column streams in first, so that the layer list grows no more.
        Handset.standAt(game, GameWorld.mapColumns - 5, GameWorld.mapRows - 3);
        int layers = layerCount();
        for (int lives = 2; lives >= -1; --lives) {
            // No key is held while the player explodes.
            Handset.killPlayer(game);
            assertEquals(lives, GameWorld.lives);
            if (lives >= 0) {
                Handset.waitFor(() -> GameWorld.playerSprite.isVisible() && Player.jumpState == Player.GROUND_STATE, 5000);
                // One player sprite: no stray one stays, and the shown one is in the layer list.
                assertEquals(layers, layerCount());
                Handset.waitFor(() -> IntStream.range(0, GameWorld.layers.getSize()).anyMatch(i -> GameWorld.layers.getLayerAt(i) == GameWorld.playerSprite), 1000);
            }
        }
        Handset.waitFor(() -> (Boolean) Handset.get(game, "finished"), 1000);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 6000);
    }

    /** The layer list's size; the standing player's sprite swap of every frame takes one out for a moment. */
    private static int layerCount() {
        int most = 0;
        for (int i = 0; i < 10; ++i) {
            most = Math.max(most, GameWorld.layers.getSize());
            Handset.pause(20);
        }
        return most;
    }

    @Test
    public void everyLevelLoadsAndCanBeFinished() {
        LevelsTest.finishEveryLevel(midlet);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 6000);
    }
}
