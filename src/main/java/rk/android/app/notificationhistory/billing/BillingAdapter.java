/*
 * Adapts the caller's list of BillingObject rows for a RecyclerView, binding each row's name,
 * price and icon into list_billing views. Row taps are passed to a CustomItemClickListener as the
 * adapter position at tap time. The list is held by reference, not copied, so the owner must
 * notify the adapter after changing it.
 */
package rk.android.app.notificationhistory.billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rk.android.app.notificationhistory.R;

public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.MyViewHolder> {

    private CustomItemClickListener listener;
    /**
     * This is the caller's list instance, so appends by the owner are seen on the next bind.
     */
    private ArrayList<BillingObject> billingObjects;

    public BillingAdapter(ArrayList<BillingObject> billingObjects, CustomItemClickListener listener) {
        this.billingObjects = billingObjects;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_billing, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        // The click listener is attached once when the holder is created, and it reads the
        // position only when a tap happens, so it stays correct after the holder is rebound to
        // another row. getAdapterPosition returns NO_POSITION (-1) while the adapter's data change
        // is still pending layout.
        view.setOnClickListener(v -> listener.onItemClick(v, myViewHolder.getAdapterPosition()));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        BillingObject billingObject = billingObjects.get(position);
        holder.billingText.setText(billingObject.getBillingName());
        holder.billingPrice.setText(billingObject.getBillingPrice());
        // getIcon holds a drawable resource id, not a bitmap.
        holder.billingIcon.setImageResource(billingObject.getIcon());
    }

    @Override
    public int getItemCount() {
        return billingObjects.size();
    }

    /**
     * Reads the same list used for binding, so a position from onItemClick maps to the row that
     * was tapped.
     */
    public BillingObject getItem(int position) {
        return billingObjects.get(position);
    }

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView billingText;
        TextView billingPrice;
        ImageView billingIcon;

        MyViewHolder(View view) {
            super(view);
            billingText = view.findViewById(R.id.purchase_name);
            billingPrice = view.findViewById(R.id.purchase_price);
            billingIcon = view.findViewById(R.id.purchase_icon);
        }
    }

}
