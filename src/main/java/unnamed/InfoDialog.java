package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A dialog showing an optional bold white title above a scrollable message, with menu entries as
 * commands.
 */
public final class InfoDialog extends ManagedScreen implements EventHandler {

    private Container content;
    private ScrollableContainer messagePane;
    private ListLayout contentLayout;
    private MenuEntry buttons[];
    private String title;
    private String message;

    public InfoDialog(String title, String message) {
        this(false, title, message, null);
    }

    public InfoDialog(boolean modal, String title, String message, MenuEntry buttons[]) {
        super(modal);
        // Without buttons, a single entry routed back to this dialog is added, so selecting it
        // closes the dialog.
        if (buttons == null || buttons.length == 0) {
            MenuEntry entry;
            (entry = new MenuEntry(0x3001, SettingsStore.getString(0x4f), Command.SCREEN, 0)).action = this;
            init(title, message, new MenuEntry[] { entry });
            return;
        } else {
            init(title, message, buttons);
            return;
        }
    }

    private void init(String title, String message, MenuEntry buttons[]) {
        this.title = title;
        this.message = message;
        Navigator navigator = new ChildrenUpdater(null);
        this.buttons = buttons;
        setNavigator(navigator);
        navigator.setModel(this);

        // inLayout stays true while children are built and is cleared before the commands are
        // added.
        inLayout = true;
        content = new Container();
        contentLayout = new ListLayout(null);
        LayoutHelper style;
        (style = ListLayout.createDefaultStyle()).wrapY = true;
        style.wrap = true;
        style.margins.setAll(1);
        style.margins.bottom = 2;
        contentLayout.setStyle(style);
        contentLayout.dirty = true;
        content.setNavigator(contentLayout);
        contentLayout.setModel(content);
        addChild(content);
        setVisible(true);
        setFocusable(true);
        String imagePath;
        // The background strip depends on whether a title is shown and is scaled to 160 pixels
        // wide.
        if (this.title == null) {
            imagePath = "/images/win_notitle_bg_strip.png";
        } else {
            imagePath = "/images/infowin_bg_strip.png";
        }
        primaryImage = new FrameBorderPainter(ImageCache.getScaledImage(imagePath, 160, -1, false, false));
        layoutContent();
        inLayout = false;
        // Only non-modal dialogs get fixed bounds here.
        if (!modal){
            setBounds(20, 20, 200, 180);
        }
        addButtons();
    }

    private void buildMessagePane() {
        Navigator paneLayout = new ListLayout(null);
        LayoutHelper style;
        (style = Navigator.createDefaultStyle()).margins.left = 1;
        style.margins.right = 1;
        style.margins.top = 0;
        style.modeY = 2;
        style.modeX = 1;
        style.minY = 0;
        style.minX = 178;
        style.wrapY = true;
        style.wrap  = true;
        paneLayout.setStyle(style);
        messagePane = new ScrollableContainer();
        messagePane.setFocusable(true);
        messagePane.setNavigator(paneLayout);
        paneLayout.setModel(messagePane);
        LayoutHelper paneStyle;
        (paneStyle = ListLayout.createDefaultStyle()).wrapY = true;
        paneStyle.wrap = true;
        paneStyle.margins.setAll(2);
        paneStyle.margins.top = 1;
        contentLayout.addItemWithStyle(messagePane, paneStyle);
    }

    private void layoutContent() {
        inLayout = true;
        content.inLayout = true;
        AppContext.getInstance().canvas.getScreenWidth();
        if (!modal) {
            content.setBounds(0, 0, 200, 180);
        }
        layoutChild(content);
        layoutAll();
        content.inLayout = false;
        inLayout = false;
    }

    /**
     * The title label is added first so it sits above the scroll container. buildMessagePane must
     * run before the next two steps because both use messagePane.
     */
    private void layoutAll() {
        addTitleLabel();
        buildMessagePane();
        addMessagePane();
        addMessageLabel();
    }

    private void addTitleLabel() {
        if (title != null) {
            TextPanel panel = new TextPanel();
            panel.setText(title);
            panel.setVerticalAlign(Graphics.VCENTER);
            panel.setHorizontalAlign(Graphics.HCENTER);
            panel.setPadding(1, 3);
            panel.setMaxLines(1);
            panel.setTextColor(0xffffff);
            panel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            content.addChild(panel);
        }
    }

    private void addMessageLabel() {
        TextPanel panel = new TextPanel();
        panel.setText(message);
        panel.setVerticalAlign(Graphics.VCENTER);
        panel.setHorizontalAlign(Graphics.HCENTER);
        panel.setPadding(1, 0);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        panel.setTextColor(0);
        panel.setFont(font);
        panel.setVisible(true);
        // One scroll step equals one message line.
        messagePane.setStep(panel.getLineHeight());
        messagePane.setMode(2);
        messagePane.addChild(panel);
        messagePane.layoutChild(panel);
    }

    private void addMessagePane() {
        messagePane.setMode(1);
        content.addChild(messagePane);
        messagePane.inLayout = true;
        messagePane.setFocusIndex(0);
        messagePane.inLayout = false;
        messagePane.setVisible(true);
        layoutChild(content);
        content.layoutChild(messagePane);
        setFocus(messagePane);
    }

    private void addButtons() {
        for (int i = 0; i < buttons.length; i++) {
            commandSet.handleCommand(buttons[i]);
        }

    }

    public final void buildScreen() {
    }

    public final void onVisibilityChanged(boolean visible) {
        if (visible && modal) {
            updateActiveScreen();
        }
        super.onVisibilityChanged(visible);
    }

    /**
     * Keeps the content filling the dialog after every move or resize.
     */
    public final void onSizeChanged() {
        if (content != null) {
            content.setBounds(0, 0, getWidth(), getHeight());
        }
        super.onSizeChanged();
    }

    /**
     * Any entry routed here closes the dialog.
     */
    public final void handleEvent(MenuEntry entry) {
        finish();
    }
}
