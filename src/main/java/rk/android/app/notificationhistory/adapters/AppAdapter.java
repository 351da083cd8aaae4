/*
 * Shows app rows in a RecyclerView, each with the app's name, its notification count as text, an
 * icon decoded from stored bytes and one expand drawable shared by every row. A name search runs
 * through getFilter: each pass reads the full list, and the matches become the shown list. A row
 * click is passed to the caller's listener as the row's current position.
 */
package rk.android.app.notificationhistory.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationpreview.adapters.AppObject;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.MyViewHolder> implements Filterable {

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView appName, appCount;
        ImageView appIcon, imageExpand;
        View hView;

        MyViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.app_icon);
            appName = view.findViewById(R.id.app_name);
            appCount = view.findViewById(R.id.app_notification_count);
            imageExpand = view.findViewById(R.id.image_expand);
            hView = view.findViewById(R.id.view_h_line);
        }
    }

    /**
     * appObjects is what is shown and originalObjects is what every filter pass searches. Both
     * reference the same list until a search with text publishes a new list, and again after an
     * empty search.
     */
    private ArrayList<AppObject> appObjects, originalObjects;
    private CustomItemClickListener listener;
    private int layout;
    private int imageExpand;

    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it show
     * up here.
     */
    public AppAdapter(ArrayList<AppObject> appObjects, int layout, CustomItemClickListener listener, int imageExpand) {
        this.appObjects = appObjects;
        this.originalObjects = appObjects;
        this.layout = layout;
        this.listener = listener;
        this.imageExpand = imageExpand;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The caller chooses the row layout, but it must contain every id MyViewHolder looks up.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not bind time, so a row shifted by a removal
                // or a filter reports its current index.
                listener.onItemClick(view, viewHolder.getAdapterPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppObject appObject = appObjects.get(position);

        holder.appName.setText(appObject.getAppName());
        holder.appCount.setText(appObject.getNotificationCountStr());
        // The icon bitmap is decoded from the stored bytes again on every bind.
        holder.appIcon.setImageBitmap(CommonMethods.getBitmapIconFromByteArray(appObject.getIconArray()));
        // Every row gets the same drawable, chosen by the caller in the constructor.
        holder.imageExpand.setImageResource(imageExpand);
    }

    @Override
    public int getItemCount() {
        return appObjects.size();
    }

    public AppObject getItem(int position) {
        return appObjects.get(position);
    }

    /**
     * Removes the row at position from the shown rows and from the list every filter pass reads,
     * which differ while a search is shown.
     */
    public void removeItem(int position) {
        originalObjects.remove(appObjects.remove(position));
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final ArrayList<AppObject> results = new ArrayList<>();
                // A null or empty query returns the original list itself, which makes the shown
                // list and the source list the same instance again.
                if (constraint == null || constraint.length() == 0 || constraint.toString().isEmpty()) {
                    oReturn.count = originalObjects.size();
                    oReturn.values = originalObjects;
                    return oReturn;
                }

                // Matching ignores case and accepts the query anywhere in the name. For apps
                // "Mail", "Maps" and "Chat", the query "MA" becomes "ma" and matches Mail and
                // Maps, so the count is 2.
                final String filterPattern = constraint.toString().toLowerCase();
                for (AppObject appObject : originalObjects) {
                    if (appObject.getAppName().toLowerCase().contains(filterPattern)) {
                        results.add(appObject);
                    }
                }

                oReturn.count = results.size();
                oReturn.values = results;
                return oReturn;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list wholesale, so the whole list is redrawn instead of
                // individual rows being animated.
                appObjects = (ArrayList<AppObject>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
