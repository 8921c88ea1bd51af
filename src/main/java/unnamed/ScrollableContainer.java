/*
 * Keeps a scroll offset over child widgets laid out in content coordinates, paints only children
 * in the computed index range, and maps repaint requests back to the owner's coordinates. Keys
 * become forward or backward actions by orientation; moveBy then either scrolls pixels (scrollBy)
 * or steps items (moveByItem), which first pages through an oversized current item and otherwise
 * selects the neighbour the navigator reports. After a viewport change, computeRange asks the
 * navigator for firstIndex and lastIndex, and updateIndicator pushes edge flags to the indicator.
 * Orientation is re-read from the navigator on layout and whenever the navigator is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a window (viewport) onto its items, in item coordinates. Keys scroll it by pixels or move
 * it item by item. firstIndex..lastIndex is the visible item range, and indicator is told which
 * edges still have content.
 */
public final class ScrollableContainer extends BackdropCanvas {
  private static final int MODE_MANUAL = 0;
  private static final int MODE_LOCKED = 1;
  private static final int MODE_GRADUAL = 2;
  private static final int MODE_ITEM = 3;
  private static final int MODE_ALIGNED = 4;
  private static final int ORIENT_AUTO = 0;
  private static final int ORIENT_HORIZONTAL = 1;
  private static final int ORIENT_VERTICAL = 2;
  private static final int ACTION_FORWARD = 2;
  private static final int ACTION_BACKWARD = 3;

  /**
   * left and top are the scroll offset in content coordinates; width and height follow bounds
   * through onSizeChanged.
   */
  private Rect viewport = new Rect();
  /**
   * Visible item range from computeRange; -1 marks a cleared range, and readers clamp it to
   * 0..size-1.
   */
  private int firstIndex;
  private int lastIndex;
  /**
   * Starts as MODE_LOCKED, where the current item is the focused one rather than firstIndex.
   */
  private int mode = 1;
  /**
   * Pixels per key press in gradual mode; setStep keeps it at least 1.
   */
  private int step = 5;
  private int orientation = 0;
  private int gap = 10;
  /**
   * Optional; every indicator call is skipped while it is null.
   */
  private SelectableWidget indicator;

  public ScrollableContainer() {
    setTransparent(false);
    setSelected(true);
  }

