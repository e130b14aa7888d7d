import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

/** The map of a levelMode 1 level on a screen wider than it is high (job 5). */
public class LandscapeTest {
    private static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void theMapIsDrawnPastTheScreenHeight() throws ReflectiveOperationException {
        GameWorld game = Handset.newGame(Handset.toMenu(320, 240));
        Handset.play(game);
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        Image screen = (Image) buffer.get(game);
        // The bottom map row holds one tile all along, drawn at x 264 as at x 24.
        int y = GameWorld.chunks[0].getY() + 19 * 16 + 8;
        Handset.waitFor(() -> pixel(screen, 24, y) != 0xff000000 && pixel(screen, 264, y) == pixel(screen, 24, y), 3000);
    }
}
