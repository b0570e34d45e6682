/*
 * Runs the two screens one after the other against the local rates server. The converter comes
 * first and counts as loaded once its data file exists. The classic screen follows and counts as
 * loaded once its content layout turns visible. Each screen's rows or fields are printed only
 * after its wait has finished.
 */
package coconut.apps.currencyconverterpro;

import static coconut.apps.currencyconverterpro.TestSupport.dataFile;
import static coconut.apps.currencyconverterpro.TestSupport.idleUntil;
import static coconut.apps.currencyconverterpro.TestSupport.row;
import static coconut.apps.currencyconverterpro.TestSupport.text;

import android.view.View;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not a test): Robolectric hosts it. Starts the exchange-rate stand-in, launches
 * both screens, lets the rates come in and prints what each screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer rates = TestSupport.startRates();
        try {
            ConverterActivity converter = Robolectric.buildActivity(ConverterActivity.class).setup().get();
            // idleUntil returns without failing after about 10 s, so a slow or missing answer
            // still prints whatever the screen shows at that point.
            idleUntil(() -> dataFile(converter).exists());
            System.out.println("== Converter (base amount " + converter.display.getText() + ")");
            for (int i = 0; i < converter.adapter.getItemCount(); i++) {
                // row() forces a layout, so rows below the visible area exist before their text is
                // read.
                View row = row(converter.currencyList, i);
                // %-28s pads the name to a fixed column so that the amounts line up.
                System.out.printf("%s  %-28s %s%n", text(row, R.id.txtCode), text(row, R.id.txtName),
                        text(row, R.id.txtAmount));
            }

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View screen = main.getWindow().getDecorView();
            idleUntil(() -> main.findViewById(R.id.linearContent).getVisibility() == View.VISIBLE);
            System.out.println("== Classic converter " + text(screen, R.id.txtTimeUpdate));
            System.out.println(code(main, R.id.spinConvertFrom) + " " + text(screen, R.id.txtConvertFrom)
                    + " = " + code(main, R.id.spinConvertTo) + " " + text(screen, R.id.txtConvertTo));
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges, which frees
            // the port even if a wait or lookup above threw.
            rates.stop(0);
        }
    }

    private static String code(MainActivity activity, int spinner) {
        // The spinner's adapter hands back Currency objects, so the selected item is cast to read
        // its code.
        return ((Currency) ((Spinner) activity.findViewById(spinner)).getSelectedItem()).getCode();
    }
}
