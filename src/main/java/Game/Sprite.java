package Game;

import javax.microedition.lcdui.Graphics;

// A rider on the road: RaceView updates, sorts and draws them.
public abstract class Sprite {

    // The race whose track the riders ride
    public static RaceView race;

    public int position;
    public int height;
    public int flags;
    // -1, 0 or 1: the road's slope under the rider
    public int slope;
    public byte frame;

    public abstract void update();

    public abstract void draw(Graphics graphics);
}
