import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The SMS catalogues and buying gold (jobs 10, 11). */
public class SmsTest {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static AlibabaMidlet midlet;

    @BeforeClass
    public static void start() {
        System.setOut(new PrintStream(printed, true));
        midlet = Handset.toMenu(240, 320);
    }

    private static Alert alert() {
        Handset.waitFor(() -> Handset.current() instanceof Alert, 3000);
        return (Alert) Handset.current();
    }

    @Test
    public void aCatalogueScrollsWrapsAndOrdersTheSelectedItemBySms() {
        Handset.menu(midlet, 3);
        Handset.waitFor(() -> Handset.current() instanceof MenuCanvas2, 3000);
        MenuCanvas2 games = (MenuCanvas2) Handset.current();
        Handset.press(Handset.UP);
        assertEquals(48, Handset.get(games, "selected"));
        assertEquals(44, Handset.get(games, "scrollTop"));
        Handset.press(Handset.DOWN);
        assertEquals(0, Handset.get(games, "selected"));
        Handset.press(Handset.FIRE);
        assertTrue(alert().getString().endsWith("1. Audition"));
        Handset.waitFor(() -> printed.toString().contains("fullSMS: BM9 Audition"), 3000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == games, 3000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
    }

    @Test
    public void buyingGoldSendsTheRequestAndCreditsNothing() {
        GameWorld game = (GameWorld) Handset.get(midlet, "game");
        int score = game.score;
        Handset.menu(midlet, 2);
        assertEquals(GameStore.getMenuStrings()[13], alert().getString());
        assertSame(midlet.menu, midlet.sunnetCanvas);
        Handset.waitFor(() -> printed.toString().contains("fullSMS: VANG"), 3000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
        Handset.pause(500);
        assertEquals(score, game.score);
    }
}
