package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Clock panel: time in titleBuffer, AM/PM in charBuffer, and date plus weekday in bodyBuffer, all
 * placed from the shared layout table.
 */
public final class InfoPanel extends TimeDisplay
{
    public final TextBuffer titleBuffer;
    public final TextBuffer bodyBuffer;
    public TextBuffer charBuffer;
    public final TextBuffer footerBuffer;
    public final Rect contentBounds;
    public final Rect bodyBounds;
    public final Rect altBounds;
    public final Rect charBounds;
    public int layoutVariant;
    public boolean needsLayout;
    public Font bodyFont;
    public Font titleFont;
    
    public InfoPanel(final boolean b, final int layoutVariant) {
        super(b);
        this.titleBuffer = new TextBuffer(20);
        this.bodyBuffer = new TextBuffer(20);
        this.charBuffer = new TextBuffer(3);
        this.footerBuffer = new TextBuffer(20);
        this.contentBounds = new Rect();
        this.bodyBounds = new Rect();
        this.altBounds = new Rect();
        this.charBounds = new Rect();
        this.layoutVariant = layoutVariant;
        this.bodyFont = this.font;
        this.needsLayout = true;
    }
    
    public final void applyLayout() {
        final SettingsStore mainStore;
        // Each variant reads its own block of layoutTable, starting at 20 for variant 2, 110 for
        // variant 3 and 71 otherwise. Example: variant 2 takes position from 20,21 and size from
        // 22,23.
        final int[] layoutTable = (mainStore = SettingsStore.INSTANCE).layoutTable;
        final SettingsStore mainStore2 = mainStore;
        switch (this.layoutVariant) {
            case 2: {
                this.setPosition(layoutTable[20], layoutTable[21]);
                this.setSize(layoutTable[22], layoutTable[23]);
                mainStore2.setLayoutBounds(this.contentBounds, 24);
                mainStore2.setLayoutBounds(this.bodyBounds, 37);
                mainStore2.setLayoutBounds(this.altBounds, 33);
                this.font = mainStore2.getFont(28);
                this.bodyFont = mainStore2.getFont(41);
                this.titleFont = this.font;
                mainStore2.setLayoutBounds(this.charBounds, 29);
                break;
            }
            case 3: {
                this.setPosition(layoutTable[110], layoutTable[111]);
                this.setSize(layoutTable[112], layoutTable[113]);
                mainStore2.setLayoutBounds(this.contentBounds, 114);
                mainStore2.setLayoutBounds(this.bodyBounds, 127);
                mainStore2.setLayoutBounds(this.altBounds, 123);
                this.font = mainStore2.getFont(118);
                this.titleFont = this.font;
                this.bodyFont = mainStore2.getFont(131);
                mainStore2.setLayoutBounds(this.charBounds, 119);
                break;
            }
            default: {
                this.setPosition(layoutTable[71], layoutTable[72]);
                this.setSize(layoutTable[73], layoutTable[74]);
                mainStore2.setLayoutBounds(this.contentBounds, 75);
                mainStore2.setLayoutBounds(this.bodyBounds, 88);
                mainStore2.setLayoutBounds(this.altBounds, 84);
                this.font = mainStore2.getFont(79);
                // The default variant uses one font for both title and body.
                this.titleFont = (this.bodyFont = mainStore2.getFont(92));
                mainStore2.setLayoutBounds(this.charBounds, 80);
                break;
            }
        }
    }
    
    public final void setHms(final int n, final int n2, final int n3) {
        super.setHms(n, n2, n3);
        // The buffers are rebuilt only when the base class marked the time as changed.
        if (super.dirty) {
            this.titleBuffer.reset();
            SettingsStore.INSTANCE.formatTime(this.titleBuffer, super.hours, super.minutes, super.seconds, super.secondsEnabled, -1);
            this.charBuffer.reset();
            SettingsStore.writeAmPm(this.charBuffer, super.hours);
        }
    }
    
    public final synchronized void recomputeFields(final long n) {
        super.recomputeFields(n);
        this.bodyBuffer.reset();
        // Calendar fields 5, 2 and 7 are day of month, month and weekday. Variant 1 shows the
        // weekday only.
        if (this.layoutVariant != 1) {
            SettingsStore.INSTANCE.writeDate(this.bodyBuffer, super.calendar.get(5), super.calendar.get(2), -1, false);
            this.bodyBuffer.appendChar(' ');
        }
        SettingsStore.writeWeekday(this.bodyBuffer, super.calendar.get(7), false);
        // A new date forces one full repaint in refreshIfNeeded.
        this.needsLayout = true;
    }
    
    public final void paint(final Graphics graphics) {
        // Clearing dirty here makes refreshIfNeeded do nothing until the time changes again.
        super.dirty = false;
        graphics.setColor(0);
        SettingsStore.drawText(graphics, this.footerBuffer, this.titleBuffer, super.font, this.contentBounds.width, this.contentBounds.left, this.contentBounds.top, 20);
        Rect bodyBounds = this.bodyBounds;
        if (this.charBounds != null) {
            // In the 12-hour formats, charBuffer (AM/PM) is drawn and the body stays in bodyBounds.
            // In the 24-hour formats the body moves to altBounds.
            if (!SettingsStore.INSTANCE.is24Hour()) {
                final Font font = graphics.getFont();
                graphics.setFont(this.titleFont);
                graphics.drawChars(this.charBuffer.chars, 0, this.charBuffer.length, this.charBounds.left, this.charBounds.top, 20);
                if (font != null) {
                    graphics.setFont(font);
                }
            }
            else {
                bodyBounds = this.altBounds;
            }
        }
        SettingsStore.drawText(graphics, this.footerBuffer, this.bodyBuffer, this.bodyFont, bodyBounds.width, bodyBounds.left, bodyBounds.top, 20);
    }
    
    public final void refreshIfNeeded() {
        if (super.dirty) {
            // A pending layout repaints the whole panel once. Otherwise only contentBounds, the
            // time line, is redrawn.
            if (this.needsLayout) {
                this.requestRepaint();
                this.needsLayout = false;
            }
            else {
                this.repaintRegion(this.contentBounds.left, this.contentBounds.top, this.contentBounds.width, this.contentBounds.height);
            }
        }
    }
}
