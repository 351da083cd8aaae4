/*
 * Shows a card with an expandable list of the first app entries and a horizontal tray of icons for
 * the entries after them, styled by the AppPreview XML attributes. setNotifications fills both
 * backing lists in place, since the adapters were built on those same lists. It then sets
 * visibility and tells both adapters the data changed. After each data change and each group
 * click, the list's height is set from the measured rows of every group and of the groups that
 * will be open, so the list is as tall as its content. onTrayOnClickListener sends tray clicks to
 * a target activity with the header title, table and date as extras.
 */
package rk.android.app.notificationpreview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import rk.android.app.notificationpreview.adapters.AppObject;
import rk.android.app.notificationpreview.adapters.MyExpandableListAdapter;
import rk.android.app.notificationpreview.adapters.NotificationAdapter;
import rk.android.app.notificationpreview.adapters.NotificationObject;
import rk.android.app.notificationpreview.common.CommonMethods;
import rk.android.app.notificationpreview.common.Constants;

public class AppPreview extends RelativeLayout {

    TextView headerText, moreText;
    MaterialCardView cardView;
    RelativeLayout layoutTray;
    ExpandableListView listView;
    RecyclerView trayView;
    /**
     * This list and arrayList are handed to the adapters in initView and only ever cleared and
     * refilled, never replaced, so the adapters always see the current contents.
     */
    private ArrayList<NotificationObject> arrayTray = new ArrayList<>();
    private ArrayList<AppObject> arrayList = new ArrayList<>();
    private MyExpandableListAdapter adapterList;
    private NotificationAdapter adapterTray;
    private AttributeSet attrs;
    private int styleAttr;
    private Context mContext;

    public AppPreview(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AppPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.attrs = attrs;
        initView();
    }

    public AppPreview(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        mContext = context;
        this.attrs = attrs;
        this.styleAttr = styleAttr;
        initView();
    }

    public AppPreview(Context context, AttributeSet attrs, int styleAttr, int defStyleAttr) {
        super(context, attrs, styleAttr, defStyleAttr);
        mContext = context;
        this.attrs = attrs;
        this.styleAttr = styleAttr;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.app_preview, this);

        // The attributes are read after inflation because setAttrsToView writes into the inflated
        // children; the TypedArray is recycled once applied.
        TypedArray t = mContext.obtainStyledAttributes(attrs, R.styleable.AppPreview, styleAttr, 0);
        listView = findViewById(R.id.rv_list);
        trayView = findViewById(R.id.rv_list_horizontal);
        layoutTray = findViewById(R.id.rl_tray);
        headerText = findViewById(R.id.text_header);
        moreText = findViewById(R.id.text_see_more);
        cardView = findViewById(R.id.container_card);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        trayView.setLayoutManager(linearLayoutManager);

        adapterList = new MyExpandableListAdapter(mContext, arrayList);
        adapterTray = new NotificationAdapter(mContext, arrayTray, true);

        listView.setAdapter(adapterList);
        trayView.setAdapter(adapterTray);

