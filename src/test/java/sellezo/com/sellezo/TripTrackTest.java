/*
 * Runs LocationUpdatesService to take in fixes and ScheduleTrackLocation to record a running trip.
 * Each tick writes the latest fix under services/101/locations in Firebase and into a local
 * buffer. pass advances the main looper's clock, so ticks scheduled seconds apart run at once. The
 * tests also check that nothing is recorded before the first fix or after the trip service is
 * destroyed.
 */
package sellezo.com.sellezo;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Map;

import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.services.ScheduleTrackLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.LocationUpdatesTest.firebase;

public class TripTrackTest extends AppTest {
    @Test
    public void runningTripRecordsFixesToFirebaseAndBuffer() throws JSONException {
        signIn("012345678", "secret101");
        // The interval is set before the service is created, so the service starts with it.
        LocationUpdatesService.requestInterval = 5000;
        Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        fix(11.55, 104.92);
        ServiceController<ScheduleTrackLocation> trip = Robolectric.buildService(ScheduleTrackLocation.class).create().startCommand(0, 1);
        // The expected points trace as follows: point 0 is recorded at start with 11.55,104.92,
        // point 1 after five seconds with the same fix, and point 2 after ten seconds with the new
        // fix 11.56,104.93.
        idle();
        pass(5);
        fix(11.56, 104.93);
        pass(5);
        Map<?, ?> points = (Map<?, ?>) firebase("services/101/locations");
        assertEquals(3, points.size());
        assertEquals(11.55, ((Map<?, ?>) points.get("0")).get("latitude"));
        assertEquals(104.93, ((Map<?, ?>) points.get("2")).get("longitude"));
        // The local buffer holds the same three points in the same order.
        JSONArray buffer = new JSONArray(ScheduleTrackLocation.getInstance().readTrackPoints(app));
        assertEquals(3, buffer.length());
        assertEquals(11.56, buffer.getJSONObject(2).getDouble("latitude"), 0);

        trip.destroy();
        // Fifteen more seconds after destroy add no points, and the count stays 3.
        pass(15);
        assertEquals(3, ((Map<?, ?>) firebase("services/101/locations")).size());
        ScheduleTrackLocation.getInstance().clearTrackPoints(app);
        assertEquals("[]", ScheduleTrackLocation.getInstance().readTrackPoints(app));
    }

    @Test
    public void withoutAFixNothingIsRecordedUntilOneComes() {
        signIn("012345678", "secret101");
        Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        Robolectric.buildService(ScheduleTrackLocation.class).create().startCommand(0, 1);
        // Ten seconds without any fix leave the Firebase path empty.
        pass(10);
        assertNull(firebase("services/101/locations"));
        fix(11.55, 104.92);
        pass(5);
        // A single point is recorded within five seconds of the first fix.
        assertEquals(1, ((Map<?, ?>) firebase("services/101/locations")).size());
    }

    private static void pass(int seconds) {
        // idleFor moves the looper's clock forward and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
