/*
 * Drives ConverterActivity through Robolectric with a new local rates server for each test. Each
 * test builds the screen, waits on the main looper until the fetched rates reach data.txt, then
 * taps calculator keys or rows and reads the bound row text back. The expected figures follow from
 * the table's USD-based quotes; for example, 10 USD shows as 1515 JPY and 9.2 EUR. A change to the
 * table or to the formatting therefore shifts many assertions at once.
 */
package coconut.apps.currencyconverterpro;

import static coconut.apps.currencyconverterpro.TestSupport.amount;
import static coconut.apps.currencyconverterpro.TestSupport.dataFile;
import static coconut.apps.currencyconverterpro.TestSupport.idleUntil;
import static coconut.apps.currencyconverterpro.TestSupport.row;
import static coconut.apps.currencyconverterpro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {
    /**
     * answerThatIsNotUsdBasedIsRefused replaces this server partway through, so stopRates always
     * stops whichever server is currently running.
     */
    private HttpServer rates;

    @Before
    public void startRates() throws Exception {
        // Every test binds the same port, so stopRates must run before the next test can start its
        // server.
        rates = TestSupport.startRates();
    }

    @After
    public void stopRates() {
        rates.stop(0);
    }

    /** Opens the screen and waits for the first launch's rates to be stored. */
    private ConverterActivity open() throws Exception {
        // setup() takes the activity through the whole lifecycle up to resumed before the wait
        // starts.
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        idleUntil(() -> dataFile(activity).exists());
        return activity;
    }

    private void press(ConverterActivity activity, int... keys) {
        for (int key : keys) {
            // performClick runs the key's listener synchronously, so the display can be read
            // straight afterwards.
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void firstLaunchShowsDefaultsAndStoresFetchedRatesOnce() throws Exception {
        ConverterActivity activity = open();
        // The default list and its order on a first launch.
        String[] codes = {"USD", "JPY", "EUR", "GBP", "INR", "BDT", "VND"};
        assertEquals(codes.length, activity.adapter.getItemCount());
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], text(row(activity.currencyList, i), R.id.txtCode));
        }
        assertEquals("Japanese Yen", text(row(activity.currencyList, 1), R.id.txtName));
        // getCreatedFromResId tells which drawable resource the base flag was loaded from.
        assertEquals(R.drawable.flag_usd, shadowOf(activity.flagImage.getDrawable()).getCreatedFromResId());
        assertEquals("0", activity.display.getText().toString());
        String stored = new String(Files.readAllBytes(dataFile(activity).toPath()));
        // These substring checks assume the stored JSON is written without spaces after its
        // colons.
        assertTrue(stored.contains("\"source\":\"USD\"") && stored.contains("\"USDEUR\":0.92"));

        // A later launch keeps the stored rates and fetches nothing.
        Files.writeString(dataFile(activity).toPath(), "{\"source\":\"USD\",\"quotes\":{\"USDEUR\":2}}");
        Robolectric.buildActivity(ConverterActivity.class).setup().get();
        // Nothing may be fetched here, so the test waits a fixed second instead of waiting for a
        // condition. A fetch within that second would overwrite the file with the server's USDEUR
        // 0.92.
        TestSupport.idleFor(1000);
        assertEquals("{\"source\":\"USD\",\"quotes\":{\"USDEUR\":2}}",
                new String(Files.readAllBytes(dataFile(activity).toPath())));
    }

    @Test
    public void withoutNetworkToastsNotConnected() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the screen must show its toast during setup, before any request
        // is made, so no looper wait is needed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        assertEquals(activity.getString(R.string.title_not_connected), ShadowToast.getTextOfLatestToast());
        assertFalse(dataFile(activity).exists());
    }

    @Test
    public void answerThatIsNotUsdBasedIsRefused() throws Exception {
        rates.stop(0);
        // The table quotes EUR at 1 and USD at 1.09. The screen must reject this answer and write
        // nothing.
        rates = TestSupport.startRates("EUR 1\nUSD 1.09\n");
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        idleUntil(() -> "Update failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Update failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(dataFile(activity).exists());
    }

    @Test
    public void calculatorComputesBaseAmountAndConvertsEveryRow() throws Exception {
        ConverterActivity activity = open();
        // Tapping the display opens the calculator, and equals closes it again.
        activity.display.performClick();
        assertEquals(View.VISIBLE, activity.linearCalculator.getVisibility());

        press(activity, R.id.btn1, R.id.btn0, R.id.btnEqual);
        assertEquals(View.GONE, activity.linearCalculator.getVisibility());
        assertEquals("10", activity.display.getText().toString());
        assertEquals(10, amount(row(activity.currencyList, 0)), 0);
        // 10 USD showing as 1515 JPY means the JPY rate is 151.5. EUR shows 9.2 at 0.92 in the
        // same way.
        assertEquals(1515, amount(row(activity.currencyList, 1)), 1e-6);
        assertEquals(9.2, amount(row(activity.currencyList, 2)), 1e-6);

        // Each equals starts a new expression rather than appending to the shown result, so 12 + 3
        // gives 15, not 1012 + 3.
        press(activity, R.id.btn1, R.id.btn2, R.id.btnPlus, R.id.btn3, R.id.btnEqual);
        assertEquals("15", activity.display.getText().toString());
        // A second operator replaces the first.
        press(activity, R.id.btn1, R.id.btn2, R.id.btnPlus, R.id.btnMinus, R.id.btn3, R.id.btnEqual);
        // Trace: 12, then minus 3, gives 9.
        assertEquals("9", activity.display.getText().toString());
        // Operators apply from left to right: 2 × 4 = 8, then 8 / 8 = 1.
        press(activity, R.id.btn2, R.id.btnMulti, R.id.btn4, R.id.btnDivide, R.id.btn8, R.id.btnEqual);
        assertEquals("1", activity.display.getText().toString());
        // At most five decimals.
        press(activity, R.id.btn1, R.id.btnDot, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6);
        // The typed 1.123456 keeps only 1.12345.
        assertEquals("1.12345", activity.display.getText().toString());

        // Where the comma is the decimal mark, amounts still read back as they are shown.
        Locale.setDefault(Locale.GERMANY);
        // After equals, 1.5 shows with five decimals and a dot. JPY reads 1.5 × 151.5 = 227.25.
        press(activity, R.id.btnClearAll, R.id.btn1, R.id.btnDot, R.id.btn5, R.id.btnEqual);
        assertEquals("1.50000", activity.display.getText().toString());
        assertEquals(227.25, amount(row(activity.currencyList, 1)), 1e-6);
    }

    @Test
    public void clearAllShowsZeroAndStartsAnew() throws Exception {
        ConverterActivity activity = open();
        // Clear-all drops both the typed 5 and the pending plus: 7 followed by equals then yields
        // 7, not 12.
        press(activity, R.id.btn5, R.id.btnPlus, R.id.btnClearAll);
        assertEquals("0", activity.display.getText().toString());
        press(activity, R.id.btn7, R.id.btnEqual);
        assertEquals("7", activity.display.getText().toString());
    }

    @Test
    public void tappedRowBecomesBaseWithCrossRatesAndIsKept() throws Exception {
        ConverterActivity activity = open();
        press(activity, R.id.btn1, R.id.btn0, R.id.btnEqual);
        // Row 2 is EUR. Tapping it makes EUR the base, swaps it with USD in the list, and carries
        // the converted 9.2 over as the new base amount.
        row(activity.currencyList, 2).performClick();

        assertEquals(R.drawable.flag_eur, shadowOf(activity.flagImage.getDrawable()).getCreatedFromResId());
        assertEquals("9.20000", activity.display.getText().toString());
        assertEquals("EUR", text(row(activity.currencyList, 0), R.id.txtCode));
        assertEquals("USD", text(row(activity.currencyList, 2), R.id.txtCode));
        // Cross rates go through USD: 9.2 EUR / 0.92 = 10 USD, and 10 × 151.5 = 1515 JPY, so the
        // values stay the same after the switch.
        assertEquals(10, amount(row(activity.currencyList, 2)), 1e-6);
        assertEquals(1515, amount(row(activity.currencyList, 1)), 1e-6);

        // A new launch reads the base currency and amount back from storage, with no wait for any
        // fetch.
        ConverterActivity relaunched = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        assertEquals("EUR", text(row(relaunched.currencyList, 0), R.id.txtCode));
        assertEquals("9.20000", relaunched.display.getText().toString());
    }

    @Test
    public void currencyPickedInTheListShowsConverted() throws Exception {
        ConverterActivity activity = open();
        // Robolectric records the intent that btnAddCurrency starts instead of launching it, so
        // the test builds the picker from that intent itself.
        press(activity, R.id.btn1, R.id.btn0, R.id.btnEqual, R.id.btnAddCurrency);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListCurrencyActivity.class.getName(), picker.getComponent().getClassName());

        ActivityController<ListCurrencyActivity> list =
                Robolectric.buildActivity(ListCurrencyActivity.class, picker).setup();
        int chf = ListCurrencyActivityTest.position(list.get(), "CHF");
        row(list.get().currencyList, chf).performClick();
        // Closing the picker broadcasts the changed choice, and the converter handles it on the
        // main looper, hence the wait for eight rows.
        list.pause().stop().destroy();
        idleUntil(() -> activity.adapter.getItemCount() == 8);

        View added = row(activity.currencyList, 7);
        assertEquals("CHF", text(added, R.id.txtCode));
        assertEquals("Swiss Franc", text(added, R.id.txtName));
        // CHF at 10 USD shows 8.8, which makes its rate 0.88.
        assertEquals(8.8, amount(added), 1e-6);

        // Tapping the new row makes CHF the base, which moves it to the top.
        added.performClick();
        assertEquals("CHF", text(row(activity.currencyList, 0), R.id.txtCode));

        // Unchecking every currency leaves an empty list.
        list = Robolectric.buildActivity(ListCurrencyActivity.class, picker).setup();
        // The new picker starts from the saved eight-currency choice, so tapping each of the eight
        // unchecks it.
        for (String code : new String[]{"USD", "JPY", "EUR", "GBP", "INR", "BDT", "VND", "CHF"}) {
            row(list.get().currencyList, ListCurrencyActivityTest.position(list.get(), code)).performClick();
        }
        list.pause().stop();
        // A single looper pass is enough to deliver the broadcast, so no wait loop is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.adapter.getItemCount());
    }

    /** Launches the screen three times and gives the third launch's dialog the stars; returns what that started. */
    private Intent rateOnThirdLaunch(int stars) {
        // The first two launches must show no rating dialog. Each build counts as a launch, so the
        // count depends on each test starting with no earlier launches.
        for (int launch = 1; launch <= 2; launch++) {
            Robolectric.buildActivity(ConverterActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
        ((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is run so that the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fiveStarsOnTheThirdLaunchOpenTheStorePage() {
        Intent store = rateOnThirdLaunch(5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's package.
        assertEquals("market://details?id=coconut.apps.currencyconverterpro", store.getDataString());
    }

    @Test
    public void twoStarsOpenTheFeedbackMail() {
        Intent chooser = rateOnThirdLaunch(2);
        // The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
