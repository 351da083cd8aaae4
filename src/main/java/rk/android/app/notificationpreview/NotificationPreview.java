/*
 * Custom RelativeLayout that shows a card with a header, a vertical list of recent notifications
 * and a horizontal tray of icons, styled from XML attributes. Each constructor stores its
 * arguments and then calls initView. initView connects both RecyclerViews to NotificationAdapter
 * instances that hold arrayList and arrayTray by reference. setNotifications splits one incoming
 * list between those two lists, refills them in place and notifies both adapters.
 * onTrayOnClickListener then makes the tray start an Activity, passing the current header text
 * along.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import rk.android.app.notificationpreview.adapters.NotificationAdapter;
import rk.android.app.notificationpreview.adapters.NotificationObject;
import rk.android.app.notificationpreview.common.CommonMethods;
import rk.android.app.notificationpreview.common.Constants;

public class NotificationPreview extends RelativeLayout {
    RecyclerView listView, trayView;
    TextView headerText, moreText;
    RelativeLayout layoutTray;
    MaterialCardView cardView;
    /**
     * With the one-argument constructor, attrs stays null and styleAttr stays 0, so no XML values
     * reach setAttrsToView and every attribute falls back to its default.
     */
    private AttributeSet attrs;
    private int styleAttr;
    private Context mContext;
    /**
     * The two adapters keep these exact list objects. setNotifications therefore clears and
     * refills them rather than assigning new lists, which the adapters would never see.
     */
    private ArrayList<NotificationObject> arrayList = new ArrayList<>();
    private ArrayList<NotificationObject> arrayTray = new ArrayList<>();
    private NotificationAdapter adapterList, adapterTray;

    public NotificationPreview(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public NotificationPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.attrs = attrs;
        initView();
    }

    public NotificationPreview(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        this.mContext = context;
        this.attrs = attrs;
        this.styleAttr = styleAttr;
        initView();
    }

    private void initView() {
        // Inflation must come first: the findViewById calls below find their views in this layout,
        // which is attached directly to this view.
        inflate(mContext, R.layout.notifications_preview, this);
        TypedArray array = mContext.obtainStyledAttributes(attrs
                , R.styleable.NotificationPreview, styleAttr, 0);

        listView = findViewById(R.id.rv_list);
        trayView = findViewById(R.id.rv_list_horizontal);
        layoutTray = findViewById(R.id.rl_tray);
        headerText = findViewById(R.id.text_header);
        moreText = findViewById(R.id.text_see_more);
        cardView = findViewById(R.id.container_card);

        LinearLayoutManager llmList = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        LinearLayoutManager llmTray = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        listView.setLayoutManager(llmList);
        trayView.setLayoutManager(llmTray);

        // The third argument picks the mode: false gives full rows and true gives icon-only tray
        // items. No item layout is set yet; setNotifications supplies one before any item is
        // shown.
        adapterList = new NotificationAdapter(mContext, arrayList, false);
        adapterTray = new NotificationAdapter(mContext, arrayTray, true);

        listView.setAdapter(adapterList);
        trayView.setAdapter(adapterTray);

        // This must run before recycle, because a recycled TypedArray must not be read.
        setAttrsToView(array);
        array.recycle();
    }

    /**
     * The layouts are applied first so that the views created after the notify calls at the end
     * inflate the right resources. notificationsList itself is only read, never kept.
     */
    public void setNotifications(ArrayList<NotificationObject> notificationsList, int listLayout, int trayLayout, boolean setTrayView) {
        adapterList.setLayout(listLayout);
        adapterTray.setLayout(trayLayout);
        arrayList.clear();
        arrayTray.clear();
        for (int i = 0; i < notificationsList.size(); i++) {
            // Indexes below DEFAULT_RECENT_NOTIFICATIONS_LIST go to the vertical list. The next
            // DEFAULT_RECENT_NOTIFICATIONS_TRAY indexes, counted from that offset, go to the tray.
            // Every later index falls into the "more" branch.
            if (i < Constants.DEFAULT_RECENT_NOTIFICATIONS_LIST)
                arrayList.add(notificationsList.get(i));
            else if (i - Constants.DEFAULT_RECENT_NOTIFICATIONS_LIST < Constants.DEFAULT_RECENT_NOTIFICATIONS_TRAY)
                arrayTray.add(notificationsList.get(i));
            else {
                // once the tray is full, its last slot shows a "more" icon
                // Each item from index 8 on inserts a fresh "more" entry at slot 4, pushing the
                // old slot-4 entry to 5. Removing 5 keeps the tray at five entries.
                arrayTray.add(4, new NotificationObject("", "{}",
                        CommonMethods.getIconByteArrayResource(mContext, R.drawable.round_more_24), null, null));
                arrayTray.remove(Constants.DEFAULT_RECENT_NOTIFICATIONS_TRAY);
            }
        }

        // trayView follows only the flag, while rl_tray below follows whether the tray has
        // entries, so the two can differ.
        if(setTrayView)
            trayView.setVisibility(VISIBLE);
        else
            trayView.setVisibility(GONE);

        if (arrayTray.size() == 0) {
            layoutTray.setVisibility(GONE);
        } else {
            layoutTray.setVisibility(VISIBLE);
        }
        // The tray fills only after the list is full, so an empty list means empty input, and the
        // whole widget is hidden.
        if (arrayList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        // Whole-data notifications are used because both lists were replaced wholesale.
        adapterList.notifyDataSetChanged();
        adapterTray.notifyDataSetChanged();
    }

    /**
     * Every colour defaults to 0, which is fully transparent, when its attribute is absent.
     */
    public void setAttrsToView(TypedArray array) {
        headerText.setText(array.getString(R.styleable.NotificationPreview_headerText));
        headerText.setTextColor(array.getColor(R.styleable.NotificationPreview_headerColor, 0));
        moreText.setText(array.getString(R.styleable.NotificationPreview_moreText));
        moreText.setTextColor(array.getColor(R.styleable.NotificationPreview_moreColor, 0));
        // getCompoundDrawablesRelative returns the start, top, end and bottom slots, with null for
        // empty ones. SRC_IN keeps each icon's shape and paints it in moreColor, so the icon
        // matches the text.
        for (Drawable drawable : moreText.getCompoundDrawablesRelative()) {
            if (drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(array.getColor(R.styleable.NotificationPreview_moreColor, 0), PorterDuff.Mode.SRC_IN));
        }
        cardView.setCardBackgroundColor(array.getColor(R.styleable.NotificationPreview_backColor, 0));
        cardView.setStrokeColor(array.getColor(R.styleable.NotificationPreview_backBorderColor, 0));
    }

    /**
     * Exposes the vertical list's adapter; this class gives a click listener only to the tray
     * adapter.
     */
    public NotificationAdapter getAdapterList() {
        return adapterList;
    }

    /**
     * Both the tray area and each tray icon start a copy of target carrying the extras "title" and
     * "table". The copy leaves the caller's Intent unchanged from click to click. The header is
     * read at click time, so later text changes are sent.
     */
    public void onTrayOnClickListener(final Intent target, final String table) {
        layoutTray.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(target);
                intent.putExtra("title", headerText.getText().toString());
                intent.putExtra("table", table);
                mContext.startActivity(intent);
            }
        });

        // The clicked position is ignored, so every icon, including the "more" marker, opens the
        // same screen.
        adapterTray.setListener(new NotificationAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(target);
                intent.putExtra("title", headerText.getText().toString());
                intent.putExtra("table", table);
                mContext.startActivity(intent);
            }
        });
    }
}
