/*
 * Paints a widget in a fixed order: the active image's backdrop layer, then paintContent, then the
 * image's overlay layer. paintContent is empty here and not final, so a subclass can fill the
 * middle layer, while paint itself is final. The image is chosen by focus and drawn over the full
 * width and height, with rightToLeft passed to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BackdropScreen extends PaddedWidget {

	public Drawable primaryImage;
	public Drawable secondaryImage;

	public BackdropScreen() {
	}


	public void paintContent(Graphics g) {
	}


	public final void paint(Graphics graphics) {
		paintBackdrop(graphics);
		paintContent(graphics);
		paintForeground(graphics);
	}


	public final void paintBackdrop(Graphics g) {
		Drawable d = getActiveImage();
		if (d != null) {
			d.paintBackdrop(g, 0, 0, getWidth(), getHeight(), rightToLeft);
		}
	}


	public final void paintForeground(Graphics graphics) {
		Drawable d = getActiveImage();
		if (d != null) {
			d.paintOverlay(graphics, 0, 0, getWidth(), getHeight(), rightToLeft);
		}
	}


	/**
	 * When focused, the secondary image is used, or the primary image if no secondary is set.
	 */
	public final Drawable getActiveImage() {
		if (hasFocus()) {
			return getSecondaryImage();
		}
		return primaryImage;
	}


	public final Drawable getSecondaryImage() {
		// Falls back to primaryImage. When both are null, nothing is painted.
		return (secondaryImage == null) ? primaryImage : secondaryImage;
	}
}
