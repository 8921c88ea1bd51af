/*
 * Extends ActionItem with alignment, padding and a text-direction flag. Alignment setters keep
 * only valid Graphics anchor values, padding is clamped at zero, and the spare getters give the
 * size left inside the padding, never below zero.
 */
package unnamed;

public abstract class PaddedWidget extends ActionItem {
    public int horizontalAlign;
    public int verticalAlign;
    public Padding padding;
    public int mode;
    public boolean rightToLeft;

    public PaddedWidget() {
        mode = 2;
        rightToLeft = false;
        padding = new Padding();
    }
    /**
     * Keeps Graphics.HCENTER, LEFT or RIGHT (1, 4, 8); any other value becomes LEFT.
     */
    public final void setHorizontalAlign(int i) {
        switch (i) {
            default:
                horizontalAlign = 4;
                break;
            case 1:
            case 4:
            case 8:
                horizontalAlign = i;
                break;
        }
    }
    /**
     * Keeps Graphics.VCENTER, TOP or BOTTOM (2, 16, 32); any other value, BASELINE included,
     * becomes TOP.
     */
    public final void setVerticalAlign(int i) {
        switch (i) {
            default:
                verticalAlign = 16;
                break;
            case 2:
            case 16:
            case 32:
                verticalAlign = i;
                break;
        }
    }
    public final void setPadding(int horizontalPadding, int verticalPadding) {
        // Horizontal padding fills left and right, vertical fills top and bottom; setPadding(1, 3)
        // gives left = right = 1 and top = bottom = 3.
        setPaddingRect(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding);
    }

    public final void setPaddingRect(int top, int left, int bottom, int right) {
        padding.top    = top > 0 ? top : 0;
        padding.left   = left > 0 ? left : 0;
        padding.bottom = bottom > 0 ? bottom : 0;
        padding.right  = right > 0 ? right : 0;
    }

    /**
     * rightToLeft is recomputed only in mode 2.
     */
    public void doLayout() {
        super.doLayout();
        if (mode == 2) {
            rightToLeft = !AppContext.isCanvasActive();
        }
    }

    public final int getHorizontalSpare() {
        int horizontalSpare;
        // Example: width 10 with 12 pixels of horizontal padding yields 0, not -2.
        if ((horizontalSpare = getWidth() - padding.getHorizontal()) > 0) {
            return horizontalSpare;
        } else {
            return 0;
        }
    }

    public final int getVerticalSpare() {
        int verticalSpare;
        if ((verticalSpare = getHeight() - padding.getVertical()) > 0) {
            return verticalSpare;
        } else {
            return 0;
        }
    }
}
