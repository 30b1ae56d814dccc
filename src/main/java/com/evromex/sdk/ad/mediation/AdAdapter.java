/*
 * Picks which ad to show next from a fixed list, following the list's show logic, and records
 * failures so that later picks can move past them. newInstance maps each show logic to one of four
 * nested strategies. Callers then call getNext, and call onFail when an ad fails. The sequence and
 * waterflow strategies store the last failed ad through FileCacheUtils and resume after it; round
 * robin stores the last ad returned, and random stores nothing. Both public calls lock
 * AdAdapter.class, which every adapter instance shares, so reads and writes of the stored keys
 * never interleave.
 */
package com.evromex.sdk.ad.mediation;

import android.content.Context;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.FileCacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Subclasses supply only the pick and the reaction to a failure; the final public methods wrap
 * them with locking and blocked-ad handling.
 */
public abstract class AdAdapter {

    protected final List<Ad> ads;
    protected final String identifier;

    protected AdAdapter(List<Ad> ads, String identifier) {
        // A null list becomes an empty one, and the read-only wrapper keeps subclasses from
        // reordering the list their index-based picks depend on.
        this.ads = Collections.unmodifiableList(ads == null ? new ArrayList<Ad>() : ads);
        this.identifier = identifier;
    }


    /**
     * Any show logic other than SEQ, RR and WATERFLOW falls through to the random strategy, the
     * only one that needs no parameters or context. keyPrefix is appended to every stored key, so
     * adapters with different prefixes keep separate state.
     */
    public static AdAdapter newInstance(AdOptions adOptions, AdParameters parameters, Context context,
                                        String keyPrefix) {
        switch (adOptions.getShowLogic()) {

            case SEQ:
                return new SeqAdapter(adOptions.getAds(), parameters, context, keyPrefix);
            case RR:
                return new RRAdapter(adOptions.getAds(), parameters, context, keyPrefix);
            case WATERFLOW:
                return new WaterflowAdapter(adOptions.getAds(), parameters, context, keyPrefix);
            default:
                return new RandomAdapter(adOptions.getAds(), keyPrefix);
        }
    }

    public final Ad getNext() {
        synchronized (AdAdapter.class) {
            // Skip blocked ads, treating each one as a failure. With every ad blocked there is
            // none.
            int blocked = 0;
            // Counting blocked ads first handles the all-blocked and empty cases: null is returned
            // without asking the strategy.
            for (Ad ad : ads) {
                if (ad.isAdBlocked()) {
                    blocked++;
                }
            }
            // blocked does not change inside the loop, so the loop ends only when the strategy
            // returns null or an unblocked ad. For strategies that store state, the onFailInternal
            // call lets the next pick step past the blocked one.
            while (blocked < ads.size()) {
                Ad ad = getNextInternal();
                if (ad != null && ad.isAdBlocked()) {
                    // This calls onFailInternal directly rather than onFail, so a blocked ad is
                    // not counted through addFailedRequest.
                    onFailInternal(ad);
                    continue;
                }
                return ad;
            }
            return null;
        }
    }

    protected abstract Ad getNextInternal();

    public final void onFail(Ad ad) {
        synchronized (AdAdapter.class) {
            // The failure count is raised before the strategy records the ad, and both happen
            // under the same lock.
            ad.addFailedRequest();
            onFailInternal(ad);
        }
    }

    protected abstract void onFailInternal(Ad ad);

    /**
     * Waterflow works like the sequence strategy, but a remembered failure lasts only EXPIRE_TIME
     * milliseconds; after that, picking starts again from the first ad.
     */
    static class WaterflowAdapter extends AdAdapter {

        private final static String NAME = "WaterflowAdapter";
        private final static String KEY_FAILED = NAME + "." + "KEY_FAILED";
        private static final long EXPIRE_TIME = 300000;
        private final String keyFailed;
        private final String keyFailedTime;
        private final Context context;

        protected WaterflowAdapter(List<Ad> ads, AdParameters parameters, Context context, String keyPrefix) {
            super(ads, keyPrefix);
            // The failed ad and its failure time are stored under two separate keys, each scoped
            // by the parameters and keyPrefix.
            keyFailed = parameters.getUniqueKey(KEY_FAILED) + keyPrefix;
            keyFailedTime = parameters.getUniqueKey(KEY_FAILED + "time") + keyPrefix;
            this.context = context;
        }

        @Override
        protected Ad getNextInternal() {
            if (ads.size() == 0) {
                return null;
            }
            // Return the ad following the last failed one, or the first ad
            Ad failedAd = getLastFailedAd();
            if (failedAd != null) {
                boolean trigger = false;
                // With ads A, B, C: a stored failure of A returns B. A stored failure of C finds
                // no successor and falls back to A, and so does a stored ad that is no longer in
                // the list.
                for (Ad curAd : ads) {
                    if (trigger) {
                        return curAd;
                    } else if (curAd.equalsByNameAndKey(failedAd)) {
                        trigger = true;
                    }
                }
                return ads.get(0);
            }
            return ads.get(0);
        }

