package unnamed;

public final class Padding
{
    // === Fields ===

    public int top;
    public int left;
    public int bottom;
    public int right;

    // === Methods ===

    /** Set all 4 padding sides to the same value. */
    public final void setAll(int value)
    {
        this.right = value;
        this.bottom = value;
        this.left = value;
        this.top = value;
    }

    /**
     * Compute the inner rect from the outer rect.
     * <p>
     * width = outer.width - left - right
     * height = outer.height - top - bottom
     * x = outer.x + (rtl ? right : left)
     * y = outer.y + top
     * <p>
     * Sizes are clamped to 0 and the position to the outer rect's far edges.
     */
    public final void layoutInto(Rect outer, Rect target, boolean rtl)
    {
        int w = outer.width - this.left - this.right;
        int h = outer.height - this.top - this.bottom;
        // In right-to-left mode the right padding offsets x instead of the left.
        int x = outer.left + (rtl ? this.right : this.left);
        int y = outer.top + this.top;

        // Sizes clamp at 0, e.g. an outer width of 100 with 60 + 60 padding gives 0.
        if (w < 0) w = 0;
        if (h < 0) h = 0;
        // The inner rectangle never starts beyond the outer rectangle's right or bottom edge.
        if (x > outer.left + outer.width) x = outer.left + outer.width;
        if (y > outer.top + outer.height) y = outer.top + outer.height;

        target.setBounds(x, y, w, h);
    }

    public final int getHorizontal()
    {
        return this.left + this.right;
    }

    public final int getVertical()
    {
        return this.top + this.bottom;
    }
}
