/*
 * Mutable rectangle of left, top, width and height, with containment, overlap and equality tests.
 * setBounds, which the constructor also uses, turns negative sizes into 0. setPosition and direct
 * writes to the public fields leave sizes as given.
 */
package unnamed;

public final class Rect
{
    public int left;
    public int top;
    public int width;
    public int height;
    
    public Rect() {
        this(0, 0, 0, 0);
    }
    
    public Rect(final int n, final int n2, final int n3, final int n4) {
        this.left = 0;
        this.top = 0;
        this.width = 0;
        this.height = 0;
        this.setBounds(n, n2, n3, n4);
    }
    
    public final void setBounds(final int left, final int top, final int n, final int n2) {
        this.left = left;
        this.top = top;
        // Example: setBounds(5, 5, -3, 4) stores width 0 and height 4.
        this.width = ((n > 0) ? n : 0);
        this.height = ((n2 > 0) ? n2 : 0);
    }
    
    public final void setPosition(final int left, final int top) {
        this.left = left;
        this.top = top;
    }
    
    /**
     * With null, a new Rect is returned. Otherwise the given Rect is filled and returned, so
     * callers can reuse one instance.
     */
    public final Rect copyTo(Rect rect) {
        if (rect == null) {
            rect = new Rect(this.left, this.top, this.width, this.height);
        }
        else {
            rect.left = this.left;
            rect.top = this.top;
            rect.width = this.width;
            rect.height = this.height;
        }
        return rect;
    }
    
    public final boolean intersects(final Rect rect) {
        // Edges are inclusive: Rect(0,0,10,10) and Rect(10,0,5,5) intersect although they only
        // touch.
        return rect.left + rect.width >= this.left && rect.top + rect.height >= this.top && rect.left <= this.left + this.width && rect.top <= this.top + this.height;
    }
    
    public final boolean intersectsRect(final int n, final int n2, final int n3, final int n4) {
        return n + n3 >= this.left && n2 + n4 >= this.top && n <= this.left + this.width && n2 <= this.top + this.height;
    }
    
    /**
     * True when this rect lies entirely inside the given one; shared edges count as inside.
     */
    public final boolean isWithin(final Rect rect) {
        return rect.left <= this.left && rect.left + rect.width >= this.left + this.width && rect.top <= this.top && rect.top + rect.height >= this.top + this.height;
    }
    
    public final boolean overlaps(final Rect rect) {
        // Strict on this rect's right and bottom edges and inclusive on the other's.
        // Rect(0,0,10,10).overlaps(Rect(10,0,5,5)) is false, while the same call the other way
        // round is true.
        return this.left + this.width > rect.left && this.top + this.height > rect.top && this.left <= rect.left + rect.width && this.top <= rect.top + rect.height;
    }
    
    /**
     * Equal only to another Rect with the same four values.
     */
    public final boolean equals(final Object o) {
        return o instanceof Rect && this.sameAs((Rect)o);
    }
    
    private boolean sameAs(final Rect rect) {
        return rect != null && this.left == rect.left && this.top == rect.top && this.width == rect.width && this.height == rect.height;
    }
    
    public final boolean equalsBounds(final int n, final int n2, final int n3, final int n4) {
        return this.left == n && this.top == n2 && this.width == n3 && this.height == n4;
    }
    
    public final boolean hasSize(final int n, final int n2) {
        return this.width == n && this.height == n2;
    }
    
    public final boolean hasPosition(final int n, final int n2) {
        return this.left == n && this.top == n2;
    }
    
    public final String toString() {
        // Example: "[1 2 3 4]" for left 1, top 2, width 3 and height 4.
        return new StringBuffer().append("[").append(this.left).append(" ").append(this.top).append(" ").append(this.width).append(" ").append(this.height).append(']').toString();
    }
}
