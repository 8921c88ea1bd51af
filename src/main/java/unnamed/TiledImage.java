/*
 * Holds a possibly pre-tiled image and paints it as a backdrop. loadTile reads an image resource
 * and builds the tiled image. It falls back to an instance with no image when the path is null or
 * loading throws, so loadTiledImage can return null. createTiled makes a mutable image of the
 * requested size and fills it from the source by doubling copies. paintBackdrop draws the image
 * once when the area matches its size, and otherwise repeats it with drawRegion, with the flip
 * flags choosing transforms per tile and per row.
 */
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
    /**
     * Set by wrapImage. In paintBackdrop, each flag switches the Sprite transform between tiles
     * (horizontal) or between rows (vertical).
     */
    private boolean flipHorizontal;
    private boolean flipVertical;
    
    private TiledImage() {
        this.flipHorizontal = false;
        this.flipVertical = false;
    }
    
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
        return loadTile(s, n, n2, false, false).image;
    }
    
    public static TiledImage createTiled(final Image image, int width, int height, final boolean b, final boolean b2) {
        // Requested sizes above 400, and any negative size, fall back to the source image's own
        // size. For example, a 30 by 20 image with width 500 and height -1 gives a 30 by 20
        // result.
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
            // A target shorter than the tile limits the first row's copies to the target height.
            if (tileHeight > height) {
                tileHeight = height;
            }
            // Fill the image by copying the already drawn area, doubling it each step
            while (x < width) {
                // Example: width 100 and a 30-pixel tile copy 30 pixels to x 30. The next copy of
                // 60 is cut to 40 and placed at x 60, ending at 100.
                if (x + tileWidth > width) {
                    tileWidth = width - x;
                }
                graphics.copyArea(0, 0, tileWidth, tileHeight, x, 0, Graphics.TOP | Graphics.LEFT);
                x += tileWidth;
                tileWidth <<= 1;
            }
            int y = tileHeight;
            // Rows repeat the same doubling over the full width. For example, height 50 with
            // 20-pixel rows copies 20 to y 20, then 40 cut to 10 at y 40.
            while (y < height) {
                if (y + tileHeight > height) {
                    tileHeight = height - y;
                }
                graphics.copyArea(0, 0, width, tileHeight, 0, y, Graphics.TOP | Graphics.LEFT);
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
        // Dimensions are cached for paintBackdrop's exact-size check and its tile steps.
        tiledImage.imageWidth = tiledImage.image.getWidth();
        tiledImage.imageHeight = tiledImage.image.getHeight();
        tiledImage.flipHorizontal = b;
        tiledImage.flipVertical = b2;
        return tiledImage;
    }
    
    /**
     * Paints nothing; only paintBackdrop draws.
     */
    public final void paintOverlay(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b) {
    }
    
    public final void paintBackdrop(final Graphics graphics, final int n, final int n2, int width, int height, final boolean b) {
        // Nothing is drawn without an image or with a non-positive area, and the area is capped at
        // 400 in each direction.
        if (this.image != null && width > 0 && height > 0) {
            if (width > 400) {
                width = 400;
            }
            if (height > 400) {
                height = 400;
            }
            // An exact size match, such as an image pre-tiled for this area, is drawn with a
            // single drawImage.
            if (width == this.imageWidth && height == this.imageHeight) {
                graphics.drawImage(this.image, n, n2, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // A zero tile size would keep the loops from advancing.
            if (this.imageWidth <= 0 || this.imageHeight <= 0) {
                return;
            }
            int imageWidth2 = this.imageWidth;
            int imageHeight2 = this.imageHeight;
            // Sprite transform applied to the next tile
            int n3 = Sprite.TRANS_NONE;
            // Example: height 50 and a 20-pixel image draw rows at 0, 20 and 40, with the last row
            // cut to 10 pixels.
            for (int i = 0; i < height; i += imageHeight2) {
                int dx;
                // The last row is cut to the remaining height. Each row starts with whole tiles.
                for (dx = 0, imageWidth2 = this.imageWidth; i + imageHeight2 > height; imageHeight2 = height - i) {}
                while (dx < width) {
                    if (dx + imageWidth2 > width) {
                        // The last tile in a row is narrowed to the remaining width, and
                        // drawRegion takes the source's top-left part before applying the
                        // transform.
                        imageWidth2 = width - dx;
                    }
                    graphics.drawRegion(this.image, 0, 0, imageWidth2, imageHeight2, n3, n + dx, n2 + i, Graphics.TOP | Graphics.LEFT);
                    dx += imageWidth2;
                    // Toggles horizontal mirroring from tile to tile within a row: TRANS_NONE and
                    // TRANS_MIRROR swap, and TRANS_MIRROR_ROT180 and TRANS_ROT180 swap.
                    if (this.flipHorizontal) {
                        int n4 = Sprite.TRANS_NONE;
                        switch (n3) {
                            default: {
                                continue;
                            }
                            case Sprite.TRANS_MIRROR: {
                                n4 = Sprite.TRANS_NONE;
                                break;
                            }
                            case Sprite.TRANS_MIRROR_ROT180: {
                                n4 = Sprite.TRANS_ROT180;
                                break;
                            }
                            case Sprite.TRANS_NONE: {
                                n4 = Sprite.TRANS_MIRROR;
                                break;
                            }
                            case Sprite.TRANS_ROT180: {
                                n4 = Sprite.TRANS_MIRROR_ROT180;
                                break;
                            }
                        }
                        // n3 carries across rows. With horizontal flipping alone and three tiles
                        // per row, row 0 draws none, mirror, none, so row 1 starts mirrored.
                        n3 = n4;
                    }
                }
                // Adds or removes a 180° rotation from row to row: TRANS_NONE and TRANS_ROT180
                // swap, and TRANS_MIRROR_ROT180 and TRANS_MIRROR swap.
                if (this.flipVertical) {
                    switch (n3) {
                        case Sprite.TRANS_MIRROR: {
                            n3 = Sprite.TRANS_MIRROR_ROT180;
                            break;
                        }
                        case Sprite.TRANS_MIRROR_ROT180: {
                            n3 = Sprite.TRANS_MIRROR;
                            break;
                        }
                        case Sprite.TRANS_NONE: {
                            n3 = Sprite.TRANS_ROT180;
                            break;
                        }
                        case Sprite.TRANS_ROT180: {
                            n3 = Sprite.TRANS_NONE;
                            break;
                        }
                    }
                }
            }
        }
    }
}
