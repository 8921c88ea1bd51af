/*
 * Converts amounts between currencies. Its widgets are placed from numbered entries of
 * SettingsStore's layout table, and its currencies come from favourite indexes into
 * CurrencyCache's list. Menu entries start a rate download or open a list to pick a slot's
 * currency; applySelection then stores the choice and refreshes the amounts, rate labels and menu
 * labels. The downloader field marks a running download: startDownload creates it and
 * cancelDownload clears it, while the load callbacks set mode, which paintForeground reads. On
 * becoming visible, the saved amount and slot are restored and the status line is rebuilt; on
 * hiding, they are written back to SettingsStore.
 */
package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One amount field per slot, each tied to a CurrencyRecord. Editing the selected field converts
 * its amount into the other fields by the records' rates. A third slot is handled only when
 * slotCount is exactly 3.
 */
public final class TimeDifferenceScreen extends Screen implements LoadListener, CommandListener {

    /**
     * Number of currency slots, read once from the layout table. updateRateLabels reads slots 0
     * and 1 whatever this value is.
     */
    private static final int slotCount = SettingsStore.INSTANCE.layoutTable[237];

    private NumberInputField[] amountFields = null;
    /**
     * Slot whose field is the conversion source; selectSlot keeps it between 0 and
     * amountFields.length - 1.
     */
    private int selectedIndex = 0;

    private TextField[] labels = new TextField[slotCount];
    private TextField sourceLabel;
    private TextField firstRateLabel;
    private TextField secondRateLabel;

    private MenuEntry firstCurrencyItem;
    private MenuEntry secondCurrencyItem;
    private MenuEntry thirdCurrencyItem;
    private TextPanel summaryText = new TextPanel();
    private SettingsStore resources = null;
    private CurrencyRecord[] currencies = new CurrencyRecord[slotCount];
    public CurrencyCache currencyCache = CurrencyCache.getInstance();
    public DecimalNumber rate = new DecimalNumber();
    public DecimalNumber scratch = new DecimalNumber();
    /**
     * Set by the load callbacks: 2 on start, 3 when ready, and 1 on fallback or cancel.
     */
    private int mode;
    private boolean awaitingChoice;
    private TextBuffer statusBuffer = new TextBuffer(40);
    private TextBuffer popupBuffer = new TextBuffer(40);
    private TextBuffer popupLabel;


    public TimeDifferenceScreen(VodafoneTravelKit voda, BaseMidlet app) {
        super(voda, app);
        new TextBuffer(40);
        popupLabel = new TextBuffer(40);
        iconIndex = 3;
        amountFields = new NumberInputField[slotCount];
        this.resources = SettingsStore.INSTANCE;
        awaitingChoice = false;
        SortedVector pages = currencyCache.getCurrencies();
        int[] layout;
        // Key code that clears a number field, held in a static shared by every NumberInputField.
        NumberInputField.clearKey = (layout = resources.layoutTable)[240];
        int counter = 0;
        Font labelFont = resources.getFont(180);
        Font font2 = resources.getFont(194);
        int align = layout[181];
        for (int idx = 0; idx < slotCount; idx++) {
            // The saved favourite index picks the slot's currency; an index outside the list falls
            // back to the first entry.
            int selectedIdx = resources.getFavoriteIndex(idx);
            // Each slot uses four consecutive layout entries (x, y, width, height). Slot 1, for
            // example, reads label bounds from 186 to 189 and field bounds from 199 to 202.
            int rectBase = (idx << 2);
            if (selectedIdx < 0 || selectedIdx >= pages.size()) {
                selectedIdx = 0;
            }
            currencies[idx] = (CurrencyRecord) pages.elementAt(selectedIdx);
            labels[idx] = new TextField();
            int labelX = layout[182 + rectBase];
            int labelY = layout[183 + rectBase];
            int labelW = layout[184 + rectBase];
            int labelH = layout[185 + rectBase];

            labels[idx].setBounds(labelX, labelY, labelW + 2, labelH);
            labels[idx].align = align;
            int textColor = layout[178];
            labels[idx].setColor(textColor, 0);
            int bgColor = layout[179];
            labels[idx].setColor(bgColor, 1);
            addChild(labels[idx]);
            labels[idx].setText(new StringBuffer().append(currencies[idx].code).append(" :").toString());
            ((Widget) labels[idx]).font = labelFont;
            int fieldX = layout[195 + rectBase];
            int fieldY = layout[196 + rectBase];
            int fieldW = layout[197 + rectBase];
            int fieldH = layout[198 + rectBase];
            amountFields[idx] = new NumberInputField(fieldX, fieldY, fieldW, fieldH, 12, true);
            amountFields[idx].font = font2;
            int c0 = layout[174];
            amountFields[idx].setColor(c0, 0);
            int c1 = layout[175];
            amountFields[idx].setColor(c1, 1);
            int c2 = layout[176];
            amountFields[idx].setColor(c2, 2);
            int c3 = layout[177];
            amountFields[idx].setColor(c3, 3);
            // Precision is a static setting, so each pass sets the same value 3 for all fields.
            NumberInputField.setPrecision(3);
            addChild(amountFields[idx]);
            amountFields[idx].setSelected(true);
            amountFields[idx].listener = this;
        }
        Font font4 = resources.getFont(207);
        // Three labels at layout entries 208 to 219 show the rate summary: the source unit, then
        // the rate to slot 1 and, with three slots, to slot 2.
        TextField[] diffLabels = new TextField[3];
        for (int idx = 0; idx < diffLabels.length; idx++) {
            int rectBase = (idx << 2);
            int diffX = layout[208 + rectBase];
            int diffY = layout[209 + rectBase];
            int diffW = layout[210 + rectBase];
            int diffH = layout[211 + rectBase];
            diffLabels[idx] = new TextField();
            diffLabels[idx].setBounds(diffX, diffY, diffW, diffH);
            diffLabels[idx].font = font4;
            addChild(diffLabels[idx]);
        }
        sourceLabel = diffLabels[0];
        firstRateLabel = diffLabels[1];
        secondRateLabel = diffLabels[2];
        Font summaryFont = resources.getFont(220);
        int gap = layout[221];
        int panelY = layout[222];
        int panelW = layout[223];
        int panelH = layout[224];
        summaryText.setBounds(gap, panelY, panelW, panelH);
        summaryText.setFont(summaryFont);
        addChild(summaryText);
        // updateCommandLabels dereferences firstCurrencyItem and secondCurrencyItem, which are
        // assigned in buildScreen.
        updateCommandLabels();
        return;
    }

