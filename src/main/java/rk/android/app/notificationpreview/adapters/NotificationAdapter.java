/*
 * RecyclerView adapter that draws NotificationObjects either as full rows or, in tray mode, as
 * tinted icons only. notificationObjects starts as the caller's own list, so the caller's in-place
 * edits appear after a notify call. getFilter can swap in a filtered copy, and an empty query
 * swaps the original back. Item clicks go to a CustomItemClickListener set through setListener.
 */
package rk.android.app.notificationpreview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rk.android.app.notificationpreview.R;
import rk.android.app.notificationpreview.common.CommonMethods;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> implements Filterable {

    /**
     * Positions from getItemCount, getItem and bind all refer to this current, possibly filtered,
     * list.
     */
    private ArrayList<NotificationObject> notificationObjects;
    private ArrayList<NotificationObject> originalNotifications;
    private Context context;
    private boolean isTray;
    private CustomItemClickListener listener;
    /**
     * The item layout resource is 0 until setLayout is called, so setLayout must come before the
     * first onCreateViewHolder.
     */
    private int layout;

    public NotificationAdapter(Context context, ArrayList<NotificationObject> notificationObjects, boolean isTray) {
        this.notificationObjects = notificationObjects;
        this.originalNotifications = notificationObjects;
        this.context = context;
        this.isTray = isTray;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener field is read at click time, so setListener may be called after the views
        // exist. getAdapterPosition gives the current position, which is RecyclerView.NO_POSITION
        // while a removal is still pending layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        final MyViewHolder myViewHolder = new MyViewHolder(view, parent.getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, myViewHolder.getAdapterPosition());
            }
        });
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        NotificationObject notificationObject = notificationObjects.get(position);
        if (!isTray) {
            holder.notificationAppName.setText(notificationObject.getAppName());
            holder.notificationTitle.setText(notificationObject.getNotificationTitle());
            holder.notificationText.setText(notificationObject.getNotificationText());
            holder.notificationTime.setText(CommonMethods.getTimeForNotification(notificationObject.getPostTime()));
            holder.notificationIcon.setImageBitmap(notificationObject.getSmallIcon());
            holder.notificationIcon.setColorFilter(notificationObject.getNotificationColor());

            if (holder.notificationTitle.getText().length() == 0)
                holder.notificationTitle.setVisibility(View.GONE);
            else
                holder.notificationTitle.setVisibility(View.VISIBLE);
            // The body line is also hidden when it equals the title, so a title "Done" with text
            // "Done" shows only once.
            if (holder.notificationText.getText().length() == 0 || holder.notificationText.getText().equals(holder.notificationTitle.getText()))
                holder.notificationText.setVisibility(View.GONE);
            else
                holder.notificationText.setVisibility(View.VISIBLE);
        } else {
            // Everything but the icon is hidden. One adapter keeps one mode, so its holders never
            // need these views made visible again.
            holder.notificationAppName.setVisibility(View.GONE);
            holder.notificationTitle.setVisibility(View.GONE);
            holder.notificationText.setVisibility(View.GONE);
            holder.notificationTime.setVisibility(View.GONE);
            holder.hView.setVisibility(View.GONE);

            holder.notificationIcon.setImageBitmap(notificationObject.getSmallIcon());
            // Entries with the package "apps" keep the icon's own colours, so a recycled holder's
            // tint is cleared.
            if (!notificationObject.getPackageName().equals("apps"))
                holder.notificationIcon.setColorFilter(notificationObject.getNotificationColor());
            else
                holder.notificationIcon.clearColorFilter();
        }
    }

    @Override
    public int getItemCount() {
        return notificationObjects.size();
    }

    public NotificationObject getItem(int position) {
        return notificationObjects.get(position);
    }

    public void setListener(CustomItemClickListener listener) {
        this.listener = listener;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList<NotificationObject> arrayList = new ArrayList<>();

                // An entry is kept if its app name, title or text contains the lowercased query.
                if (constraint != null && constraint.length() != 0 && !constraint.toString().isEmpty()) {
                    String filterPattern = constraint.toString().toLowerCase();
                    for (NotificationObject obj : originalNotifications) {
                        if (obj.getAppName().toLowerCase().contains(filterPattern)
                                || obj.getNotificationTitle().toLowerCase().contains(filterPattern)
                                || obj.getNotificationText().toLowerCase().contains(filterPattern)) {
                            arrayList.add(obj);
                        }
                    }
                    filterResults.count = arrayList.size();
                    filterResults.values = arrayList;
                } else {
                    // An empty or null query restores the original list object, not a copy.
                    filterResults.count = originalNotifications.size();
                    filterResults.values = originalNotifications;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notificationObjects = (ArrayList<NotificationObject>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's views once per holder, so bind only sets their contents.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView notificationIcon;
        TextView notificationAppName, notificationTitle, notificationText, notificationTime;
        View hView;

        MyViewHolder(View convertView, Context context) {
            super(convertView);
            notificationIcon = convertView.findViewById(R.id.notification_icon);
            notificationAppName = convertView.findViewById(R.id.notification_app_name);
            notificationTitle = convertView.findViewById(R.id.notification_title);
            notificationText = convertView.findViewById(R.id.notification_text);
            notificationTime = convertView.findViewById(R.id.notification_time);
            hView = convertView.findViewById(R.id.view_h_line);
        }
    }

    /**
     * Called with the clicked row view and its adapter position.
     */
    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }
}
