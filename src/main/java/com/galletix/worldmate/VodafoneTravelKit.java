/*
 * Runs a mobile app whose first start shows a splash canvas and loads data on a background thread,
 * while later starts only restore the last shown display. The thread loads the locale strings and
 * attaches the splash screen. It then either builds the main screen, or activates the splash
 * screen with a text view and an exit entry. When the main screen is built, either a prompt form
 * comes up or, after a short pause, the main canvas is shown. Accepting the prompt opens the main
 * canvas with a one-entry dialog that leads to a zone panel, and declining quits. Most public
 * methods forward to m_mainCanvas and return neutral values while it is still null.
 */
package com.galletix.worldmate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ItemGroup;
import unnamed.Navigator;
import unnamed.MenuEntry;
import unnamed.BaseMidlet;
import unnamed.Widget;
import unnamed.ChildrenUpdater;
import unnamed.ListLayout;
import unnamed.EventHandler;
import unnamed.SettingsStore;
import unnamed.TextPanel;
import unnamed.RuleTimeZone;
import unnamed.ViewCallback;
import unnamed.Container;
import unnamed.AppContext;
import unnamed.Screen;
import unnamed.LayoutHelper;
import unnamed.ScrollableContainer;
import unnamed.RootScreen;
import unnamed.TimeZoneEntry;
import unnamed.MainScreen;
import unnamed.SplashCanvas;
import unnamed.Rect;
import unnamed.BaseCanvas;
import unnamed.LocaleHelper;
import unnamed.SortedVector;
import unnamed.InfoDialog;

public class VodafoneTravelKit extends BaseMidlet implements Runnable, CommandListener,ViewCallback{

	public static boolean isFirstTab = true;
	private static String splashPath = "/images/splash.png";
	/**
	 * False until the first handleAppStartup call; after that, every call only restores the last
	 * displayable.
	 */
	private boolean initialized = false;
     private Command retryCommand;

     /**
      * The back command of the help form now shown; commandAction matches it by identity and sets
      * it to null after use.
      */
     private HelpCommand helpCommand;

	private SplashCanvas splashScreen;

	/**
	 * Set by the constructor; the static helpers quitApp, setLastScreen, GetCanvas and
	 * setMainCanvasForCurrentDisplay dereference it, so the MIDlet must have been constructed
	 * first.
	 */
	public static VodafoneTravelKit m_aInstance;

	/** The main canvas for this application */
	public MainScreen m_mainCanvas;


	public static String getSplashPath() {
		return splashPath;
	}

	public VodafoneTravelKit() {
		super();
		m_aInstance = this;
	}

	// / @description Initiate this Midlet
	public void startApp() throws MIDletStateChangeException {
		handleAppStartup();
	}
	/**
	 * Reached from startApp, which the platform calls at first start and on every resume after
	 * pauseApp.
	 */
	public void handleAppStartup(){
		if (!initialized){
			// Set before loading starts, so a pause and restart during loading goes to
			// setLastScreen instead of starting a second splash canvas and loading thread.
			initialized = true;
			//initialize the background
		splashScreen = new SplashCanvas(){
				// Built in setNavigator; currentScreen, advanceProgress, showExit and activate all
				// go through it, so setNavigator must run first, as run does.
				private SplashScreen splash;
				{
	                // Registers this canvas before any layout runs, because
	                // SplashScreen.layoutContent reads the screen width through AppContext's
	                // canvas.
	                AppContext.getInstance().canvas = this;
	            }
				/*(non-Javadoc)
				 * @see unnamed.BaseCanvas#setNavigator(unnamed.BaseMidlet)
				 */
				public void setNavigator(BaseMidlet midlet){
					// Any stored value for setting 253 other than "0" makes the canvas active.
					super.active = !SettingsStore.getString(253).equals("0");
					super.setNavigator(midlet);
					 splash = new SplashScreen(this);
			         splash.setBounds(0, 0, getScreenWidth(), getScreenHeight());
				}
				public RootScreen currentScreen(){
		            return splash;
		        }

				public void advanceProgress(String commandSet) {
					splash.advanceProgress(commandSet);
				}

				public void showExit(){
					splash.showExitPrompt();
				}

				public void activate() {
					splash.onActivated();
				}

			};
			//this will set the splash screen to current display
			Display.getDisplay(m_aInstance).setCurrent(splashScreen);
			// Loading runs on its own thread, so startApp returns at once while the splash canvas
			// is shown.
			Thread thread = new Thread(this);
			thread.start();
		}else{
			setLastScreen();
		}
	}
	public void run(){
		// Reads the field into a local because the field is cleared at the end; with null, loading
		// is skipped and only the cleanup runs.
		SplashCanvas canvas = splashScreen;
		SettingsStore bi = SettingsStore.INSTANCE;
		if (canvas != null) {
			//load the string file of the current locale
			StringBuffer title = new StringBuffer("/data/Locale/Locale/locale");
			title.append(LocaleHelper.instance.getLocaleSuffix());
			title.append(".data");
			// Strings load before setNavigator, which already reads SettingsStore.getString(253).
			bi.loadStrings(title.toString());

			canvas.setNavigator(this);
			// True builds the full main screen; false leaves only the splash screen with its text
			// and exit entry.
			if (SettingsStore.INSTANCE.needsRefresh()) {
				startMainScreen(canvas, bi);
			} else {
			    canvas.activate();
			}
		}
		// Clearing splashScreen lets the splash canvas be collected once it is no longer shown.
		//release reference of splashScreen
		splashScreen = null;
		System.gc();
	}

