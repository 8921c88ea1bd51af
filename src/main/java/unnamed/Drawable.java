/*
 * Painting contract for an area given by position, size and a right-to-left flag. TiledImage fills
 * the area in paintBackdrop and leaves paintOverlay empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable
{
    void paintOverlay(final Graphics g, final int x, final int y, final int width, final int height, final boolean rightToLeft);
    
    void paintBackdrop(final Graphics g, final int x, final int y, final int width, final int height, final boolean rightToLeft);
}
