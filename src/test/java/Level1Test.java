/*
 * Plays the first level on a 240x320 handset. One midlet is brought to the menu once for the
 * class. Before each test a new game is started and put into play, so each test begins from a
 * fresh game. Tests press keys through Handset and find tiles by map code. They read or set fields
 * by name, so renaming such a field in GameWorld or CharacterSprite breaks them. GameWorld statics
 * such as rockets, weaponMode and killScore are set directly and read back after play.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Playing a levelMode 1 level, the first one (job 5), and the timed effects it rests on. */
public class Level1Test {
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

    private int x() {
        return game.player.getPosX();
    }

    private int ammo() {
        return (Integer) Handset.get(game, "ammo");
    }

    /** The visible enemy nearest to map column c. */
    private CharacterSprite enemyNear(int c) {
        // Waits up to 3 s for an enemy to spawn, then measures pixel distance to c * 16. For c =
        // 20, an enemy at x 330 (10 px off) beats one at x 300 (20 px off). Returns null if no
        // spawned enemy is visible.
        Handset.waitFor(() -> !game.enemies.isEmpty(), 3000);
        CharacterSprite nearest = null;
        for (Object e : game.enemies) {
            CharacterSprite enemy = (CharacterSprite) e;
            if (enemy.sprite.isVisible() && (nearest == null
                    || Math.abs(enemy.sprite.getX() - c * 16) < Math.abs(nearest.sprite.getX() - c * 16))) {
                nearest = enemy;
            }
        }
        return nearest;
    }

    @Test
    public void thePlayerWalksJumpsStandsOnFloorsAndStopsAtWalls() {
        int y = game.player.getPosY();
        // The standing player's y is 51 px above Handset.rowY(18).
        assertEquals(Handset.rowY(18) - 51, y);
        int x = x();
        Handset.hold(Handset.RIGHT, 1000);
        assertTrue(x() > x + 40);
        assertEquals(y, game.player.getPosY());
        Handset.press(Handset.UP);
        Handset.waitFor(() -> game.player.getPosY() < y - 40, 1000);
        // The jump must land on the very y it left from and be back in GROUND_STATE within 2 s.
        Handset.waitFor(() -> game.player.getPosY() == y && Player.jumpState == Player.GROUND_STATE, 2000);
        int wall = Handset.findInRow(7, 17);
        Handset.standAt(game, wall - 3, 17);
        Handset.hold(Handset.RIGHT, 1500);
        // Walking right halts 36 px short of the wall column's edge: with the wall in column 20
        // the player stops at x 284.
        assertEquals(wall * 16 - 36, x());
        // Key 3 carries the player through the wall that RIGHT could not pass.
        Handset.hold("3", 1000);
        assertTrue(x() > wall * 16);
    }

    @Test
    public void pickupsGiveScoreHealthAmmoAndRockets() {
        int[] coin = Handset.find(10);
        Handset.standAt(game, coin[0] - 3, coin[1]);
        Handset.hold(Handset.RIGHT, 1000);
        assertEquals(170, game.score);

        int[] health = Handset.find(11);
        Handset.standAt(game, health[0] - 3, health[1]);
        Handset.hold(Handset.RIGHT, 1000);
        // At full health the health pickup stays on the map. Only at 90 is it taken, and health
        // goes back to 100.
        assertEquals(1, Handset.count(game, "healthPickups"));
        game.player.health = 90;
        Handset.standAt(game, health[0] - 3, health[1]);
        Handset.hold(Handset.RIGHT, 1000);
        assertEquals(0, Handset.count(game, "healthPickups"));
        assertEquals(100, game.player.health);

        // With ammo at 9 the ammo pickup is still taken, yet ammo stays 9.
        Handset.set(game, "ammo", 9);
        int[] ammo = Handset.find(13);
        Handset.standAt(game, ammo[0] - 3, ammo[1]);
        Handset.hold(Handset.RIGHT, 1000);
        assertEquals(0, Handset.count(game, "ammoPickups"));
        assertEquals(9, ammo());

        int[] bonus = Handset.find(15);
        Handset.standAt(game, bonus[0] - 3, bonus[1]);
        Handset.hold(Handset.RIGHT, 1000);
        assertEquals(10, GameWorld.rockets);
    }

    @Test
    public void anEnemyPatrolsAttacksWithKnockbackAndDiesToMelee() {
        int[] marker = Handset.find(5);
        Handset.standAt(game, marker[0] - 6, marker[1]);
        CharacterSprite enemy = enemyNear(marker[0]);
        int ex = enemy.sprite.getX();
        Handset.waitFor(() -> enemy.sprite.getX() != ex, 1000);
        // Walking into the enemy: the frame of its hit knocks the player back, 9 px against 3.
        int[] x = new int[2];
        Handset.down(Handset.RIGHT);
        Handset.waitFor(() -> {
            // While health is 100 each poll writes x into slot 0. The first poll that sees the hit
            // writes into slot 1, so the assertion compares positions just before and after the
            // hit.
            x[game.player.health < 100 ? 1 : 0] = x();
            return game.player.health < 100;
        }, 8000);
        Handset.up(Handset.RIGHT);
        assertTrue(x[1] < x[0]);
        // Moved out of its proximity on the same floor, the player ends its attack.
        Handset.waitFor(() -> (Integer) Handset.get(enemy, "animState") == 1, 1000);
        // The player is put 80 px left of the enemy: an enemy at x 400 gives column (400 - 80) /
        // 16 = 20.
        Handset.standAt(game, (enemy.sprite.getX() - 80) / 16, marker[1]);
        Handset.waitFor(() -> (Integer) Handset.get(enemy, "animState") == 0, 1000);
        // A hit with weapon 1 spends a rocket, and with none left the weapon falls back to 0.
        GameWorld.rockets = 1;
        GameWorld.weaponMode = 1;
        Handset.fight(game, enemy);
        assertFalse(enemy.sprite.isVisible());
        assertTrue(GameWorld.killScore >= 20);
        assertEquals(0, GameWorld.rockets);
        assertEquals(0, GameWorld.weaponMode);
    }

