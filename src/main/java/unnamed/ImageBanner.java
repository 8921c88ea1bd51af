/*
 * Widget that sizes itself to fit two optional images stacked vertically and paints each one
 * centred horizontally, with each image gated by the showTop and showBottom flags from
 * SelectableWidget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Widget drawing one image at its bottom edge and another at its top edge.
 */
public final class ImageBanner extends SelectableWidget {

    public Image topImage, bottomImage;

    public final void measure(final Point outDimensions, final int width, final int height) {
        int outHeight = 0;
        int outWidth = 0;
        if (bottomImage != null) {
            outWidth = bottomImage.getWidth();
            outHeight += bottomImage.getHeight();
        }
        if (topImage != null) {
            int w = topImage.getWidth();
            if (outWidth < w) {
                outWidth = w;
            }
            outHeight += topImage.getHeight();
        }
        // One extra pixel is added once any image is present, so images 10 and 12 high give 23,
        // while no images leave the size at 0 by 0.
        if (outHeight > 0) {
            ++outHeight;
        }
        outDimensions.set(outWidth, outHeight);
    }

    public final void paintContent(final Graphics g) {
        if (showBottom && bottomImage != null) {
            // The anchor is at height - 1, so the image's bottom edge sits on the last row inside
            // the bounds.
            g.drawImage(bottomImage, bounds.width >> 1,
                    bounds.height - 1, Graphics.HCENTER | Graphics.BOTTOM);
        }

        if (showTop && topImage != null) {
            g.drawImage(topImage, bounds.width >> 1, 0,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }
}
