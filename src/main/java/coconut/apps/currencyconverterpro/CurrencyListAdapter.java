/*
 * Feeds the items of a spinner from a list of Currency objects, drawing each with the
 * currency_spinner_item layout that shows the flag and the code. getItem returns the Currency
 * itself, so callers can cast getSelectedItem to read the code. The position doubles as the item
 * id.
 */
package coconut.apps.currencyconverterpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The adapter of MainActivity's two spinners: each entry shows a currency's flag and code.
 */
public class CurrencyListAdapter extends BaseAdapter {
    private Context context;
    private List<Currency> items;

    public CurrencyListAdapter(Context context, List<Currency> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Currency getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when one is offered, and otherwise a new one is inflated
        // without attaching it. BaseAdapter's getDropDownView falls back to getView, so the closed
        // spinner and its dropdown share this layout.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.currency_spinner_item, parent, false);
        Currency item = items.get(position);
        ((ImageView) v.findViewById(R.id.imgFlag)).setImageResource(item.getFlag());
        ((TextView) v.findViewById(R.id.txtCode)).setText(item.getCode());
        return v;
    }
}
