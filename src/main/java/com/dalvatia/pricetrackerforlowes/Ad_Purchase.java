/*
 * Offers the ad-free upgrade through the anjlab BillingProcessor and records the result in the
 * shared "adFree" preference. The billing handler sets readyToPurchase once billing is
 * initialized, and the remove-ads button will not start a purchase before then. A completed
 * purchase stores adFree true and moves on to MainNavigation, which is also where the
 * continue-free button goes. Any reported billing error stores adFree false. The processor is
 * released in onDestroy.
 */
package com.dalvatia.pricetrackerforlowes;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

/**
 * Opened by splash on the free version: offers the ad-free upgrade (PRODUCT_ID2) or lets the user
 * go on to the watch list.
 */
public class Ad_Purchase extends AppCompatActivity
{
    private BillingProcessor bp;
    /**
     * Set only by onBillingInitialized; until that callback arrives, taps on removeAds show a
     * toast and return.
     */
    private boolean readyToPurchase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_purchase);

        bp = new BillingProcessor(this, getString(R.string.LICENSE_KEY), getString(R.string.MERCHANT_ID), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                showToast("Product Purchased: " + productId);
                // Saved before leaving this screen, so MainActivity sees the upgrade straight
                // away; with adFree true it no longer stops at three items.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("adFree", true).apply();
                openWatchList();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("adFree", false).apply();
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
                showToast("Purchase History Restored");
            }
        });

        findViewById(R.id.removeAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!readyToPurchase) {
                    showToast("Billing not Initialized.");
                    return;
                }
                bp.purchase(Ad_Purchase.this, getString(R.string.PRODUCT_ID2));
            }
        });

        findViewById(R.id.continueFree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWatchList();
            }
        });
    }

    private void openWatchList()
    {
        startActivity(new Intent(getApplicationContext(), MainNavigation.class));
        // Finishing removes this screen from the back stack, so Back from the watch list does not
        // return here.
        finish();
    }

    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy()
    {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}
