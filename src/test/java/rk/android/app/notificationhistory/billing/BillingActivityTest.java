/*
 * Tests for BillingActivity's list and its handling of Play Billing purchase updates. start()
 * builds the activity and drains the main looper, so startup work, including any toast it posts,
 * is done before asserts. The first test checks the toast text after startup, that the list has
 * one store entry, and that tapping it opens the store page. The second calls onPurchasesUpdated
 * directly with built results and checks the toast for each response code.
 */
package rk.android.app.notificationhistory.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import rk.android.app.notificationhistory.R;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Test
    public void storeEntryFirstAndBillingAnswerShown() {
        BillingActivity activity = start();
        // The latest toast after startup is expected to read exactly "3".
        assertEquals("3", ShadowToast.getTextOfLatestToast());

        RecyclerView list = activity.findViewById(R.id.rv_list);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder store = list.findViewHolderForAdapterPosition(0);
        assertEquals(activity.getString(R.string.app_purchase1),
                ((TextView) store.itemView.findViewById(R.id.purchase_name)).getText());
        // Tapping the single entry opens the app's store page through a market URI.
        store.itemView.performClick();
        assertEquals(Uri.parse("market://details?id=rk.android.app.notificationhistory"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void purchaseResultsAsPlayReportsThem() throws Exception {
        BillingActivity activity = start();
        // A Purchase built from a JSON string and a signature, with purchaseState 0 and
        // acknowledged false.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"rk.android.app.notificationhistory\","
                + "\"productId\":\"purchase_0\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "signature");

        // OK with one purchase; idle() lets posted work finish before the thank-you toast is read.
        activity.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        idle();
        assertEquals("Donation Complete! Thank you :)", ShadowToast.getTextOfLatestToast());

        // Non-OK codes pass a null purchase list: USER_CANCELED and ERROR both show "Purchase
        // cancelled!", while ITEM_ALREADY_OWNED has its own message.
        activity.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals("Purchase cancelled!", ShadowToast.getTextOfLatestToast());
        activity.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("Already Donated!", ShadowToast.getTextOfLatestToast());
        activity.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        assertEquals("Purchase cancelled!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a BillingResult that sets only the response code.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static BillingActivity start() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
