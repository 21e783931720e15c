/*
 * Shows one coupon code picked in the coupon list, read from shared preferences, and lets the user
 * copy it to the clipboard or share it as text. onCreate sets up an interstitial ad that reloads
 * after each close, a bottom banner unless the adFree preference is true, and the toolbar. Both
 * buttons vibrate briefly and show the interstitial when it is loaded and ads are on. Back and Up
 * both go to the coupons activity rather than just leaving this screen.
 */
package com.dalvatia.pricetrackerforlowes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class couponCode extends AppCompatActivity
{
    /**
     * One interstitial is kept for the whole screen and reused by both buttons.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_code);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Show Interstitial Ad while copying code
        MobileAds.initialize(getApplicationContext(), getString(R.string.AppID_AdMob));
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so each close loads a fresh one for
                // the next copy or share.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        // If not AdFree then show Banner Ad at Bottom of the page
        AdView mAdView = findViewById(R.id.adView);
        // adFree defaults to false, so the banner shows until that preference is set.
        if (!prefs.getBoolean("adFree", false)) {
            AdRequest adRequest = new AdRequest
                    .Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // Toolbar Setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Read the selected coupon stored in preferences by couponAdapter
        TextView couponCodeText = findViewById(R.id.code);
        Button copyBtn = findViewById(R.id.couponCopyBtn);
        Button shareBtn = findViewById(R.id.couponShareBtn);

        // "Not Available" appears when no coupon has been chosen yet.
        String code = prefs.getString("CouponCode", "Not Available");
        String title = prefs.getString("CouponCodeTitle","Not Available");



        // Display Information of Coupon
        couponCodeText.setText(code);

        /**
         * Copy Button to Copy code of the Purchase
         */
        copyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Vibrate when button is pressed
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vib != null) {
                    // Vibrates for 100 milliseconds.
                    vib.vibrate(100);
                }

                // Copy Text to Clipboard
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Lowes Code", code);
                // The toast confirms only when the clipboard service was found and the copy was
                // made.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(couponCode.this.getApplicationContext(), "Code Successfully Copied!", Toast.LENGTH_LONG).show();
                }

                // Show Interstitial Ad
                if (!prefs.getBoolean("adFree", false)) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();

                    }
                }

            }
        });



        /**
         * Share Button to Share code of the Purchase
         */

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Vibrate when button is pressed
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vib != null) {
                    vib.vibrate(100);
                }

                // Show Interstitial Ad
                if (!prefs.getBoolean("adFree", false)) {
                    // The ad is shown only if loading has finished; otherwise the share goes ahead
                    // with no ad.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }

                // Generate a new Share Intent
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Lowes");
                // The shared text combines the stored title, the code in quotes and a line about
                // the app.
                share.putExtra(Intent.EXTRA_TEXT, title + " Code: '" + code + "'\n" +
                        "Check out Price Tracker for Lowes Coupons! \n https://play.google.com/store/apps/details?id=com.dalvatia.pricetrackerforlowes");
                // The chooser always lets the user pick the target app.
                startActivity(Intent.createChooser(share, "Share Via"));
            }
        });

    }

    // Force user back to coupons.class when back button is pressed
    @Override
    public void onBackPressed() {
        // REORDER_TO_FRONT brings an existing coupons activity forward instead of stacking a new
        // one, and finish removes this screen.
        Intent backIntent = new Intent(getApplicationContext(), coupons.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(backIntent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up button takes the same route as Back.
        Intent backIntent = new Intent(getApplicationContext(), coupons.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(backIntent);
        finish();
        // True reports the Up navigation as handled.
        return true;
    }
}
