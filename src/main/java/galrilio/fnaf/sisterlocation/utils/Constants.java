/*
 * Shared constants: four string tags, two int item values, the cross-promo catalog address and an
 * Integer count of native positions.
 */
package galrilio.fnaf.sisterlocation.utils;

public interface Constants {
    String IMAGES_ADAPTER = "IMAGES_ADAPTER";
    String LESSONS_ADAPTER = "LESSONS_ADAPTER";
    String THEMES_ADAPTER = "THEMES_ADAPTER";
    String GETTING_COINS = "GETTING_COINS";
    int ITEM_CROSSPROMO = 20, ITEM_NATIVE = 8;
    String JSON_CROSS_PROMO_LINK = "http://apps.example/crosspromo_catalog.json";
    Integer NATIVE_POSITIONS = 6;

}
