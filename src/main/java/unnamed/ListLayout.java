/*
 * Stacks the container's children top to bottom inside a target rectangle, giving each child the
 * height it measures and a horizontal offset from its own LayoutHelper, and provides searches for
 * which children intersect a rectangle. measure and layoutChildren skip the same children, those
 * that are neither focusable nor marked wrapX, so the measured height matches the space laid out.
 * The visible-index searches read child bounds, so their results are meaningful only after a
 * layout pass has run.
 */
package unnamed;

/**
 * Vertical list layout.
 */
public final class ListLayout extends Navigator {

    public ListLayout(final LayoutHelper style) {
        super(style);
    }

    public final boolean layoutChildren(final Rect targetRect) {
        final Point pt = new Point();
        final LayoutHelper style = this.style;
        Widget child;
        final int containerWidth = targetRect.width;
        final int maxHeight = targetRect.height;
        int top = targetRect.top;
        // Per-child helpers are looked up only when the items map has entries; otherwise every
        // child uses the container's style.
        final int n = (!items.isEmpty()) ? 1 : 0;
        LayoutHelper wl = style;
        int f = -1;

        final boolean wrapped = this.styled;

        // The first pass starts at the last child, so f is set only when that child is focusable
        // or has wrapX. Post-increment makes f that child's index plus one, and the second loop
        // compares the same way.
        int itemIndex = model.childCount() - 1;
        while ((child = model.getChild(itemIndex++)) != null) {
            if (child.isFocusable()) {
                f = itemIndex;
                break;
            }
            if (n != 0) {
                wl = items.get(child, style);
            }
            if (wl.wrapX) {
                f = itemIndex;
                break;
            }
        }

        itemIndex = 0;
        while ((child = model.getChild(itemIndex++)) != null) {
            final int containerLeft = targetRect.left;

            if (n != 0) {
                wl = items.get(child, style);
            }

            // Children that are neither focusable nor wrapX take no space. measure skips the same
            // ones.
            if (!child.isFocusable() && !wl.wrapX) {
                continue;
            }

            // The helper first proposes a size in pt; unless it is an origin helper, the child
            // then measures itself within that size, and placeInto is applied to the result.
            wl.placeAt(pt, containerWidth, targetRect.height);

            if (!wl.isOrigin()) {
                // For the child marked by the first pass, a wrap helper stretches to fill the
                // remaining height if it still fits, so top 40 in a rectangle 100 high gives 60.
                if (f == itemIndex && wl.wrap && top + (pt.y > 0 ? pt.y : 0) <= targetRect.height) {
                    pt.y = targetRect.height - top;
                }

                // When dirty is set, the height is clipped so the child ends at maxHeight, and it
                // never goes below zero.
                if (this.dirty && top + pt.y > maxHeight) {
                    pt.y = maxHeight - top;
                    if (pt.y < 0) {
                        pt.y = 0;
                    }
                }

                child.measure(pt, pt.x, pt.y);
            }

            wl.placeInto(pt);

            int offsetX;
            int width = pt.x;
            int height = pt.y;
            // Width is capped at the container width, and wrapY children always take the full
            // width.
            if (width > containerWidth) {
                width = containerWidth;
            } else if (wl.wrapY) {
                width = containerWidth;
            }
            if (f == itemIndex && wl.wrap && top + (height > 0 ? height : 0) <= targetRect.height) {
                height = targetRect.height - top;
            }

            final boolean wrap = wl.resolveWrap(wrapped);
            switch (wl.defaultModeY) {
                case 16:
                    // In a container 100 wide, a child 40 wide gets offset 30 in mode 16 and
                    // offset 60 in mode 32.
                    offsetX = containerWidth - width >> 1;
                    break;
                case 32:
                    offsetX = containerWidth - width;
                    break;
                default:
                    offsetX = 0;
                    break;
            } // 16: centre, 32: right

            if (this.dirty && top + height > maxHeight) {
                height = maxHeight - top;
                if (height < 0) {
                    height = 0;
                }
            }

            // When resolveWrap is true, the offset is mirrored from the right edge, so offset 0
            // puts the child flush right.
            final int x = (wrap) ? containerLeft + (containerWidth
                    - (width + offsetX)) : containerLeft + offsetX;
            final Rect r = new Rect();
            r.setBounds(x, top, width, height);
            wl.margins.layoutInto(r, r, wrap);
            // inLayout stays set during setBounds, so any ensureLayout called from inside it is
            // skipped; the ensureLayout after the flag is cleared then lays the child out once.
            child.inLayout = true;
            child.setBounds(r);
            // top advances by the clipped height rather than by the margin-adjusted rectangle, so
            // margins do not add to the stacking.
            top += height;
            child.inLayout = false;
            child.ensureLayout();
        }

        return true;
    }

