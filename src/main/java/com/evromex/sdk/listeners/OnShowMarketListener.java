/*
 * A single no-argument callback, show(); it carries no data.
 */
package com.evromex.sdk.listeners;

public interface OnShowMarketListener {
    void show();
}
