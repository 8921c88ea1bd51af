/*
 * Keeps one shared instance whose two Hashtables map keys to WeakReferences, so images are shared
 * while reachable and reloaded after the collector clears them. Plain loads are keyed by path and
 * sized loads by a composite key, both in imageMap; tiled variants go in scaledMap under the same
 * composite key form.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    private static final ImageCache INSTANCE;
    private Hashtable imageMap;
    private Hashtable scaledMap;

    static {
        INSTANCE = new ImageCache();
    }

    private ImageCache() {
        imageMap = new Hashtable(10);
        scaledMap = new Hashtable(10);
    }

    public static Image getImage(String path) {
        return INSTANCE.loadImage(path);
    }

    public static TiledImage getScaledImage(String path, int width, int height, boolean flipHorizontal, boolean flipVertical) {
        return INSTANCE.loadScaled(path, width, height, flipHorizontal,  flipVertical);
    }

    private Image loadImage(String path) {
        Image image = null;
        if (path != null) {
            WeakReference ref;
            // A key whose referent was already collected yields null here and falls through to a
            // fresh load, which replaces the stale entry.
            if ((ref = (WeakReference)imageMap.get(path)) != null) {
                image = (Image)ref.get();
            }
            if (image == null) {
                // A failed load stores nothing, so a bad path is retried on every call.
                if ((image = UiUtils.loadImage(path)) != null) {
                    imageMap.put(path, new WeakReference(image));
                }
            }
        }
        return image;
    }

    private TiledImage loadScaled(String path, int width, int height, boolean flipHorizontal, boolean flipVertical) {
        TiledImage image = null;
        String key = makeKey(path, width, height, flipHorizontal, flipVertical);
        WeakReference ref = null;
        if ((ref = (WeakReference)scaledMap.get(key)) != null) {
            image = (TiledImage)ref.get();
        }
        if (image == null) {
            // The source comes through the path cache, so several sizes or flips of one file share
            // a single decoded image while it stays reachable.
            Image src = getImage(path);
            image = TiledImage.createTiled(src, width, height, flipHorizontal, flipVertical);
            scaledMap.put(key, new WeakReference(image));
        }
        return image;
    }

    public static Image getSizedImage(String path, int w, int h) {
        return INSTANCE.loadSized(path, w, h);
    }

    private Image loadSized(String path, int w, int h) {
        Image image = null;
        if (path != null) {
            String key = makeKey(path, w, h, false, false);
            WeakReference ref;
            if ((ref = (WeakReference)imageMap.get(key)) != null) {
                image = (Image)ref.get();
            }
            if (image == null) {
                if ((image = TiledImage.loadTiledImage(path, w, h)) != null) {
                    imageMap.put(key, new WeakReference(image));
                }
            }
        }
        return image;
    }

    private static String makeKey(String path, int width, int height, boolean flipHorizontal, boolean flipVertical) {
        StringBuffer buf;
        (buf = new StringBuffer(25)).append(path);
        buf.append(',');
        buf.append(width);
        buf.append(',');
        buf.append(height);
        buf.append(',');
        buf.append(flipHorizontal ? 1 : 0);
        buf.append(flipVertical ? 1 : 0);
        return buf.toString();
    }
}
