// Stand-in for the Picasso image loader: one shared instance handing out RequestCreators that
// load an image from its URL (or an app resource) without caching.
package com.squareup.picasso;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.Resources;

public class Picasso {

    /** Where a bitmap came from; the stand-in loads everything from its URL, i.e. NETWORK. */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    private static final Picasso INSTANCE = new Picasso();

    private Picasso() {
    }

    public static Picasso get() {
        return INSTANCE;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(path, 0);
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(null, resourceId);
    }

    /** The app's resources (for Targets, which have no Context); system resources as fallback. */
    static Resources resources() {
        Application app = ActivityThread.currentApplication();
        return app != null ? app.getResources() : Resources.getSystem();
    }
}
