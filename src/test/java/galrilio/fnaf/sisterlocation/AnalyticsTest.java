/*
 * Robolectric tests of the analytics path against a stub server. Hits recorded by ModernTracker,
 * or put straight into ModernAnalyticsStore, are sent by ModernDataTask to a /beacon endpoint and
 * then removed from the store. Each test begins with AppHarness.reset() and ends with
 * StubServer.reset(). The requested and requests helpers read the stub server's log.
 */
package galrilio.fnaf.sisterlocation;

import static galrilio.fnaf.sisterlocation.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evromex.sdk.ad.tracking.ModernAnalyticsStore;
import com.evromex.sdk.ad.tracking.ModernDataTask;
import com.evromex.sdk.ad.tracking.ModernTracker;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Analytics hits are stored, sent to the beacon server and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The store singleton for the test context. The tracker and the data task use it too, so the
     * hits they keep are visible here.
     */
    private ModernAnalyticsStore store;

    @Before
    public void setUp() throws Exception {
        reset();
        store = ModernAnalyticsStore.get(context());
    }

    @After
    public void tearDown() {
        StubServer.reset();
    }

    /**
     * Builds a hit map. The placement selects the beacon host, and the space in "a b" checks URL
     * encoding.
     */
    private static Map<String, String> hit(String placement) {
        Map<String, String> params = new HashMap<>();
        params.put("placement", placement);
        params.put("event", "cv");
        params.put("note", "a b");
        return params;
    }

    @Test
    public void eventIsStoredSentAndDeleted() throws Exception {
        // No ModernDataTask is run directly here; the beacon follows from sendEvent alone, and
        // waitFor polls until the store is empty.
        ModernTracker.getInstance(context()).sendEvent(ModernTracker.TrackEvent.CONVERSION, hit("r_game"));
        assertTrue(requested("POST sdk01.adecosystems.tech:8890 /beacon?"));
        String beacon = requests("/beacon?").get(0);
        // The beacon carries device_id and market besides the supplied fields.
        assertTrue(beacon, beacon.contains("event=cv") && beacon.contains("device_id=") && beacon.contains("market=google"));
        assertTrue(waitFor(() -> store.getHits().isEmpty()));
    }

    @Test
    public void hitsWaitWhileOfflineAndGoToTheirHost() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the run sends nothing: the hit stays in the store and the stub
        // server sees no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        store.putHit(hit("f_game"));
        new ModernDataTask(context()).run();
        assertEquals(1, store.getHits().size());
        assertTrue(StubServer.requests().isEmpty());

        // Restoring the saved NetworkInfo lets the next run send the hit and delete it.
        shadowOf(cm).setActiveNetworkInfo(online);
        new ModernDataTask(context()).run();
        assertTrue(store.getHits().isEmpty());
        // "f_game" placements go to the sdk02 host; values travel URL-encoded, once.
        String beacon = requests("/beacon?").get(0);
        assertTrue(beacon, beacon.startsWith("POST sdk02.adecosystems.tech:8890") && beacon.contains("note=a%20b"));
    }

    @Test
    public void aRefusedHitIsTriedFiveTimesThenDeleted() throws Exception {
        // A 500 for every beacon: the task sends the hit five times in all, then deletes it rather
        // than keeping it for a later run.
        StubServer.forceStatus("/beacon", 500);
        store.putHit(hit("r_game"));
        new ModernDataTask(context()).run();
        assertEquals(5, requests("/beacon?").size());
        assertTrue(store.getHits().isEmpty());

        // A network error is tried again too, and the run goes on to the next hit.
        store.putHit(hit("r_game"));
        store.putHit(hit("f_game"));
        // With the server stopped, every send fails with a network error. Both hits must still be
        // gone afterwards, and the server is restarted before tearDown.
        StubServer.stop();
        new ModernDataTask(context()).run();
        StubServer.start();
        assertTrue(store.getHits().isEmpty());
    }
}
