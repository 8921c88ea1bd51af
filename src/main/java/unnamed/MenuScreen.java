package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one time zone entry as a background icon, a content panel and a one-line name bar.
 */
public final class MenuScreen extends Container
{
    // === Fields ===

    public final Icon background;

    /** Time zone of the shown entry. */
    private RuleTimeZone zone;

    /** The content panel. */
    public final InfoPanel content;

    /** Text line showing the entry's name. */
    public final TextPanel commandBar;

    // === Constructor ===

    public MenuScreen(Image image, boolean slideLeft, int layout, boolean flag)
    {
        super();

        // The zone starts from the home zone's settings and is used until setItem supplies an
        // entry.
        this.zone = new RuleTimeZone(0, "");
        RuleTimeZone home = RuleTimeZone.getHome();
        this.zone.copyFrom(home);

        this.background = new Icon(slideLeft);
        this.background.image = image;
        this.background.setSlot(1, 1);
        // The flag decides both the slot 2 value and whether createContent is used.
        if (flag)
        {
            this.background.setSlot(2, 2);
        }
        else
        {
            this.background.setSlot(2, 1);
        }
        this.background.setSlot(4, 2);
        this.addComponent(this.background);

        if (flag)
        {
            this.content = new InfoPanel(slideLeft, layout);
        }
        else
        {
            this.content = createContent(slideLeft, layout);
        }
        this.addComponent(this.content);

        this.commandBar = new TextPanel();
        this.commandBar.setMaxLines(1);
        // The name bar is cleared at construction except in layout 3.
        if (layout != 3)
        {
            this.commandBar.clear();
        }
        this.addComponent(this.commandBar);

        ChildrenUpdater updater = new ChildrenUpdater(null);
        this.addChild(updater);
        updater.attach(this);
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
                this.background.setOffset(layout[15], layout[16]);
                this.background.setIcon(0x11);
                this.background.applyLayout();
                this.content.applyLayout();
                this.commandBar.setText(settings.getText(0x2E));
                this.commandBar.setAlignment(1, 0);
                this.commandBar.setPaddingRect(layout[42], layout[43], layout[44], layout[45]);
                break;

            case 3:
                this.background.setOffset(layout[105], layout[106]);
                this.background.setIcon(0x6B);
                this.background.applyLayout();
                this.content.applyLayout();
                this.commandBar.setText(settings.getText(136));
                this.commandBar.setAlignment(1, 0);
                this.commandBar.setPaddingRect(layout[132], layout[133], layout[134], layout[135]);
                break;

            default:
                this.background.setOffset(layout[66], layout[67]);
                this.background.setIcon(0x44);
                this.background.applyLayout();
                this.content.applyLayout();
                this.commandBar.setText(settings.getText(97));
                this.commandBar.setAlignment(1, 0);
                this.commandBar.setPaddingRect(layout[93], layout[94], layout[95], layout[96]);
                break;
        }
    }

    // === Tick handling ===

    public final boolean onTick(long tick, int flags)
    {
        // Flag 4 selects showDate, otherwise showTime
        if ((flags & 4) == 0)
        {
            this.content.showTime(tick);
            this.background.showTime(tick);
        }
        else
        {
            this.content.showDate(tick);
            this.background.showDate(tick);
        }
        // Both parts refresh after either update, and the tick always reports itself as handled.
        this.content.refreshIfNeeded();
        this.background.refresh();
        return true;
    }

    // === Time / TZ updates ===

    /**
     * Pass the given time to the content and the background.
     */
    public final synchronized void updateTime(AltTimeZone tz, long tick)
    {
        this.content.syncTime(tick);
        this.background.syncTime(tick);
    }

    /**
     * Toggle active state of the content and the background.
     */
    public final void setActive(boolean active)
    {
        this.content.setActive(active);
        this.background.setActive(active);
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
            this.commandBar.setText(entry.zoneName);
        }
        else
        {
            this.commandBar.setText((String) null);
        }

        // Content and background always get the time, with or without an entry.
        this.content.updateTime(this.zone, tick);
        this.background.updateTime(this.zone, tick);
    }

    /**
     * Override paintWithOverlay to also draw the arrows in layout variant 3.
     */
    @Override
    public void paintWithOverlay(Graphics g, Rect clip)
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
        super.paintWithOverlay(g, clip);
    }

    private static InfoPanel createContent(boolean slideLeft, int layout)
    {
        LocaleHelper.instance.getLocaleSuffix().substring(1);

        return new InfoPanel(slideLeft, layout);
    }
}
