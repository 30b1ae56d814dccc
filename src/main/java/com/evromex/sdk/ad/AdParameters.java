/*
 * Carries the targeting and placement values used to request ads, and converts them between
 * several forms. writeToParcel and the Parcel constructor handle Parcels, toBundle and fromBundle
 * handle Bundles, and toMap and toUrlMap produce string maps of request parameters. Instances come
 * from getInstance, fromBundle or the Parcel constructor. Apart from a cached hash, they do not
 * change after construction. getUniqueKey derives that hash once from the identifying fields and
 * then combines it with a caller prefix through SHA-256. Coordinates are nullable Doubles, and
 * each conversion keeps a missing location distinct from a real value.
 */
package com.evromex.sdk.ad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Object containing all the parameters required for requesting ads.
 *
 */
public class AdParameters implements Serializable, Parcelable, Cloneable {
    private static final long serialVersionUID = 5158368258447283217L;

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AdParameters> CREATOR = new Creator<AdParameters>() {

        @Override
        public AdParameters createFromParcel(Parcel in) {
            return new AdParameters(in);
        }

        @Override
        public AdParameters[] newArray(int size) {
            return new AdParameters[size];
        }
    };

    /**
     * Gender reference
     */
    public enum Gender {
        /**
         * UNKNOWN keeps the "gender" entry out of the maps built by toMap and toUrlMap.
         */
        UNKNOWN, MALE, FEMALE
    }

    /**
     * Screen Orientation references
     */
    public enum ScreenOrientation {
        /**
         * UNKNOWN keeps the "orientation" entry out of the maps built by toMap and toUrlMap.
         */
        PORTRAIT, LANDSCAPE, UNKNOWN
    }

    /**
     * Lazily filled cache of the hashed identifying fields, set by getUniqueKey on first use.
     * clone is shallow, so a clone inherits any cached value. Neither the Parcel nor the Bundle
     * form carries it, so it is recomputed after those round trips.
     */
    private String key = null;

    private final String publisherId;
    private final String appKey;
    private final String placementKey;
    private final String affId;
    private final Gender gender;
    private final int age;
    private final AdSize size;
    private final Double latitude;
    private final Double longitude;
    private final boolean scaleToFit;
    private final boolean debug;
    private final ScreenOrientation screenOrientation;
    private final String market;
    private final String adType;
    private final String campaign;
    private final String createdDate;
    private final int step;
    private final boolean incentive;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later field. Gender and orientation arrive as enum names, and booleans
     * arrive as ints.
     */
    private AdParameters(Parcel in) {
        this.publisherId = in.readString();
        this.appKey = in.readString();
        this.placementKey = in.readString();
        this.affId = in.readString();

        this.age = in.readInt();
        this.gender = Gender.valueOf(in.readString());
        // Written with writeValue, so a missing coordinate comes back as null.
        this.latitude = (Double) in.readValue(null);
        this.longitude = (Double) in.readValue(null);
        this.size = (AdSize) in.readSerializable();
        // Any nonzero int reads as true, matching the 1 or 0 that writeToParcel writes.
        this.debug = in.readInt() == 0 ? false : true;
        this.scaleToFit = in.readInt() == 0 ? false : true;
        this.screenOrientation = ScreenOrientation.valueOf(in.readString());
        this.market = in.readString();
        this.adType = in.readString();
        this.campaign = in.readString();
        this.createdDate = in.readString();
        this.step = in.readInt();
        this.incentive = in.readInt() == 0 ? false : true;
    }

    private AdParameters(String pub, String appKey, String placement, String aff,
                         int age, Gender gender, Double lat, Double lon, AdSize size, boolean debug,
                         boolean scaleToFit, ScreenOrientation orientation,
                         String mrkt, String adType, String campaign, String createdDate,
                         int step, boolean incentive) {
        this.publisherId = pub;
        this.appKey = appKey;
        this.placementKey = placement;
        this.affId = aff;
        this.age = age;
        this.gender = gender;
        this.latitude = lat;
        this.longitude = lon;
        this.size = size;
        this.debug = debug;
        this.scaleToFit = scaleToFit;
        this.screenOrientation = orientation;
        this.market = mrkt;
        this.adType = adType;
        this.campaign = campaign;
        this.createdDate = createdDate;
        this.step = step;
        this.incentive = incentive;
    }

