/*
 * Currency converter screen with a built-in calculator keypad. initViews builds the currency list
 * from drawables whose names contain "flag" and binds both spinners to it. It then either uses the
 * rates JSON saved in data.txt or fetches it with Volley from the URL the native stringFromJNI(1)
 * returns. Keypad presses edit inputBuffer and an expression shown in headerView, while
 * applyOperator and applyPendingOperation fold the operands left to right into accumulator. Every
 * change to the amount text re-runs convertAmount, which reads the saved JSON and converts through
 * USD-based rates. SharedPreferences keep the spinner positions and the time of the last
 * successful fetch.
 */
package coconut.apps.currencyconverterpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // Used to load the 'native-lib1' library on application startup.
    static {
        System.loadLibrary("native-lib1");
    }

    private TextView amountFromView;
    private TextView resultView;
    private TextView headerView;

    private TextView updateTimeView;
    private Spinner fromSpinner, toSpinner;
    private SharedPreferences prefs;

    private MenuItem refreshItem;

    /**
     * Filled by loadFlags before the spinner adapter is built; its order defines the spinner
     * positions stored under positionFrom and positionTo.
     */
    List<Currency> currencies;

    public static final String TAG = MainActivity.class.getSimpleName();

    LinearLayout contentLayout;
    ProgressBar progressBar;
    CurrencyListAdapter currencyAdapter;
    Button shareButton, rotateButton, clearButton;
    Button digit1Button, digit2Button, digit3Button,
            digit4Button, digit5Button, digit6Button, digit7Button, digit8Button, digit9Button, digit0Button,
            plusButton, minusButton, multiplyButton, divideButton, equalButton, dotButton;
    ImageButton backspaceButton;

    /**
     * Digits of the operand being typed; an empty buffer counts as 0 everywhere it is parsed.
     */
    String inputBuffer = "";
    /**
     * Running total of the calculator, shown in amountFromView after each operator or equals
     * press.
     */
    double accumulator = 0;
    /**
     * True after a digit press, so the next operator commits the operand. False right after an
     * operator, so a second operator press only swaps the header's last character.
     */
    boolean startNewEntry = true;
    /**
     * True until the first operand has been copied into accumulator; applyPendingOperation uses it
     * to skip applying an operator to nothing.
     */
    boolean firstEntry = true;
    /**
     * 0 means no operator is pending, and the switch in applyPendingOperation then leaves
     * accumulator unchanged.
     */
    private int pendingOperator = 0; // 1=add, 2=sub, 3=div, 4=mul

    /**
     * Rounds to at most five decimals and drops trailing zeros, so 2.5/3 gives "0.83333" and 4.0
     * gives "4". DecimalFormat follows the default locale, which can use a comma as the decimal
     * separator. That is why the parsers below replace "," with ".".
     */
    private String formatValue(double value) {
        DecimalFormat format = new DecimalFormat("#.#####");
        return format.format(value);
    }

    /**
     * Example: type 12 and press +. applyPendingOperation stores 12 (first entry), and the empty
     * header becomes "12+". Type 3 and press ×: the total becomes 15 and the header reads "12+3×".
     * Pressing − straight away takes the else branch and turns the header into "12+3-".
     */
    private void applyOperator(String text, int operator) {
        try {

            String header = headerView.getText().toString();
            if (startNewEntry) {

                applyPendingOperation();

                if (header.length() == 0) {
                    // Seeds an empty header with the current operand. Values not greater than
                    // zero, including an empty buffer, are written as "0".
                    double current = Double.valueOf(inputBuffer.length() == 0 ? "0" : inputBuffer);
                    if (current > 0) {
                        headerView.append(formatValue(current));
                    } else {
                        headerView.append("0");
                    }
                    headerView.append(text);
                } else {
                    headerView.append(text);
                }
            } else {
                // Two operators in a row: the previous operator symbol, always one character, is
                // replaced rather than appended.
                headerView.setText(header.substring(0, header.length() - 1) + text);
            }

            // The operator is only stored here and is applied later, when the next operator or
            // equals press calls applyPendingOperation.
            pendingOperator = operator;
            startNewEntry = false;
            // Clearing the buffer makes the next digits start a new operand instead of extending
            // the committed one.
            inputBuffer = "";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private boolean containsDecimal(String value) {
        return value.contains(".");
    }

    /**
     * Setting amountFromView fires its TextWatcher, so each digit immediately re-runs
     * convertAmount. The header is extended only while an expression is already in progress, that
     * is, when it is non-empty.
     */
    private void appendDigit(String digit) {
        try {
            inputBuffer += digit;
            amountFromView.setText(inputBuffer);

            String header = headerView.getText().toString();
            if (header.length() > 0) {
                headerView.setText(header + digit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar and queues a GET through AppController's request queue; the result
     * arrives on the listeners below. Only a response whose "source" is "USD" is accepted, and its
     * full JSON text replaces data.txt. Both the success and error listeners hide the progress bar
     * and restore the refresh menu item.
     */
    private void fetchRates(String url) {
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        if (response.optString("source").equals("USD")) {
                            saveRates(response.toString());
                            lastTimestamp = response.optString("timestamp");
                            // commit() writes synchronously; the two values go in separate edits,
                            // one after the other.
                            prefs.edit().putString("timestamp", lastTimestamp).commit();
                            // The shown update time is the device's clock at fetch time, in
                            // milliseconds, not the response's timestamp field.
                            prefs.edit().putString("lastUpdate", "" + System.currentTimeMillis()).commit();
                            Toast.makeText(getBaseContext(), "Updated!", Toast.LENGTH_SHORT).show();
                            updateTimeView.setText("Last update " + formatTimestamp(prefs.getString("lastUpdate", "0")));
                        } else {
                            Toast.makeText(getBaseContext(), "Update failed!", Toast.LENGTH_SHORT).show();
                        }


                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        // refreshItem stays null when the fetch was started by initViews rather
                        // than from the menu.
                        if (refreshItem != null) {
                            refreshItem.collapseActionView();
                            refreshItem.setActionView(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: "
                        + error.getMessage());
                progressBar.setVisibility(View.GONE);
                if (refreshItem != null) {
                    refreshItem.collapseActionView();
                    refreshItem.setActionView(null);
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "json_obj_req");
    }

    private String lastTimestamp = "";

    /**
     * MODE_PRIVATE replaces any earlier content of data.txt. A write failure is only logged, and
     * convertAmount keeps reading whatever the file held before.
     */
    private void saveRates(String rates) {
        try {
            OutputStreamWriter out = new OutputStreamWriter(openFileOutput("data.txt", MODE_PRIVATE));
            out.write(rates);
            out.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Order matters here. prefs must exist before the spinner selections are restored. loadFlags
     * must fill currencies before the adapter wraps it. resultView must be found before the
     * spinner listeners can call convertAmount. Any exception is caught at the end, leaving the
     * rest of the setup undone.
     */
    private void initViews() {
        try {

            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

            currencies = new ArrayList<>();
            loadFlags();
            currencyAdapter = new CurrencyListAdapter(this, currencies);


            contentLayout = (LinearLayout) findViewById(R.id.linearContent);
            amountFromView = (TextView) findViewById(R.id.txtConvertFrom);
            // Conversion runs on every text change, including the programmatic setText calls made
            // by the keypad and clearAll.
            amountFromView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    convertAmount();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            headerView = (TextView) findViewById(R.id.txtHeader);
            updateTimeView = (TextView) findViewById(R.id.txtTimeUpdate);

            shareButton = (Button) findViewById(R.id.btnShowCurrencyBase);
            shareButton.setOnClickListener(this);
            rotateButton = (Button) findViewById(R.id.btnRotate);
            rotateButton.setOnClickListener(this);
            backspaceButton = (ImageButton) findViewById(R.id.btnBackspace);
            backspaceButton.setOnClickListener(this);
            clearButton = (Button) findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this);
            plusButton = (Button) findViewById(R.id.buttonPlus);
            plusButton.setOnClickListener(this);
            minusButton = (Button) findViewById(R.id.buttonMinus);
            minusButton.setOnClickListener(this);
            multiplyButton = (Button) findViewById(R.id.buttonMulti);
            multiplyButton.setOnClickListener(this);
            divideButton = (Button) findViewById(R.id.buttonDivide);
            divideButton.setOnClickListener(this);
            digit1Button = (Button) findViewById(R.id.button1);
            digit1Button.setOnClickListener(this);
            digit2Button = (Button) findViewById(R.id.button2);
            digit2Button.setOnClickListener(this);
            digit3Button = (Button) findViewById(R.id.button3);
            digit3Button.setOnClickListener(this);
            digit4Button = (Button) findViewById(R.id.button4);
            digit4Button.setOnClickListener(this);
            digit5Button = (Button) findViewById(R.id.button5);
            digit5Button.setOnClickListener(this);
            digit6Button = (Button) findViewById(R.id.button6);
            digit6Button.setOnClickListener(this);
            digit7Button = (Button) findViewById(R.id.button7);
            digit7Button.setOnClickListener(this);
            digit8Button = (Button) findViewById(R.id.button8);
            digit8Button.setOnClickListener(this);
            digit9Button = (Button) findViewById(R.id.button9);
            digit9Button.setOnClickListener(this);
            digit0Button = (Button) findViewById(R.id.button0);
            digit0Button.setOnClickListener(this);
            equalButton = (Button) findViewById(R.id.buttonEqual);
            equalButton.setOnClickListener(this);
            dotButton = (Button) findViewById(R.id.buttonDot);
            dotButton.setOnClickListener(this);

            resultView = (TextView) findViewById(R.id.txtConvertTo);
            fromSpinner = (Spinner) findViewById(R.id.spinConvertFrom);
            toSpinner = (Spinner) findViewById(R.id.spinConvertTo);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            fromSpinner.setAdapter(currencyAdapter);
            // Without a saved position a fixed index is used; which currency that is depends on
            // the order loadFlags produced.
            fromSpinner.setSelection(prefs.getInt("positionFrom", 47));

            // The listener saves each new position, so the pair chosen survives restarts; it also
            // re-runs the conversion.
            fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    convertAmount();
                    prefs.edit().putInt("positionFrom", position).commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            toSpinner.setAdapter(currencyAdapter);
            toSpinner.setSelection(prefs.getInt("positionTo", 151));

            toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    convertAmount();
                    prefs.edit().putInt("positionTo", position).commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // An empty result means data.txt is missing or unreadable (readSavedRates returns ""),
            // so rates are fetched once on first run. Otherwise the saved rates are used without
            // contacting the network.
            if (readSavedRates().length() == 0) {
                if (isNetworkAvailable()) {
                    fetchRates(stringFromJNI(1));
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.title_not_connected), Toast.LENGTH_LONG).show();
                    // Offline on first run: the progress bar is hidden, and contentLayout is not
                    // made visible on this path.
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // The length check keeps an empty lastUpdate from reaching formatTimestamp, whose
                // Long.valueOf would throw on it.
                updateTimeView.setText(prefs.getString("lastUpdate", "").length() > 0 ? "Last update " + formatTimestamp(prefs.getString("lastUpdate", "")) : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Supports two USD-based JSON layouts: "rates", keyed by plain code, and "quotes", keyed by
     * "USD" followed by the code. The cross rate is rate[to] / rate[from] × amount. Example: EUR
     * at 0.9, GBP at 0.8 and amount 10 gives 0.8 / 0.9 × 10 = 8.88889. A code missing from the
     * JSON makes optDouble return NaN, which carries into the result.
     */
    private void convertAmount() {
        try {
            String rates = readSavedRates();
            // An empty rates string makes this throw JSONException. The outer catch handles it, so
            // resultView keeps its previous text.
            JSONObject data = new JSONObject(rates);

            JSONObject ratesData;
            Currency convertFrom = (Currency) fromSpinner.getSelectedItem();
            Currency convertTo = (Currency) toSpinner.getSelectedItem();
            String from = convertFrom.getCode();
            String to = convertTo.getCode();
            // A blank or non-numeric amount throws NumberFormatException here, reaching the outer
            // catch and leaving the result unchanged.
            double amount = Double.parseDouble(amountFromView.getText().toString().replace(",", "."));
            double result = 0;
            try {
                ratesData = data.getJSONObject("rates");
                // A zero amount shows "0" without looking up any rate.
                if (amount == 0) {
                    resultView.setText("0");
                    return;
                }
                // USD is the base, so its own rate is 1 and the division is skipped.
                if (from.equals("USD")) {
                    result = ratesData.optDouble(to) * amount;
                    resultView.setText(formatValue(result));

                } else {
                    double rateFrom = ratesData.optDouble(from);
                    result = (ratesData.optDouble(to) / rateFrom) * amount;
                    resultView.setText(formatValue(result));
                }
            } catch (JSONException c) {
                // Fall back to the "quotes" layout, where keys are prefixed with "USD"
                try {
                    ratesData = data.getJSONObject("quotes");
                    if (amount == 0) {
                        resultView.setText("0");
                        return;
                    }
                    if (from.equals("USD")) {
                        result = ratesData.optDouble("USD" + to) * amount;
                        resultView.setText(formatValue(result));
                    } else {
                        double rateFrom = ratesData.optDouble("USD" + from);
                        result = (ratesData.optDouble("USD" + to) / rateFrom) * amount;
                        resultView.setText(formatValue(result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the generated R.drawable fields by reflection. Every field whose name contains "flag"
     * becomes a Currency, with the name from index 5 onward uppercased as its code, so "flag_usd"
     * gives "USD". Country is not set here. Because the catch sits outside the loop, one failing
     * name, such as one shorter than five characters, stops the scan for all remaining fields.
     */
    private void loadFlags() {
        try {
            Field[] drawables = R.drawable.class.getFields();
            for (Field f : drawables) {
                if (f.getName().contains("flag")) {
                    Currency currency = new Currency();
                    currency.setFlag(getResources().getIdentifier(f.getName(), "drawable", getPackageName()));
                    currency.setCode(f.getName().substring(5, f.getName().length()).toUpperCase());
                    currencies.add(currency);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the calculator to its starting state. Setting the amount to "0" also triggers
     * convertAmount, which then shows "0".
     */
    private void clearAll() {
        try {
            amountFromView.setText("0");
            headerView.setText("");
            inputBuffer = "";
            accumulator = 0;
            startNewEntry = true;
            firstEntry = true;
            pendingOperator = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Folds the operand in inputBuffer into accumulator using pendingOperator; on the first entry
     * it only copies the operand. Double division by zero doesn't throw; it yields Infinity or
     * NaN, which is then formatted and shown. Writing the total to amountFromView makes the
     * converter show the running total converted.
     */
    private void applyPendingOperation() {
        try {
            double current = Double.valueOf(inputBuffer.length() == 0 ? "0" : inputBuffer);
            if (firstEntry) {
                accumulator = current;
                firstEntry = false;
            } else {
                switch (pendingOperator) {
                    case 1: {
                        accumulator += current;
                        break;
                    }

                    case 2: {
                        accumulator -= current;
                        break;
                    }

                    case 3: {
                        accumulator /= current;
                        break;
                    }

                    case 4: {
                        accumulator *= current;
                        break;
                    }
                }

            }

            amountFromView.setText(formatValue(accumulator));
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators, which is harmless for JSON. A missing file throws
     * inside the try, so the method returns "", which callers treat as "no rates saved".
     */
    private String readSavedRates() {
        String ret = "";

        try {
            InputStream inputStream = openFileInput("data.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {
            Log.e("Can not read file: ", e.toString());
        }

        return ret;
    }

    /**
     * Interprets the string as epoch milliseconds and formats it in the device's time zone, e.g.
     * "2000-01-01 12:00:00". A non-numeric or empty string throws NumberFormatException to the
     * caller.
     */
    public String formatTimestamp(String timestamp) {
        long milliseconds = Long.valueOf(timestamp);
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Reports only that the active network is connected, not that the rates server can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A native method that is implemented by the 'native-lib1' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI(int value);

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so each button registered in initViews has a case here.
        switch (v.getId()) {
            case R.id.buttonPlus: {
                applyOperator("+", 1);
                break;
            }

            case R.id.buttonMinus: {
                applyOperator("-", 2);
                break;
            }

            case R.id.buttonDivide: {
                // The header shows ÷ and × as symbols, while the stored operator codes 3 and 4
                // drive the arithmetic.
                applyOperator("\u00F7", 3);
                break;
            }

            case R.id.buttonMulti: {
                applyOperator("\u00D7", 4);
                break;
            }

            case R.id.button1: {
                appendDigit("1");
                // Set after the digit is appended, so the next operator press commits this operand
                // instead of replacing the previous operator.
                startNewEntry = true;
                break;
            }

            case R.id.button2: {
                appendDigit("2");
                startNewEntry = true;
                break;
            }

            case R.id.button3: {
                appendDigit("3");
                startNewEntry = true;
                break;
            }

            case R.id.button4: {
                appendDigit("4");
                startNewEntry = true;
                break;
            }

            case R.id.button5: {
                appendDigit("5");
                startNewEntry = true;
                break;
            }

            case R.id.button6: {
                appendDigit("6");
                startNewEntry = true;
                break;
            }

            case R.id.button7: {
                appendDigit("7");
                startNewEntry = true;
                break;
            }

            case R.id.button8: {
                appendDigit("8");
                startNewEntry = true;
                break;
            }

            case R.id.button9: {
                appendDigit("9");
                startNewEntry = true;
                break;
            }

            case R.id.button0: {
                appendDigit("0");
                startNewEntry = true;
                break;
            }

            // Allows at most one dot per operand, and an empty buffer becomes "0.".
            // Double.valueOf("12.") parses to 12.0, so the amount shows "12" until a decimal digit
            // follows. appendDigit then shows the raw buffer.
            case R.id.buttonDot: {
                if (inputBuffer.length() > 0) {
                    if (!containsDecimal(inputBuffer)) {
                        inputBuffer += ".";
                        amountFromView.setText(formatValue(Double.valueOf(inputBuffer)));
                        String header = headerView.getText().toString();
                        if (header.length() > 0) {
                            headerView.setText(header + ".");
                        }
                    }
                } else {
                    if (!containsDecimal(inputBuffer)) {
                        inputBuffer += "0.";
                        amountFromView.setText(formatValue(Double.valueOf(inputBuffer)));
                        String header = headerView.getText().toString();
                        if (header.length() > 0) {
                            headerView.setText(header + "0.");
                        }
                    }
                }
                break;
            }

            // Example: 12 + 3 = shows 15 in the amount field. All state is then reset with an
            // empty buffer, so the next digit starts a new number rather than extending 15.
            case R.id.buttonEqual: {
                applyPendingOperation();
                headerView.setText("");
                inputBuffer = "";
                accumulator = 0;
                startNewEntry = true;
                firstEntry = true;
                pendingOperator = 0;
                break;
            }

            case R.id.btnClear: {
                clearAll();
                break;
            }

            // Edits only the operand and amount field; a one-character or empty buffer resets the
            // amount to "0".
            case R.id.btnBackspace: {
                if (inputBuffer.length() > 1) {
                    inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                    amountFromView.setText(inputBuffer);
                    break;
                }

                if (inputBuffer.length() <= 1) {
                    inputBuffer = "";
                    amountFromView.setText("0");
                }
                break;
            }

            // Swapping the two selections makes each spinner's listener persist its new position
            // and re-run the conversion when the positions differ.
            case R.id.btnRotate: {
                try {
                    int spinFrom = fromSpinner.getSelectedItemPosition();
                    int spinTo = toSpinner.getSelectedItemPosition();
                    fromSpinner.setSelection(spinTo);
                    toSpinner.setSelection(spinFrom);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            // Builds text such as "USD:10.0>>>EUR:9.2" from the two displayed numbers, using
            // Double's own toString. Sharing is offered only when the source amount is above zero,
            // and an unparsable display is caught without sharing.
            case R.id.btnShowCurrencyBase: {
                try {
                    Currency fromCurrency = (Currency) fromSpinner.getSelectedItem();
                    Currency toCurrency = (Currency) toSpinner.getSelectedItem();
                    String currency1 = fromCurrency.getCode();
                    String currency2 = toCurrency.getCode();

                    double value1 = Double.parseDouble(amountFromView.getText().toString().replace(",", "."));
                    double value2 = Double.parseDouble(resultView.getText().toString().replace(",", "."));

                    if (value1 > 0) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String subject = "Currency Converter";
                        String body = currency1 + ":" + value1 + ">>>" + currency2 + ":" + value2;
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                        startActivity(Intent.createChooser(sendIntent, "Send currency converter..."));
                    } else {
                        Toast.makeText(getBaseContext(), "Your value must be greater 0!", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getExtras() can return null. The resulting NullPointerException is caught below, leaving
        // appStore empty.
        Bundle extras = getIntent().getExtras();

        String appStore = "";

        try {
            appStore = extras.getString("app_store", "");
        } catch (Exception ex) {

        }

        // A non-empty "app_store" extra is opened as a URI, and initViews is skipped on this path,
        // so no view fields, prefs or listeners are set.
        if (!appStore.isEmpty()) {
            Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStore));
            startActivity(httpIntent);
        } else {
            initViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the two handled items as consumed; other items defer to the superclass.
        boolean mResult = true;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                try {
                    // Kept in a field so fetchRates' callbacks can collapse the progress action
                    // view when the request finishes.
                    refreshItem = item;
                    refreshItem.setActionView(R.layout.progressbar);
                    refreshItem.expandActionView();
                    if (isNetworkAvailable()) {
                        fetchRates(stringFromJNI(1));
                    } else {
                        // Offline: the action view is removed at once, because no callback will
                        // arrive to do it.
                        Toast.makeText(getBaseContext(), getString(R.string.title_not_connected), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        if (refreshItem != null) {
                            refreshItem.collapseActionView();
                            refreshItem.setActionView(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_help:
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "feedback@mail.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    startActivity(Intent.createChooser(emailIntent, "Send feedback..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                mResult = super.onOptionsItemSelected(item);
                break;
        }
        return mResult;
    }
}
