/*
 * Holds the name, image path and URL of one cross-promoted app. setBundleForFragment places lists
 * of these in fragment arguments as a Serializable ArrayList, which is why the class implements
 * Serializable.
 */
package galrilio.fnaf.sisterlocation.models;

import java.io.Serializable;

public class CrossPromoOfferModel implements Serializable {

    /**
     * All three fields are set by the constructor and can be replaced through setters.
     */
    private String mApplicationName;
    private String mApplicationImagePath;
    private String mApplicationUrl;

    public CrossPromoOfferModel(String mApplicationName, String mApplicationImagePath, String mApplicationUrl) {
        this.mApplicationName = mApplicationName;
        this.mApplicationImagePath = mApplicationImagePath;
        this.mApplicationUrl = mApplicationUrl;
    }

    public String getApplicationUrl() {
        return mApplicationUrl;
    }

    public void setApplicationUrl(String mApplicationUrl) {
        this.mApplicationUrl = mApplicationUrl;
    }

    public String getApplicationImagePath() {
        return mApplicationImagePath;
    }

    public void setApplicationImagePath(String mApplicationImagePath) {
        this.mApplicationImagePath = mApplicationImagePath;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public void setApplicationName(String mApplicationName) {
        this.mApplicationName = mApplicationName;
    }
}
