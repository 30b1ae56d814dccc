/*
 * Collects the settings of one ad request in mutable fields through setters that each return this,
 * so calls can be chained, and then build() turns them into an AdParameters. The copy constructor
 * fills every field from an existing AdParameters, so one value can be changed and the object
 * rebuilt. createTypicalBuilder fills the fields from manifest metadata, AppCredentials,
 * StringUtils, stored user data and the last known location. build() runs checkParams first, which
 * can replace size on the builder itself, so the builder can differ after a build.
 */
package com.evromex.sdk.ad;

import android.content.Context;
import android.location.Location;

import com.evromex.sdk.utils.AppCredentials;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.LocationHelper;
import com.evromex.sdk.utils.ResourceHelper;
import com.evromex.sdk.utils.StringUtils;

import java.util.HashMap;

public class AdParametersBuilder {

    private String publisherId;
    private String appKey;
    private String placementKey;
    private String affId;
    private int age;
    /**
     * The default is UNKNOWN, so a builder that never sets a gender passes UNKNOWN rather than
     * null.
     */
    private AdParameters.Gender gender = AdParameters.Gender.UNKNOWN;
    /**
     * Boxed Double so that null can mean no location; both stay null unless a location is set.
     */
    private Double latitude;
    private Double longitude;
    private boolean scaleToFit = false;
    private boolean debug;
    /**
     * SMART_BANNER is AdSize(1, -1); checkParams never swaps it, because neither of its
     * orientation rules matches those numbers.
     */
    private AdSize size = AdSize.SMART_BANNER;
    private AdParameters.ScreenOrientation screenOrientation = AdParameters.ScreenOrientation.UNKNOWN;
    private int step;
    /**
     * Defaults match the fallback in createTypicalBuilder, which also uses "default" when the
     * manifest has no market.
     */
    private String market = "default";
    private String adType = "custom";
    private String campaign;
    private String createdDate;
    private boolean incentive;

    public AdParametersBuilder(){

    }

    /**
     * Copies every field from copy, which must not be null; size and the other objects are shared
     * by reference, not duplicated.
     */
    public AdParametersBuilder(AdParameters copy){
        publisherId = copy.getPublisherId();
        appKey = copy.getAppKey();
        placementKey = copy.getPlacementKey();
        size = copy.getSize();
        affId = copy.getAffId();
        age = copy.getAge();
        gender = copy.getGender();
        latitude = copy.getLatitude();
        longitude = copy.getLongitude();
        debug = copy.isDebug();
        scaleToFit = copy.isScaleToFit();
        screenOrientation = copy.getScreenOrientation();
        market = copy.getMarket();
        adType = copy.getAdType();
        campaign = copy.getCampaign();
        createdDate = copy.getCreatedDate();
        step = copy.getStep();
        incentive = copy.isIncentive();
    }

    /**
     * The one-argument overload sets the placement "r_game"; this overload replaces it with the
     * given key.
     */
    public static AdParametersBuilder createTypicalBuilder(Context context, String placementKey){
        return  createTypicalBuilder(context).setPlacementKey(placementKey);
    }

    /**
     * Throws NullPointerException when the manifest application key cannot be read, before any
     * other field is set.
     */
    public static AdParametersBuilder createTypicalBuilder(Context context){

        AdParametersBuilder builder = new AdParametersBuilder();
        String appKey = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.APPLICATION_KEY");
        if(appKey != null){
            builder.setAppKey(appKey);
        }else{
            throw new NullPointerException("com.evromex.sdk.APPLICATION_KEY value must be set in manifest!");
        }
        builder.setPublisherId(AppCredentials.getPub(context));
        builder.setAffId(AppCredentials.getAff(context));
        // Used as the placement unless the caller passes one through the two-argument overload or
        // calls setPlacementKey later.
        builder.setPlacementKey("r_game");

        // When the market metadata is absent, "default" is used, the same value as the field
        // default.
        String market = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.MARKET");
        if(market == null){
            market = "default";
        }
        builder.setMarket(market);
        builder.setCreatedDate(StringUtils.getCreatedDateField(context));
        builder.setCampaign(StringUtils.getCampaignField(context));
        builder.setAdType(StringUtils.getAdType(context));
        // Step 0 and no incentive are set explicitly, so a typical builder always starts from
        // these values.
        builder.setStep(0);
        builder.setIncentive(false);

        // A missing "age" or "gender" keeps the defaults, 0 and UNKNOWN. Integer.valueOf throws
        // NumberFormatException on a non-numeric age, and Gender.valueOf
        // IllegalArgumentException on an unknown name.
        HashMap<String, String> data = ResourceHelper.getUserData(context);
        if (data.get("age") != null) {
            builder.setAge(Integer.valueOf(data.get("age")));
        }
        if (data.get("gender") != null) {
            builder.setGender(AdParameters.Gender.valueOf(data.get("gender")));
        }

        // With no last known location, latitude and longitude stay null.
        Location location = LocationHelper.getLastKnownLocation(context);
        if(location != null) {
            builder.setLatitude(location.getLatitude())
                    .setLongitude(location.getLongitude());

        }
        return builder;
    }

