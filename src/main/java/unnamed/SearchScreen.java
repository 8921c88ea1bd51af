/*
 * Screen showing a day-night map with a cursor on the selected city, above a clock view. The city
 * can be changed with direction keys or with multi-tap letter keys that jump to a city found for
 * that letter. The selection lives in a static index mirrored into SettingsStore slot 5, and
 * applySelection wraps it, stores it and shows it. Tick callbacks through accept drive both the
 * map and the clock view.
 */
package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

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

    public SearchScreen(final VodafoneTravelKit g, final BaseMidlet controller) {
        super(g, controller);
        iconIndex = 2;
        SettingsStore prefs = SettingsStore.INSTANCE;

        sunMoonMap = new SunMoonMap();
        // The map offset and the clock view's geometry come from layoutTable slots 98 to 104, and
        // slot 104 selects the clock image.
        lineX = prefs.layoutTable[98];
        lineY = prefs.layoutTable[99];
        sunMoonMap.offsetX = lineX;
        sunMoonMap.offsetY = lineY;
        sunMoonMap.reset();

        Image x = prefs.getClockImage(prefs.layoutTable[104]);
        MenuScreen renderer = new MenuScreen(x, false, 3, true);
        renderer.setPosition(prefs.layoutTable[100], prefs.layoutTable[101]);
        renderer.setSize(
            prefs.layoutTable[102], prefs.layoutTable[103]);
        renderer.layoutByMode();
        addChild(renderer);
        clockView = renderer;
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
        MenuEntry cmd;
        cmd = new MenuEntry(
            12289, SettingsStore.getString(115), 4, 1);
        cmd.action = this;
        commandSet.handleCommand(cmd);
        addSettingsCommand(commandSet);
        addHelpCommand(commandSet);
        addAboutCommand(commandSet);
    }

    public final void handleEvent(MenuEntry cmd) {
        switch (cmd.id) {
            case 12289:
                // Opens a panel over the zone model and passes it the shared selectedIndex.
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
            // The separator line is drawn on the row just below the map and spans exactly the
            // map's width.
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
            // When the screen becomes visible, the city stored in slot 5 replaces the static index
            // before the view is refreshed.
            final int cityIndex = prefs.getCityIndex(5);
            selectedIndex = cityIndex;
            applySelection(cityIndex, 0);
        } else {
            sunMoonMap.pause();
            VodafoneTravelKit.GetCanvas().removeListener(this);
            keyHandled = false;
        }
    }

    /**
     * Both map callbacks only request a repaint, and the map itself is drawn in paintForeground.
     */
    public final void repaintMap() {
        requestRepaint();
    }

    public final void onMapUpdated() {
        requestRepaint();
    }

    public final boolean onKeyPress(int keyCode, int ga) {
        return super.onKeyPress(keyCode, ga);
    }

    public final boolean handleScreenKey(int keyCode, int ga) {
        boolean handled = true;
        boolean updated = true;
        // Game actions 8, 1 and 6 with non-positive key codes reselect the stored city or step one
        // back or forward. Wrapping happens in applySelection.
        if ((ga == (1 << 3)) && (keyCode <= 0)) {
            final int updatedIndex = SettingsStore.INSTANCE.getCityIndex(5);
            applySelection(updatedIndex, 0);
        } else if ((ga == (1 << 0)) && (keyCode <= 0)) {
            applySelection(selectedIndex - 1, 0);
        } else if ((ga == 6) && (keyCode <= 0)) {
            applySelection(selectedIndex + 1, 0);
        } else {
            final char[] chars = new char[1];
            // Each loop pass asks KeyMapper for the next letter on the same key and searches the
            // city list, so up to three letters of the key are tried; on key 57, if no city is
            // found for W, X is tried next.
            char ch = KeyMapper.nextChar(keyCode, keyState);
            if (ch != 0) {
                int i = 1;
                int k = -1;
                SortedVector cities = SettingsStore.INSTANCE.getCities();
                while (i < 4) {
                    // A null city list leaves k at -1, so every try misses.
                    if (cities != null) {
                        chars[0] = ch;
                        k = cities.indexOf(new String(chars), TimeZoneEntry.INSTANCE);
                    }
                    if (k >= 0) {
                        applySelection(k, 0);
                        break;
                    }
                    i++;
                    ch = KeyMapper.nextChar(keyCode, keyState);
                }
            } else {
                // Keys with no mapped letter go to the superclass, and neither branch resets
                // keyState, so another press of the same key continues the cycle.
                handled = super.handleScreenKey(keyCode, ga);
            }
            updated = false;
        }
        if (updated) {
            SettingsStore.resetResult(keyState);
        }
        return handled;
    }

    public final void applySelection(int i, int j) {
        SortedVector cities = SettingsStore.INSTANCE.getCities();
        // Out-of-range indices wrap at both ends: -1 becomes the last city, and the list size
        // becomes 0.
        if (i < 0) {
            i = cities.size() - 1;
        }
        if (i >= cities.size()) {
            i = 0;
        }
        // The wrapped index is saved to slot 5 and to the static field before the clock view is
        // updated, so both stay in step even if that update throws.
        SettingsStore.INSTANCE.setCityIndex(5, i);
        selectedIndex = i;
        // Exceptions from the lookup or the clock view are ignored, so the superclass is still
        // called.
        try {
            TimeZoneEntry entry = (TimeZoneEntry) cities.elementAt(selectedIndex);
            clockView.setItem(selectedIndex, entry, System.currentTimeMillis());
            repaintMap();
        } catch (Exception e) {
        }
        super.applySelection(i, j);
    }

    /**
     * This is the tick callback. The flags are passed to the clock view unchanged.
     */
    public final boolean accept(final Object source, final long tick, final int flags) {
        if (sunMoonMap != null) {
            sunMoonMap.requestUpdate(tick);
        }
        // The return value is the clock view's answer alone, and the map only receives its update
        // request.
        return clockView.onTick(tick, flags);
    }

    public final String getImageName() {
        return ImagePaths.imagePaths[2];
    }

    public final String getHelpText() {
        return SettingsStore.getString(138);
    }
}