  public final void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
  }

  public final void paintChildren(Graphics g, int x, int y, int w, int h) {
    // Original translation, restored after all children are drawn.
    int tx = g.getTranslateX();
    int ty = g.getTranslateY();
    int first = firstIndex;
    int last = lastIndex;
    int len = children.size();
    // The range may be -1 after clearRange, or past the end if children shrank since the last
    // computeRange, so it is clamped here.
    if (first < 0) {
      first = 0;
    }
    if (last < 0 || last >= len) {
      last = len - 1;
    }

    // Shift drawing by the scroll offset so children can paint at their content positions.
    g.translate(-viewport.left, -viewport.top);
    // The paint rectangle converted to content coordinates, used to skip children outside it.
    int px = x + viewport.left;
    int py = y + viewport.top;
    int tx2 = g.getTranslateX();
    int ty2 = g.getTranslateY();
    for (int i = first; i <= last; i++) {
      Widget widget = (Widget) children.elementAt(i);
      Rect r = widget.bounds;
      if (r.intersectsRect(px, py, w, h)) {
        // Only children with flag bit 2 set are painted.
        if ((widget.flags & 2) != 0) {
          g.setColor(0);
          g.setStrokeStyle(0);
          // The clip is rebuilt per child: the paint area, narrowed to the viewport, then to the
          // child's own rectangle after translating to its origin.
          g.setClip(px, py, w, h);
          g.clipRect(viewport.left, viewport.top, viewport.width, viewport.height);
          g.translate(r.left, r.top);
          g.clipRect(0, 0, r.width, r.height);
          widget.paint(g);
          // Undo the child translation, whatever the child left behind, before the next child.
          g.translate(tx2 - g.getTranslateX(), ty2 - g.getTranslateY());
        }
      }
    }
    g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
  }

  public final void onSizeChanged() {
    // Only the size is copied; the scroll offset stays as it was.
    viewport.width = bounds.width;
    viewport.height = bounds.height;
    super.onSizeChanged();
  }

  private boolean moveForward() {
    return moveBy(1);
  }

  private boolean moveBackward() {
    return moveBy(-1);
  }

  private boolean moveBy(int direction) {
    boolean moved = false;
    switch (mode) {
      // Gradual mode scrolls by step pixels (step 5 with direction -1 gives -5) and then reaches
      // the break below; item and aligned modes never move, and every other mode steps item by
      // item.
      case MODE_GRADUAL: {
        moved = scrollBy(direction * step);
      }
      case MODE_ITEM:
      case MODE_ALIGNED: {
        break;
      }
      default: {
        moved = moveByItem(direction);
        break;
      }
    }
    return moved;
  }

  private boolean moveByItem(int direction) {
    // Pages through the current item first; only when that cannot move does the selection change
    // to the navigator's neighbour.
    int currentIndex = getCurrentIndex();
    childCount();
    boolean moved = false;
    Widget widget = getChild(currentIndex);
    if (widget != null) {
      moved = scrollToReveal(widget.bounds, direction);
    }
    if (!moved) {
      int next;
      if (direction >= 0) {
        next = navigator.findNext(currentIndex);
      } else {
        next = navigator.findPrevious(currentIndex);
      }
      // A negative result or the same index means there is no neighbour in that direction.
      if (next >= 0 && next != currentIndex) {
        selectItem(next);
        setFocus(getChild(next), next);
        moved = true;
      } else if (direction < 0 && currentIndex == 0) {
        // Going back from item 0 still returns the view to the start along the orientation axis.
        moved = resetScroll();
      }
    }
    if (moved) {
      requestRepaint();
      repaintIndicator();
    }
    return moved;
  }

  private boolean scrollBy(int delta) {
    // Scrolls vertically only, whatever the orientation, and never past the bottom of the last
    // child.
    boolean moved = false;
    int oldLeft = viewport.left;
    int oldTop = viewport.top;
    int lastIndex_ = childCount() - 1;
    Widget last = getChild(lastIndex_);
    if (last != null) {
      Rect r = last.bounds;
      if (delta < 0) {
        if (viewport.top > 0) {
          int bottom = viewport.top + viewport.height;
          int rBottom = r.top + r.height;
          int d = delta;
          // When the view sits flush with the last child's bottom, the first step up is shortened
          // to the remainder: bottom 103 and delta -5 give slop 3 and d -3, leaving the bottom at
          // 100.
          if (bottom == rBottom) {
            // remainder of the bottom edge against the step size
            int slop = delta < 0 ? bottom % -delta : 0;
            d = slop + delta - 1;
            if (d >= 0) {
              d = delta;
            }
          }
          // Never scrolls above 0.
          if (viewport.top + d >= 0) {
            viewport.top += d;
          } else {
            viewport.top = 0;
          }
        }
      } else if (delta > 0) {
        int rBottom = r.top + r.height;
        int bottom = viewport.top + viewport.height;
        int newBottom = bottom + delta;
        int d2 = delta;
        // Downward moves stop at the last child's bottom: bottom 180, child bottom 200 and delta
        // 30 give 20; if the view already reaches it, d2 is not positive and nothing moves.
        if (newBottom > rBottom) {
          d2 = rBottom - bottom;
        }
        if (d2 > 0) {
          viewport.top += d2;
        }
      }
    }
    // Indicator and range updates run only on a real change.
    if (oldTop != viewport.top || oldLeft != viewport.left) {
      moved = true;
      updateRange();
      updateIndicator();
      requestRepaint();
      repaintIndicator();
    }
    return moved;
  }

  private boolean tryMoveForward() {
    // Refreshes edge flags and repaints only when the move changed something.
    boolean moved = moveForward();
    if (moved) {
      updateIndicator();
      requestRepaint();
    }
    return moved;
  }

  private boolean tryMoveBackward() {
    boolean moved = moveBackward();
    if (moved) {
      updateIndicator();
      requestRepaint();
    }
    return moved;
  }

  /**
   * prev and next tell the indicator whether content lies before or after the view. When the index
   * alone says "no", the current item may still extend past the viewport on the orientation axis.
   * When reversed, "next" lies to the left. Auto orientation uses the index only.
   */
  private void updateIndicator() {
    if (indicator != null) {
      int index = getCurrentIndex();
      Widget widget = getChild(index);
      // isStyled() is the reversed flag here, as in keyToAction, scrollToReveal and scrollToItem.
      boolean reversed = isStyled();
      boolean prev = false;
      boolean next = false;
      // With no current item both flags stay false.
      if (widget != null) {
        prev = index > 0;
        next = index < childCount() - 1;
        if (!prev) {
          switch (orientation) {
            case ORIENT_HORIZONTAL: {
              prev = viewport.left != 0;
              break;
            }
            case ORIENT_VERTICAL: {
              prev = viewport.top > 0;
              break;
            }
            default:
              break;
          }
        }
        if (!next) {
          Rect r = widget.bounds;
          switch (orientation) {
            case ORIENT_HORIZONTAL: {
              if (reversed) {
                next = viewport.left > r.left;
              } else {
                // Example: viewport left 100, width 200 and item left 0, width 400 give 300 < 400,
                // so more lies to the right.
                next = viewport.left + viewport.width < r.left + r.width;
              }
              break;
            }
            case ORIENT_VERTICAL:
              next = viewport.top + viewport.height < r.top + r.height;
              break;
            default:
              break;
          }
        }
      }
      indicator.setShowEdges(this, prev, next, reversed);
    }
  }

  private void repaintIndicator() {
    if (indicator != null) {
      indicator.refreshIfSelected();
    }
  }

  /**
   * Only the code argument is read; the result is true only when the view or selection actually
   * moved.
   */
  public final boolean handleKey(int kc, int code) {
    boolean handled = false;
    switch (keyToAction(code)) {
      case ACTION_FORWARD: {
        handled = tryMoveForward();
        break;
      }
      case ACTION_BACKWARD: {
        handled = tryMoveBackward();
        break;
      }
      default:
        break;
    }
    return handled;
  }

  /**
   * Horizontal orientation uses codes 2 and 5, swapped when isStyled() is true; vertical uses 1
   * for backward and 6 for forward. Auto orientation and other codes give 0, which handleKey
   * ignores.
   */
  private int keyToAction(int code) {
    int action;
    switch (orientation) {
      case ORIENT_HORIZONTAL: {
        switch (code) {
          case 2:
            action = isStyled() ? ACTION_FORWARD : ACTION_BACKWARD;
            break;
          case 5:
            action = isStyled() ? ACTION_BACKWARD : ACTION_FORWARD;
            break;
          default:
            action = 0;
            break;
        }
        break;
      }
      case ORIENT_VERTICAL: {
        switch (code) {
          case 1:
            action = ACTION_BACKWARD;
            break;
          case 6:
            action = ACTION_FORWARD;
            break;
          default:
            action = 0;
            break;
        }
        break;
      }
      default:
        action = 0;
        break;
    }
    return action;
  }

  public final void setStep(int n) {
    // Zero or negative becomes 1.
    step = n > 0 ? n : 1;
  }

  public final void doLayout() {
    // Children are laid out before orientation is re-read and the range recomputed with reset, and
    // the indicator reads that range last.
    super.doLayout();
    syncOrientation();
    updateRangeReset();
    // Both branches refresh the indicator, so every mode behaves the same here.
    switch (mode) {
      case MODE_LOCKED:
      case MODE_ITEM: {
        updateIndicator();
        break;
      }
      default: {
        updateIndicator();
        break;
      }
    }
  }

  private void updateRange() {
    updateRangeKeep();
  }

  private void updateRangeReset() {
    computeRange(true);
  }

  private void updateRangeKeep() {
    computeRange(false);
  }

  private void computeRange(boolean reset) {
    int len = children.size();
    int first = -1;
    int last = -1;
    if (navigator != null) {
      // The old firstIndex is passed as a search hint, and lastIndex is searched from the new
      // first.
      first = navigator.firstVisibleIndex(viewport, firstIndex);
      last = navigator.lastVisibleIndex(viewport, first);
      // On reset, an index past the child list sends the viewport back to the origin and the
      // search runs again.
      if (reset) {
        if (first >= len || last >= len) {
          viewport.left = 0;
          viewport.top = 0;
          first = navigator.firstVisibleIndex(viewport, firstIndex);
          last = navigator.lastVisibleIndex(viewport, first);
        }
      }
    }
    // Without a navigator the range becomes the whole list; with no children first is 0 and last
    // -1, so paint loops do nothing.
    if (first < 0) {
      first = 0;
    }
    if (last < 0 || last >= len) {
      last = len - 1;
    }
    firstIndex = first;
    lastIndex = last;
  }

  public final void setMode(int value) {
    if (mode != value) {
      // The range is cleared before the mode changes, so computeRange gets -1 as its hint.
      clearRange();
      mode = value;
      updateRange();
    }
  }

  public final void setFocusIndex(int index) {
    // Only locked mode acts on a focus index; every other mode ignores it.
    switch (mode) {
      default: {
        break;
      }
      case MODE_GRADUAL: {
        break;
      }
      case MODE_LOCKED: {
        focusItem(index);
        break;
      }
    }
  }

  private void focusItem(int index) {
    // Ignores out-of-range and current indices, and items that cannot take focus.
    if (index >= 0 && index < childCount() && index != getCurrentIndex()) {
      Widget widget = getChild(index);
      if (widget != null && widget.canTakeFocus()) {
        selectItem(index);
        setFocus(widget, index);
      }
    }
  }

  private void clearRange() {
    firstIndex = -1;
    lastIndex = -1;
  }

  private int getCurrentIndex() {
    int index;
    // Locked mode reports the focused item; every other mode treats the first visible item as
    // current.
    switch (mode) {
      case MODE_MANUAL: {
        index = firstIndex;
        break;
      }
      case MODE_LOCKED: {
        index = focusedIndex();
        break;
      }
      case MODE_ITEM: {
        index = firstIndex;
        break;
      }
      default: {
        index = firstIndex;
        break;
      }
    }
    return index;
  }

  /**
   * Passes a repaint request up to the owner, from content to owner coordinates. Example: left
   * 120, viewport.left 100, bounds.left 10 gives 30.
   */
  public final void repaintRegion2(int left, int top, int width, int height) {
    // Nothing is forwarded without an owner or when the region misses the viewport.
    if (owner != null && viewport.intersectsRect(left, top, width, height)) {
      int xx = left - viewport.left;
      int yy = top - viewport.top;
      owner.repaintRegion2(bounds.left + xx, bounds.top + yy, width, height);
    }
  }

  private void selectItem(int index) {
    // Scroll first, since the range and indicator are computed from the new viewport.
    scrollToItem(index);
    updateRange();
    updateIndicator();
  }

  /**
   * Moves the viewport back to the top left and repaints.
   */
  public final void scrollToTop() {
    if (resetScroll()) {
      requestRepaint();
    }
  }

  private boolean resetScroll() {
    // Only the orientation axis returns to 0: horizontal keeps a non-zero top, vertical keeps
    // left, and auto changes nothing and returns false.
    boolean reset = scrollHome();
    if (reset) {
      updateRange();
      updateIndicator();
    }
    return reset;
  }

  /**
   * Pages through an item larger than the viewport. Each page keeps gap pixels of overlap, capped
   * at half the viewport. Returns false without moving when the viewport contains the whole item
   * (r.isWithin(viewport) asks whether viewport encloses r).
   */
  private boolean scrollToReveal(Rect r, int delta) {
    if (r.isWithin(viewport)) {
      return false;
    }
    boolean moved = false;
    // Example for the cap: gap 10 with a viewport height of 8 uses 4.
    int slop = gap;
    switch (orientation) {
      case ORIENT_HORIZONTAL: {
        if (slop >= viewport.width) {
          slop = viewport.width / 2;
        }
        if (viewport.width < r.width) {
          boolean reversed = isStyled();
          if (reversed) {
            // Reversed layouts flip the direction, so forward pages to the left.
            delta = delta >= 0 ? -1 : 1;
          }
          if (slop >= viewport.width) {
            slop = viewport.width / 2;
          }
          int viewRight = viewport.width - slop;
          if (delta >= 0) {
            int rRight = r.left + r.width;
            if (viewport.left + viewport.width < rRight) {
              int d = rRight - (viewport.left + viewRight);
              int offset;
              if (d >= 0) {
                offset = viewport.left + viewRight;
                if (offset + viewport.width > rRight) {
                  offset = rRight - viewport.width;
                }
              } else {
                offset = r.left + r.width - viewport.width;
              }
              if (offset > viewport.left) {
                moved = setScrollOffset(offset, 0);
              }
            }
          } else {
            if (viewport.left > r.left) {
              int distance = viewport.left - r.left;
              int offset;
              if (distance <= viewRight) {
                offset = viewport.left - distance;
              } else {
                offset = viewport.left - viewRight;
              }
              if (offset < viewport.left) {
                moved = setScrollOffset(offset, 0);
              }
            }
          }
        }
        break;
      }
      case ORIENT_VERTICAL: {
        if (viewport.height < r.height) {
          if (slop >= viewport.height) {
            slop = viewport.height / 2;
          }
          int viewBottom = viewport.height - slop;
          if (delta >= 0) {
            int rBottom = r.top + r.height;
            if (viewport.top + viewport.height < rBottom) {
              // Example: viewport top 0, height 100, gap 10, item top 0, height 250 give
              // viewBottom 90, so forward sets offset 90; from there d is 70 and offset 180, but
              // 180 + 100 > 250, so offset becomes 150 and the view ends at the item's end.
              // Backward from 150: distance 150 exceeds 90, so offset 60.
              int d = rBottom - (viewport.top + viewBottom);
              int offset;
              if (d >= 0) {
                offset = viewport.top + viewBottom;
                if (offset + viewport.height > rBottom) {
                  offset = rBottom - viewport.height;
                }
              } else {
                offset = r.top + r.height - viewport.height;
              }
              if (offset > viewport.top) {
                moved = setScrollOffset(0, offset);
              }
            }
          } else {
            if (viewport.top > r.top) {
              int distance = viewport.top - r.top;
              int offset;
              if (distance <= viewBottom) {
                offset = viewport.top - distance;
              } else {
                offset = viewport.top - viewBottom;
              }
              if (offset < viewport.top) {
                moved = setScrollOffset(0, offset);
              }
            }
          }
        }
        break;
      }
      default: {
        break;
      }
    }
    if (moved) {
      updateRange();
      updateIndicator();
    }
    return moved;
  }

  private boolean scrollToItem(int index) {
    boolean moved = false;
    // Items strictly inside the visible range are skipped; only edge or outside items are checked
    // against the viewport.
    if (index > firstIndex && index < lastIndex) {
      return false;
    }
    Widget widget = getChild(index);
    if (widget != null) {
      Rect r = widget.bounds;
      if (!r.isWithin(viewport)) {
        switch (orientation) {
          case ORIENT_HORIZONTAL: {
            boolean reversed = isStyled();
            int offsetLeft;
            int offsetTop;
            if (reversed) {
              int viewRight = viewport.left + viewport.width;
              int rRight = r.left + r.width;
              // Reversed layouts align the view's right edge with the item's right edge. Example:
              // view left 100, width 100 and item left 40, width 50 give -10; since 90 + 60 < 200,
              // the view's left goes to 40 instead.
              offsetLeft = viewport.left + (rRight - viewRight);
              offsetTop = r.top;
              if (rRight < viewRight) {
                int distance = viewport.left - r.left;
                if (rRight + distance < viewRight) {
                  offsetLeft = viewport.left - distance;
                }
              }
            } else {
              int viewRight = viewport.left + viewport.width;
              offsetLeft = r.left;
              offsetTop = r.top;
              // An item starting right of the view is brought in by its right edge when that is
              // the shorter move: view 0..100 and item left 150, width 40 give overflow 90 and
              // offset 90, ending the view at 190.
              if (offsetLeft > viewport.left) {
                int overflow = offsetLeft + r.width - viewRight;
                if (offsetLeft - overflow > viewport.left) {
                  offsetLeft = viewport.left + overflow;
                }
              }
            }
            moved = setScrollOffset(offsetLeft, offsetTop);
            break;
          }
          case ORIENT_VERTICAL: {
            int viewBottom = viewport.top + viewport.height;
            int offsetLeft = r.left;
            int offsetTop = r.top;
            if (offsetTop > viewport.top) {
              int overflow = offsetTop + r.height - viewBottom;
              if (offsetTop - overflow > viewport.top) {
                offsetTop = viewport.top + overflow;
              }
            }
            moved = setScrollOffset(offsetLeft, offsetTop);
            break;
          }
          default:
            break;
        }
      }
    }
    return moved;
  }

  private boolean scrollHome() {
    return setScrollOffset(0, 0);
  }

  private boolean setScrollOffset(int left, int top) {
    // Only the axis of the current orientation is written, the other argument is ignored, and the
    // result says whether that axis changed.
    boolean changed = false;
    switch (orientation) {
      case ORIENT_HORIZONTAL: {
        if (viewport.left != left) {
          viewport.left = left;
          changed = true;
        }
        break;
      }
      case ORIENT_VERTICAL: {
        if (viewport.top != top) {
          viewport.top = top;
          changed = true;
        }
        break;
      }
      default:
        break;
    }
    return changed;
  }

  private void syncOrientation() {
    setOrientation(navigator == null ? ORIENT_AUTO : navigator.getOrientation());
  }

  private void setOrientation(int value) {
    // Unknown values fall back to auto, in which setScrollOffset never moves and keyToAction maps
    // no key.
    switch (value) {
      case ORIENT_AUTO:
      case ORIENT_HORIZONTAL:
      case ORIENT_VERTICAL: {
        orientation = value;
        break;
      }
      default: {
        orientation = ORIENT_AUTO;
        break;
      }
    }
  }

  public final void setNavigator(Navigator model) {
    // Orientation is re-read because it comes from the new navigator.
    super.setNavigator(model);
    syncOrientation();
  }

  /**
   * If the old indicator currently selects this container, the selection is handed to the new one.
   */
  public final void setIndicator(SelectableWidget sel) {
    if (indicator != null) {
      // Setting the same indicator again leaves its selection untouched; the new indicator only
      // receives the selection when the old one held it.
      if (sel == indicator) {
        return;
      }
      if (indicator.getSelection() == this) {
        indicator.clearSelection(this);
        if (sel != null) {
          sel.setSelection(this);
        }
      }
    }
    indicator = sel;
  }

  /**
   * Claims the selection unconditionally and refreshes edge flags.
   */
  public final void notifyAttached() {
    if (indicator != null) {
      indicator.setSelection(this);
      updateIndicator();
    }
  }

  private void ensureAttached() {
    // Same as notifyAttached, but only when the indicator's selection is something else.
    if (indicator != null && indicator.getSelection() != this) {
      indicator.setSelection(this);
      updateIndicator();
    }
  }

  private void detachIndicator() {
    if (indicator != null) {
      indicator.clearSelection(this);
    }
  }

  /**
   * Event 1 claims the indicator's selection, and event 2 releases it.
   */
  public final void onFocusChanged(Container parent, int event, Widget widget) {
    super.onFocusChanged(parent, event, widget);
    if (event == 1) {
      ensureAttached();
    } else if (event == 2) {
      detachIndicator();
    }
  }

}
