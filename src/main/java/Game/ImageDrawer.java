package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDrawer {

    // Draws the region of the image at x, y, as Graphics.drawRegion does
    public static final void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    public static final void drawScaledImage(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        drawRegion(graphics, image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