        private Ad getLastFailedAd() {
            long curTime = System.currentTimeMillis();
            Long failedTime = (Long) FileCacheUtils.get(keyFailedTime, context);
            // The stored ad is ignored once the failure is too old, or when none is stored. For
            // example, a failure stored at time t is dropped at t + 300001.
            if (failedTime == null || curTime - failedTime > EXPIRE_TIME) {
                return null;
            }
            Ad ad = (Ad) FileCacheUtils.get(keyFailed, context);
            return ad;
        }

        @Override
        protected void onFailInternal(Ad ad) {
            // Both values are overwritten, so a new failure replaces the previous one and restarts
            // the expiry window.
            FileCacheUtils.put(ad, keyFailed, context);
            FileCacheUtils.put(System.currentTimeMillis(), keyFailedTime, context);
        }
    }

    /**
     * Sequence steps one place forward after each recorded failure and never expires, so the
     * position carries over to any adapter built with the same key.
     */
    static class SeqAdapter extends AdAdapter {

        private final static String NAME = "AdAdapter";
        private final static String KEY_FAILED = NAME + "." + "KEY_FAILED";
        private final String keyFailed;
        private final Context context;

        protected SeqAdapter(List<Ad> ads, AdParameters parameters, Context context, String paramKey) {
            super(ads, paramKey);
            keyFailed = parameters.getUniqueKey(KEY_FAILED) + paramKey;
            // The application context is kept so that the adapter does not hold on to an activity.
            this.context = context.getApplicationContext();
            D.d("SeqAdapter", "constructor - " + keyFailed);
        }

        @Override
        public Ad getNextInternal() {
            if (ads.size() == 0) {
                return null;
            }
            // Return the ad following the last failed one, or the first ad
            Ad failedAd = getLastFailedAd();
            if (failedAd != null) {
                boolean trigger = false;
                // Steps the same way as waterflow: with A, B, C and a stored failure of B this
                // returns C, and after C fails it wraps to A.
                for (Ad curAd : ads) {
                    if (trigger) {
                        return curAd;
                    } else if (curAd.equalsByNameAndKey(failedAd)) {
                        trigger = true;
                    }
                }
                return ads.get(0);
            }
            return ads.get(0);
        }

        private Ad getLastFailedAd() {
            Ad ad = (Ad) FileCacheUtils.get(keyFailed, context);
            return ad;
        }

        @Override
        public void onFailInternal(Ad ad) {
            // Only the latest failed ad is kept, and getNextInternal steps past it.
            FileCacheUtils.put(ad, keyFailed, context);
        }

    }

    /**
     * Round robin saves every pick, so consecutive calls cycle through the list even when nothing
     * fails.
     */
    private static class RRAdapter extends AdAdapter {

        private final static String NAME = "RRAdapter";
        private final static String KEY = NAME + "." + "KEY";
        private final String key;
        private final Context context;

        RRAdapter(List<Ad> ads, AdParameters parameters, Context context, String paramKey) {
            super(ads, paramKey);
            this.key = parameters.getUniqueKey(KEY) + paramKey;
            this.context = context;
            D.d("RRAdapter", "constructor - " + key);
        }

        @Override
        public Ad getNextInternal() {
            if (ads.size() == 0) {
                return null;
            }
            // Round robin: the ad after the last shown one, wrapping to the first
            Ad curAd = null;
            Ad lastAd = getLastAd();
            if (lastAd != null) {
                boolean trigger = false;
                // With A, B, C and B shown last, C is chosen. With C shown last the loop finds no
                // successor, so curAd stays null and the check below wraps to A. A saved ad no
                // longer in the list also ends at A.
                for (Ad ad : ads) {
                    if (trigger) {
                        curAd = ad;
                        break;
                    } else if (ad.equalsByNameAndKey(lastAd)) {
                        trigger = true;
                    }
                }
            } else {
                curAd = ads.get(0);
            }

            if (curAd == null) {
                curAd = ads.get(0);
            }

            // The pick is saved inside getNextInternal, so a blocked ad that getNext skips still
            // moves the rotation forward.
            saveLastAd(curAd);

            return curAd;
        }

        private Ad getLastAd() {
            Ad ad = (Ad) FileCacheUtils.get(key, context);
            return ad;
        }

        private void saveLastAd(Ad ad) {
            FileCacheUtils.put(ad, key, context);
        }

        /**
         * Failures leave the rotation alone, since each saved pick already moves it forward.
         */
        @Override
        public void onFailInternal(Ad ad) {
        }
    }


    /**
     * Random picks uniformly over all ads, including one that just failed or is blocked, and
     * stores nothing.
     */
    private static class RandomAdapter extends AdAdapter {

        private final Random random = new Random();

        RandomAdapter(List<Ad> ads, String keyPrefix) {
            super(ads, keyPrefix);
        }

        @Override
        public Ad getNextInternal() {
            if (ads.size() == 0) {
                return null;
            }
            return ads.get(random.nextInt(ads.size()));
        }

        @Override
        public void onFailInternal(Ad ad) {
        }
    }
}
