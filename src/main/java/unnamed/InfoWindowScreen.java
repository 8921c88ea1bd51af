/*
 * A small centered info window with a one-line title above a one-line body whose background is a
 * progress bar. The constructor computes the bounds, wires a ChildrenUpdater navigator to itself
 * and a ListLayout to an inner content container, and builds the two labels before finally
 * applying its bounds. Callers then drive it through setInfo.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InfoWindowScreen extends FixedScreen
  implements EventHandler
{
  private TextPanel bodyLabel;
  private String windowTitle;
  private ProgressBar progressBar;
  private Rect windowBounds;
  private Container content;
  private ListLayout contentLayout;

  public InfoWindowScreen(String title, MenuEntry menu)
  {
    this.windowTitle = title;
    this.progressBar = new ProgressBar();
    Navigator navigator = new ChildrenUpdater(null);
    // Must run before buildContent, which sizes the content container from windowBounds.
    computeBounds();
    setNavigator(navigator);
    navigator.setModel(this);
    // inLayout is held true across construction and cleared only just before setBounds. That way
    // the final setBounds sees the finished child tree.
    this.inLayout = true;
    this.content = new Container();
    this.contentLayout = new ListLayout(null);
    LayoutHelper mods;
    (mods = ListLayout.createDefaultStyle()).wrapY = true;
    mods.wrap = false;
    // Every margin is set to 1, then the bottom margin is raised to 2.
    mods.margins.setAll(1);
    Padding padding;
    (padding = mods.margins).bottom = 2;
    this.contentLayout.setStyle(mods);
    this.contentLayout.dirty = true;
    this.content.setNavigator(this.contentLayout);
    this.contentLayout.setModel(this.content);
    addChild(this.content);
    setVisible(true);
    setFocusable(true);
    this.primaryImage = new FrameBorderPainter(ImageCache.getScaledImage("/images/infowin_bg_strip.png", 160, -1, false, false));
    buildContent();
    this.inLayout = false;
    setBounds(this.windowBounds);
    // A null menu means the window gets no command.
    if (menu != null) {
      this.commandSet.handleCommand(menu);
    }
  }

  public final void handleEvent(MenuEntry event)
  {
  }

  public final void buildScreen()
  {
  }

  // Centers a 184x90 window on the canvas, shrinking it when the canvas is smaller.
  private void computeBounds() {
    BaseCanvas canvas = AppContext.getInstance().canvas;
    int screenWidth = 184;
    int screenHeight = 90;
    int canvasWidth = canvas.getScreenWidth();
    int canvasHeight = canvas.getScreenHeight();
    int x;
    int y;
    int width;
    int height;
    // Precedence makes this (canvasWidth - 184) >> 1. On a 240x320 canvas, x = 28 and y = (230 >>
    // 1) - 5 = 110, giving 28,110,184,90. On a 176-wide canvas, x would be negative, so the window
    // starts at 0 and takes the full width.
    if ((x = canvasWidth - screenWidth >> 1) < 0)
    {
      x = 0;
      width = canvasWidth;
    }
    else {
      width = screenWidth;
    }
    // The 5 lifts the window slightly above true vertical center.
    if ((y = (canvasHeight - screenHeight >> 1) - 5) < 0)
    {
      y = 0;
      height = canvasHeight;
    }
    else if (y + screenHeight > canvasHeight)
    {
      y = 0;
      height = screenHeight;
    }
    else {
      height = screenHeight;
    }

    this.windowBounds = new Rect(x, y, width, height);
  }

  private void buildContent() {
    this.inLayout = true;
    this.content.inLayout = true;
    // The content fills the window from its origin, so the children are laid out in window
    // coordinates.
    this.content.setBounds(0, 0, this.windowBounds.width, this.windowBounds.height);
    setFocus((Widget) this.content);
    buildLabels();
    this.content.inLayout = false;
    this.inLayout = false;
  }

  private void buildLabels() {
    buildTitleLabel();
    buildBodyLabel();
  }

  private void buildTitleLabel() {
    TextPanel textPanel = new TextPanel();
    textPanel.setText(this.windowTitle);
    textPanel.setVerticalAlign(Graphics.VCENTER);
    textPanel.setHorizontalAlign(Graphics.HCENTER);
    textPanel.setPadding(1, 3);
    textPanel.setMaxLines(1);
    textPanel.setTextColor(16777215);
    textPanel.setFont(Font.getFont(0, 1, 8));
    // The title is added without its own style, so the layout's default style applies to it.
    this.content.addChild(textPanel);
  }

  private void buildBodyLabel() {
    this.bodyLabel = new TextPanel();
    this.bodyLabel.setVerticalAlign(Graphics.VCENTER);
    this.bodyLabel.setHorizontalAlign(Graphics.HCENTER);
    this.bodyLabel.setPadding(4, 3);
    Font font;
    font = Font.getFont(0, 0, 8);
    this.bodyLabel.setTextColor(16777215);
    this.bodyLabel.setFont(font);
    // The progress bar is painted as the body label's background, behind the text.
    this.bodyLabel.primaryImage = this.progressBar;
    this.bodyLabel.setMaxLines(1);
    this.bodyLabel.setText("");
    LayoutHelper mods;
    (mods = ListLayout.createDefaultStyle()).wrapY = true;
    mods.wrap = false;
    Padding padding;
    (padding = mods.margins).left = 8;
    padding.right = 8;
    padding.top = 16;
    padding.bottom = 16;
    mods.modeY = 2;
    mods.minY = 28;
    // The body's style is registered with the layout before the label joins the container.
    this.contentLayout.addItemWithStyle(this.bodyLabel, mods);
    this.content.addChild(this.bodyLabel);
  }

  /**
   * pos and avail go straight to the progress bar. One repaint after both updates shows them
   * together.
   */
  public final void setInfo(String info, int pos, int avail)
  {
    this.progressBar.setProgress(pos, avail);
    this.bodyLabel.setText(info);
    requestRepaint();
  }
}
