/*
 * End-to-end Robolectric tests that start MainActivity through AppHarness.startApp with a given
 * run count and coin balance, then drive it with clicks, key events and dialog buttons against a
 * stub server. Assertions read the screen title, grid rows, shadow dialogs, toasts and started
 * intents, and check which ad and analytics requests the stub server saw. The harness helpers
 * settle and waitFor let posted and background work finish before each check. tearDown resets the
 * stub server and pauses, stops and destroys any started activity.
 */
package galrilio.fnaf.sisterlocation;

import static galrilio.fnaf.sisterlocation.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evromex.sdk.ui.AppwallActivity;
import com.inappertising.ads.Interstitial;
import com.inappertising.ads.views.BannerView;
import com.inappertising.ads.views.RectangleView;

import galrilio.fnaf.sisterlocation.activities.MainActivity;
import galrilio.fnaf.sisterlocation.adapters.ImagesAdapter;
import galrilio.fnaf.sisterlocation.dialogs.OpenForCoinsDialog;
import galrilio.fnaf.sisterlocation.fragments.AboutUsFragment;
import galrilio.fnaf.sisterlocation.fragments.LessonsFragment;
import galrilio.fnaf.sisterlocation.fragments.OurAppsFragment;
import galrilio.fnaf.sisterlocation.fragments.ThemesFragment;
import galrilio.fnaf.sisterlocation.utils.CrashReportHandler;
import galrilio.fnaf.sisterlocation.utils.CreateLinkUtils;
import galrilio.fnaf.sisterlocation.utils.SharedPreferencesFile;
import galrilio.fnaf.sisterlocation.utils.VideoAdsUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