        // The height is computed for the state after the click, and returning false then lets the
        // list expand or collapse the group as usual.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                setListViewHeight(parent, groupPosition);
                return false;
            }
        });

        setAttrsToView(t);
        t.recycle();
    }

    /**
     * The first DEFAULT_RECENT_NOTIFICATIONS_LIST entries become list rows and the next
     * DEFAULT_RECENT_NOTIFICATIONS_TRAY become tray icons. Each entry after those inserts a "more"
     * icon at index 4 and removes the item at the tray limit. With limits of 3 and 5 and 10
     * entries, for example, rows 0–2 go to the list and 3–7 fill the tray; entries 8 and 9 then
     * leave the tray as four app icons followed by the "more" icon.
     */
    public void setNotifications(ArrayList<AppObject> list, int groupLayout, int childLayout, int trayLayout, boolean show) {
        adapterList.setLayout(groupLayout, childLayout);
        adapterTray.setLayout(trayLayout);
        arrayList.clear();
        arrayTray.clear();

        for (int i = 0; i < list.size(); i++) {
            if (i < Constants.DEFAULT_RECENT_NOTIFICATIONS_LIST) {
                arrayList.add(list.get(i));
            } else if ((i - Constants.DEFAULT_RECENT_NOTIFICATIONS_LIST) < Constants.DEFAULT_RECENT_NOTIFICATIONS_TRAY) {
                AppObject obj = list.get(i);
                // Tray items reuse NotificationObject with only the app icon filled, and an empty
                // JSON object as the notification text.
                NotificationObject object = new NotificationObject("apps", "{}", obj.getIconArray(), null, null);
                arrayTray.add(object);
            } else {
                arrayTray.add(4, new NotificationObject("", "{}", CommonMethods.getIconByteArrayResource(mContext, R.drawable.round_more_24), null, null));
                arrayTray.remove(Constants.DEFAULT_RECENT_NOTIFICATIONS_TRAY);
            }
        }
        if (show) {
            trayView.setVisibility(VISIBLE);
        } else {
            trayView.setVisibility(GONE);
        }

        // hide view if no items
        if (arrayTray.size() == 0 && arrayList.size() == 0) {
            layoutTray.setVisibility(GONE);
        } else {
            layoutTray.setVisibility(VISIBLE);
        }
        // The whole view is hidden when there are no list rows.
        if (arrayList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        adapterList.notifyDataSetChanged();
        adapterTray.notifyDataSetChanged();
        // 100 is passed as a position no group is expected to have, so the height is measured from
        // the current expansion state.
        setListViewHeight(listView, 100);
    }

    /**
     * A colour attribute that is not set gives 0, which is fully transparent. The "more" colour
     * also tints that text's compound drawables.
     */
    public void setAttrsToView(TypedArray t) {
        headerText.setText(t.getString(R.styleable.AppPreview_AppHeaderText));
        headerText.setTextColor(t.getColor(R.styleable.AppPreview_AppHeaderColor, 0));
        moreText.setText(t.getString(R.styleable.AppPreview_AppMoreText));
        moreText.setTextColor(t.getColor(R.styleable.AppPreview_AppMoreColor, 0));
        for (Drawable d : moreText.getCompoundDrawablesRelative()) {
            if (d != null) {
                d.setColorFilter(new PorterDuffColorFilter(t.getColor(R.styleable.AppPreview_AppMoreColor, 0), PorterDuff.Mode.SRC_IN));
            }
        }
        cardView.setCardBackgroundColor(t.getColor(R.styleable.AppPreview_AppBackColor, 0));
        cardView.setStrokeColor(t.getColor(R.styleable.AppPreview_AppBackBorderColor, 0));
    }

    /**
     * Clicking either the tray area or any tray item starts the same activity. Each click copies
     * targetIntent, so extras never build up on the caller's intent.
     */
    public void onTrayOnClickListener(final Intent targetIntent, final String table, final String date) {
        layoutTray.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(targetIntent);
                intent.putExtra("title", headerText.getText().toString());
                intent.putExtra("table", table);
                intent.putExtra("date", date);
                mContext.startActivity(intent);
            }
        });
        adapterTray.setListener(new NotificationAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(targetIntent);
                intent.putExtra("title", headerText.getText().toString());
                intent.putExtra("table", table);
                intent.putExtra("date", date);
                mContext.startActivity(intent);
            }
        });
    }

    public ExpandableListView getListView() {
        return listView;
    }

    public ExpandableListAdapter getListAdapter() {
        return adapterList;
    }

    /**
     * Sums the measured heights of all group headers, plus every child row of each group that will
     * be open after the pending click. A group that is open now counts unless it is the clicked
     * one, which is about to close; a closed group counts only if it is the clicked one. Each
     * child adds 1 px for its divider, and each gap between groups adds the list's divider height.
     * For example, three 50 px closed headers with a 2 px divider give 150 + 4 = 154.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);

        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(width, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight() + 1; // list view divider is 1
                }
            }
        }
        ViewGroup.LayoutParams listParam = listView.getLayoutParams();
        totalHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // A near-zero total, such as an empty list, falls back to 200 px.
        if (totalHeight < 10) {
            totalHeight = 200;
        }
        listParam.height = totalHeight;
        listView.setLayoutParams(listParam);
        listView.requestLayout();
    }

}
