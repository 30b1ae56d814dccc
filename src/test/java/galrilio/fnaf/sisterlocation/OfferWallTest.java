/*
 * Drives the SDK offer wall, opened from MainActivity's coin counter, against the stub server. It
 * covers listing and impression pings, the click flow up to the store intent, redirect resolving
 * behind a loading dialog, retries across networks after server errors, the empty and offline
 * layouts, the install reward and the install referrer. openWall starts the app, switches to the
 * images adapter, clicks the coin counter and builds AppwallActivity from the intent that click
 * started. The two controllers are kept in fields so tearDown can destroy any activity a test
 * created.
 */
package galrilio.fnaf.sisterlocation;

import static galrilio.fnaf.sisterlocation.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evromex.sdk.Evromex;
import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.receivers.InstallReceiver;
import com.evromex.sdk.ui.AppwallActivity;
import com.evromex.sdk.utils.AppCredentials;
import com.evromex.sdk.utils.RedirectURL;

import galrilio.fnaf.sisterlocation.activities.MainActivity;
import galrilio.fnaf.sisterlocation.dialogs.OpenForCoinsDialog;
import galrilio.fnaf.sisterlocation.utils.SharedPreferencesFile;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The offer wall, the install reward and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    /**
     * App controller set by openWall; stays null in tests that never open the app.
     */
    private ActivityController<MainActivity> main;
    /**
     * Wall controller; the offline test builds its own wall and leaves this null.
     */
    private ActivityController<AppwallActivity> wall;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() {
        StubServer.reset();
        if (wall != null) {
            // The wall is destroyed before the MainActivity that opened it.
            wall.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Opens the offer wall from the coin counter of MainActivity. */
    private AppwallActivity openWall() throws Exception {
        // The first run, with 10 coins to start from.
        main = startApp(1, 10);
        MainActivity activity = main.get();
        ((galrilio.fnaf.sisterlocation.fragments.ThemesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).setAdapter("IMAGES_ADAPTER", 0);
        // The coin counter starts the wall with COINS_FACTOR 0.2, which scales every offer's
        // payout.
        activity.findViewById(R.id.layout_coins).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(0.2, intent.getDoubleExtra("COINS_FACTOR", 0), 1e-9);
        // The wall is built from that intent, so the factor reaches it.
        wall = Robolectric.buildActivity(AppwallActivity.class, intent).setup();
        return wall.get();
    }

    private RecyclerView offers(AppwallActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view_appwall);
    }

    private View offerRow(AppwallActivity activity, int position) throws Exception {
        RecyclerView list = offers(activity);
        // Waits for all three offers. The fixed 480x800 layout makes RecyclerView create view
        // holders, without which findViewHolderForAdapterPosition finds none.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps an offer and the button of its dialog; returns the coins the dialog showed. */
    private String takeOffer(AppwallActivity activity, int position) throws Exception {
        offerRow(activity, position).performClick();
        // The dialog the offer tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String coins = ((TextView) dialog.findViewById(R.id.appwall_coins_count)).getText().toString();
        // The dialog's button takes the offer.
        dialog.findViewById(R.id.button).performClick();
        return coins;
    }

    private Intent nextMarketIntent(Context context) throws InterruptedException {
        // Polls up to 200 times, moving the main looper clock 100 ms each pass so delayed work
        // runs. It skips other started intents, returns the first ACTION_VIEW one, or null.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(RuntimeApp()).getNextStartedActivity();
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return null;
    }

    private static android.app.Application RuntimeApp() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static String clickId() {
        // Click id the wall saves once an offer is taken.
        return context().getSharedPreferences("APPWALL_PREFS", Context.MODE_PRIVATE).getString("clickId", null);
    }

    @Test
    public void offlineShowsTheNoConnectionLayout() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the wall starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<AppwallActivity> offline = Robolectric.buildActivity(AppwallActivity.class).setup();
        AppwallActivity activity = offline.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_internet_connection_layout).getVisibility());
        activity.findViewById(R.id.button_internet_connection).performClick();
        // The connection button opens the system settings.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        settle(200);
        // No offers are requested while offline.
        assertTrue(requests("/crosspromo/").isEmpty());
        // Left without an install: no longer told of installs.
        offline.pause().stop().destroy();
        // Removing the listener again throws, showing that the destroyed wall had already
        // unregistered itself.
        try {
            Evromex.removeRewardListener(activity);
            fail("still registered");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void offersListedAndAStoreOfferClicked() throws Exception {
        AppwallActivity activity = openWall();
        offerRow(activity, 0);
        assertEquals("Word Game", ((TextView) offerRow(activity, 0).findViewById(R.id.appwall_item_title)).getText().toString());
        // Showing offers sends an impression pixel and an impression event naming the network.
        assertTrue(requested("/pixel?offer=chess"));
        assertTrue(requested("event=i"));
        assertTrue(requested("network=adeco4"));

        assertEquals("6", takeOffer(activity, 2)); // round(0.3 x 0.2 x 100)
        assertTrue(requested("/click?offer=music"));
        // The scaled payout of 6 is stored for the install receiver to pay later.
        assertEquals(6, context().getSharedPreferences("EVROMEX_APP_INSTALLS", Context.MODE_PRIVATE).getInt("PAYOUT", 0));
        Intent market = nextMarketIntent(activity);
        // The store url keeps the offer's package and adds the click id as an encoded referrer.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music&referrer=click%3Dmusic9", market.getDataString());
        assertEquals("music9", clickId());
        assertTrue(requested("event=cl"));

        // Rotation: two columns.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the grid switches to two columns.
        activity.onConfigurationChanged(land);
        assertEquals(2, ((GridLayoutManager) offers(activity).getLayoutManager()).getSpanCount());
    }

    @Test
    public void redirectOfferResolvedBehindTheLoadingDialog() throws Exception {
        AppwallActivity activity = openWall();
        assertEquals("2", takeOffer(activity, 1)); // round(0.12 x 0.2 x 100)
        // A loading dialog stays up while the redirect is resolved.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.animation_loading) != null);
        Intent market = nextMarketIntent(activity);
        // The redirect chain ends in a market url carrying the click referrer.
        assertEquals("market://details?id=com.example.chess&referrer=click%3Dchess77&utm_source=wall", market.getDataString());
        assertEquals("chess77", clickId());
        assertTrue(requested("/redirect?id=com.example.chess"));

        // Redirects that form a cycle end too.
        final boolean[] shown = new boolean[1];
        // A url that redirects back to itself must still end and call the show listener.
        RedirectURL cycle = new RedirectURL();
        cycle.setShowListener(() -> shown[0] = true);
        cycle.exec(activity, "https://apps.adecosystems.tech:1628/loop");
        assertTrue(waitFor(() -> shown[0]));
    }

    @Test
    public void failuresTryTheNextNetworkThenRetryRoundsThenStop() throws Exception {
        // Every offer request fails with status 500.
        StubServer.forceStatus("/crosspromo/", 500);
        AppwallActivity activity = openWall();
        // One network: the first request and three retry rounds (each adds a placeholder), then no more.
        assertTrue(waitFor(() -> requests("/crosspromo/").size() == 4));
        // After the fourth request, more time passes without further requests, so the retries have
        // stopped.
        settle(300);
        assertEquals(4, requests("/crosspromo/").size());
        TextView line = (TextView) activity.findViewById(R.id.line_internet_connection);
        // After the failures the wall shows the no-apps text, and the loading view is hidden.
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(activity.getString(R.string.evromex_title_no_apps), line.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_data).getVisibility());
        // Clears the count but keeps the requests failing.
        StubServer.reset();
        StubServer.forceStatus("/crosspromo/", 500);
        // Options with sequential show logic over two networks, a and b.
        AdOptions two = AdOptions.parse(new JSONObject(
                "{ad_pl_opt:{showlogic:['seq']},ad_pl_ans:[{network:'a',regs:['1']},{network:'b',regs:['2']}],"
                        + "global_opt:{disable_threshold:0,ai_enabled:false,ac_enabled:false}}"), "crosspormo");
        // Passing the options in starts a new load with the two networks.
        activity.onCompletedOpts(two);
        // The first network failed, so the second is asked too; then the wall, full of
        // placeholders, stops.
        assertTrue(waitFor(() -> requests("/crosspromo/").size() == 2));
        settle(300);
        assertEquals(2, requests("/crosspromo/").size());
    }

    @Test
    public void noOffersLeftShowsNoAppsText() throws Exception {
        // Every offered app is already installed, so the wall has nothing to list.
        for (String pkg : Arrays.asList("com.example.words", "com.example.chess", "com.example.music")) {
            // Registers each offered package as installed, so every offer is filtered out.
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(context().getPackageManager()).installPackage(info);
        }
        AppwallActivity activity = openWall();
        TextView line = (TextView) activity.findViewById(R.id.line_internet_connection);
        assertTrue(waitFor(() -> line.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.evromex_title_no_apps), line.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_data).getVisibility());
    }

    @Test
    public void installOfTheOfferedAppPaysTheReward() throws Exception {
        AppwallActivity activity = openWall();
        takeOffer(activity, 2);
        nextMarketIntent(activity);
        assertTrue(requested("event=cl"));
        // An open coin dialog, so the test can check that its pencil count is refreshed.
        OpenForCoinsDialog.showCoinsDialog(main.get(), null, 0, 50);

        // Installing the offered package pays the stored 6: 10 coins + 6 = 16.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.music")));
        settle(100);
        assertEquals(16, SharedPreferencesFile.getCoinsCount());
        assertEquals("You got 6 pencils!", ShadowToast.getTextOfLatestToast());
        assertEquals("16", ((TextView) main.get().findViewById(R.id.coins_count)).getText().toString());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_current_pencils)).getText().toString().endsWith("16"));
        // The wall finishes once the reward is paid.
        assertTrue(activity.isFinishing());
        assertTrue(requested("tracker.example:1628 /install?"));
        // The tracker ping carries the click id from the taken offer.
        assertTrue(requests("/install?").get(0).contains("click=music9"));
        assertTrue(requested("event=install"));
        assertTrue(requested("event=GETTING_COINS"));
    }

    @Test
    public void installReferrerIsStoredAndPinged() throws Exception {
        // A referrer holding offer, campaign, pub, aff and click ids.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "offer=o1&campaign=c2&pub=p3&aff=a4&click=k5");
        broadcast(referrer);
        settle(100);
        assertEquals("offer=o1&campaign=c2&pub=p3&aff=a4&click=k5", InstallReceiver.getReferrer(context()));
        // aff and pub are taken from the referrer.
        assertEquals("a4", AppCredentials.getAff(context()));
        assertEquals("p3", AppCredentials.getPub(context()));
        assertTrue(requested("apps.adecosystems.tech:1628 /install?"));
        String ping = requests("/install?").get(0);
        // The install ping carries the offer, the click and this app's package.
        assertTrue(ping, ping.contains("offer=o1") && ping.contains("click=k5") && ping.contains("package=galrilio.fnaf.sisterlocation"));
    }
}
