/*
 * Numeric entry field that builds its value as text from keypad key codes and draws it
 * right-aligned in a rounded box. Digits are appended while the text is shorter than maxLength,
 * and '*' or '#' add a single decimal point when decimals are allowed. The clear key deletes one
 * character, and holding it empties the field. fresh makes the first accepted key after certain
 * focus changes replace the old text. Every change is reported to the listener as 101, and
 * getValue parses the text into a DecimalNumber.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NumberInputField extends ActionItem {
    public int textY;
    public String text;
    /**
     * True after construction or when focus arrives with mode 1. The next digit or point key then
     * clears the text before it is applied.
     */
    public boolean fresh;
    /**
     * Never below 3, because the constructor raises smaller limits; a limit of 1 becomes 3.
     */
    private int maxLength;
    private boolean allowDecimal;
    /**
     * Used only when drawing. The text itself always keeps '.', which is what getValue parses.
     */
    public static char decimalSeparator;
    private static String displayText;
    /**
     * Number of fraction digits setValue rounds to, shared by all fields. It is 2 until
     * setPrecision changes it.
     */
    private static int precision;
    public static int clearKey;
    private DecimalNumber buffer;

    static {
        NumberInputField.clearKey = -8;
        NumberInputField.precision = 2;
        NumberInputField.decimalSeparator = '.';
    }

    public NumberInputField(final int n, final int n2, final int n3, final int n4, final int n5, final boolean allowDecimal) {
        this.textY = 0;
        this.fresh = true;
        this.buffer = new DecimalNumber();
        this.setBounds(n, n2, n3, n4);
        this.text = "";
        this.maxLength = ((n5 < 3) ? 3 : n5);
        this.allowDecimal = allowDecimal;
    }

    public final void setValue(final DecimalNumber decimalNumber) {
        this.buffer.copyFrom(decimalNumber);
        this.buffer.roundToScale(NumberInputField.precision);
        this.text = this.buffer.toString();
        // Example: with maxLength 5, the value 1234.56 gives text of length 7 with '.' at index 4,
        // so it is rounded again to 5 - 4 - 1 = 0 fraction digits. With the point at index 6 the
        // count is negative, and the long text stays.
        if (this.text.length() > this.maxLength) {
            final int index;
            // Whole numbers longer than maxLength are kept as they are, and drawText then shows
            // the hash placeholder.
            if ((index = this.text.indexOf(46)) < 0) {
                return;
            }
            // Reduce the fraction digits so the text fits into maxLength
            final int n;
            if ((n = this.maxLength - index - 1) >= 0) {
                this.buffer.roundToScale(n);
                this.text = this.buffer.toString();
            }
        }
    }

    public final void clearText() {
        this.text = "";
    }

    public static void setPrecision(final int n) {
        NumberInputField.precision = n;
    }

    private void appendDigit(final int n) {
        this.text = new StringBuffer().append(this.text).append(n).toString();
    }

    private void deleteLast() {
        // Callers check that the text is not empty first.
        this.text = this.text.substring(0, this.text.length() - 1);
    }

    private boolean canAppend() {
        return this.text.length() + 1 <= this.maxLength;
    }

    public final void paint(final Graphics graphics) {
        final int grayScale = graphics.getGrayScale();
        final int width = this.getWidth();
        final int height = this.getHeight();
        final boolean focused;
        // The focused state is drawn inverted: the box is filled in the current gray and the text
        // in 255 minus it, and the gray is restored after drawing.
        if (focused = this.hasFocus()) {
            final int inverted = 255 - grayScale;
            graphics.fillRoundRect(0, 0, width, height, 6, 6);
            graphics.setGrayScale(inverted);
        } else {
            // Unfocused: the background is filled, then a fixed-colour border is drawn one pixel
            // inside the box, then the text is drawn in foregroundColor.
            graphics.setColor(this.backgroundColor);
            graphics.fillRoundRect(0, 0, width, height, 6, 6);
            graphics.setGrayScale(grayScale);
            graphics.setColor(2181750);
            graphics.drawRoundRect(0, 0, width - 1, height - 1, 6, 6);
            graphics.setColor(this.foregroundColor);
        }
        this.drawText(graphics);
        if (focused) {
            graphics.setGrayScale(grayScale);
        }
    }

    private void drawText(final Graphics graphics) {
        final int width = this.getWidth();
        final Font font = graphics.getFont();
        graphics.setFont(this.font);
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so all text ends 5 pixels from the right
        // edge at textY. Text longer than maxLength is replaced by a fixed placeholder.
        if (this.text.length() > this.maxLength) {
            graphics.drawString("#########", width - 5, this.textY, 24);
        } else {
            final int indexOf;
            if ((indexOf = this.text.indexOf(46)) >= 0) {
                NumberInputField.displayText = this.text.replace('.', NumberInputField.decimalSeparator);
                graphics.drawString(NumberInputField.displayText, width - 5, this.textY, 24);
            } else {
                graphics.drawString(this.text, width - 5, this.textY, 24);
            }
        }
        // The caller's font is restored after drawing.
        graphics.setFont(font);
    }

    public final DecimalNumber getValue() {
        return DecimalNumber.parse(this.text);
    }

    public final void onFocus(final Container container, final int n, final Widget widget) {
        // Only focus mode 1 makes the next key replace the text; other modes keep editing the
        // current text.
        this.fresh = (n == 1);
        super.onFocus(container, n, widget);
    }

    private int indexOfDecimal() {
        return this.text.indexOf(46);
    }

    private void startDecimal() {
        // Example: empty text becomes "0.", and "12" becomes "12.".
        if (this.text.equals("")) {
            this.text = "0";
        }
        this.text = new StringBuffer().append(this.text).append('.').toString();
    }

    public final boolean onKeyPress(final int n, final int n2) {
        // b2 tells the caller the key was consumed, and b3 records that the text changed. The
        // clear key is consumed even when the text is already empty.
        final boolean b = false;
        boolean b2 = false;
        boolean b3;
        if (n == NumberInputField.clearKey) {
            b2 = true;
            if (this.text.length() > 0) {
                this.deleteLast();
                this.requestRepaint();
                this.fresh = false;
                b3 = true;
            } else {
                b3 = b;
            }
        } else {
            // -2 stands for the decimal point key, -100 for an unhandled key
            int n3;
            switch (n) {
                // Key codes 42 and 35 are '*' and '#', and both map to the decimal point. Codes 48
                // to 57 are '0' to '9' and map to the digits 0 to 9.
                case 42:
                case 35: {
                    n3 = -2;
                    break;
                }
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57: {
                    n3 = n - 48;
                    break;
                }
                default: {
                    n3 = -100;
                    break;
                }
            }
            if (n3 == -100) {
                b3 = b;
            } else {
                b2 = true;
                // The first accepted key after a fresh focus empties the text, and that already
                // counts as a change even if nothing is appended.
                if (this.fresh) {
                    this.fresh = false;
                    this.text = "";
                    b3 = true;
                } else {
                    b3 = b;
                }
                if (n3 == -2) {
                    // Only one point is allowed, and only while the field has room. Without
                    // decimals the key is consumed but has no effect.
                    if (this.allowDecimal && this.indexOfDecimal() < 0 && this.canAppend()) {
                        this.startDecimal();
                        b3 = true;
                    }
                } else if (this.canAppend()) {
                    // With decimals allowed, pressing 0 on empty text gives "0." rather than a
                    // bare "0".
                    if (this.allowDecimal && n3 == 0 && this.text.equals("")) {
                        this.text = "0";
                        this.text = new StringBuffer().append(this.text).append('.').toString();
                    } else {
                        this.appendDigit(n3);
                    }
                    b3 = true;
                }
            }
        }
        // A key that was not consumed and whose game action is 8, Canvas.FIRE, notifies the
        // listener with 3.
        if (!b2 && n2 == 8) {
            this.notifyListener(3);
        }
        if (b3) {
            this.notifyListener(101);
            this.requestRepaint();
        }
        return b2;
    }

    public final boolean onKeyRepeat(final int n, final int n2) {
        // Holding the clear key empties the field and reports a change only if there was text.
        // Every repeat is reported as consumed.
        if (n == NumberInputField.clearKey) {
            final String text = this.text;
            this.clearText();
            if (!text.equals(this.text)) {
                this.notifyListener(101);
                this.requestRepaint();
            }
        }
        return true;
    }

    /**
     * Overrides ActionItem: the command deletes the last character instead of notifying 3, and
     * does nothing on empty text.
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
