/*
 * Binds a list of Currency items to rows of the currency_amount_item layout and passes row taps on
 * to an ItemListener. The adapter keeps the caller's list by reference. Callers therefore change
 * amounts in that list and then call refresh to redraw the rows. A tap reports the row's adapter
 * position to moveToTop, and a long tap reports it to onItemIgnored.
 */
package coconut.apps.currencyconverterpro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The converter's list: each row shows a currency's flag, code, name and converted amount. A tap
 * asks for the row to become the base currency, a long tap reports it as ignored.
 */
public class CurrencyAdapter2 extends RecyclerView.Adapter<CurrencyAdapter2.CurrencyViewHolder> {
    private List<Currency> items;
    private LayoutInflater inflater;
    private ItemListener listener;

    /**
     * A null inflater means the parent's own.
     */
    public CurrencyAdapter2(Context context, List<Currency> items, ItemListener itemListener, LayoutInflater inflater) {
        this.items = items;
        this.listener = itemListener;
        this.inflater = inflater;
    }

    public void setItemListener(ItemListener itemListener) {
        this.listener = itemListener;
    }

    /**
     * Redraws the rows after the amounts changed.
     */
    public void refresh() {
        // Every row is rebound without per-item change events, because a new base amount changes
        // every converted value at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = inflater != null ? inflater : LayoutInflater.from(parent.getContext());
        return new CurrencyViewHolder(from.inflate(R.layout.currency_amount_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        Currency item = items.get(position);
        holder.flagImage.setImageResource(item.getFlag());
        holder.codeText.setText(item.getCode());
        holder.nameText.setText(item.getCountry());
        // Each row's amount is formatted by ConverterActivity.formatAmount, so the list and the
        // converter use the same number format.
        holder.amountText.setText(ConverterActivity.formatAmount(item.getAmount()));
    }

    public interface ItemListener {
        void moveToTop(int position, View view);

        void onItemIgnored(int position, View view);
    }

    /**
     * The holder is a non-static inner class so that its click handlers reach the adapter's
     * listener field. It looks up its four views once, when the holder is created.
     */
    public class CurrencyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView flagImage;
        public TextView codeText;
        public TextView nameText;
        public TextView amountText;

        public CurrencyViewHolder(View v) {
            super(v);
            flagImage = (ImageView) v.findViewById(R.id.imgFlag);
            codeText = (TextView) v.findViewById(R.id.txtCode);
            nameText = (TextView) v.findViewById(R.id.txtName);
            amountText = (TextView) v.findViewById(R.id.txtAmount);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // If the row is tapped while it is being removed, getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1), and the listener receives that value unchanged.
            listener.moveToTop(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemIgnored(getAdapterPosition(), v);
            // Returning false leaves the long press unconsumed, so lifting the finger still
            // delivers onClick afterwards.
            return false;
        }
    }
}
