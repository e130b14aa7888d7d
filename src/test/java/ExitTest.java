/*
 * Chooses Exit, action 10, from the main menu and checks that the MIDlet is gone and its menu
 * timer stopped: a cancelled Timer throws IllegalStateException on schedule, so reaching fail
 * means the timer still runs.
 */
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

public class ExitTest {
    @Test
    public void exitStopsTheMenuTimerAndEndsTheMidlet() {
        AlibabaMidlet midlet = Handset.toMenu(240, 320);
        Handset.menu(midlet, 10);
        Handset.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
        assertNotSame(midlet.menu, Handset.current());
        try {
            ((Timer) Handset.get(midlet.menu, "timer")).schedule(new TimerTask() {
                public void run() {
                }
            }, 0L);
            fail("the menu's timer still runs");
        } catch (IllegalStateException expected) {
        }
    }
}