	private void startMainScreen(SplashCanvas backgroundImage, SettingsStore bi) {
		// Raises the splash progress counter by one and repaints; SplashScreen.advanceProgress
		// ignores the argument.
		backgroundImage.advanceProgress(null);

		SortedVector cities = bi.getCities();

		m_mainCanvas = new MainScreen();
		m_mainCanvas.setNavigator(this);

		bi.buildBackground();
		if (bi.showTopBar) {
			bi.loadTabs();
		}

		bi.loadArrows();

		{
			TimeZoneEntry cpz = null;
			// City index 0 is the home city; with no city list or an index outside 0..size-1, the
			// home time zone is left unchanged.
			int idx = bi.getCityIndex(0);

			if ((cities != null) && (idx >= 0) && (idx < cities.size())) {
				cpz = ((TimeZoneEntry) cities.elementAt(idx));
				RuleTimeZone homeTimeZone = cpz.toTimeZone((RuleTimeZone) null);

				RuleTimeZone.setHome(homeTimeZone);
			}
		}

		// Read before m_mainCanvas.init, so the branch below uses the value from before init ran.
		boolean needsUpdate = SettingsStore.INSTANCE.updateEnabled;
		m_mainCanvas.init();

		// updateEnabled true or dirty false shows the prompt form; only updateEnabled false with
		// dirty true goes straight to the main canvas. In that branch dirty is true, so cacheValid
		// is set.
		if (needsUpdate || !SettingsStore.INSTANCE.dirty) {
			backgroundImage.showExit();
		} else {
			if (SettingsStore.INSTANCE.dirty) {
				SettingsStore.cacheValid = true;
			}
			try {
				// Keeps the splash visible for 700 ms more before the switch; an interruption just
				// ends the wait early.
				Thread.sleep(700L);
			} catch (Exception e) {
			}
			setCurrentDisplay(m_mainCanvas);
		}

	}

	// / @description Pause this Midlet (but do not free resources)
	public void pauseApp() {
		// Only the ticker stops; the main canvas and its state are kept for the next startApp.
		if (m_mainCanvas != null) {
			m_mainCanvas.stopTicker();
		}
	}

	// / @description Destroy this Midlet (free resources)
	public void destroyApp(boolean aUnconditional) {
		// Preferences are saved even when the main canvas was never built, for example when
		// quitting from the splash text view.
		if (m_mainCanvas != null) {
			m_mainCanvas.pauseViews();
		}
		SettingsStore.INSTANCE.savePrefs();
	}

	// / @description A method to quit the application
	public static void quitApp() {
		// notifyDestroyed does not call destroyApp itself, so it is called first to pause views
		// and save preferences.
		m_aInstance.destroyApp(true);
		m_aInstance.notifyDestroyed();
	}