    public AdParameters.ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public AdParametersBuilder setScreenOrientation(AdParameters.ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public AdSize getSize() {
        return size;
    }

    public AdParametersBuilder setSize(AdSize size) {
        this.size = size;
        return this;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public AdParametersBuilder setPublisherId(String publisherId) {
        this.publisherId = publisherId;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public AdParametersBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public AdParametersBuilder setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
        return this;
    }

    public String getAffId() {
        return affId;
    }

    public AdParametersBuilder setAffId(String affId) {
        this.affId = affId;
        return this;
    }

    public int getAge() {
        return age;
    }

    public AdParametersBuilder setAge(int age) {
        this.age = age;
        return this;
    }

    public int getStep() {
        return step;
    }

    public AdParametersBuilder setStep(int step) {
        this.step = step;
        return this;
    }

    public AdParameters.Gender getGender() {
        return gender;
    }

    public AdParametersBuilder setGender(AdParameters.Gender gender) {
        this.gender = gender;
        return this;
    }

    public Double getLatitude() {
        return latitude;
    }

    public AdParametersBuilder setLatitude(Double lat) {
        this.latitude = lat;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public AdParametersBuilder setLongitude(Double lon) {
        this.longitude = lon;
        return this;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public AdParametersBuilder setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public AdParametersBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Only appKey, publisherId and affId are required; placementKey and the other fields may still
     * be null.
     */
    public void checkParams() throws IllegalArgumentException{
        if(getAppKey() == null || getPublisherId() == null || getAffId() == null ){
            throw new IllegalArgumentException("You must specify publisherId, appKey and affiliateId");
        }
        // screenOrientation must not be null, because equals is called on it. A landscape request
        // with a taller-than-wide size is transposed: INTERSTITIAL_320x480 becomes 480x320.
        if(getScreenOrientation().equals(AdParameters.ScreenOrientation.LANDSCAPE) && getSize().getHeight() > getSize().getWidth()){
            D.e("AdSize", "expected landcape size, found" + getSize().getHeight() + " x " + getSize().getWidth());
            setSize(getSize().swap());
        }
        // A portrait request is swapped only when width exceeds height and height is over 200.
        // INTERSTITIAL_1024x768 becomes 768x1024, while BANNER_320x50, with height 50, is kept as
        // it is.
        if(getScreenOrientation().equals(AdParameters.ScreenOrientation.PORTRAIT) && getSize().getHeight() < getSize().getWidth() && getSize().getHeight() > 200){
            D.e("AdSize", "expected portarit size, found" + getSize().getHeight() + " x " + getSize().getWidth());
            setSize(getSize().swap());
        }

    }

    public String getMarket() {
        return market;
    }

    public AdParametersBuilder setMarket(String market) {
        this.market = market;
        return this;
    }

    public String getAdType() {
        return adType;
    }

    public AdParametersBuilder setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public String getCampaign() {
        return campaign;
    }

    public AdParametersBuilder setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public AdParametersBuilder setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    /**
     * checkParams runs first, so a missing required id throws IllegalArgumentException and no
     * AdParameters is created. A swapped size is written back to this builder before its values
     * are passed on.
     */
    public AdParameters build(){
        checkParams();
        return AdParameters.getInstance(getPublisherId(), getAppKey(), getPlacementKey(), getAffId(),
                getAge(), getGender(), getLatitude(), getLongitude(), getSize(), isDebug(),
                isScaleToFit(), getScreenOrientation(), getMarket(), getAdType(), getCampaign(),getCreatedDate(),
                getStep(), getIncentive());
    }

    public boolean getIncentive() {
        return incentive;
    }

    public AdParametersBuilder setIncentive(boolean incentive) {
        this.incentive = incentive;
        return this;
    }
}
