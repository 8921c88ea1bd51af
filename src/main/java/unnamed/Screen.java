package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Abstract base for the application's screens. By default it registers only the exit command,
 * turns left/right keys into application commands, and owns at most one list panel and one
 * progress dialog.
 */
public abstract class Screen extends RootScreen implements EventHandler
{
    // === Fields ===

    /** Set when a left/right key press has been passed to the application as a command. */
    public static boolean keyHandled = false;

    /** Whether the selection from the list panel still has to be stored in the settings. */
    public boolean selectionPending = false;

    /** Display manager used to switch the current displayable. */
    public BaseMidlet display;

    /** The application instance. */
    public VodafoneTravelKit midlet;

    /** Download in progress, or null; finishDownload sets it back to null. */
    protected Downloader downloader;

    /** List panel currently shown, or null. */
    private ScrollList panel;

    /** Value given when the list panel was shown. */
    private int panelSlot;

    /** Progress dialog overlay, or null. */
    private InfoWindowScreen progressDialog;

    /** Bounds of the main content area. */
    public Rect contentBounds;

    /** Inset bounds inside the content area. */
    public Rect shadowBounds;

    /** Index of the tab image drawn for this screen. */
    public int iconIndex;

    // === Overridable / Abstract methods ===

    /** Return the name of the image drawn by paint(). */
    public abstract String getImageName();

    /** Return help-text string, or null. */
    public String getHelpText()
    {
        return null;
    }

    // === Java hook ===

    /** Build screen -- override to register commands. */
    public void buildScreen()
    {
        this.addExitCommand(commandSet);
    }

    /** Hook for subclasses; does nothing by default. */
    public void onShow()
    {
        // empty -- subclasses can override
    }

    /** Progress cancelled by user -- override to act. */
    public void onProgressCancel()
    {
        // no-op by default
    }

    // === Canvas / drawing ===

    /** Sets main content height (at least 10 while the top bar is shown). */
    public final void setContentHeight(int height)
    {
        // The minimum of 10 applies only while the top bar is shown. Otherwise any height is kept
        // as given, including zero or negative values.
        int minHeight = 10;
        if (height < minHeight && SettingsStore.INSTANCE.showTopBar)
        {
            height = minHeight;
        }
        contentBounds.height = height;
        // The shadow area is always 2 pixels shorter than the content area, e.g. height 10 gives
        // 8.
        shadowBounds.height = height - 2;
    }

    /** Re-computes the cached bounds from the current screen bounds. */
    public final void updateBounds()
    {
        contentBounds.width = getWidth();
        contentBounds.left = bounds.left;
        contentBounds.top = bounds.top;
        // The shadow is inset 3 pixels on the left and 1 on the right, so a content width of 176
        // gives a shadow width of 172.
        shadowBounds.left = 3;
        shadowBounds.top = 2;
        shadowBounds.width = contentBounds.width - shadowBounds.left - 1;
    }

    /** Draws the screen's image, or the default painting when the image is not available. */
    @Override
    public void paint(Graphics g, Rect clipRect)
    {
        // Painting is shifted down 22 pixels. The reverse translate at the end must stay paired
        // with this one, or later painting on the same Graphics is offset.
        g.translate(0, 22);

        String imageName = this.getImageName();
        Image image = ImageCache.getSizedImage(imageName, getWidth(), -1);
        if (image != null)
        {
            // Anchor 0 is treated as TOP|LEFT, so the image's top edge sits at the bottom of the
            // content area.
            g.drawImage(image, 0, bounds.top + contentBounds.top + contentBounds.height, 0);
        }
        else
        {
            super.paint(g, clipRect);
        }

        g.translate(0, -22);
    }

    /** Paint foreground -- draws the tab icon when the clip overlaps the content area. */
    @Override
    public void paintForeground(Graphics g, Rect clipRect)
    {
        g.translate(0, 22);

        // The tab icon is drawn only when the repaint region touches the content area.
        if (clipRect.overlaps(contentBounds))
        {
            drawIcon(g);
        }

        g.translate(0, -22);
    }

    /** Draw tab icon. */
    public final void drawIcon(Graphics g)
    {
        SettingsStore settings = SettingsStore.INSTANCE;
        // 0x14 is Graphics.TOP | Graphics.LEFT. iconIndex must be a valid index into tabImages.
        g.drawImage(settings.tabImages[iconIndex], 0, 0, 0x14);
    }

    // === Layout ===

