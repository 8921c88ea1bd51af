/*
 * Shows a screen of clocks: a home clock plus two city clocks, or four when the layout table asks
 * for five clocks. The constructor builds each clock view from layout-table coordinates, restores
 * saved city choices through applySelection, and may then raise a time-zone dialog and a one-time
 * info dialog. A menu command opens a native list of the clock labels, and picking a row passes
 * that slot and its saved city to showPanel. applySelection stores a chosen city, updates that
 * slot's list label and, for slot 0, recomputes every other clock from the new home zone. While
 * the screen is visible it listens to the canvas, and accept forwards each tick to all clock
 * views.
 */
package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ClockListScreen extends Screen
  implements CommandListener, ItemFilter
{
  /**
   * One view per clock slot. Slot 0 is built with setUtcMode(true) and its own image; the city
   * slots use setUtcMode(false) and share one image.
   */
  private MenuScreen[] clockViews;
  /**
   * A single holder reused for the home zone. applySelection refills it whenever slot 0 changes
   * and hands it to every other clock.
   */
  private final AltTimeZone altZone = new AltTimeZone();
  /**
   * Text for each row of the clock-choice list, indexed like clockViews.
   */
  private String[] labels;
  public List clockList;
  public InfoDialog dialog;
  /**
   * Read once when the class loads. The constructor fills slots 0 to 2, and fills slots 3 and 4
   * only when this is 5, so with any other value the later slots stay null; accept skips null
   * slots.
   */
  private static final int clockCount = SettingsStore.INSTANCE.layoutTable[234];

  public ClockListScreen(VodafoneTravelKit midlet, BaseMidlet display)
  {
    super(midlet, display);
    initLabels();
    this.iconIndex = 0;
    Object activeUiRef = null;
    Object previousUiRef = null;
    SettingsStore settings;
    int[] layout = (settings = SettingsStore.INSTANCE).layoutTable;

    this.clockViews = new MenuScreen[clockCount];
    Image homeImage = SettingsStore.INSTANCE.getClockImage(layout[14]);
    Image cityImage = SettingsStore.INSTANCE.getClockImage(layout[65]);

    MenuScreen rowView;
    (rowView = new MenuScreen(homeImage, true, 2, true)).setPosition(layout[10], layout[11]);
    rowView.setSize(layout[12], layout[13]);
    rowView.layoutByMode();
    rowView.setUtcMode(true);
    addChild(rowView);
    this.clockViews[0] = rowView;

    rowView = new MenuScreen(cityImage, false, 1, false);

    rowView.setPosition(layout[49], layout[50]);
    rowView.setSize(layout[51], layout[52]);
    rowView.layoutByMode();
    rowView.setUtcMode(false);
    addChild(rowView);
    this.clockViews[1] = rowView;

    rowView = new MenuScreen(cityImage, false, 1, false);

    rowView.setPosition(layout[57], layout[58]);
    rowView.setSize(layout[59], layout[60]);
    rowView.layoutByMode();
    rowView.setUtcMode(false);
    addChild(rowView);
    this.clockViews[2] = rowView;

    // Slots 3 and 4 exist only in the five-clock layout. Their coordinates (entries 53–56 and
    // 61–64) sit between those of slot 1 (49–52) and slot 2 (57–60).
    if (clockCount == 5)
    {
      rowView = new MenuScreen(cityImage, false, 1, false);

      rowView.setPosition(layout[53], layout[54]);
      rowView.setSize(layout[55], layout[56]);
      rowView.layoutByMode();
      rowView.setUtcMode(false);
      addChild(rowView);
      this.clockViews[3] = rowView;

      rowView = new MenuScreen(cityImage, false, 1, false);

      rowView.setPosition(layout[61], layout[62]);
      rowView.setSize(layout[63], layout[64]);
      rowView.layoutByMode();
      rowView.setUtcMode(false);
      addChild(rowView);
      this.clockViews[4] = rowView;
    }

    SortedVector favorites;
    // Saved indexes are restored only when the city list is loaded. applySelection also writes
    // each index back through setCityIndex.
    if ((favorites = SettingsStore.INSTANCE.getCities()) != null)
    {
      applySelection(SettingsStore.INSTANCE.getCityIndex(0), 0);
      applySelection(SettingsStore.INSTANCE.getCityIndex(1), 1);
      applySelection(SettingsStore.INSTANCE.getCityIndex(2), 2);

      if (clockCount == 5)
      {
        applySelection(SettingsStore.INSTANCE.getCityIndex(3), 3);
        applySelection(SettingsStore.INSTANCE.getCityIndex(4), 4);
      }
    }

    // Runs after the views exist, because the dialog's buttons are handled by this screen's
    // handleEvent.
    checkTimeZone();

    if (SettingsStore.INSTANCE.updateEnabled)
    {
      // The info dialog is created on the display's serial queue, so it is pushed after the
      // constructor has returned. The flag is cleared at once, so it appears only once.
      Display.getDisplay(VodafoneTravelKit.m_aInstance).callSerially(new Runnable() {
        private final ClockListScreen screen = ClockListScreen.this;

        public final void run()
        {
          InfoDialog infoDlg;
          (infoDlg = new InfoDialog(null, SettingsStore.getString(86))).setBounds(20, 40, 200, 160);

          this.screen.pushChild(infoDlg);
        }
      });
      SettingsStore.INSTANCE.updateEnabled = false;
    }
  }

  private void initLabels()
  {
    this.labels = new String[clockCount];
    // Only label 0 is fixed. The others stay empty until applySelection stores a zone name.
    this.labels[0] = SettingsStore.getString(78);

    for (int i = 1; i < this.labels.length; i++)
      this.labels[i] = "";
  }

  public final void buildScreen()
  {
    super.buildScreen();

    // 12289 is the id that handleEvent matches to open the clock list.
    MenuEntry menuEntry = new MenuEntry(12289, SettingsStore.getString(115), 4, 1);
    menuEntry.action = this;
    this.commandSet.handleCommand(menuEntry);

    addSettingsCommand(this.commandSet);
    addHelpCommand(this.commandSet);
    addAboutCommand(this.commandSet);
  }

  public final void handleEvent(MenuEntry event)
  {
    // Ids 4 and 5 are the two buttons that checkTimeZone puts in its dialog. Both close the
    // dialog, and 4 also opens the zone panel for the home slot 0.
    switch (event.id) {
    case 12289:
      // List type 3 is List.IMPLICIT, so selecting a row fires the select command.
      this.clockList = new List(SettingsStore.getString(93), 3);

      this.clockList.setSelectCommand(this.midlet.getOKCommand());
      this.clockList.addCommand(this.midlet.getBackCommand());
      this.clockList.setCommandListener(this);

      // Row i of the list is clock slot i, so commandAction can use the selected index directly as
      // the slot.
      for (int i = 0; i < this.labels.length; i++) {
        this.clockList.append(this.labels[i], null);
      }
      this.display.setCurrentDisplay(this.clockList);
      break;
    case 4:
      this.dialog.finish();

      showPanel(MainScreen.createZoneModel(), 0, SettingsStore.INSTANCE.getCityIndex(0), 93);
      break;
    case 5:
      this.dialog.finish();
      break;
    default:
      super.handleEvent(event);
    }
  }

  public final void commandAction(Command c, Displayable d)
  {
    if ((d instanceof List)) {
      // The explicit OK command and the implicit select both count as a choice; Back only falls
      // through to the line below.
      if ((c == this.midlet.getOKCommand()) || (c == List.SELECT_COMMAND))
      {
        int selected = ((List)d).getSelectedIndex();
        showPanel(MainScreen.createZoneModel(), selected, SettingsStore.INSTANCE.getCityIndex(selected), 93);
      }

      // Any command on the list, Back included, hands the display back to the main canvas.
      VodafoneTravelKit.setMainCanvasForCurrentDisplay(VodafoneTravelKit.GetCanvas());
    }
  }

  public final void onShow()
  {
  }

  public final void onVisibilityChanged(boolean visible)
  {
    super.onVisibilityChanged(visible);

    // When shown, the screen subscribes to canvas ticks and redraws every clock once with the
    // current time. When hidden, it unsubscribes and resets keyHandled.
    if (visible)
    {
      VodafoneTravelKit.GetCanvas().setListener(this);

      SortedVector favorites;
      if ((favorites = SettingsStore.INSTANCE.getCities()) != null)
      {
        long date = System.currentTimeMillis();

        for (int i = 0; i < this.clockViews.length; i++) {
          this.clockViews[i].onTick(date, 5);
        }
        this.midlet.repaint();
      }
    }
    else
    {
      VodafoneTravelKit.GetCanvas().removeListener(this);
      this.keyHandled = false;
    }
  }

  public final void applySelection(int cityIndex, int viewIndex)
  {
    SortedVector cities = SettingsStore.INSTANCE.getCities();
    long nowTicks = System.currentTimeMillis();

    // An invalid index or a missing list skips storing and view updates, but the super call and
    // the cache check below still run.
    if ((cities != null) && (cityIndex >= 0) && (cityIndex < cities.size()) && (viewIndex >= 0) && (viewIndex < clockCount))
    {
      TimeZoneEntry city = (TimeZoneEntry)cities.elementAt(cityIndex);

      SettingsStore.INSTANCE.setCityIndex(viewIndex, cityIndex);
      this.clockViews[viewIndex].setItem(cityIndex, city, nowTicks);

      if (city != null)
      {
        // For the home slot the city becomes the home zone and every city clock is recomputed from
        // it. The home row keeps the fixed label set in initLabels.
        if (viewIndex == 0)
        {
          RuleTimeZone timeZone = city.toTimeZone((RuleTimeZone) null);
          this.altZone.setAltZone(timeZone);
          RuleTimeZone.setHome(timeZone);

          for (int i = 1; i < this.clockViews.length; i++)
            this.clockViews[i].updateTime(this.altZone, nowTicks);
        }
        else
        {
          // City rows take the zone name as their label in the clock-choice list.
          this.labels[viewIndex] = new String(city.zoneName);
        }
      }
    }

    super.applySelection(cityIndex, viewIndex);

    // Marks the cache valid only when settings are dirty and no update dialog is pending.
    if ((!SettingsStore.INSTANCE.updateEnabled) && 
      (!SettingsStore.cacheValid) && (SettingsStore.INSTANCE.dirty))
      SettingsStore.cacheValid = true;
  }

  public final boolean accept(Object source, long tick, int flags)
  {
    // Returns true for every tick, whatever the flags are.
    for (int i = 0; i < clockCount; i++)
    {
      if (this.clockViews[i] != null) {
        this.clockViews[i].onTick(tick, flags);
      }
    }

    return true;
  }

  public final void paintForeground(Graphics g, Rect bounds)
  {
    super.paintForeground(g, bounds);

    int[] layout = SettingsStore.INSTANCE.layoutTable;

    Image imgSeparator;
    if ((imgSeparator = ImageCache.getImage("/images/clocks_separator.png")) != null)
    {
      int sy = layout[47];
      // Anchor 20 is TOP|LEFT.
      g.drawImage(imgSeparator, layout[48], sy, 20);
    }

    int[] da = SettingsStore.INSTANCE.layoutIndex;
    g.setColor(138);
    // layoutIndex is read as flat groups of four (x1, y1, x2, y2). For example, an array of 8
    // values draws two lines.
    for (int i = 0; i < da.length; i += 4)
      g.drawLine(da[i], da[(i + 1)], da[(i + 2)], da[(i + 3)]);
  }

  public final String getImageName()
  {
    return ImagePaths.imagePaths[0];
  }

  public final String getHelpText()
  {
    return SettingsStore.getString(299);
  }

  private void checkTimeZone()
  {
    // Runs only when the home flag is set. It shows a two-button dialog, clears the flag so the
    // dialog shows once, and stores the device's raw offset if it differs from the saved one.
    if (SettingsStore.INSTANCE.hasHomeFlag())
    {
      MenuEntry[] commands = new MenuEntry[2];

      (commands[0] = new MenuEntry(4, SettingsStore.getString(79), 4, 1)).action = this;
      (commands[1] = new MenuEntry(5, SettingsStore.getString(82), 2, 1)).action = this;

      this.dialog = new InfoDialog(false, null, SettingsStore.getString(268), commands);

      pushChild(this.dialog);

      SettingsStore.INSTANCE.setHomeFlag(false);

      int earthOffset;

      // getRawOffset excludes daylight saving, so only a change in the standard offset is saved.
      if ((earthOffset = Calendar.getInstance().getTimeZone().getRawOffset()) != SettingsStore.getRawOffset())
        SettingsStore.setRawOffset(earthOffset);
    }
  }
}
