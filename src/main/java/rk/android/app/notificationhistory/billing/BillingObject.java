/*
 * Holds one donation row: a display name, a formatted price and a drawable resource id, plus
 * optional SkuDetails. Null details mark a row that opens the store page rather than starting a
 * purchase.
 */
package rk.android.app.notificationhistory.billing;

import com.android.billingclient.api.SkuDetails;

public class BillingObject {
    private String billingName;
    private String billingPrice;
    private int icon;
    private SkuDetails skuDetails;

    public BillingObject(String billingName, String billingPrice, int icon, SkuDetails skuDetails) {
        this.billingName = billingName;
        this.billingPrice = billingPrice;
        this.icon = icon;
        this.skuDetails = skuDetails;
    }


    String getBillingName() {
        return billingName;
    }

    String getBillingPrice() {
        return billingPrice;
    }

    int getIcon() {
        return icon;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
