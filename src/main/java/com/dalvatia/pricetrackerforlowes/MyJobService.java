/*
 * Re-checks the price of each SKU on a stored watch list in a background job, keeps a dated price
 * history per SKU in shared preferences, and posts a notification when the price drops. onStartJob
 * sets a static counter to the list length and starts one thread per SKU through jsonParse. Each
 * thread scrapes the item page, compares the new price with the last two history entries and a
 * per-SKU alert threshold, may post a notification from the main thread, then writes today's
 * history entry. Each thread ends by running the shared finished callback, and the call that
 * brings the counter to zero ends the job.
 */
package com.dalvatia.pricetrackerforlowes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Runs as a Firebase JobDispatcher job: onStartJob starts the per-SKU work and onStopJob cancels
 * Volley requests held in the static list.
 */
public class MyJobService extends JobService {

    /**
     * Reloaded from preferences on each job start; null when the "watchListSKU" key has never been
     * saved.
     */
    ArrayList<String> watchListArray = new ArrayList<>();
    /**
     * Static, so it is one value for the whole class; each onStartJob overwrites it with the size
     * of the list it reads.
     */
    private static int jsonParseCounter; // count number of pending requests before calling jobFinished
    /**
     * onStopJob cancels every request in this list and then empties it.
     */
    private static List<Request> pendingRequestList = new ArrayList<>(); // maintain list of pending requests in order to abort them onStopJob
    /**
     * Static and shared by every SKU and every Picasso callback: each callback writes it just
     * before building its notification, so it holds whichever image was handled last.
     */
    static Bitmap bitmapImage;

    @Override
    public boolean onStartJob(final JobParameters job) {

        // One instance is shared by all worker threads of this job; because run is synchronized on
        // that instance, two threads finishing together cannot both read the same counter value
        // before decrementing. Example: three SKUs set the counter to 3, and the third thread to
        // finish takes it to 0 and calls jobFinished.
        Runnable finished = new Runnable() {
            @Override
            public synchronized void run() { // all the watchListing items parsed, call jobFinished
                // The <= test means any call after the count has reached zero also ends the job;
                // false asks the dispatcher not to reschedule.
                if(--jsonParseCounter <=0) jobFinished(job, false);
            }
        };

        // Null means no list was ever saved; a saved empty list gives size 0, so no thread starts
        // and the return below is false.
        watchListArray = getArrayList(this, "watchListSKU");
        if(watchListArray !=null) {
            // Do your background work asynchronously

            jsonParseCounter = watchListArray.size(); // store the number of pending requests
            // The position i travels with each SKU and becomes its PendingIntent request code and
            // notification id, so SKUs in one run do not overwrite each other's notifications.
            for (int i = 0; i < watchListArray.size(); i++) {

                // Returns at once; the fetch and all later steps run on a new thread.
                jsonParse(MyJobService.this, watchListArray.get(i), i, finished);
            }
        }
        // True tells the dispatcher that work continues on other threads after this returns. With
        // no item to fetch nothing runs on, so false ends the job at once.
        return watchListArray != null && !watchListArray.isEmpty();

    }
    @Override
    public boolean onStopJob(JobParameters params) {
        // Each request is cancelled through Volley before the list is cleared.
        for (Request pendingRequest : pendingRequestList) {
            pendingRequest.cancel();
        }
        pendingRequestList.clear();
        // False tells the dispatcher not to reschedule the stopped job.
        return false;
    }

