import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splash canvas drawn from the color arrays and the state, fadeStep and finished fields; a
 * PulseTask runs on its own timer thread.
 */
final class SplashScreen extends Canvas implements Runnable {

    public Timer timer;
    public TimerTask timerTask;
    private Font smallFont;
    private Font largeFont;
    private String letterS = "K";
    private String letterUN = "AL";
    private String letterN = "V";
    private String letterET = "IX";
    /**
     * Width of all four pieces in the large font, used to centre the word on a 40-pixel box,
     * although two pieces are later drawn in the small font.
     */
    private int textWidth;
    int state = 1;
    int phase = 1;
    int fadeStep = 1;
    private int[] bgColor;
    int[] fgColor;
    int[] textColor;
    /**
     * Set to 0 only by keyPressed; the next paint then stops the timer and hands control to the
     * midlet.
     */
    int finished = 1;
	private AlibabaMidlet midlet;
	public boolean active = true;

    public SplashScreen(AlibabaMidlet midlet) {
        this.timer = new Timer();
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.textWidth = this.largeFont.stringWidth(
                new StringBuffer().append(this.letterS).append(this.letterUN).append(this.letterN).append(this.letterET).toString());
        this.setFullScreenMode(true);
        this.bgColor = new int[]{0, 0, 0};
        this.fgColor = new int[]{0, 0, 0};
        this.textColor = new int[]{0, 0, 0};
        this.midlet = midlet;
        this.timerTask = new PulseTask(this);
        // First run is immediate, then every 150 ms until both timer and task are cancelled in
        // paint.
        this.timer.schedule(this.timerTask, 0L, 150L);
    }

    protected final void paint(Graphics g) {
        int x;
        if (this.state > 0) {
            // The logo box is anchored 20 left and 30 up from the centre, e.g. left 100 and top
            // 130 on a 240x320 screen.
            x = this.getWidth() / 2 - 20;
            int y = this.getHeight() / 2 - 30;
            int[] background = this.bgColor;
            int[] foreground = this.fgColor;
            int[] textColors = this.textColor;
            int[] fg = foreground;
            int[] bg = background;
            int top = y;
            int left = x;
            SplashScreen splash = this;
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillRect(0, 0, splash.getWidth(), splash.getHeight());
            // logo: rays around a disc, lower half cut away
            g.setColor(fg[0], fg[1], fg[2]);
            g.fillArc(left - 28, top + 6, 30, 30, -8, 16);
            g.fillArc(left + 35, top + 6, 30, 30, -188, 16);
            g.fillArc(left - 26, top - 10, 30, 30, -38, 16);
            g.fillArc(left + 33, top - 10, 30, 30, -155, 16);
            g.fillArc(left - 16, top - 24, 30, 30, -68, 16);
            g.fillArc(left + 21, top - 24, 30, 30, -128, 16);
            g.fillArc(left + 3, top - 30, 30, 30, -98, 16);
            // Erases the inner ends of the rays, leaving a gap ring around the smaller disc drawn
            // next.
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillArc(left, top, 34, 34, 0, 360);
            g.setColor(fg[0], fg[1], fg[2]);
            g.fillArc(left + 3, top + 3, 29, 29, 0, 360);
            // Must follow the discs: it cuts away everything from top+24 down.
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillRect(0, top + 24, splash.getWidth(), splash.getHeight());
            g.setColor(textColors[0], textColors[1], textColors[2]);
            g.setFont(splash.largeFont);
            g.drawString(splash.letterS, left + (40 - splash.textWidth) / 2, top + 26, 0);
            g.setFont(splash.smallFont);
            // Lowered by 5/6 of the font height difference so small pieces sit near the large
            // baseline; heights 20 and 16 give 3 pixels.
            g.drawString(splash.letterUN, left + (40 - splash.textWidth + 2 * splash.largeFont.stringWidth(splash.letterS)) / 2, top + 26 + (splash.largeFont.getHeight() - splash.smallFont.getHeight()) * 5 / 6, 0);
            g.setFont(splash.largeFont);
            g.drawString(splash.letterN, left + (40 - splash.textWidth + 2 * splash.largeFont.stringWidth(splash.letterS) + 2 * splash.smallFont.stringWidth(splash.letterUN)) / 2, top + 26, 0);
            g.setFont(splash.smallFont);
            g.drawString(splash.letterET, left + (40 - splash.textWidth + 2 * splash.largeFont.stringWidth(new StringBuffer().append(splash.letterS).append(splash.letterN).toString()) + 2 * splash.smallFont.stringWidth(splash.letterUN)) / 2, top + 26 + (splash.largeFont.getHeight() - splash.smallFont.getHeight()) * 5 / 6, 0);
            g.drawString("www.brandsite.example", left + (34 - splash.smallFont.stringWidth("www.brandsite.example")) / 2, top + 26 + splash.largeFont.getHeight(), 0);
            // Drawn after the text so three background lines stripe through it.
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillRect(0, top + 26 + splash.largeFont.getHeight() / 3, splash.getWidth(), 1);
            g.fillRect(0, top + 26 + splash.largeFont.getHeight() / 2, splash.getWidth(), 1);
            g.fillRect(0, top + 26 + (splash.largeFont.getHeight() << 1) / 3, splash.getWidth(), 1);
        } else {
            g.setColor(this.bgColor[0], this.bgColor[1], this.bgColor[2]);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setFont(this.largeFont);
            g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
            g.drawString("Giới thiệu", (this.getWidth() - this.largeFont.stringWidth("Giới thiệu")) / 2, this.getHeight() / 3, 0);
            if (this.fadeStep < 0) {
                Graphics graphics = g;
                SplashScreen screen = this;
                if (this.finished == 0) {
                    graphics.setColor(screen.bgColor[0], screen.bgColor[1], screen.bgColor[2]);
                    graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());
                }

                graphics.setFont(screen.largeFont);
                graphics.setColor(255 - screen.fgColor[0], screen.fgColor[1], screen.fgColor[2]);
                graphics.drawString("ALIBABA v2", (screen.getWidth() - screen.largeFont.stringWidth("ALIBABA v1")) / 2, screen.getHeight() / 2, 0);
                // Holds the final frame for one second before the handoff below.
                if (this.finished == 0) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (this.finished == 0) {
            this.timer.cancel();
            this.timerTask.cancel();
            this.midlet.init();
            Runtime.getRuntime().gc();
            midlet.showHelp();
        }

    }

    protected final void keyPressed(int keyCode) {
        int mappedKey;
        // Only mapped key 225 ends the splash.
        if ((mappedKey = PlatformKeyMapper.getInstance().mapKeyCode(keyCode)) == 225) {
            this.finished = 0;
        }

        Runtime.getRuntime().gc();
    }

    public final void run() {
    }
}