    /**
     * Rebuilds an instance from the keys toBundle writes. Coordinates default to NaN because
     * toBundle leaves a null coordinate out. The missing key then becomes null again rather than
     * 0.0.
     */
    public static AdParameters fromBundle(Bundle bundle) {
        AdParametersBuilder adParametersBuilder = new AdParametersBuilder();

        double lat = bundle.getDouble("latitude", Double.NaN);
        double lon = bundle.getDouble("longitude", Double.NaN);

        adParametersBuilder.setPublisherId(bundle.getString("publisherId"));
        adParametersBuilder.setAppKey(bundle.getString("appKey"));
        adParametersBuilder.setPlacementKey(bundle.getString("placementKey"));
        adParametersBuilder.setAffId(bundle.getString("affId"));
        adParametersBuilder.setAge(bundle.getInt("age", 0));
        // Gender is stored by name, and Enum.valueOf throws when the "gender" key is absent and
        // null comes back.
        adParametersBuilder.setGender(Gender.valueOf(bundle.getString("gender")));
        adParametersBuilder.setLatitude(Double.isNaN(lat) ? null : lat);
        adParametersBuilder.setLongitude(Double.isNaN(lon) ? null : lon);
        adParametersBuilder.setSize((AdSize) bundle.getSerializable("size"));
        adParametersBuilder.setDebug(bundle.getBoolean("debug", false));
        adParametersBuilder.setScaleToFit(bundle.getBoolean("scaleToFit", false));
        adParametersBuilder.setScreenOrientation((ScreenOrientation) bundle.getSerializable("orientation"));
        adParametersBuilder.setMarket(bundle.getString("market"));
        adParametersBuilder.setAdType(bundle.getString("ad_type"));
        adParametersBuilder.setCampaign(bundle.getString("campaign"));
        adParametersBuilder.setCreatedDate(bundle.getString("created_date"));
        // Unlike age, step has no explicit default here, so Bundle's own default of 0 applies when
        // the key is missing.
        adParametersBuilder.setStep(bundle.getInt("step"));
        adParametersBuilder.setIncentive(bundle.getBoolean("incentive", false));

        return adParametersBuilder.build();
    }

