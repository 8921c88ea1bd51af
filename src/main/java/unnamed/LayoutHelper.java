/*
 * Holds a position mode and min/max bounds per axis, plus margins and default modes, and turns
 * them into coordinates. placeInto clamps a point into each axis's bounds and then adds the summed
 * margins, while placeAt picks one edge value per axis. isAutoMode and resolveWrap decide
 * behaviour from the same mode constants, and fill mode depends on whether the shared canvas is
 * active.
 */
package unnamed;

public final class LayoutHelper {
  private static final int LAYOUT_FILL = 2;
  private static final int POS_MODE_AUTO = 1;
  /**
   * Same value as LAYOUT_FILL, so isAutoMode and resolveWrap treat minimum mode exactly like fill.
   */
  private static final int POS_MODE_MINIMUM = 2;
  private static final int POS_MODE_MAXIMUM = 4;
  private static final int POS_MODE_MINIMUM_AND_MAXIMUM = 8;

  public int defaultModeX;
  public int defaultModeY;
  public boolean wrapX;
  public boolean wrapY;
  public boolean wrap;
  public final Padding margins;
  public int modeX;
  /**
   * Negative minX/maxX (and minY/maxY) count as unset in clampEdge.
   */
  public int minX;
  public int maxX;
  public int modeY;
  public int minY;
  public int maxY;

  public LayoutHelper() {
    this.defaultModeX = LAYOUT_FILL;
    this.defaultModeY = POS_MODE_MINIMUM_AND_MAXIMUM;
    this.wrapX = false;
    this.wrapY = false;
    this.wrap = false;
    this.margins = new Padding();
  }

  /**
   * Fill counts as auto only while the canvas is not active. Auto is always true, and every other
   * mode is false.
   */
  public static boolean isAutoMode(int mode) {
    if (mode == LAYOUT_FILL) {
      return !AppContext.getInstance().canvas.isActive();
    }
    if (mode == POS_MODE_AUTO) {
      return true;
    }
    return false;
  }

  /**
   * Reads only defaultModeX: fill (or minimum) passes wrapKey through, auto always wraps, and any
   * other mode never does.
   */
  public final boolean resolveWrap(boolean wrapKey) {
    if (defaultModeX == LAYOUT_FILL) {
      return wrapKey;
    }
    if (defaultModeX == POS_MODE_AUTO) {
      return true;
    }
    return false;
  }

  public final void placeInto(Point out) {
    // Example: modeX 8, out.x 50, minX 10, maxX 40 gives 40; with left and right margins 2 and 3
    // the stored x is 45.
    int clampedX = clampEdge(modeX, out.x, minX, maxX);
    int clampedY = clampEdge(modeY, out.y, minY, maxY);
    out.set(clampedX + (margins.left + margins.right), clampedY + (margins.top + margins.bottom));
  }

  public final void placeAt(Point out, int width, int height) {
    out.set(pickEdge(modeX, minX, maxX, width), pickEdge(modeY, minY, maxY, height));
  }

  public final boolean isOrigin() {
    if (modeX == POS_MODE_AUTO && modeY == POS_MODE_AUTO) {
      return true;
    }
    return false;
  }

  private static int clampEdge(int mode, int base, int min, int max) {
    int result;
    switch (mode) {
      case POS_MODE_AUTO: {
        result = base;
        // Auto replaces base with min whenever min is set, even if base already lies inside the
        // bounds.
        if (min >= 0) {
          result = min;
        }
        break;
      }
      case POS_MODE_MINIMUM_AND_MAXIMUM: {
        result = base;
        // Max is applied before min, so min wins when the bounds cross: base 50, min 60, max 40
        // goes to 40, then 60.
        if (max >= 0 && result > max) {
          result = max;
        }
        if (min >= 0 && result < min) {
          result = min;
        }
        break;
      }
      case POS_MODE_MAXIMUM: {
        result = base;
        if (max >= 0 && result > max) {
          result = max;
        }
        break;
      }
      // Unknown modes, including 0, behave as minimum.
      default:
      case POS_MODE_MINIMUM: {
        result = base;
        if (min >= 0 && result < min) {
          result = min;
        }
        break;
      }
    }
    return result;
  }

  /**
   * Only maximum mode reads max, and it falls back to base when max < 0. Every other mode returns
   * min as is, even when min is negative.
   */
  private static int pickEdge(int mode, int min, int max, int base) {
    int result;
    switch (mode) {
      case POS_MODE_AUTO: {
        result = min;
        break;
      }
      default:
      case POS_MODE_MINIMUM_AND_MAXIMUM: {
        result = min;
        break;
      }
      case POS_MODE_MAXIMUM: {
        result = max < 0 ? base : max;
        break;
      }
      case POS_MODE_MINIMUM: {
        result = min;
        break;
      }
    }
    return result;
  }
}
