/*
 * Checks the main menu on one midlet shared by the class, reading the menu's visibleItems,
 * selected and scrollTop by name. Handset.menu takes a row counted from 1: 6 opens Ngôn ngữ, at
 * index 5 of the list. Tests that change the language or the music row set it back, so the other
 * tests still see Vietnamese texts.
 */
import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main menu, its texts in both languages, the option row and the alerts (jobs 2, 12-15). */
public class MenuTest {
    private static AlibabaMidlet midlet;

    @BeforeClass
    public static void start() {
        midlet = Handset.toMenu(240, 320);
    }

    private static String[] rows() {
        return (String[]) Handset.get(midlet.menu, "visibleItems");
    }

    private static int selected() {
        return (Integer) Handset.get(midlet.menu, "selected");
    }

    private static int scrollTop() {
        return (Integer) Handset.get(midlet.menu, "scrollTop");
    }

    /**
     * Waits up to 3 s, as the alert need not be current right after the key.
     */
    private static Alert alert() {
        Handset.waitFor(() -> Handset.current() instanceof Alert, 3000);
        return (Alert) Handset.current();
    }

    private static void dismiss() {
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
    }

    @Test
    public void upAndDownMoveAFiveRowWindowThatWraps() {
        assertArrayEquals(new String[] {"Chơi mới", "Mua vàng", "Trò chơi", "Hình nền", "Nhạc chuông", "Ngôn ngữ",
                "Nhạc: Bật", "Điểm cao", "Hướng dẫn", "Thoát"}, rows());
        // Five DOWNs put the selection on row 5, one past the window of rows 0 to 4, so the
        // window's top moves to 1.
        for (int i = 0; i < 5; ++i) {
            Handset.press(Handset.DOWN);
        }
        assertEquals(5, selected());
        assertEquals(1, scrollTop());
        for (int i = 0; i < 5; ++i) {
            Handset.press(Handset.UP);
        }
        assertEquals(0, scrollTop());
        // UP from row 0 wraps to row 9, and the window's top becomes 9 - 4 = 5, so row 9 shows at
        // the bottom.
        Handset.press(Handset.UP);
        assertEquals(9, selected());
        assertEquals(5, scrollTop());
        Handset.press(Handset.DOWN);
        assertEquals(0, selected());
        assertEquals(0, scrollTop());
    }

    @Test
    public void theLanguageListSwitchesTheMenuTheInstructionsAndTheGameTexts() {
        Handset.menu(midlet, 6);
        assertArrayEquals(new String[] {"Tiếng Việt", "English"}, rows());
        Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        GameWorld game = (GameWorld) Handset.get(midlet, "game");
        try {
            assertEquals("New game", rows()[0]);
            assertTrue(GameStore.getInstructions().startsWith("Left/Right"));
            assertEquals("Buy", game.labels[7]);
        } finally {
            Handset.menu(midlet, 6);
            Handset.press(Handset.FIRE);
        }
        assertEquals("Chơi mới", rows()[0]);
        assertEquals("Mua", game.labels[7]);
    }

    @Test
    public void theOptionRowSwitchesBetweenItsTwoForms() {
        Handset.menu(midlet, 7);
        assertEquals("Nhạc: Tắt", rows()[6]);
        // A second FIRE on the same row switches the option back, leaving music as it was found.
        Handset.press(Handset.FIRE);
        assertEquals("Nhạc: Bật", rows()[6]);
    }

    @Test
    public void instructionsShowInAnAlert() {
        Handset.menu(midlet, 9);
        Alert alert = alert();
        assertEquals("Hướng dẫn", alert.getTitle());
        assertEquals(GameStore.getInstructions(), alert.getString());
        dismiss();
    }

    @Test
    public void highScoresShowTheTableBestFirst() {
        GameStore.recordScore(40);
        GameStore.recordScore(100);
        GameStore.recordScore(20);
        Handset.menu(midlet, 8);
        Alert alert = alert();
        assertEquals("Điểm cao", alert.getTitle());
        String table = alert.getString();
        assertTrue(table, table.indexOf("#1 ") < table.indexOf("100") && table.indexOf("100") < table.indexOf("#2 "));
        assertTrue(table, table.indexOf("40") < table.indexOf("#3 ") && table.indexOf("#3 ") < table.indexOf("20"));
        // The table text splits into five blocks at blank lines.
        assertEquals(5, table.split("\n\n").length);
        dismiss();
    }
}
