/*
 * Drives the coupons and couponCode screens under Robolectric, with the "firebase.local.file"
 * system property pointing the database at a local JSON file. Each test writes the JSON, builds
 * the screen, then idles the main looper so the database read has delivered before anything is
 * asserted. The first test follows a coupon from the list to its code screen. The second checks
 * unreadable data and empty data. The third checks copying, sharing and going back.
 */
package com.dalvatia.pricetrackerforlowes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** coupons lists the database's "Lowes Coupons"; couponCode copies and shares the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File database;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary file for each test keeps database contents from carrying over between
        // tests; tearDown deletes it.
        database = File.createTempFile("database", ".json");
        System.setProperty("firebase.local.file", database.getPath());
    }

    @After
    public void tearDown() {
        database.delete();
    }

    private coupons open(String data) throws Exception {
        Files.write(database.toPath(), data.getBytes());
        // The file is written before the activity is built, so the screen's first read sees this
        // data.
        coupons screen = Robolectric.buildActivity(coupons.class).setup().get();
        // Without this idle the database callback may not have run yet, and the list would still
        // be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void listsCouponsInOrderAndOpensTheChosenCode() throws Exception {
        coupons screen = open("{\"Lowes Coupons\": {\"10% off\": \"SAVE10\", \"Free delivery\": \"SHIPFREE\"}}");
        ListView list = screen.findViewById(R.id.couponList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.couponNotAvailable).getVisibility());
        // Position 1 is the second key in the JSON object, so rows follow the order in which the
        // coupons appear in the data.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Free delivery", ((TextView) row.findViewById(R.id.couponTitle)).getText().toString());

        row.findViewById(R.id.couponBtn).performClick();
        assertEquals(couponCode.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Built without the started intent, so the code it shows has to come from state that the
        // button click stored, not from an extra.
        couponCode code = Robolectric.buildActivity(couponCode.class).setup().get();
        assertEquals("SHIPFREE", ((TextView) code.findViewById(R.id.code)).getText().toString());
    }

    @Test
    public void unreadableDatabaseOrNoCouponsShowsCouponsNotAvailable() throws Exception {
        // A file that is not JSON and a "Lowes Coupons" object with no entries must both end in
        // the same not-available state.
        for (String data : new String[] {"{not json", "{\"Lowes Coupons\": {}}"}) {
            coupons screen = open(data);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.couponNotAvailable).getVisibility());
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.ProgressBar).getVisibility());
            // When there is nothing to list, no adapter is set at all.
            assertEquals(null, ((ListView) screen.findViewById(R.id.couponList)).getAdapter());
        }
    }

    @Test
    public void couponCodeCopiesSharesAndGoesBackToCoupons() {
        // couponCode reads its title and code from these preference keys.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("CouponCodeTitle", "10% off").putString("CouponCode", "SAVE10").apply();
        couponCode screen = Robolectric.buildActivity(couponCode.class).setup().get();

        screen.findViewById(R.id.couponCopyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SAVE10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code Successfully Copied!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.couponShareBtn).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the start of the text is checked; the share text may carry more after the quoted
        // code.
        assertTrue(text.startsWith("10% off Code: 'SAVE10'"));

        screen.onBackPressed();
        assertEquals(coupons.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