    /**
     * Reports the widest child and the summed heights, skipping the same children as layoutChildren.
     */
    public final void measure(final Point thisy, final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width is the largest adjusted child width and height is the sum of the heights; with no
        // model the result is 0 by 0.
        int widestChild = 0;
        Widget child;
        int i = 0;
        int sumOfChildHeights = 0;
        if (model != null) {
            final Point childSize = new Point();
            final LayoutHelper style = this.style;
            LayoutHelper wl = style;
            final int n = (!items.isEmpty()) ? 1 : 0;
            while ((child = model.getChild(i++)) != null) {
                if (n != 0) {
                    wl = items.get(child, style);
                }

                if (!child.isFocusable() && !wl.wrapX) {
                    continue;
                }

                wl.placeAt(childSize, widthMeasureSpec, heightMeasureSpec);
                if (!wl.isOrigin()) {
                    child.measure(childSize, childSize.x, childSize.y);
                }
                wl.placeInto(childSize);
                if (widestChild < childSize.x) {
                    widestChild = childSize.x;
                }

                sumOfChildHeights += childSize.y;
            }
        }
        thisy.set(widestChild, sumOfChildHeights);
    }

    /**
     * If the child at offset lies above r, searches forward for the first child intersecting r.
     * Otherwise searches backward and returns the lowest index of the intersecting run. An offset
     * past the end restarts forward from 0. With no hit, returns the child count.
     */
    public final int firstVisibleIndex(final Rect r, final int offset) {
        // Returns -1 when there is no model, whereas a search that finds no hit returns the child
        // count.
        if (model == null) {
            return -1;
        }
        int offset2 = offset;
        int i = offset;
        int lastInViewIndex = -1;

        Widget wi;
        boolean incr;
        if ((wi = model.getChild(i)) != null) {
            incr = wi.bounds.top < r.top;
        } else {
            incr = true;
            i = 0;
        }

        if (incr) {
            while ((wi = model.getChild(i)) != null) {
                if (wi.bounds.intersects(r)) {
                    lastInViewIndex = i;
                    break;
                }
                ++i;
            }
        } else {
            while ((wi = model.getChild(i)) != null) {
                if (wi.bounds.intersects(r)) {
                    lastInViewIndex = i;
                } else if (lastInViewIndex >= 0) {
                    break;
                }
                --i;
            }
        }
        if (lastInViewIndex < 0) {
            lastInViewIndex = model.childCount();
        }

        return lastInViewIndex;
    }

    public final int lastVisibleIndex(final Rect r, final int i) {
        if (model == null) {
            return -1;
        }

        Widget wi;
        int lastInViewIndex = -1;

        // A negative start is clamped to 0, and the forward walk stops at the first child that
        // does not intersect, so a start child outside r returns the child count.
        int j = (i >= 0) ? i : 0;
        while ((wi = model.getChild(j)) != null) {
            // Stop at the first widget outside the provided rectangle.
            if (!wi.bounds.intersects(r)) {
                break;
            }
            lastInViewIndex = j;

            ++j;
        }

        if (lastInViewIndex < 0) {
            lastInViewIndex = model.childCount();
        }

        return lastInViewIndex;
    }

    public final int getOrientation() {
        return 2;
    }
}
