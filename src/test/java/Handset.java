import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game the way MicroEmulator does, in its headless mode with the system class loader so
 * that tests see the game's state, presses keys on whatever screen is shown, and reads the state.
 */
final class Handset {
    /** The handset's buttons, by the names MicroEmulator's device gives them. */
    static final String UP = "UP", DOWN = "DOWN", LEFT = "LEFT", RIGHT = "RIGHT", FIRE = "SELECT", SOFT_LEFT = "SOFT1",
            SOFT_RIGHT = "SOFT2";

    private Handset() {
    }

    static AlibabaMidlet start(int width, int height) {
        Headless.main(new String[] {"--resizableDevice", String.valueOf(width), String.valueOf(height),
                "--appclassloader", "system", "AlibabaMidlet"});
        return (AlibabaMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and leaves the splash with FIRE, as a user does. */
    static AlibabaMidlet toMenu(int width, int height) {
        AlibabaMidlet midlet = start(width, height);
        waitFor(() -> current() instanceof SplashScreen, 5000);
        press(FIRE);
        waitFor(() -> current() == midlet.menu, 5000);
        return midlet;
    }

    static Displayable current() {
        return display().getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A short press, held long enough for the game loop, which polls keys every frame. */
    static void press(String button) {
        hold(button, 300);
    }

    static void hold(String button, long millis) {
        down(button);
        pause(millis);
        up(button);
        pause(100);
    }

    /** Presses a button as MicroEmulator's window does: soft buttons run the screen's commands. */
    static void down(String button) {
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button(button), '\0');
    }

    static void up(String button) {
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonReleased(button(button), '\0');
    }

    private static J2SEButton button(String name) {
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) b).getName().equals(name)) {
                return (J2SEButton) b;
            }
        }
        throw new AssertionError("no button " + name);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(20);
        }
    }

    /** A field of an object, or a static field of a class, private ones too. */
    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int count(GameWorld game, String vector) {
        return ((Vector<?>) get(game, vector)).size();
    }

    /** Moves the main menu's selection to the row of an action and chooses it. */
    static void menu(AlibabaMidlet midlet, int action) {
        int row = action - (Integer) get(MenuCanvas.class, "categoryIndex");
        for (int presses = 0; (Integer) get(midlet.menu, "selected") != row; ++presses) {
            assertTrue("menu row " + row + " not reached", presses < 12 && current() == midlet.menu);
            press((Integer) get(midlet.menu, "selected") < row ? DOWN : UP);
        }
        press(FIRE);
    }

    /** New game from the main menu, or from play through the pause menu: returns the game in its shop. */
    static GameWorld newGame(AlibabaMidlet midlet) {
        if (current() instanceof GameWorld) {
            press(SOFT_RIGHT);
            waitFor(() -> current() == midlet.menu, 3000);
        }
        menu(midlet, 1);
        waitFor(() -> current() instanceof GameWorld, 5000);
        return (GameWorld) current();
    }

    /** FIRE in the shop starts the level; returns once the player stands on the first floor. */
    static void play(GameWorld game) {
        press(FIRE);
        waitFor(() -> !(Boolean) get(game, "inMenu"), 3000);
        waitFor(() -> Player.jumpState == Player.GROUND_STATE, 5000);
    }

    /** The leftmost cell of the current map that holds the code, as {column, row}. */
    static int[] find(int code) {
        for (int c = 0; c < GameWorld.mapColumns; ++c) {
            for (int r = 0; r < GameWorld.mapRows; ++r) {
                if (GameWorld.tileAt(c, r) == code) {
                    return new int[] {c, r};
                }
            }
        }
        throw new AssertionError("no code " + code);
    }

    /** Moves the shop's frame to an item; the game polls held keys once a frame. */
    static void select(GameWorld game, int item) {
        waitFor(() -> {
            if ((Integer) get(game, "menuSelection") != item) {
                hold(RIGHT, 150);
            }
            return (Integer) get(game, "menuSelection") == item;
        }, 8000);
    }

    /** Strikes, standing, while the enemy walks in, until it dies; the player's health is kept up. */
    static void fight(GameWorld game, CharacterSprite enemy) {
        for (int i = 0; i < 40 && enemy.sprite.isVisible(); ++i) {
            game.player.health = 100;
            if (enemy.sprite.getX() - game.player.getPosX() - 50 > 30) {
                hold(RIGHT, 60);
            }
            hold(FIRE, 300);
        }
    }

    /** With its health at 1, the player walks into the first enemy of the level. */
    static void killPlayer(GameWorld game) {
        int[] marker = find(GameWorld.levelMode == 1 ? 5 : GameWorld.levelMode == 2 ? 20 : 26);
        standAt(game, marker[0] - 3, marker[1]);
        game.player.health = 1;
        down(RIGHT);
        waitFor(() -> !GameWorld.playerSprite.isVisible(), 10000);
        up(RIGHT);
    }

    /** The leftmost column of map row r that holds the code. */
    static int findInRow(int code, int r) {
        for (int c = 0; c < GameWorld.mapColumns; ++c) {
            if (GameWorld.tileAt(c, r) == code) {
                return c;
            }
        }
        throw new AssertionError("no code " + code + " in row " + r);
    }

    /** Screen y of the top of map row r. */
    static int rowY(int r) {
        return GameWorld.screenHeight - GameWorld.tileHeight * GameWorld.mapRows + r * GameWorld.tileHeight;
    }

    /**
     * Puts the player on the floor under map row r, with its feet probes (either way it faces) in
     * column c, and waits until it stands; where that floor is missing it falls to the next one.
     */
    static void standAt(GameWorld game, int c, int r) {
        int y = rowY(r + 1) + new int[] {0, 0, 5, 13}[GameWorld.levelMode] - 51;
        game.player.setPosition(c * 16 - 20, y);
        pause(100);
        waitFor(() -> Player.jumpState == Player.GROUND_STATE && game.player.getPosY() >= y, 3000);
        // Objects and enemies stream in one column a frame up to the screen's right edge.
        int edge = Math.min((c * 16 - 20 + GameWorld.screenWidth / 2) / 16, GameWorld.mapColumns - 1);
        waitFor(() -> (Integer) get(game, "columnsLoaded") >= edge, 8000);
    }

    /** Uses every spring and bounce of the level through the player, then walks into its end. */
    static void finishLevel(GameWorld game) {
        int level = GameWorld.level;
        int bounce = GameWorld.levelMode == 1 ? 14 : GameWorld.levelMode == 2 ? 38 : 34;
        // Bounces stream in with their columns: first every column, short of the end.
        standAt(game, GameWorld.mapColumns - 5, GameWorld.mapRows - 3);
        for (int c = 0; c < GameWorld.mapColumns; ++c) {
            for (int r = 0; r < GameWorld.mapRows; ++r) {
                int column = c;
                if (GameWorld.tileAt(c, r) == bounce && unused(game, column) != null) {
                    standAt(game, c, r);
                    waitFor(() -> unused(game, column) == null, 3000);
                }
            }
        }
        game.player.setPosition(GameWorld.mapColumns * 16 - 36, rowY(GameWorld.mapRows - 2) - 60);
        waitFor(() -> GameWorld.level != level, 3000);
    }

    /** The spring or bounce still to be used whose map cell is in column c, or null. */
    private static Sprite unused(GameWorld game, int c) {
        for (String kind : new String[] {"springSprites", "bounceSprites"}) {
            for (Object o : (Vector<?>) get(game, kind)) {
                Sprite s = (Sprite) o;
                if (s.getX() == c * 16 - 24 || s.getX() == c * 16 - 20) {
                    return s;
                }
            }
        }
        return null;
    }
}
