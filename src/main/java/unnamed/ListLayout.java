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
        // itemStyles is 1 when per-child styles exist. Otherwise every child uses the shared style.
        final int itemStyles = (!items.isEmpty()) ? 1 : 0;
        LayoutHelper itemStyle = style;
        int stretchIndex = -1;

        final boolean styled = this.styled;

        // The first pass starts at the last child, so stretchIndex is set only when that child is
        // focusable or has wrapX. Post-increment makes stretchIndex that child's index plus one,
        // and the second loop compares the same way.
        int itemIndex = model.childCount() - 1;
        while ((child = model.getChild(itemIndex++)) != null) {
            if (child.isFocusable()) {
                stretchIndex = itemIndex;
                break;
            }
            if (itemStyles != 0) {
                itemStyle = items.get(child, style);
            }
            if (itemStyle.wrapX) {
                stretchIndex = itemIndex;
                break;
            }
        }

        itemIndex = 0;
        while ((child = model.getChild(itemIndex++)) != null) {
            final int containerLeft = targetRect.left;

            if (itemStyles != 0) {
                itemStyle = items.get(child, style);
            }

            // Children that are neither focusable nor wrapX take no space. measure skips the same
            // ones.
            if (!child.isFocusable() && !itemStyle.wrapX) {
                continue;
            }

            itemStyle.placeAt(pt, containerWidth, targetRect.height);

            if (!itemStyle.isOrigin()) {
                // The child at stretchIndex stretches to fill the remaining height when its style
                // has wrap set.
                if (stretchIndex == itemIndex && itemStyle.wrap && top + (pt.y > 0 ? pt.y : 0) <= targetRect.height) {
                    pt.y = targetRect.height - top;
                }

                // When dirty, heights are clipped at maxHeight and never go below 0.
                if (this.dirty && top + pt.y > maxHeight) {
                    pt.y = maxHeight - top;
                    if (pt.y < 0) {
                        pt.y = 0;
                    }
                }

                child.measure(pt, pt.x, pt.y);
            }

            itemStyle.placeInto(pt);

            int offsetX;
            int width = pt.x;
            int height = pt.y;
            // Width is capped at the container, and wrapY forces full width.
            if (width > containerWidth) {
                width = containerWidth;
            } else if (itemStyle.wrapY) {
                width = containerWidth;
            }
            if (stretchIndex == itemIndex && itemStyle.wrap && top + (height > 0 ? height : 0) <= targetRect.height) {
                height = targetRect.height - top;
            }

            final boolean mirrored = itemStyle.resolveWrap(styled);
            switch (itemStyle.defaultModeY) {
                case 16:
                    // This parses as (containerWidth - width) >> 1. Widths 100 and 60 give 20;
                    // right alignment gives 40.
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

            // A mirrored child is placed from the right: left 0, width 100, child 60 and offset 0
            // give x 40.
            final int x = (mirrored) ? containerLeft + (containerWidth
                    - (width + offsetX)) : containerLeft + offsetX;
            final Rect r = new Rect();
            r.setBounds(x, top, width, height);
            itemStyle.margins.layoutInto(r, r, mirrored);
            // inLayout keeps ensureLayout from running inside setBounds; it runs once below.
            child.inLayout = true;
            child.setBounds(r);
            // top advances by the height before margins are applied.
            top += height;
            child.inLayout = false;
            child.ensureLayout();
        }

        return true;
    }

    /**
     * Reports the widest child and the summed heights, skipping the same children as layoutChildren.
     */
    public final void measure(final Point size, final int widthMeasureSpec, final int heightMeasureSpec) {
        int widestChild = 0;
        Widget child;
        int i = 0;
        int sumOfChildHeights = 0;
        if (model != null) {
            final Point childSize = new Point();
            final LayoutHelper style = this.style;
            LayoutHelper itemStyle = style;
            final int itemStyles = (!items.isEmpty()) ? 1 : 0;
            while ((child = model.getChild(i++)) != null) {
                if (itemStyles != 0) {
                    itemStyle = items.get(child, style);
                }

                if (!child.isFocusable() && !itemStyle.wrapX) {
                    continue;
                }

                itemStyle.placeAt(childSize, widthMeasureSpec, heightMeasureSpec);
                if (!itemStyle.isOrigin()) {
                    child.measure(childSize, childSize.x, childSize.y);
                }
                itemStyle.placeInto(childSize);
                if (widestChild < childSize.x) {
                    widestChild = childSize.x;
                }

                sumOfChildHeights += childSize.y;
            }
        }
        size.set(widestChild, sumOfChildHeights);
    }

    /**
     * If the child at offset lies above r, searches forward for the first child intersecting r.
     * Otherwise searches backward and returns the lowest index of the intersecting run. An offset
     * past the end restarts forward from 0. With no hit, returns the child count.
     */
    public final int firstVisibleIndex(final Rect r, final int offset) {
        if (model == null) {
            return -1;
        }
        int i = offset;
        int lastInViewIndex = -1;

        Widget child;
        boolean forward;
        if ((child = model.getChild(i)) != null) {
            forward = child.bounds.top < r.top;
        } else {
            forward = true;
            i = 0;
        }

        if (forward) {
            while ((child = model.getChild(i)) != null) {
                if (child.bounds.intersects(r)) {
                    lastInViewIndex = i;
                    break;
                }
                ++i;
            }
        } else {
            while ((child = model.getChild(i)) != null) {
                if (child.bounds.intersects(r)) {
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

        Widget child;
        int lastInViewIndex = -1;

        // A negative start counts as 0. Returns the last of the consecutive children intersecting
        // r.
        int j = (i >= 0) ? i : 0;
        while ((child = model.getChild(j)) != null) {
            // Stop at the first widget outside the provided rectangle.
            if (!child.bounds.intersects(r)) {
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
