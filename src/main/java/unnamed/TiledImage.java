package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawable backed by one image. createTiled pre-renders a repeated tile, and paintTiled repeats
 * that image over an area, optionally changing the transform between tiles.
 */
public final class TiledImage implements Drawable
{
    private Image image;
    private int imageHeight;
    private int imageWidth;
    private boolean flipHorizontal;
    private boolean flipVertical;
    
    private TiledImage() {
        this.flipHorizontal = false;
        this.flipVertical = false;
    }
    
    /**
     * Any load failure yields an empty TiledImage whose image is null, instead of an exception.
     */
    private static TiledImage loadTile(final String s, final int n, final int n2, final boolean b, final boolean b2) {
        TiledImage tiled = null;
        if (s != null) {
            try {
                tiled = createTiled(Image.createImage(s), n, n2, b, b2);
            }
            catch (Exception ex) {
            }
        }
        if (tiled == null) {
            return new TiledImage();
        }
        return tiled;
    }
    
    public static Image loadTiledImage(final String s, final int n, final int n2) {
        // Returns null when the image could not be loaded.
        return loadTile(s, n, n2, false, false).image;
    }
    
    public static TiledImage createTiled(final Image image, int width, int height, final boolean b, final boolean b2) {
        // Sizes above 400 are treated like negative ones and fall back to the tile's own size.
        if (width > 400) {
            width = -1;
        }
        if (height > 400) {
            height = -1;
        }
        if (image != null) {
            int tileWidth = image.getWidth();
            int tileHeight = image.getHeight();
            if (width < 0) {
                width = tileWidth;
            }
            if (height < 0) {
                height = tileHeight;
            }
            final Graphics graphics;
            final Image tiledImage = Image.createImage(width, height);
            (graphics = tiledImage.getGraphics()).drawImage(image, 0, 0, 20);
            int x = tileWidth;
            // A tile taller than the target is cut down so the row copies stay inside the image.
            if (tileHeight > height) {
                tileHeight = height;
            }
            // Fill the image by copying the already drawn area, doubling it each step
            while (x < width) {
                // The copied width doubles each step, so the last copy is trimmed to fit. Example:
                // tile 10 wide and width 35 give copies of 10 and then 15 pixels, ending at x =
                // 35.
                if (x + tileWidth > width) {
                    tileWidth = width - x;
                }
                graphics.copyArea(0, 0, tileWidth, tileHeight, x, 0, 20);
                x += tileWidth;
                tileWidth <<= 1;
            }
            int y = tileHeight;
            while (y < height) {
                if (y + tileHeight > height) {
                    tileHeight = height - y;
                }
                // Each row copy takes the full width, so the horizontal fill must be finished
                // first.
                graphics.copyArea(0, 0, width, tileHeight, 0, y, 20);
                y += tileHeight;
                tileHeight <<= 1;
            }
            return wrapImage(tiledImage, b, b2);
        }
        return new TiledImage();
    }
    
    private static TiledImage wrapImage(final Image image, final boolean b, final boolean b2) {
        final TiledImage tiledImage;
        (tiledImage = new TiledImage()).image = image;
        tiledImage.imageWidth = tiledImage.image.getWidth();
        tiledImage.imageHeight = tiledImage.image.getHeight();
        tiledImage.flipHorizontal = b;
        tiledImage.flipVertical = b2;
        return tiledImage;
    }
    
    /**
     * Intentionally draws nothing for this drawable.
     */
    public final void paintFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b) {
    }
    
    public final void paintTiled(final Graphics graphics, final int n, final int n2, int imageWidth, int imageHeight, final boolean b) {
        if (this.image != null && imageWidth > 0 && imageHeight > 0) {
            if (imageWidth > 400) {
                imageWidth = 400;
            }
            if (imageHeight > 400) {
                imageHeight = 400;
            }
            // Sizes are capped at 400 first. A size equal to the pre-rendered image is drawn in
            // one call.
            if (imageWidth == this.imageWidth && imageHeight == this.imageHeight) {
                graphics.drawImage(this.image, n, n2, 20);
                return;
            }
            if (this.imageWidth <= 0 || this.imageHeight <= 0) {
                return;
            }
            int imageWidth2 = this.imageWidth;
            int imageHeight2 = this.imageHeight;
            // Sprite transform applied to the next tile
            int n3 = 0;
            for (int i = 0; i < imageHeight; i += imageHeight2) {
                int imageWidth3;
                // The last row is cut to the remaining height. Each row starts with whole tiles.
                for (imageWidth3 = 0, imageWidth2 = this.imageWidth; i + imageHeight2 > imageHeight; imageHeight2 = imageHeight - i) {}
                while (imageWidth3 < imageWidth) {
                    if (imageWidth3 + imageWidth2 > imageWidth) {
                        imageWidth2 = imageWidth - imageWidth3;
                    }
                    graphics.drawRegion(this.image, 0, 0, imageWidth2, imageHeight2, n3, n + imageWidth3, n2 + i, 20);
                    imageWidth3 += imageWidth2;
                    // Toggles horizontal mirroring from tile to tile within a row: 0 and 2 swap,
                    // and 1 and 3 swap.
                    if (this.flipHorizontal) {
                        int n4 = 0;
                        switch (n3) {
                            default: {
                                continue;
                            }
                            case 2: {
                                n4 = 0;
                                break;
                            }
                            case 1: {
                                n4 = 3;
                                break;
                            }
                            case 0: {
                                n4 = 2;
                                break;
                            }
                            case 3: {
                                n4 = 1;
                                break;
                            }
                        }
                        n3 = n4;
                    }
                }
                // Adds or removes a 180° rotation from row to row: 0 and 3 swap, and 1 and 2 swap.
                if (this.flipVertical) {
                    switch (n3) {
                        case 2: {
                            n3 = 1;
                            break;
                        }
                        case 1: {
                            n3 = 2;
                            break;
                        }
                        case 0: {
                            n3 = 3;
                            break;
                        }
                        case 3: {
                            n3 = 0;
                            break;
                        }
                    }
                }
            }
        }
    }
}
