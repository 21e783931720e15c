/*
 * Shows a list of coupon names and codes read once from a Firebase Realtime Database node, with
 * AdMob banner and interstitial ads that depend on the "adFree" preference. onCreate sets up the
 * ads and the toolbar, then starts a single read that fills two parallel lists. Those lists feed
 * couponAdapter, and an empty result or a failed read shows a no-data text instead. Back and Up
 * share one rule: when ads apply and the interstitial is loaded, it is shown and its close
 * listener returns to MainNavigation; otherwise they return directly.
 */
package com.dalvatia.pricetrackerforlowes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class coupons extends AppCompatActivity
{
    /**
     * listName and listCode are parallel: they are only added to together in onDataChange, so
     * index i of each belongs to the same coupon and their sizes stay equal.
     */
    List<String> listName = new ArrayList<>();
    List<String> listCode = new ArrayList<>();

    ListView listView;
    InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons);
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //Initializing interstatial ad and its listerner
        MobileAds.initialize(getApplicationContext(), getString(R.string.AppID_AdMob));
        // The interstitial is requested here whatever the adFree value; the preference is only
        // checked when deciding whether to show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // When the ad was shown, onBackPressed and onSupportNavigateUp skipped navigating, so
        // closing the ad is what leaves this screen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed ()
            {
                //pop back to the main activity when ad is closed
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                // REORDER_TO_FRONT brings an existing MainNavigation forward instead of stacking a
                // new copy; finish then drops this activity from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
        //setting admob adview
        AdView mAdView = findViewById(R.id.adView);
        // "adFree" defaults to false when it was never stored, so the banner loads unless the
        // preference is explicitly true.
        if (!preferences.getBoolean("adFree", false))
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
        else
        {
            mAdView.setVisibility(View.GONE);
        }
        //enabling actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here; the up arrow leads to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final TextView noData = findViewById(R.id.couponNotAvailable);
        final ProgressBar progress = findViewById(R.id.ProgressBar);
        //Accessing firebase database using try catch method for error handling
        try
        {
            //accessing firebase database to fetch the Lowes coupons
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference reference = database.getReference();
            DatabaseReference couponReference = reference.child("Lowes Coupons");
            // The single-value listener reads the node once, so later database changes do not
            // refresh the list while the screen is open.
            couponReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange (@NonNull DataSnapshot dataSnapshot) {
                    // Each child's key becomes the coupon name and its value, read as a String,
                    // the code; a child "Ten off": "X1" adds "Ten off" to listName and "X1" to
                    // listCode.
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String key = data.getKey();
                        if (key != null)
                        {
                            String value = data.getValue(String.class);
                            listName.add(key);
                            listCode.add(value);
                        }
                    }
                    // With no children the loop adds nothing, so this branch is skipped and the
                    // no-data text is shown instead of an empty list.
                    if (listName.size()>0)
                    {
                        noData.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                        listView = findViewById(R.id.couponList);
                        couponAdapter adapter = new couponAdapter(getApplicationContext(), listName, listCode);//populating list view with coupon details using adapter
                        listView.setAdapter(adapter);
                    }
                    else
                    {
                        //set no data available text when the node holds no coupons
                        progress.setVisibility(View.INVISIBLE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }
                // Called when the read fails or is denied, leaving both lists empty.
                @Override
                public void onCancelled (@NonNull DatabaseError databaseError)
                {
                    //set no data available text when firebase function is not working
                    progress.setVisibility(View.INVISIBLE);
                    noData.setVisibility(View.VISIBLE);
                }
            });
        }
        catch (Exception e)
        {
            //set no data available text when firebase function is not working
            progress.setVisibility(View.INVISIBLE);
            // Only exceptions thrown while getting the database or registering the listener reach
            // here; failures of the read itself go to onCancelled.
            noData.setVisibility(View.VISIBLE);
        }
    }
    //override onBackPressed() for ad free channel
    @Override
    public void onBackPressed()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both conditions must hold to show the ad; if it is not loaded yet, back navigates at
        // once rather than waiting.
        if(!preferences.getBoolean("adFree",false)&mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }
        else
        {
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }
    //override onSupportNavigateUp() for ad free channel
    @Override
    public boolean onSupportNavigateUp ()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(!preferences.getBoolean("adFree",false)&mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }
        else
        {
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        // Returning true tells the activity the up action was handled, whether by showing the ad
        // or by navigating.
        return (true);
    }
}
