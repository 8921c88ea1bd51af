/*
 * Keeps a clock's text ready in buffers and paints it. setHms rebuilds the time and AM/PM text
 * only while the superclass marks the display dirty. recomputeFields rebuilds the date line and
 * requests a full repaint. applyLayout takes position, size, text boxes and fonts from the
 * SettingsStore layout table. paint clears dirty and draws from the buffers, and refreshIfNeeded
 * decides between a whole-panel repaint and a time-only repaint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Clock panel: time in timeBuffer, AM/PM in amPmBuffer, and date plus weekday in dateBuffer, all
 * placed from the shared layout table.
 */
public final class InfoPanel extends TimeDisplay
{
    public final TextBuffer timeBuffer;
    public final TextBuffer dateBuffer;
    public TextBuffer amPmBuffer;
    /**
     * Scratch buffer passed to drawText together with each line and its box width; the time and
     * date lines share it.
     */
    public final TextBuffer fitBuffer;
    public final Rect timeBounds;
    public final Rect dateBounds;
    public final Rect dateBounds24Hour;
    public final Rect amPmBounds;
    /**
     * Selects which block of the layout table applyLayout reads (2, 3, or anything else). Variant
     * 1 also leaves the day and month out of the date line.
     */
    public int layoutVariant;
    /**
     * Set when the date line changes, so the next refresh repaints the whole panel rather than
     * only timeBounds.
     */
    public boolean needsFullRepaint;
    public Font dateFont;
    public Font amPmFont;
    
    public InfoPanel(final boolean b, final int layoutVariant) {
        super(b);
        this.timeBuffer = new TextBuffer(20);
        this.dateBuffer = new TextBuffer(20);
        this.amPmBuffer = new TextBuffer(3);
        this.fitBuffer = new TextBuffer(20);
        this.timeBounds = new Rect();
        this.dateBounds = new Rect();
        this.dateBounds24Hour = new Rect();
        this.amPmBounds = new Rect();
        this.layoutVariant = layoutVariant;
        // dateFont starts as the inherited font and amPmFont stays unset until applyLayout picks
        // fonts from the layout table.
        this.dateFont = this.font;
        this.needsFullRepaint = true;
    }
    
    public final void applyLayout() {
        final SettingsStore mainStore;
        final int[] layoutTable = (mainStore = SettingsStore.INSTANCE).layoutTable;
        final SettingsStore mainStore2 = mainStore;
        // Every block uses the same offsets from its base index b (20, 110 or 71): position at b
        // and b+1, size at b+2 and b+3, time box at b+4, time font at b+8, AM/PM box at b+9,
        // 24-hour date box at b+13, date box at b+17, date font at b+21. Example: variant 3 reads
        // the time box at 114 and the date font at 131.
        switch (this.layoutVariant) {
            case 2: {
                this.setPosition(layoutTable[20], layoutTable[21]);
                this.setSize(layoutTable[22], layoutTable[23]);
                mainStore2.setLayoutBounds(this.timeBounds, 24);
                mainStore2.setLayoutBounds(this.dateBounds, 37);
                mainStore2.setLayoutBounds(this.dateBounds24Hour, 33);
                this.font = mainStore2.getFont(28);
                this.dateFont = mainStore2.getFont(41);
                // In variants 2 and 3, AM/PM uses the time font.
                this.amPmFont = this.font;
                mainStore2.setLayoutBounds(this.amPmBounds, 29);
                break;
            }
            case 3: {
                this.setPosition(layoutTable[110], layoutTable[111]);
                this.setSize(layoutTable[112], layoutTable[113]);
                mainStore2.setLayoutBounds(this.timeBounds, 114);
                mainStore2.setLayoutBounds(this.dateBounds, 127);
                mainStore2.setLayoutBounds(this.dateBounds24Hour, 123);
                this.font = mainStore2.getFont(118);
                this.amPmFont = this.font;
                this.dateFont = mainStore2.getFont(131);
                mainStore2.setLayoutBounds(this.amPmBounds, 119);
                break;
            }
            default: {
                this.setPosition(layoutTable[71], layoutTable[72]);
                this.setSize(layoutTable[73], layoutTable[74]);
                mainStore2.setLayoutBounds(this.timeBounds, 75);
                mainStore2.setLayoutBounds(this.dateBounds, 88);
                mainStore2.setLayoutBounds(this.dateBounds24Hour, 84);
                this.font = mainStore2.getFont(79);
                // The default variant uses one font for both AM/PM and date.
                this.amPmFont = (this.dateFont = mainStore2.getFont(92));
                mainStore2.setLayoutBounds(this.amPmBounds, 80);
                break;
            }
        }
    }
    
