package com.evromex.sdk.utils;

import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;

/**
 * Decides whether the debug service may run for a placement.
 */
abstract class AdDebugServicePermitter {

    public abstract boolean shouldDebug(AdParameters adParams, AdOptions adOptions, String identifier);

    public abstract boolean isLastPermitted(String identifier);
}
