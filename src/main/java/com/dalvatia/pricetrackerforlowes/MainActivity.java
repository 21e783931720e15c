/*
 * Lets the user browse the store's website in a WebView and add the product page on screen to a
 * watch list kept in SharedPreferences. Tapping the floating button fetches that page again with
 * Jsoup on a background thread and reads product data from the JSON in its first script tag. Back
 * on the UI thread it saves the SKU, the item details and a dated price history, then opens a
 * dialog for a target price. Closing that dialog may show an interstitial ad before returning to
 * MainNavigation. The navigation drawer adds site shortcuts, an in-app purchase that removes ads
 * and the item limit, and rewarded-video points kept under the "Reward" preference; the addItem
 * flag must be true for the button to start a fetch, and every exit of the fetch sets it back.
 */
package com.dalvatia.pricetrackerforlowes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Implements both the drawer listener and the rewarded-video listener, so drawer clicks and all
 * rewarded-ad callbacks arrive on this activity, which acts on them through its own views and
 * preferences.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, RewardedVideoAdListener {
    /**
     * itemName, itemImage, itemAffiliateUrl, itemSKU and itemPrice hold the product most recently
     * parsed by jsonParse. ViewDialog, sendDataToServer and the TextWatcher read them afterwards,
     * so they describe the item being added until the next fetch overwrites them.
     */
    String currentlowesurl, getLastURL, itemName, itemImage, itemAffiliateUrl;
    InterstitialAd mInterstitialAd, mInterstitialAd2;
    private RewardedVideoAd mRewardedVideoAd;
    private BillingProcessor bp;
    /**
     * Becomes true only in onBillingInitialized. Both purchase paths check it and show a toast
     * instead of calling bp.purchase while billing is not ready.
     */
    private boolean readyToPurchase = false;

    boolean productPage = false;
    String currentURL = "";
    EditText priceAlertTxt;
    /**
     * In-memory copy of the JSON list stored under "watchListSKU". It is reloaded from preferences
     * before each use, and jsonParse inserts new SKUs at index 0, so the newest item comes first.
     */
    ArrayList<String> watchListArray = new ArrayList<>();
    /**
     * Guards against starting a second fetch while one is running. The button clears it before the
     * worker thread starts, and each outcome of jsonParse, as well as the price dialog, sets it
     * back to true.
     */
    Boolean addItem = true;

    String itemSKU = "";
    Float itemRating = 0f;
    /**
     * Holds String.valueOf of the parsed Double: 19.98 becomes "19.98" and 20 becomes "20.0". The
     * price history compares it as text, so these exact strings are what get stored and matched.
     */
    String itemPrice = "0";
    WebView webview;
    Integer numberOfAdsAchieved = 1;
    /**
     * Price history for the current SKU, loaded from the preference key equal to the SKU. Each
     * entry reads "dd/MM/yyyy,price".
     */
    ArrayList<String> skuPriceDate;

    /**
     * Written on the worker thread in jsonParse and then read inside the Runnable posted to the UI
     * thread. Reading it only there ensures the fetch has already finished.
     */
    Document doc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        final String LICENSE_KEY = getString(R.string.LICENSE_KEY);
        final String MERCHANT_ID = getString(R.string.MERCHANT_ID);
        // The handler keeps the "adFree" preference in step with billing events. The banner, the
        // interstitials and the three-item limit all read that preference.
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                showToast("Product Purchased: " + productId);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("adFree", true).apply();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Any billing error clears adFree. Ads and the item limit then return until a
                // later purchase callback sets the flag again.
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

        addItem = true;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
        LinearLayout searchAdsLayout = findViewById(R.id.searchAds);
        // The searchAds panel starts hidden, and ViewDialog hides it again before showing the
        // price dialog.
        searchAdsLayout.setVisibility(View.INVISIBLE);

        //admob initialization
        AdView adView = findViewById(R.id.adView3);
        // adFree is read once here, so a purchase made while this screen is open does not hide the
        // banner until the activity is created again.
        if (!prefs.getBoolean("adFree", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        MobileAds.initialize(getApplicationContext(), getString(R.string.AppID_AdMob));
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_ID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd2 = new InterstitialAd(getApplicationContext());
        mInterstitialAd2.setAdUnitId(getString(R.string.Interstitial_ID));
        mInterstitialAd2.loadAd(new AdRequest.Builder().build());

        // Closing this interstitial is what finally leaves the screen. The done button and up
        // navigation only call show(), and the move to MainNavigation happens here once the user
        // dismisses the ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                findViewById(R.id.progress1).setVisibility(View.GONE);
                Intent myIntent = new Intent(MainActivity.this.getApplicationContext(), MainNavigation.class);
                // CLEAR_TOP together with REORDER_TO_FRONT brings an existing MainNavigation
                // forward instead of stacking a new copy, and finish() removes this browser screen
                // from the back stack.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                MainActivity.this.startActivity(myIntent);
                MainActivity.this.finish();
            }
        });

        // Registers this activity as the listener now. loadRewardedVideoAd fetches the instance
        // again and registers the listener again before each load.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // The instruction dialog appears only until the flag is written, which happens right after
        // the first show, so the user sees it once.
        if (!prefs.getBoolean("FirstItemAddInstruction", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_input_add);
            builder.setTitle("Adding your First Item to the Watch List!");
            builder.setMessage("Please Navigate to the Product Page, then add it to the Watch List by clicking on the add (+) button located the bottom!");
            builder.setPositiveButton("Done", null);
            builder.show();

            PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext()).edit().putBoolean("FirstItemAddInstruction", true).apply();
        }

        webview = findViewById(R.id.webView);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // JavaScript and DOM storage are enabled so the store's pages render and navigate inside
        // the WebView. File access stays off.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        WebSettings webSettings = webview.getSettings();

        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);

        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation link is saved as "currentLowesURL", and onCreate reopens that
                // page on the next launch. Returning false lets the WebView load the link itself
                // instead of handing it to another app.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentLowesURL", url).apply();
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The shared progress1 spinner shows while a page loads. jsonParse, the ad
                // callbacks and the dialogs also show and hide it.
                findViewById(R.id.progress1).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.progress1).setVisibility(View.GONE);
            }

        });
        // Falls back to the site's home page when no URL has been saved yet.
        getLastURL = prefs.getString("currentLowesURL", "https://www.lowes.com");
        webview.loadUrl(getLastURL);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getArrayList returns null when nothing has been saved under the key. In that
                // case the existing, possibly empty, list is kept so the contains and size checks
                // below still work.
                if (getArrayList("watchListSKU") != null) {
                    watchListArray = getArrayList("watchListSKU");
                }
                currentURL = webview.getUrl();
                if (addItem) {
                    // Only acts when the WebView shows a page under the store's domain. Any other
                    // page, or a null URL before the first load finishes, gets the "navigate to
                    // product page" toast.
                    if (currentURL != null && watchListArray != null && currentURL.contains("www.lowes.com/")) {
                        if (watchListArray.contains(currentURL)) {
                            Toast.makeText(getApplicationContext(), "Item already added to Watch List!", Toast.LENGTH_LONG).show();
                        } else {
                            // Users without adFree who already have three or more items get the
                            // upgrade offer instead of a fetch. With adFree there is no limit.
                            if (!prefs.getBoolean("adFree", false) & watchListArray.size() >= 3) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("Maximum number of Items Added");
                                builder.setIcon(R.drawable.lowesapplogo);
                                builder.setMessage("Would you like to get Price Tracker Pro? With Price Tracker Pro you can add unlimited number of items and remove ads!");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!readyToPurchase) {
                                            showToast("Billing not Initialized.");
                                            return;
                                        }
                                        final String PRODUCT_ID2 = getString(R.string.PRODUCT_ID2);
                                        bp.purchase(MainActivity.this, PRODUCT_ID2);
                                    }
                                });
                                builder.setNegativeButton("No", null);
                                builder.show();
                            } else {
                                // addItem is cleared before the thread starts, so further taps do
                                // nothing until jsonParse or the dialog sets it back.
                                findViewById(R.id.progress1).setVisibility(View.VISIBLE);
                                addItem = false;

                                // Jsoup's network call must run off the main thread. The 0 makes
                                // the new row go to the top of MainNavigation.rowItems.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            jsonParse(getApplicationContext(), currentURL, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Navigate to Product Page, then add to Watch List.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the page in currentURL, not its url argument, and then does all parsing and saving
     * in a Runnable on the UI thread. position is the index at which the new row goes into
     * MainNavigation.rowItems. A failure in the fetch and a failure in parsing each end with the
     * same toast, a hidden spinner and addItem set back to true.
     */
    public void jsonParse(Context context, String url, int position) {

        try {
            Log.d("******* current URL: ", currentURL);

            Connection connection = Jsoup.connect(currentURL);
            // The timeout is 20 000 ms. maxBodySize(0) lets Jsoup read the whole page with no size
            // limit, and ignoreContentType stops a non-HTML content type from aborting the fetch.
            connection.timeout(20000);
            connection.userAgent("Mozilla/5.0");
            connection.header("Accept","text/html");
            connection.header("Accept-Encoding","gzip,deflate");
            connection.header("Accept-Language","it-IT,en;q=0.8,en-US;q=0.6,de;q=0.4,it;q=0.2,es;q=0.2");
            connection.header("Connection","keep-alive");
            connection.ignoreContentType(true);
            connection.maxBodySize(0);
            doc = connection.get();

            System.out.println("doc Response: ******* ------ " + doc.html());

            // Views, toasts and MainNavigation's adapter must be touched on the UI thread, so
            // everything after the fetch is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Elements scriptElement = doc.getElementsByTag("script");
                        Boolean priceExist = false;
                        // The page is expected to have JSON in its first script tag: an array
                        // whose element at index 2 holds name, sku and an offers object with
                        // image, price and url. A missing tag, index or key throws, and the e2
                        // handler below catches it.
                        String data = scriptElement.get(0).data();
                        JSONArray response = new JSONArray(data);
                        JSONObject dataItem = response.getJSONObject(2);

                        itemName = dataItem.getString("name");
                        itemImage = dataItem.getJSONObject("offers").getString("image");
                        itemImage = "https:" + itemImage;
                        itemSKU = dataItem.getString("sku");
                        Double newPrice = dataItem.getJSONObject("offers").getDouble("price");
                        itemPrice = String.valueOf(newPrice);
                        itemAffiliateUrl = dataItem.getJSONObject("offers").getString("url");

                        Log.d("data ******* : ", String.valueOf(newPrice) + " " + itemPrice + " " + itemImage + " " + itemAffiliateUrl);


                        if (getArrayList("watchListSKU") != null) {
                            watchListArray = getArrayList("watchListSKU");
                        }
                        // Duplicates are found by SKU here, which catches the same product reached
                        // through a different URL.
                        if (watchListArray.contains(itemSKU)) {
                            findViewById(R.id.progress1).setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Item already added to Watch List!", Toast.LENGTH_LONG).show();
                            addItem = true;
                        } else {
                            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            // Both values must be present before anything is written, so an item
                            // never lands in the list without its name and price.
                            boolean itemEntry = (itemPrice != null) & (itemName != null);
                            if (itemEntry) {
                                // Inserting at index 0 and saving right away keeps the stored list
                                // newest-first. The per-SKU keys below are built by appending the
                                // SKU to a fixed prefix.
                                watchListArray.add(0, itemSKU);
                                saveArrayList(watchListArray, "watchListSKU");
                                defaultPrefs.edit().putString("itemName" + itemSKU, itemName).apply();
                                defaultPrefs.edit().putFloat("itemRating" + itemSKU, itemRating).apply();
                                defaultPrefs.edit().putString("itemImage" + itemSKU, itemImage).apply();
                                defaultPrefs.edit().putString("itemAffiliateUrl" + itemSKU, itemAffiliateUrl).apply();

                                System.out.println("Lowes Response: ******* ------ " + itemName);
                                System.out.println("Lowes Response: ******* ------ " + itemRating);
                                System.out.println("Lowes Response: ******* ------ " + itemImage);
                                System.out.println("Lowes Response: ******* ------ " + itemAffiliateUrl);
                                System.out.println("Lowes Response: ******* ------ " + itemPrice);

                                // Marks the item as having no price change yet. The key uses the
                                // same prefix-plus-SKU scheme as the other item fields.
                                defaultPrefs.edit().putString("PriceUpDownIcon" + itemSKU, "NoIcon").apply();

                                skuPriceDate = getArrayList(itemSKU);
                                String priceSKU = "";
                                String dateSKU = "";
                                if (skuPriceDate != null) {
                                    // Reads the newest history entry. For an entry
                                    // "DD/MM/YYYY,19.98", the first 10 characters are exactly the
                                    // dd/MM/yyyy date, and the text after the last comma is
                                    // "19.98".
                                    priceSKU = skuPriceDate.get(skuPriceDate.size() - 1);
                                    final int length = 10;
                                    dateSKU = priceSKU.substring(0, Math.min(priceSKU.length(), length));
                                    final String PATTERN = ",";
                                    priceSKU = priceSKU.substring(priceSKU.lastIndexOf(PATTERN) + 1);
                                }

                                // A new entry is written only when the price differs from the
                                // newest stored price. The same price seen on any later day adds
                                // nothing to the history.
                                if (!itemPrice.equals(priceSKU)) {
                                    String dateNow = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

                                    if (skuPriceDate != null) {
                                        priceExist = true;
                                    } else {
                                        priceExist = false;
                                    }

                                    // A second price change on the same day replaces that day's
                                    // entry instead of adding one. If today's entry says 19.98 and
                                    // the price is now 18.5, the entry becomes "today,18.5".
                                    // Otherwise a new entry is added, or a new list is started for
                                    // a SKU with no history.
                                    if (dateSKU.equals(dateNow) & priceExist) {
                                        skuPriceDate.set(skuPriceDate.size() - 1, dateNow + "," + itemPrice);
                                        saveArrayList(skuPriceDate, itemSKU);
                                    } else {
                                        if (skuPriceDate == null) {
                                            ArrayList<String> skuDate = new ArrayList<>();
                                            skuDate.add(dateNow + "," + itemPrice);

                                            saveArrayList(skuDate, itemSKU);
                                        } else {
                                            skuPriceDate.add(dateNow + "," + itemPrice);

                                            saveArrayList(skuPriceDate, itemSKU);
                                        }
                                    }
                                }
                                // The row shows the price with a "$" in front, for example
                                // "$19.98". It is inserted into MainNavigation's static list at
                                // position and the adapter is told to refresh.
                                RowItem item = new RowItem(itemImage, itemName, "$" + itemPrice, itemRating);
                                MainNavigation.rowItems.add(position, item);

                                new ViewDialog().showDialog(MainActivity.this);
                                MainNavigation.adapter.notifyDataSetChanged();

                            } else {
                                // Reached when name or price is null. The SKU has not been added
                                // to the list and nothing else has been saved at this point.
                                findViewById(R.id.progress1).setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Product Information is not available.", Toast.LENGTH_LONG).show();
                                System.out.println("else1111 Response: ******* ------ ");
                                addItem = true;
                            }

                        }
                    } catch (Exception e2) {
                        // Catches parse failures and any exception thrown from the dialog, so the
                        // spinner and addItem are always reset before returning.
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Product Information is not available.", Toast.LENGTH_LONG).show();
                        System.out.println("e2 Response: ******* ------ " + e2);
                        addItem = true;
                    }
                }
            });
        } catch (Exception e) {
            // Covers network and fetch errors raised on the worker thread. The reset of the UI and
            // the flag is posted to the UI thread because views cannot be touched from the worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Product Information is not available.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    System.out.println("Lowes Response: ******* ------ e " + String.valueOf(e));
                    findViewById(R.id.progress1).setVisibility(View.GONE);
                    addItem = true;
                }
            });
        }
    }

    /**
     * Writes the chosen alert price to the Firestore collection "Lowes WatchList SKU" as one
     * field, "SKU <sku>" mapped to " Alert Price <text>". The document id is the timestamp plus a
     * random number from 10 to 999999, which keeps two writes in the same second apart. The
     * success and failure listeners do nothing, so the result is never reported. priceAlertTxt
     * must already be set by ViewDialog; an exception here is caught and logged.
     */
    public void sendDataToServer() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = sdf.format(cal.getTime());
        String GUID = String.valueOf(new Random().nextInt(999990) + 10);

        try {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            Map<String, Object> user = new HashMap<>();
            user.put("SKU " + itemSKU, " Alert Price " + priceAlertTxt.getText().toString());

            Task<Void> task = db.collection("Lowes WatchList SKU")
                    .document(timestamp + " " + GUID)
                    .set(user);

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        } catch (Exception e) {
            Log.d("TAG", "Error Writing SKU user doc data: " + e);
        }
    }

    /**
     * Stores the list as a Gson JSON string under key. apply() writes in the background, but the
     * preference instance returns the new value right away.
     */
    public void saveArrayList(ArrayList<String> list, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when nothing has been stored under key, because Gson turns a null string into
     * null. Callers check for that before using the result.
     */
    public ArrayList<String> getArrayList(String key) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = defaultPrefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Shows the target-price dialog for the item jsonParse just parsed. Its done button is the
     * only way out, and that button leads back to MainNavigation, directly or after the
     * interstitial.
     */
    public class ViewDialog {

        public void showDialog(Activity activity) {
            LinearLayout searchAdsLayout = findViewById(R.id.searchAds);
            searchAdsLayout.setVisibility(View.INVISIBLE);

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back or an outside tap cannot close it without the navigation and
            // server write done by the button.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alert_price_dialog);

            ImageView itemImageView = dialog.findViewById(R.id.iconItem);
            TextView titleview = dialog.findViewById(R.id.titleItem);
            TextView sku = dialog.findViewById(R.id.sku);
            TextView priceview = dialog.findViewById(R.id.priceItem);
            try {
                // Picasso shows the photo drawable while loading and when the load fails. The
                // catch covers exceptions thrown while building the request, for example for an
                // unusable path.
                RequestCreator creator = Picasso.get().load(itemImage);
                creator.placeholder(R.drawable.photo);
                creator.error(R.drawable.photo);
                creator.into(itemImageView);
            }catch (Exception e){
                RequestCreator creator = Picasso.get().load(R.drawable.photo);
                creator.placeholder(R.drawable.photo);
                creator.error(R.drawable.photo);
                creator.into(itemImageView);
            }

            titleview.setText(itemName);
            sku.setText("SKU: " + itemSKU);
            // parseDouble throws on a price that is not a number. Called from jsonParse, that
            // exception lands in its e2 handler.
            priceview.setText("$" + String.format(Locale.US, "%.2f", Double.parseDouble(itemPrice)));

            priceAlertTxt = dialog.findViewById(R.id.editText);

            double newPrice = 0;
            try {
                newPrice = Double.parseDouble(itemPrice);
            }catch (Exception e){}

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The default target is 5% below the price, rounded down to a whole dollar: 19.98
            // gives 18.981, which floors to "18.00", and 100 gives "95.00". A price that failed to
            // parse stays 0 and gives "0.00".
            String fivePercent = String.format(Locale.US, "%.2f", Math.floor(newPrice - (newPrice * 0.05)));
            // The default is saved directly because the watcher is attached only after setText.
            // From then on every edit overwrites "AlertPrice"+SKU.
            defaultPrefs.edit().putString("AlertPrice" + itemSKU, fivePercent).apply();
            priceAlertTxt.setText(fivePercent);
            priceAlertTxt.addTextChangedListener(textWatcher);

            Button dialogButton = dialog.findViewById(R.id.done);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addItem = true;
                    // The Firestore write runs only on API 24 and above. Navigation below runs on
                    // every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sendDataToServer();
                    }

                    // Without adFree, a loaded interstitial is shown and its onAdClosed listener
                    // does the navigation. If the ad is not loaded yet, or the user has adFree,
                    // navigation happens here immediately.
                    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false)) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            findViewById(R.id.progress1).setVisibility(View.GONE);
                            Intent myIntent = new Intent(MainActivity.this.getApplicationContext(), MainNavigation.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            MainActivity.this.startActivity(myIntent);
                            MainActivity.this.finish();
                        }

                    } else {
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Intent myIntent = new Intent(MainActivity.this.getApplicationContext(), MainNavigation.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainActivity.this.startActivity(myIntent);
                        MainActivity.this.finish();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Set right after the dialog appears, so the watch-list button is enabled again even
            // before the user presses done.
            addItem = true;
        }
    }

    /**
     * Saves the alert text under "AlertPrice"+itemSKU after each edit, using the SKU of the item
     * currently in the dialog. A blank field is saved as an empty string.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("AlertPrice" + itemSKU, priceAlertTxt.getText().toString()).apply();
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation matches the done button. A loaded interstitial defers the move to its
        // onAdClosed listener, which uses the stronger CLEAR_TOP and NEW_TASK flags. Otherwise
        // MainNavigation is brought forward with REORDER_TO_FRONT only.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false)) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Intent myIntent = new Intent(getApplicationContext(), MainNavigation.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
                finish();
            }
        } else {
            Intent myIntent = new Intent(getApplicationContext(), MainNavigation.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(myIntent);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first moves the WebView back through its own history, and the activity closes only
        // when there is no earlier page.
        if (webview.canGoBack()) {
            WebBackForwardList history = webview.copyBackForwardList();
            // currentIndex - 1 always exists here because canGoBack() returned true. The URL is
            // read before goBack() and saved, so the next launch reopens the page the user went
            // back to.
            currentlowesurl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            webview.goBack();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentLowesURL", currentlowesurl).apply();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back and forward items repeat the history step from onBackPressed. They save
        // the target URL too, and do nothing at either end of the history.
        if (id == R.id.action_item_back) {
            if (webview.canGoBack()) {
                WebBackForwardList history = webview.copyBackForwardList();
                currentlowesurl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
                webview.goBack();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentLowesURL", currentlowesurl).apply();
            }
            return true;
        } else if (id == R.id.home) {
            // Home clears the page state and stores the site's home page as the resume URL, so the
            // next launch opens it too.
            productPage = false;
            currentURL = "";
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentLowesURL", "https://www.lowes.com").apply();
            webview.loadUrl("https://www.lowes.com");
            return true;
        } else if (id == R.id.action_item_forward) {
            if (webview.canGoForward()) {
                WebBackForwardList history = webview.copyBackForwardList();
                // currentIndex + 1 exists because canGoForward() returned true.
                currentlowesurl = history.getItemAtIndex(history.getCurrentIndex() + 1).getUrl();
                webview.goForward();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentLowesURL", currentlowesurl).apply();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_watchList) {
            Intent myIntent = new Intent(getApplicationContext(), MainNavigation.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(myIntent);
            finish();

        } else if (id == R.id.nav_searchItem) {
            // The option index picks the target: 0 relaunches this browser activity, 1 opens
            // QR_Camera.
            final String[] option = new String[]{"Lowes Website", "Lowes QR Code"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Search Lowes Item Via");
            builder.setItems(option, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(myIntent);
                            break;
                        case 1:
                            Intent myIntent2 = new Intent(getApplicationContext(), QR_Camera.class);
                            myIntent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(myIntent2);
                            break;
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else if (id == R.id.nav_WeeklyDeals) {
            // Stores the deals page as the resume URL before loading it, as other site navigation
            // here does.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentLowesURL", "https://www.lowes.com/deals/deal-of-the-day").apply();
            webview.loadUrl("https://www.lowes.com/deals/deal-of-the-day");

        } else if (id == R.id.nav_Coupons) {
            Intent myIntent = new Intent(getApplicationContext(), coupons.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(myIntent);
            finish();

        } else if (id == R.id.nav_Rewards) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Rewards!");
            builder.setIcon(R.drawable.lowesapplogo);
            // Points come from the "Reward" preference, 0 if none. Redeeming needs at least 200.
            builder.setMessage("You have earned " + prefs.getInt("Reward", 0) + " reward points! Once you reach 200 points you will receive a Reward.");
            builder.setPositiveButton("Earn More Points", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The spinner appears while the video loads, and the rewarded-ad callbacks
                    // hide it again.
                    loadRewardedVideoAd();
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(100);
                    findViewById(R.id.progress1).setVisibility(View.VISIBLE);
                }
            });
            builder.setNegativeButton("Redeem Reward", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(100);
                    findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Only 200 or more points open the redeem dialog. Fewer show a toast and leave
                    // the points unchanged.
                    if (prefs.getInt("Reward", 0) >= 200) {
                        new ViewDialogReward().showDialog(MainActivity.this);
                    } else {
                        Toast.makeText(getApplicationContext(), "Not Enough Reward Points!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.show();

        } else if (id == R.id.nav_tools) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=03tEEANZh_o"));
                startActivity(intent);
            } catch (Exception e) {
            }

        } else if (id == R.id.adRemove_tools) {
            // Buying here requires billing to be ready, as in the item-limit dialog.
            if (!readyToPurchase) {
                showToast("Billing not Initialized.");
            } else {
                final String PRODUCT_ID2 = getString(R.string.PRODUCT_ID2);
                bp.purchase(MainActivity.this, PRODUCT_ID2);
            }

        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Lowes");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out Price Tracker for Lowes App! \n https://play.google.com/store/apps/details?id=com.dalvatia.pricetrackerforlowes");
            startActivity(Intent.createChooser(sendIntent, "Share Via"));

        } else if (id == R.id.rateUs) {
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Uri u = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, u);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "unable to find app", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.nav_send) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-support.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Lowes");
            i.putExtra(Intent.EXTRA_TEXT, "Add Question or Comments here...");
            try {
                startActivity(Intent.createChooser(i, "Price Tracker for Lowes"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }

        // Closing the drawer here also runs for items that started another activity or opened a
        // dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout2);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int rewardNumber = prefs.getInt("Reward", 0);
        prefs.edit().putInt("Reward", (rewardNumber + rewardItem.getAmount())).apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rewards!");
        builder.setIcon(R.drawable.lowesapplogo);
        builder.setMessage("You have earned " + prefs.getInt("Reward", 0) + " reward points! Once you reach 200 points you will receive a Reward.");
        builder.setPositiveButton("Earn More Points", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadRewardedVideoAd();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100);
                findViewById(R.id.progress1).setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton("Redeem Reward", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100);
                findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (prefs.getInt("Reward", 0) >= 200) {
                    new ViewDialogReward().showDialog(MainActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), "Not Enough Reward Points!", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Collects an email for redeeming points and stores it with the current time in the Firestore
     * collection "users".
     */
    public class ViewDialogReward {

        public void showDialog(Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Unlike the price dialog this one can be cancelled, which leaves the points
            // unchanged.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.reward_dialog);

            final EditText emailTxt = dialog.findViewById(R.id.editTextReward);
            final Button dialogButton = dialog.findViewById(R.id.rewardDone);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // The text is sent as typed. Its content is not
                                                    // checked before the write.
                                                    final String email = emailTxt.getText().toString();

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                                        FirebaseFirestore db = FirebaseFirestore.getInstance();

                                                        Map<String, Object> user = new HashMap<>();
                                                        user.put("Lowes Reward", Calendar.getInstance().getTime() + ": " + email);

                                                        Task<DocumentReference> task = db.collection("users")
                                                                .add(user);
                                                        task.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                                            @Override
                                                            public void onSuccess(DocumentReference documentReference) {
                                                                // Points are reset only after Firestore confirms the
                                                                // write. On failure they stay as they were and only
                                                                // an "Error" toast appears.
                                                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("Reward", 0).apply();
                                                                Toast.makeText(MainActivity.this, "Congratulations! You will get a Reward sent to your email.", Toast.LENGTH_LONG).show();
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                        task.addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    } else {
                                                        // Below API 24 no write is attempted, yet the points
                                                        // are still reset to 0.
                                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("Reward", 0).apply();
                                                        Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
            );
            dialog.show();
        }
    }

    /**
     * Fetches the instance again and registers the listener again before each load, so the
     * callbacks below always reach this activity.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(getString(R.string.Reward_ID), new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The ad is shown as soon as it loads, so the "Earn More Points" button leads straight
        // into the video.
        mRewardedVideoAd.show();
        findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardedVideoStarted() {
        findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardedVideoCompleted() {
        findViewById(R.id.progress1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection and destroys the WebView before the superclass finishes
        // teardown. Both are null-checked in case onCreate did not get far enough to create them.
        if (bp != null) {
            bp.release();
        }
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
