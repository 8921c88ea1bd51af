package unnamed;

import javax.microedition.lcdui.Canvas;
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
        this.align = Graphics.TOP | Graphics.LEFT;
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
        // Bit 1 (HCENTER) centers on half the width. Bit 2 (VCENTER) is centered by hand from the
        // font height, because text anchors cannot use VCENTER.
        int textX = (this.align & Graphics.HCENTER) == Graphics.HCENTER ? width >> 1 : this.textOffsetX;
        int textY = (this.align & Graphics.VCENTER) == Graphics.VCENTER ? (height - g.getFont().getHeight()) >> 1 : this.textOffsetY;
        if ((this.align & Graphics.VCENTER) == Graphics.VCENTER) {
            // VCENTER is swapped for TOP, since textY already holds the centered top.
            align = (align & (-3)) | Graphics.TOP;
        }
        g.setColor(this.backgroundColor);
        // The available width leaves textOffsetX free on both sides.
        SettingsStore.drawText(g, this.fittedBuffer, this.buffer, this.font, this.bounds.width - (this.textOffsetX << 1), textX, textY, align, this.ellipsis);
    }

    @Override // unnamed.Widget
    public final boolean onKeyPress(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            notifyListener(3);
            return true;
        }
        return false;
    }

    public final void setText(String text) {
        this.buffer.reset();
        this.buffer.appendText(text);
    }
}
