package galrilio.fnaf.sisterlocation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evromex.sdk.ad.AdManager;
import com.evromex.sdk.ad.ServerGateway;
import com.evromex.sdk.ad.tracking.ModernAnalyticsStore;
import com.evromex.sdk.ad.tracking.ModernTracker;
import com.evromex.sdk.ad.tracking.Track;
import com.evromex.sdk.receivers.AppInstallReceiver;
import com.evromex.sdk.utils.DeviceStat;
import com.inappertising.ads.Interstitial;
import com.inappertising.ads.SDKManager;

import galrilio.fnaf.sisterlocation.activities.MainActivity;
import galrilio.fnaf.sisterlocation.dialogs.OpenForCoinsDialog;
import galrilio.fnaf.sisterlocation.utils.CreateLinkUtils;
import galrilio.fnaf.sisterlocation.utils.Native;
import galrilio.fnaf.sisterlocation.utils.VideoAdsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Test helper: the stub server, a clean start for each test (the app keeps its state in statics,
 * which outlive Robolectric's per-test application), and waiting for background work.
 */
final class AppHarness {

    /** Statics that hold a previous test's context or data. */
    private static final Object[][] STATICS = {
            {galrilio.fnaf.sisterlocation.utils.SharedPreferencesFile.class, "sPref"},
            {com.evromex.sdk.utils.SharedPreferencesFile.class, "sPref"},
            {CreateLinkUtils.class, "arrayOpenedImages"}, {CreateLinkUtils.class, "arrayOpenedThemes"},
            {ModernAnalyticsStore.class, "instance"}, {ModernTracker.class, "trackerInstance"},
            {Track.class, "instance"}, {AdManager.class, "instance"}, {ServerGateway.class, "instance"},
            {DeviceStat.class, "deviceParams"}, {SDKManager.class, "video"},
    };

    static void reset() throws Exception {
        StubServer.start();
        StubServer.reset();
        for (Object[] entry : STATICS) {
            Field field = ((Class<?>) entry[0]).getDeclaredField((String) entry[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (Object[] entry : new Object[][]{{Native.class, "adRegs"}, {Native.class, "names"}, {AppInstallReceiver.class, "objects"}}) {
            Field field = ((Class<?>) entry[0]).getDeclaredField((String) entry[1]);
            field.setAccessible(true);
            ((Collection<?>) field.get(null)).clear();
        }
        Field refreshing = Native.class.getDeclaredField("refreshInProgress");
        refreshing.setAccessible(true);
        refreshing.set(null, false);
        Native.ads.clear();
        Native.state = -1;
        Native.currentPosition = 0;
        Interstitial.a_4 = null;
        VideoAdsUtils.isPreloadStarted = false;
        OpenForCoinsDialog.isOpened = false;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sends a system broadcast to the receivers the manifest declares for it. Robolectric drops
     * the data scheme of manifest filters, so the receivers are resolved as the system would and
     * each gets it addressed to it.
     */
    static void broadcast(Intent intent) {
        for (ResolveInfo receiver : context().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            context().sendBroadcast(new Intent(intent).setClassName(context(), receiver.activityInfo.name));
        }
    }

    /** Runs the main looper until cond holds, letting background threads work (10 s at most). */
    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets background work settle for about ms milliseconds. */
    static void settle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests the stub server got whose line contains part. */
    static List<String> requests(String part) {
        List<String> found = new ArrayList<>();
        for (String line : StubServer.requests()) {
            if (line.contains(part)) {
                found.add(line);
            }
        }
        return found;
    }

    static boolean requested(String part) throws InterruptedException {
        return waitFor(() -> !requests(part).isEmpty());
    }

    /** Starts the app as its runCount-th start, with coins, and waits for the themes screen. */
    static ActivityController<MainActivity> startApp(int runCount, int coins) throws Exception {
        context().getSharedPreferences("com.inappertising.ads.SDKManager", Context.MODE_PRIVATE).edit()
                .putInt("count_running", runCount - 1).commit();
        context().getSharedPreferences("SharedPreferencesFile", Context.MODE_PRIVATE).edit()
                .putInt("coins_count", coins).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_themes);
            return list != null && list.getChildCount() > 0;
        });
        return controller;
    }

    static RecyclerView grid(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_themes);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list;
    }

    static View row(MainActivity activity, int position) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }
}
