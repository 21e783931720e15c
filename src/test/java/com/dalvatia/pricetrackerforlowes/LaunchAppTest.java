/*
 * Smoke test of app start. It builds splash and advances the main looper past its delay, then
 * builds whichever activity splash started, using that same intent. It prints that activity's
 * class name and the text of every visible TextView. The only assertion is that a next activity
 * was started.
 */
package com.dalvatia.pricetrackerforlowes;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches splash as the launcher does, follows the screen it opens and prints that
 * screen's class and visible texts. Run alone: mvn test -Dtest=LaunchAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppTest {

    @Test
    public void launch() throws Exception {
        Activity splashScreen = Robolectric.buildActivity(splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash's 1 s
        Intent next = shadowOf(splashScreen).getNextStartedActivity();
        assertNotNull(next);
        // The target class is read from the intent, so the test follows splash to whichever screen
        // it opens.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity landed = Robolectric.buildActivity(screen, next).setup().get();
        StringBuilder out = new StringBuilder("Screen after splash: " + screen.getSimpleName() + "\n");
        texts(landed.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so the recursion stops here; the walk goes
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
