/*
 * Expandable-list adapter whose groups are AppObjects and whose children are each app's
 * NotificationObjects. parents is the list on screen, while originalParents keeps the list passed
 * to the constructor. getFilter builds a filtered list from originalParents and publishResults
 * swaps it into parents, so every count, getter and view call reads the current filter result.
 * Group rows show name, icon, count and an arrow for the expansion state, and child rows show
 * title, text and a short time.
 */
package rk.android.app.notificationpreview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rk.android.app.notificationpreview.R;
import rk.android.app.notificationpreview.common.CommonMethods;

public class MyExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * An empty query resets parents to originalParents, the very list the adapter was built with.
     */
    private ArrayList<AppObject> parents, originalParents;
    private Context context;
    private int appLayout = R.layout.list_app_expand, notificationLayout = R.layout.list_app_notification;

    public MyExpandableListAdapter(Context context, ArrayList<AppObject> parent) {
        this.context = context;
        this.parents = parent;
        this.originalParents = parents;
    }

    @Override
    public int getGroupCount() {
        return parents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return parents.get(groupPosition).getNotificationObjects().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parents.get(groupPosition).getNotificationObjects().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds is false, so after data changes the list does
        // not match views by id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A new row is inflated on every call whenever the inflater service exists. convertView is
     * used only if that service is null.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AppObject appObject = (AppObject) getGroup(groupPosition);
        LayoutInflater inflaterParent = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflaterParent != null)
            convertView = inflaterParent.inflate(appLayout, null);

        TextView appName = convertView.findViewById(R.id.app_name);
        ImageView appIcon = convertView.findViewById(R.id.app_icon);
        ImageView appExpand = convertView.findViewById(R.id.image_expand);
        TextView appNotificationCount = convertView.findViewById(R.id.app_notification_count);

        appName.setText(appObject.getAppName());
        appIcon.setImageBitmap(CommonMethods.getBitmapIconFromByteArray(appObject.getIconArray()));
        appNotificationCount.setText(appObject.getNotificationCountStr());

        if (isExpanded) {
            appExpand.setImageResource(R.drawable.round_keyboard_arrow_up_24);
        } else {
            appExpand.setImageResource(R.drawable.round_keyboard_arrow_down_24);
        }

        // An app with no children always shows the right arrow, overriding the up or down arrow
        // chosen above.
        if (appObject.getNotificationObjects()
                .size() == 0)
            appExpand.setImageResource(R.drawable.round_keyboard_arrow_right_24);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        NotificationObject notificationObject = (NotificationObject) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            convertView = inflater.inflate(notificationLayout, null);
        }
        TextView notificationTitle = convertView.findViewById(R.id.notification_title);
        TextView notificationText = convertView.findViewById(R.id.notification_text);
        TextView notificationTime = convertView.findViewById(R.id.notification_time);

        notificationTitle.setText(notificationObject.getNotificationTitle());
        notificationText.setText(notificationObject.getNotificationText());
        notificationTime.setText(CommonMethods.getShortTime(notificationObject.getPostTime()));

        // Empty title or text lines are hidden so the row collapses instead of leaving blank
        // space.
        if (notificationText.getText().length() == 0)
            notificationText.setVisibility(View.GONE);
        else
            notificationText.setVisibility(View.VISIBLE);

        if (notificationTitle.getText().length() == 0)
            notificationTitle.setVisibility(View.GONE);
        else
            notificationTitle.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Affects only views inflated afterwards. Both layouts must contain the ids looked up in
     * getGroupView and getChildView.
     */
    public void setLayout(int appLayout, int notificationLayout) {
        this.appLayout = appLayout;
        this.notificationLayout = notificationLayout;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built per call. Filter runs performFiltering on a worker thread and
        // publishResults on the main thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList<AppObject> arrayList = new ArrayList<>();

                // The query and the names are both lowercased, so matching is a case-insensitive
                // substring test.
                if (constraint != null && constraint.length() != 0 && !constraint.toString().isEmpty()) {
                    String filterPattern = constraint.toString().toLowerCase();
                    for (AppObject app : originalParents) {
                        ArrayList<NotificationObject> arrayNotificationObjectList = app.getNotificationObjects();
                        ArrayList<NotificationObject> arrayNotificationObjectNewList = new ArrayList<>();

                        // A name match keeps the original object, with all its children and its
                        // own expansion state, and skips the title checks.
                        if (app.getAppName().toLowerCase().contains(filterPattern)) {
                            arrayList.add(app);
                            continue;
                        }

                        for (NotificationObject notificationObject : arrayNotificationObjectList) {
                            if (notificationObject.getNotificationTitle().toLowerCase()
                                    .contains(filterPattern)) {
                                arrayNotificationObjectNewList.add(notificationObject);
                            }
                        }
                        // Otherwise the app stays only if some titles match, as an expanded copy
                        // holding just those. Example: the query "mail" keeps "Gmail" whole, and
                        // turns a "Chat" app with titles "Mail sent" and "Hi" into one child. The
                        // copy's count comes from the matching list given to the constructor, so
                        // it shows how many are listed.
                        if (arrayNotificationObjectNewList.size() > 0) {
                            AppObject filteredApp = new AppObject(app.getAppName(), app.getPackageName(),
                                    app.getIconArray(), app.getDate(), app.getPostTime(),
                                    app.isIgnored(), app.isExpanded(), context,
                                    arrayNotificationObjectNewList);
                            filteredApp.setExpanded(true);
                            filteredApp.setNotificationObjects(arrayNotificationObjectNewList);
                            arrayList.add(filteredApp);
                        }
                    }
                    filterResults.count = arrayList.size();
                    filterResults.values = arrayList;
                } else {
                    filterResults.count = originalParents.size();
                    filterResults.values = originalParents;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This cast holds because performFiltering always stores an ArrayList<AppObject>
                // in values.
                parents = (ArrayList<AppObject>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
