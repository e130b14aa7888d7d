import java.util.TimerTask;

/**
 * The main menu's twin of RepaintTask: cycles animOffset and animStep through 0 to 10 and repaints,
 * but only while the menu is shown.
 */
final class CounterTickTask extends TimerTask
{
    private final MenuCanvas screen;

    CounterTickTask(final MenuCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        if (screen.isShown()) {
            if (screen.animOffset < 10) {
                ++screen.animOffset;
            }
            else {
                screen.animOffset = 0;
            }
            if (screen.animStep < 10) {
                ++screen.animStep;
            }
            else {
                screen.animStep = 0;
            }
            screen.repaint(0, 0, screen.getWidth(), screen.getHeight());
        }
    }
}
