package com.evromex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evromex.sdk.listeners.AppwallRewardListener;
import com.evromex.sdk.receivers.AppInstallReceiver;
import com.evromex.sdk.ui.AppwallActivity;

/**
 * Entry point of the SDK for the host app: opens the offer wall and registers reward listeners.
 */
public class Evromex {

    /**
     * Opens the offer wall; coinsFactor scales every payout into coins (AppwallActivity reads it
     * as "COINS_FACTOR").
     */
    public static void showAppwall(Context context, double coinsFactor) {
        Intent intent = new Intent(context, AppwallActivity.class);
        intent.putExtra("COINS_FACTOR", coinsFactor);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void addRewardListener(AppwallRewardListener listener) {
        AppInstallReceiver.addObserver(listener);
    }

    public static void removeRewardListener(AppwallRewardListener listener) {
        AppInstallReceiver.deleteObserver(listener);
    }
}
