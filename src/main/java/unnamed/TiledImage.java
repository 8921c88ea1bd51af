package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawable backed by one image. createTiled pre-renders a repeated tile, and paintBackdrop repeats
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
    private static TiledImage loadTile(final String path, final int width, final int height, final boolean flipHorizontal, final boolean flipVertical) {
        TiledImage tiled = null;
        if (path != null) {
            try {
                tiled = createTiled(Image.createImage(path), width, height, flipHorizontal, flipVertical);
            }
            catch (Exception ex) {
            }
        }
        if (tiled == null) {
            return new TiledImage();
        }
        return tiled;
    }
    
    public static Image loadTiledImage(final String path, final int width, final int height) {
        // Returns null when the image could not be loaded.
        return loadTile(path, width, height, false, false).image;
    }
    
    public static TiledImage createTiled(final Image image, int width, int height, final boolean flipHorizontal, final boolean flipVertical) {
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
            (graphics = tiledImage.getGraphics()).drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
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
                graphics.copyArea(0, 0, tileWidth, tileHeight, x, 0, Graphics.TOP | Graphics.LEFT);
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
                graphics.copyArea(0, 0, width, tileHeight, 0, y, Graphics.TOP | Graphics.LEFT);
                y += tileHeight;
                tileHeight <<= 1;
            }
            return wrapImage(tiledImage, flipHorizontal, flipVertical);
        }
        return new TiledImage();
    }
    
    private static TiledImage wrapImage(final Image image, final boolean flipHorizontal, final boolean flipVertical) {
        final TiledImage tiledImage;
        (tiledImage = new TiledImage()).image = image;
        tiledImage.imageWidth = tiledImage.image.getWidth();
        tiledImage.imageHeight = tiledImage.image.getHeight();
        tiledImage.flipHorizontal = flipHorizontal;
        tiledImage.flipVertical = flipVertical;
        return tiledImage;
    }
    
    /**
     * Intentionally draws nothing for this drawable.
     */
    public final void paintOverlay(final Graphics graphics, final int x, final int y, final int width, final int height, final boolean rightToLeft) {
    }
    
    public final void paintBackdrop(final Graphics graphics, final int x, final int y, int width, int height, final boolean rightToLeft) {
        if (this.image != null && width > 0 && height > 0) {
            if (width > 400) {
                width = 400;
            }
            if (height > 400) {
                height = 400;
            }
            // Sizes are capped at 400 first. A size equal to the pre-rendered image is drawn in
            // one call.
            if (width == this.imageWidth && height == this.imageHeight) {
                graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (this.imageWidth <= 0 || this.imageHeight <= 0) {
                return;
            }
            int tileWidth = this.imageWidth;
            int tileHeight = this.imageHeight;
            // Sprite transform applied to the next tile
            int transform = Sprite.TRANS_NONE;
            for (int dy = 0; dy < height; dy += tileHeight) {
                int dx;
                // The last row is cut to the remaining height. Each row starts with whole tiles.
                for (dx = 0, tileWidth = this.imageWidth; dy + tileHeight > height; tileHeight = height - dy) {}
                while (dx < width) {
                    if (dx + tileWidth > width) {
                        tileWidth = width - dx;
                    }
                    graphics.drawRegion(this.image, 0, 0, tileWidth, tileHeight, transform, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                    dx += tileWidth;
                    // Toggles horizontal mirroring from tile to tile within a row: TRANS_NONE and
                    // TRANS_MIRROR swap, and TRANS_MIRROR_ROT180 and TRANS_ROT180 swap.
                    if (this.flipHorizontal) {
                        int next = Sprite.TRANS_NONE;
                        switch (transform) {
                            default: {
                                continue;
                            }
                            case Sprite.TRANS_MIRROR: {
                                next = Sprite.TRANS_NONE;
                                break;
                            }
                            case Sprite.TRANS_MIRROR_ROT180: {
                                next = Sprite.TRANS_ROT180;
                                break;
                            }
                            case Sprite.TRANS_NONE: {
                                next = Sprite.TRANS_MIRROR;
                                break;
                            }
                            case Sprite.TRANS_ROT180: {
                                next = Sprite.TRANS_MIRROR_ROT180;
                                break;
                            }
                        }
                        transform = next;
                    }
                }
                // Adds or removes a 180° rotation from row to row: TRANS_NONE and TRANS_ROT180
                // swap, and TRANS_MIRROR_ROT180 and TRANS_MIRROR swap.
                if (this.flipVertical) {
                    switch (transform) {
                        case Sprite.TRANS_MIRROR: {
                            transform = Sprite.TRANS_MIRROR_ROT180;
                            break;
                        }
                        case Sprite.TRANS_MIRROR_ROT180: {
                            transform = Sprite.TRANS_MIRROR;
                            break;
                        }
                        case Sprite.TRANS_NONE: {
                            transform = Sprite.TRANS_ROT180;
                            break;
                        }
                        case Sprite.TRANS_ROT180: {
                            transform = Sprite.TRANS_NONE;
                            break;
                        }
                    }
                }
            }
        }
    }
}
