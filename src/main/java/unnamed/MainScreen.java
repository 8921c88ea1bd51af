/*
 * Canvas that shows one of four views (clock list, weather, search, time difference), chosen by a
 * mode from 0 to 3, and draws a title bar above it. init reads the saved mode, creates the
 * ClockTicker and calls switchMode, which wraps the mode, hides the old view and calls run to
 * build the new one. run saves the mode back to SettingsStore and starts the ticker. handleEvent
 * steps the mode on commands from the current view. init must come before showNotify, stopTicker
 * and the listener methods, because they all use clockTicker.
 */
package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public final class MainScreen extends BaseCanvas implements Runnable 
{

	private ClockTicker clockTicker;
	/**
	 * These are read once at construction, and run gives them to setBounds for each new view.
	 */
	public final int screenWidth = this.getWidth();
	public final int screenHeight = this.getHeight();
	private int currentMode = 0;
	public Screen currentScreen;
	private Command exitCommand;
	public Command okCommand;
	public static Command backCommand;
	public static Command cancelCommand;
	public Font labelFont;
	public static List cachedList = null;	
	/**
	 * switchMode sets this and run clears it, so a mode change that arrives while one is under way
	 * is ignored.
	 */
	private boolean switching = false;
	
	
	public MainScreen() 
	{	
		AppContext.getInstance().canvas = this;
		createCommands();
		labelFont = Font.getFont(32,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	}


	public final void setNavigator(BaseMidlet baseMidlet) 
	{
		final String activeStr = SettingsStore.getString(253);
		
		// A value of "0" for setting 253 turns active off, and any other value turns it on.
		super.active = (activeStr.equals("0") ? false : true);
		super.setNavigator(baseMidlet);
	}

	public final RootScreen currentScreen() 
	{
		return currentScreen;
	}

	private void createCommands()
	{
		exitCommand = new Command(SettingsStore.getString(94), Command.SCREEN, 0);
		okCommand = new Command(SettingsStore.getString(79), Command.OK, 0);
		backCommand = new Command(SettingsStore.getString(82), Command.BACK, 0);
		cancelCommand = new Command(SettingsStore.getString(80), Command.BACK, 1);
	}

	public final void init() 
	{
		currentMode = SettingsStore.INSTANCE.timeZoneMode;
		
		// A saved mode outside 0..3 falls back to 0, the clock list.
		if (currentMode < 0 || currentMode > 3)
			currentMode = 0;

		clockTicker = new ClockTicker();
		switchMode(currentMode);
	}

	
	/**
	 * Wraps around, so -1 becomes 3 and 4 becomes 0, and previous and next cycle through the four
	 * views. The old view is hidden and its reference cleared before the new one is built.
	 */
	private synchronized void switchMode(final int mode_) 
	{
		if(switching)
			return;
		
		switching = true;
		
		int mode = mode_;
		
		if (mode < 0) 
			mode = 3;
		
		else if (mode >= 4)
			mode = 0;

		currentMode = mode;

		if (currentScreen != null)
		{
			currentScreen.onVisibilityChanged(false);
			currentScreen.onShow();	
		}
		
		currentScreen = null;
		System.gc();
			
		// run is called directly on this thread, not started as a new thread.
		run();
	}

	/**
	 * Builds the view for currentMode with its title string, saves the mode, starts the ticker,
	 * sizes the view to the whole canvas and makes it visible. The default case builds the same
	 * view as mode 0.
	 */
	public final void run() 
	{
		Screen newScreen = null;
		final VodafoneTravelKit midlet = VodafoneTravelKit.m_aInstance;

		switch (currentMode) {
		case 0:
			final ClockListScreen clockScreen = new ClockListScreen(midlet, super.navigator);
			clockScreen.title = SettingsStore.getString(227);
			newScreen = clockScreen;
			break;

		case 1:
			final WeatherScreen weatherScreen = new WeatherScreen(midlet, super.navigator);
			
			weatherScreen.title = SettingsStore.getString(224);
			newScreen = weatherScreen;
			break;

		case 2:
			final SearchScreen searchScreen = new SearchScreen(midlet, super.navigator);
			searchScreen.title = SettingsStore.getString(223);
			newScreen = searchScreen;
			break;

		case 3:
			final TimeDifferenceScreen timeZoneDiffScreen = new TimeDifferenceScreen(midlet, super.navigator);
			timeZoneDiffScreen.title = SettingsStore.getString(225);
			newScreen = timeZoneDiffScreen;
			break;

		default:
			final ClockListScreen defaultClockScreen = new ClockListScreen(midlet, super.navigator);
			defaultClockScreen.title = SettingsStore.getString(227);
			newScreen = defaultClockScreen;
			
			break;
		}

		currentScreen = newScreen;
		SettingsStore.INSTANCE.timeZoneMode = (currentMode);
		clockTicker.start();
		currentScreen.setBounds(0, 0, screenWidth, screenHeight);
		currentScreen.onVisibilityChanged(true);
		switching = false;
	}

	public final synchronized void removeCancelCommand() 
	{
		removeCommand(cancelCommand);
	}

	public final void stopTicker() 
	{
		clockTicker.stop(true);
	}

	public final void pauseViews()
	{
		// stop(false) is used here, while stopTicker uses stop(true). Once the view is dropped,
		// paint draws no title bar until a new view is built.
		clockTicker.stop(false);
		
		if (currentScreen != null) {
			currentScreen.onVisibilityChanged(false);
			currentScreen = null;
		}
	}

	public final void showNotify() 
	{
		super.showNotify();
		// The ticker restarts here, but the view is not made visible again.
		clockTicker.start();
	}

	public final void hideNotify() 
	{
		if (currentScreen != null)
			currentScreen.onVisibilityChanged(false);
	}

	public final boolean handleEvent(final Object value, final int command) 
	{
		// Only events from the current view can change the mode.
		if (value == currentScreen) 
		{
			// Command 1 steps to the previous mode and 2 to the next. Every event is reported as
			// handled.
			if (command == 1 || command == 2) 
			{
				if (command == 1)
					switchMode(currentMode - 1);
				else
					switchMode(currentMode + 1);
			}
		}

		return true;
	}

	public static final ScrollList createZoneModel() 
	{
		ScrollList scrollList = new ScrollList();
		// The city list is paired with the shared TimeZoneEntry.INSTANCE, a KeyComparator.
		scrollList.setModel(SettingsStore.INSTANCE.getCities(), TimeZoneEntry.INSTANCE);
		return scrollList;
	}

	public final void setListener(final ItemFilter itemFilter) 
	{
		// Replaces the ticker's single listener rather than adding one.
		clockTicker.listener = itemFilter;
	}

	public final void removeListener(final ItemFilter itemFilter) 
	{
		clockTicker.removeListener(itemFilter);
	}
	
	public final void paint(Graphics g)
	{
		super.paint(g);
		
		// The title bar is skipped while an AboutScreen is the active child. It is 240 pixels wide
		// and 22 high, and the title is centred on that width: a 100-pixel label starts at x = 70.
		if(currentScreen != null && !(currentScreen.getActiveChild() instanceof AboutScreen))
		{
			g.setColor(0xDDE7F3);
			g.fillRect(0, 0, 240, 22);
			g.setColor(0x000000);
			
			final Font oldfont = g.getFont();
			final String label = currentScreen.title;
			final int strWidth = labelFont.stringWidth(label);
			g.setFont(labelFont);
			g.drawString(label, (240 - strWidth) / 2, 1, Graphics.TOP|Graphics.LEFT);
			g.setFont(oldfont);			
		}
	}


	public final MainScreen duplicate() 
	{
		// The copy takes over the current screen, ticker, input handler and commands. This
		// instance's currentScreen is cleared so only the copy holds it, while backCommand and
		// cancelCommand are static and shared.
		MainScreen newMainScreen = new MainScreen();
		newMainScreen.setNavigator(super.navigator);
		newMainScreen.currentMode = currentMode;
		newMainScreen.currentScreen = currentScreen;
		currentScreen = null;
		newMainScreen.clockTicker = clockTicker;
		newMainScreen.commandHandler = commandHandler;
		// active is copied after setNavigator, so this value replaces the one that setNavigator
		// read from setting 253.
		newMainScreen.active = active;
		newMainScreen.exitCommand = exitCommand;
		newMainScreen.okCommand = okCommand;
		
		return newMainScreen;
	}

}
