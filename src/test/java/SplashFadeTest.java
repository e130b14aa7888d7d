/*
 * Checks that the splash, left alone, hands over to the main menu within 12 seconds.
 */
import org.junit.Test;

public class SplashFadeTest {
    @Test
    public void theEndOfTheFadeHandsOverWithoutAKey() {
        AlibabaMidlet midlet = Handset.start(240, 320);
        Handset.waitFor(() -> Handset.current() instanceof SplashScreen, 5000);
        Handset.waitFor(() -> Handset.current() == midlet.menu && midlet.menu != null, 12000);
    }
}
