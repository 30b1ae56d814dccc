package com.evromex.sdk.listeners;

/**
 * Told by AppInstallReceiver when an offered app is installed, with the payout in coins.
 */
public interface AppwallRewardListener {
    void onInstallOffer(int payout);
}
