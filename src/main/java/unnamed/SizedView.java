package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that keeps a cached content rectangle, inset by the padding, for paintContent.
 */
public abstract class SizedView extends BackdropScreen
{
    // === Fields ===

    /** Content area bounds (updated by doLayout). */
    public Rect contentBounds = new Rect();

    // === Layout ===

    /**
     * Override doLayout to also update the cached content bounds.
     */
    public void doLayout()
    {
        super.doLayout();
        // The cached bounds are recomputed on every layout pass, after the base layout.
        this.computeBounds(this.contentBounds);
    }

    /**
     * Compute the content bounds rectangle from the screen size and padding.
     * <p>
     * Formula:
     * <ul>
     *   <li>x = rtl ? padding right : padding left</li>
     *   <li>y = padding top</li>
     *   <li>width = screen width - horizontal padding (or 0 if not positive)</li>
     *   <li>height = screen height - vertical padding (or 0 if not positive)</li>
     * </ul>
     */
    public final void computeBounds(Rect out)
    {
        // In right-to-left mode the x offset comes from the right padding instead of the left.
        out.left = this.rightToLeft ? this.padding.right : this.padding.left;
        out.top = this.padding.top;

        // Width and height never go negative. For example, width 176 with 8 + 8 padding gives 160,
        // and padding of 176 or more gives 0.
        if (getWidth() > this.padding.getHorizontal())
        {
            out.width = getWidth() - this.padding.getHorizontal();
        }
        else
        {
            out.width = 0;
        }

        if (getHeight() > this.padding.getVertical())
        {
            out.height = getHeight() - this.padding.getVertical();
            return;
        }
        out.height = 0;
    }

    // === Rendering ===

    /**
     * Paint the content clipped to the given bounds.
     */
    public abstract void paintContent(Graphics g, Rect clip);

    /**
     * Paints the content within the cached content bounds.
     */
    public final void paintContent(Graphics g)
    {
        this.paintContent(g, this.contentBounds);
    }
}
