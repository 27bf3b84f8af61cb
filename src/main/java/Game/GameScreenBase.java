/*
 * Base class for the game's screen object. It holds the MIDlet and the canvas in static fields
 * shared with subclasses, and declares the input, lifecycle, paint and update callbacks that
 * subclasses implement.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreenBase
{
	public static MIDlet midlet;
	public static GameCanvas canvas;
	
	public abstract void keyPressed(int keyCode);
    
    public abstract void keyReleased(int keyCode);
    
    public abstract void pause();
    
    public abstract void resume();
    
    public abstract void setSize(int w, int h);
    
    public abstract void paint(Graphics g);
    
    public abstract void update();
	
	/**
	 * Creates the canvas bound to this screen and a SoundManager, then shows the canvas on the
	 * display.
	 */
	public GameScreenBase(MIDlet m, int w, int h) {
		GameScreenBase.midlet = m;
        GameScreenBase.canvas = new GameCanvas(this);
        new SoundManager();
        Display.getDisplay(GameScreenBase.midlet).setCurrent(GameScreenBase.canvas);
    }
}
