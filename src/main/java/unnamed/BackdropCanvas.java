/*
 * Paints a container with an image chosen by focus: paint lets the superclass paint first, then
 * draws the image's backdrop layer, and paintForeground draws its overlay layer. Both layers start
 * at the origin and span the full width and height, with isStyled passed to the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BackdropCanvas extends Container {

	public Drawable primaryImage;
	public Drawable secondaryImage;

	public BackdropCanvas() {
	}


	public void paint(Graphics g, Rect cr) {
		super.paint(g, cr);
		paintBackdrop(g);
	}


	public void paintForeground(Graphics g, Rect cr) {
		paintOverlay(g);
	}


	public final void paintBackdrop(Graphics g) {
		Drawable d = getActiveImage();
		if (d != null) {
			d.paintBackdrop(g, 0, 0, getWidth(), getHeight(), isStyled());
		}
	}


	public final void paintOverlay(Graphics g) {
		Drawable d = getActiveImage();
		if (d != null) {
			d.paintOverlay(g, 0, 0, getWidth(), getHeight(), isStyled());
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
		// Falls back to primaryImage. When both are null, neither layer draws anything.
		return (secondaryImage == null) ? primaryImage : secondaryImage;
	}
}
