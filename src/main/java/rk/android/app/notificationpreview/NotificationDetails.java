/*
 * A compound row view inflated from notification_details, showing an icon, a title, a detail line,
 * an expand image and a divider line. Its XML attributes set the starting text, drawables and
 * colours once, during construction. Callers then replace the title, details and icon with
 * setDetails or setDetailsText, and can recolour the icon with setIconColor.
 */
package rk.android.app.notificationpreview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotificationDetails extends RelativeLayout {

    ImageView imageIcon, imageOpen;
    TextView titleText, detailsText;
    RelativeLayout rlDetails;
    View view;
    private AttributeSet attrs;
    private int styleAttr;
    private Context mContext;

    public NotificationDetails(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public NotificationDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.attrs = attrs;
        initView();
    }

    public NotificationDetails(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        this.mContext = context;
        this.attrs = attrs;
        this.styleAttr = styleAttr;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.notification_details, this);

        // Read after inflation because setAttrsToView writes into the inflated children; recycled
        // once applied.
        TypedArray t = mContext.obtainStyledAttributes(attrs, R.styleable.NotificationDetails, styleAttr, 0);

        imageIcon = findViewById(R.id.app_icon);
        imageOpen = findViewById(R.id.image_expand);
        titleText = findViewById(R.id.app_name);
        detailsText = findViewById(R.id.app_notification_count);
        rlDetails = findViewById(R.id.rl_details);
        view = findViewById(R.id.view_h_line);

        setAttrsToView(t);
        t.recycle();
    }

    /**
     * A colour attribute that is not set gives 0. For text, that makes it fully transparent. For
     * the two images, a colour filter of 0 uses SRC_ATOP with a transparent source, which leaves
     * the drawable as it is.
     */
    public void setAttrsToView(TypedArray t) {
        titleText.setText(t.getString(R.styleable.NotificationDetails_titleText));
        titleText.setTextColor(t.getColor(R.styleable.NotificationDetails_titleColor, 0));
        detailsText.setText(t.getString(R.styleable.NotificationDetails_infoText));
        detailsText.setTextColor(t.getColor(R.styleable.NotificationDetails_infoColor, 0));
        imageIcon.setImageDrawable(t.getDrawable(R.styleable.NotificationDetails_imageIcon));
        imageIcon.setColorFilter(t.getColor(R.styleable.NotificationDetails_imageIconColor, 0));
        imageOpen.setImageDrawable(t.getDrawable(R.styleable.NotificationDetails_imageOpen));
        imageOpen.setColorFilter(t.getColor(R.styleable.NotificationDetails_imageOpenColor, 0));
        view.setBackgroundColor(t.getColor(R.styleable.NotificationDetails_lineColor, 0));
    }

    /**
     * Replaces the text and icon set from XML. Any colour filter already on the icon, from XML or
     * setIconColor, stays on and applies to the new bitmap.
     */
    public void setDetails(String title, String details, Bitmap icon) {
        titleText.setText(title);
        detailsText.setText(details);
        imageIcon.setImageBitmap(icon);
    }

    public void setDetailsText(String details) {
        detailsText.setText(details);
    }

    public void setIconColor(int color) {
        imageIcon.setColorFilter(color);
    }

    /**
     * Exposes the inner container so callers can work with it directly.
     */
    public RelativeLayout getRlDetails() {
        return rlDetails;
    }

}
