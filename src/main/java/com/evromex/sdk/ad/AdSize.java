/*
 * Holds an immutable, serializable width and height pair with predefined constants. Equality and
 * hashCode compare the two dimensions, so separate instances with the same numbers match. swap
 * returns a transposed copy, which AdParametersBuilder.checkParams uses to fit a size to the
 * screen orientation.
 */
package com.evromex.sdk.ad;

import java.io.Serializable;

public class AdSize implements Serializable {
    private static final long serialVersionUID = 4350797724206147295L;

    private final int width, height;

    public static AdSize DEFAULT = new AdSize(-1,-1);
    public static AdSize SMART_BANNER = new AdSize(1,-1);

    public static AdSize BANNER_320x50 = new AdSize(320, 50);
    public static AdSize BANNER_300x50 = new AdSize(300, 50);
    public static AdSize BANNER_468x60 = new AdSize(468, 60);
    public static AdSize BANNER_728x90 = new AdSize(728, 90);
    public static AdSize INTERSTITIAL_320x480 = new AdSize(320, 480);
    public static AdSize INTERSTITIAL_480x320 = new AdSize(480, 320);
    public static AdSize INTERSTITIAL_768x1024 = new AdSize(768, 1024);
    public static AdSize INTERSTITIAL_1024x768 = new AdSize(1024, 768);
    public static AdSize RECTANGLE_300x250 = new AdSize(300, 250);

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns a new instance and leaves this one unchanged: BANNER_320x50 gives 50x320.
     */
    public AdSize swap(){
        return new AdSize(getHeight(), getWidth());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object another) {

        boolean result = false;

        if(another instanceof AdSize){

            if(this != another) {

                AdSize anotherSize = (AdSize) another;

                if(anotherSize.getWidth() == getWidth() && anotherSize.getHeight() == getHeight()) {
                    result = true;
                }

            }else{
                result = true;
            }

        }

        return result;

    }

    @Override
    public int hashCode() {
        // Agrees with equals, because it uses only the same two values: 320x50 gives 31 * 320 + 50
        // = 9970.
        return 31 * width + height;
    }

    /**
     * These return the same values as getHeight and getWidth.
     */
    public int height() {
        return getHeight();
    }

    public int width() {
        return getWidth();
    }
}
