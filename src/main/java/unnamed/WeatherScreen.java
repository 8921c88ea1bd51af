/*
 * Weather forecast screen that shows one city at a time from SettingsStore's city list, with the
 * city index saved as setting 6. Forecast data sits in forecastModel, which a Downloader created
 * by startLoad fills. While visible, the screen registers itself as forecastModel's listener, and
 * the onStart, onReady and onFallback callbacks set viewMode. setPage picks and wraps the city,
 * then calls refreshDays, which rebuilds the day rows from scrollOffset and sets state. Paint and
 * background choice depend on that state. Keys page through rows, then through cities, or jump to
 * a city by character.
 */
package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class WeatherScreen extends Screen implements LoadListener, CommandListener {
    /**
     * Index into SettingsStore's city list of the city shown; setPage wraps it into range and
     * saves it as setting 6.
     */
    private int pageIndex;
    /**
     * Holds 1, 2 or 3. State 1 makes dateLabel focusable on paint. State 2, with no download
     * running, draws the progress dialog. State 3 means at least one day row is shown, and it
     * selects ImagePaths.imagePaths[1] as the background.
     */
    private int state;
    /**
     * Last load phase: 2 initially and after onStart, 3 after onReady, 1 after onFallback;
     * refreshDays shows state 2 for stale data only while this is 2.
     */
    private int viewMode;
    private int lastColumn;
    private int lastRow;
    private int arrowX;
    private int arrowY;
    private RecordCache forecastModel;
    private DayCell[] dayCells;
    private TextPanel cityLabel;
    private TextPanel dateLabel;
    private TextBuffer titleBuffer;
    private TextBuffer statusBuffer;
    private RuleTimeZone zone;
    private Date scratchDate;
    /**
     * Scratch state passed to KeyMapper.nextChar on each character lookup;
     * SettingsStore.resetResult clears it whenever key paging moves to another city.
     */
    private int[] keyBuffer;
    private int itemsPerPage;
    /**
     * Forecast day, counted from today, shown in the first row; it moves in steps of itemsPerPage
     * and setPage resets it to 0.
     */
    private int scrollOffset;
    /**
     * Forecast days from today to the end of the data, set by refreshDays; forward paging scrolls
     * only while scrollOffset + itemsPerPage is below it.
     */
    private int scrollLimit;

    /**
     * setPage runs last because it fills cityLabel and dayCells, so both must exist first.
     */
    public WeatherScreen(VodafoneTravelKit midlet, BaseMidlet display) {
        super(midlet, display);
        this.forecastModel = new RecordCache();
        this.pageIndex = 1;
        this.viewMode = 2;
        this.dayCells = new DayCell[5];
        this.titleBuffer = new TextBuffer(40);
        this.statusBuffer = new TextBuffer(40);
        this.zone = new RuleTimeZone(0, "WTR");
        this.scratchDate = new Date();
        this.keyBuffer = new int[2];
        this.scrollOffset = 0;
        this.scrollLimit = 0;
        String value = SettingsStore.getString(253);
        // A value of setting 253 other than "0" makes every DayCell compact.
        boolean compact = !value.equals("0");
        Rect bounds = new Rect();
        SettingsStore get = SettingsStore.INSTANCE;
        this.iconIndex = 1;
        SettingsStore.INSTANCE.loadWeatherIcons();
        this.itemsPerPage = get.layoutTable[139];
        this.cityLabel = new TextPanel();
        get.setLayoutBounds(bounds, 143);
        this.cityLabel.setBounds(bounds.left, bounds.top, bounds.width, bounds.height);
        this.cityLabel.setSelected(false);
        this.cityLabel.setFont(get.getFont( 220));
        this.addChild(this.cityLabel);
        this.dateLabel = new TextPanel();
        get.setLayoutBounds(bounds, 169);
        this.dateLabel.setBounds(bounds.left, bounds.top, bounds.width, bounds.height);
        this.dateLabel.setFocusable(false);
        this.dateLabel.setFont(get.getFont( 173));
        this.addChild(this.dateLabel);
        this.dateLabel.setSelected(false);
        this.dateLabel.setText(SettingsStore.getString(235));
        for (int i = 0; i < this.dayCells.length; ++i) {
            this.dayCells[i] = new DayCell(compact);
        }
        this.arrowX = get.layoutTable[165];
        this.arrowY = get.layoutTable[166];
        this.pageIndex = SettingsStore.INSTANCE.getCityIndex( 6);
        this.setPage(this.pageIndex);
    }

    public final void onShow() {
        this.forecastModel.shutdown();
    }

    public final void setBounds(final int x, final int y, final int width, final int height) {
        super.setBounds(x, y, width, height);
    }

    public final void buildScreen() {
        super.buildScreen();
        // Ids 12289 and 12290 are the ones handleEvent dispatches to startLoad and to the zone
        // panel; each entry gets this screen as its action.
        MenuEntry item = new MenuEntry(12289, SettingsStore.getString(301), 4, 1);
        item.action = this;
        this.commandSet.handleCommand(item);
        item = new MenuEntry(12290, SettingsStore.getString(75), 3, 2);
        item.action = this;
        this.commandSet.handleCommand(item);
        this.addSettingsCommand(this.commandSet);
        this.addHelpCommand(this.commandSet);
        this.addAboutCommand(this.commandSet);
    }

    public final void handleEvent(final MenuEntry item) {
        switch (item.id) {
            case 502: {
                this.stopLoad();
                break;
            }
            case 12289: {
                this.startLoad();
                break;
            }
            case 12290: {
                // Opens MainScreen's zone list and passes the current pageIndex along.
                this.showPanel(MainScreen.createZoneModel(), 0, this.pageIndex, 93);
                break;
            }
            default: {
                super.handleEvent(item);
                break;
            }
        }
    }

    private synchronized boolean startLoad() {
        // Only one download runs at a time, so a request while downloader is set does nothing; the
        // method returns false either way.
        if (this.downloader == null) {
            this.showProgress(SettingsStore.getString(111));
            this.downloader = new Downloader(this.forecastModel, this, true);
            final String url = SettingsStore.getWeatherUrl();
            this.downloader.setUrl(url);
            this.downloader.start();
        }
        return false;
    }

    /**
     * The repaint runs only when a download was active, so a repeated cancel does nothing.
     */
    private synchronized void stopLoad() {
        if (this.downloader != null) {
            this.downloader.cancel();
            this.downloader = null;
            System.gc();
            this.requestRepaint();
        }
    }

    public final void onProgressCancel() {
        this.stopLoad();
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Only MainScreen's shared cancel command is handled; it stops the download, then removes
        // the cancel command from the midlet.
        if (command == MainScreen.cancelCommand) {
            this.stopLoad();
            this.midlet.removeCancelCommand();
        }
    }

    public final void onVisibilityChanged(final boolean visible) {
        super.onVisibilityChanged(visible);
        // Each showing rereads the saved city and registers with forecastModel; on hiding, the
        // listener is detached only if keyHandled was set, and the flag is then cleared.
        if (visible) {
            this.pageIndex = SettingsStore.INSTANCE.getCityIndex( 6);
            this.setPage(this.pageIndex);
            this.lastColumn = this.getWidth() - 1;
            this.lastRow = this.getHeight() - 1;
            this.forecastModel.setListener(this);
        } else if (this.keyHandled) {
            this.forecastModel.detachListener();
            this.keyHandled = false;
        }
    }

    public final boolean onKeyPress(final int keyCode, final int action) {
        return super.onKeyPress(keyCode, action);
    }

    public final boolean handleScreenKey(final int keyCode, final int action) {
        // While a download runs, no key is consumed here or by the superclass.
        if (this.downloader != null) {
            return false;
        }
        switch (action) {
            // Forward paging scrolls to the next itemsPerPage days while more remain, else moves
            // to the next city. Example: with itemsPerPage 3 and scrollLimit 5, offsets go 0 then
            // 3, and the next press changes city because 3 + 3 is not below 5.
            case 6: {
                // the '8' key goes to the character search below
                if (keyCode == 56) {
                    break;
                }

                if (this.scrollOffset + this.itemsPerPage < this.scrollLimit) {
                    this.scrollOffset += this.itemsPerPage;
                    this.refreshDays();
                } else {
                    this.scrollOffset = 0;
                    SettingsStore.resetResult(this.keyBuffer);
                    this.setPage(this.pageIndex + 1);
                }
                return true;
            }
            // Backward paging steps back by itemsPerPage with a floor of 0, and moves to the
            // previous city only from offset 0. Example: offset 3 and itemsPerPage 2 go to 1, then
            // to 0 (clamped from -1), then change city.
            case 1: {
                // the '2' key goes to the character search below
                if (keyCode == 50) {
                    break;
                }

                if (this.scrollOffset > 0) {
                    this.scrollOffset -= this.itemsPerPage;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                    this.refreshDays();
                } else {
                    SettingsStore.resetResult(this.keyBuffer);
                    this.setPage(this.pageIndex - 1);
                }
                return true;
            }
        }

        // If the key yields a character, up to three successive characters from KeyMapper are each
        // passed to cities.indexOf with TimeZoneEntry.INSTANCE, and the first hit becomes the
        // page. The key counts as handled even when nothing matches or the list is null.
        char nextChar = KeyMapper.nextChar(keyCode, this.keyBuffer);
        if (nextChar != '\0') {
            int foundIndex = -1;
            final char[] value = new char[1];
            final SortedVector cities = SettingsStore.INSTANCE.getCities();
            for (int i = 1; i < 4; ++i) {
                if (cities != null) {
                    value[0] = nextChar;
                    foundIndex = cities.indexOf(new String(value),  TimeZoneEntry.INSTANCE);
                }
                if (foundIndex >= 0) {
                    this.setPage(foundIndex);
                    return true;
                }
                nextChar = KeyMapper.nextChar(keyCode, this.keyBuffer);
            }
            return true;
        }

        // Only a key that maps to no character reaches the superclass.
        return super.handleScreenKey(keyCode, action);
    }

    public final void applySelection(final int index, final int extra) {
        this.setPage(index);
    }

    private void setPage(int pageIndex) {
        final SortedVector cities = SettingsStore.INSTANCE.getCities();
        // Out-of-range indexes wrap so that paging cycles: -1 becomes size - 1, and size becomes
        // 0. The wrapped index is saved before the label and rows are filled.
        if (pageIndex < 0) {
            pageIndex = cities.size() - 1;
        }
        if (pageIndex >= cities.size()) {
            pageIndex = 0;
        }
        SettingsStore.INSTANCE.setCityIndex( 6, pageIndex);
        this.scrollOffset = 0;
        this.pageIndex = pageIndex;
        // If the label or row update throws, the exception is swallowed here and the rows are left
        // unrefreshed.
        try {
            this.cityLabel.setText(((TimeZoneEntry) cities.elementAt(this.pageIndex)).zoneName);
            this.refreshDays();
        } catch (Exception ex) {}
    }

    private synchronized void refreshDays() {
        int[] ranges = null;
        short[] codes = null;
        final SettingsStore instance = SettingsStore.INSTANCE;
        final SortedVector cities = instance.getCities();
        this.scrollLimit = 0;
        final Calendar calendar = Calendar.getInstance();
        try {
            // The city's entry is turned into a zone, with the current zone object passed in.
            // localMillis uses only the raw offset to find the milliseconds into the local day,
            // which getOffset needs below.
            this.zone = ((TimeZoneEntry) cities.elementAt(this.pageIndex)).toTimeZone(this.zone);
            final long currentTimeMillis = System.currentTimeMillis();
            final long localMillis = currentTimeMillis + this.zone.getRawOffset();
            final long dayStartMillis = localMillis / 86400000L * 86400000L;
            int millisInDay = (int) (localMillis - dayStartMillis);
            // For a negative localMillis the division truncates toward zero, so the remainder is
            // negative and adding one day corrects it. Example: -1000 gives dayStartMillis 0 and
            // millisInDay -1000, corrected to 86399000.
            if (millisInDay < 0) {
                millisInDay = (int) (millisInDay + 86400000L);
            }
            calendar.setTimeZone( RuleTimeZone.getHome());
            final long timestamp = this.forecastModel.timestamp;
            // The status line reads string 103, then ": ", then the forecast timestamp's day of
            // month and month in the home zone, or string 134 when no timestamp is stored.
            this.statusBuffer.setText(SettingsStore.getString(103));
            this.statusBuffer.appendText(": ");
            if (timestamp > 0L) {
                this.scratchDate.setTime(timestamp);
                calendar.setTime(this.scratchDate);
                instance.writeDate(this.statusBuffer, calendar.get(5), calendar.get(2), -1, false);
            } else {
                this.statusBuffer.appendText(SettingsStore.getString(134));
            }
            this.scratchDate.setTime(currentTimeMillis);
            calendar.setTime(this.scratchDate);
            // Calendar fields 1, 2, 5 and 7 are YEAR, MONTH, DAY_OF_MONTH and DAY_OF_WEEK.
            // scratchDate becomes now plus the city's offset for today, and reading it in the
            // default zone gives dayOfWeek, 0 for Sunday through 6 for Saturday.
            this.scratchDate.setTime(currentTimeMillis + this.zone.getOffset(1, calendar.get(1), calendar.get(2), calendar.get(5), calendar.get(7), millisInDay));
            calendar.setTimeZone( RuleTimeZone.getDefault());
            calendar.setTime(this.scratchDate);
            final int dayOfWeek = calendar.get(7) - 1;
            boolean stale = true;
            // Data counts only when the cache has an entry with days for this city, both arrays
            // exist and the timestamp lies in the window below; every other case is stale.
            final ZoneData entry = this.forecastModel.getEntry(this.pageIndex);
            if (entry != null && entry.hasDays()) {
                ranges = entry.temperatures;
                codes = entry.conditionCodes;
                stale = (ranges == null || codes == null);
                if (!stale) {
                    // data older than six days or more than two days ahead is not shown
                    if (currentTimeMillis >= timestamp) {
                        if (currentTimeMillis - timestamp > 518400000L) {
                            stale = true;
                        }
                    } else if (timestamp - currentTimeMillis > 172800000L) {
                        stale = true;
                    }
                }
            }
            // Every cell is detached first, so only rows filled below stay on screen.
            for (int i = 0; i < this.dayCells.length; ++i) {
                this.detachChild(this.dayCells[i]);
            }

            if (stale) {
                // Stale data keeps the loading dialog (state 2) while viewMode is still 2;
                // otherwise it gives state 1.
                this.state = ((this.viewMode == 2) ? 2 : 1);
            } else {
                int newState = 1;
                int firstDay = entry.firstWeekday;
                // entry.firstWeekday is the 1-based weekday of the first entry and must be 1..7; otherwise
                // state stays 1.
                if (firstDay >= 1 && firstDay <= 7) {
                    --firstDay;
                    int dataIndex;
                    int weekday;
                    // The data begins tomorrow (from a server whose date is already ahead), today
                    // or up to five days before, and the days already past are skipped. Example:
                    // firstDay 6 and dayOfWeek 1 give dataIndex 2 and scrollLimit length − 2;
                    // firstDay 2 and dayOfWeek 1 give dataIndex -1, so today's row is skipped.
                    final int daysPast = (dayOfWeek + 8 - firstDay) % 7 - 1;
                    dataIndex = daysPast + this.scrollOffset;
                    this.scrollLimit = ranges.length - daysPast;
                    // weekday starts at the weekday of the first row shown, which is scrollOffset
                    // days after today.
                    weekday = (dayOfWeek + this.scrollOffset) % 7;
                    if (ranges != null) {
                        int y = instance.layoutTable[140];
                        final int rowStep = instance.layoutTable[142];
                        final int rowHeight = instance.layoutTable[141];
                        for (int j = 0; j < this.itemsPerPage; ++j) {
                            // A row appears only for an index inside both arrays whose temperature
                            // ZoneData.isValid accepts; once any row appears, newState becomes 3.
                            if (dataIndex >= 0 && dataIndex < ranges.length && dataIndex < codes.length && ZoneData.isValid(ranges[dataIndex])) {
                                this.dayCells[j].setBounds(0, j * rowHeight + y, this.getWidth(), rowHeight);
                                this.dayCells[j].setFocusable(true);
                                this.dayCells[j].setWeather(ranges[dataIndex], codes[dataIndex], weekday + 1);
                                // Each cell's time is the shifted current time plus one day per
                                // position from today, scrollOffset + j.
                                this.dayCells[j].timeMillis = this.scratchDate.getTime() + (this.scrollOffset + j) * 86400000L;
                                this.addChild(this.dayCells[j]);
                                this.dayCells[j].setSelected(false);
                                newState = 3;
                                y += rowStep;
                            }
                            // weekday stays in 0..6, and setWeather receives it as 1..7. It moves
                            // on with every row, shown or skipped, as the row's date does.
                            weekday = (weekday + 1 + 7) % 7;
                            ++dataIndex;
                        }
                    }
                }
                this.state = newState;
            }
        } catch (Exception ex) {}

        // The repaint runs even after a swallowed exception, and state keeps whatever value was
        // last set.
        this.requestRepaint();
    }

    public final void onStart() {
        this.viewMode = 2;
        this.state = 2;
        this.requestRepaint();
    }

    public final void onReady() {
        this.viewMode = 3;
        // Only onReady recomputes the rows, so new data becomes visible; onStart and onFallback
        // only set the state and repaint.
        this.refreshDays();
    }

    public final void onFallback() {
        this.viewMode = 1;
        this.state = 1;
        this.requestRepaint();
    }

    public final void paint(final Graphics graphics, final Rect rect) {
        // dateLabel takes focus only in state 1, where no day rows are shown.
        this.dateLabel.setFocusable(this.state == 1);
        super.paint(graphics, rect);
    }

    public final void paintForeground(final Graphics graphics, final Rect rect) {
        this.font.getHeight();
        super.paintForeground(graphics, rect);
        graphics.setColor(0);
        SettingsStore.INSTANCE.drawArrows(graphics, this.arrowX, this.arrowY);
        // The dialog is centred and getWidth() - 14 wide, with title string 112 and statusBuffer
        // as its text.
        if (this.state == 2 && this.downloader == null) {
            this.titleBuffer.setText(SettingsStore.getString( 112));
            SettingsStore.drawProgressDialog(graphics, this.getWidth() >> 1, this.getHeight() >> 1, this.getWidth() - 14, this.font, this.titleBuffer, null, this.statusBuffer, 0, 0);
        }
    }

    public final void onTimeout() {
        this.requestRepaint();
        this.pushChild(new InfoDialog(SettingsStore.getString( 133), SettingsStore.getString( 246)));
    }

    public final void onFailure(final Throwable t) {
        // A cancel arrives as Downloader.canceledException and is not reported; any other failure
        // opens an info dialog with string 133.
        if (t == Downloader.canceledException) {
            return;
        }
        this.pushChild(new InfoDialog("", SettingsStore.getString( 133)));
    }

    public final String getImageName() {
        if (this.state == 3) {
            return ImagePaths.imagePaths[1];
        }
        return "/images/bgs.png";
    }

    public final String getHelpText() {
        return SettingsStore.getString( 139);
    }
}
