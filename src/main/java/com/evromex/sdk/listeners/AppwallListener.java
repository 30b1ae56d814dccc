/*
 * Callbacks an offer wall uses to open an offer's store page, show a loading dialog for a
 * RedirectURL, and request more offers.
 */
package com.evromex.sdk.listeners;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.utils.RedirectURL;

public interface AppwallListener {
    void showMarket(String packageName, String link, Ad ad);

    void showDialogLoading(RedirectURL redirectURL, String packageName, Ad ad);

    void onLoadMore();
}
