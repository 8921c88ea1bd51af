/*
 * Wraps another Drawable, passing both paint calls through when it is set; the overlay call then
 * draws three nested one-pixel outlines after it, so they lie on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the inner painter's output with a three-colour frame on top. The backdrop path adds no frame.
 */
public final class FrameBorderPainter implements Drawable {
    private Drawable inner;

    private int borderColor   = 0x101010;
    private int highlightColor = 0xFEFEFE;
    private int shadowColor      = 0xAAAAAA;

    public FrameBorderPainter(Drawable inner) {
        this.inner = inner;
    }

    public final void paintBackdrop(Graphics g, int x, int y, int w, int h, boolean rightToLeft) {
        if (inner != null) {
            inner.paintBackdrop(g, x, y, w, h, rightToLeft);
        }
    }

    public final void paintOverlay(Graphics g, int x, int y, int w, int h, boolean rightToLeft) {
        if (inner != null) {
            inner.paintOverlay(g, x, y, w, h, rightToLeft);
        }
        g.setColor(borderColor);
        // MIDP drawRect spans width + 1 pixels, so w - 1 outlines exactly the w by h area; w = 10
        // covers x to x + 9.
        g.drawRect(x, y, w - 1, h-1);

        g.setColor(highlightColor);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);

        g.setColor(shadowColor);
        // The shadow lines sit on row y + h - 2 and column x + w - 2, over the highlight ring's
        // bottom and right edges.
        if (w > 2 && h > 2) {
            g.drawLine(x + 2, y + h - 2, x + w - 3, y + h - 2);
            g.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 2);
        }
    }
}
