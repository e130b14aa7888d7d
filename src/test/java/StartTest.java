/*
 * Checks that FIRE on the splash creates and shows the main menu, whose first row is Vietnamese.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StartTest {
    @Test
    public void fireOnTheSplashHandsOverToTheMainMenu() {
        AlibabaMidlet midlet = Handset.start(240, 320);
        Handset.waitFor(() -> Handset.current() instanceof SplashScreen, 5000);
        // The menu is made only once the splash is left.
        assertNull(midlet.menu);
        Handset.press(Handset.FIRE);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
        assertEquals("Chơi mới", ((String[]) Handset.get(midlet.menu, "visibleItems"))[0]);
    }
}