	/**
	 * Screen drawn by the splash canvas: a white area with the splash image, a text header built
	 * on the first text update, the prompt form's command handling and the handling of the exit
	 * and dialog menu entries.
	 */
	public final class SplashScreen extends RootScreen implements EventHandler, CommandListener{


		/**
		 * Starts at -1; each advanceProgress call raises it by one up to maxProgress (6).
		 */
		private int progressCount;

		private ScrollableContainer headerItem;

		private ListLayout mainLayout;

		/**
		 * The canvas size is read once here, and paint fills exactly this area.
		 */
		private int canvasWidth;

		private int canvasHeight;

		private int maxProgress;

		private TextPanel textItem;

		private Image splashImage;

		private Container rootContainer;
		public SplashScreen(BaseCanvas canvas) {
			super(canvas);
			progressCount = -1;
			maxProgress = 6;
			canvasWidth = canvas.getScreenWidth();
			canvasHeight = canvas.getScreenHeight();
			// If the image cannot be loaded, splashImage stays null and paint draws only the white
			// background.
			try{
			    splashImage = Image.createImage(VodafoneTravelKit.getSplashPath());
			}
			catch(Exception e){
			}

		}

		/**
		 * mainLayout must exist before layoutContent, because buildHeader sets header constraints
		 * on it.
		 */
		private void buildLayout(){
			// The screen's own navigator gets this screen as model; inLayout stays true while the
			// tree is built.
			Navigator ds = new ChildrenUpdater(null);
			setNavigator(ds);
			ds.setModel(this);
			inLayout = true;

			rootContainer = new Container();
			mainLayout = new ListLayout(null);
			LayoutHelper h = ListLayout.createDefaultStyle();
			h.wrapY = true;
			h.wrap = true;
			// Zero margins let the root container fill the bounds that updateText gives it.
			h.margins.setAll(0);
			mainLayout.setStyle(h);

			mainLayout.dirty = true;
			rootContainer.setNavigator(mainLayout);
			mainLayout.setModel(rootContainer);
			addChild(rootContainer);

			setVisible(true);
			setFocusable(true);
			// layoutContent runs buildAll, so headerItem and textItem exist once buildLayout
			// returns.
			layoutContent();

			inLayout = false;

		}


		/*
		 * (non-Javadoc)
		 *
		 * @see unnamed.RootScreen#buildScreen()
		 */
		public void buildScreen() {
		}
		/**
		 * The header is a scrollable container with its own list layout, 1 px top and bottom
		 * margins and a minimum width of 178. It is added to mainLayout with 2 px margins, so
		 * mainLayout must already exist.
		 */
		private void buildHeader(){
			Navigator header = new ListLayout(null);
			LayoutHelper h = Navigator.createDefaultStyle();
			h.margins.top = h.margins.bottom = 1;
			h.margins.left = 0;
			h.modeX = 2;
			h.modeY = 1;
			h.minY = 0;
			h.minX = 178;
			h.wrapY = true;
			h.wrap = true;
            header.setStyle(h);

			headerItem = new ScrollableContainer();
			headerItem.setFocusable(true);
			headerItem.setNavigator(header);
			header.setModel(headerItem);
			LayoutHelper h2 = ListLayout.createDefaultStyle();
			h2.wrapY = true;
			h2.wrap=true;
			h2.margins.top = h2.margins.bottom = 2;
			mainLayout.addItemWithStyle(headerItem, h2);

		}

