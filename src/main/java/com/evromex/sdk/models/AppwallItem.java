/*
 * Mutable holder for one offer, filled through setters and read by the wall's adapter and click
 * handling. Only some fields have getters. Equality and hashing use only packageName and link,
 * compared null-safely, so two items that differ only in title or payout are equal and collapse to
 * one entry in a set or map.
 */
package com.evromex.sdk.models;

import com.evromex.sdk.ad.Ad;

import java.util.List;

/**
 * One offer of the offer wall. Two items are the same offer when their package name and link
 * match.
 */
public class AppwallItem {
    /**
     * The ad network the offer belongs to; it plays no part in equality.
     */
    private Ad ad;
    private String title;
    private String icon;
    private String link;
    private String packageName;
    private String description;
    private String taskType;
    private String taskDescription;
    private String type;
    /**
     * The raw payout; the wall shows round(payout × factor × 100) coins for it.
     */
    private double payout;
    /**
     * Stored apart from payout; nothing in this class derives one from the other.
     */
    private int coins;
    /**
     * These lists may be null until set. Their getters return the list as stored.
     */
    private List<String> clicks;
    private List<String> trackingPixels;

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Description, task type and type can only be written here; this class has no getters for
     * them.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getPayout() {
        return payout;
    }

    public void setPayout(double payout) {
        this.payout = payout;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public List<String> getClicks() {
        return clicks;
    }

    public void setClicks(List<String> clicks) {
        this.clicks = clicks;
    }

    public List<String> getTrackingPixels() {
        return trackingPixels;
    }

    public void setTrackingPixels(List<String> trackingPixels) {
        this.trackingPixels = trackingPixels;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppwallItem)) {
            return false;
        }
        AppwallItem other = (AppwallItem) o;
        // Both fields go through equal(), so null matches only null. Title, payout, ad and the
        // lists are ignored.
        return equal(packageName, other.packageName) && equal(link, other.link);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, so equal items hash alike. With both
        // fields null the hash is 0.
        return 31 * (packageName == null ? 0 : packageName.hashCode()) + (link == null ? 0 : link.hashCode());
    }

    @Override
    public String toString() {
        return title + " (" + packageName + ")";
    }
}
