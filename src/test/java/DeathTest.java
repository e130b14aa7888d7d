/*
 * Runs on one 240x320 handset started once for the class; each test starts a new game from the
 * menu and leaves the shop for the first floor. It checks a lost life, the game-over path into the
 * high-score table, and the win after the last level.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Losing a life, GAME OVER, the winning text and the high-score table (job 8). */
public class DeathTest {
    private static AlibabaMidlet midlet;
    private GameWorld game;

    @BeforeClass
    public static void start() {
        midlet = Handset.toMenu(240, 320);
    }

    @Before
    public void newGame() {
        game = Handset.newGame(midlet);
        Handset.play(game);
    }

    @Test
    public void losingAllHealthExplodesThePlayerWhoComesBackAtTheLevelsStart() {
        Handset.killPlayer(game);
        // A new game starts with three lives, so one death leaves two.
        assertEquals(2, GameWorld.lives);
        assertTrue(((Sprite) Handset.get(game, "explosionSprite")).isVisible());
        // The explosion plays frame by frame on the timer before the player comes back.
        Handset.waitFor(() -> GameWorld.playerSprite.isVisible(), 3000);
        assertEquals(100, game.player.health);
        // The player is reset to x 0, then falls to the floor.
        assertEquals(0, game.player.getPosX());
        Handset.waitFor(() -> Player.jumpState == Player.GROUND_STATE, 3000);
        assertEquals(Handset.rowY(18) - 51, game.player.getPosY());
    }

    @Test
    public void afterTheLastLifeGameOverGivesWayToTheMenuAndTheKillScoreEntersTheTable() {
        // Statics that the next newGame resets; with no lives left, this death ends the game.
        GameWorld.lives = 0;
        GameWorld.killScore = 60;
        Handset.killPlayer(game);
        Handset.waitFor(() -> (Boolean) Handset.get(game, "finished"), 1000);
        assertFalse((Boolean) Handset.get(game, "won"));
        Handset.pause(3000);
        // The game canvas stays current through the game-over screen.
        assertEquals(game, Handset.current());
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
        // 60 beats the empty places, which hold -1, so it takes first place.
        assertEquals(60L, GameStore.hiScores[0]);
        // After a game over, the first row is New game, not Continue.
        assertEquals("Chơi mới", ((String[]) Handset.get(midlet.menu, "visibleItems"))[0]);
        Handset.menu(midlet, 8);
        Handset.waitFor(() -> Handset.current() instanceof Alert, 3000);
        // A table row is the place's name, padding spaces, then the score.
        assertTrue(((Alert) Handset.current()).getString().startsWith("#1" + " ".repeat(19) + "60"));
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
    }

    @Test
    public void finishingTheFifteenthLevelShowsTheWinningText() {
        // Counted from 0, so 14 is the fifteenth level.
        GameWorld.level = 14;
        Handset.finishLevel(game);
        Handset.waitFor(() -> (Boolean) Handset.get(game, "finished"), 1000);
        assertTrue((Boolean) Handset.get(game, "won"));
        Handset.waitFor(() -> Handset.current() == midlet.menu, 6000);
    }
}