		private void layoutContent(){
			inLayout = true;
			rootContainer.inLayout = true;

			AppContext.getInstance().canvas.getScreenWidth();

			layoutChild((Widget) rootContainer);

			buildAll();

			rootContainer.inLayout = false;
			inLayout = false;
		}
		/**
		 * buildHeader must come first, because attachBody and configureTextItem both use
		 * headerItem.
		 */
		private void buildAll(){
			buildHeader();
			attachBody();
			configureTextItem();
		}
		private void configureTextItem(){
			textItem = new TextPanel();
			textItem.setVerticalAlign(Graphics.VCENTER);
			textItem.setHorizontalAlign(Graphics.HCENTER);
			textItem.setPadding(1,0);

			Font textFont = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			textItem.setTextColor(0);
			textItem.setFont(textFont);
			textItem.setVisible(true);

			// The header's step is set to one text line height.
			headerItem.setStep(textItem.getLineHeight());
			headerItem.setMode(2);
            headerItem.addChild(textItem);
			headerItem.layoutChild(textItem);
		}
		/**
		 * Adds the header to the root container, lays out both levels and gives the header focus.
		 */
		private void attachBody(){

			headerItem.setMode(2);
            rootContainer.addChild(headerItem);
			headerItem.inLayout = true;
			headerItem.setFocusIndex(0);
			headerItem.inLayout=false;
			headerItem.setVisible(true);
			layoutChild((Widget) rootContainer);
			rootContainer.layoutChild((Widget) headerItem);
			setFocus(headerItem);
		}

		/** Shows a form with the prompt text and an accept and a decline command. */
		public void showExitPrompt() {
			// The form uses strings 104, 105 and 106 and text from readEula. Its listener is this
			// screen, so OK or CANCEL reaches the commandAction below.
			String title = SettingsStore.getString(104);
			String text = SettingsStore.readEula();
			Form form = new Form(title);
			form.append(text);
			Command accept = new Command(SettingsStore.getString(105), Command.OK, 0);
			Command decline = new Command(SettingsStore.getString(106), Command.CANCEL, 0);
			form.addCommand(accept);
			form.addCommand(decline);
			form.setCommandListener(this);
			VodafoneTravelKit.this.setCurrentDisplay(form);
		}

		/*(non-Javadoc)
		 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
		 */
		public void commandAction(Command command, Displayable displayable) {
			// OK leads on to the main canvas and dialog, and CANCEL quits. Other command types do
			// nothing.
			switch(command.getCommandType()){
			case Command.BACK:
				showMenuDialog();
				break;
			case Command.CANCEL:
				VodafoneTravelKit.quitApp();
				return;
			case Command.OK:
				showMenuDialog();
				return;
			default:
				break;
		    }
		}

		/**
		 * Set by showMenuDialog; handleEvent calls finish on it for entry 4101, which only that
		 * dialog offers.
		 */
		public InfoDialog dialog;

		/**
		 * m_mainCanvas is used directly; it exists here because the prompt form is only shown from
		 * startMainScreen after the main canvas was created.
		 */
		private void showMenuDialog() {
			//display the menu screen
			VodafoneTravelKit.this.setCurrentDisplay(m_mainCanvas);



			MenuEntry[] menu = new MenuEntry[1];

			menu[0] = new MenuEntry(4101, SettingsStore.getString(79), 2, 0);
			menu[0].action = this;

			dialog = new InfoDialog(false,null,SettingsStore.getString(271),menu);
			// The dialog gets fixed bounds, 200 by 160 at offset 20,40.
			dialog.setBounds(20, 40, 200, 160);
			m_mainCanvas.currentScreen.pushChild(dialog);
			SettingsStore.INSTANCE.dirty = true;
			repaintCanvas();

		}
		/**
		 * Shows new text at the top of the scrollable header and repaints.
		 */
		private void updateText(String newText) {

			// The layout is built lazily on the first text update. buildLayout creates textItem
			// through layoutContent and buildAll.
			if (textItem == null) {

				buildLayout();

				// Example: a height of 320 leaves 320 - 64 = 256; with a line height of 15, 256 /
				// 15 * 15 = 255, so the container is 255 px tall and holds 17 whole lines.
				int top = 64;

				// the height available below the top offset
				int layoutSize = getHeight() - top;

				// round it down to a multiple of the line size
				int lineSize = textItem.getLineHeight();
				// Guards the division below against a zero line height.
				if (lineSize < 1)
					lineSize = 1;
				int headerSize = layoutSize / lineSize * lineSize;

				// now give that height to the container
				rootContainer.setBounds(0, top, getWidth(), headerSize);
			}
			inLayout = true;
			textItem.setText(newText);
			inLayout = false;
			// Each new text starts scrolled to its first line.
			headerItem.scrollToTop();

			repaintCanvas();
		}
		/*
		 * (non-Javadoc)
		 *
		 * @see unnamed.RootScreen#onActivated()
		 */
		public void onActivated() {
			// Registers exit entry 4097 (label string 83), which handleEvent maps to quitApp, then
			// shows string 238 and applies the command set.
			MenuEntry exit = new MenuEntry(4097, SettingsStore.getString(83), 1, 0);
			exit.action = this;
			commandSet.handleCommand(exit);
			String init = SettingsStore.getString(238);
			SettingsStore.INSTANCE.registered = false;
			updateText(init);
			applyCommandSet();
			repaintCanvas();

		}