    private void updateRateLabels() {
        StringBuffer codeBuffer = new StringBuffer();
        String codeA = "";
        codeBuffer.append(currencies[0].code);
        String codeFrom = codeBuffer.toString();
        codeBuffer.delete(0, codeBuffer.length());
        codeBuffer.append(currencies[1].code);
        String codeTo = codeBuffer.toString();
        codeBuffer.delete(0, codeBuffer.length());
        if (slotCount == 3) {
            codeBuffer.append(currencies[2].code);
            codeA = codeBuffer.toString();
        }
        // The rate from slot 0 to slot 1 is the ratio of their rates, rounded to 3 decimals. Rates
        // 2 and 3 give 1 unit of slot 0 = 1.5 units of slot 1.
        currencies[1].rate.divide(currencies[0].rate, rate);
        rate.roundToScale(3);
        // The decimal point is shown as the character getDecimalSeparator returns, the same one
        // onVisibilityChanged gives NumberInputField for typing.
        String scaled = rate.toString().replace('.', resources.getDecimalSeparator());
        String rate1Text = new StringBuffer().append("1 ").append(codeFrom).toString();
        sourceLabel.setText(rate1Text);
        String rate2Text = new StringBuffer().append("  = ").append(scaled).append(" ").append(codeTo).toString();
        firstRateLabel.setText(rate2Text);
        if (slotCount == 3) {
            currencies[2].rate.divide(currencies[0].rate, rate);
            rate.roundToScale(3);
            String replaced = rate.toString().replace('.', resources.getDecimalSeparator());
            String rate3Text = new StringBuffer().append("  = ").append(replaced).append(" ").append(codeA).toString();
            secondRateLabel.setText(rate3Text);
        }
    }

    private void updateAmounts(boolean clear) {
        int selected = selectedIndex;
        NumberInputField field = amountFields[selected];
        // An empty selected field clears every other field instead of converting.
        if (field.text.length() == 0) {
            for (int idx = 0; idx < slotCount; idx++) {
                if (idx != selected) {
                    amountFields[idx].clearText();
                    if (clear) {
                        amountFields[idx].requestRepaint();
                    }
                }
            }
        } else {
            DecimalNumber rateSelected = currencies[selected].rate;

            DecimalNumber a = new DecimalNumber();
            DecimalNumber b = new DecimalNumber();
            for (int idx = 0; idx < slotCount; idx++) {
                if (idx != selected) {
                    // Each other field gets amount × its rate ÷ the selected rate. With a selected
                    // rate of 2, a target rate of 3 and an amount of 10, the result is 15.
                    DecimalNumber scaledRate = field.getValue();
                    scaledRate.multiply(currencies[idx].rate, scaledRate, rate, scratch);
                    // A zero product is set to ZERO without dividing.
                    if (scaledRate.isEqual(DecimalNumber.ZERO, a, b)) {
                        scaledRate.copyFrom(DecimalNumber.ZERO);
                    } else {
                        scaledRate.divide(rateSelected, scaledRate);
                    }
                    amountFields[idx].setValue(scaledRate);
                    if (clear) {
                        amountFields[idx].requestRepaint();
                    }
                }
            }
        }
    }

