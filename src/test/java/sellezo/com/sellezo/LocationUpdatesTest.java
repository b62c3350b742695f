/*
 * Tests LocationUpdatesService: each accepted fix is stored in the static lastHistoryMyLocation
 * field and written to the driver's Firebase node. Fixes closer together than requestInterval are
 * dropped, and after the service is destroyed no fix is taken. firebase() reads one path once
 * through a single-value listener and idles the looper so the callback delivers the value before
 * it returns.
 */
package sellezo.com.sellezo;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Map;

import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationUpdatesTest extends AppTest {
    @Test
    public void fixesReachLastLocationAndDriverNode() {
        signIn("012345678", "secret101");
        // The service has to be created and started before fixes count.
        Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        fix(11.55, 104.92);
        assertEquals(11.55, LocationUpdatesService.lastHistoryMyLocation.getLatitude(), 0);
        Map<?, ?> driver = (Map<?, ?>) firebase("drivers/101");
        assertEquals(11.55, driver.get("lat"));
        assertEquals(104.92, driver.get("lng"));
        // Firebase returns whole numbers as Long, so the online flag is compared with 1L.
        assertEquals(1L, driver.get("on_line_status"));
        assertEquals("Dara Sok", driver.get("driver_name"));
    }

    @Test
    public void fixesComeAtRequestIntervalAndStopWithTheService() {
        signIn("012345678", "secret101");
        // The interval is set before the service is built so that the service uses it.
        LocationUpdatesService.requestInterval = 5000;
        ServiceController<LocationUpdatesService> service = Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        assertTrue(Utils.requestingLocationUpdates(app));
        fix(11.55, 104.92);
        // Only 3 s after the first fix, so the 11.56 fix is dropped and the last location stays at
        // 11.55.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        fix(11.56, 104.93);
        assertEquals(11.55, LocationUpdatesService.lastHistoryMyLocation.getLatitude(), 0);
        // Another 2 s makes 5 s in all, reaching the interval, so the 11.57 fix is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fix(11.57, 104.94);
        assertEquals(11.57, LocationUpdatesService.lastHistoryMyLocation.getLatitude(), 0);

        service.destroy();
        // Destroying the service clears the requesting-updates flag.
        assertFalse(Utils.requestingLocationUpdates(app));
        // Even 30 s later, the 11.58 fix changes neither the stored location nor the Firebase
        // node.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        fix(11.58, 104.95);
        assertEquals(11.57, LocationUpdatesService.lastHistoryMyLocation.getLatitude(), 0);
        assertEquals(11.57, ((Map<?, ?>) firebase("drivers/101")).get("lat"));
    }


    static Object firebase(String path) {
        // A one-element array holds the result, since the anonymous listener can only capture
        // effectively final locals.
        Object[] value = new Object[1];
        Constant.getDatabaseReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            // A cancelled read is ignored and the method returns null.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling delivers the listener callback; if nothing arrives, null is returned.
        idle();
        return value[0];
    }
}
