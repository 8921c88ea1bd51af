/*
 * Builds an about screen: a full-screen container holding a bold title panel and a scrollable text
 * area with the version and credit lines, over an image loaded into primaryImage and under a
 * painted header band. The constructor links this screen and contentPanel to their layout
 * navigators. layoutScreen then sizes contentPanel to the canvas and fills it through
 * buildContent. The one menu entry finishes the screen. Key presses also feed a matcher that
 * counts, in codeIndex, how many keys of a fixed code have arrived in order.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends Panel implements EventHandler
{
    private Container contentPanel;
    private ScrollableContainer infoArea;
    private ListLayout layout;
    /**
     * Number of keys of the code matched so far; 0 means nothing is matched yet.
     */
    private int codeIndex;
    
    public AboutScreen() {
        this.codeIndex = 0;
        // Each panel and its navigator are linked both ways: the navigator is set on the panel,
        // and the panel becomes the navigator's model. The same pairing is repeated for
        // contentPanel and infoArea.
        final Navigator model = new ChildrenUpdater(null);
        this.setNavigator(model);
        model.setModel(this);
        this.inLayout = true;
        this.contentPanel = new Container();
        this.layout = new ListLayout(null);
        final LayoutHelper style;
        (style = ListLayout.createDefaultStyle()).wrapY = true;
        style.wrap = true;
        style.margins.setAll(1);
        style.margins.top = 10;
        this.layout.setStyle(style);
        this.contentPanel.setNavigator(this.layout);
        this.layout.setModel(this.contentPanel);
        this.addChild(this.contentPanel);
        this.setSelected(true);
        this.setTransparent(true);
        this.primaryImage = ImageCache.getScaledImage("/images/about_background.png", -1, -1, false, false);
        this.layoutScreen();
        this.inLayout = false;
        // The screen title uses the same string as the title panel built in buildTitle.
        this.title = SettingsStore.getString(84);
    }
    
    private void buildInfoLayout() {
        final Navigator model = new ListLayout(null);
        final LayoutHelper style;
        (style = Navigator.createDefaultStyle()).margins.top = 1;
        style.margins.bottom = 1;
        style.margins.left = 0;
        style.modeY = 2;
        style.modeX = 2;
        style.minY = 0;
        style.minX = 204;
        style.wrapY = true;
        style.wrap = true;
        model.setStyle(style);
        (this.infoArea = new ScrollableContainer()).setTransparent(true);
        this.infoArea.setNavigator(model);
        model.setModel(this.infoArea);
        final LayoutHelper itemStyle;
        (itemStyle = ListLayout.createDefaultStyle()).wrapY = true;
        itemStyle.wrap = true;
        itemStyle.margins.setAll(2);
        itemStyle.margins.top = 60;
        // infoArea joins contentPanel's ListLayout with its own item style: a 60-pixel top margin
        // and 2 on the other sides.
        this.layout.addItemWithStyle(this.infoArea, itemStyle);
    }
    
    private void layoutScreen() {
        this.inLayout = true;
        this.contentPanel.inLayout = true;
        final BaseCanvas instance;
        // contentPanel covers the whole canvas, with the size read from the shared AppContext
        // canvas each time layoutScreen runs.
        final int screenWidth = (instance = AppContext.getInstance().canvas).getScreenWidth();
        this.contentPanel.setBounds(0, 0, screenWidth, instance.getScreenHeight());
        this.layoutChild(this.contentPanel);
        this.buildContent();
        this.contentPanel.inLayout = false;
        this.inLayout = false;
    }
    
    private void buildContent() {
        // Order matters: buildInfoLayout creates infoArea, which attachInfoArea and buildCredits
        // both dereference, so running either one first throws a NullPointerException. The title
        // is also added to contentPanel before infoArea.
        this.buildTitle();
        this.buildInfoLayout();
        this.attachInfoArea();
        this.buildCredits();
    }
    
    private void buildTitle() {
        final String string = SettingsStore.getString(84);
        final TextPanel textPanel;
        (textPanel = new TextPanel()).setText(string);
        textPanel.setVerticalAlign(Graphics.VCENTER);
        textPanel.setHorizontalAlign(Graphics.HCENTER);
        textPanel.setPadding(1, 3);
        textPanel.setTextColor(0);
        textPanel.setFont(Font.getFont(0, 1, 8));
        this.contentPanel.addChild(textPanel);
    }
    
    private void buildCredits() {
        // The version comes from the MIDlet-Version application property, or "2.00" when it is
        // absent. It is the only argument StringFormatter.format receives for the assembled text.
        final String appProperty = SettingsStore.getAppProperty("MIDlet-Version", "2.00");
        final String string2 = SettingsStore.getString(85);
        final String string3 = SettingsStore.getString(276);
        final String s4 = (string2 + "\n" + string3 + ": www.vendor.example/credits");
        final String format = StringFormatter.format(s4, new Object[] { appProperty });
        final TextPanel textPanel;
        (textPanel = new TextPanel()).setText(format);
        textPanel.setVerticalAlign(Graphics.VCENTER);
        textPanel.setHorizontalAlign(Graphics.HCENTER);
        textPanel.setPadding(1, 0);
        final Font font = Font.getFont(0, 0, 8);
        textPanel.setTextColor(0);
        textPanel.setFont(font);
        textPanel.setVisible(true);
        // The scroll step equals one text line height, so each step moves the credits by one line.
        this.infoArea.setStep(textPanel.getLineHeight());
        this.infoArea.setMode(2);
        this.infoArea.addChild(textPanel);
        this.infoArea.layoutChild(textPanel);
    }
    
    private void attachInfoArea() {
        this.contentPanel.addChild(this.infoArea);
        this.infoArea.inLayout = true;
        // Focus is set on index 0 while inLayout is raised, and the area is then deselected. After
        // that, contentPanel and infoArea are laid out again with infoArea attached.
        this.infoArea.setFocusIndex(0);
        this.infoArea.inLayout = false;
        this.infoArea.setSelected(false);
        this.layoutChild(this.contentPanel);
        this.contentPanel.layoutChild(this.infoArea);
    }
    
    public final void buildScreen() {
        final MenuEntry menuEntry;
        (menuEntry = new MenuEntry(12289, SettingsStore.getString(82), 1, 0)).action = this;
        // Registers one menu entry with this screen as its action, so choosing it calls
        // handleEvent.
        this.commandSet.handleCommand(menuEntry);
    }
    
    /**
     * Any entry routed here finishes the screen; the entry itself is not checked.
     */
    public final void handleEvent(final MenuEntry menuEntry) {
        this.finish();
    }
    
    public final boolean onKeyPress(final int n, final int n2) {
        // The key reaches the normal handling first and that result is returned unchanged, so the
        // code matcher never consumes keys.
        final boolean handled = super.onKeyPress(n, n2);
        this.checkSecretCode(n);
        return handled;
    }
    
    // Typing the key sequence "*#0000#" shows the session id
    private void checkSecretCode(final int n) {
        // Example: the keys *, #, 0, 0, 0, 0, # raise codeIndex to 7, which equals the code
        // length, so it resets and the dialog opens. A wrong key resets the count to 0 and is not
        // tested again as a first key.
        if (this.codeIndex < "*#0000#".length()) {
            if ("*#0000#".charAt(this.codeIndex) != n) {
                this.resetCodeIndex();
                return;
            }
            ++this.codeIndex;
            if (this.codeIndex == "*#0000#".length()) {
                this.resetCodeIndex();
                this.pushChild(new InfoDialog("ID", SettingsStore.INSTANCE.sessionId));
            }
        }
        else {
            this.resetCodeIndex();
        }
    }
    
    private void resetCodeIndex() {
        this.codeIndex = 0;
    }
    
    public final void paint(final Graphics graphics) {
        // A band 240 pixels wide and 22 high is filled first. The fixed title text is then centred
        // within those 240 pixels at y 1, so a text 60 pixels wide starts at x 90. super.paint
        // runs last, so children draw over the band.
        graphics.setColor(14542835);
        graphics.fillRect(0, 0, 240, 22);
        graphics.setColor(0);
        final Font font;
        final String s = "My Travel";
        graphics.drawString(s, (240 - (font = graphics.getFont()).stringWidth(s)) / 2, 1, 20);
        super.paint(graphics);
    }
}
