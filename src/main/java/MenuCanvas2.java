/*
 * An SMS catalogue on its own full-screen canvas: the parent MenuCanvas draws the list, names and
 * files are parallel arrays indexed by selected, and scrollTop is the first of the five rows
 * shown. A timer made on each show and cancelled on each hide drives the repaints; an order sends
 * the SMS, then shows an alert that returns here.
 */
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * An SMS catalogue: lists names as the main menu does, and FIRE orders the selected item by SMS
 * (code, a space and the item's file) to the short number.
 */
public final class MenuCanvas2 extends Canvas
{
    /**
     * The message's first word; the selected item's file follows after one space.
     */
    private final String code;
    private final String shortNumber;
    private final String[] names;
    private final String[] files;
    private final MenuCanvas parent;
    private final AlibabaMidlet midlet;
    /**
     * Made anew in showNotify, since a cancelled Timer takes no new tasks.
     */
    private Timer timer;
    private int selected;
    private int scrollTop;
    int animOffset;
    int animStep;

    public MenuCanvas2(final String code, final String shortNumber, final String[] names, final String[] files, final MenuCanvas parent, final AlibabaMidlet midlet) {
        this.code = code;
        this.shortNumber = shortNumber;
        this.names = names;
        this.files = files;
        this.parent = parent;
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    protected final void showNotify() {
        timer = new Timer();
        // Repaints start at once and repeat every 100 ms while the canvas is shown.
        timer.schedule(new RepaintTask(this), 0L, 100L);
    }

    protected final void hideNotify() {
        timer.cancel();
    }

    protected final void paint(final Graphics graphics) {
        parent.drawList(graphics, names, selected, scrollTop, animOffset, animStep);
        graphics.setColor(255, 255, 255);
        final String back = GameStore.getMenuStrings()[14];
        // The caption over the right soft key.
        graphics.drawString(back, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * UP and DOWN scroll a five-row window and wrap at both ends, as in MenuCanvas.
     */
    protected final void keyPressed(final int keyCode) {
        switch (PlatformKeyMapper.getInstance().mapKeyCode(keyCode)) {
        case 221: {
            if (selected > 0) {
                // At the window's top row, the window scrolls up one row with the selection.
                if (scrollTop == selected) {
                    --scrollTop;
                }
                --selected;
            }
            else {
                // Wrapping to the end shows the last five rows: with eight names, selected 7 and
                // scrollTop 3.
                selected = names.length - 1;
                scrollTop = names.length - 5;
            }
            break;
        }
        case 222: {
            if (selected < names.length - 1) {
                // With scrollTop 0, selected 4 is the window's bottom row, so moving down gives
                // scrollTop 1 and selected 5.
                if (selected == scrollTop + 4) {
                    ++scrollTop;
                }
                ++selected;
            }
            else {
                selected = 0;
                scrollTop = 0;
            }
            break;
        }
        case -203:
        case 225: {
            // With code ABC and file x, the message reads "ABC x".
            new SmsSender().send(shortNumber, code + " " + files[selected]);
            final Alert alert = new Alert(GameStore.getMenuStrings()[11], GameStore.getMenuStrings()[12] + names[selected], null, AlertType.INFO);
            // The alert stays until dismissed, then this catalogue is shown again.
            alert.setTimeout(Alert.FOREVER);
            midlet.showAlert(alert, this);
            break;
        }
        case -202: {
            Display.getDisplay(midlet).setCurrent(parent);
            break;
        }
        }
        // Every key, mapped or not, ends in a repaint.
        repaint();
    }
}
