package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one time zone entry as an analog clock, a content panel and a one-line name bar.
 */
public final class MenuScreen extends Container
{
    // === Fields ===

    public final Icon analogClock;

    /** Time zone of the shown entry. */
    private RuleTimeZone zone;

    /** The content panel. */
    public final InfoPanel content;

    /** Text line showing the entry's name. */
    public final TextPanel nameBar;

    // === Constructor ===

    public MenuScreen(Image image, boolean slideLeft, int layout, boolean flag)
    {
        super();

        // The zone starts from the home zone's settings and is used until setItem supplies an
        // entry.
        this.zone = new RuleTimeZone(0, "");
        RuleTimeZone home = RuleTimeZone.getHome();
        this.zone.copyFrom(home);

        this.analogClock = new Icon(slideLeft);
        this.analogClock.faceImage = image;
        this.analogClock.setHandWidth(1, 1);
        // The flag decides both the slot 2 value and whether createContent is used.
        if (flag)
        {
            this.analogClock.setHandWidth(2, 2);
        }
        else
        {
            this.analogClock.setHandWidth(2, 1);
        }
        this.analogClock.setHandWidth(4, 2);
        this.addChild(this.analogClock);

        if (flag)
        {
            this.content = new InfoPanel(slideLeft, layout);
        }
        else
        {
            this.content = createContent(slideLeft, layout);
        }
        this.addChild(this.content);

        this.nameBar = new TextPanel();
        this.nameBar.setMaxLines(1);
        // The name bar's ellipsis is turned off at construction except in layout 3.
        if (layout != 3)
        {
            this.nameBar.clearEllipsis();
        }
        this.addChild(this.nameBar);

        ChildrenUpdater updater = new ChildrenUpdater(null);
        this.setNavigator(updater);
        updater.setModel(this);
    }

    // === Layout ===

    public final void layoutByMode()
    {
        SettingsStore settings = SettingsStore.INSTANCE;
        int[] layout = settings.layoutTable;

        // Each variant reads its own entries of layoutTable, up to index 135. Layout 3 also reads
        // 137 and 138 when painting, so the table needs at least 139 entries.
        switch (this.content.layoutVariant)
        {
            case 2:
                this.analogClock.setPosition(layout[15], layout[16]);
                this.analogClock.setHandStyle(0x11);
                this.analogClock.doLayout();
                this.content.applyLayout();
                this.nameBar.setFont(settings.getFont(0x2E));
                this.nameBar.setPadding(1, 0);
                this.nameBar.setBounds(layout[42], layout[43], layout[44], layout[45]);
                break;

            case 3:
                this.analogClock.setPosition(layout[105], layout[106]);
                this.analogClock.setHandStyle(0x6B);
                this.analogClock.doLayout();
                this.content.applyLayout();
                this.nameBar.setFont(settings.getFont(136));
                this.nameBar.setPadding(1, 0);
                this.nameBar.setBounds(layout[132], layout[133], layout[134], layout[135]);
                break;

            default:
                this.analogClock.setPosition(layout[66], layout[67]);
                this.analogClock.setHandStyle(0x44);
                this.analogClock.doLayout();
                this.content.applyLayout();
                this.nameBar.setFont(settings.getFont(97));
                this.nameBar.setPadding(1, 0);
                this.nameBar.setBounds(layout[93], layout[94], layout[95], layout[96]);
                break;
        }
    }

    // === Tick handling ===

    public final boolean onTick(long tick, int flags)
    {
        // Flag 4 selects syncTime, otherwise update
        if ((flags & 4) == 0)
        {
            this.content.update(tick);
            this.analogClock.update(tick);
        }
        else
        {
            this.content.syncTime(tick);
            this.analogClock.syncTime(tick);
        }
        // Both parts refresh after either update, and the tick always reports itself as handled.
        this.content.refreshIfNeeded();
        this.analogClock.flushIfDirty();
        return true;
    }

    // === Time / TZ updates ===

    /**
     * Pass the given time to the content and the analog clock.
     */
    public final synchronized void updateTime(AltTimeZone tz, long tick)
    {
        this.content.syncTime(tick);
        this.analogClock.syncTime(tick);
    }

    /**
     * Set the UTC mode of the content and the analog clock.
     */
    public final void setUtcMode(boolean enabled)
    {
        this.content.setUtcMode(enabled);
        this.analogClock.setUtcMode(enabled);
    }

    /**
     * Set the shown entry; when entry is null it is looked up by index
     * in the stored cities.
     */
    public final synchronized void setItem(int index, TimeZoneEntry entry, long tick)
    {
        // A lookup happens only when no entry is given and the index is non-negative. A failed
        // lookup leaves entry null, so the name line is cleared.
        if (entry == null && index >= 0)
        {
            try
            {
                SortedVector cities = SettingsStore.INSTANCE.getCities();
                entry = (TimeZoneEntry) cities.elementAt(index);
            }
            catch (Exception e)
            {
                // silently fail
            }
        }

        if (entry != null)
        {
            // With no entry the previous zone stays in use and only the name is cleared.
            this.zone = entry.toTimeZone(this.zone);
            this.nameBar.setText(entry.zoneName);
        }
        else
        {
            this.nameBar.setText(null);
        }

        // Content and analog clock always get the time, with or without an entry.
        this.content.setTimeZone(this.zone, tick);
        this.analogClock.setTimeZone(this.zone, tick);
    }

    /**
     * Override paint(Graphics, Rect) to also draw the arrows in layout variant 3.
     */
    @Override
    public void paint(Graphics g, Rect clip)
    {
        // The arrows are drawn before the base painting, so the children paint over them.
        if (this.content.layoutVariant == 3)
        {
            SettingsStore settings = SettingsStore.INSTANCE;
            int[] layout = settings.layoutTable;
            int up = layout[137];
            int down = layout[138];
            settings.drawArrows(g, up, down);
        }
        super.paint(g, clip);
    }

    private static InfoPanel createContent(boolean slideLeft, int layout)
    {
        LocaleHelper.instance.getLocaleSuffix().substring(1);

        return new InfoPanel(slideLeft, layout);
    }
}