    /**
     * Does all work for one SKU on a new thread and returns without waiting. Any exception from
     * the fetch, the page's JSON or the history handling is caught and printed, and finished runs
     * in the finally block, so the job counter drops exactly once per SKU whether the check
     * succeeds or fails. On failure the steps after the throwing line are skipped, so the history
     * for that SKU stays unchanged.
     */
    static void jsonParse(final Context context, final String sku, final int index, final Runnable finished){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The URL, name and image URL are read from keys built as a prefix plus the
                    // SKU; a missing key reads as an empty string.
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                    String SelectedItemPageURL =  prefs.getString("itemAffiliateUrl" +sku,"");
                    System.out.println("itemURL Response: ******* ------ " + SelectedItemPageURL);
                    final org.jsoup.nodes.Document doc;
                    // Waits up to 20 seconds; maxBodySize(0) removes Jsoup's body size limit so a
                    // long page is not cut off, and ignoreContentType stops a non-HTML response
                    // from throwing here.
                    doc = Jsoup.connect(SelectedItemPageURL)
                            .timeout(20000)
                            .userAgent("Mozilla/5.0")
                            .header("Accept", "text/html")
                            .header("Accept-Encoding", "gzip,deflate")
                            .header("Accept-Language", "it-IT,en;q=0.8,en-US;q=0.6,de;q=0.4,it;q=0.2,es;q=0.2")
                            .header("Connection", "keep-alive")
                            .ignoreContentType(true)
                            .maxBodySize(0)
                            .get();
                    System.out.println("doc Response: ******* ------ " + doc.html());

                    final Elements jsonData= doc.getElementsByTag("script");


                    // The price is taken from the first script element, parsed as a JSON array; if
                    // that script is not a JSON array, or the array is shorter, the parse or the
                    // lookup below throws and this SKU is skipped.
                    JSONArray Jarray = new JSONArray(jsonData.get(0).data());

                    // Element 2 of the array must hold an "offers" object with a numeric "price";
                    // any other shape throws a JSONException.
                    JSONObject object = Jarray.getJSONObject(2).getJSONObject("offers");





                    final Double itemPriceDouble = object.getDouble("price");

                    // String.valueOf on a double keeps only the digits needed, so 19.9 becomes
                    // "19.9", not "19.90"; this text is what gets stored in the history and shown
                    // in notifications.
                    final String itemPrice = String.valueOf(itemPriceDouble);

                    final String itemName = prefs.getString("itemName" +sku,"");

                    final String itemImageURL = prefs.getString("itemImage" +sku,"");

                    Log.d("data ******* : ", itemPriceDouble + " " + itemPrice + " " + itemName + " " + itemImageURL);

                    // The history lives under the bare SKU key as a JSON string list, oldest
                    // first, each entry "dd/MM/yyyy,price" as written at the end of this method.
                    ArrayList<String> pricesPerDate = getArrayList(context, sku);


                    // Determine what is the Pricing of the Lastest Date
                    Double latestPriceDouble = 0.0;
                    String latestDate = "";
                    if (pricesPerDate != null) {
                        // The newest entry is the last element; it may be today's own entry from
                        // an earlier run.
                        String latestEntry = pricesPerDate.get(pricesPerDate.size() - 1);
                        // The first 10 characters are the dd/MM/yyyy date and the price is the
                        // text after the last comma, so an entry "dd/MM/yyyy,19.9" yields that
                        // date and 19.9.
                        latestDate = latestEntry.substring(0, Math.min(latestEntry.length(), 10));
                        String latestPriceText = latestEntry.substring(latestEntry.lastIndexOf(",") + 1);
                        try {
                            // Unparseable text leaves 0.0, which can never exceed a non-negative
                            // current price, so that entry then triggers no drop.
                            latestPriceDouble = Double.parseDouble(latestPriceText); // Get the PriceCheck as a Double
                        } catch (NumberFormatException e) {

                        }
                    }


                    // Determine what is the Pricing of the Next Latest Date in History for Price-Trent Arrows
                    Double secondLatestPriceDouble = 0.0;
                    String secondLatestDate = "";
                    String secondLatestEntry = "";
                    // With fewer than two entries this stays 0.0, so only the latest entry can
                    // count as a higher earlier price.
                    if ((pricesPerDate != null) && (pricesPerDate.size() >= 2)) {
                        secondLatestEntry = pricesPerDate.get(pricesPerDate.size()-2);
                        secondLatestDate = secondLatestEntry.substring(0,Math.min(secondLatestEntry.length(), 10));
                        String secondLatestPriceText = secondLatestEntry.substring(secondLatestEntry.lastIndexOf(",") + 1);

                        try {
                            secondLatestPriceDouble = Double.parseDouble(secondLatestPriceText); // Get the PriceCheck as a Double
                        } catch (NumberFormatException e) {

                        }
                    }

                    // Set User Defined preference for Price Alert Trigger
                    Double currentPriceDouble = 0.0;
                    Double alertThresholdDouble = 0.0;
                    try
                    {
                        // itemPrice came from a double, so this parse gives the same value back;
                        // the catch keeps 0.0 if it does not.
                        currentPriceDouble = Double.parseDouble(itemPrice); // Get the Item Price as a Double
                    } catch (NumberFormatException e)
                    {
                    }

                    // The default threshold is 5% below the current price, rounded down to a whole
                    // unit: 19.9 - 0.995 = 18.905, floored to 18.0, stored as "18.0".
                    double alertPriceThreshold = Math.floor(currentPriceDouble - (0.05 * currentPriceDouble)); // Get the PriceAlert Threshold from 5%
                    String alertPriceThresholdString = Double.toString(alertPriceThreshold);
                    String PriceAlertKey = "AlertPrice" + sku ;
                    // The computed default is used only when no value is stored yet, so the
                    // threshold is fixed from the first price seen or from a value the user saved,
                    // and later runs write the same value back.
                    String alertPriceText = prefs.getString(PriceAlertKey, alertPriceThresholdString); // Save as Preference if not present

                    prefs.edit().putString(PriceAlertKey, alertPriceText).apply();


                    try
                    {
                        // An unparseable stored value leaves the threshold at 0.0, so any positive
                        // price falls into the reduced-price branch rather than the alert branch.
                        alertThresholdDouble = Double.parseDouble(alertPriceText); // Get the PriceAlert as a Double
                    } catch (NumberFormatException e) {

                    }

                    // Based on Criteria Choose the Correct Arrow Image
                    if (pricesPerDate != null)
                    {
                        // The arrow changes only when the price moves more than 0.10 from the
                        // latest recorded price; inside that band the stored icon stays as it was.
                        // Example: latest 20.0 and current 19.85 gives 19.95 < 20.0, a down arrow;
                        // current 19.95 changes nothing.
                        if ((currentPriceDouble + 0.10) < (latestPriceDouble))
                        {
                            prefs.edit().putString("PriceUpDownIcon" + sku, "PriceDownArrow").apply();
                        }
                        else if (currentPriceDouble > (latestPriceDouble + 0.10))
                        {
                            prefs.edit().putString("PriceUpDownIcon" + sku, "PriceUpArrow").apply();
                        }
                    }


                    // If the Current price is less than the Last Recorded Price then Trigger Notification
                    if (prefs.getBoolean("ReducedPriceNotificationSwitch" + sku, true))
                    {

                        // Prices above the alert threshold go here and prices at or below it go to
                        // the alert block further down, so at most one of the two notifications
                        // fires for a SKU in one run.
                        if (currentPriceDouble > alertThresholdDouble)
                        {

                            // A drop against either of the last two entries counts. Example:
                            // yesterday 20.0, an earlier run today already recorded 18.0, current
                            // 18.0; 18.0 < 20.0, so the notification is posted again.
                            if ((currentPriceDouble < secondLatestPriceDouble) || (currentPriceDouble < latestPriceDouble)) {

                                // Both callbacks post the same notification. The failure path just
                                // has no large icon. Picasso is called on the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                                // This call must run on the main thread, which is why it is posted
                                // to the main looper.
                                Picasso.get().load(itemImageURL).into(new Target() {

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        // With null, setLargeIcon below leaves the notification
                                        // without a large image.
                                        bitmapImage= null;


                                        Intent notificationIntent = new Intent(context, ItemPage.class);
                                        notificationIntent.putExtra("SelectedItemPageSKU", sku);
                                        // This path uses NEW_TASK with CLEAR_TOP, while
                                        // onBitmapLoaded uses NEW_TASK with CLEAR_TASK, so how the
                                        // back stack looks when ItemPage opens depends on which
                                        // callback ran.
                                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        // The request code index keeps one PendingIntent per list
                                        // position; FLAG_UPDATE_CURRENT replaces the extras of an
                                        // existing one with this SKU.
                                        PendingIntent intent = PendingIntent.getActivity(context, index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        // The channel id is built from the SKU, giving each item
                                        // its own channel, which is created below before notify.
                                        NotificationCompat.Builder buildNotification = new NotificationCompat.Builder(context, "CH_ID"+sku);
                                        // From Oreo the channel's importance decides how the
                                        // notification is presented, so the priority set here
                                        // matters only on older versions, which get PRIORITY_LOW.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                            buildNotification.setContentIntent(intent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(Notification.DEFAULT_ALL | Notification.FLAG_AUTO_CANCEL)
                                                    .setSmallIcon(R.drawable.lowesapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Reduced to $" + itemPrice);
                                        }
                                        else {
                                            buildNotification.setContentIntent(intent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(Notification.DEFAULT_ALL | Notification.FLAG_AUTO_CANCEL)
                                                    .setSmallIcon(R.drawable.lowesapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(Notification.PRIORITY_LOW)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Reduced to $" + itemPrice);
                                        }

                                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                        // On Oreo and above the channel has to be created before notifying
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                            String CHANNEL_ID = "CH_ID"+sku;
                                            String CHANNEL_NAME = "Price Watch Notify";
                                            int importance = NotificationManager.IMPORTANCE_HIGH;
                                            // Creating a channel whose id already exists does not
                                            // add a second channel, so this can run before every
                                            // notification.
                                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                                            notificationChannel.setDescription("Price Tracker for Lowes Price Alert Notification");
                                            notificationChannel.enableLights(true);
                                            notificationChannel.enableVibration(false);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                        }

                                        // Using index as the id makes a later notification for the
                                        // same list position replace an earlier one.
                                        notificationManager.notify(index,buildNotification.build());
                                    }

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                        // The loaded bitmap becomes the large icon; the rest
                                        // matches the failure path except for the activity flags.
                                        bitmapImage = bitmap;
                                        Intent notificationIntent = new Intent(context, ItemPage.class);
                                        notificationIntent.putExtra("SelectedItemPageSKU", sku);
                                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                        PendingIntent intent = PendingIntent.getActivity(context, index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        NotificationCompat.Builder buildNotification = new NotificationCompat.Builder(context, "CH_ID"+sku);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                            buildNotification.setContentIntent(intent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(Notification.DEFAULT_ALL | Notification.FLAG_AUTO_CANCEL)
                                                    .setSmallIcon(R.drawable.lowesapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Reduced to $" + itemPrice);
                                        }
                                        else
                                            buildNotification.setContentIntent(intent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(Notification.DEFAULT_ALL | Notification.FLAG_AUTO_CANCEL)
                                                    .setSmallIcon(R.drawable.lowesapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(Notification.PRIORITY_LOW)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Reduced to $" + itemPrice);

                                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                        // On Oreo and above the channel has to be created before notifying
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                            String CHANNEL_ID = "CH_ID"+sku;
                                            String CHANNEL_NAME = "Price Watch Notify";
                                            int importance = NotificationManager.IMPORTANCE_HIGH;
                                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                                            notificationChannel.setDescription("Price Tracker for Lowes Price Alert Notification");
                                            notificationChannel.enableLights(true);
                                            notificationChannel.enableVibration(false);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                        }

                                        notificationManager.notify(index,buildNotification.build());
                                    }

                                });
                                }});
                            }
                        }
                    }


                    // If the Current price is less than that set by PriceAlert and User then Trigger Notification
                    if (prefs.getBoolean("AlertNotificationSwitch" + sku, true))
                    {
                        // Catches prices at or below the stored threshold. Example: threshold
                        // 18.0, current 17.5, latest entry 19.0 gives a "Price Alert!"
                        // notification; a price already at 17.5 in both recent entries gives none.
                        if (currentPriceDouble <= alertThresholdDouble)
                        {
                            if ((currentPriceDouble < secondLatestPriceDouble) || (currentPriceDouble < latestPriceDouble))
                            {
                                // Picasso requires into() on the main thread, and this code runs
                                // on the worker thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                                Picasso.get().load(itemImageURL).into( new Target(){

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        // Null means no large icon; the text differs from the
                                        // reduced-price branch only by the "Price Alert!" prefix.
                                        bitmapImage= null;


                                        Intent notificationIntent = new Intent(context, ItemPage.class);
                                        notificationIntent.putExtra("SelectedItemPageSKU", sku);
                                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        PendingIntent intent = PendingIntent.getActivity(context, index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        NotificationCompat.Builder buildNotification = new NotificationCompat.Builder(context, "CH_ID"+sku);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            buildNotification.setContentIntent(intent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(Notification.DEFAULT_ALL | Notification.FLAG_AUTO_CANCEL)
                                                    .setSmallIcon(R.drawable.lowesapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Alert! Price Reduced to $" + itemPrice);
                                        }
                                        else
                                            buildNotification.setContentIntent(intent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(Notification.DEFAULT_ALL | Notification.FLAG_AUTO_CANCEL)
                                                    .setSmallIcon(R.drawable.lowesapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(Notification.PRIORITY_LOW)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Alert! Price Reduced to $" + itemPrice);

                                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                        // On Oreo and above the channel has to be created before notifying
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                            String CHANNEL_ID = "CH_ID"+sku;
                                            String CHANNEL_NAME = "Price Watch Notify";
                                            int importance = NotificationManager.IMPORTANCE_HIGH;
                                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                                            notificationChannel.setDescription("Price Tracker for Lowes Price Alert Notification");
                                            notificationChannel.enableLights(true);
                                            notificationChannel.enableVibration(false);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                        }

                                        // Shares the index id with the reduced-price branch, which
                                        // cannot fire in the same run because the threshold tests
                                        // are opposite.
                                        notificationManager.notify(index,buildNotification.build());
                                    }

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                        // Same steps as the failure path above, with the loaded
                                        // image as large icon.
                                        bitmapImage = bitmap;
                                        Intent notificationIntent = new Intent(context, ItemPage.class);
                                        notificationIntent.putExtra("SelectedItemPageSKU", sku);
                                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                        PendingIntent intent = PendingIntent.getActivity(context, index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        NotificationCompat.Builder buildNotification = new NotificationCompat.Builder(context, "CH_ID"+sku);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                            buildNotification.setContentIntent(intent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(Notification.DEFAULT_ALL | Notification.FLAG_AUTO_CANCEL)
                                                    .setSmallIcon(R.drawable.lowesapplogo)
                                                    .setLargeIcon(bitmapImage)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(itemName)
                                                    .setContentText("Price Alert! Price Reduced to $" + itemPrice);
                                        }
                                        else buildNotification.setContentIntent(intent)
                                                .setAutoCancel(true)
                                                .setDefaults(Notification.DEFAULT_ALL | Notification.FLAG_AUTO_CANCEL)
                                                .setSmallIcon(R.drawable.lowesapplogo)
                                                .setLargeIcon(bitmapImage)
                                                .setPriority(Notification.PRIORITY_LOW)
                                                .setContentTitle(itemName)
                                                .setContentText("Price Alert! Price Reduced to $" + itemPrice);

                                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                        // On Oreo and above the channel has to be created before notifying
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                            String CHANNEL_ID = "CH_ID"+sku;
                                            String CHANNEL_NAME = "Price Watch Notify";
                                            int importance = NotificationManager.IMPORTANCE_HIGH;
                                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                                            notificationChannel.setDescription("Price Tracker for Lowes Price Alert Notification");
                                            notificationChannel.enableLights(true);
                                            notificationChannel.enableVibration(false);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                        }

                                        // Posting replaces any earlier notification with the same
                                        // index.
                                        notificationManager.notify(index,buildNotification.build());
                                    }
                                });
                                }});

                            }
                        }
                    }

                    // Generate Todays Date
                    final String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());




                    // Keeps at most one entry per day: when the newest entry already has today's
                    // date it is overwritten, so the last check of the day wins. Example: a
                    // morning run stored 20.0 and an evening run sees 19.5, so the entry becomes
                    // today's date with 19.5.
                    if((pricesPerDate != null) & (latestDate.equals(currentDate))) { // Determine if the Latest Date in the Preference String is Same as Todays Date

                        pricesPerDate.set(pricesPerDate.size() - 1, currentDate + "," + itemPrice); // Override Todays Pricing

                        saveArrayList(context, pricesPerDate, sku);

                    }
                    else if (pricesPerDate ==null) {
                        ArrayList<String> firstDate = new ArrayList<>();


                        firstDate.add(currentDate + "," + itemPrice); // Add in the first database date to Price Preferences
                        saveArrayList(context, firstDate, sku);
                    }
                    else{
                        // A new day appends an entry; nothing here removes old entries.
                        pricesPerDate.add(currentDate + "," + itemPrice); // Add in upcoming date to Price Preferences
                        saveArrayList(context, pricesPerDate, sku);
                    }

                } catch (Exception e) {
                    // The stack trace is printed and the other SKUs go on unaffected.
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the job counter always reaches zero once
                    // every thread is done.
                    finished.run();
                }
            }


        });


        // The thread is not joined; completion is reported only through finished.
        thread.start();


    }

    // Save the Lowes Price with Date to Array in Preferences
    public static void saveArrayList(Context context, ArrayList<String> list, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }


    // Get List of the Lowes Prices with Date from Array in Preferences
    public static ArrayList<String> getArrayList(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }
}
