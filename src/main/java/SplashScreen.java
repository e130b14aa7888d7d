/*
 * Draws a full-screen splash canvas: a logo of rays around a cut-off disc with a four-piece
 * wordmark, or a title screen, repainted while a timer task runs every 150 ms. paint picks the
 * view from state and reads the colour arrays plus the fadeStep and finished fields, none of which
 * this class changes except finished. A key press that maps to 225 sets finished to 0. The next
 * paint then cancels the timer and its task, runs the midlet's init and shows its menu.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class SplashScreen extends Canvas implements Runnable {

    public Timer timer;
    public TimerTask timerTask;
    private Font smallFont;
    private Font largeFont;
    private String letterS = "K";
    private String letterUN = "AL";
    private String letterN = "V";
    private String letterET = "IX";
    private int textWidth;
    /**
     * A positive state selects the logo view in paint, and zero or below selects the title view.
     */
    int state = 1;
    int phase = 1;
    int fadeStep = 1;
    private int[] bgColor;
    int[] fgColor;
    int[] textColor;
    /**
     * Stays 1 until a mapped key sets it to 0, which makes the next paint hand control to the
     * midlet.
     */
    int finished = 1;
	private AlibabaMidlet midlet;
	public boolean active = true;

    public SplashScreen(AlibabaMidlet midlet) {
        this.timer = new Timer();
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // Measured with the large font across all four pieces, though two are drawn small, to
        // centre the row in a 40-pixel box.
        this.textWidth = this.largeFont.stringWidth(
                new StringBuffer().append(this.letterS).append(this.letterUN).append(this.letterN).append(this.letterET).toString());
        this.setFullScreenMode(true);
        this.bgColor = new int[]{0, 0, 0};
        this.fgColor = new int[]{0, 0, 0};
        this.textColor = new int[]{0, 0, 0};
        this.midlet = midlet;
        this.timerTask = new PulseTask(this);
        // First run is immediate and then every 150 ms; paint cancels this timer once finished is
        // 0.
        this.timer.schedule(this.timerTask, 0L, 150L);
    }

    protected final void paint(Graphics g) {
        if (this.state > 0) {
            // Anchors the logo 20 pixels left of centre and 30 above; on a 176x208 screen left is
            // 68 and top is 74.
            int left = this.getWidth() / 2 - 20;
            int top = this.getHeight() / 2 - 30;
            int[] fg = this.fgColor;
            int[] bg = this.bgColor;
            int[] textColors = this.textColor;
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            // logo: rays around a disc, lower half cut away
            g.setColor(fg[0], fg[1], fg[2]);
            // Seven 16-degree wedges cut from 30-pixel circles, placed in mirrored pairs with one
            // on top, each angled toward the disc.
            g.fillArc(left - 28, top + 6, 30, 30, -8, 16);
            g.fillArc(left + 35, top + 6, 30, 30, -188, 16);
            g.fillArc(left - 26, top - 10, 30, 30, -38, 16);
            g.fillArc(left + 33, top - 10, 30, 30, -155, 16);
            g.fillArc(left - 16, top - 24, 30, 30, -68, 16);
            g.fillArc(left + 21, top - 24, 30, 30, -128, 16);
            g.fillArc(left + 3, top - 30, 30, 30, -98, 16);
            g.setColor(bg[0], bg[1], bg[2]);
            // A background disc trims the inner tips of the rays, and the slightly smaller
            // foreground disc leaves a thin gap ring.
            g.fillArc(left, top, 34, 34, 0, 360);
            g.setColor(fg[0], fg[1], fg[2]);
            g.fillArc(left + 3, top + 3, 29, 29, 0, 360);
            g.setColor(bg[0], bg[1], bg[2]);
            // Blanks everything from top+24 down, removing the lower 10 pixels of the 34-pixel
            // disc.
            g.fillRect(0, top + 24, this.getWidth(), this.getHeight());
            g.setColor(textColors[0], textColors[1], textColors[2]);
            g.setFont(this.largeFont);
            // Each x works out to left + (40 - textWidth)/2 plus the widths of the earlier pieces,
            // so the pieces sit side by side.
            g.drawString(this.letterS, left + (40 - this.textWidth) / 2, top + 26, 0);
            g.setFont(this.smallFont);
            // Small pieces drop by 5/6 of the font height gap; with heights 20 and 16 that is
            // 4*5/6 = 3 pixels.
            g.drawString(this.letterUN, left + (40 - this.textWidth + 2 * this.largeFont.stringWidth(this.letterS)) / 2, top + 26 + (this.largeFont.getHeight() - this.smallFont.getHeight()) * 5 / 6, 0);
            g.setFont(this.largeFont);
            g.drawString(this.letterN, left + (40 - this.textWidth + 2 * this.largeFont.stringWidth(this.letterS) + 2 * this.smallFont.stringWidth(this.letterUN)) / 2, top + 26, 0);
            g.setFont(this.smallFont);
            g.drawString(this.letterET, left + (40 - this.textWidth + 2 * this.largeFont.stringWidth(new StringBuffer().append(this.letterS).append(this.letterN).toString()) + 2 * this.smallFont.stringWidth(this.letterUN)) / 2, top + 26 + (this.largeFont.getHeight() - this.smallFont.getHeight()) * 5 / 6, 0);
            g.drawString("www.brandsite.example", left + (34 - this.smallFont.stringWidth("www.brandsite.example")) / 2, top + 26 + this.largeFont.getHeight(), 0);
            g.setColor(bg[0], bg[1], bg[2]);
            // Three 1-pixel background lines at 1/3, 1/2 and 2/3 of the large font height stripe
            // the wordmark.
            g.fillRect(0, top + 26 + this.largeFont.getHeight() / 3, this.getWidth(), 1);
            g.fillRect(0, top + 26 + this.largeFont.getHeight() / 2, this.getWidth(), 1);
            g.fillRect(0, top + 26 + (this.largeFont.getHeight() << 1) / 3, this.getWidth(), 1);
        } else {
            g.setColor(this.bgColor[0], this.bgColor[1], this.bgColor[2]);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setFont(this.largeFont);
            g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
            g.drawString("Giới thiệu", (this.getWidth() - this.largeFont.stringWidth("Giới thiệu")) / 2, this.getHeight() / 3, 0);
            // On the closing pass the screen is wiped first and paint sleeps a second so the last
            // frame stays up before the menu.
            if (this.fadeStep < 0) {
                if (this.finished == 0) {
                    g.setColor(this.bgColor[0], this.bgColor[1], this.bgColor[2]);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                }

                g.setFont(this.largeFont);
                // Only the red channel is inverted against the foreground colour.
                g.setColor(255 - this.fgColor[0], this.fgColor[1], this.fgColor[2]);
                g.drawString("ALIBABA v2", (this.getWidth() - this.largeFont.stringWidth("ALIBABA v1")) / 2, this.getHeight() / 2, 0);
                if (this.finished == 0) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The timer and the task are both cancelled so no further repaints run, then init runs
        // before showMenu.
        if (this.finished == 0) {
            this.timer.cancel();
            this.timerTask.cancel();
            this.midlet.init();
            Runtime.getRuntime().gc();
            midlet.showMenu();
        }

    }

    protected final void keyPressed(int keyCode) {
        // Only mapped key 225 ends the this.
        if (PlatformKeyMapper.getInstance().mapKeyCode(keyCode) == 225) {
            this.finished = 0;
        }

        // Garbage collection is requested on every key press, whether or not it ends the splash.
        Runtime.getRuntime().gc();
    }

    public final void run() {
    }
}
