// Stand-in for the androidx.core GravityCompat class, over the framework android.view.Gravity.
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {

    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
