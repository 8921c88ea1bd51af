/*
 * Tests the converter tab: typed amounts convert with the bundled rates, picking another currency
 * converts with its rate, and an update fetches rates from the stub content server. The update
 * test then makes a second update fail and checks that the fetched rate stays in CurrencyCache.
 * Rates are read through CurrencyCache's currency list, located by code.
 */
package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.CurrencyCache;
import unnamed.CurrencyRecord;
import unnamed.InfoDialog;
import unnamed.NumberInputField;
import unnamed.ScrollList;
import unnamed.SettingsStore;
import unnamed.TimeDifferenceScreen;

/** The Currency tab: converting, choosing a currency and updating the rates. */
public class CurrencyTest {

    @Test
    public void typingConvertsAndAPickedCurrencyConvertsWithItsRate() throws Exception {
        Phone.firstRun();
        TimeDifferenceScreen converter = (TimeDifferenceScreen) Phone.tab(TimeDifferenceScreen.class);
        // Read reflectively, one field per currency shown on the converter.
        NumberInputField[] fields = (NumberInputField[]) Phone.field(converter, "amountFields");
        Phone.press("100");
        // src/main/data/Currency.txt: USD 1, GBP 0.79, JPY 150
        assertEquals("100", fields[0].text);
        // With rates relative to USD, 100 gives 100 × 0.79 = 79 and 100 × 150 = 15000.
        assertEquals("79", fields[1].text);
        assertEquals("15000", fields[2].text);

        // The label joins the command text with the code of the currency it would replace.
        Phone.choose(SettingsStore.getString(115) + " GBP");
        Phone.await(ScrollList.class);
        // Two presses of key 3 move the picker, which is sorted by display name, to the E entries.
        Phone.press("33");
        Phone.choose(SettingsStore.getString(79));
        Phone.await(null);
        // The first currency under E is Egypt's pound, 48 to the dollar.
        assertEquals("EGP", currency(SettingsStore.INSTANCE.getFavoriteIndex(1)).code);
        Phone.press("100");
        // 100 dollars at 48 gives 4800 in the second field.
        assertEquals("4800", fields[1].text);
        assertTrue(labels().contains(SettingsStore.getString(115) + " EGP"));
    }

    @Test
    public void updateBringsTheStandInsRatesAndKeepsThem() throws Exception {
        Phone.firstRun();
        Phone.tab(TimeDifferenceScreen.class);
        // The stub is stopped in finally, so a failed wait does not leave its process running.
        ContentServer.start();
        try {
            Phone.choose(SettingsStore.getString(301));
            Phone.waitFor(new Phone.Condition() {
                public boolean holds() {
                    // Passes once no dialog covers the tab and JPY shows the stub's rate of 149.5.
                    return Phone.top() == null && "149.5".equals(currency(jpy()).getRateText());
                }
            });
        } finally {
            ContentServer.stop();
        }
        // The fetched rates must have been saved to one of two record stores.
        String[] stores = RecordStore.listRecordStores();
        assertTrue(java.util.Arrays.asList(stores).toString(),
                java.util.Arrays.asList(stores).contains("currency0")
                || java.util.Arrays.asList(stores).contains("currency1"));

        // With the stub stopped, HTTP now goes to port 1 on the local host and the update fails
        // with an InfoDialog. The assertion checks that the failure kept the earlier rate.
        ContentServer.useProxy(1);
        Phone.choose(SettingsStore.getString(301));
        Phone.await(InfoDialog.class);
        assertEquals("149.5", currency(jpy()).getRateText());
    }

    private static int jpy() {
        Vector all = CurrencyCache.getInstance().getCurrencies();
        for (int i = 0; i < all.size(); i++) {
            if (((CurrencyRecord) all.elementAt(i)).code.equals("JPY")) {
                return i;
            }
        }
        // Returns -1 when JPY is missing, and currency(-1) then throws.
        return -1;
    }

    private static CurrencyRecord currency(int index) {
        return (CurrencyRecord) CurrencyCache.getInstance().getCurrencies().elementAt(index);
    }

    private static Vector labels() {
        Vector labels = new Vector();
        Vector commands = Phone.commands(Phone.current());
        for (int i = 0; i < commands.size(); i++) {
            labels.addElement(((Command) commands.elementAt(i)).getLabel());
        }
        return labels;
    }
}
