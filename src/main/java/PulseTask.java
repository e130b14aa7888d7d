/*
 * Drives a pulsing fade on a SplashScreen from a timer. Each run moves one counter one step up
 * toward 10 or down toward 0, recolors the canvas from that counter, and repaints. The state and
 * phase pair pulses first, and the finished and fadeStep pair takes over only once state is 0.
 */
import java.util.TimerTask;

final class PulseTask extends TimerTask
{        
    private final SplashScreen canvas;
    
    PulseTask(SplashScreen canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        // Nothing changes and nothing repaints while the canvas is inactive.
        if (canvas.active)
        {
            if (canvas.state > 0)
            {
                if (canvas.state < 10 && canvas.phase > 0)
                {
                    // Colors come from the counter before it moves, as 30 + 25n, so n = 0 gives 30
                    // and n = 9 gives 255; fgColor is red only and textColor is an equal gray.
                    canvas.fgColor = new int[] { 30 + (canvas.state * 25), 0, 0 };
                    canvas.textColor = new int[] { 30 + (canvas.state * 25), 30 + (canvas.state * 25), 30 + (canvas.state * 25) };
                    canvas.state++;   
                    // Reaching 10 flips the direction, so the next run takes the falling branch;
                    // with phase 0, neither branch runs and the counter stays put.
                    if (canvas.state == 10)
                    {
                        canvas.phase = -1;
                    }
                }
                else if (canvas.state > 0 && canvas.phase < 0)
                {
                    // Here the counter drops before the color is set, so stepping down from 10
                    // gives 255 again, and stepping from 1 to 0 gives 30; once state is 0, the
                    // finished pulse runs instead.
                    canvas.state--;
                    canvas.fgColor = new int[] { 30 + (canvas.state * 25), 0, 0 };
                    canvas.textColor = new int[] { 30 + (canvas.state * 25), 30 + (canvas.state * 25), 30 + (canvas.state * 25) };
                }   
            }
            else
            {
                if (canvas.finished > 0)
                {
                    if (canvas.finished < 10 && canvas.fadeStep > 0)
                    {
                        canvas.fgColor = new int[] { 30 + (canvas.finished * 25), 0, 0 };
                        canvas.textColor = new int[] { 30 + (canvas.finished * 25), 30 + (canvas.finished * 25), 30 + (canvas.finished * 25) };
                        canvas.finished++;   
                        if (canvas.finished == 10)
                        {
                            canvas.fadeStep = -1;
                        }
                    }
                    else if (canvas.finished > 0 && canvas.fadeStep < 0)
                    {
                        canvas.finished--;   
                        canvas.fgColor = new int[] { 30 + (canvas.finished * 25), 0, 0 };
                        canvas.textColor = new int[] { 30 + (canvas.finished * 25), 30 + (canvas.finished * 25), 30 + (canvas.finished * 25) };
                    }   
                }
            }
            
            // The whole canvas is repainted on every active run, even when no counter moved.
            canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }
}
