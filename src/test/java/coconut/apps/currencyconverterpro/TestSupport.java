/*
 * Serves both the screen tests and the runnable start. It launches the local rates server on the
 * port given by the rates.port property, reading either the file named by rates.table or a table
 * written to a temporary file. It runs the Robolectric main looper in 20 ms steps so that Volley's
 * answers, which arrive on that looper, are delivered. It also finds bound rows and reads their
 * texts.
 */
package coconut.apps.currencyconverterpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import ratesservice.RatesServer;

/** The exchange-rate stand-in on this machine, and the waits and look-ups the screens' tests share. */
final class TestSupport {
    /**
     * The port is read once when the class loads. A missing property makes parseInt throw, which
     * fails the class's initialisation.
     */
    static final int PORT = Integer.parseInt(System.getProperty("rates.port"));

    static HttpServer startRates() throws IOException {
        return RatesServer.start(PORT, Paths.get(System.getProperty("rates.table")));
    }

    static HttpServer startRates(String table) throws IOException {
        // Each call writes a new temporary file, so a test can supply its own rates table.
        Path file = Files.createTempFile("rates", ".txt");
        Files.writeString(file, table);
        return RatesServer.start(PORT, file);
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s. When the limit passes, the loop returns without
        // failing and leaves the caller's assertion to report the problem.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for answers that must not come. */
    static void idleFor(int millis) throws InterruptedException {
        // Counts in whole 20 ms steps, so 1000 ms gives 50 looper passes.
        for (int waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static File dataFile(Context context) {
        // data.txt in the app's files directory is the file the converter screen is expected to
        // write once its rates are stored.
        return new File(context.getFilesDir(), "data.txt");
    }

    /** Lays the list out around the given row and returns that row's view. */
    static View row(RecyclerView list, int position) {
        // A row outside the visible area has no holder until it has been laid out. The list is
        // therefore scrolled to the row, measured and laid out at 480 by 800 before the holder is
        // looked up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static double amount(View row) {
        // Commas are removed before parsing, so a grouped 1,515 reads as 1515.
        return Double.parseDouble(text(row, R.id.txtAmount).replace(",", ""));
    }

    private TestSupport() {
    }
}
