/*
 * Runs on one 240x320 handset for the class and checks a new game's fresh state, the shop's prices
 * and limits, and pausing to the menu then continuing. Each test starts its own new game, which
 * opens in the shop.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A new game, its shop, and pausing it (jobs 3, 4, 9). */
public class GameTest {
    private static AlibabaMidlet midlet;

    @BeforeClass
    public static void start() {
        midlet = Handset.toMenu(240, 320);
    }

    /**
     * The shop shows while the private inMenu flag is true.
     */
    private static boolean inShop(GameWorld game) {
        return (Boolean) Handset.get(game, "inMenu");
    }

    @Test
    public void newGameLoadsTheAssetsResetsTheGameAndFireInTheShopStartsTheLevel() {
        GameWorld game = Handset.newGame(midlet);
        assertFalse((Boolean) Handset.get(midlet.menu, "needsLoad"));
        assertNotNull(Handset.get(game, "hookImage"));
        assertTrue(inShop(game));
        // A new game starts with three lives, score 150, level 0 and no kills.
        assertEquals(3, GameWorld.lives);
        assertEquals(150, game.score);
        assertEquals(0, GameWorld.level);
        assertEquals(0, GameWorld.killScore);
        Handset.play(game);
        assertEquals(Handset.rowY(18) - 51, game.player.getPosY());
    }

    @Test
    public void theShopSellsByPriceAmmoCapLevelAndLives() {
        GameWorld game = Handset.newGame(midlet);
        // Melons cost 50, so 150 pays for three and the fourth press is refused.
        Handset.select(game, 0);
        for (int i = 0; i < 4; ++i) {
            Handset.press(Handset.SOFT_LEFT);
        }
        assertEquals(0, game.score);
        assertEquals(3, Handset.get(game, "ammo"));
        game.score = 10000;
        // Seven presses buy only six more melons, 300 in all: ammo stops at 9.
        for (int i = 0; i < 7; ++i) {
            Handset.press(Handset.SOFT_LEFT);
        }
        assertEquals(9, Handset.get(game, "ammo"));
        assertEquals(9700, game.score);

        Handset.select(game, 1);
        // Rockets are refused before level 2, the shop's "level 3 on" counted from 0; at level 2,
        // six cost 150.
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(0, GameWorld.rockets);
        GameWorld.level = 2;
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(6, GameWorld.rockets);
        assertEquals(9550, game.score);

        Handset.select(game, 2);
        // Grenades are refused before level 7, then ten cost 250.
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(0, GameWorld.grenades);
        GameWorld.level = 7;
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(10, GameWorld.grenades);
        assertEquals(9300, game.score);

        Handset.select(game, 3);
        // Of two presses only the first buys a life: 9300 minus 450 is 8850.
        Handset.press(Handset.SOFT_LEFT);
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(4, GameWorld.lives);
        assertEquals(8850, game.score);
        assertTrue(inShop(game));
    }

    @Test
    public void pauseShowsTheMenuWithContinueWhichResumesTheSameGame() {
        GameWorld game = Handset.newGame(midlet);
        Handset.play(game);
        // Walking right first gives the player a position that Continue must keep.
        Handset.hold(Handset.RIGHT, 500);
        int x = game.player.getPosX();
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
        // With a game paused, the menu's first row is Continue.
        assertEquals("Tiếp tục", ((String[]) Handset.get(midlet.menu, "visibleItems"))[0]);
        Handset.menu(midlet, 0);
        Handset.waitFor(() -> Handset.current() == game, 3000);
        assertEquals(x, game.player.getPosX());
        assertEquals(150, game.score);
        assertEquals(0, GameWorld.level);
        // The resumed game still takes input.
        Handset.hold(Handset.RIGHT, 500);
        assertTrue(game.player.getPosX() > x);
        assertSame(game, Handset.current());
    }
}
