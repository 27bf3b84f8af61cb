package Game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The phone's canvas: hands its events to the screen and runs the game loop.
public final class GameCanvas extends Canvas implements Runnable {

    private final GameScreenBase screen;
    private volatile Thread loop;
    private int period;
    private int steps;

    public GameCanvas(GameScreenBase screen) {
        this.screen = screen;
    }

    // Every period milliseconds: steps updates of the screen, then a repaint
    public final void setPeriod(int period, int steps) {
        this.period = period;
        this.steps = steps;
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    // Stops the loop
    public final void flush() {
        loop = null;
    }

    public final void run() {
        Thread current = Thread.currentThread();
        while (loop == current) {
            long start = System.currentTimeMillis();
            for (int i = 0; i < steps && loop == current; i++) {
                screen.update();
            }
            // Once the game has stopped the loop (exit), nothing is drawn any more
            if (loop == current) {
                repaint();
                serviceRepaints();
            }
            long wait = start + period - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected final void paint(Graphics graphics) {
        // Nothing to draw before the game runs
        if (loop != null) {
            screen.paint(graphics);
        }
    }

    protected final void keyPressed(int keyCode) {
        screen.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        screen.keyReleased(keyCode);
    }

    protected final void hideNotify() {
        screen.pause();
    }

    protected final void showNotify() {
        screen.resume();
    }

    protected final void sizeChanged(int w, int h) {
        screen.setSize(w, h);
    }
}
