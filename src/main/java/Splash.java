/*
 * The repaint loop. Both canvases advance only in paint: the splash bar, the flash screens and
 * the transition states of OutlinedText, and every frame of the fight. This thread repaints
 * whichever of the two is on the display at a steady period until stop is called. It also
 * holds the flash image: mode is 1 when that image loaded, so the splash and a new game pass
 * through the flash screen, and 0 when it did not.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class Splash implements Runnable {

    /**
     * Milliseconds between two repaints.
     */
    static final int PERIOD = 100;
    Wushu_N40 midlet;
    Image flashImage;
    int mode;
    /**
     * Flash screens shown so far, counted by OutlinedText.
     */
    int flashFrames;
    /**
     * Advanced by FightCanvas once every ten fight frames.
     */
    int frames;
    volatile boolean running = true;

    public Splash(Wushu_N40 midlet) {
        this.midlet = midlet;
        try {
            flashImage = Image.createImage("/flash.png");
            mode = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        while (running) {
            Displayable current = midlet.display.getCurrent();
            if (current == midlet.outlinedText) {
                midlet.outlinedText.refresh();
            } else if (current == midlet.fightCanvas) {
                midlet.fightCanvas.requestRepaint();
            }
            try {
                Thread.sleep(PERIOD);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * Ends the loop after its current period.
     */
    public void stop() {
        running = false;
    }
}
