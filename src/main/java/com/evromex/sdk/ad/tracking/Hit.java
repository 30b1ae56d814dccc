package com.evromex.sdk.ad.tracking;

/**
 * One stored analytics hit: its row id, time, url and the "k=v&k=v" parameter string.
 */
public class Hit {
    public final long hitId;
    public final long hitTime;
    public final String hitUrl;
    public final String hitString;

    public Hit(long hitId, long hitTime, String hitUrl, String hitString) {
        this.hitId = hitId;
        this.hitTime = hitTime;
        this.hitUrl = hitUrl;
        this.hitString = hitString;
    }
}
