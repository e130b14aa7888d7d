import java.util.stream.Stream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every level loads with the size of its mode, and its end is reached once its springs and bounces are used. */
public class LevelsTest {
    private static final int[] ROWS = {20, 20, 20, 20, 20, 22, 20, 20, 22, 22, 21, 22, 27, 21, 22};

    @Test
    public void everyLevelLoadsAndCanBeFinished() {
        finishEveryLevel(Handset.toMenu(240, 320));
    }

    static void finishEveryLevel(AlibabaMidlet midlet) {
        GameWorld game = Handset.newGame(midlet);
        for (int level = 0; level < 15; ++level) {
            Handset.play(game);
            String map = (String) Handset.get(GameWorld.class, "mapData");
            assertEquals(level / 5 + 1, GameWorld.levelMode);
            assertEquals(ROWS[level], GameWorld.mapRows);
            assertEquals(0, map.length() % GameWorld.mapRows);
            assertEquals(map.length() / GameWorld.mapRows, GameWorld.mapColumns);
            assertTrue(GameWorld.mapColumns > GameWorld.chunkCount);
            if (GameWorld.levelMode == 3) {
                // Every bounce and item of the map (codes 34 to 38) is there once its column has streamed in.
                Handset.standAt(game, GameWorld.mapColumns - 5, GameWorld.mapRows - 3);
                assertEquals(map.chars().filter(code -> code >= 'i' && code <= 'm').count(),
                        Stream.of("bounceSprites", "ammoPickups", "healthPickups", "bonusSprites", "coinSprites")
                                .mapToInt(kind -> Handset.count(game, kind)).sum());
            }
            Handset.finishLevel(game);
        }
        Handset.waitFor(() -> (Boolean) Handset.get(game, "finished"), 1000);
        assertTrue((Boolean) Handset.get(game, "won"));
    }
}
