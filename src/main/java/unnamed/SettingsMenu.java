/*
 * Drives a two-level settings menu on the MIDlet's display: a main list of categories and, for the
 * chosen category, a list of options with the current value preselected. commandAction handles
 * both lists and tells them apart by the Displayable that sent the command. A choice in a sublist
 * writes straight to SettingsStore and marks the session as changed. Leaving the main list saves
 * the preferences once if anything changed and returns to the screen given to show; commands
 * arrive only from the lists that show and showSettingsList build.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Settings menu.
 */
public final class SettingsMenu implements CommandListener {

    private String[] items = null;
    private List mainMenu, subMenu;
    /**
     * Displayable to return to when the menu is left.
     */
    private Displayable previousDisplay;
    private BaseMidlet midlet;
    private boolean changed;
    private int menuIndex;
    private final Command selectCommand;
    private final Command backCommand;
    private final Command exitCommand;

    public SettingsMenu() {
        // The category names from this string range are both the main list entries and the sublist
        // titles, indexed by menu position.
        items = SettingsStore.getStringRange(123, 126);
        String cmndLabel = SettingsStore.getString(79);
        selectCommand = new Command(cmndLabel, Command.SCREEN, 0);
        cmndLabel = SettingsStore.getString(82);
        backCommand = new Command(cmndLabel, Command.BACK, 1);
        cmndLabel = SettingsStore.getString(83);
        exitCommand = new Command(cmndLabel, Command.BACK, 1);
    }

    public final void show(final Displayable previousDisplay, final BaseMidlet midlet) {
        this.previousDisplay = previousDisplay;
        this.midlet = midlet;
        // Each call to show starts a fresh session: changed is cleared and a new main list is
        // built.
        changed = false;
        mainMenu = new List(SettingsStore.getString(64),
                List.IMPLICIT, items, null);
        mainMenu.setSelectCommand(selectCommand);
        mainMenu.addCommand(exitCommand);
        mainMenu.setCommandListener(this);
        setDisplay(mainMenu);
    }

    private synchronized void showSettingsList(final int menuIndex) {
        int i = 0;
        String[] options = null;
        this.menuIndex = menuIndex;
        switch (menuIndex) {
            case 0:
                options = SettingsStore.getStringRange(65, 69);
                this.menuIndex = 0;
                i = SettingsStore.INSTANCE.timeFormat;
                break;
            case 1:
                options = SettingsStore.getStringRange(70, 74);
                i = SettingsStore.INSTANCE.dateStyle;
                break;
            case 2:
                options = SettingsStore.getStringRange(95, 96);
                // The Celsius flag shows as option 1 when set and option 0 otherwise, and
                // commandAction maps it back the same way.
                i = SettingsStore.INSTANCE.celsius ? 1 : 0;
                break;
            case 3:
                options = SettingsStore.getStringRange(116, 118);
                i = SettingsStore.INSTANCE.separatorStyle;
                break;
        }
        // menuIndex must be 0 to 3; any other value leaves options null and the selected index 0.
        subMenu = new List(items[this.menuIndex], List.IMPLICIT, options, null);
        subMenu.setSelectedIndex(i, true);
        subMenu.setSelectCommand(selectCommand);
        subMenu.addCommand(backCommand);
        subMenu.setCommandListener(this);
        setDisplay(subMenu);
    }

    public final void commandAction(Command cmd, final Displayable disp) {
        // The sublist is checked first, and any command from it, Back included, returns to the
        // main list with its category reselected.
        if (subMenu == disp) {
            if ((cmd == selectCommand) || (cmd == List.SELECT_COMMAND)) {
                // changed is set on any selection, even when the chosen value equals the current
                // one.
                changed = true;
                switch (menuIndex) {
                    case 0:
                        SettingsStore.INSTANCE.setTimeFormat(subMenu.getSelectedIndex());
                        break;
                    case 1:
                        SettingsStore.INSTANCE.setDateStyle(subMenu.getSelectedIndex());
                        break;
                    case 2:
                        SettingsStore.INSTANCE.celsius = (subMenu.getSelectedIndex() == 1);
                        break;
                    case 3:
                        SettingsStore.INSTANCE.setSeparatorStyle(subMenu.getSelectedIndex());
                        break;
                }
            }
            // Return to the main settings list.
            mainMenu.setSelectedIndex(menuIndex, true);
            setDisplay(mainMenu);
        } else {
            if ((cmd == List.SELECT_COMMAND) || (cmd == selectCommand)) {
                showSettingsList(mainMenu.getSelectedIndex());
            } else {
                // Any other main-list command, such as Exit, saves at most once per session.
                if (changed) {
                    SettingsStore.INSTANCE.savePrefs();
                }
                setDisplay(previousDisplay);
            }
        }
    }

    private void setDisplay(Displayable displayable) {
        if (midlet != null) {
            midlet.setCurrentDisplay(displayable);
        }
    }
}