    public final void setHms(final int n, final int n2, final int n3) {
        super.setHms(n, n2, n3);
        if (super.dirty) {
            this.timeBuffer.reset();
            // The AM/PM text is written from hours in every format; paint decides whether to show
            // it.
            SettingsStore.INSTANCE.formatTime(this.timeBuffer, super.hours, super.minutes, super.seconds, super.secondsEnabled, -1);
            this.amPmBuffer.reset();
            SettingsStore.writeAmPm(this.amPmBuffer, super.hours);
        }
    }
    
    public final synchronized void recomputeFields(final long n) {
        super.recomputeFields(n);
        this.dateBuffer.reset();
        // Variant 1 shows only the weekday. The others show the date from calendar fields 5 and 2,
        // a space, and then the weekday from field 7.
        if (this.layoutVariant != 1) {
            SettingsStore.INSTANCE.writeDate(this.dateBuffer, super.calendar.get(5), super.calendar.get(2), -1, false);
            this.dateBuffer.appendChar(' ');
        }
        SettingsStore.writeWeekday(this.dateBuffer, super.calendar.get(7), false);
        // The date lies outside timeBounds, so a time-only repaint would not show the new date.
        this.needsFullRepaint = true;
    }
    
    public final void paint(final Graphics graphics) {
        // Clearing dirty here stops refreshIfNeeded from requesting another repaint until dirty is
        // set again.
        super.dirty = false;
        graphics.setColor(0);
        // Both lines are drawn through drawText with their box width, using fitBuffer as scratch.
        SettingsStore.drawText(graphics, this.fitBuffer, this.timeBuffer, super.font, this.timeBounds.width, this.timeBounds.left, this.timeBounds.top, Graphics.TOP | Graphics.LEFT);
        Rect dateBounds = this.dateBounds;
        if (this.amPmBounds != null) {
            // In the 12-hour formats, amPmBuffer is drawn and the date stays in dateBounds. In the
            // 24-hour formats the date moves to dateBounds24Hour.
            if (!SettingsStore.INSTANCE.is24Hour()) {
                final Font font = graphics.getFont();
                graphics.setFont(this.amPmFont);
                graphics.drawChars(this.amPmBuffer.chars, 0, this.amPmBuffer.length, this.amPmBounds.left, this.amPmBounds.top, Graphics.TOP | Graphics.LEFT);
                if (font != null) {
                    graphics.setFont(font);
                }
            }
            else {
                dateBounds = this.dateBounds24Hour;
            }
        }
        SettingsStore.drawText(graphics, this.fitBuffer, this.dateBuffer, this.dateFont, dateBounds.width, dateBounds.left, dateBounds.top, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Does nothing unless dirty is set, and paint clears it.
     */
    public final void refreshIfNeeded() {
        if (super.dirty) {
            // A pending full repaint repaints the whole panel once. Otherwise only timeBounds, the
            // time line, is redrawn.
            if (this.needsFullRepaint) {
                this.requestRepaint();
                this.needsFullRepaint = false;
            }
            else {
                this.repaintRegion(this.timeBounds.left, this.timeBounds.top, this.timeBounds.width, this.timeBounds.height);
            }
        }
    }
}
