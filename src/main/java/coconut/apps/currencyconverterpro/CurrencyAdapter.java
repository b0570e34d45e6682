/*
 * Feeds a RecyclerView with one row per Currency, showing its country text, its flag image and a
 * checkbox. The checkbox is ticked when the currency's code appears in a list of selected codes.
 * The adapter inflates rows from currency_item, and each view holder looks up its three child
 * views once. The holder forwards taps and long presses, with the row's adapter position, to a
 * single ClickListener. That listener must be registered with setItemClickListener before the user
 * touches a row.
 */
package coconut.apps.currencyconverterpro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder> {
    private List<Currency> items;
    public Context context;
    /**
     * Kept by reference rather than copied, so changes the caller makes later show up the next
     * time a row is bound.
     */
    private List<String> selectedCodes;
    private ClickListener listener;

    public CurrencyAdapter(Context context, List<Currency> items, List<String> selected) {
        this.selectedCodes = selected;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        bindCurrency(holder, position);
    }

    public void setItemClickListener(CurrencyAdapter.ClickListener clickListener) {
        this.listener = clickListener;
    }

    /**
     * Called for every row that scrolls into view, with the holder possibly reused from another
     * position.
     */
    public void bindCurrency(CurrencyViewHolder holder, int position) {
        Currency item = items.get(position);
        holder.countryText.setText(item.getCountry());
        holder.flagImage.setImageResource(item.getFlag());
        // The checkbox is set explicitly in both branches because holders are recycled. A tick
        // left over from an earlier row would otherwise stay visible on a currency that isn't
        // selected.
        if (selectedCodes.contains(item.getCode())) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }
    }

    public CurrencyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // only supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.currency_item, parent, false);
        return new CurrencyViewHolder(v);
    }


    public interface ClickListener {
        public void onItemClick(int position, View v);

        public void onItemLongClick(int position, View v);
    }

    public class CurrencyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView countryText;
        public ImageView flagImage;
        public CheckBox selectCheckBox;
        public View itemView;

        public CurrencyViewHolder(View v) {
            super(v);
            itemView = v;
            countryText = (TextView) v.findViewById(R.id.txtCountry);
            flagImage = (ImageView) v.findViewById(R.id.imgCountry);
            selectCheckBox = (CheckBox) v.findViewById(R.id.cbCurrency);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout update is
            // pending, and that value is passed on as is.
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            // Returning false leaves the long press unconsumed, so the view may still deliver an
            // ordinary click after it.
            return false;
        }
    }
}
