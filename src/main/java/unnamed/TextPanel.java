/*
 * Wraps a text string into lines through a TextLayout and draws them in one font and colour.
 * measure sizes the box from the wrapped line count, doLayout wraps again to the laid-out bounds,
 * and paintContent draws the stored lines with vertical and horizontal alignment. Line height is
 * the font height plus lineSpacing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel extends SizedView {

    private static Font defaultFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    private Font textFont = defaultFont();
    private int lineSpacing = 1;
    private int textColor = 0;
    /**
     * -1 means no line cap; setMaxLines maps any negative value to -1.
     */
    private int maxLines = -1;
    private int fixedWidth = 0; // 0 or less means automatic width.

    private TextLayout textLayout = new TextLayout();

    public TextPanel() {
    }

    public final void setFont(Font font) {
        textFont = (font != null ? font : defaultFont());
    }

    public final int getLineHeight() {
        return textFont.getHeight() + lineSpacing;
    }

    public final void doLayout() {
        super.doLayout();
        // Wraps to the current width, with as many lines as fit the height and at least one.
        textLayout.setSize(getWidth(), computeLineLimit(getHeight()));
        textLayout.setFont(textFont);
        textLayout.layout();
    }

    private final int computeLineLimit(int height) {
        int lineHeight = textFont.getHeight() + lineSpacing;
        // For example, height 40 with a 12-pixel font and spacing 1 gives 40 / 13 = 3 lines, which
        // maxLines may lower further.
        int lineCount = (lineHeight > 0 ? height / lineHeight : 1);
        if (lineCount < 1) {
            lineCount = 1;
        }
        if (maxLines > 0 && lineCount > maxLines) {
            lineCount = maxLines;
        }
        return lineCount;
    }

    public final void measure(Point boxSize, int innerWidth, int innerHeight) {
        int width = fixedWidth, width2;
        int wrapWidth;
        int lineCount;
        // Without a fixed width, no inner width means one unwrapped line of text plus padding;
        // otherwise the inner width is used, with 25 as the minimum.
        if (width <= 0) {
            if (innerWidth <= 0) {
                String str;
                if ((str = textLayout.text) != null) {
                    width = textFont.stringWidth(str);
                }
                width2 = width + padding.getHorizontal();
            } else {
                width2 = innerWidth < 25 ? 25 : innerWidth;
            }
            width = width2;
        }
        // Padding is removed before wrapping; a negative result is clamped to 0.
        wrapWidth = width - padding.getHorizontal();
        if (wrapWidth < 0) {
            wrapWidth = 0;
        }
        textLayout.setSize(wrapWidth, maxLines);
        textLayout.setFont(textFont);
        textLayout.layout();
        // Height counts every wrapped line plus the vertical padding.
        int height = (lineCount = textLayout.getLineCount()) * (textFont.getHeight() + lineSpacing) + padding.getVertical();
        // With one line or none, the width shrinks to the first line's measured width plus
        // padding.
        if (lineCount <= 1) {
            width = textLayout.getLineWidth(0) + padding.getHorizontal();
        }
        boxSize.set(width, height);
    }

    public final void setText(String text) {
        textLayout.setText(text);
        textLayout.layout();
    }

    public final void paintContent(Graphics graphics, Rect rect) {
        Vector lineList;
        int lineTotal = (lineList = textLayout.lines).size();
        int lineHeight = textFont.getHeight() + lineSpacing;
        int y = rect.top;
        // 2 centres the text block and 32 aligns it to the bottom; any other value keeps it at the
        // top.
        switch (verticalAlign) {
            case 2: {
                int totalHeight = textLayout.getLineCount() * (textFont.getHeight() + lineSpacing);
                y += (rect.height - totalHeight) / 2;
                break;
            }
            case 32: {
                int totalHeight = textLayout.getLineCount() * (textFont.getHeight() + lineSpacing);
                y += rect.height - totalHeight;
                break;
            }
        }
        graphics.setColor(textColor);
        graphics.setFont(textFont);
        for (int i = 0; i < lineTotal; ++i) {
            UiUtils.drawAligned(graphics, (String) lineList.elementAt(i), rect.left, y, rect.width, horizontalAlign, rightToLeft);
            y += lineHeight;
        }
    }

    public final void setTextColor(int textColor) {
        this.textColor = (textColor & 16777215);
    }

    public final void setMaxLines(int maxLines) {
        this.maxLines = (maxLines < 0 ? -1 : maxLines);
    }

    public final void clearEllipsis() {
        textLayout.clearEllipsis();
    }
}
