/*
 * Runs the game as a MIDlet, creating one GameScreen lazily and forwarding start, pause and
 * unconditional destroy to it.
 */
package Game;

import javax.microedition.midlet.MIDlet;

public final class TDF2007 extends MIDlet {

    public static GameScreen canvas;

    public TDF2007() {
    }

    public final void startApp() {
        if (canvas == null) {
            canvas = new GameScreen(this);
        }
        canvas.startGame();
    }

    public final void pauseApp() {
        if (canvas != null) {
            canvas.pauseCanvas();
        }
    }

    public final void destroyApp(boolean unconditional) {
        if (unconditional && canvas != null) {
            canvas.flushCanvas();
            canvas = null;
        }
    }

    /**
     * Destroys unconditionally, so the screen is flushed and dropped before the platform is told
     * to end.
     */
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