    /** Override Widget.setBounds to also update cached bounds. */
    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        // The cached bounds are recomputed after every resize, after the base class has applied
        // the new size.
        updateBounds();
    }

    // === Event handling ===

    @Override
    public boolean onKeyPress(int keyCode, int gameAction)
    {
        // The base class sees the key first, and handleScreenKey runs only when the key was not
        // consumed.
        boolean handled = super.onKeyPress(keyCode, gameAction);
        if (!handled)
        {
            handled = this.handleScreenKey(keyCode, gameAction);
        }
        return handled;
    }

    /**
     * Key handling: the left and right game actions, unless they come from a
     * digit, '*' or '#' key, are passed to the application as commands 1 and 2.
     */
    public boolean handleScreenKey(int keyCode, int gameAction)
    {
        boolean consumed = false;

        // Game actions 2 and 5 are Canvas.LEFT and RIGHT. Key codes 48 to 57, 35 and 42 are '0' to
        // '9', '#' and '*', so digit keys that a device maps to LEFT/RIGHT are not turned into
        // commands.
        if (gameAction == 2 && (keyCode < 48 || keyCode > 57) && keyCode != 35 && keyCode != 42)
        {
            // This static flag is shared by all screens. It is set only here; subclasses clear it.
            keyHandled = true;
            this.midlet.handleCommand(this, 1, 0);
            consumed = true;
        }
        else if (gameAction == 5 && (keyCode < 48 || keyCode > 57) && keyCode != 35 && keyCode != 42)
        {
            keyHandled = true;
            this.midlet.handleCommand(this, 2, 0);
            consumed = true;
        }

        return consumed;
    }

    /** Store the selected index in the settings if a selection is pending. */
    public void applySelection(int itemIndex, int slot)
    {
        // Nothing is stored unless a selection is pending. The flag is cleared afterwards, so each
        // selection is stored only once. The slot argument is not used.
        if (!this.selectionPending) return;
        SettingsStore settings = SettingsStore.INSTANCE;
        // The same index is written to city slots 0, 5 and 6.
        settings.setCityIndex(0, itemIndex);
        settings.setCityIndex(5, itemIndex);
        settings.setCityIndex(6, itemIndex);
        this.selectionPending = false;
    }

    // === Panel handling (ScrollList) ===

    public final void showPanel(ScrollList panel, int state, int selectedIndex, int titleId)
    {
        this.panel = panel;
        this.panel.setTitle(SettingsStore.getString(titleId));

        // Width is the screen width minus 40, or minus 16 when that would be under 110, and never
        // more than 210. For example, 240 gives 200, 128 gives 112 and 320 gives 210.
        int panelWidth = getWidth() - 40;
        if (panelWidth < 110) panelWidth = getWidth() - 16;
        else if (panelWidth > 210) panelWidth = 210;

        // Height is the screen height minus 2, capped at 210, e.g. 160 gives 158 and 320 gives
        // 210.
        int panelHeight = getHeight() - 2;
        if (panelHeight < 80) panelHeight = getHeight() - 2;
        else if (panelHeight > 210) panelHeight = 210;

        this.panel.setBounds(0, 0, panelWidth, panelHeight);
        this.panel.centerAt(getWidth() >> 1, getHeight() >> 1);
        // Kept so that OK can pass it on as the slot argument of applySelection.
        this.panelSlot = state;
        this.panel.scrollTo(selectedIndex);

        // Ids 4101 and 4102 are the ones handleEvent matches for OK and back.
        MenuEntry okCmd = new MenuEntry(4101, SettingsStore.getString(79));
        okCmd.action = this;
        okCmd.commandType = Command.OK;

        MenuEntry cancelCmd = new MenuEntry(4102, SettingsStore.getString(82));
        cancelCmd.action = this;
        cancelCmd.commandType = Command.BACK;

        this.panel.setCommands(okCmd, cancelCmd);
        this.pushChild(this.panel);
    }

    // === Download progress ===

    public final boolean hasDownload()
    {
        return this.downloader != null;
    }

    public final boolean isDownloading()
    {
        return this.downloader != null;
    }

    public final void showProgress(String message)
    {
        if (progressDialog == null)
        {
            // A dialog is created only when none is shown, so a later call while it is open keeps
            // the first message. Id 4103 routes cancel to onProgressCancel.
            MenuEntry cancelCmd = new MenuEntry(4103, SettingsStore.getString(80), 2, 0);
            cancelCmd.action = this;
            this.progressDialog = new InfoWindowScreen(message, cancelCmd);
            // A new dialog starts with no status text at 0 of 100.
            this.progressDialog.setInfo((String) null, 0, 100);
            this.pushChild(this.progressDialog);
        }
    }

    public final void hideProgress()
    {
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
            // Cleared so that the next showProgress builds a fresh dialog.
            this.progressDialog = null;
        }
    }

    /**
     * Only statuses 2 to 5 have text; any other status gives null.
     */
    public static String getStatusText(int status)
    {
        switch (status)
        {
            case 2:
                return SettingsStore.getString(127);
            case 3:
                return SettingsStore.getString(128);
            case 4:
                return SettingsStore.getString(129);
            case 5:
                return SettingsStore.getString(110);
        }
        return null;
    }

    public final void showStatus(int status)
    {
        if (progressDialog != null)
        {
            progressDialog.setInfo(getStatusText(status), 0, 100);
        }
        // Repaints are serviced even without a dialog, unlike updateProgress.
        midlet.serviceRepaints();
    }

    public final void updateProgress(int status, int current, int total)
    {
        if (progressDialog != null)
        {
            progressDialog.setInfo(getStatusText(status), current, total);
            midlet.serviceRepaints();
        }
    }

    public final void finishDownload()
    {
        midlet.serviceRepaints();
        this.downloader = null;
        this.hideProgress();
        this.repaintCanvas();
    }

    // === Command handling ===

    public final void addHelpCommand(CommandManager manager)
    {
        // In handleEvent the id decides the action, not the method name: 4354 shows help, 4355
        // adds an AboutScreen and 4353 opens SettingsMenu.
        MenuEntry cmd = new MenuEntry(4354, SettingsStore.getString(136), 3, 2);
        cmd.action = this;
        manager.handleCommand(cmd);
    }

    public final void addAboutCommand(CommandManager manager)
    {
        MenuEntry cmd = new MenuEntry(4355, SettingsStore.getString(77), 3, 2);
        cmd.action = this;
        manager.handleCommand(cmd);
    }

    public final void addSettingsCommand(CommandManager manager)
    {
        MenuEntry cmd = new MenuEntry(4353, SettingsStore.getString(64), 3, 2);
        cmd.action = this;
        manager.handleCommand(cmd);
    }

    public final void addExitCommand(CommandManager manager)
    {
        MenuEntry cmd = new MenuEntry(4097, SettingsStore.getString(83), 3, 1);
        cmd.action = this;
        manager.handleCommand(cmd);
    }

    /** Handle the commands registered by this screen. */
    public void handleEvent(MenuEntry cmd)
    {
        switch (cmd.id)
        {
            case 4097: // exit
                VodafoneTravelKit.quitApp();
                break;

            case 4101: // OK on the list panel
                if (this.panel != null)
                {
                    ScrollList list = this.panel;
                    // The field is cleared before the selection is stored and the list is closed,
                    // so a repeated OK or back finds no panel and skips this block.
                    this.panel = null;
                    this.applySelection(list.selectedIndex, this.panelSlot);
                    list.finish();
                    this.repaintCanvas();
                }
                break;

            case 4102: // back
                if (this.panel != null)
                {
                    ScrollList list = this.panel;
                    this.panel = null;
                    list.finish();
                }
                // Back always switches displays, even when no panel was open: to the clock list
                // from a ClockListScreen, otherwise to the main menu list.
                if (this instanceof ClockListScreen)
                {
                    List listScreen = ((ClockListScreen) this).clockList;
                    this.display.setCurrentDisplay(listScreen);
                }
                else
                {
                    this.display.setCurrentDisplay(this.midlet.getMenuList());
                }
                break;

            case 4103: // cancel progress
                this.onProgressCancel();
                break;

            case 4353: // open SettingsMenu
            {
                SettingsMenu settings = new SettingsMenu();
                settings.show(display.getCurrentDisplay(), this.display);
            }
            break;

            case 4354: // help
                VodafoneTravelKit.m_aInstance.showHelpFrm(this.getHelpText());
                break;

            case 4355:
                AboutScreen about = new AboutScreen();
                this.pushChild(about);
                break;
        }
    }

    // === Constructor ===

    /**
     * midlet: the application instance.
     * display: display manager used to switch displayables.
     */
    public Screen(VodafoneTravelKit midlet, BaseMidlet display)
    {
        super(midlet);

        this.display = display;
        this.midlet = midlet;

        // Both rectangles must exist before setContentHeight, which writes into them.
        this.contentBounds = new Rect();
        this.shadowBounds = new Rect();

        this.setContentHeight(SettingsStore.INSTANCE.barHeight);

        ChildrenUpdater updater = new ChildrenUpdater(null);
        this.setNavigator(updater);
        updater.setModel(this);
    }
}
