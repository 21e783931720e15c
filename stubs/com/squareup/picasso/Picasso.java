// Stand-in for the Picasso image loader: one shared instance handing out RequestCreators that
// load an image from its URL (or show an app resource) without caching.
package com.squareup.picasso;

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
}
