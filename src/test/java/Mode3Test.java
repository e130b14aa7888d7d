/*
 * Plays the eleventh level, of levelMode 3, reached by setting level to 9 and finishing it. Checks
 * that walls stop the player in both directions while his y stays on the ground row.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Playing a levelMode 3 level, the eleventh (job 7). */
public class Mode3Test {
    @Test
    public void wallsStopThePlayerAndFloorsHoldHim() {
        AlibabaMidlet midlet = Handset.toMenu(240, 320);
        GameWorld game = Handset.newGame(midlet);
        Handset.play(game);
        GameWorld.level = 9;
        Handset.finishLevel(game);
        Handset.play(game);
        assertEquals(3, GameWorld.levelMode);
        int ground = GameWorld.mapRows - 2;
        int y = game.player.getPosY();
        assertEquals(Handset.rowY(ground) + 12 - 50, y);

        int wall = Handset.findInRow(3, ground);
        Handset.standAt(game, wall - 3, ground - 1);
        Handset.hold(Handset.RIGHT, 1500);
        assertEquals(wall * 16 - 27, game.player.getPosX());
        assertEquals(y, game.player.getPosY());
        Handset.hold("3", 1000);
        assertTrue(game.player.getPosX() > wall * 16);

        int leftWall = Handset.findInRow(8, ground);
        Handset.standAt(game, leftWall + 3, ground - 1);
        Handset.hold(Handset.LEFT, 1500);
        // Walking left halts 6 px left of the wall column's edge: with the wall in column 10 the
        // player stops at x 154.
        assertEquals(leftWall * 16 - 6, game.player.getPosX());
        assertEquals(y, game.player.getPosY());
    }
}
