package com.evromex.sdk.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network of a placement: its name and keys, as the options list them
 * ({"network": name, "regs": [keys]}), and the count of its failed requests.
 */
public class Ad implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<String> keys;
    private final int index;
    private final int maxRequestFailed;
    private final String requestType;
    private final boolean acSecure;
    private int failedRequests;

    private Ad(String name, List<String> keys, int index, int maxRequestFailed, String requestType, boolean acSecure) {
        this.name = name;
        this.keys = keys;
        this.index = index;
        this.maxRequestFailed = maxRequestFailed;
        this.requestType = requestType;
        this.acSecure = acSecure;
    }

    /**
     * Requires "network"; "regs" may be absent, giving no keys.
     */
    public static Ad parse(JSONObject object, int index, int maxRequestFailed, String requestType, boolean acSecure) throws JSONException {
        String name = object.getString("network");
        List<String> keys = new ArrayList<String>();
        JSONArray regs = object.optJSONArray("regs");
        if (regs != null) {
            for (int i = 0; i < regs.length(); i++) {
                keys.add(regs.getString(i));
            }
        }
        return new Ad(name, keys, index, maxRequestFailed, requestType, acSecure);
    }

    public String getName() {
        return name;
    }

    public List<String> getKeys() {
        return keys;
    }

    public String getKey(int i) {
        return keys.get(i);
    }

    public void addFailedRequest() {
        failedRequests++;
    }

    /**
     * Blocked once its failed requests reach maxRequestFailed.
     */
    public boolean isAdBlocked() {
        return failedRequests >= maxRequestFailed;
    }

    public boolean equalsByNameAndKey(Ad another) {
        return another != null && name.equals(another.name) && keys.equals(another.keys);
    }

    @Override
    public String toString() {
        return name + keys;
    }
}
