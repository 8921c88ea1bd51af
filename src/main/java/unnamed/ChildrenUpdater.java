/*
 * Navigator that runs each child's own layout in turn without positioning it, and reports a fixed
 * size taken from cachedSize, which nothing in this class writes.
 */
package unnamed;

public final class ChildrenUpdater extends Navigator {

    private final Point cachedSize = new Point();

    public ChildrenUpdater(final LayoutHelper style) {
        super(style);
        new Point();
    }

    /**
     * The rectangle is ignored. Each child is laid out until getChild returns null.
     */
    public final boolean layoutChildren(final Rect changedBounds) {
        int index = 0;
        Widget child;
        while ((child = model.getChild(index++)) != null) {
            child.ensureLayout();
        }
        return true;
    }

    /**
     * Both available dimensions are ignored, so the reported size comes only from cachedSize.
     */
    public final void measure(final Point outputSize, final int availableWidth, final int availableHeight) {
        outputSize.copyFrom(cachedSize);
    }
}
