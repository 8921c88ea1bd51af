/*
 * Canvas that forwards visibility, key and paint callbacks to whatever currentScreen returns, and
 * does nothing while that is null. It owns a MenuCommandHandler created on the first setNavigator
 * call. The command-set, softkey and menu-item setters delegate to that handler after
 * checkInitialized.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class BaseCanvas extends GameCanvas implements Listing, CommandSetHolder
{
    public BaseMidlet navigator;
    public MenuCommandHandler commandHandler;
    /**
     * Starts true; isActive reports it.
     */
    public boolean active;
    
    public abstract RootScreen currentScreen();
    
    public BaseCanvas() {
        // Passing false to GameCanvas keeps the normal key events, so keyPressed and keyRepeated
        // are still called.
        super(false);
        this.active = true;
    }
    
    public void setNavigator(final BaseMidlet navigator) {
        this.navigator = navigator;
        // The handler is built once, with the navigator from that first call. Later calls replace
        // the navigator field, but the handler keeps the navigator it was built with.
        if (this.commandHandler == null) {
            this.commandHandler = new MenuCommandHandler(this, this.navigator);
        }
    }
    
    public void showNotify() {
        final RootScreen currentScreen;
        if ((currentScreen = this.currentScreen()) != null) {
            currentScreen.onVisibilityChanged(true);
        }
    }
    
    public void hideNotify() {
        final RootScreen currentScreen;
        if ((currentScreen = this.currentScreen()) != null) {
            currentScreen.onVisibilityChanged(false);
        }
    }
    
    public void keyPressed(final int n) {
        final RootScreen currentScreen;
        if ((currentScreen = this.currentScreen()) != null) {
            // Presses go to onKeyPress and repeats to onKeyRepeat, each with the key
            // code and its game action. Releases are ignored.
            currentScreen.onKeyPress(n, this.getGameAction(n));
        }
    }
    
    public void keyRepeated(final int n) {
        final RootScreen currentScreen;
        if ((currentScreen = this.currentScreen()) != null) {
            currentScreen.onKeyRepeat(n, this.getGameAction(n));
        }
    }
    
    public void keyReleased(final int n) {
    }
    
    public void paint(final Graphics graphics) {
        // The GameCanvas paint runs first, and the screen paints over it.
        super.paint(graphics);
        final RootScreen currentScreen;
        if ((currentScreen = this.currentScreen()) != null) {
            currentScreen.paint(graphics);
        }
    }
    
    public int getScreenWidth() {
        return this.getWidth();
    }
    
    public int getScreenHeight() {
        return this.getHeight();
    }
    
    public final boolean isActive() {
        return this.active;
    }
    
    /**
     * Does nothing in this class; getScreenTitle returns the Displayable title.
     */
    public void setScreenTitle(final String s) {
    }
    
    public String getScreenTitle() {
        return this.getTitle();
    }
    
    public void setCurrentCommandSet(final ItemGroup group) {
        this.checkInitialized();
        this.commandHandler.showMenu(group);
    }
    
    public final void setSelectedSoftkey(final int selectedSoftkey) {
        this.checkInitialized();
        this.commandHandler.setSelectedSoftkey(selectedSoftkey);
    }
    
    public final void setSelectedMenuItem(final int selectedMenuItem) {
        this.checkInitialized();
        this.commandHandler.setSelectedMenuItem(selectedMenuItem);
    }
    
    /**
     * setCurrentCommandSet, setSelectedSoftkey and setSelectedMenuItem need setNavigator first,
     * otherwise they throw IllegalStateException.
     */
    public final void checkInitialized() throws IllegalStateException {
        if (this.commandHandler == null) {
            throw new IllegalStateException("not initialized");
        }
    }
    
    public final BaseMidlet getNavigator() {
        return this.navigator;
    }
}
