package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Numeric entry field driven by phone keys. The text always uses '.' internally, and only the
 * drawn text swaps in decimalSeparator.
 */
public final class NumberInputField extends ActionItem {
    public int textY;
    public String text;
    public boolean fresh;
    private int maxLength;
    private boolean allowDecimal;
    public static char decimalSeparator;
    private static String displayText;
    private static int precision;
    public static int clearKey;
    private DecimalNumber buffer;

    static {
        NumberInputField.clearKey = -8;
        NumberInputField.precision = 2;
        NumberInputField.decimalSeparator = '.';
    }

    public NumberInputField(final int x, final int y, final int width, final int height, final int maxLength, final boolean allowDecimal) {
        this.textY = 0;
        this.fresh = true;
        this.buffer = new DecimalNumber();
        this.setBounds(x, y, width, height);
        this.text = "";
        // A limit below 3 is raised to 3, so a leading zero, the point and one digit always fit.
        this.maxLength = ((maxLength < 3) ? 3 : maxLength);
        this.allowDecimal = allowDecimal;
    }

    public final void setValue(final DecimalNumber decimalNumber) {
        this.buffer.copyFrom(decimalNumber);
        this.buffer.roundToScale(NumberInputField.precision);
        this.text = this.buffer.toString();
        if (this.text.length() > this.maxLength) {
            final int pointIndex;
            // Text with no fraction part cannot be shortened here, so it stays longer than
            // maxLength and is drawn as the overflow marker.
            if ((pointIndex = this.text.indexOf('.')) < 0) {
                return;
            }
            // Reduce the fraction digits so the text fits into maxLength
            final int fractionDigits;
            // Example: maxLength 5 and text "123.456" put the point at index 3, leaving 5 - 3 - 1
            // = 1 fraction digit. A negative result means the integer part alone is too long, and
            // the text is left as it is.
            if ((fractionDigits = this.maxLength - pointIndex - 1) >= 0) {
                this.buffer.roundToScale(fractionDigits);
                this.text = this.buffer.toString();
            }
        }
    }

    public final void clearText() {
        this.text = "";
    }

    /**
     * Sets the static precision that setValue in every field rounds to.
     */
    public static void setPrecision(final int precision) {
        NumberInputField.precision = precision;
    }

    private void appendDigit(final int digit) {
        this.text = new StringBuffer().append(this.text).append(digit).toString();
    }

    private void deleteLast() {
        // Callers check that text is non-empty first, because substring would throw on an empty
        // string.
        this.text = this.text.substring(0, this.text.length() - 1);
    }

    private boolean canAppend() {
        return this.text.length() + 1 <= this.maxLength;
    }

    public final void paint(final Graphics graphics) {
        final int grayScale = graphics.getGrayScale();
        final int width = this.getWidth();
        final int height = this.getHeight();
        final boolean hidden;
        // The hidden state is drawn inverted: the box is filled in the current gray and the text
        // in 255 minus it, and the gray is restored after drawing.
        if (hidden = this.hasFocus()) {
            final int inverted = 255 - grayScale;
            graphics.fillRoundRect(0, 0, width, height, 6, 6);
            graphics.setGrayScale(inverted);
        } else {
            graphics.setColor(this.backgroundColor);
            graphics.fillRoundRect(0, 0, width, height, 6, 6);
            graphics.setGrayScale(grayScale);
            graphics.setColor(2181750);
            graphics.drawRoundRect(0, 0, width - 1, height - 1, 6, 6);
            graphics.setColor(this.foregroundColor);
        }
        this.drawText(graphics);
        if (hidden) {
            graphics.setGrayScale(grayScale);
        }
    }

    private void drawText(final Graphics graphics) {
        final int width = this.getWidth();
        final Font savedFont = graphics.getFont();
        graphics.setFont(this.font);
        if (this.text.length() > this.maxLength) {
            // Only setValue can leave text longer than maxLength. Text is right-aligned 5 pixels
            // inside the right edge.
            graphics.drawString("#########", width - 5, this.textY, Graphics.TOP | Graphics.RIGHT);
        } else {
            if (this.text.indexOf('.') >= 0) {
                // displayText is static and shared by all fields, and it only holds the string for
                // this one draw.
                NumberInputField.displayText = this.text.replace('.', NumberInputField.decimalSeparator);
                graphics.drawString(NumberInputField.displayText, width - 5, this.textY, Graphics.TOP | Graphics.RIGHT);
            } else {
                graphics.drawString(this.text, width - 5, this.textY, Graphics.TOP | Graphics.RIGHT);
            }
        }
        graphics.setFont(savedFont);
    }

