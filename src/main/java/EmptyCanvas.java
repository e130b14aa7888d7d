/*
 * Canvas with an empty paint; PlatformKeyMapper queries key names and game actions through it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class EmptyCanvas extends Canvas {
    EmptyCanvas(PlatformKeyMapper mapper) {
    }

    protected final void paint(Graphics g) {
    }
}