    @Test
    public void aThrownMelonFliesAndHitsAnEnemyOnTheSameFloor() {
        Handset.set(game, "ammo", 3);
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(2, GameWorld.weaponMode);
        int[] marker = Handset.find(5);
        Handset.standAt(game, marker[0] - 6, marker[1]);
        CharacterSprite enemy = enemyNear(marker[0]);
        int strength = enemy.health;
        // Fire waits until the enemy is between 41 and 79 px to the player's right.
        Handset.waitFor(() -> enemy.sprite.getX() - x() > 40 && enemy.sprite.getX() - x() < 80, 8000);
        Handset.hold(Handset.FIRE, 60);
        Handset.waitFor(() -> !game.melonSprite.isVisible(), 3000);
        assertEquals(2, ammo());
        // One melon costs one ammo and takes 32 health.
        assertEquals(strength - 32, enemy.health);
        assertFalse(GameWorld.strongAttack);
    }

    @Test
    public void theWeaponCycleSkipsWeaponsWithoutAmmunition() {
        // The first press stays on 0: a fresh game is expected to hold no ammo, rockets or
        // grenades.
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(0, GameWorld.weaponMode);
        Handset.set(game, "ammo", 1);
        Handset.press(Handset.SOFT_LEFT);
        // With one ammo only weapon 2 is reachable, so the cycle goes 0, 2, 0 and skips 1 and 3.
        assertEquals(2, GameWorld.weaponMode);
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(0, GameWorld.weaponMode);
        GameWorld.rockets = 6;
        GameWorld.grenades = 10;
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(1, GameWorld.weaponMode);
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(2, GameWorld.weaponMode);
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(3, GameWorld.weaponMode);
        Handset.press(Handset.SOFT_LEFT);
        assertEquals(0, GameWorld.weaponMode);
    }

    @Test
    public void aWalkerPushedOffItsLedgeCrushesTheEnemyBelow() {
        int[] walker = Handset.find(12);
        Handset.standAt(game, walker[0] - 5, walker[1]);
        // RIGHT is held in 200 ms steps until no walker sprite is left, for up to 6 s.
        Handset.waitFor(() -> {
            Handset.hold(Handset.RIGHT, 200);
            return Handset.count(game, "walkerSprites") == 0;
        }, 6000);
        assertTrue(GameWorld.killScore >= 20);
    }

    @Test
    public void aTakenShooterGivesAmmoPlaysItsTrapAndComesBackAfterTenSeconds() {
        int[] trap = Handset.find(6);
        Sprite shooter = (Sprite) ((Vector<?>) Handset.get(game, "shooterSprites")).elementAt(0);
        Sprite trapSprite = (Sprite) ((Vector<?>) Handset.get(game, "trapSprites")).elementAt(0);
        // The player is put on the floor over the shooter, which it takes at once.
        game.player.setPosition(trap[0] * 16 - 20, Handset.rowY(trap[1] + 2) - 51);
        Handset.waitFor(() -> trapSprite.getFrame() == 1, 1000);
        Handset.waitFor(() -> trapSprite.getFrame() == 0, 1000);
        assertFalse(shooter.isVisible());
        assertEquals(1, ammo());
        // These 8.5 s plus the up to 2 s wait below span the ten seconds before the shooter shows
        // again.
        Handset.pause(8500);
        // The player still stands there, so the shooter may be taken again as soon as it shows.
        Handset.waitFor(() -> shooter.isVisible() || ammo() == 2, 2000);
    }

    @Test
    public void theLevelEndsOnlyOnceEverySpringAndBounceIsUsed() {
        // Reaching the last column alone must not end the level.
        Handset.standAt(game, GameWorld.mapColumns - 1, 17);
        Handset.pause(500);
        assertEquals(0, GameWorld.level);
        int pit = Handset.findInRow(14, 18);
        Handset.standAt(game, pit - 3, 17);
        Handset.hold(Handset.RIGHT, 1000);
        assertEquals(0, Handset.count(game, "springSprites"));
        assertTrue(((Sprite) Handset.get(game, "smokeSprite")).isVisible());
        Handset.finishLevel(game);
        assertEquals(1, GameWorld.level);
        assertTrue((Boolean) Handset.get(game, "inMenu"));
    }

    @Test
    public void walkingRightDrawsTheColumnsPastTheFirstEighteen() {
        Handset.hold(Handset.RIGHT, 5000);
        String tiles = (String) Handset.get(GameWorld.class, "tileCodes");
        int[] chunkX = (int[]) Handset.get(GameWorld.class, "chunkX");
        // Column under the screen's right edge: with cameraX 100 and width 240 it is (100 + 240) /
        // 16 = 21.
        int last = (game.cameraX + GameWorld.screenWidth) / 16;
        assertTrue(last >= 18);
        for (int c = game.cameraX / 16; c <= last; ++c) {
            // Chunks form a ring: column c lives in chunk c % chunkCount, whose x must be c * 16.
            // Its cells must match tileCodes, which holds mapColumns letters per row, with 'A' as
            // tile 0.
            TiledLayer chunk = GameWorld.chunks[c % GameWorld.chunkCount];
            assertEquals(c * 16, chunkX[c % GameWorld.chunkCount]);
            for (int r = 0; r < GameWorld.mapRows; ++r) {
                assertEquals(tiles.charAt(r * GameWorld.mapColumns + c) - 'A', chunk.getCell(0, r));
            }
        }
    }
}
