// Stand-in for the Google Mobile Ads RewardedVideoAd: no network; loading succeeds at once and
// showing plays nothing but reports the full open/start/complete/reward/close sequence on the
// main thread. The stand-in ad unit always grants REWARD_AMOUNT of REWARD_TYPE.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public static final String REWARD_TYPE = "points";
    public static final int REWARD_AMOUNT = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loaded at once; onRewardedVideoAdLoaded is posted to the main thread. */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        final RewardedVideoAdListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedVideoAdLoaded();
            }
        });
    }

    /** Uses up a loaded ad and posts, in order: opened, started, completed, rewarded, closed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final RewardedVideoAdListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
                l.onRewardedVideoCompleted();
                l.onRewarded(new RewardItem(REWARD_TYPE, REWARD_AMOUNT));
                l.onRewardedVideoAdClosed();
            }
        });
    }
}
