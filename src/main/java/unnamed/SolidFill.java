package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills the given area with one RGB colour; paintFrame draws nothing.
 */
public class SolidFill implements Drawable {
    private int color = 16777215;

    public SolidFill(int color) {
        // Alpha bits are dropped.
        this.color = (color & 16777215);
    }

    public void paintTiled(Graphics graphics, int x, int y, int width, int height, boolean clip) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public final void paintFrame(Graphics graphics, int x, int y, int width, int height, boolean clip) {
    }
}
