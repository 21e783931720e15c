/*
 * Runs MyJobService through onStartJob against one local ProductPageServer per watched SKU. It
 * checks the prices the job records, the trend arrows, the alert price it derives and the
 * notifications it posts. watch seeds the preferences for a SKU, params builds the JobParameters,
 * and runJob waits for jobFinished and for pending main-thread and worker-thread work before
 * reading the notification manager. The cases are an empty watch list, a drop, a drop at or below
 * the alert price, a rise, a disabled switch, an unreadable page and two SKUs in one run.
 */
package com.dalvatia.pricetrackerforlowes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background price check, run through the framework JobService entry point. */
@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {
    private static final String SKU = "1001";
    /**
     * A past entry at 20.0. In these tests, fetched prices above it count as rises and prices
     * below it as drops.
     */
    private static final String OLD = "01/01/2020,20.0";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    /**
     * Formatted the same way as the job's own entries, so expected history lines can be built from
     * it.
     */
    private final String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    private final List<ProductPageServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        servers.forEach(ProductPageServer::stop);
    }

    /** Adds sku to the watch list with its own page server and the given history. */
    private ProductPageServer watch(String sku, double price, String... history) throws Exception {
        ProductPageServer server = new ProductPageServer();
        servers.add(server);
        server.product("Item " + sku, sku, price);
        ArrayList<String> list = MyJobService.getArrayList(ctx, "watchListSKU");
        // Starts a new list when no watch list is stored yet, then appends to it, so several calls
        // build up several SKUs.
        list = list == null ? new ArrayList<>() : list;
        list.add(sku);
        MyJobService.saveArrayList(ctx, list, "watchListSKU");
        // The job fetches each page from itemAffiliateUrl, so every SKU points at its own server
        // and hit counter.
        prefs.edit().putString("itemAffiliateUrl" + sku, server.url()).putString("itemName" + sku, "Item " + sku).apply();
        MyJobService.saveArrayList(ctx, new ArrayList<>(Arrays.asList(history)), sku);
        return server;
    }

    /** Runs one job to its end (jobFinished), delivers Picasso's callbacks, returns the notifications. */
    private static JobParameters params() throws Exception {
        // Uses the first public constructor, whatever its signature, passing 1 for int parameters,
        // false for booleans and null for everything else.
        Constructor<?> c = JobParameters.class.getConstructors()[0];
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            args[i] = t == int.class ? (Object) 1 : t == boolean.class ? (Object) false : null;
        }
        return (JobParameters) c.newInstance(args);
    }

    private List<Notification> runJob() throws Exception {
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        // true means the job keeps working after onStartJob returns and will call jobFinished
        // itself.
        assertTrue(service.onStartJob(params()));
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 s and stops early once jobFinished is seen.
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("jobFinished not called", shadowOf(service).getIsJobFinished());
        // jobFinished must be called without a reschedule request, even when a page could not be
        // read.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        shadowOf(Looper.getMainLooper()).idle(); // the image loads the job posted to the main thread
        // Waits up to 10 s for each thread with this name to end, then idles again so the
        // callbacks those threads posted run before the notifications are read.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("picasso-stand-in")) {
                t.join(10_000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private List<String> history(String sku) {
        return MyJobService.getArrayList(ctx, sku);
    }

    @Test
    public void missingOrEmptyWatchListEndsTheJobAtOnce() throws Exception {
        // Returns false, so no job is started, both when the watch list key is absent and when it
        // holds an empty list.
        assertFalse(Robolectric.buildService(MyJobService.class).create().get().onStartJob(params()));
        MyJobService.saveArrayList(ctx, new ArrayList<>(), "watchListSKU");
        assertFalse(Robolectric.buildService(MyJobService.class).create().get().onStartJob(params()));
    }

    @Test
    public void dropNotifiesOpensItemPageAndKeepsOneEntryPerDay() throws Exception {
        // 18.5 is below the 20.0 entry. 95% of 18.5 is 17.575, which floors to the 17.0 alert
        // price asserted below.
        ProductPageServer server = watch(SKU, 18.5, OLD);

        List<Notification> notes = runJob();
        assertEquals(1, notes.size());
        assertEquals("Price Reduced to $18.5", text(notes.get(0)));
        Intent intent = shadowOf(notes.get(0).contentIntent).getSavedIntent();
        assertEquals(ItemPage.class.getName(), intent.getComponent().getClassName());
        assertEquals(SKU, intent.getStringExtra("SelectedItemPageSKU"));
        assertEquals("PriceDownArrow", prefs.getString("PriceUpDownIcon" + SKU, null));
        assertEquals("17.0", prefs.getString("AlertPrice" + SKU, null)); // floor(95% of 18.5)
        assertEquals(Arrays.asList(OLD, today + ",18.5"), history(SKU));

        // A second run on the same day replaces today's entry rather than adding a third one, and
        // a lower price still posts a notification.
        server.product("Item", SKU, 18.0);
        notes = runJob();
        assertEquals(Arrays.asList(OLD, today + ",18.0"), history(SKU));
        assertEquals(1, notes.size());
        assertEquals("Price Reduced to $18.0", text(notes.get(0)));
    }

    @Test
    public void priceAtOrBelowAlertPricePostsTheAlertInstead() throws Exception {
        watch(SKU, 18.5, OLD);
        // With the alert price at 19.0, at or above the new 18.5, the alert message replaces the
        // plain drop message, and the stored alert price stays as set.
        prefs.edit().putString("AlertPrice" + SKU, "19.0").apply();

        List<Notification> notes = runJob();
        assertEquals(1, notes.size());
        assertEquals("Price Alert! Price Reduced to $18.5", text(notes.get(0)));
        assertEquals("19.0", prefs.getString("AlertPrice" + SKU, null));
    }

    @Test
    public void riseSetsUpArrowWithoutNotificationAndSmallChangeKeepsArrow() throws Exception {
        ProductPageServer server = watch(SKU, 25.0, OLD);
        assertTrue(runJob().isEmpty());
        assertEquals("PriceUpArrow", prefs.getString("PriceUpDownIcon" + SKU, null));

        // History is reset to the 20.0 entry, so 19.95 is a drop of only 0.05; the up arrow set by
        // the first run stays.
        MyJobService.saveArrayList(ctx, new ArrayList<>(Arrays.asList(OLD)), SKU);
        server.product("Item", SKU, 19.95);
        runJob();
        assertEquals("PriceUpArrow", prefs.getString("PriceUpDownIcon" + SKU, null));
    }

    @Test
    public void switchOffSuppressesDropNotification() throws Exception {
        watch(SKU, 18.5, OLD);
        // With the switch off the drop is still recorded; only the notification is skipped.
        prefs.edit().putBoolean("ReducedPriceNotificationSwitch" + SKU, false).apply();
        assertTrue(runJob().isEmpty());
        assertEquals(Arrays.asList(OLD, today + ",18.5"), history(SKU));
    }

    @Test
    public void unreadablePageLeavesPrefsAndHistoryAndStillFinishes() throws Exception {
        ProductPageServer server = watch(SKU, 18.5, OLD);
        server.page = "<html><body>no data</body></html>";

        assertTrue(runJob().isEmpty()); // asserts jobFinished
        // The page is fetched exactly once, and nothing about the SKU is written when the page has
        // no product data.
        assertEquals(1, server.hits);
        assertNull(prefs.getString("AlertPrice" + SKU, null));
        assertNull(prefs.getString("PriceUpDownIcon" + SKU, null));
        assertEquals(Arrays.asList(OLD), history(SKU));
    }

    @Test
    public void twoSkusFinishOnlyWhenBothAreDone() throws Exception {
        ProductPageServer a = watch("2001", 18.5, OLD);
        ProductPageServer b = watch("2002", 30.0, OLD);

        List<Notification> notes = runJob();
        // When jobFinished is observed, both items have been fetched and recorded.
        assertEquals(1, a.hits);
        assertEquals(1, b.hits);
        assertEquals(Arrays.asList(OLD, today + ",18.5"), history("2001"));
        assertEquals(Arrays.asList(OLD, today + ",30.0"), history("2002"));
        // 30.0 is above 20.0, so 2002 gets the up arrow and no notification, which leaves one
        // notification, for 2001.
        assertEquals("PriceUpArrow", prefs.getString("PriceUpDownIcon2002", null));
        assertEquals(1, notes.size());
        assertEquals("2001", shadowOf(notes.get(0).contentIntent).getSavedIntent().getStringExtra("SelectedItemPageSKU"));
    }
}
