/*
 * A widget that draws one text buffer, fitted to its width with an ellipsis and placed by an MIDP
 * anchor in align. It fills its background only when it is not transparent, choosing the colour by
 * hasFocus(), and draws a border only when its own focused field is set. A key press with param 8
 * notifies the listener with 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextField extends Widget {
    public TextBuffer buffer;
    public TextBuffer fittedBuffer;
    public char[] ellipsis;
    public int align;
    public int textOffsetX;
    public int textOffsetY;
    public boolean focused = false;

    public TextField() {
        // 20 is Graphics.TOP | Graphics.LEFT.
        this.align = 20;
        this.buffer = new TextBuffer(40);
        this.fittedBuffer = new TextBuffer(40);
        this.ellipsis = SettingsStore.getString(0).toCharArray();
        setTextOffset(0, 0);
    }

    private void setTextOffset(int offsetX, int offsetY) {
        this.textOffsetX = offsetX;
        this.textOffsetY = offsetY;
    }

    @Override // unnamed.Widget
    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int align = this.align;
        if (!isTransparent()) {
            if (hasFocus()) {
                g.setColor(this.shadowColor);
            } else {
                g.setColor(this.foregroundColor);
            }
            g.fillRect(0, 0, width, height);
        }
        if (this.focused) {
            g.setColor(this.borderColor);
            g.drawRect(0, 0, width - 1, height - 1);
        }
        // With HCENTER the anchor x is half the width. Otherwise it is textOffsetX, and y is
        // worked out the same way from the font height.
        int m = (this.align & Graphics.HCENTER) == Graphics.HCENTER ? width >> 1 : this.textOffsetX;
        int n = (this.align & Graphics.VCENTER) == Graphics.VCENTER ? (height - g.getFont().getHeight()) >> 1 : this.textOffsetY;
        if ((this.align & 2) == 2) {
            // VCENTER (2) is swapped for TOP (16) because y has already been centred by hand
            // above, so the text is anchored by its top.
            align = (align & (-3)) | 16;
        }
        g.setColor(this.backgroundColor);
        // The available width leaves textOffsetX free on both sides.
        SettingsStore.drawText(g, this.fittedBuffer, this.buffer, this.font, this.bounds.width - (this.textOffsetX << 1), m, n, align, this.ellipsis);
    }

    @Override // unnamed.Widget
    public final boolean onKeyPress(int key, int param) {
        if (param == 8) {
            notifyListener(3);
            return true;
        }
        return false;
    }

    public final void setText(String text) {
        // The buffer is emptied first, so each call replaces the text rather than adding to it.
        this.buffer.reset();
        this.buffer.appendText(text);
    }
}
