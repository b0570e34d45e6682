/*
 * Exercises the two-spinner converter against the local rates server. Setup opens the screen and
 * waits until its content layout turns visible, which marks the rates as loaded. Tests then pick
 * currencies, press keypad buttons and read the two amount fields. Each helper runs the main
 * looper afterwards, so selection callbacks and text updates have landed before any assertion.
 * Expected values follow the USD table, in which 100 USD is 92 EUR.
 */
package coconut.apps.currencyconverterpro;

import static coconut.apps.currencyconverterpro.TestSupport.dataFile;
import static coconut.apps.currencyconverterpro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer rates;
    private MainActivity activity;

    @Before
    public void openWithRates() throws Exception {
        rates = TestSupport.startRates();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.linearContent).getVisibility() == View.VISIBLE);
    }

    @After
    public void stopRates() {
        rates.stop(0);
    }

    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        // Clicks can post work to the main looper, so this pass flushes that work before anything
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int spinner, String code) {
        Spinner view = activity.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (((Currency) view.getItemAtPosition(i)).getCode().equals(code)) {
                view.setSelection(i);
            }
        }
        // A spinner selection reaches its listener through the looper, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int id) {
        // Reads through the decor view so that any id in the window can be found.
        return TestSupport.text(activity.getWindow().getDecorView(), id);
    }

    private String code(int spinner) {
        return ((Currency) ((Spinner) activity.findViewById(spinner)).getSelectedItem()).getCode();
    }

    @Test
    public void convertsTypedAndCalculatedAmounts() {
        // The starting selections are checked by position only.
        assertEquals(47, ((Spinner) activity.findViewById(R.id.spinConvertFrom)).getSelectedItemPosition());
        assertEquals(151, ((Spinner) activity.findViewById(R.id.spinConvertTo)).getSelectedItemPosition());
        choose(R.id.spinConvertFrom, "USD");
        choose(R.id.spinConvertTo, "EUR");
        // Typed digits convert as they arrive: 100 × 0.92 = 92, shown without decimals because the
        // result is whole.
        press(R.id.button1, R.id.button0, R.id.button0);
        assertEquals("92", shown(R.id.txtConvertTo));

        // The result 2 × 3 = 6 replaces the typed amount and converts to 6 × 0.92 = 5.52.
        press(R.id.btnClear, R.id.button2, R.id.buttonMulti, R.id.button3, R.id.buttonEqual);
        assertEquals("6", shown(R.id.txtConvertFrom));
        assertEquals("5.52", shown(R.id.txtConvertTo));

        // Backspace turns 12 into 1, and removing the last remaining digit shows 0 rather than an
        // empty field.
        press(R.id.btnClear, R.id.button1, R.id.button2, R.id.btnBackspace);
        assertEquals("1", shown(R.id.txtConvertFrom));
        press(R.id.btnBackspace);
        assertEquals("0", shown(R.id.txtConvertFrom));
        press(R.id.button7, R.id.btnClear);
        assertEquals("0", shown(R.id.txtConvertFrom));
        assertEquals("0", shown(R.id.txtConvertTo));

        // Where the comma is the decimal mark, a calculated 0,25 still converts.
        Locale.setDefault(Locale.GERMANY);
        press(R.id.button1, R.id.buttonDivide, R.id.button4, R.id.buttonEqual);
        // 1 / 4 = 0.25, and 0.25 × 0.92 = 0.23, which is shown with a comma in this locale.
        assertEquals("0,23", shown(R.id.txtConvertTo));
    }

    @Test
    public void rotateSwapsTheCurrencies() {
        choose(R.id.spinConvertFrom, "USD");
        choose(R.id.spinConvertTo, "EUR");
        // Rotate swaps the two spinner selections.
        press(R.id.btnRotate);
        assertEquals("EUR", code(R.id.spinConvertFrom));
        assertEquals("USD", code(R.id.spinConvertTo));
    }

    @Test
    public void shareSendsTheConversionAndRefusesZero() {
        // With the starting amount of 0, share shows a toast and starts nothing.
        press(R.id.btnShowCurrencyBase);
        assertEquals("Your value must be greater 0!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        choose(R.id.spinConvertFrom, "USD");
        choose(R.id.spinConvertTo, "EUR");
        press(R.id.button1, R.id.button0, R.id.button0, R.id.btnShowCurrencyBase);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text carries both amounts as doubles, hence 100.0 and 92.0 rather than the
        // displayed 92.
        assertEquals("USD:100.0>>>EUR:92.0", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshFetchesAndShowsTheUpdateTime() throws Exception {
        // Deleting the stored rates lets the check below prove that refresh writes them again.
        // Resetting the toasts keeps an earlier toast from ending the wait.
        dataFile(activity).delete();
        ShadowToast.reset();
        RoboMenuItem refresh = new RoboMenuItem(R.id.action_refresh);
        activity.onOptionsItemSelected(refresh);
        // While the fetch runs, the menu item shows a ProgressBar as its action view, and success
        // clears it.
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        idleUntil(() -> "Updated!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Updated!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.txtTimeUpdate).startsWith("Last update "));
        assertTrue(dataFile(activity).exists());
        assertNull(refresh.getActionView());

        // A failed request stops the progress too.
        rates.stop(0);
        // A fresh menu item lets the failing request's progress be tracked separately from the
        // first one.
        RoboMenuItem failing = new RoboMenuItem(R.id.action_refresh);
        activity.onOptionsItemSelected(failing);
        idleUntil(() -> failing.getActionView() == null);
        assertNull(failing.getActionView());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // clickMenuItem goes through the activity's own menu handling. With no network, refresh
        // shows its toast at once.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(activity.getString(R.string.title_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheFeedbackMail() {
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // The mail intent sits inside a chooser, and its address is the scheme-specific part of
        // the data URI.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void appStoreExtraOpensThatAddressInstead() {
        // An app_store extra makes the screen open that address and leave the spinners without an
        // adapter.
        Intent intent = new Intent(activity, MainActivity.class).putExtra("app_store", "https://store.example/app");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent view = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://store.example/app", view.getDataString());
        assertNull(((Spinner) opened.findViewById(R.id.spinConvertFrom)).getAdapter());
    }
}
