/*
 * Mirrors an ItemGroup menu model onto a Displayable. Primary entries become commands on the
 * screen, and the labels of secondary entries are kept for a List shown on demand. showMenu
 * compares the new model with menuState, its last copy, and rebuilds only the commands, only the
 * labels, or both. commandAction sends commands from the screen to handleItemCommand and commands
 * from the List to handleListCommand, then returns to the screen. When both the screen and the
 * current display are MainScreens and SettingsStore.cacheValid is set, updateMenu first moves to a
 * duplicate screen and later makes it current.
 */
package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuCommandHandler implements CommandListener 
{

	/**
	 * EntryCommand wrappers in the same order as menuState's primary entries; handleItemCommand
	 * depends on that index match.
	 */
	private Vector commands = null;
	/**
	 * Labels of the secondary entries, appended to the List in showItemList.
	 */
	private Vector listItems = null;
	/**
	 * Copy of the last model shown, which updateMenu compares with the next one.
	 */
	private final CommandManager menuState;
	private BaseMidlet navigator;
	/**
	 * Wrappers for the group's head and tail entries, set in showItemList and matched in
	 * handleListCommand.
	 */
	private Command headCommand;
	private Command tailCommand;

	private Displayable screen;

	/** A command that remembers the menu entry it was created from. */
	private static final class EntryCommand extends Command
	{
		public MenuEntry entry;

		EntryCommand(final String shortLabel, final String longLabel,
				final int commandType, final int priority)
		{
			super(shortLabel, longLabel, commandType, priority);
		}
	}

	public MenuCommandHandler(final Displayable screen, final BaseMidlet navigator) 
	{
		// Both arguments are required, and a null one throws NullPointerException before any state
		// is built.
		if (screen != null && navigator != null) 
		{
			this.screen = screen;
			this.navigator = navigator;
		} 
		else
			throw new NullPointerException();

		menuState = new CommandManager();
		commands = new Vector(4, 4);
		listItems = new Vector(4, 4);
	}

	private void resetMenu() 
	{
		removeCommands();
		clearItems();
		menuState.clearCommands();
	}

	private void removeCommands() 
	{
		for (int i = commands.size() - 1; i >= 0; --i) {
			screen.removeCommand((Command) commands.elementAt(i));
		}
		commands.removeAllElements();
	}

	private void clearItems() 
	{
		listItems.removeAllElements();
	}

	public final synchronized void showMenu(final ItemGroup itemGroup) 
	{
		updateMenu(itemGroup, false);
	}

	private void updateMenu(final ItemGroup newModel, final boolean fullReset) 
	{
		// Nothing happens unless a reset is forced, the model differs from menuState, or its
		// primary count differs from the number of installed commands.
		if (fullReset || !Equalities.equal(menuState, newModel)
				|| newModel != null && newModel.primaryCount() != commands.size()) 
		{

			boolean stateChanged = true;
			boolean listChanged = true;

			Display display = Display.getDisplay(VodafoneTravelKit.mMidletInstance);
			
			final Displayable previousDisplay = display.getCurrent();
			
			// When this holds, screen becomes a duplicate, the commands below are added to it, and
			// the same test at the end makes it current.
			if(screen instanceof MainScreen && previousDisplay instanceof MainScreen && SettingsStore.cacheValid)
			{
				screen = ((MainScreen)screen).duplicate();
				System.out.println("SWITCH");
			}
			else
				System.out.println("NO SWITCH");
			
			if (fullReset || newModel == null) 
			{
				resetMenu();
			} 
			else 
			{
				stateChanged = !newModel.hasSamePrimary(menuState);
				listChanged = !newModel.hasSameSecondary(menuState);

				if (!stateChanged) {
					// Same entries with a different number of installed commands still counts as a
					// command change.
					stateChanged = newModel.primaryCount() != commands.size();
				}

				// When both sides changed, everything is reset; when one changed, only that side
				// is cleared. Either way, menuState is then cleared so the new model can be copied
				// in.
				if (stateChanged && listChanged) {
					resetMenu();
				} else if (stateChanged) {
					removeCommands();
				} else if (listChanged) {
					clearItems();
				}

				menuState.clearCommands();
			}

			screen.setCommandListener(this);

			if (newModel != null) 
			{
				newModel.copyTo(menuState, true);

				int size = menuState.primaryCount();

				
				if (stateChanged) {

					if (size > 0) {
						int i = 0;
						commands.ensureCapacity(size);
						if (commands.size() > (size) * 3) {
							commands.trimToSize();
						}

						// wrap every primary entry in a command
						for (MenuEntry entry; (entry = menuState.primaryAt(i++)) != null;) {
							commands.addElement(wrapCommand(entry));
						}
					}
				} else {
					// just sync the wrappers
					MenuEntry entry;
					// The commands are unchanged, so each existing wrapper gets the fresh entry
					// object at the same index, which is valid because the counts matched.
					for (int i = 0; (entry = menuState.primaryAt(i)) != null; ++i) {
						((EntryCommand) commands.elementAt(i)).entry = entry;
					}
				}

				if (listChanged) {
					int count = menuState.secondaryCount();
					if (count > 0) {
						int i = 0;
						listItems.ensureCapacity(count);
						if (listItems.size() > (count) * 3) {
							listItems.trimToSize();
						}

						// collect the labels of the secondary entries
						for (MenuEntry entry; (entry = menuState.secondaryAt(i++)) != null;) {
							listItems.addElement(entry.getLabel());
						}
					}
				}

				if (stateChanged) {
					// install commands when any are present
					for (int i = 0, count = commands.size(); i < count; ++i) {
						// Commands are added only after the listener is set on the screen, so they
						// report to this handler.
						Command command = (Command) commands.elementAt(i);
						screen.addCommand(command);
					}
				}
			}
		
			
			if(screen instanceof MainScreen && previousDisplay instanceof MainScreen && SettingsStore.cacheValid)
				VodafoneTravelKit.setMainCanvasForCurrentDisplay((MainScreen)screen);
		}
	}

	public final void setSelectedSoftkey(final int i) 
	{
		menuState.flags = i;
	}

	public final void setSelectedMenuItem(final int mode) 
	{
		menuState.type = mode;
	}

	/**
	 * The entry's commandType and commandPriority go to the Command. The entry is attached
	 * so the command can be traced back to it outside the commands vector.
	 */
	private static Command wrapCommand(final MenuEntry entry) 
	{
		final EntryCommand cli;
		(cli = new EntryCommand(entry.label, entry.getLabel(), entry.commandType,
				entry.commandPriority)).entry = entry;
		return cli;
	}

	public final void commandAction(final Command command,
			final Displayable originDisplayable) {
		boolean listEvent = false;
		// A command may swap screen for its duplicate, which is then shown already.
		final Displayable target = screen;

		if (originDisplayable != null) {
			if (originDisplayable == target) {
				listEvent = handleItemCommand(command, menuState);
			} else if (originDisplayable instanceof List) {
				listEvent = handleListCommand(command,
						(List) originDisplayable, menuState);
			}
		}

		// handleItemCommand always returns false, so a command from the screen itself never shows
		// the screen again here. A command from any other source that no List handled brings the
		// screen back.
		if (!listEvent && originDisplayable != target) {
			navigator.setCurrentDisplay(screen);
		}
	}

	private boolean handleItemCommand(final Command command, final ItemGroup group) 
	{
		MenuEntry item;
		MenuEntry item2;

		int priority;
		int flags;
		EventHandler action;

		// The command's index in commands picks the entry. If that gives null, for example for a
		// command not in the vector (index -1), the entry carried by an EntryCommand is used.
		if ((item = group.primaryAt(commands.indexOf(command))) == null
				&& command instanceof EntryCommand) {
			item2 = ((EntryCommand) command).entry;
			item = item2;
		}

		if (item != null) {
			priority = item.priority;
			flags = item.weight;
			action = item.action;

			// An entry with priority 1 runs its action only with flag bit 1 set, and otherwise
			// opens the secondary list. Any other priority runs the action when there is one.
			if (priority == 1) {
				if (action != null && (flags & 1) != 0)
					action.handleEvent(item);
				else
					showItemList(group);
			} else {
				if(action != null)
					action.handleEvent(item);
			}
		}

		return false;
	}

	private boolean handleListCommand(final Command command,
			final List displayable, final ItemGroup group) 
	{
		boolean listEvent;
		boolean resultActive;
		
		MenuEntry menuItem;
		int priority;
		int flags;
		EventHandler action;
		boolean eventHandled;
		
		resultActive = true;
		listEvent = true;

		// For SELECT or the head command, a head entry of priority 2 runs its action when flag 2
		// is set, and only flag 4 lets the selected list entry run too. For example, weight 6 does
		// both, and weight 2 runs only the head action.
		if (command == List.SELECT_COMMAND || command == headCommand) 
		{
			eventHandled = true;

			if ((menuItem = group.headItem) != null) 
			{
				priority = menuItem.priority;
				flags = menuItem.weight;
				action = menuItem.action;

				if (priority == 2) 
				{
					if (action != null && (flags & 2) != 0) {
						action.handleEvent(menuItem);
					}

					// flag 4 lets the selected list entry be handled as well
					eventHandled = (flags & 4) != 0;
				}
			}

			if (eventHandled && (menuItem = group.secondaryAt(displayable
					.getSelectedIndex())) != null) 
			{
				if ((action = menuItem.action) != null) {
					action.handleEvent(menuItem);
				}
				
				// A disabled entry keeps the List on display; an enabled one returns to the
				// screen.
				resultActive = menuItem.enabled;
			}

			if (resultActive) {
				navigator.setCurrentDisplay(screen);
			}
		} 
		else if (command == tailCommand) 
		{
			if ((menuItem = group.tailItem) != null) 
			{
				priority = menuItem.priority;
				flags = menuItem.weight;
				action = menuItem.action;
				
				// A tail entry of priority 3 runs its action only when flag bit 1 is set.
				if (priority == 3 && action != null) {
					if(action != null && (flags & 1) != 0)
						action.handleEvent(menuItem);
				}
				
				resultActive = menuItem.enabled;
			}
			
			if (resultActive) {
				navigator.setCurrentDisplay(screen);
			}
		} else {
			// command was not handled
			listEvent = false;
		}

		return listEvent;
	}

	private void showItemList(final ItemGroup itemGroup) 
	{
		String labelText;

		if ((labelText = itemGroup.label) == null) {
			labelText = "";
		}

		final List list;
		(list = new List(labelText, List.IMPLICIT)).setCommandListener(this);

		MenuEntry headerItem = itemGroup.headItem;
		MenuEntry trailerItem = itemGroup.tailItem;

		// header and tail entries become commands on the list;
		// a header entry with flag 8 is left out
		if (headerItem != null && (headerItem.weight & 8) != 8) {
			headCommand = wrapCommand(headerItem);
			list.addCommand(headCommand);
		}

		if (trailerItem != null) 
		{
			tailCommand = wrapCommand(trailerItem);
			list.addCommand(tailCommand);
		}

		for (int i = 0, count = listItems.size(); i < count; ++i) 
		{
			list.append((String) listItems.elementAt(i), null);
		}
		
		navigator.setCurrentDisplay(list);
	}

}
