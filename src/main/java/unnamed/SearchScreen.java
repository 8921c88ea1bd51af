package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Searchable city list screen.
 */
public final class SearchScreen extends Screen implements ItemFilter {

    /**
     * Index of the selected city, shared by all instances.
     */
    private static int selectedIndex = 1;

    private SunMoonMap sunMoonMap;
    private int lineX;
    private int lineY;
    private final int[] keyState = new int[2];
    private MenuScreen clockView;

    public SearchScreen(final VodafoneTravelKit midlet, final BaseMidlet display) {
        super(midlet, display);
        iconIndex = 2;
        SettingsStore prefs = SettingsStore.INSTANCE;

        sunMoonMap = new SunMoonMap();
        lineX = prefs.layoutTable[98];
        lineY = prefs.layoutTable[99];
        // The map and the separator line share one origin, so the line drawn in paintForeground
        // starts at the map's left edge.
        sunMoonMap.offsetX = lineX;
        sunMoonMap.offsetY = lineY;
        sunMoonMap.reset();

        Image clockImage = prefs.getClockImage(prefs.layoutTable[104]);
        MenuScreen view = new MenuScreen(clockImage, false, 3, true);
        view.setPosition(prefs.layoutTable[100], prefs.layoutTable[101]);
        view.setSize(
            prefs.layoutTable[102], prefs.layoutTable[103]);
        view.layoutByMode();
        addChild(view);
        clockView = view;
        // keyState is the row/column pair that KeyMapper.nextChar reads and updates between key
        // presses.
        SettingsStore.resetResult(keyState);
    }

    /**
     * This drops the map for good. paintForeground and accept check for null after this
     * point.
     */
    public final void onShow() {
        if (sunMoonMap != null) {
            sunMoonMap.stopWorker();
            sunMoonMap.clearListener();
            sunMoonMap = null;
        }
    }

    public final void buildScreen() {
        super.buildScreen();
        MenuEntry cmd = new MenuEntry(
            12289, SettingsStore.getString(115), 4, 1);
        cmd.action = this;
        commandSet.handleCommand(cmd);
        addSettingsCommand(commandSet);
        addHelpCommand(commandSet);
        addAboutCommand(commandSet);
    }

    public final void handleEvent(MenuEntry cmd) {
        switch (cmd.id) {
            // Opens the zone panel positioned at the currently selected city.
            case 12289:
                showPanel(
                    MainScreen.createZoneModel(),
                    0,
                    selectedIndex,
                    93);
                return;
            default:
                super.handleEvent(cmd);
                return;
        }
    }

    public final synchronized void paintForeground(Graphics g, Rect rect) {
        if (sunMoonMap != null) {
            sunMoonMap.paint(g);
            sunMoonMap.paintCursor(g, selectedIndex);
            // The line sits directly below the map and spans mapWidth pixels. With lineX 10 and
            // mapWidth 100 it runs from x 10 to 109.
            int y = lineY + sunMoonMap.mapHeight;
            g.setColor(160);
            g.drawLine(lineX, y, lineX
                    + sunMoonMap.mapWidth - 1, y);
        }
        super.paintForeground(g, rect);
    }

    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            sunMoonMap.reset();
            sunMoonMap.setListener(this);
            VodafoneTravelKit.GetCanvas().setListener(this);
            SettingsStore prefs = SettingsStore.INSTANCE;
            final int cityIndex = prefs.getCityIndex(5);
            selectedIndex = cityIndex;
            applySelection(cityIndex, 0);
        } else {
            sunMoonMap.pause();
            VodafoneTravelKit.GetCanvas().removeListener(this);
            keyHandled = false;
        }
    }

    public final void repaintMap() {
        requestRepaint();
    }

    public final void onMapUpdated() {
        requestRepaint();
    }

    public final boolean onKeyPress(int keyCode, int gameAction) {
        return super.onKeyPress(keyCode, gameAction);
    }

    public final boolean handleScreenKey(int keyCode, int gameAction) {
        boolean handled = true;
        boolean resetKeys = true;
        // FIRE, UP and DOWN with non-positive key codes reselect the stored city or step one back
        // or forward. Wrapping happens in applySelection.
        if ((gameAction == Canvas.FIRE) && (keyCode <= 0)) {
            applySelection(SettingsStore.INSTANCE.getCityIndex(5), 0);
        } else if ((gameAction == Canvas.UP) && (keyCode <= 0)) {
            applySelection(selectedIndex - 1, 0);
        } else if ((gameAction == Canvas.DOWN) && (keyCode <= 0)) {
            applySelection(selectedIndex + 1, 0);
        } else {
            // Any other key tries up to three letters of the pressed key, looking each up as a
            // one-letter string in the city list. Each miss advances the multi-tap column.
            final char[] chars = new char[1];
            char ch = KeyMapper.nextChar(keyCode, keyState);
            if (ch != 0) {
                int i = 1;
                int foundIndex = -1;
                SortedVector cities = SettingsStore.INSTANCE.getCities();
                while (i < 4) {
                    if (cities != null) {
                        chars[0] = ch;
                        foundIndex = cities.indexOf(new String(chars), TimeZoneEntry.INSTANCE);
                    }
                    if (foundIndex >= 0) {
                        applySelection(foundIndex, 0);
                        break;
                    }
                    i++;
                    ch = KeyMapper.nextChar(keyCode, keyState);
                }
            } else {
                handled = super.handleScreenKey(keyCode, gameAction);
            }
            // keyState is kept after letter keys so the next press of the same key continues the
            // cycle. Navigation keys reset it below.
            resetKeys = false;
        }
        if (resetKeys) {
            SettingsStore.resetResult(keyState);
        }
        return handled;
    }

    public final void applySelection(int cityIndex, int slot) {
        SortedVector cities = SettingsStore.INSTANCE.getCities();
        // Out-of-range indexes wrap around: with 10 cities, -1 becomes 9 and 10 becomes 0.
        if (cityIndex < 0) {
            cityIndex = cities.size() - 1;
        }
        if (cityIndex >= cities.size()) {
            cityIndex = 0;
        }
        SettingsStore.INSTANCE.setCityIndex(5, cityIndex);
        selectedIndex = cityIndex;
        // Exceptions from the lookup or the clock view are ignored, so the superclass is still
        // called.
        try {
            TimeZoneEntry entry = (TimeZoneEntry) cities.elementAt(selectedIndex);
            clockView.setItem(selectedIndex, entry, System.currentTimeMillis());
            repaintMap();
        } catch (Exception e) {
        }
        super.applySelection(cityIndex, slot);
    }

    /**
     * This is the tick callback. The flags are passed to the clock view unchanged.
     */
    public final boolean accept(final Object source, final long tick, final int flags) {
        if (sunMoonMap != null) {
            sunMoonMap.requestUpdate(tick);
        }
        return clockView.onTick(tick, flags);
    }

    public final String getImageName() {
        return ImagePaths.imagePaths[2];
    }

    public final String getHelpText() {
        return SettingsStore.getString(138);
    }
}
