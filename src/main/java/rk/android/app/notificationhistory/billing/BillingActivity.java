/*
 * Shows a donation screen that lists in-app products from Google Play Billing and starts a
 * purchase when a row is tapped. onCreate builds the views, connects the billing client, then
 * attaches the adapter. The list starts with one fixed row that has no product details; tapping it
 * opens the app's store page instead of a purchase. Once the connection reports OK, product
 * details are queried and appended to the billingObjects list, which the adapter reads directly,
 * so notifyDataSetChanged is enough to show them. Purchase results come back through
 * onPurchasesUpdated, which acknowledges the first purchase.
 */
package rk.android.app.notificationhistory.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.common.Constants;

public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Creating this at field initialisation with `this` works because the constructor only keeps
     * the context and does not use it yet.
     */
    private LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list instance, so rows appended here appear after the adapter
     * is notified.
     */
    private ArrayList<BillingObject> billingObjects = new ArrayList<>();
    private BillingAdapter billingAdapter;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_list);
        // InitViews must run before InitAdapters because it assigns recyclerView. The product
        // query finishes later, and its result is posted to the main thread, which is still busy
        // running onCreate, so billingAdapter is already set when loadBillingToList runs.
        InitViews();
        setUpBillingClient();
        InitAdapters();
    }

    private void setUpBillingClient() {
        // This fixed first row has null SkuDetails, and the click handler uses that null to open
        // the store listing instead of a billing flow.
        billingObjects.add(new BillingObject(
                getResources().getString(R.string.app_purchase1),
                getResources().getString(R.string.app_purchase1_price),
                R.drawable.outline_monetization_on_24, null));

        // setListener sends the result of every launched purchase to this activity's
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(BillingActivity.this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are queried only after setup reports OK. On any other result, only the
                // numeric response code is shown. The billing client calls back on its own worker
                // thread, so toasts and list updates go through runOnUiThread.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    InitBillingList();
                } else {
                    runOnUiThread(() -> Toast.makeText(BillingActivity.this, String.valueOf(billingResult.getResponseCode()), Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(BillingActivity.this, "Disconnected from Billing", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void InitViews() {
        recyclerView = findViewById(R.id.rv_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.text_toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_toolbar);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(view -> finish());
        // The toolbar title is entry 5 of the settings string array.
        title.setText(getResources().getStringArray(R.array.settings_array)[5]);
        imageView.setImageResource(R.drawable.round_arrow_back_24);
        setSupportActionBar(toolbar);

        // While the list can still scroll up, it is not at the top, so the toolbar is raised to
        // show content passing beneath it.
        recyclerView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (recyclerView.canScrollVertically(Constants.SCROLL_DIRECTION_UP)) {
                toolbar.setElevation(Constants.TOOLBAR_SCROLL_ELEVATION);
            } else {
                toolbar.setElevation(Constants.TOOLBAR_DEFAULT_ELEVATION);
            }
        });
    }

    private void InitAdapters() {
        recyclerView.setLayoutManager(linearLayoutManager);
        billingAdapter = new BillingAdapter(billingObjects, (view, position) -> {
            BillingObject billingObject = billingAdapter.getItem(position);
            if (billingObject.getSkuDetails() != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(billingObject.getSkuDetails()).build();
                billingClient.launchBillingFlow(BillingActivity.this, billingFlowParams);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=rk.android.app.notificationhistory")));
            }
        });
        recyclerView.setAdapter(billingAdapter);
    }

    private void InitBillingList() {
        // The connection can drop between setup and this call, so readiness is checked again
        // before the query.
        if (billingClient.isReady()) {
            // Nine one-time (INAPP) product ids are queried in one request. The icons in
            // loadBillingToList are matched to the results by position, not by id.
            List<String> skuList = Arrays.asList("purchase_0", "purchase_1", "purchase_2", "purchase_3", "purchase_4", "purchase_5", "purchase_6", "purchase_7", "purchase_81");
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The list and adapter are changed only on the main thread, because this
                        // callback may arrive on another thread.
                        runOnUiThread(() -> loadBillingToList(list));
                    } else {
                        runOnUiThread(() -> Toast.makeText(BillingActivity.this, "Cannot query product", Toast.LENGTH_SHORT).show());
                    }
                }
            });
        } else {
            Toast.makeText(BillingActivity.this, "Billing client is not ready", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty result adds nothing, but the adapter is still notified. A non-empty result must
     * hold at least nine entries, because indices 0 to 8 are read without a size check, and each
     * one gets the icon at the same position.
     */
    private void loadBillingToList(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList.size() != 0) {
            loadDetailsInBillingObject(skuDetailsList.get(0), R.drawable.outline_supervised_user_circle_24);
            loadDetailsInBillingObject(skuDetailsList.get(1), R.drawable.outline_emoji_food_beverage_24);
            loadDetailsInBillingObject(skuDetailsList.get(2), R.drawable.outline_free_breakfast_24);
            loadDetailsInBillingObject(skuDetailsList.get(3), R.drawable.outline_fastfood_24);
            loadDetailsInBillingObject(skuDetailsList.get(4), R.drawable.outline_theaters_24);
            loadDetailsInBillingObject(skuDetailsList.get(5), R.drawable.outline_deck_24);
            loadDetailsInBillingObject(skuDetailsList.get(6), R.drawable.outline_laptop_24);
            loadDetailsInBillingObject(skuDetailsList.get(7), R.drawable.outline_phonelink_24);
            loadDetailsInBillingObject(skuDetailsList.get(8), R.drawable.outline_weekend_24);
        }
        billingAdapter.notifyDataSetChanged();
    }

    /**
     * The product description becomes the row label, and the price is Play's formatted price
     * string, shown as it is.
     */
    private void loadDetailsInBillingObject(SkuDetails skuDetails, int res) {
        billingObjects.add(new BillingObject(
                skuDetails.getDescription(),
                skuDetails.getPrice(),
                res,
                skuDetails));
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only the first purchase in the list is acknowledged. USER_CANCELED and every other
        // unhandled code show the same cancel message, and ITEM_ALREADY_OWNED gets its own
        // message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            Purchase purchase = list.get(0);
            acknowledgePurchase(purchase.getPurchaseToken());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(BillingActivity.this, "Purchase cancelled!", Toast.LENGTH_SHORT).show();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(BillingActivity.this, "Already Donated!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(BillingActivity.this, "Purchase cancelled!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The thank-you toast is shown whatever response code the acknowledgement returns.
     */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                runOnUiThread(() -> Toast.makeText(BillingActivity.this, "Donation Complete! Thank you :)", Toast.LENGTH_SHORT).show());
            }
        });
    }
}
