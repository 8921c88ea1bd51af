package unnamed;

import javax.microedition.lcdui.Graphics;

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
     * Only HCENTER, LEFT and RIGHT are kept, and any other value stores LEFT.
     */
    public final void setHorizontalAlign(int align) {
        switch (align) {
            default:
                horizontalAlign = Graphics.LEFT;
                break;
            case Graphics.HCENTER:
            case Graphics.LEFT:
            case Graphics.RIGHT:
                horizontalAlign = align;
                break;
        }
    }
    /**
     * Only VCENTER, TOP and BOTTOM are kept, and any other value stores TOP.
     */
    public final void setVerticalAlign(int align) {
        switch (align) {
            default:
                verticalAlign = Graphics.TOP;
                break;
            case Graphics.VCENTER:
            case Graphics.TOP:
            case Graphics.BOTTOM:
                verticalAlign = align;
                break;
        }
    }
    /**
     * Horizontal padding goes to left and right, vertical to top and bottom. Note that
     * setPaddingRect takes top, left, bottom, right.
     */
    public final void setPadding(int horizontalPadding, int verticalPadding) {
        setPaddingRect(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding);
    }

    /**
     * Negative values are clamped to 0.
     */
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

    /**
     * Never negative. For example, width 10 with 6 + 6 padding gives 0.
     */
    public final int getHorizontalSpare() {
        int horizontalSpare;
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
