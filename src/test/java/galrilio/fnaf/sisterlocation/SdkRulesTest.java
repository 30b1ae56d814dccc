/*
 * Runs under Robolectric and checks SDK behaviour from outside, against the three-ad configuration
 * built by the helpers: option parsing, the order in which each show logic picks ads, parameter
 * round trips and keys, URL building, offer-wall parsing, and requests answered by the stub
 * server. The cache and server-backed tests depend on state that persists between calls, so setUp
 * calls the harness reset first and tearDown clears the stub server afterwards.
 */
package galrilio.fnaf.sisterlocation;

import static galrilio.fnaf.sisterlocation.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Parcel;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdManager;
import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;
import com.evromex.sdk.ad.AdSize;
import com.evromex.sdk.ad.mediation.AdAdapter;
import com.evromex.sdk.models.AppwallItem;
import com.evromex.sdk.tasks.AppwallOptTask;
import com.evromex.sdk.utils.DeviceStat;
import com.evromex.sdk.utils.FileCacheUtils;
import com.evromex.sdk.utils.FileContentProvider;
import com.evromex.sdk.utils.OfferWallUtils;
import com.evromex.sdk.utils.ServerCommunicationException;
import com.evromex.sdk.utils.UrlBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The SDK's calls the app does not use, and the rules the offer wall rests on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() {
        // Clears recorded requests and forced statuses, so a forced 0, 500 or 204 from one test
        // cannot change the stub's answers in the next.
        StubServer.reset();
    }

    /**
     * Builds three ads named a, b and c, one reg each, with failed_requests 2. globalExtra is
     * spliced into global_opt after ac_enabled, so it must be empty or start with a comma. The
     * logic string goes in unchecked, so an unknown value only fails inside AdOptions.parse.
     */
    private static AdOptions options(String logic, String globalExtra) throws JSONException {
        return AdOptions.parse(new JSONObject("{ad_pl_opt:{showlogic:['" + logic + "'], failed_requests: 2},"
                + "ad_pl_ans:[{network:'a',regs:['1']},{network:'b',regs:['2']},{network:'c',regs:['3']}],"
                + "global_opt:{disable_threshold:1,ai_enabled:true,ac_enabled:false" + globalExtra + "}}"), "r");
    }

    private static AdParameters params() {
        return new AdParametersBuilder().setAppKey("app").setPublisherId("pub").setAffId("aff").setPlacementKey("r_game").build();
    }

    /**
     * The trailing "k" becomes part of the cache key that waterflow failure times are stored
     * under. The waterflow test appends the same "k" to getUniqueKey when it back-dates that
     * entry.
     */
    private static AdAdapter adapter(AdOptions options) {
        return AdAdapter.newInstance(options, params(), context(), "k");
    }

    @Test
    public void adOptionsParsing() throws Exception {
        // The logic is given as "Rr" but the assertion expects ShowLogic.RR, so matching ignores
        // case. The JSON sets no refresh rate, so the asserted 10000 ms is the default.
        AdOptions rr = options("Rr", ",ac_target:'fg'");
        assertEquals(AdOptions.ShowLogic.RR, rr.getShowLogic());
        assertEquals(10000, rr.getRefreshRateMs());
        assertEquals(3, rr.getAds().size());
        assertEquals("b", rr.getAds().get(1).getName());
        // ac_target codes as asserted: fg gives FOREGROUND, bt gives BOTH, and any other code,
        // such as xx, gives BACKGROUND.
        assertEquals(AdOptions.PreloadState.FOREGROUND, rr.getAcTarget());
        assertEquals(AdOptions.PreloadState.BOTH, options("seq", ",ac_target:'bt'").getAcTarget());
        assertEquals(AdOptions.PreloadState.BACKGROUND, options("seq", ",ac_target:'xx'").getAcTarget());
        // A show logic that matches no known value must raise JSONException rather than fall back
        // to a default.
        try {
            options("sometimes", "");
            fail("unknown show logic");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void seqAndWaterflowMoveOnAfterAFailureWhichWaterflowForgetsAfterFiveMinutes() throws Exception {
        AdAdapter seq = adapter(options("seq", ""));
        Ad first = seq.getNext();
        assertEquals("a", first.getName());
        // The seq failure is written to the file cache, not kept only in this adapter.
        seq.onFail(first);
        // The failure is kept in the file cache, so a new adapter moves on too.
        assertEquals("b", adapter(options("seq", "")).getNext().getName());

        AdAdapter waterflow = adapter(options("waterflow", ""));
        assertEquals("a", waterflow.getNext().getName());
        // This getNext returns a again, since nothing has failed yet. Failing it makes the next
        // pick b.
        waterflow.onFail(waterflow.getNext());
        assertEquals("b", waterflow.getNext().getName());
        // Back-dates the stored failure time by 300001 ms, one past five minutes (300000 ms), so
        // the failure has expired and waterflow returns to a.
        FileCacheUtils.put(System.currentTimeMillis() - 300001, params().getUniqueKey("WaterflowAdapter.KEY_FAILEDtime") + "k", context());
        assertEquals("a", waterflow.getNext().getName());
    }

    @Test
    public void roundRobinRotatesWrapsAndSkipsBlockedAds() throws Exception {
        AdOptions options = options("rr", "");
        AdAdapter rr = adapter(options);
        // Round robin walks a, b, c and wraps back to a. The next turn after that would be b.
        assertEquals("a", rr.getNext().getName());
        assertEquals("b", rr.getNext().getName());
        assertEquals("c", rr.getNext().getName());
        assertEquals("a", rr.getNext().getName());
        Ad b = options.getAds().get(1);
        rr.onFail(b);
        // failed_requests is 2 in the options, so the second failure blocks b and the rotation
        // skips it, going from a to c.
        rr.onFail(b); // two failures reach failed_requests: blocked
        assertTrue(b.isAdBlocked());
        assertEquals("c", rr.getNext().getName());
        // Random order is only checked for returning some ad.
        assertNotNull(adapter(options("random", "")).getNext());
        // Two more failures on each ad reach the limit of 2 for every one, so all three are
        // blocked.
        for (Ad ad : options.getAds()) {
            ad.addFailedRequest();
            ad.addFailedRequest();
        }
        assertNull(rr.getNext()); // every ad blocked: none
    }

    @Test
    public void adParametersRoundTripsAndKeys() {
        AdParameters original = new AdParametersBuilder(params()).setAge(30).setGender(AdParameters.Gender.FEMALE)
                .setSize(AdSize.BANNER_320x50).setIncentive(true).setLatitude(1.5).setLongitude(2.5).build();
        // setDataPosition(0) rewinds the parcel after writing. Without it, createFromParcel would
        // read from the end.
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AdParameters fromParcel = AdParameters.CREATOR.createFromParcel(parcel);
        assertEquals(original.toMap(), fromParcel.toMap());
        assertEquals(original.toMap(), AdParameters.fromBundle(original.toBundle()).toMap());
        // Through a bundle, an unknown location stays unknown.
        assertNull(AdParameters.fromBundle(params().toBundle()).getLatitude());
        // And through a parcel.
        parcel = Parcel.obtain();
        params().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertFalse(AdParameters.CREATOR.createFromParcel(parcel).hasLocation());
        // Date.getYear counts from 1900, but that offset cancels out: the birthday year must equal
        // this year minus the age of 30.
        assertEquals(new Date().getYear() - 30, original.getBirthday().getYear());

        Map<String, String> map = original.toMap();
        assertEquals("30", map.get("age"));
        assertEquals("female", map.get("gender"));
        assertEquals("true", map.get("incentive"));
        // Age and gender that were never set are left out of the map, not sent as 0 or unknown.
        assertFalse(params().toMap().containsKey("age"));
        assertFalse(params().toMap().containsKey("gender"));

        // The unique key changes with its argument and with the placement key, but not with age:
        // 50 here against the unset default.
        assertEquals(params().getUniqueKey("x"), new AdParametersBuilder(params()).setAge(50).build().getUniqueKey("x"));
        assertNotEquals(params().getUniqueKey("x"), params().getUniqueKey("y"));
        assertNotEquals(params().getUniqueKey("x"), new AdParametersBuilder(params()).setPlacementKey("other").build().getUniqueKey("x"));
    }

    @Test
    public void checkParamsNeedsIdsAndTurnsSizesWithTheScreen() {
        try {
            // build checks the ids, so a missing publisher id fails at build time, not at first
            // use.
            new AdParametersBuilder().setAppKey("app").setAffId("aff").build();
            fail("publisher id missing");
        } catch (IllegalArgumentException expected) {
        }
        AdParametersBuilder landscape = new AdParametersBuilder(params()).setScreenOrientation(AdParameters.ScreenOrientation.LANDSCAPE);
        // In landscape, INTERSTITIAL_320x480 turns to width 480. In portrait, 480x320 turns to
        // width 320. The 728x90 banner keeps width 728 in portrait.
        assertEquals(480, landscape.setSize(AdSize.INTERSTITIAL_320x480).build().getSize().getWidth());
        AdParametersBuilder portrait = new AdParametersBuilder(params()).setScreenOrientation(AdParameters.ScreenOrientation.PORTRAIT);
        assertEquals(320, portrait.setSize(AdSize.INTERSTITIAL_480x320).build().getSize().getWidth());
        assertEquals(728, portrait.setSize(AdSize.BANNER_728x90).build().getSize().getWidth());

        // Stored user data without age or gender: the typical builder keeps the defaults.
        HashMap<String, String> userData = new HashMap<>();
        userData.put("other", "x");
        // The stored user data has neither age nor gender, so createTypicalBuilder has nothing to
        // override and keeps age 0 and Gender.UNKNOWN.
        FileContentProvider.setMap(userData);
        AdParameters typical = AdParametersBuilder.createTypicalBuilder(context()).build();
        // Removes the .ads file from external storage after the builder has been built, before the
        // assertions on its result.
        new File(Environment.getExternalStorageDirectory(), ".ads").delete();
        assertEquals(0, typical.getAge());
        assertEquals(AdParameters.Gender.UNKNOWN, typical.getGender());
    }

    @Test
    public void urlBuildersAndDeviceParams() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("q", "a b");
        query.put("empty", null);
        // As asserted, a space is encoded as %20 rather than +, and a null value still yields an
        // empty "empty=" pair.
        String url = UrlBuilder.buildUri("http://h/p", query);
        assertTrue(url, url.contains("q=a%20b") && url.contains("empty="));
        Ad ad = Ad.parse(new JSONObject("{network:'n',regs:['x','','z']}"), 0, 5, "r", false);
        // Regs x, '' and z: the empty one is dropped, but the others keep their positions, giving
        // reg1 and reg3 with no reg2.
        assertEquals("http://h/p?network=n&reg1=x&reg3=z", UrlBuilder.buildFRequestUrl("http://h/p", ad));
        assertFalse(UrlBuilder.buildNetworkUrlMap(ad).containsKey("reg2"));
        String opt = UrlBuilder.buildOptRequestUrl(context(), "https://h/ad.json?", params());
        assertTrue(opt, opt.contains("event=r") && opt.contains("placement=r_game") && opt.contains("package=galrilio.fnaf.sisterlocation"));

        Map<String, String> device = DeviceStat.getDeviceParams(context());
        assertEquals("android", device.get("platform"));
        // Width must not exceed height, which matches the portrait screen the test runs on.
        assertTrue(Integer.parseInt(device.get("screen_width")) <= Integer.parseInt(device.get("screen_height")));
    }

    @Test
    public void offerWallParsingRules() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers com.example.installed with Robolectric's package manager, so campaign C counts
        // as installed.
        shadowOf(context().getPackageManager()).installPackage(installed);
        String json = "{global_opt:{title:'Wall'},campaings:["
                + "{title:'A',packagename:'com.example.a',link:'market://a',payout:0.5,coins:25,clicks:['c1','']},"
                + "{packagename:'com.example.b',coins:3},"
                + "{title:'C',packagename:'com.example.installed',coins:100},"
                + "{title:'D',packagename:'com.example.d',payout:'lots'}]}";
        // The last argument, 2.0, scales coins. A (25 coins) gives 25 × 2.0 / 10 = 5. B (3 coins)
        // gives 0.6, which is stored as 1. C is skipped as installed, and D is skipped because its
        // payout 'lots' is not a number.
        List<AppwallItem> items = OfferWallUtils.getAppWallList(json, null, context(), true, 2.0).getAppwallItems();
        assertEquals(2, items.size()); // installed and unparseable entries left out
        assertEquals(5, items.get(0).getCoins()); // 25 x 2.0 / 10
        assertEquals(1, items.get(1).getCoins()); // 0.6 truncates to 0, raised to 1
        assertFalse(items.get(1).getTitle().isEmpty()); // a missing title gets a promo text
        // A's clicks are ['c1',''], so the empty click is dropped and one remains.
        assertEquals(1, items.get(0).getClicks().size());
        // Text that is not JSON yields an empty list instead of an exception.
        assertTrue(OfferWallUtils.getAppWallList("not json", null, context(), true, 1).getAppwallItems().isEmpty());
        // No global_opt: the campaigns still load.
        assertEquals(1, OfferWallUtils.getAppWallList("{campaings:[{packagename:'com.example.a'}]}", null, context(), true, 1).getAppwallItems().size());
    }

    @Test
    public void debugPermitterRemembersItsLastAnswer() throws Exception {
        // The class and its constructor are reached by name and made accessible, which needs
        // setAccessible before newInstance.
        Constructor<?> constructor = Class.forName("com.evromex.sdk.utils.AdDebugServicePermitterImpl").getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        Object permitter = constructor.newInstance(context());
        Method shouldDebug = permitter.getClass().getMethod("shouldDebug", AdParameters.class, AdOptions.class, String.class);
        Method isLastPermitted = permitter.getClass().getMethod("isLastPermitted", String.class);
        shouldDebug.setAccessible(true);
        isLastPermitted.setAccessible(true);
        // With this configuration the permitter allows debugging, and isLastPermitted then reports
        // that same answer for "placement".
        assertEquals(true, shouldDebug.invoke(permitter, params(), options("seq", ""), "placement"));
        assertEquals(true, isLastPermitted.invoke(permitter, "placement"));
    }

    @Test
    public void fileLoaderReportsABrokenDownloadAsFailed() throws Exception {
        // A one-slot array lets the anonymous callback pass its outcome back to the test thread.
        final String[] result = new String[1];
        FileCacheUtils.FileLoaderCallback callback = new FileCacheUtils.FileLoaderCallback() {
            @Override
            public void onSuccess(String filename) {
                result[0] = "success";
            }

            @Override
            public void onFailed(String filename) {
                result[0] = "failed";
            }
        };
        FileCacheUtils.loadFile("ad.png", "https://ads.adecosystems.tech/images/ad.png", context(), callback);
        // The stub serves stubs/server/data/ad.png. waitFor must report that a callback has filled
        // result before the outcome is checked.
        assertTrue(waitFor(() -> result[0] != null));
        assertEquals("success", result[0]);
        assertTrue(FileCacheUtils.exists("ad.png", context()));

        // Status 0 makes the stub send a 200 with 100 bytes of chunked body and then drop the
        // connection. The loader must call onFailed and leave no ad.png, even though the first
        // download had stored one.
        StubServer.forceStatus("/images/", 0);
        result[0] = null;
        FileCacheUtils.loadFile("ad.png", "https://ads.adecosystems.tech/images/ad.png", context(), callback);
        assertTrue(waitFor(() -> result[0] != null));
        assertEquals("failed", result[0]);
        assertFalse(FileCacheUtils.exists("ad.png", context()));
    }

    @Test
    public void optionsTaskAndOfferWallRequestAgainstTheServer() throws Exception {
        final Object[] result = new Object[1];
        // Same one-slot pattern: result ends up holding either the parsed options or the
        // exception.
        AppwallOptTask.AdOptListener listener = new AppwallOptTask.AdOptListener() {
            @Override
            public void onCompleted(AdOptions options) {
                result[0] = options;
            }

            @Override
            public void onFailed(Throwable exception) {
                result[0] = exception;
            }
        };
        new AppwallOptTask(context(), params(), listener, true).start();
        assertTrue(waitFor(() -> result[0] != null));
        AdOptions options = (AdOptions) result[0];
        assertEquals(AdOptions.ShowLogic.RR, options.getShowLogic());
        // The ad name adeco5 comes from the stub's options.json, which shows the options were read
        // from the server.
        assertEquals("adeco5", options.getAds().get(1).getName());
        assertTrue(requests("/ad/1.0/ad.json?").get(0).contains("event=r"));

        // A forced 500 must surface as a ServerCommunicationException whose sub-code carries the
        // HTTP status.
        StubServer.forceStatus("/ad/", 500);
        result[0] = null;
        new AppwallOptTask(context(), params(), listener, true).start();
        assertTrue(waitFor(() -> result[0] != null));
        assertEquals(500, ((ServerCommunicationException) result[0]).getSubCode());

        // A 204 with no body must make loadCrossPromoSync throw with ERROR_NO_CONTENT rather than
        // return an empty result.
        StubServer.forceStatus("/crosspromo/", 204);
        try {
            AdManager.get(context()).loadCrossPromoSync(params());
            fail("empty answer");
        } catch (ServerCommunicationException e) {
            assertEquals(ServerCommunicationException.ERROR_NO_CONTENT, e.getErrorCode());
        }
    }
}