    public final void applySelection(int itemIndex, int slot) {
        // The favourite index is saved before the lookup. An index outside the list is therefore
        // still stored, while the slot keeps its current currency.
        resources.setFavoriteIndex(slot, itemIndex);
        SortedVector pages = currencyCache.getCurrencies();
        CurrencyRecord record;
        try {
            record = (CurrencyRecord) pages.elementAt(itemIndex);
        } catch (Exception e) {
            return;
        }
        currencies[slot] = record;
        labels[slot].setText(new StringBuffer().append(record.code).append(":").toString());
        // Amounts, rate labels and menu labels all depend on currencies[slot].
        updateAmounts(false);
        updateRateLabels();
        updateCommandLabels();
        return;
    }

    public final void onShow() {
        currencyCache.stop();
        return;
    }

    public final void buildScreen() {
        super.buildScreen();
        // Ids 12289 to 12292 are dispatched in handleEvent: the download, then one currency picker
        // per slot, with the third only when there are three slots. Picker labels start empty and
        // are filled by updateCommandLabels.
        MenuEntry cmd1 = new MenuEntry(12289, SettingsStore.getString(301), 4, 1);
        cmd1.action = this;
        commandSet.handleCommand(cmd1);
        MenuEntry cmd2 = new MenuEntry(12290, "", 3, 2);
        cmd2.action = this;
        firstCurrencyItem = cmd2;
        commandSet.handleCommand(cmd2);
        MenuEntry cmd3 = new MenuEntry(12291, "", 3, 2);
        cmd3.action = this;
        secondCurrencyItem = cmd3;
        commandSet.handleCommand(cmd3);
        if (slotCount == 3) {
            MenuEntry cmd4 = new MenuEntry(12292, "", 3, 2);
            cmd4.action = this;
            thirdCurrencyItem = cmd4;
            commandSet.handleCommand(cmd4);
        }
        addSettingsCommand(commandSet);
        addHelpCommand(commandSet);
        addAboutCommand(commandSet);
        return;
    }

    private void updateCommandLabels() {
        String prefix = SettingsStore.getString(115);
        firstCurrencyItem.label = new StringBuffer().append(prefix).append(" ").append(currencies[0].code).toString();
        secondCurrencyItem.label = new StringBuffer().append(prefix).append(" ").append(currencies[1].code).toString();
        // thirdCurrencyItem stays null unless buildScreen added it.
        if (thirdCurrencyItem != null && slotCount == 3) {
            thirdCurrencyItem.label = new StringBuffer().append(prefix).append(" ").append(currencies[2].code).toString();
        }
        return;
    }

    public final void handleEvent(MenuEntry event) {
        switch (event.id) {
            // 502 ends by cancelling any running download.
            case 502:
                break;
            case 12289: {
                startDownload();
                return;
            }
            case 12290: {
                int sel = resources.getFavoriteIndex(0);
                awaitingChoice = true;
                // The list opens at this slot's saved favourite index.
                showPanel(createSelector(), 0, sel, 119);
                return;
            }
            case 12291: {
                int sel = resources.getFavoriteIndex(1);
                awaitingChoice = true;
                showPanel(createSelector(), 1, sel, 119);
                return;
            }
            case 12292:
                if (slotCount == 3) {
                    int sel = resources.getFavoriteIndex(2);
                    awaitingChoice = true;
                    showPanel(createSelector(), 2, sel, 119);
                }
                return;
            default:
                super.handleEvent(event);
                return;
        }
        cancelDownload();
        return;
    }

    private ScrollList createSelector() {
        ScrollList list = new ScrollList();
        list.setModel(currencyCache.getCurrencies(), CurrencyRecord.INSTANCE);
        return list;
    }

    /**
     * A non-null downloader means a download is running, so a second request does nothing. Always
     * returns false.
     */
    private synchronized boolean startDownload() {
        if (downloader == null) {
            showProgress(SettingsStore.getString(120));
            downloader = new Downloader(currencyCache, this, true);
            String url = SettingsStore.getCurrencyUrl();
            downloader.setUrl(url);
            downloader.start();
        }
        return false;
    }

    public final void onProgressCancel() {
        cancelDownload();
        return;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Only the shared cancel command is handled, and it also removes that command from the
        // midlet.
        if (command == MainScreen.cancelCommand) {
            cancelDownload();
            midlet.removeCancelCommand();
        }
        return;
    }

