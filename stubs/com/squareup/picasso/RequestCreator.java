// Stand-in for the Picasso RequestCreator: shows the placeholder at once, loads the image from its
// URL on a new thread (decoded with BitmapFactory) and delivers the bitmap or the error on the main
// thread. An empty/null URL or an undecodable image is a failure. A resource id is shown at once.
// Like Picasso, into() must be called on the main thread; elsewhere it throws IllegalStateException.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RequestCreator {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final int resourceId;
    private int placeholderResId;
    private int errorResId;

    RequestCreator(String url, int resourceId) {
        this.url = url;
        this.resourceId = resourceId;
    }

    public RequestCreator placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator error(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public void into(final ImageView target) {
        checkMain();
        if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
        if (resourceId != 0) {
            target.setImageResource(resourceId);
            return;
        }
        load(new Delivery() {
            @Override
            public void loaded(Bitmap bitmap) {
                target.setImageBitmap(bitmap);
            }

            @Override
            public void failed(Exception e) {
                if (errorResId != 0) {
                    target.setImageResource(errorResId);
                }
            }
        });
    }

    /**
     * The Target is strongly held by the loading thread and the posted delivery until delivered.
     * Requests into a Target carry no placeholder or error image here, so both drawables are null.
     */
    public void into(final Target target) {
        checkMain();
        target.onPrepareLoad(null);
        load(new Delivery() {
            @Override
            public void loaded(Bitmap bitmap) {
                target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.NETWORK);
            }

            @Override
            public void failed(Exception e) {
                target.onBitmapFailed(e, null);
            }
        });
    }

    private static void checkMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }

    private interface Delivery {
        void loaded(Bitmap bitmap);

        void failed(Exception e);
    }

    private void load(final Delivery delivery) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decode();
                    if (bitmap == null) {
                        error = new IOException("Cannot decode image: " + url);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            delivery.loaded(result);
                        } else {
                            delivery.failed(failure);
                        }
                    }
                });
            }
        }, "picasso-stand-in").start();
    }

    private Bitmap decode() throws IOException {
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalArgumentException("Empty image URL");
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
