package com.evromex.sdk.ad.tracking;

import java.util.List;
import java.util.Map;

/**
 * Where analytics hits wait until ModernDataTask sends them.
 */
public interface AnalyticsStore {
    void putHit(Map<String, String> event);

    List<Hit> getHits();

    void deleteHits(List<Hit> hits);
}
