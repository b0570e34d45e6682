/*
 * Lets the user choose up to ten currencies from a list of flags and keeps that choice in shared
 * preferences. onCreate first gathers the currency codes found in the saved quotes file, then
 * builds the list from the flag drawables whose code is among them and has a country name in the
 * raw country JSON. Earlier selections are restored from Gson JSON, and their codes drive the
 * adapter's checkboxes. Clicks update selectedCodes and selectedItems together. onStop writes
 * selectedItems back and broadcasts "UPDATE_LIST_CURRENCIES".
 */
package coconut.apps.currencyconverterpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListCurrencyActivity extends AppCompatActivity implements CurrencyAdapter.ClickListener {

    RecyclerView currencyList;
    CurrencyAdapter adapter;
    ProgressBar progressBar;

    List<Currency> currencyItems;
    List<String> availableCodes;

    // selected items
    int selectedCount;
    /**
     * Restored from preferences and saved again in onStop, so its objects are separate instances
     * from those in currencyItems.
     */
    List<Currency> selectedItems;
    /**
     * Passed to the adapter as the same list object, so adding or removing codes here changes
     * which rows show as checked once the adapter is notified.
     */
    List<String> selectedCodes;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    // Toggle selection of the clicked currency (at most 10 selected)
    @Override
    public void onItemClick(final int pos, final View view) {
        Currency item = currencyItems.get(pos);
        final CheckBox chk = (CheckBox) view.findViewById(R.id.cbCurrency);

        // Both checked branches uncheck the item whatever the count; the limit only blocks adding.
        // With 10 selected, clicking a checked row leaves 9, while clicking an unchecked row only
        // shows the toast.
        if(chk.isChecked() && selectedCount >= 10) {
            chk.setChecked(false);
            selectedCount--;

            // Removes the first entry equal to the code string.
            selectedCodes.remove(item.getCode());
            removeSelected(item);
        } else if (chk.isChecked()) {
            chk.setChecked(false);
            selectedCount--;

            selectedCodes.remove(item.getCode());
            removeSelected(item);
        } else if (selectedCount >= 10) {
            Toast.makeText(this, "(10/10) currencies selected. Please remove a currency before adding another.", Toast.LENGTH_SHORT).show();
        }
        else {
            chk.setChecked(true);
            selectedCount++;

            selectedCodes.add(item.getCode());
            selectedItems.add(item);
        }

        // Rebinds the rows so their checkboxes follow the updated selectedCodes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(int pos, View v) {

    }

    // Remove the selected item that has the same code as the unchecked one
    private void removeSelected(Currency item) {
        Currency tmp;
        for (int i = 0; i < selectedItems.size(); i++) {
            tmp = selectedItems.get(i);

            // Matches by code and not by reference, because items restored from JSON are not the
            // objects held in currencyItems.
            if (tmp.getCode().equals(item.getCode())) {
                selectedItems.remove(tmp);
                break;
            }
        }
    }

    /**
     * Builds currencyItems by reflecting over the drawable resource fields, so every drawable
     * whose name contains "flag" is a candidate. Needs availableCodes to be loaded first.
     */
    private void loadFlags() {
        try {
            JSONObject countryObj = new JSONObject(readCountryJson());
            progressBar.setVisibility(View.VISIBLE);

            currencyItems = new ArrayList<>();

            // Get flags from R class
            Field[] idFields = R.drawable.class.getFields();

            for (Field field : idFields) {
                if (field.getName().contains("flag")) {
                    Currency currency = new Currency();

                    int id = getResources().getIdentifier(field.getName(), "drawable", getPackageName());
                    // Drops the first five characters and uppercases the rest, so a field named
                    // "flag_eur" gives the code "EUR".
                    String code = field.getName().substring(5, field.getName().length()).toUpperCase();
                    // optString returns "" for a missing key, which the length check below uses to
                    // skip flags that have no country name.
                    String country = countryObj.optString(code);

                    // A currency is listed only if the saved quotes contain it and the country
                    // JSON names it. The rate starts at 0 here.
                    if(availableCodes.contains(code) && country.length() > 0) {
                        currency.setFlag(id);
                        currency.setCountry(country);
                        currency.setCode(code);
                        currency.setRate(0);

                        currencyItems.add(currency);
                    }
                }
            }

            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAvailableCodes() {
        availableCodes = new ArrayList<>();
        // Yields "" when the file is missing, and parsing "" throws JSONException, which leaves
        // availableCodes empty and the list blank.
        String codesStr = readSavedData();

        try {
            JSONObject obj = new JSONObject(codesStr);
            JSONObject quotes = obj.getJSONObject("quotes");
            Iterator<String> it = quotes.keys();

            while(it.hasNext()) {
                String key = it.next();

                // Each quote key holds two three-letter codes, and the second one is kept, so
                // "USDEUR" adds "EUR".
                availableCodes.add(key.substring(3, 6));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the app's private file "data.txt" into one string, joining lines without separators.
     * Returns "" if the file cannot be opened or read.
     */
    private String readSavedData() {
        String ret = "";

        try {
            InputStream inputStream = openFileInput("data.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (Exception e) {
            Log.e("Can not read file: ", e.toString());
        }

        return ret;
    }

    /**
     * Copies the raw country resource as UTF-8 text in 1024-character chunks into a string.
     */
    private String readCountryJson() {
        Writer writer = null;

        try {
            InputStream is = getResources().openRawResource(R.raw.country);
            writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_currency);

        // Uses the package name as the preferences file name, and onStop writes through this
        // editor.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();

        currencyList = (RecyclerView) findViewById(R.id.listCurrency);
        currencyList.setLayoutManager(new LinearLayoutManager(this));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Activate ActionBar and its back button and set ActionBar title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_list_currency);

        // Must run before loadFlags, since loadFlags filters flags against availableCodes.
        loadAvailableCodes();
        loadFlags();

        // Load selected currency model
        Gson gson = new Gson();
        // Reads the same key that onStop writes.
        String jsonData = prefs.getString("json_list_sorted_data", "");
        Type type = new TypeToken<List<Currency>>() { }.getType();
        selectedItems = gson.fromJson(jsonData, type);
        // Gson gives null for "", when nothing was saved yet.
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        // Starts from the restored size, so earlier selections count toward the ten-item limit.
        selectedCount = selectedItems.size();

        selectedCodes = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); i++) {
            selectedCodes.add(selectedItems.get(i).getCode());
        }

        // The adapter gets currencyItems as the rows and selectedCodes as the checked state.
        adapter = new CurrencyAdapter(this, currencyItems, selectedCodes);
        adapter.setItemClickListener(this);
        currencyList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the action bar shows only the up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save selected items to local shared preferences
        Gson gson = new Gson();
        String json = gson.toJson(selectedItems);
        // commit writes synchronously, so the preferences hold the new selection before the
        // broadcast below is sent.
        prefsEditor.putString("json_list_sorted_data", json).commit();

        // Notify that the list of selected currencies changed
        Intent intent = new Intent("UPDATE_LIST_CURRENCIES");
        sendBroadcast(intent);
    }
}
