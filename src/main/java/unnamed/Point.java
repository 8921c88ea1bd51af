/*
 * Mutable integer x and y pair that starts at the origin; copyFrom with null resets it to 0, 0
 * instead of throwing.
 */
package unnamed;

public final class Point
{
    public int x;
    public int y;
    
    public Point() {
        this(0, 0);
    }
    
    /**
     * Private, so other classes create points at the origin and then call set.
     */
    private Point(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public final void copyFrom(final Point point) {
        if (point == null) {
            this.reset();
            return;
        }
        this.x = point.x;
        this.y = point.y;
    }
    
    public final void set(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public final void reset() {
        this.x = 0;
        this.y = 0;
    }
}
