/*
 * Exercises MainActivity under Robolectric, using a local ProductPageServer for product pages and
 * a temporary JSON file as the database through the "firebase.local.file" property. Each test
 * stores a page URL in "currentLowesURL" and builds the activity. It then presses buttons or menu
 * items and checks the preferences, the static MainNavigation rows, the database file and the next
 * started activity. Adding an item fetches the page off the main thread, so waitFor polls, idling
 * the main looper, until the expected dialog or toast appears.
 */
package com.dalvatia.pricetrackerforlowes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** MainActivity: adding the open product page, the alert dialog, toolbar, drawer and rewards. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ProductPageServer server;
    private File database;

    @Before
    public void setUp() throws Exception {
        server = new ProductPageServer();
        database = File.createTempFile("database", ".json");
        // The file is deleted right after it is created, so each test starts with no database;
        // only a write from the code under test creates it again.
        database.delete();
        System.setProperty("firebase.local.file", database.getPath());
        // rowItems is static and would otherwise still hold rows from an earlier test.
        MainNavigation.rowItems.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        database.delete();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s in all, each followed by an idle so posted
        // callbacks run. The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private MainActivity open(String url) {
        // The URL is stored before the activity is built, so MainActivity finds it when it is
        // created.
        prefs.edit().putString("currentLowesURL", url).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void addsProductPageThenAlertDialogStoresAlertAndReturnsToWatchList() throws Exception {
        server.product("Cordless Drill", "5001", 19.99);
        MainActivity screen = open(server.url());
        screen.findViewById(R.id.fab).performClick();
        // The dialog counts as ready only once its editText exists; by then the item is already
        // stored, which the asserts below rely on.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editText) != null);

        assertEquals(Arrays.asList("5001"), MyJobService.getArrayList(app, "watchListSKU"));
        assertEquals("Cordless Drill", prefs.getString("itemName5001", null));
        assertEquals("https://127.0.0.1:1/5001.jpg", prefs.getString("itemImage5001", null));
        assertEquals(server.url(), prefs.getString("itemAffiliateUrl5001", null));
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        // History entries take the form "dd/MM/yyyy,price" in the default locale, which is what
        // MainNavigation.latestPrice parses.
        assertEquals(Arrays.asList(today + ",19.99"), MyJobService.getArrayList(app, "5001"));
        assertEquals("Cordless Drill", MainNavigation.rowItems.get(0).getTitle());
        assertEquals("$19.99", MainNavigation.rowItems.get(0).getPrice());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$19.99", ((TextView) dialog.findViewById(R.id.priceItem)).getText().toString());
        EditText alert = dialog.findViewById(R.id.editText);
        assertEquals("18.00", alert.getText().toString());
        // Setting the text fires the field's watcher, which stores the new alert price at once.
        alert.setText("17.50");
        assertEquals("17.50", prefs.getString("AlertPrice5001", null));

        dialog.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(database.toPath()))).getJSONObject("Lowes WatchList SKU");
        // The record sits under a generated key, so the test takes the first key; note that the
        // value keeps its leading space.
        assertEquals(" Alert Price 17.50", saved.getJSONObject(saved.keys().next()).getString("SKU 5001"));
        assertEquals(MainNavigation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesNonProductPageFourthFreeItemAndPageWithoutProductData() throws Exception {
        open("https://www.lowes.com").findViewById(R.id.fab).performClick();
        assertEquals("Please Navigate to Product Page, then add to Watch List.", ShadowToast.getTextOfLatestToast());

        // Three stored SKUs without "adFree" hit the free limit. Hits staying at 0 shows the page
        // is never fetched in that case.
        MyJobService.saveArrayList(app, new ArrayList<>(Arrays.asList("1", "2", "3")), "watchListSKU");
        server.product("Saw", "4", 10.0);
        open(server.url()).findViewById(R.id.fab).performClick();
        assertEquals("Maximum number of Items Added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, server.hits);

        // Turning adFree on lifts the limit, so this third attempt reaches the page and fails only
        // because product data is missing.
        prefs.edit().putBoolean("adFree", true).apply();
        server.page = "<html><body>No product here</body></html>";
        open(server.url()).findViewById(R.id.fab).performClick();
        String failed = "Sorry, unable to add Item to Watch List. Product Information is not available.";
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The failed add leaves the three stored SKUs unchanged.
        assertEquals(3, MyJobService.getArrayList(app, "watchListSKU").size());
    }

    @Test
    public void toolbarAndDrawerNavigate() {
        MainActivity screen = open("https://www.lowes.com/pd/item");
        WebView web = screen.findViewById(R.id.webView);
        shadowOf(screen).clickMenuItem(R.id.home);
        // The toolbar home item both loads the site root and stores it as the current URL.
        assertEquals("https://www.lowes.com", web.getUrl());
        assertEquals("https://www.lowes.com", prefs.getString("currentLowesURL", null));

        NavigationView drawer = screen.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_WeeklyDeals, 0);
        assertEquals("https://www.lowes.com/deals/deal-of-the-day", web.getUrl());
        drawer.getMenu().performIdentifierAction(R.id.nav_Coupons, 0);
        assertEquals(coupons.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_watchList, 0);
        assertEquals(MainNavigation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void rewardsButton(NavigationView drawer, int which) {
        // Opens the rewards dialog fresh each time, presses the given button, and idles so the
        // effects land before the caller asserts.
        drawer.getMenu().performIdentifierAction(R.id.nav_Rewards, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardsEarnPointsAndRedeemAt200() throws Exception {
        NavigationView drawer = open("https://www.lowes.com").findViewById(R.id.nav_view);
        rewardsButton(drawer, DialogInterface.BUTTON_POSITIVE);
        // One earn press on an empty balance gives 10 points, which the next step shows is not
        // enough to redeem.
        assertEquals(10, prefs.getInt("Reward", 0));

        rewardsButton(drawer, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Not Enough Reward Points!", ShadowToast.getTextOfLatestToast());

        // Exactly 200 points is enough to redeem. Submitting an address resets the balance to 0
        // and writes a users record that ends with that address.
        prefs.edit().putInt("Reward", 200).apply();
        rewardsButton(drawer, DialogInterface.BUTTON_NEGATIVE);
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.editTextReward)).setText("me@example.com");
        email.findViewById(R.id.rewardDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("Reward", -1));
        JSONObject users = new JSONObject(new String(Files.readAllBytes(database.toPath()))).getJSONObject("users");
        // The users record also sits under a generated key, so the first key is read.
        assertTrue(users.getJSONObject(users.keys().next()).getString("Lowes Reward").endsWith(": me@example.com"));
    }
}
