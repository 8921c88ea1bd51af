/*
 * Builds a scrolling message dialog as a ManagedScreen. The constructor picks the buttons, then
 * init wires a ChildrenUpdater navigator to this screen, lays a ListLayout container over a framed
 * background strip, adds an optional title, a scrollable pane and the message text in that order,
 * and finally hands each button to commandSet. The default button's action is this dialog, so
 * choosing it reaches handleEvent, which calls finish.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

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
        // A null or empty array gets one default entry whose action is this dialog, so a dialog
        // without caller buttons still has one that closes it.
        if (buttons == null || buttons.length == 0) {
            MenuEntry entry;
            (entry = new MenuEntry(0x3001, SettingsStore.getString(0x4f), 1, 0)).action = this;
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
        Navigator top = new ChildrenUpdater(null);
        this.buttons = buttons;
        setNavigator(top);
        top.setModel(this);

        // inLayout stays set through the whole build below; layoutContent also raises and clears
        // it on its own, and it is cleared once more after that call.
        inLayout = true;
        content = new Container();
        contentLayout = new ListLayout(null);
        LayoutHelper helper;
        (helper = ListLayout.createDefaultStyle()).wrapY = true;
        helper.wrap = true;
        helper.margins.setAll(1);
        helper.margins.bottom = 2;
        contentLayout.setStyle(helper);
        contentLayout.dirty = true;
        content.setNavigator(contentLayout);
        contentLayout.setModel(content);
        addChild(content);
        setVisible(true);
        setFocusable(true);
        String imagePath;
        if (this.title == null) {
            imagePath = "/images/win_notitle_bg_strip.png";
        } else {
            imagePath = "/images/infowin_bg_strip.png";
        }
        // The strip comes from ImageCache, so dialogs using the same path share one tiled image
        // while it is reachable, and FrameBorderPainter draws its frame over it; whether a title
        // exists decides which strip is used.
        primaryImage = new FrameBorderPainter(ImageCache.getScaledImage(imagePath, 160, -1, false, false));
        layoutContent();
        inLayout = false;
        // Only non-modal dialogs get fixed bounds here; a modal one keeps the bounds it already
        // has.
        if (!modal){
            setBounds(20, 20, 200, 180);
        }
        addButtons();
    }

    private void buildMessagePane() {
        Navigator main = new ListLayout(null);
        LayoutHelper helper;
        (helper = Navigator.createDefaultStyle()).margins.left = 1;
        helper.margins.right = 1;
        helper.margins.top = 0;
        helper.modeY = 2;
        helper.modeX = 1;
        helper.minY = 0;
        helper.minX = 178;
        helper.wrapY = true;
        helper.wrap  = true;
        main.setStyle(helper);
        messagePane = new ScrollableContainer();
        messagePane.setFocusable(true);
        messagePane.setNavigator(main);
        main.setModel(messagePane);
        LayoutHelper helper2;
        (helper2 = ListLayout.createDefaultStyle()).wrapY = true;
        helper2.wrap = true;
        helper2.margins.setAll(2);
        helper2.margins.top = 1;
        contentLayout.addItemWithStyle(messagePane, helper2);
    }

    private void layoutContent() {
        inLayout = true;
        content.inLayout = true;
        AppContext.getInstance().canvas.getScreenWidth();
        // content is sized to 200 by 180 here only when non-modal; onSizeChanged later stretches
        // it to the dialog's own size.
        if (!modal) {
            content.setBounds(0, 0, 200, 180);
        }
        layoutChild((Widget)content);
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
            panel.setFont(Font.getFont(0, 1, 8));
            content.addChild(panel);
        }
    }

    private void addMessageLabel() {
        TextPanel panel = new TextPanel();
        panel.setText(message);
        panel.setVerticalAlign(Graphics.VCENTER);
        panel.setHorizontalAlign(Graphics.HCENTER);
        panel.setPadding(1, 0);
        Font font = Font.getFont(0, 0, 8);
        panel.setTextColor(0);
        panel.setFont(font);
        panel.setVisible(true);
        // The scroll step is the panel's line height, read after setText and setFont have run on
        // it.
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
        layoutChild((Widget)content);
        content.layoutChild(messagePane);
        // Focus ends on the message pane, which buildMessagePane made focusable.
        setFocus(messagePane);
    }

    private void addButtons() {
        // Buttons reach commandSet.handleCommand in array order.
        for (int i = 0; i < buttons.length; i++) {
            commandSet.handleCommand(buttons[i]);
        }

    }

    public final void buildScreen() {
    }

    public final void onVisibilityChanged(boolean visible) {
        // Only a modal dialog that becomes visible calls updateActiveScreen, and it does so before
        // the superclass handles the change.
        if (visible && modal) {
            updateActiveScreen();
        }
        super.onVisibilityChanged(visible);
    }

    public final void onSizeChanged() {
        // content is null until init assigns it, so a size change before then only reaches the
        // superclass.
        if (content != null) {
            content.setBounds(0, 0, getWidth(), getHeight());
        }
        super.onSizeChanged();
    }

    /**
     * The entry is ignored: any entry whose action is this dialog closes it.
     */
    public final void handleEvent(MenuEntry entry) {
        finish();
    }
}
