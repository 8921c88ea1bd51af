package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that can paint itself at x, y with a given width and height.
 */
public interface Drawable
{
    void paintFrame(final Graphics p0, final int p1, final int p2, final int p3, final int p4, final boolean p5);
    
    void paintTiled(final Graphics p0, final int p1, final int p2, final int p3, final int p4, final boolean p5);
}
