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
        assertNotNull(new Object[] {SpriteSet.staticNhaySprite, SpriteSet.staticChemSprite,
                SpriteSet.staticDiSprite}[enemy.stage]);
        assertNull(Handset.get(GameWorld.sprites, "cuopSprite"));
    }

    @Test
    public void losingLivesEndsInGameOverAndTheMenu() {
        GameWorld game = Handset.newGame(midlet);
        Handset.play(game);
        Handset.killPlayer(game);
        assertEquals(2, GameWorld.lives);
        Handset.waitFor(() -> GameWorld.playerSprite.isVisible(), 3000);
        GameWorld.lives = 0;
        Handset.killPlayer(game);
        Handset.waitFor(() -> (Boolean) Handset.get(game, "finished"), 1000);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 6000);
    }

    @Test
    public void everyLevelLoadsAndCanBeFinished() {
        LevelsTest.finishEveryLevel(midlet);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 6000);
    }
}
