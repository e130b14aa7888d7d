/*
 * Timer task that, only while its MenuCanvas2 is shown, steps animOffset and animStep through 0 to
 * 10, wraps each to 0 after 10, and repaints the whole screen.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
    private final MenuCanvas2 screen;
    
    RepaintTask(final MenuCanvas2 screen) {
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
