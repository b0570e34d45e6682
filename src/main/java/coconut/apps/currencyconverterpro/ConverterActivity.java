/*
 * Converts an amount in the top currency of a user-ordered list into each other listed currency,
 * using USD-based quotes cached in a private file, and offers a small on-screen calculator for
 * typing that amount. onCreate binds views, loads the list from shared preferences (seeding seven
 * defaults on first run), and requests rates over the network only when the cache file is empty.
 * Digit and operator keys update `input`, `expression`, `accumulator` and `pendingOperator`.
 * Equals folds these into one value, shows it and calls recalculate, which rewrites the amounts of
 * every row after the first. A broadcast reloads the list after it is edited, and tapping a row
 * swaps it to the top and recomputes.
 */
package coconut.apps.currencyconverterpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance serves as the click listener for every key, as both rating-dialog callbacks, and as
 * the adapter's row listener.
 */
public class ConverterActivity extends AppCompatActivity implements View.OnClickListener,
        angtrim.com.fivestarslibrary.NegativeReviewListener, angtrim.com.fivestarslibrary.ReviewListener,
        CurrencyAdapter2.ItemListener {
    static {
        // The native library backs stringFromJNI and must be loaded before any native call, so it
        // is loaded once when the class initializes.
        System.loadLibrary("native-lib");
    }
    public static final String TAG = ListCurrencyActivity.class.getSimpleName();
    LinearLayout linearCalculator;
    TextView btnMinus;
    TextView btnMulti;
    TextView btnDivide;
    EditText display;
    ImageView flagImage;
    ImageView clearButton;
    LinearLayout btnAddCurrency;
    RecyclerView currencyList;
    CurrencyAdapter2 adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private List<Currency> currencies;
    TextView btnOne;
    TextView btnTwo;
    TextView btnThree;
    TextView btnFour;
    TextView btnFive;
    TextView btnSix;
    TextView btnSeven;
    TextView btnEight;
    TextView btnNine;
    TextView btnZero;
    TextView btnEqual;
    TextView btnPlus;
    TextView btnDot;

    /**
     * Running result of an operator chain; 0.0 also counts as "no chain started yet" in
     * handleOperator.
     */
    double accumulator = 0.0;
    /**
     * Numeric value of the operand being typed, kept in step with `input` by appendDigit.
     */
    double currentValue = 0.0;
    /**
     * Text shown while typing: the current operand, or that operand followed by an operator
     * symbol.
     */
    String expression = "";
    /**
     * Raw text of the current operand; an empty or "0" value is replaced by the next digit rather
     * than extended.
     */
    String input = "";
    /**
     * Operator waiting to be applied: 0 none, 1 plus, 2 minus, 3 divide, 4 multiply;
     * applyPendingOperator resets it to 0.
     */
    int pendingOperator = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy; rereads the list from preferences,
     * rebuilds the adapter and recomputes the converted amounts from the value shown.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Load currency list data
            currencies = loadCurrencies();

            // Guards against a list emptied in the picker, where get(0) would throw.
            try {
                // Shows the new top row's flag and stored amount before recalculate, which parses
                // the display text.
                flagImage.setImageResource(currencies.get(0).getFlag());
                display.setText(formatAmount(currencies.get(0).getAmount()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Show Currency list View
            adapter = new CurrencyAdapter2(ConverterActivity.this, currencies, ConverterActivity.this, null);
            currencyList.setAdapter(adapter);

            // Update new values based on selected currency
            recalculate();
        }
    };

    /**
     * Queues a GET on the shared Volley queue. A response whose "source" is "USD" is written to
     * data.txt unchanged, any other response shows a failure toast, and network errors are only
     * logged. Rates are not applied here; recalculate reads them back from the file.
     */
    private void fetchRates(String url){
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        // optString returns a default instead of throwing, so a response without
                        // "source" goes to the failure branch.
                        if (response.optString("source").equals("USD")) {
                            saveData(response.toString());
                        } else {
                            Toast.makeText(getBaseContext(), "Update failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                    }
                });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Replaces data.txt in app-private storage with the given text; MODE_PRIVATE overwrites rather
     * than appends. Write errors are logged and not reported to the caller.
     */
    private void saveData(String data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    openFileOutput("data.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * True when the value has no fractional part, e.g. 12.0 % 1 is 0 but 12.5 % 1 is 0.5.
     */
    private static boolean isWhole(double n) {
        return n % 1 == 0;
    }

    /**
     * US-locale output with grouping commas: whole values get no decimals (1234.0 gives "1,234"),
     * all others get exactly five (1234.5 gives "1,234.50000"). recalculate strips these commas
     * before parsing the display.
     */
    static String formatAmount(double amount){
        return isWhole(amount) ? String.format(Locale.US, "%,.0f", amount) : String.format(Locale.US, "%,.5f", amount);
    }

    /**
     * If the expression already ends in a symbol, only the symbol is swapped and nothing is
     * computed, so "+" then "-" just changes the pending operator. Otherwise the typed operand is
     * folded in: copied into accumulator when none exists yet, or combined with it through the
     * previous pendingOperator. The operand is then cleared for the next number, e.g. 5 + 3 then
     * "-" leaves accumulator at 8.
     */
    private void handleOperator(int operator){
        switch (operator){
            case 1:
                // "+"
                if (endsWithOperator(expression)) {
                    expression = expression.substring(0, expression.length() - 1) + "+";
                } else {
                    // A zero accumulator is read as no running total, so the operand is copied
                    // instead of combined.
                    if (accumulator == 0.0) {
                        accumulator = currentValue;
                    } else {
                        applyPendingOperator();
                    }
                    currentValue = 0.0;
                    input = "";
                    expression += "+";
                }

                // The display shows the last operand plus the symbol, e.g. "5+"; the next digit
                // replaces this with the new operand alone, because appendDigit sets expression to
                // input.
                display.setText(expression);
                pendingOperator = 1;
                break;
            case 2:
                // "-"
                if (endsWithOperator(expression)) {
                    expression = expression.substring(0, expression.length() - 1) + "-";
                } else {
                    if (accumulator == 0.0) {
                        accumulator = currentValue;
                    } else {
                        applyPendingOperator();
                    }
                    currentValue = 0.0;
                    input = "";
                    expression += "-";
                }

                display.setText(expression);
                pendingOperator = 2;
                break;
            case 3:
                // "/"
                if (endsWithOperator(expression)) {
                    // The division sign and "x" are the same symbols endsWithOperator checks for.
                    expression = expression.substring(0, expression.length() - 1) + "\u00F7";
                } else {
                    if (accumulator == 0.0) {
                        accumulator = currentValue;
                    } else {
                        applyPendingOperator();
                    }
                    currentValue = 0.0;
                    input = "";
                    expression += "\u00F7";
                }

                display.setText(expression);
                pendingOperator = 3;
                break;
            case 4:
                // "*"
                if (endsWithOperator(expression)) {
                    expression = expression.substring(0, expression.length() - 1) + "x";
                } else {
                    if (accumulator == 0.0) {
                        accumulator = currentValue;
                    } else {
                        applyPendingOperator();
                    }
                    currentValue = 0.0;
                    input = "";
                    expression += "x";
                }

                display.setText(expression);
                pendingOperator = 4;
                break;
        }
    }

    /**
     * True when the last character is one of the four symbols handleOperator writes. On an empty
     * string charAt(-1) throws, which is caught and yields false.
     */
    private boolean endsWithOperator(String text){
        try {
            char lastChar = text.charAt(text.length() - 1);
            if (lastChar == '+' || lastChar == '-' || lastChar == 'x' || lastChar == '\u00F7')
                return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A leading "0" or empty operand is replaced, so "0" then "7" gives "7". Once the operand
     * contains a dot, a digit is accepted only while fewer than five digits follow it, matching
     * the five decimals formatAmount prints.
     */
    private void appendDigit(String digit){
        try {
            if (containsDot(input)){
                String decimals = input.substring(input.lastIndexOf(".") + 1);
                if (decimals.length() < 5){
                    if (input.equals("0") || input.equals(""))
                        input = digit;
                    else
                        input += digit;

                    currentValue = Double.valueOf(input);
                    expression = input;

                    // A trailing zero is shown raw because formatting would hide it: "1.0" parses
                    // to a whole number and would render as "1".
                    if (expression.substring(expression.length() - 1).equals("0")){
                        display.setText(expression);
                    } else {
                        double value = Double.valueOf(expression);
                        display.setText(formatAmount(value));
                    }
                }
            } else {
                if (input.equals("0") || input.equals(""))
                    input = digit;
                else
                    input += digit;

                currentValue = Double.valueOf(input);
                expression = input;

                double value = Double.valueOf(expression);
                display.setText(formatAmount(value));
            }
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    private boolean containsDot(String input) {
        return input.contains(".");
    }

    /**
     * Returns the whole of data.txt with its lines joined without separators, or "" when the file
     * is missing or unreadable. onCreate treats the empty result as "no cached rates".
     */
    private String loadData() {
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
     * Must run after setContentView and after prefs is set, since loadCurrencies reads
     * preferences. Wires the list with this activity as row listener, shows the top row's flag and
     * stored amount, and routes each key to onClick. Tapping the amount field reveals the keypad,
     * and equals hides it again.
     */
    private void initViews() {
        linearCalculator = (LinearLayout) findViewById(R.id.linearCalculator);
        btnAddCurrency = (LinearLayout) findViewById(R.id.btnAddCurrency);
        currencyList = (RecyclerView) findViewById(R.id.lstCurrency);
        currencyList.setLayoutManager(new LinearLayoutManager(this));
        currencies = loadCurrencies();
        adapter = new CurrencyAdapter2(this, currencies, null, null);
        adapter.setItemListener(this);
        currencyList.setAdapter(adapter);
        btnAddCurrency.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.btnClearAll);
        clearButton.setOnClickListener(this);
        flagImage = (ImageView) findViewById(R.id.imgCountry);
        display = (EditText) findViewById(R.id.txtCurrencies);

        // The try covers a stored empty list, where get(0) throws.
        try {
            flagImage.setImageResource(currencies.get(0).getFlag());
            display.setText(formatAmount(currencies.get(0).getAmount()));
        } catch (Exception e){
            e.printStackTrace();
        }

        display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearCalculator.setVisibility(View.VISIBLE);
            }
        });

        // Setup keys
        btnEqual = (TextView) findViewById(R.id.btnEqual);
        btnEqual.setOnClickListener(this);
        btnDot = (TextView) findViewById(R.id.btnDot);
        btnDot.setOnClickListener(this);
        btnPlus = (TextView) findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(this);
        btnMinus = (TextView) findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(this);
        btnMulti = (TextView) findViewById(R.id.btnMulti);
        btnMulti.setOnClickListener(this);
        btnDivide = (TextView) findViewById(R.id.btnDivide);
        btnDivide.setOnClickListener(this);
        btnZero = (TextView) findViewById(R.id.btn0);
        btnZero.setOnClickListener(this);
        btnOne = (TextView) findViewById(R.id.btn1);
        btnOne.setOnClickListener(this);
        btnTwo = (TextView) findViewById(R.id.btn2);
        btnTwo.setOnClickListener(this);
        btnThree = (TextView) findViewById(R.id.btn3);
        btnThree.setOnClickListener(this);
        btnFour = (TextView) findViewById(R.id.btn4);
        btnFour.setOnClickListener(this);
        btnFive = (TextView) findViewById(R.id.btn5);
        btnFive.setOnClickListener(this);
        btnSix = (TextView) findViewById(R.id.btn6);
        btnSix.setOnClickListener(this);
        btnSeven = (TextView) findViewById(R.id.btn7);
        btnSeven.setOnClickListener(this);
        btnEight = (TextView) findViewById(R.id.btn8);
        btnEight.setOnClickListener(this);
        btnNine = (TextView) findViewById(R.id.btn9);
        btnNine.setOnClickListener(this);
    }

    /**
     * Combines accumulator with currentValue using the stored operator, then clears it. With no
     * pending operator the accumulator is left as it was. Example: accumulator 8, pending 4,
     * currentValue 2 gives 16.
     */
    private void applyPendingOperator() {
        switch (pendingOperator) {
            case 1:
                accumulator += currentValue;
                break;
            case 2:
                accumulator -= currentValue;
                break;
            case 3:
                accumulator /= currentValue;
                break;
            case 4:
                accumulator *= currentValue;
                break;
        }
        pendingOperator = 0;
    }

    /**
     * Reads the ordered list as JSON under "json_list_sorted_data"; index 0 is the source currency
     * for every conversion. When the key is absent, seven defaults with zero amounts are built,
     * USD first, and saved so that later reads return the same list.
     */
    private List<Currency> loadCurrencies() {
        List<Currency> lstCurrency;
        Gson gson = new Gson();
        String json = prefs.getString("json_list_sorted_data", "");

        if (!json.isEmpty()) {
            lstCurrency = gson.fromJson(json,
                    new TypeToken<List<Currency>>() {
                    }.getType());
        } else {
            lstCurrency = new ArrayList<>();

            Currency currency = new Currency();
            currency.setFlag(R.drawable.flag_usd);
            currency.setCountry("United States Dollar");
            currency.setCode("USD");
            currency.setAmount(0.0);
            lstCurrency.add(currency);

            Currency currency1 = new Currency();
            currency1.setFlag(R.drawable.flag_jpy);
            currency1.setCountry("Japanese Yen");
            currency1.setCode("JPY");
            currency1.setAmount(0.0);
            lstCurrency.add(currency1);

            Currency currency2 = new Currency();
            currency2.setFlag(R.drawable.flag_eur);
            currency2.setCountry("Euro");
            currency2.setCode("EUR");
            currency2.setAmount(0.0);
            lstCurrency.add(currency2);

            Currency currency3 = new Currency();
            currency3.setFlag(R.drawable.flag_gbp);
            currency3.setCountry("British Pound Sterling");
            currency3.setCode("GBP");
            currency3.setAmount(0.0);
            lstCurrency.add(currency3);

            Currency currency4 = new Currency();
            currency4.setFlag(R.drawable.flag_inr);
            currency4.setCountry("Indian Rupee");
            currency4.setCode("INR");
            currency4.setAmount(0.0);
            lstCurrency.add(currency4);

            Currency currency5 = new Currency();
            currency5.setFlag(R.drawable.flag_bdt);
            currency5.setCountry("Bangladeshi Taka");
            currency5.setCode("BDT");
            currency5.setAmount(0.0);
            lstCurrency.add(currency5);

            Currency currency6 = new Currency();
            currency6.setFlag(R.drawable.flag_vnd);
            currency6.setCountry("Vietnamese Dong");
            currency6.setCode("VND");
            currency6.setAmount(0.0);
            lstCurrency.add(currency6);

            json = gson.toJson(lstCurrency);
            prefsEditor.putString("json_list_sorted_data", json).commit();
        }

        return lstCurrency;
    }

    /**
     * Converts the number in the display from the top currency into every other row, leaving the
     * top row untouched. Per the formulas, each quote under "USD"+code is units of that currency
     * per dollar. With USD on top a row is rate × amount; otherwise it goes through dollars as
     * rate(row) / rate(top) × amount. Example: top EUR at 0.9, row JPY at 150, amount 10 gives 150
     * / 0.9 × 10 ≈ 1666.67. Any exception, such as no cache or an empty list, leaves all amounts
     * unchanged.
     */
    private void recalculate() {
        String result = "";
        JSONObject obj = null;
        JSONObject quotes = null;

        try {
            result = loadData();
            obj = new JSONObject(result);
            // Commas from formatAmount are removed so "1,234" parses; text like "5+" still fails,
            // and the whole update is skipped.
            double tempValue = Double.parseDouble(display.getText().toString().replace(",", ""));
            String firstCurrency = currencies.get(0).getCode();
            quotes = obj.getJSONObject("quotes");

            // A zero amount just zeroes the other rows without reading any quotes.
            if (tempValue == 0) {
                for (int i = 1; i < currencies.size(); i++) {
                    currencies.get(i).setAmount(0.0);
                }
            } else if (firstCurrency.equals("USD")) {
                for (int i = 1; i < currencies.size(); i++) {
                    // optDouble yields NaN for a code missing from the quotes, so that row's
                    // amount becomes NaN.
                    double newAmount = quotes.optDouble("USD" + currencies.get(i).getCode()) * tempValue;
                    currencies.get(i).setAmount(newAmount);
                }
            } else {
                double amount = quotes.optDouble("USD" + firstCurrency);

                for (int i = 1; i < currencies.size(); i++) {
                    double newAmount = (quotes.optDouble("USD" + currencies.get(i).getCode()) / amount) * tempValue;
                    currencies.get(i).setAmount(newAmount);
                }
            }

            adapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts to five decimals toward zero instead of rounding: 2.1234567 gives 2.12345 and
     * -2.1234567 gives -2.12345. Values larger in magnitude than about 9.2e13 saturate at the long
     * limit in the cast.
     */
    public double truncate(double value) {
        return (double) ((long) (value * 100000)) / 100000;
    }

    /**
     * Swaps the tapped row with index 0, so the old top takes the tapped row's place; position 0
     * changes nothing. Then it shows the new top's last stored amount, saves the new order, and
     * has recalculate convert that amount into the other rows.
     */
    @Override
    public void moveToTop(int position, View view) {
        Collections.swap(currencies, position, 0);

        try {
            flagImage.setImageResource(currencies.get(0).getFlag());
            display.setText(formatAmount(currencies.get(0).getAmount()));
            adapter.refresh();
            Gson gson = new Gson();
            String json = gson.toJson(currencies);
            prefsEditor.putString("json_list_sorted_data", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        recalculate();
    }

    /**
     * Shows a toast and opens a chooser for a feedback email to the support address, with a
     * subject built from the app label. Any failure, such as no mail app being installed, is
     * ignored.
     */
    @Override
    public void onNegativeReview(int score) {
        try {
            Toast.makeText(getBaseContext(),
                    "We'd love to hear your feedback. Let me know about your issue!!!",
                    Toast.LENGTH_LONG).show();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "", null));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - " + getAppName());
            startActivity(Intent.createChooser(emailIntent, "Send feedback..."));
        } catch (Exception e) {
        }
    }

    /**
     * Only scores of 4 or more open the store listing through a market URI; lower scores do
     * nothing here.
     */
    @Override
    public void onReview(int score) {
        if (score >= 4) {
            try {
                Toast.makeText(getBaseContext(),
                        "Please give us 5 stars on Google Play!!!",
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=coconut.apps.currencyconverterpro"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemIgnored(int position, View view) {

    }

    /**
     * True only when there is an active network that is connected; checked once in onCreate before
     * fetching rates.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Looks up the application's label resource; used in the feedback email subject.
     */
    public String getAppName() {
        return getString(getBaseContext().getApplicationInfo().labelRes);
    }

    /**
     * Dispatches on view id for the keypad, clear and add-currency buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn0:
                appendDigit("0");
                break;
            case R.id.btn1:
                appendDigit("1");
                break;
            case R.id.btn2:
                appendDigit("2");
                break;
            case R.id.btn3:
                appendDigit("3");
                break;
            case R.id.btn4:
                appendDigit("4");
                break;
            case R.id.btn5:
                appendDigit("5");
                break;
            case R.id.btn6:
                appendDigit("6");
                break;
            case R.id.btn7:
                appendDigit("7");
                break;
            case R.id.btn8:
                appendDigit("8");
                break;
            case R.id.btn9:
                appendDigit("9");
                break;
            case R.id.btnAddCurrency:
                startActivity(new Intent(getBaseContext(), ListCurrencyActivity.class));
                break;
            // Resets all calculator state and shows "0"; the other rows keep their amounts until
            // the next recalculate.
            case R.id.btnClearAll:
                currentValue = 0.0;
                input = "";
                expression = "";
                accumulator = 0.0;
                pendingOperator = 0;
                display.setText("0");
                break;
            case R.id.btnDivide:
                handleOperator(3);
                break;
            // With an operand already typed, adds a single dot. With none, it starts "0." and
            // appends it, so after "5+" the display reads "5+0."; the next digit replaces that
            // with the operand alone.
            case R.id.btnDot:
                if (input.length() > 0) {
                    if (!containsDot(input)) {
                        input += ".";
                        expression = input;
                        display.setText(expression);
                    }
                } else {
                    if (!containsDot(input)) {
                        // `input += "0."` is evaluated first, and its result is then appended to
                        // expression.
                        expression += input += "0.";
                        display.setText(expression);
                    }
                }
                break;
            // Ends the chain, so a lone number becomes the result. The display is set before
            // recalculate because recalculate parses the display text. The top row then keeps the
            // result, truncated, saved with the list so it persists, and accumulator is reset so
            // the next chain starts fresh.
            case R.id.btnEqual:
                linearCalculator.setVisibility(View.GONE);
                if (pendingOperator == 0)
                    accumulator = currentValue;
                else
                    applyPendingOperator();
                currentValue = 0.0;
                input = "";
                expression = "";
                display.setText(formatAmount(accumulator));
                recalculate();

                try {
                    // The stored amount is truncated to five decimals, e.g. 1 ÷ 3 is kept as
                    // 0.33333.
                    currencies.get(0).setAmount(truncate(accumulator));
                    Gson gson = new Gson();
                    String json = gson.toJson(currencies);
                    prefsEditor.putString("json_list_sorted_data", json).commit();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                accumulator = 0.0;
                break;
            case R.id.btnMinus:
                handleOperator(2);
                break;
            case R.id.btnMulti:
                handleOperator(4);
                break;
            case R.id.btnPlus:
                handleOperator(1);
                break;
        }
    }

    /**
     * Order matters: preferences must exist before initViews, because loadCurrencies reads them.
     * Rates are fetched only when no cache file exists, so an existing file is kept as it is. The
     * receiver registered here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Builds the rating prompt with this activity as both the negative-review and review
        // listener.
        new angtrim.com.fivestarslibrary.FiveStarsDialog(this, "support@mail.example")
                .setTitle("Rate this app")
                .setRateText("If you enjoy using our application," +
                        "please take a moment to rate it. Thanks for your support!!!")
                .setForceMode(false)
                .setUpperBound(4)
                .setNegativeReviewListener(this)
                .setReviewListener(this)
                .showAfter(3);

        initViews();

        String calcData = loadData();

        if (calcData.length() == 0) {
            if (isNetworkAvailable()){
                // A fetched response is only saved to the file, so the rows first use it on a
                // later recalculate.
                fetchRates(stringFromJNI(1));
            } else {
                Toast.makeText(getBaseContext(),
                        getString(R.string.title_not_connected), Toast.LENGTH_LONG).show();
            }
        }

        // Any broadcast with this action runs updateReceiver.
        IntentFilter filter = new IntentFilter("UPDATE_LIST_CURRENCIES");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    // Supplies the exchange-rate request URL from the native library
    public native String stringFromJNI(int id);
}