    public final DecimalNumber getValue() {
        return DecimalNumber.parse(this.text);
    }

    public final void onFocus(final Container container, final int reason, final Widget widget) {
        // Only focus reason 1 marks the field fresh, so the next key replaces the old value
        // instead of appending to it.
        this.fresh = (reason == 1);
        super.onFocus(container, reason, widget);
    }

    private int indexOfDecimal() {
        return this.text.indexOf('.');
    }

    private void startDecimal() {
        if (this.text.equals("")) {
            this.text = "0";
        }
        this.text = new StringBuffer().append(this.text).append('.').toString();
    }

    /**
     * Key press handler, returning true when the key was consumed. The clear key deletes one
     * character, '*' and '#' insert the point, and KEY_NUM0..KEY_NUM9 are the digits '0'..'9'.
     */
    public final boolean onKeyPress(final int keyCode, final int gameAction) {
        boolean consumed = false;
        boolean changed;
        if (keyCode == NumberInputField.clearKey) {
            consumed = true;
            if (this.text.length() > 0) {
                this.deleteLast();
                this.requestRepaint();
                this.fresh = false;
                changed = true;
            } else {
                changed = false;
            }
        } else {
            // -2 stands for the decimal point key, -100 for an unhandled key
            int digit;
            switch (keyCode) {
                case Canvas.KEY_STAR:
                case Canvas.KEY_POUND: {
                    digit = -2;
                    break;
                }
                case Canvas.KEY_NUM0:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9: {
                    digit = keyCode - Canvas.KEY_NUM0;
                    break;
                }
                default: {
                    digit = -100;
                    break;
                }
            }
            if (digit == -100) {
                changed = false;
            } else {
                consumed = true;
                // The first key after a fresh focus discards the old text and always reports a
                // change, even when the key itself adds nothing.
                if (this.fresh) {
                    this.fresh = false;
                    this.text = "";
                    changed = true;
                } else {
                    changed = false;
                }
                if (digit == -2) {
                    // Only one point is allowed, and only while the field has room. Without
                    // decimals the key is consumed but has no effect.
                    if (this.allowDecimal && this.indexOfDecimal() < 0 && this.canAppend()) {
                        this.startDecimal();
                        changed = true;
                    }
                } else if (this.canAppend()) {
                    // A 0 typed into an empty decimal field becomes "0.", so keys 0, 5 give "0.5"
                    // rather than "05".
                    if (this.allowDecimal && digit == 0 && this.text.equals("")) {
                        this.text = "0";
                        this.text = new StringBuffer().append(this.text).append('.').toString();
                    } else {
                        this.appendDigit(digit);
                    }
                    changed = true;
                }
            }
        }
        // When FIRE was not used for editing, it is passed to the parent as event 3.
        if (!consumed && gameAction == Canvas.FIRE) {
            this.notifyListener(3);
        }
        if (changed) {
            // Event 101 tells the parent the value changed.
            this.notifyListener(101);
            this.requestRepaint();
        }
        return consumed;
    }

    /**
     * On key repeat, the clear key empties the whole text. The parent is notified only if
     * something was removed, and the key is always reported as consumed.
     */
    public final boolean onKeyRepeat(final int keyCode, final int gameAction) {
        if (keyCode == NumberInputField.clearKey) {
            final String oldText = this.text;
            this.clearText();
            if (!oldText.equals(this.text)) {
                this.notifyListener(101);
                this.requestRepaint();
            }
        }
        return true;
    }

    /**
     * This field's own menu command deletes the last character, the same as one press of the clear
     * key.
     */
    public final void handleEvent(final MenuEntry menuEntry) {
        if ((menuEntry.id == this.commandId) && this.text.length() > 0) {
            this.deleteLast();
            this.fresh = false;
            this.notifyListener(101);
            this.requestRepaint();
        }
    }
}
