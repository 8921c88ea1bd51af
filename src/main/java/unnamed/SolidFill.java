/*
 * Background drawable in a single solid colour; rightToLeft has no effect on it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills the given area with one RGB colour; paintOverlay draws nothing.
 */
public class SolidFill implements Drawable {
    private int color = 16777215;

    public SolidFill(int color) {
        // The mask keeps only the low 24 RGB bits and drops any alpha byte.
        this.color = (color & 16777215);
    }

    public void paintBackdrop(Graphics graphics, int x, int y, int width, int height, boolean rightToLeft) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public final void paintOverlay(Graphics graphics, int x, int y, int width, int height, boolean rightToLeft) {
    }
}
