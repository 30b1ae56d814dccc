/*
 * Checks, under Robolectric, how the app parses its cross-promo catalog and theme JSON, how its
 * adapters count rows once promo and native-ad slots are added, and how the SDK's install and
 * referrer receivers pay rewards and ping servers. Each test starts from AppHarness.reset, which
 * restarts the stub server and clears statics. setUp then rebuilds the preferences and registers a
 * listener that records payouts, and tearDown removes that listener. Receivers are driven through
 * AppHarness.broadcast, and settle or requested give their background threads time to finish.
 */
package galrilio.fnaf.sisterlocation;

import static galrilio.fnaf.sisterlocation.AppHarness.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evromex.sdk.Evromex;
import com.evromex.sdk.ad.tracking.Track;
import com.evromex.sdk.listeners.AppwallRewardListener;
import com.evromex.sdk.receivers.AppInstallReceiver;
import com.evromex.sdk.receivers.InstallReceiver;
import com.evromex.sdk.utils.AppCredentials;

import galrilio.fnaf.sisterlocation.adapters.ImagesAdapter;
import galrilio.fnaf.sisterlocation.adapters.ThemesAdapter;
import galrilio.fnaf.sisterlocation.models.CrossPromoOfferModel;
import galrilio.fnaf.sisterlocation.models.ImagesModel;
import galrilio.fnaf.sisterlocation.models.ThemeModel;
import galrilio.fnaf.sisterlocation.utils.CreateLinkUtils;
import galrilio.fnaf.sisterlocation.utils.JsonParser;
import galrilio.fnaf.sisterlocation.utils.JsonParserThemeModel;
import galrilio.fnaf.sisterlocation.utils.Native;
import galrilio.fnaf.sisterlocation.utils.SharedPreferencesFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The app's parsing and position rules, and the receivers' payout and referrer rules. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    /**
     * Each amount the reward listener is called with, in order; the tests check this list for
     * emptiness or exact content.
     */
    private final List<Integer> payouts = new ArrayList<>();
    /**
     * One fixed instance, so the object registered in setUp is the same one removeRewardListener
     * gets in tearDown.
     */
    private final AppwallRewardListener listener = payouts::add;

    @Before
    public void setUp() throws Exception {
        reset();
        // reset nulls the stored sPref, so the preferences must be set up again for this test's
        // application.
        SharedPreferencesFile.initSharedPreferences(context());
        Evromex.addRewardListener(listener);
    }

    @After
    public void tearDown() {
        Evromex.removeRewardListener(listener);
        // Drops recorded requests and forced statuses so they do not reach the next test.
        StubServer.reset();
    }

    @Test
    public void crossPromoCatalogSkipsThisAppAndKeepsWhatParsedBeforeABadEntry() throws Exception {
        // Four entries: one valid, one pointing at this app's own package, one with no url, and
        // one valid entry after it.
        JSONObject catalog = new JSONObject("{applications:[{name:'a',icon:'i',url:'market://details?id=x.y'},"
                + "{name:'me',icon:'i',url:'market://details?id=galrilio.fnaf.sisterlocation'},{name:'broken',icon:'i'},"
                + "{name:'b',icon:'i',url:'market://details?id=z'}]}");
        List<CrossPromoOfferModel> links = JsonParser.parseLinkModel(catalog, context());
        // Only 'a' survives: the app's own entry is skipped, and the entry without a url ends
        // parsing, so 'b' is lost.
        assertEquals(1, links.size());
        assertEquals("a", links.get(0).getApplicationName());
        // A null catalog gives an empty list, not an exception.
        assertTrue(JsonParser.parseLinkModel(null, context()).isEmpty());
    }

    @Test
    public void themeParsingPicksTheLanguageSortsImagesAndOpensFreeOnes() throws Exception {
        // The images are listed with imageNumber 2 before 1; 'Big' costs 9 and 'Small' is free.
        JSONObject theme = new JSONObject("{ThemeNameEN:'Cats',ThemeNameRU:'Коты',themeImg:'t.png',themeNumber:4,names:["
                + "{ImageNameEN:'Big',ImageNameRU:'Большой',previewImg:'p',images:['1'],texts:['one'],price:9,imageNumber:2},"
                + "{ImageNameEN:'Small',ImageNameRU:'Малый',previewImg:'p',images:['1'],texts:['one'],price:0,imageNumber:1}]}");
        ThemeModel ru = JsonParserThemeModel.parseJSON(theme, "ru");
        assertEquals("Коты", ru.getThemeName());
        // 'Малый' comes first, so images are sorted by ascending imageNumber, and the "ru" code
        // selects the RU fields.
        assertEquals("Малый", ru.getImagesModelList().get(0).getImageName());
        ThemeModel en = JsonParserThemeModel.parseJSON(theme, "en");
        assertEquals("Cats", en.getThemeName());
        assertEquals(4, en.getThemeNumber());
        assertEquals("Small", en.getImagesModelList().get(0).getImageName());
        // A third parse of the same theme, to show that the free image is not recorded a second
        // time.
        JsonParserThemeModel.parseJSON(theme, "en");
        CreateLinkUtils.initMapOpenedProperty();
        assertEquals(1, Collections.frequency(CreateLinkUtils.getArrayOpenedImages(), "Small")); // stored once
        // A priced image is not marked as opened.
        assertFalse(CreateLinkUtils.getArrayOpenedImages().contains("Big"));
    }

    /**
     * Themes with empty image lists, numbered 0 to count-1.
     */
    private static List<ThemeModel> themes(int count) {
        List<ThemeModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new ThemeModel("t" + i, "p", new ArrayList<ImagesModel>(), i));
        }
        return list;
    }

    private static List<ImagesModel> images(int count) {
        // The same model repeated count times, wrapped in an ArrayList so the list can be changed.
        return new ArrayList<>(Collections.nCopies(count, new ImagesModel("i", "p", null, null, 0, 0)));
    }

    @Test
    public void adapterRowsMakeRoomForPromoAndNativeAds() throws Exception {
        List<CrossPromoOfferModel> links = Collections.singletonList(new CrossPromoOfferModel("a", "i", "u"));
        List<CrossPromoOfferModel> none = Collections.emptyList();
        // With six themes and one link there are 7 rows, and row 2 has view type 20. Two themes
        // get no promo row, and an empty link list adds none.
        assertEquals(7, new ThemesAdapter(null, themes(6), links).getItemCount());
        assertEquals(20, new ThemesAdapter(null, themes(6), links).getItemViewType(2));
        assertEquals(2, new ThemesAdapter(null, themes(2), links).getItemCount());
        assertEquals(6, new ThemesAdapter(null, themes(6), none).getItemCount());

        // Two loaded native ads, so ImagesAdapter has ads it can place (reset emptied Native.ads).
        Native.ads.add(new JSONObject());
        Native.ads.add(new JSONObject());
        // 5 images get no ad row. 13 images get 15 rows: position 12 is an ad (type 8) and
        // position 11 is an image (type 0).
        assertEquals(5, new ImagesAdapter(null, images(5), none).getItemCount());
        ImagesAdapter thirteen = new ImagesAdapter(null, images(13), none);
        assertEquals(15, thirteen.getItemCount());
        assertEquals(8, thirteen.getItemViewType(12));
        assertEquals(0, thirteen.getItemViewType(11));
    }

    /**
     * Simulates an app install. It optionally stores offer params, saves the payout where
     * AppInstallReceiver reads it, broadcasts PACKAGE_ADDED for pkg and lets the receiver run.
     */
    private void install(Map<String, String> offer, int payout, String pkg) throws Exception {
        if (offer != null) {
            Track.get(context()).prepareInstallEvent(offer);
        }
        context().getSharedPreferences(AppInstallReceiver.SP_APP_INSTALLS, Context.MODE_PRIVATE).edit()
                .putInt(AppInstallReceiver.PAYOUT, payout).commit();
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        settle(40);
    }

    /**
     * Builds offer params; a null pkg leaves out the package key.
     */
    private static Map<String, String> offer(String incentive, String pkg) {
        Map<String, String> params = new HashMap<>();
        params.put("incentive", incentive);
        params.put("placement", "or_game");
        if (pkg != null) {
            params.put("package", pkg);
        }
        return params;
    }

    @Test
    public void installPaysOnlyIncentiveOffersForTheirPackage() throws Exception {
        // A non-incentive offer pays nothing but still sends the install event.
        install(offer("false", "com.x"), 7, "com.x");
        assertTrue(payouts.isEmpty());
        assertTrue(requested("event=install"));
        // An incentive offer for com.x pays nothing when another package is installed.
        install(offer("true", "com.x"), 7, "com.other");
        assertTrue(payouts.isEmpty());
        // An incentive offer with no package pays for whatever package arrives.
        install(offer("true", null), 8, "com.any");
        assertEquals(Collections.singletonList(8), payouts);

        // Without stored offer params: the tracker is pinged, nothing is paid or sent.
        StubServer.reset();
        // With no offer params stored, the tracker's /install ping goes out, no payout is added
        // and no install event is sent.
        install(null, 9, "com.y");
        assertTrue(requested("tracker.example:1628 /install?"));
        settle(200);
        assertEquals(1, payouts.size());
        assertTrue(requests("event=install").isEmpty());
    }

    @Test
    public void referrerWithoutIdsOrOffersChangesNothingAndPingsNothing() throws Exception {
        // An empty referrer leaves nothing stored.
        Intent empty = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "");
        broadcast(empty);
        assertNull(InstallReceiver.getReferrer(context()));
        // A referrer without ids is stored as is, aff and pub keep their values and no /install
        // ping is sent.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x"));
        settle(200);
        assertEquals("utm_source=x", InstallReceiver.getReferrer(context()));
        assertEquals("2002", AppCredentials.getAff(context()));
        assertEquals("1001", AppCredentials.getPub(context()));
        assertTrue(requests("/install").isEmpty());
    }
}
