/*
 * Robolectric tests that drive the app's screens on the JVM: splash routing by the "adFree"
 * preference, the Ad_Purchase buttons, the MainNavigation watch list, ItemPage's bindings to
 * stored settings, and QR_Camera decoding a returned picture. Each test first seeds the default
 * SharedPreferences, with price histories written through MyJobService.saveArrayList. It then
 * builds an activity and checks its views, the next Intent it started, whether it is finishing and
 * what it stored. Delayed or posted work, such as splash's timer and the billing stub's callbacks,
 * runs only when a test advances the main Looper.
 */
package com.dalvatia.pricetrackerforlowes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** splash, Ad_Purchase, the watch list, ItemPage and QR_Camera. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The screens read the same default preferences, and apply() updates the in-memory values at
     * once, so a value seeded just before building an activity is already visible to it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Pops the next started Intent from the shadow, so each call consumes it; if nothing was
     * started, getComponent is called on null and throws.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Shows splash, which waits 1 s on the main thread's queue before opening the next screen. */
    private static splash showSplash() {
        splash screen = Robolectric.buildActivity(splash.class).setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // Until the main Looper's clock moves 1 s the delayed step has not run, so nothing is
        // started and the screen is not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void splashOpensPurchaseOnFreeVersionAndWatchListWhenAdFree() {
        // With no adFree value stored, splash goes to the purchase screen; a new splash built
        // after storing true goes straight to the watch list.
        assertEquals(Ad_Purchase.class.getName(), nextScreen(showSplash()));
        prefs.edit().putBoolean("adFree", true).apply();
        assertEquals(MainNavigation.class.getName(), nextScreen(showSplash()));
    }

    @Test
    public void adPurchaseContinueOpensWatchListAndRemoveAdsStaysUnpaid() {
        Ad_Purchase screen = Robolectric.buildActivity(Ad_Purchase.class).setup().get();
        screen.findViewById(R.id.removeAds).performClick();
        // The billing stub posts its cancel error to the main Looper, so idle() is needed to
        // deliver it before checking prefs.
        shadowOf(Looper.getMainLooper()).idle();
        // The default passed is true, so this passes only if the screen actually stored adFree as
        // false.
        assertFalse(prefs.getBoolean("adFree", true));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.continueFree).performClick();
        assertEquals(MainNavigation.class.getName(), nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    /**
     * Each history entry is a "date,price" string; the name and an empty image go under keys
     * suffixed with the SKU.
     */
    private void storeItem(String sku, String name, String... history) {
        prefs.edit().putString("itemName" + sku, name).putString("itemImage" + sku, "").apply();
        MyJobService.saveArrayList(app, new ArrayList<>(Arrays.asList(history)), sku);
    }

    @Test
    public void watchListShowsItemsNewestFirstOpensItemPageAndSchedulesPriceCheckOnce() {
        storeItem("111", "Hammer", "01/01/2020,12.5");
        storeItem("222", "Drill", "01/01/2020,99.0", "02/01/2020,89.0");
        MyJobService.saveArrayList(app, new ArrayList<>(Arrays.asList("222", "111")), "watchListSKU");
        // Built twice so the job count at the end shows that a second launch does not leave a
        // second pending price check.
        Robolectric.buildActivity(MainNavigation.class).setup();
        MainNavigation screen = Robolectric.buildActivity(MainNavigation.class).setup().get();

        ListView list = screen.findViewById(R.id.watchList);
        assertEquals(2, list.getAdapter().getCount());
        // Each row's price comes from the last history entry, e.g. Drill's "02/01/2020,89.0" shows
        // as "$89.0", and rows follow the stored list order ["222","111"].
        String[][] rows = {{"Drill", "$89.0"}, {"Hammer", "$12.5"}};
        for (int i = 0; i < rows.length; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.rowTitle)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.rowPrice)).getText().toString());
        }
        // Position 1 is the second row, Hammer, so the Intent must carry SKU "111".
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ItemPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("111", opened.getStringExtra("SelectedItemPageSKU"));

        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
    }

    @Test
    public void itemPageShowsItemAndStoresAlertPriceAndSwitches() {
        storeItem("333", "Saw", "01/01/2020,30.0", "02/01/2020,27.5");
        prefs.edit().putString("PriceUpDownIcon333", "PriceDownArrow").putString("AlertPrice333", "26.00").apply();
        ItemPage page = Robolectric.buildActivity(ItemPage.class,
                new Intent(app, ItemPage.class).putExtra("SelectedItemPageSKU", "333")).setup().get();

        assertEquals("Saw", ((TextView) page.findViewById(R.id.itemName)).getText().toString());
        assertEquals("$27.5", ((TextView) page.findViewById(R.id.itemPrice)).getText().toString());
        // Entries are shown as the date, two spaces, then the price with "$", joined by newlines.
        assertEquals("01/01/2020  $30.0\n02/01/2020  $27.5", ((TextView) page.findViewById(R.id.priceHistory)).getText().toString());
        assertEquals(R.drawable.price_down_arrow, shadowOf(((android.widget.ImageView) page.findViewById(R.id.trendIcon)).getDrawable()).getCreatedFromResId());

        EditText alert = page.findViewById(R.id.alertPrice);
        assertEquals("26.00", alert.getText().toString());
        // The new text reaches prefs without any save action, so the screen writes on each text
        // change.
        alert.setText("24.50");
        assertEquals("24.50", prefs.getString("AlertPrice333", null));
        Switch reduced = page.findViewById(R.id.reducedSwitch);
        // No reduced-price switch value was stored, yet it starts checked.
        assertTrue(reduced.isChecked());
        reduced.setChecked(false);
        // Default true again, so false here proves the screen wrote the unchecked state.
        assertFalse(prefs.getBoolean("ReducedPriceNotificationSwitch333", true));
        assertTrue(prefs.getBoolean("AlertNotificationSwitch333", true));
    }

    private static Bitmap qrCode(String text) throws Exception {
        // Renders the URL as a QR matrix and copies it row-major (index y * 200 + x) into opaque
        // black and white pixels.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    private QR_Camera takePicture(Bitmap picture) {
        // Setup makes QR_Camera request a photo for result; the test answers with the bitmap in
        // the "data" extra.
        QR_Camera camera = Robolectric.buildActivity(QR_Camera.class).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return camera;
    }

    @Test
    public void qrCodeOpensDecodedPageAndBlankPictureShowsToast() throws Exception {
        String url = "https://www.lowes.com/pd/drill/5001";
        QR_Camera camera = takePicture(qrCode(url));
        assertEquals(url, prefs.getString("currentLowesURL", null));
        assertEquals(MainActivity.class.getName(), nextScreen(camera));
        assertTrue(camera.isFinishing());

        // Cleared so the blank-picture case can show that nothing new is stored.
        prefs.edit().remove("currentLowesURL").apply();
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        camera = takePicture(blank);
        assertEquals("No QR Code found", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("currentLowesURL", null));
        // the camera request is the only screen it started
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivity().getAction());
        // The screen finishes even when no code is found.
        assertTrue(camera.isFinishing());
    }
}
