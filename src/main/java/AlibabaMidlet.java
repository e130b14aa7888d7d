import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the handset starts: the splash first, then the main menu, the game and the SMS screens.
 */
public final class AlibabaMidlet extends MIDlet {
    MenuCanvas menu;
    /**
     * The screen that asked to buy gold; buyGold returns to it.
     */
    Displayable sunnetCanvas;
    private GameWorld game;
    private boolean started;

    protected final void startApp() {
        // A resume after pauseApp keeps the current screen.
        if (!started) {
            started = true;
            Display.getDisplay(this).setCurrent(new SplashScreen(this));
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    final void init() {
        game = new GameWorld(this);
        menu = new MenuCanvas(this, game);
    }

    final void showMenu() {
        Display.getDisplay(this).setCurrent(menu);
    }

    /**
     * Category 0 offers the Continue row, category 1 does not.
     */
    final void showMenu(int category) {
        menu.setCategory(category);
        showMenu();
    }

    final void showGame() {
        Display.getDisplay(this).setCurrent(game);
        game.resume();
    }

    final void showAlert(Alert alert, Displayable next) {
        Display.getDisplay(this).setCurrent(alert, next);
    }

    /**
     * Sends the premium SMS that asks the operator for gold. Gold is credited only by the
     * operator's answer, which never comes here, so nothing is credited.
     */
    final void buyGold() {
        new SmsSender().send("8733", "VANG");
        Alert alert = new Alert(GameStore.getMenuStrings()[2], GameStore.getMenuStrings()[13], null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        showAlert(alert, sunnetCanvas);
    }

    final void prepareForExit() {
        menu.stopTimers();
        destroyApp(true);
        notifyDestroyed();
    }
}
