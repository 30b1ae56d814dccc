/*
 * Represents one theme: a name, a preview image, its ImagesModel entries and a number used for
 * ordering. HelperMainActivity builds a list of these from parsed JSON, sorts it with
 * COMPARE_BY_NUMBER and puts copies into fragment arguments. Serialization works because the
 * nested ImagesModel is Serializable too.
 */
package galrilio.fnaf.sisterlocation.models;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class ThemeModel implements Serializable {

    private String themeName;
    private String themePreviewImage;
    private List<ImagesModel> imagesModelList;
    private int themeNumber;

    /**
     * Leaves imagesModelList null and themeNumber at zero until the setters run.
     */
    public ThemeModel(){

    }

    public ThemeModel(String themeName, String themePreviewImage, List<ImagesModel> imagesModelList, int themeNumber) {
        this.themeName = themeName;
        this.themePreviewImage = themePreviewImage;
        this.imagesModelList = imagesModelList;
        this.themeNumber = themeNumber;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemePreviewImage() {
        return themePreviewImage;
    }

    public void setThemePreviewImage(String themePreviewImage) {
        this.themePreviewImage = themePreviewImage;
    }

    public List<ImagesModel> getImagesModelList() {
        return imagesModelList;
    }

    public void setImagesModelList(List<ImagesModel> imagesModelList) {
        this.imagesModelList = imagesModelList;
    }

    public int getThemeNumber() {
        return themeNumber;
    }

    public void setThemeNumber(int themeNumber) {
        this.themeNumber = themeNumber;
    }

    /**
     * Ascending by themeNumber: themes numbered 2, 1, 3 sort to 1, 2, 3. Ties return 0, so the
     * stable Collections.sort keeps them in their parsed order.
     */
    public static final Comparator<ThemeModel> COMPARE_BY_NUMBER = new Comparator<ThemeModel>() {
        @Override
        public int compare(ThemeModel lhs, ThemeModel rhs) {
            return lhs.getThemeNumber() > rhs.getThemeNumber() ? 1 : lhs.getThemeNumber() < rhs.getThemeNumber() ? -1 : 0;
        }
    };
}
