package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for all UI controls and widgets.
 */
public abstract class Widget {

    public Rect bounds;                            // View position and size.
    public Font font;                              // Default font.
    public int backgroundColor;                    // RGB color of widget background.
    public int shadowColor;                        // RGB color of widget shadow.
    public int borderColor;                        // RGB color of widget border.
    public int foregroundColor = 0x00FFFFFF;       // RGB color of widget foreground.
    public int flags;           // Bit field of flags.

    public int offsetX;		// X offset of widget.
    public int offsetY;		// Y offset of widget.

    public boolean inLayout = false;		// Set while a layout pass positions the widget.

    public Container parent;		// The Widget's parent.

    /**
     * These are bits in flags. The mask 50 in canTakeFocus also covers bit 32, which has
     * no name here.
     */
    private static final int ATTR_VISIBLE = (1 << 0);
    private static final int ATTR_FOCUSABLE = (1 << 1);
    private static final int ATTR_SELECTED = (1 << 4);
    private static final int ATTR_HAS_FOCUS = (1 << 2);
    private static final int ATTR_TRANSPARENT = (1 << 3);
    private static final int ATTR_TAKES_FOCUS = (ATTR_SELECTED | ATTR_FOCUSABLE);

    public Widget listener;				// Widget event listener.

    public abstract void paint(Graphics g);

    public Widget() {
        bounds = new Rect();
        flags = 0;
        setFocusable(true);
        // This colour has no top byte, so it does not set the transparent flag; the next line does
        // that explicitly.
        setForeground(0x00FFFFFF);
        setTransparent(true);
        setSelected(false);
        font = Font.getDefaultFont();
    }

    /**
     * varType 0 is background, 1 foreground, 2 border and 3 shadow; other values are ignored. The
     * top byte is always dropped. For the foreground only, a non-zero top byte also sets
     * transparent, so 0xFF112233 stores 0x112233 and sets it.
     */
    public final void setColor(final int col, final int varType) {
        final boolean hasAlpha = (col & 0xFF000000) != 0;
        final int col_ = col & 0xFFFFFF;
        switch (varType) {
            case 0:
                backgroundColor = col_;
                break;
            case 1:
                if (hasAlpha) {
                    setTransparent(true);
                }
                foregroundColor = col_;
                break;
            case 2:
                borderColor = col_;
                break;
            case 3:
                shadowColor = col_;
        }
    }

    public void setParent(final Container parent) {
        this.parent = parent;
    }

    public boolean addCommands(final CommandManager commands) {
        return false;
    }

    public boolean removeCommands(final CommandManager commands) {
        return false;
    }

    private final void setFlag(final int flag, final boolean enabled) {
        if (enabled) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    private final int getFlag(final int flag) {
        return (flags & flag);
    }

    public final int getWidth() {
        return bounds.width;
    }

    public final int getHeight() {
        return bounds.height;
    }

    public final boolean isVisible() {
        if (getFlag(ATTR_VISIBLE) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void setVisible(final boolean enabled) {
        setFlag(ATTR_VISIBLE, enabled);
    }

    public final void setFocusable(final boolean enabled) {
        setFlag(ATTR_FOCUSABLE, enabled);
    }

    public final boolean isFocusable() {
        if (getFlag(ATTR_FOCUSABLE) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void setSelected(final boolean enabled) {
        setFlag(ATTR_SELECTED, enabled);
    }

    // Selected and focusable, with flag 32 clear.
    public final boolean canTakeFocus() {
        if (getFlag(50) == ATTR_TAKES_FOCUS) {
            return true;
        } else {
            return false;
        }
    }

    public final void setHasFocus(final boolean enabled) {
        setFlag(ATTR_HAS_FOCUS, enabled);
    }

    public final boolean hasFocus() {
        if (getFlag(ATTR_HAS_FOCUS) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void setForeground(final int color) {
        setColor(color, 1);
    }

    public final void setTransparent(final boolean enabled) {
        setFlag(ATTR_TRANSPARENT, enabled);
    }

    public final boolean isTransparent() {
        if (getFlag(ATTR_TRANSPARENT) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Identical bounds do nothing. onResized fires only when size and position both change, and
     * onSizeChanged whenever the size changes. A move alone fires neither.
     */
    public void setBounds(final int left, final int top, final int width, final int height) {
        if (!bounds.equalsBounds(left, top, width, height)) {
            final boolean sizeChanged = !bounds.hasSize(width, height);
            final boolean posChanged = !bounds.hasPosition(left, top);

            bounds.setBounds(left, top, width, height);

            if (sizeChanged && posChanged) {
                onResized();
            }
            if (sizeChanged) {
                onSizeChanged();
            }
        }
    }

    public void onResized() {
    }

    public void onSizeChanged() {
    }

    public final void setBounds(final Rect rect) {
        setBounds(rect.left, rect.top, rect.width, rect.height);
    }

    public final void setPosition(final int left, final int top) {
        setBounds(left, top, bounds.width, bounds.height);
    }

    public final void setSize(final int width, final int height) {
        setBounds(bounds.left, bounds.top, width, height);
    }

    /**
     * Event 1 sets the focus flag and notifies 1. Any other event clears it and notifies 2.
     */
    public void onFocus(final Container panel, final int event, final Widget child) {
        boolean focused = (event == 1);
        setHasFocus(focused);

        notifyListener(focused ? 1 : 2);
        requestRepaint();
    }

    public void requestRepaint() {
        if (parent != null) {
            parent.repaintChild(this);
        }
    }

    /**
     * Adds this widget's left and top to convert to parent coordinates. With no parent nothing is
     * repainted.
     */
    public void repaintRegion(final int left, final int top, final int width, final int height) {
        if (parent != null) {
            parent.repaintRegion(bounds.left + left, bounds.top + top, width, height);
        }
    }

    public boolean onKeyRepeat(final int keyCode, final int gameAction) {
        return false;
    }

    public boolean onKeyPress(final int keyCode, final int gameAction) {
        return false;
    }

    public void onVisibilityChanged(final boolean visible) {
    }

    public boolean onChildEvent(final Widget child, final int event) {
        return false;
    }

    /**
     * The event goes to listener, not parent. With no listener it is dropped.
     */
    public final void notifyListener(final int event) {
        if (listener != null) {
            listener.onChildEvent(this, event);
        }
    }

    /**
     * The default size is the offset pair, and the measure specs are ignored.
     */
    public void measure(final Point thisy, final int widthMeasureSpec, final int heightMeasureSpec) {
        thisy.set(offsetX, offsetY);
    }

    /**
     * Skipped while inLayout is set. ListLayout sets it only around setBounds and calls
     * ensureLayout right after clearing it.
     */
    public final void ensureLayout() {
        if (!inLayout) {
            doLayout();
        }
    }

    public void doLayout() {
    }
}