		public void advanceProgress(String commandSet) {
			// The cap keeps the counter at no more than maxProgress however often this is called.
			if (progressCount < maxProgress){
				progressCount++;
			}
			repaintCanvas();

		}

		/*
		 * (non-Javadoc)
		 *
		 * @see unnamed.Widget#paint(javax.microedition.lcdui.Graphics,
		 * unnamed.Rect)
		 */
		public void paint(Graphics g, Rect clipRect) {

			Font font = SettingsStore.INSTANCE.font;
			super.paint(g, clipRect);
			g.setColor(0XFFFFFF);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			// Falls back to the default system font while SettingsStore has no font.
			if (font == null) {
				font = Font.getFont(0, 0, 0);
			}
			g.setFont(font);
			g.setColor(0x000000);

			if (splashImage != null) {
				g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see unnamed.EventHandler#handleEvent(unnamed.MenuEntry)
		 */
		public void handleEvent(MenuEntry e) {
			// 4097 comes from the exit entry set in onActivated; 4101 comes from the dialog built
			// in showMenuDialog.
			switch (e.id) {
			case 4097://exit
				VodafoneTravelKit.quitApp();
				break;
			case 4101: {
				dialog.finish();
				// Assumes the main canvas's current screen is a Screen. The panel opens with the
				// home city index, from getCityIndex(0), selected.
				Screen screen = (Screen) m_mainCanvas.currentScreen;
				screen.selectionPending = true;
				screen.showPanel(MainScreen.createZoneModel(), 0, SettingsStore.INSTANCE
						.getCityIndex(0),
						93);
				break;
			}
			default:
				break;
			}

		}

	}

	/**
	 * With no last displayable recorded, the display is left as it is.
	 */
	public static void setLastScreen() {
		if (m_aInstance.mLastDisplayable != null)
			Display.getDisplay(m_aInstance).setCurrent(m_aInstance.mLastDisplayable);
	}

    /**
     * Goes through mMidletInstance from BaseMidlet rather than m_aInstance.
     */
    public static void staticSetCurrentDisplay(Displayable displayable) {
        mMidletInstance.setCurrentDisplay(displayable);
    }

    public static void staticSetCurrentDisplay(Alert aAlert, Displayable aNextDisplay) {
        mMidletInstance.setCurrentDisplay(aAlert, aNextDisplay);
    }

    /** A back command that remembers the display to return to. */
    private static class HelpCommand extends Command {
        public Displayable previousDisplay;

        HelpCommand(String label, int commandType, int priority) {
            super(label, commandType, priority);
        }
    }

    /* shows the text in a help form whose back command returns to the previous display */
    public void showHelpFrm(String text) {
    	Form form = new Form(SettingsStore.getString(136));
        try {
            form.append(new StringItem("", text));
        } catch (Exception e) {
        }
        helpCommand = new HelpCommand(SettingsStore.getString(82),Command.BACK, 0);
        helpCommand.previousDisplay=getCurrentDisplay();
        form.addCommand(helpCommand);
        form.setCommandListener(this);
        setCurrentDisplay(form);
    }
/* (non-Javadoc)
 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
 */
public void commandAction(Command command, Displayable displayable) {
    // Commands are matched by identity. Retry reruns handleAppStartup, and help back returns to
    // the saved display and clears helpCommand.
    if (command == retryCommand) {
        handleAppStartup();
    } else if (command == helpCommand) {
        setCurrentDisplay(helpCommand.previousDisplay);
        helpCommand=null;
    }
}


	// / @description Set the canvas for current display, used from (pseudo)
	// threads

	public static void setMainCanvasForCurrentDisplay(MainScreen aMainCanvas) {
		// A null canvas is ignored and the current main canvas stays in place.
		if (aMainCanvas != null) {
			m_aInstance.m_mainCanvas = aMainCanvas;
			m_aInstance.setCurrentDisplay(m_aInstance.m_mainCanvas);
		}
	}

	public static MainScreen GetCanvas() {
		return m_aInstance.m_mainCanvas;
	}

	/**
	 * This and the methods below forward to m_mainCanvas and do nothing, or return 0, false, "" or
	 * null, while it is still null.
	 */
	public void repaint() {
		if (m_mainCanvas != null) {
			m_mainCanvas.repaint();
		}
	}

	public void repaint(int x, int y, int width, int height) {
		if (m_mainCanvas != null) {
			m_mainCanvas.repaint(x, y, width, height);
		}
	}

	public void serviceRepaints() {
		if (m_mainCanvas != null) {
			m_mainCanvas.serviceRepaints();
		}
	}

	public int getScreenWidth() {
		int screenWidth = 0;
		if (m_mainCanvas != null) {
			screenWidth = m_mainCanvas.getScreenWidth();
		}
		return screenWidth;
	}

	public int getScreenHeight() {
		int screenHeight = 0;
		if (m_mainCanvas != null) {
			screenHeight = m_mainCanvas.getScreenHeight();
		}
		return screenHeight;
	}

	public boolean isShown() {
		boolean shown = false;
		if (m_mainCanvas != null) {
			shown = m_mainCanvas.isShown();
		}
		return shown;
	}

	public void setScreenTitle(String aTitle) {
		if (m_mainCanvas != null) {
			m_mainCanvas.setScreenTitle(aTitle);
		}
	}

	public String getScreenTitle() {
		String screenTitle = "";
		if (m_mainCanvas != null) {
			screenTitle = m_mainCanvas.getScreenTitle();
		}
		return screenTitle;
	}

	public void setCurrentCommandSet(ItemGroup aCurrentCmdSet) {
		if (m_mainCanvas != null) {
			m_mainCanvas.setCurrentCommandSet(aCurrentCmdSet);
		}
	}

	public void setSelectedSoftkey(int aSelectedSoftkey) {
		if (m_mainCanvas != null) {
			m_mainCanvas.setSelectedSoftkey(aSelectedSoftkey);
		}
	}

	public void setSelectedMenuItem(int aSelectedMenuItem) {
		if (m_mainCanvas != null) {
			m_mainCanvas.setSelectedMenuItem(aSelectedMenuItem);
		}
	}

	/**
	 * The dir argument is not passed on; only the object and command go to
	 * m_mainCanvas.handleEvent.
	 */
	public boolean handleCommand(Object anObj, int aSelectedCmd,int dir){
		boolean handled = false;
		if (m_mainCanvas != null) {
			handled = m_mainCanvas.handleEvent(anObj, aSelectedCmd);
		}
		return handled;
	}

	public List getMenuList() {
		List list = null;
		if (m_mainCanvas != null) {
			// Returns the shared MainScreen list, but only once a main canvas exists.
			list = MainScreen.cachedList;
		}
		return list;
	}

	public void removeCancelCommand(){
		if (m_mainCanvas != null) {
			m_mainCanvas.removeCancelCommand();
		}
	}

	public Command getCancelCommand() {
		Command command = null;
		if (m_mainCanvas != null) {
			command = MainScreen.cancelCommand;
		}
		return command;
	}


	public Command getOKCommand() {
		Command command = null;
		if (m_mainCanvas != null) {
			// okCommand is read from the instance, while cancel and back come from static
			// MainScreen fields.
			command = m_mainCanvas.okCommand;
		}
		return command;
	}

	public Command getBackCommand() {
		Command command = null;
		if (m_mainCanvas != null) {
			command = MainScreen.backCommand;
		}
		return command;
	}



}
