/*
 * Checks the currency picker. It needs the converter's stored rates to list anything, starts from
 * the converter's saved choice, and caps the choice at ten. When the picker is left, it saves the
 * choice to shared preferences and broadcasts that the choice changed. The helpers look rows up by
 * code because the picker orders currencies its own way.
 */
package coconut.apps.currencyconverterpro;

import static coconut.apps.currencyconverterpro.TestSupport.dataFile;
import static coconut.apps.currencyconverterpro.TestSupport.idleUntil;
import static coconut.apps.currencyconverterpro.TestSupport.row;
import static coconut.apps.currencyconverterpro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListCurrencyActivityTest {

    /**
     * Returns -1 when the code is not listed. Passed on to row(), that finds no holder and fails
     * there.
     */
    static int position(ListCurrencyActivity activity, String code) {
        for (int i = 0; i < activity.currencyItems.size(); i++) {
            if (activity.currencyItems.get(i).getCode().equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private boolean checked(ListCurrencyActivity activity, String code) {
        // Reads the checkbox on the bound row view, so the result reflects what the adapter drew.
        return ((CheckBox) row(activity.currencyList, position(activity, code)).findViewById(R.id.cbCurrency)).isChecked();
    }

    @Test
    public void picksUpToTenCurrenciesAndSavesTheChoice() throws Exception {
        HttpServer rates = TestSupport.startRates();
        // Running the converter first stores rates and its default seven-currency choice for the
        // picker to read. The server is then stopped, so the picker works only from stored data.
        ConverterActivity converter = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        idleUntil(() -> dataFile(converter).exists());
        rates.stop(0);

        ActivityController<ListCurrencyActivity> controller = Robolectric.buildActivity(ListCurrencyActivity.class).setup();
        ListCurrencyActivity activity = controller.get();
        assertEquals(activity.getString(R.string.title_list_currency), activity.getSupportActionBar().getTitle());
        // Every listed currency appears, not only the chosen ones.
        assertEquals(155, activity.adapter.getItemCount());
        int chf = position(activity, "CHF");
        assertEquals("Swiss Franc", text(row(activity.currencyList, chf), R.id.txtCountry));
        assertTrue(checked(activity, "EUR"));
        assertFalse(checked(activity, "CHF"));

        // A tap unchecks a saved one; the eleventh pick is refused.
        row(activity.currencyList, position(activity, "VND")).performClick();
        assertFalse(checked(activity, "VND"));
        // Seven defaults minus VND leaves six, and these four picks bring the choice to ten.
        for (String code : new String[]{"CHF", "CAD", "AUD", "SEK"}) {
            row(activity.currencyList, position(activity, code)).performClick();
        }
        // This eleventh pick leaves NOK unchecked and shows the count in a toast.
        row(activity.currencyList, position(activity, "NOK")).performClick();
        assertFalse(checked(activity, "NOK"));
        assertEquals("(10/10) currencies selected. Please remove a currency before adding another.",
                ShadowToast.getTextOfLatestToast());

        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The home-as-up item finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        // The broadcast and the saved choice are checked only after pause and stop have run.
        controller.pause().stop();
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("UPDATE_LIST_CURRENCIES", broadcast.getAction());
        // The choice is saved as a JSON array under json_list_sorted_data, in the preferences file
        // named after the package.
        List<?> saved = new Gson().fromJson(activity.getSharedPreferences(activity.getPackageName(), 0)
                .getString("json_list_sorted_data", ""), List.class);
        assertEquals(10, saved.size());
    }

    @Test
    public void listsNothingWithoutStoredRatesOrChoice() {
        ListCurrencyActivity activity = Robolectric.buildActivity(ListCurrencyActivity.class).setup().get();
        // With neither stored rates nor a saved choice, the list stays empty instead of failing.
        assertEquals(0, activity.adapter.getItemCount());
    }
}
