/*
 * Describes one image entry: its name, a preview link, lists of lesson images and lesson texts, a
 * price and an ordering number. ThemeModel holds lists of these, so they are serialized along with
 * the theme list placed in fragment arguments, and COMPARE_BY_NUMBER orders them by imgNumber.
 */
package galrilio.fnaf.sisterlocation.models;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class ImagesModel implements Serializable {

    private String imageName;
    private String previewImageLink;
    private List<String> imagesLessons;
    private List<String> textsLessons;
    private int price;
    private int imgNumber;

    /**
     * Leaves both lists null and the ints at zero; the setters are expected to fill them in.
     */
    public ImagesModel(){


    }

    public ImagesModel(String imageName, String previewImageLink, List<String> imagesLessons, List<String> textsLessons, int price, int imgNumber) {
        this.imageName = imageName;
        this.previewImageLink = previewImageLink;
        this.imagesLessons = imagesLessons;
        this.textsLessons = textsLessons;
        this.price = price;
        this.imgNumber = imgNumber;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getPreviewImageLink() {
        return previewImageLink;
    }

    public void setPreviewImageLink(String previewImageLink) {
        this.previewImageLink = previewImageLink;
    }

    public List<String> getImagesLessons() {
        return imagesLessons;
    }

    public void setImagesLessons(List<String> imagesLessons) {
        this.imagesLessons = imagesLessons;
    }

    public List<String> getTextsLessons() {
        return textsLessons;
    }

    public void setTextsLessons(List<String> textsLessons) {
        this.textsLessons = textsLessons;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getImgNumber() {
        return imgNumber;
    }

    public void setImgNumber(int imgNumber) {
        this.imgNumber = imgNumber;
    }

    /**
     * Ascending by imgNumber: comparing 3 with 7 gives -1 and equal numbers give 0. Using > and <
     * instead of subtraction avoids int overflow for extreme or negative values.
     */
    public static final Comparator<ImagesModel> COMPARE_BY_NUMBER = new Comparator<ImagesModel>() {
        @Override
        public int compare(ImagesModel lhs, ImagesModel rhs) {
            return lhs.getImgNumber() > rhs.getImgNumber() ? 1 : lhs.getImgNumber() < rhs.getImgNumber() ? -1 : 0;
        }
    };
}