    public static AdParameters getInstance(String pub, String appKey,
                                           String placement, String aff, int age, Gender gender, Double lat,
                                           Double lon, AdSize size, boolean debug, boolean scaleToFit,
                                           ScreenOrientation orientation, String mrkt,
                                           String adType, String campaign, String createdDate,
                                           int step, boolean incentive) {
        return new AdParameters(pub, appKey, placement,
                aff, age, gender, lat, lon, size, debug, scaleToFit,
                orientation, mrkt, adType, campaign, createdDate,
                step, incentive);
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders the 32-byte digest as
     * 64 lowercase hex characters. It returns null if SHA-256 is unavailable, and getUniqueKey
     * then keeps the unhashed value.
     */
    private static String sha256(String string) {
        String hashString = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(string.getBytes());
            StringBuilder hexString = new StringBuilder();

            for (byte aHash : messageDigest.digest()) {
                // Integer.toHexString drops leading zeros, so bytes below 0x10 get an explicit
                // "0". For example, 0x0a becomes "0a" rather than "a", which keeps every byte two
                // characters wide.
                if ((aHash & 0xff) < 0x10) {
                    hexString.append("0").append(
                            Integer.toHexString((aHash & 0xFF)));
                } else {
                    hexString.append(Integer.toHexString(aHash & 0xFF));
                }
            }
            hashString = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashString;
    }

    /**
     * @return the market
     */
    public String getMarket() {
        return market;
    }

    /**
     * @return the adType
     */
    public String getAdType() {
        return adType;
    }

    /**
     * @return the campaign
     */
    public String getCampaign() {
        return campaign;
    }

    /**
     * @return the createdDate
     */
    public String getCreatedDate() {
        return createdDate;
    }

    public AdSize getSize() {
        return size;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getAffId() {
        return affId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public Gender getGender() {
        return gender;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getAge() {
        return age;
    }

    public boolean isIncentive() {
        return incentive;
    }

    /**
     * getYear counts years since 1900, so subtracting age gives the birth year on the scale the
     * deprecated Date(year, month, day) constructor expects. Months there are zero-based, so the
     * result is the first day of month index 1 of that year.
     */
    public Date getBirthday() {
        return new Date(new Date().getYear() - age, 1, 1);
    }

    /**
     * @return the screenOrientation
     */
    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public int getStep() {
        return step;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back. Coordinates use
     * writeValue so that null survives the trip. Gender and screenOrientation are written by name,
     * so both must be non-null here.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.publisherId);
        out.writeString(this.appKey);
        out.writeString(this.placementKey);
        out.writeString(this.affId);

        out.writeInt(this.age);
        out.writeString(this.gender.name());
        out.writeValue(this.latitude);
        out.writeValue(this.longitude);
        out.writeSerializable(this.getSize());
        out.writeInt(this.debug ? 1 : 0);
        out.writeInt(this.scaleToFit ? 1 : 0);
        out.writeString(this.screenOrientation.name());
        out.writeString(this.market);
        out.writeString(this.adType);
        out.writeString(this.campaign);
        out.writeString(this.createdDate);
        out.writeInt(this.step);
        out.writeInt(this.incentive ? 1 : 0);
    }

    /**
     * Synchronized so that concurrent first calls store key only once. The base key joins
     * publisher id, app key, placement key, affiliate id and the incentive flag, each
     * Base64-encoded and preceded by "%", then hashed. Every call then Base64-encodes the prefix,
     * appends the cached key and hashes again, so the same parameters give a different key for
     * each prefix. Those four ids and the prefix must be non-null, since getBytes is called on
     * each.
     */
    public synchronized String getUniqueKey(String prefix) {
        if (key == null) {
            StringBuilder adUID = new StringBuilder();
            adUID.append("%").append(
                    Base64.encodeToString(this.getPublisherId().getBytes(), 10));
            adUID.append("%").append(
                    Base64.encodeToString(this.getAppKey().getBytes(), 10));
            adUID.append("%").append(
                    Base64.encodeToString(this.getPlacementKey().getBytes(), 10));
            adUID.append("%").append(
                    Base64.encodeToString(this.getAffId().getBytes(), 10));
            adUID.append("%")
                    .append(Base64.encodeToString(String.valueOf(
                            this.isIncentive()).getBytes(), 10));
            key = adUID.toString();
            // If hashing fails, the readable joined string stays as the cached key, so results
            // remain repeatable, only longer.
            String hashString = sha256(key);
            if (hashString != null) {
                key = hashString;
            }
        }

        // The prefix part is not cached: a prefix P always yields the hash of Base64(P) followed
        // by the cached key, computed afresh on each call.
        String uniqueKey = Base64.encodeToString(prefix.getBytes(), 10)
                + key;
        String hashString = sha256(uniqueKey);

        if (hashString != null) {
            uniqueKey = hashString;
        }
        return uniqueKey;
    }

    /**
     * Check if location data are available
     *
     * @return True if the location has valid values
     */
    public boolean hasLocation() {
        // Both coordinates must be present. A latitude without a longitude counts as no location,
        // the same pairing rule toMap and toBundle's readers rely on.
        if (getLatitude() == null || getLongitude() == null) {
            return false;
        }
        return true;
    }

    /**
     * Shallow copy from Object.clone, so object fields such as size and the cached key are shared
     * with the original. The class implements Cloneable, so the catch branch, which would return
     * null, is not reached.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return object;
    }

    /**
     * Coordinates are written only when non-null, so fromBundle's NaN default can signal absence.
     * Size and orientation go in as Serializable objects, while gender goes in as its name,
     * matching the reads in fromBundle.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("publisherId", this.publisherId);
        bundle.putString("appKey", this.appKey);
        bundle.putString("placementKey", this.placementKey);
        bundle.putString("affId", this.affId);
        bundle.putInt("age", this.age);
        bundle.putString("gender", this.gender.name());

        if (this.latitude != null) {
            bundle.putDouble("latitude", this.latitude);
        }

        if (this.longitude != null) {
            bundle.putDouble("longitude", this.longitude);
        }

        bundle.putSerializable("size", this.size);
        bundle.putBoolean("debug", this.debug);
        bundle.putBoolean("scaleToFit", this.scaleToFit);
        bundle.putSerializable("orientation", this.screenOrientation);
        bundle.putString("market", this.market);
        bundle.putString("ad_type", this.adType);
        bundle.putString("campaign", this.campaign);
        bundle.putString("created_date", this.createdDate);
        bundle.putInt("step", this.step);
        bundle.putBoolean("incentive", this.incentive);

        return bundle;
    }

    /**
     * Builds request parameters as strings, and size must be non-null since its width and height
     * are read. Coordinates are added only as a pair, age only when positive, and gender and
     * orientation only when known, as lowercase words. For example, LANDSCAPE becomes "landscape".
     */
    public Map<String, String> toMap() {
        final HashMap<String, String> map = new HashMap<String, String>();

        map.put("aff", getAffId());
        map.put("pub", getPublisherId());
        map.put("app", getAppKey());
        map.put("placement", getPlacementKey());
        map.put("ad_width", Integer.toString(getSize().getWidth()));
        map.put("ad_height", Integer.toString(getSize().getHeight()));
        map.put("market", getMarket());
        map.put("ad_type", getAdType());
        map.put("step", Integer.toString(getStep()));

        map.put("campaign", getCampaign());
        map.put("created_date", getCreatedDate());

        final Double lat = getLatitude();
        final Double lon = getLongitude();
        if (lat != null && lon != null) {
            map.put("lat", Double.toString(lat));
            map.put("lon", Double.toString(lon));
        }

        if (getAge() > 0) {
            map.put("age", Integer.toString(getAge()));
        }
        if (gender != Gender.UNKNOWN) {
            map.put("gender", (gender == Gender.MALE ? "male" : "female"));
        }

        if (screenOrientation != ScreenOrientation.UNKNOWN) {
            map.put("orientation",
                    (screenOrientation == ScreenOrientation.LANDSCAPE
                            ? "landscape" : "portrait"));
        }

        map.put("step", String.valueOf(getStep()));
        map.put("incentive", String.valueOf(isIncentive()));

        return map;
    }
    /**
     * Yields the same entries as toMap, under the same rules for coordinates, age, gender and
     * orientation.
     */
    public Map<String, String> toUrlMap()
    {
    	final HashMap<String, String> map = new HashMap<String, String>();
    	map.put("aff", getAffId());
        map.put("pub", getPublisherId());
        map.put("app", getAppKey());
        map.put("placement", getPlacementKey());
        map.put("ad_width", Integer.toString(getSize().getWidth()));
        map.put("ad_height", Integer.toString(getSize().getHeight()));
        map.put("market", getMarket());
        map.put("ad_type", getAdType());

        map.put("campaign", getCampaign());
        map.put("created_date", getCreatedDate());

        final Double lat = getLatitude();
        final Double lon = getLongitude();
        if (lat != null && lon != null) {
            map.put("lat", Double.toString(lat));
            map.put("lon", Double.toString(lon));
        }

        if (getAge() > 0) {
            map.put("age", Integer.toString(getAge()));
        }
        if (gender != Gender.UNKNOWN) {
            map.put("gender", (gender == Gender.MALE ? "male" : "female"));
        }

        if (screenOrientation != ScreenOrientation.UNKNOWN) {
            map.put("orientation",
                    (screenOrientation == ScreenOrientation.LANDSCAPE
                            ? "landscape" : "portrait"));
        }

        map.put("step", String.valueOf(getStep()));
        map.put("incentive", String.valueOf(isIncentive()));
        return map;
    }
}
