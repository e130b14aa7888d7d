/*
 * Plays the sixth level, of levelMode 2. The setup sets level to 4 and finishes it, so the next
 * play loads that level. A single game is shared by every test and never restarted, so position,
 * health and lives carry from one test to the next. Each test therefore places the player itself.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Playing a levelMode 2 level, the sixth (job 6). */
public class Mode2Test {
    private static AlibabaMidlet midlet;
    private static GameWorld game;

    @BeforeClass
    public static void start() {
        midlet = Handset.toMenu(240, 320);
        game = Handset.newGame(midlet);
        Handset.play(game);
        GameWorld.level = 4;
        Handset.finishLevel(game);
        Handset.play(game);
        assertEquals(2, GameWorld.levelMode);
    }

    private static boolean swinging() {
        return (Boolean) Handset.get(GameWorld.class, "isSwinging");
    }

    /**
     * The floor row the tests stand the player on, three rows above the map's last.
     */
    private static int ground() {
        return GameWorld.mapRows - 3;
    }

    @Test
    public void aHookCatchesTheJumpingPlayerWhoSwingsAndLetsGoWithDown() {
        int[] hook = Handset.find(36);
        Handset.standAt(game, hook[0], ground());
        int standing = game.player.getPosY();
        // UP is pressed up to 20 times, until one jump is caught by the hook.
        for (int i = 0; i < 20 && !swinging(); ++i) {
            Handset.press(Handset.UP);
        }
        assertTrue(swinging());
        int x = game.player.getPosX();
        Handset.waitFor(() -> game.player.getPosX() != x, 1000);
        Handset.press(Handset.DOWN);
        Handset.waitFor(() -> !swinging() && Player.jumpState == Player.GROUND_STATE, 3000);
        assertEquals(standing, game.player.getPosY());
    }

    @Test
    public void aTurretHurtsThePlayerWhileItHops() {
        int[] turret = Handset.find(28);
        Handset.standAt(game, turret[0], turret[1]);
        game.player.health = 100;
        Handset.waitFor(() -> game.player.health < 100, 20000);
        // One turret hit takes exactly 30 health.
        assertEquals(70, game.player.health);
    }

    @Test
    public void aDeadlyTileKillsThePlayer() {
        int lives = GameWorld.lives;
        // The code 37 tile is looked for in the row just under the player's floor.
        int deadly = Handset.findInRow(37, ground() + 1);
        Handset.standAt(game, deadly - 3, ground());
        Handset.down(Handset.RIGHT);
        Handset.waitFor(() -> !GameWorld.playerSprite.isVisible(), 3000);
        Handset.up(Handset.RIGHT);
        assertEquals(lives - 1, GameWorld.lives);
        Handset.waitFor(() -> GameWorld.playerSprite.isVisible(), 3000);
    }

    @Test
    public void itemsAreTakenWithAJump() {
        int[] ammo = Handset.find(39);
        int before = (Integer) Handset.get(game, "ammo");
        Handset.standAt(game, ammo[0], ground());
        Handset.press(Handset.UP);
        assertEquals(before + 1, Handset.get(game, "ammo"));
    }

    @Test
    public void anEnemyKilledNearTheScreensBottomComesBackAfterSevenSeconds() {
        int[] marker = Handset.find(20);
        Handset.standAt(game, marker[0] - 6, marker[1]);
        Handset.waitFor(() -> !game.enemies.isEmpty(), 3000);
        CharacterSprite enemy = (CharacterSprite) game.enemies.elementAt(0);
        int strength = enemy.health;
        Handset.fight(game, enemy);
        assertFalse(enemy.sprite.isVisible());
        int x = enemy.sprite.getX(), y = enemy.sprite.getY();
        // Still gone after 6 s and shown again within 2 s more, bracketing seven seconds. It comes
        // back with its full health and on the same y.
        Handset.pause(6000);
        assertFalse(enemy.sprite.isVisible());
        Handset.waitFor(enemy.sprite::isVisible, 2000);
        assertEquals(strength, enemy.health);
        // It walks on from where it fell; a slow poll may see it a few steps later.
        assertEquals(x, enemy.sprite.getX(), 8);
        assertEquals(y, enemy.sprite.getY());
    }
}