/** The app run from MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * Set by start() or directly by a test; tearDown destroys the activity only when this is
     * non-null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() {
        StubServer.reset();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * runCount is the launch count the harness seeds, which decides the start-up ads; coins seeds
     * the pencil balance.
     */
    private void start(int runCount, int coins) throws Exception {
        controller = startApp(runCount, coins);
        activity = controller.get();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the title view from the decor view, so it works whichever fragment is showing.
     */
    private String title() {
        return text(activity.getWindow().getDecorView(), R.id.myTitle);
    }

    /**
     * Walks every grid row. A row without theme_name is the promo slot and is listed as "<promo>".
     */
    private List<String> themeNames() {
        List<String> names = new ArrayList<>();
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View name = row(activity, i).findViewById(R.id.theme_name);
            names.add(name == null ? "<promo>" : ((TextView) name).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the card inside the row rather than the row itself, then settles so the next screen
     * is in place.
     */
    private void openTheme(int position) throws Exception {
        row(activity, position).findViewById(R.id.themes_card_view).performClick();
        settle(100);
    }

    @Test
    public void startShowsTitleBannerAndSortedThemesWithPremiumIcons() throws Exception {
        start(1, 0);
        assertEquals("Drawing Lessons", title());
        assertTrue(requested("/network/1.0/banner.json"));
        assertTrue(activity.findViewById(R.id.banner) instanceof BannerView);
        // Themes are listed alphabetically, with the promo slot inserted at position 2.
        assertEquals("[Animals, Cars, <promo>, Flowers, Houses, Robots, Space]", themeNames().toString());
        // Themes after index 3 (Robots, Space) show the premium icon.
        for (int position = 0; position < 7; position++) {
            View premium = row(activity, position).findViewById(R.id.icon_premium);
            // Only rows that have a premium icon are checked, which leaves out the promo slot.
            // Because the promo shifts later themes down by one, Robots (theme index 4) sits at
            // position 5, hence position >= 5.
            if (premium != null) {
                assertEquals("position " + position, position >= 5, premium.getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void noCatalogMeansNoPromoSlot() throws Exception {
        // A 500 for the catalog leaves the six themes with no promo slot between them.
        StubServer.forceStatus("/crosspromo_catalog.json", 500);
        start(1, 0);
        assertEquals("[Animals, Cars, Flowers, Houses, Robots, Space]", themeNames().toString());
    }

    @Test
    public void themeOpensItsImagesWithPricesAndNativeAds() throws Exception {
        start(1, 0);
        openTheme(0);
        assertEquals("Animals", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_coins).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_back).getVisibility());
        // 15 rows: 13 images plus the two native rows.
        assertEquals(15, grid(activity).getAdapter().getItemCount());
        assertEquals("Cat", text(row(activity, 0), R.id.theme_name));
        // Cat, the first image, is free, so its pencil-cost badge is hidden; Dog, the second,
        // costs 5.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.layout_icon_pencil_cost).getVisibility());
        assertEquals("5", text(row(activity, 1), R.id.text_pencil_cost));
        // Native rows at 6 and 12; the images after them shift by one.
        assertEquals("Horse", text(row(activity, 7), R.id.theme_name));
        View nativeRow = row(activity, 6);
        assertEquals(View.VISIBLE, nativeRow.findViewById(R.id.native_outer_view).getVisibility());
        // Binding the native row must give it a title and cause both a /pixel?native= request and
        // an event=i request.
        assertFalse(text(nativeRow, R.id.native_title).isEmpty());
        assertTrue(requested("/pixel?native="));
        assertTrue(requested("event=i"));
        nativeRow.findViewById(R.id.native_cta).performClick();
        Intent opened = shadowOf(RuntimeEnvironment()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("market://details?id=com.example."));
        assertTrue(requested("event=cl"));
    }

    /**
     * Returns the Robolectric application, whose shadow collects the activities and popups started
     * during the test.
     */
    private static android.app.Application RuntimeEnvironment() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void premiumThemeOpensAfterTheVideo() throws Exception {
        // Run count 2 with no coins. Position 5 is Robots, a premium theme, and opening it shows a
        // dialog whose positive button leads to the video.
        start(2, 0);
        openTheme(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a second dialog, the video, is showing. Dismissing it is enough to unlock
        // Robots in memory and in the saved JSON, and to hide its premium icon.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();
        settle(100);
        assertTrue(CreateLinkUtils.getArrayOpenedThemes().contains("Robots"));
        assertTrue(SharedPreferencesFile.getSaveOpenedThemesJson().contains("Robots"));
        assertEquals(View.GONE, row(activity, 5).findViewById(R.id.icon_premium).getVisibility());

        // An image already opened (Cat, free) gets no video.
        VideoAdsUtils.preload(grid(activity).getAdapter(), activity, "Cat", false);
        // isPreloadStarted is a public static read right after the call, so this check relies on
        // preload deciding synchronously.
        assertFalse(VideoAdsUtils.isPreloadStarted);
    }

    @Test
    public void noVideoShowsToast() throws Exception {
        // A 204 from the video endpoint means no video: the text_no_video toast appears and Space
        // stays locked.
        StubServer.forceStatus("/network/1.0/video.json", 204);
        start(2, 0);
        openTheme(6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.text_no_video).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(CreateLinkUtils.getArrayOpenedThemes().contains("Space"));
    }

    @Test
    public void lockedImageIsBoughtWithCoinsOrAsksForCoins() throws Exception {
        // With 12 coins, Fox at 40 is refused, Dog at 5 leaves 7, and Owl at 5 through the coins
        // dialog leaves 2.
        start(2, 12);
        openTheme(0);
        row(activity, 2).performClick(); // Fox, 40 pencils: too few
        Dialog noCoins = ShadowDialog.getLatestDialog();
        assertTrue(noCoins.isShowing());
        // The get-coins button starts AppwallActivity and closes the dialog.
        noCoins.findViewById(R.id.button_get_coins).performClick();
        assertEquals(AppwallActivity.class.getName(), shadowOf(RuntimeEnvironment()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(noCoins.isShowing());

        row(activity, 1).performClick(); // Dog, 5 pencils
        assertEquals(7, SharedPreferencesFile.getCoinsCount());
        assertEquals("7", text(activity.getWindow().getDecorView(), R.id.coins_count));
        assertTrue(SharedPreferencesFile.getSaveOpenedImagesJson().contains("Dog"));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.layout_icon_pencil_cost).getVisibility());

        // The public coins dialog: OK buys, the text ends with the count.
        ImagesAdapter adapter = (ImagesAdapter) grid(activity).getAdapter();
        // Called with 3 and 5 for Owl, the fourth image. The balance of 7 must drop by 5 to 2.
        OpenForCoinsDialog.showCoinsDialog(activity, adapter, 3, 5);
        AlertDialog coins = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(coins.getWindow().getDecorView(), R.id.text_current_pencils).endsWith("7"));
        coins.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(40);
        assertEquals(2, SharedPreferencesFile.getCoinsCount());
        assertTrue(CreateLinkUtils.getArrayOpenedImages().contains("Owl"));
    }

    @Test
    public void lessonsPageAndBackThroughScreens() throws Exception {
        start(2, 0);
        openTheme(0);
        // Kept so the test can later check that its refresh handler stopped and that back returns
        // to this same instance.
        ThemesFragment themes = (ThemesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        row(activity, 0).performClick(); // Cat, free
        settle(100);
        // The themes view is gone, and its refresh chain with it.
        Field updater = ThemesFragment.class.getDeclaredField("mHandler");
        // mHandler is private, so reflection reads it. hasMessages(0) false means no message with
        // what 0 is still queued.
        updater.setAccessible(true);
        assertFalse(((Handler) updater.get(themes)).hasMessages(0));
        LessonsFragment lessons = (LessonsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View page = lessons.getView();
        View prev = page.findViewById(R.id.icon_prev_lesson);
        View next = page.findViewById(R.id.icon_next_lesson);
        assertEquals("Cat", title());
        assertEquals("Cat: draw the outline", text(page, R.id.text_lesson));
        // Prev is hidden on the first step. Two next clicks reach the last of three steps, where
        // next hides as well.
        assertEquals(View.GONE, prev.getVisibility());
        next.performClick();
        next.performClick();
        settle(60);
        assertEquals("Cat: colour it in", text(page, R.id.text_lesson));
        assertEquals(View.GONE, next.getVisibility());
        next.performClick(); // clamps at the last step
        assertEquals("Cat: colour it in", text(page, R.id.text_lesson));
        prev.performClick();
        settle(60);
        assertEquals("Cat: add the details", text(page, R.id.text_lesson));
        assertEquals(View.VISIBLE, next.getVisibility());
        // Page changes 4 and 5: the fifth shows a full-screen ad.
        StubServer.reset();
        // The clamped click at the last step did not change the page, so next, next and prev made
        // changes 1 to 3, and these two are changes 4 and 5. Clearing the log first means
        // requested sees only what these clicks cause.
        next.performClick();
        settle(60);
        prev.performClick();
        settle(60);
        assertTrue(requested("/network/1.0/interstitial.json?placement=ir_game"));
        // Page changes 6 to 10: the tenth shows a video.
        for (int i = 0; i < 5; i++) {
            (i % 2 == 0 ? next : prev).performClick();
            settle(60);
        }
        assertTrue(requested("/network/1.0/video.json?placement=vr_game"));

        // Back: lessons -> images -> themes -> leave.
        activity.findViewById(R.id.icon_back).performClick();
        settle(60);
        assertEquals("Animals", title());
        assertSame(themes, activity.getHelper().getCurrentFragment());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(60);
        assertEquals("Drawing Lessons", title());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforeTheThemesScreenDoesNothing() throws Exception {
        // Only create() has run, so the catalog has not loaded and back is ignored. After start
        // and resume, the adapter must reach THEMES_ADAPTER.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().onBackPressed(); // the catalog request has not ended
        assertFalse(controller.get().isFinishing());
        controller.start().resume();
        assertTrue(waitFor(() -> "THEMES_ADAPTER".equals(controller.get().getCurrentAdapter())));
    }

    @Test
    public void ourAppsAboutAndMenuPopup() throws Exception {
        start(2, 0);
        // layout_animation opens the our-apps page with a rectangle ad for placement rr_game. The
        // info icon and the popup's first item each open the about page, and back leaves it.
        activity.findViewById(R.id.layout_animation).performClick();
        settle(60);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OurAppsFragment);
        assertTrue(activity.findViewById(R.id.rectangle_view) instanceof RectangleView);
        assertTrue(requested("/network/1.0/rectangle.json?placement=rr_game"));
        activity.onBackPressed();
        settle(60);

        activity.findViewById(R.id.icon_info).performClick();
        settle(60);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsFragment);
        activity.onBackPressed();
        settle(60);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsFragment);

        // Menu dots -> popup -> "instruction" opens the about page.
        shadowOf(activity).clickMenuItem(R.id.action_dots);
        settle(40);
        // The popup's content view is searched for its ListView, and item 0 is clicked.
        ListView items = findList(shadowOf(RuntimeEnvironment()).getLatestPopupWindow().getContentView());
        items.performItemClick(null, 0, 0);
        settle(60);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsFragment);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startUpAdsFollowTheRunCount() throws Exception {
        // An even run count shows the 300x250 dialog and sends no conversion event; its button
        // closes it.
        start(2, 0); // even: the 300x250 ad
        Dialog rectangle = ShadowDialog.getLatestDialog();
        assertTrue(rectangle.isShowing());
        assertTrue(requested("/network/1.0/rectangle.json?placement=rr_game"));
        ((AlertDialog) rectangle).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(40);
        assertFalse(rectangle.isShowing());
        assertTrue(requests("event=cv").isEmpty());
        controller.pause().stop().destroy();

        // A second launch in the same test needs reset() before start.
        reset();
        start(3, 0); // odd and a multiple of 3: full-screen ad and a conversion
        // Waits until Interstitial.a_4 is non-null and a dialog is showing. After the dismissal,
        // a_4 must be null again.
        assertTrue(waitFor(() -> Interstitial.a_4 != null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(requested("event=cv"));
        ShadowDialog.getLatestDialog().dismiss();
        settle(40);
        assertNull(Interstitial.a_4);
    }

    @Test
    public void crashReportHandlerWritesTheReportAndHandsOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // A recording lambda is set as the earlier default handler so the hand-on can be seen;
        // start() then attaches CrashReportHandler in front of it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        start(2, 0);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReportHandler);
        RuntimeException crash = new RuntimeException("boom");
        // Called directly on the test thread. The report file must contain the message, and the
        // same Throwable must reach the earlier handler.
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
        File report = new File(activity.getFilesDir(), CrashReportHandler.REPORT_FILE);
        assertTrue(new String(Files.readAllBytes(report.toPath()), "UTF-8").contains("boom"));
        // Clears the process-wide default handler so later tests do not inherit it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