    /**
     * Clearing downloader lets startDownload begin a new download.
     */
    private synchronized void cancelDownload() {
        // With no download running nothing happens, so repeated cancels do nothing.
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
            System.gc();
            requestRepaint();
        }
        return;
    }

    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            NumberInputField.decimalSeparator = resources.getDecimalSeparator();
            // selectSlot maps an out-of-range saved index to 0.
            selectSlot(resources.selectedIndex);
            int last = selectedIndex;
            // Only the selected field gets the saved amount; refreshStatus then recomputes the
            // others from it.
            amountFields[last].text = resources.converterAmount;
            setFocus(amountFields[last]);
            refreshStatus();
            currencyCache.attachListener(this);
        } else {
            int last = selectedIndex;
            // Saved so the next show restores the amount and the focus to the same slot.
            resources.converterAmount = amountFields[last].text;
            resources.selectedIndex = last;

            // The listener is detached on hide only while keyHandled is set, and the flag is then
            // reset.
            if (keyHandled) {
                currencyCache.detachListener();
                keyHandled = false;
            }
        }
        return;
    }

    public final boolean onKeyPress(int keyCode, int action) {
        // -5 is the select key
        if (awaitingChoice && keyCode == -5) {
            awaitingChoice = false;
        }
        return super.onKeyPress(keyCode, action);
    }

    public final boolean onChildEvent(Widget child, int id) {
        boolean found = false;
        // Event 1 selects the field's slot, and 101 converts the other amounts again with
        // repaints. Event 3 opens the currency list for the selected slot, which may differ from
        // the field that sent it. The method returns true only when the child is one of the amount
        // fields.
        if (id == 3 || id == 1 || id == 101) {
            int idx = 0;
            while (!found && idx < amountFields.length) {
                if (found = amountFields[idx] == child) {
                    if (id == 1) {
                        selectSlot(idx);
                    } else if (id == 101) {
                        updateAmounts(true);
                    } else if (id == 3) {
                        int slot = selectedIndex;
                        int cityIndex = resources.getFavoriteIndex(slot);
                        showPanel(createSelector(), slot, cityIndex, 119);
                        requestRepaint();
                    }
                }
                ++idx;
            }
        }
        return found;
    }

    public final void paintForeground(Graphics graphics, Rect rect) {
        super.paintForeground(graphics, rect);
        // Mode 2 with no downloader draws a centred dialog that leaves 7 pixels on each side.
        if (mode == 2 && downloader == null) {
            popupBuffer.setText(SettingsStore.getString(121));
            SettingsStore.drawProgressDialog(graphics, getWidth() >> 1, getHeight() >> 1, getWidth() - 14, font, popupBuffer, null, popupLabel, 0, 0);
        }
        return;
    }

    private void selectSlot(int index) {
        if (index >= 0 && index < amountFields.length) {
            selectedIndex = index;
        } else {
            selectedIndex = 0;
        }
        return;
    }

    public final void onTimeout() {
        requestRepaint();
        InfoDialog popup = new InfoDialog(SettingsStore.getString(133), SettingsStore.getString(246));
        pushChild(popup);
        return;
    }

    public final void onFailure(Throwable error) {
        // Any failure other than Downloader.canceledException shows an error dialog; a cancel
        // returns to mode 1.
        if (error == null || error != Downloader.canceledException) {
            InfoDialog error2 = new InfoDialog("", SettingsStore.getString(133));
            pushChild(error2);
        } else {
            mode = 1;
            requestRepaint();
        }
        return;
    }

    public final String getImageName() {
        return ImagePaths.imagePaths[3];
    }

    public final String getHelpText() {
        return SettingsStore.getString(140);
    }

    public final void onStart() {
        mode = 2;
        requestRepaint();
        return;
    }

    public final void onReady() {
        mode = 3;
        refreshStatus();
        return;
    }

    public final void onFallback() {
        mode = 1;
        requestRepaint();
        return;
    }

    private synchronized void refreshStatus() {
        // Conversion and rate labels are refreshed before the status text so one repaint shows
        // them all.
        updateAmounts(false);
        updateRateLabels();
        try {
            long updated = currencyCache.lastUpdated;
            statusBuffer.setText(SettingsStore.getString(103));
            statusBuffer.appendText(": ");
            // The status reads the label, ": ", then the day and month of the last update, or a
            // fixed text when the timestamp is 0 or less.
            if (updated > 0L) {
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                now.setTime(updated);
                calendar.setTime(now);
                // Fields 5 and 2 are Calendar.DAY_OF_MONTH and Calendar.MONTH, so the month is
                // 0-based.
                int day = calendar.get(5);
                int month = calendar.get(2);
                resources.writeDate(statusBuffer, day, month, -1, false);
            } else {
                statusBuffer.appendText(SettingsStore.getString(134));
            }
        } catch (Exception e) {
        }
        summaryText.setText(statusBuffer.toString());
        requestRepaint();
        return;
    }
}
