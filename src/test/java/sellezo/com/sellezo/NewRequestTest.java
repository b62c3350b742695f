/*
 * Drives the incoming request screen. It rings, shows the distance to the client or shop and
 * centres the map, and takes accept or decline as swipes. Further pushes queue behind the current
 * request, and a request that another driver takes drops out of the queue. The @Before method
 * captures the ringing MediaPlayer. It also runs every AsyncTask on its own tracked daemon thread,
 * so a test can end one request's one-minute timer by interrupting that thread. request() signs
 * in, starts location updates, sends the push and waits for the distance text; swipe() then drives
 * the slides.
 */
package sellezo.com.sellezo;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sellezo.com.sellezo.model.ServiceDetail;
import sellezo.com.sellezo.services.LocationUpdatesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.PushTest.EAT_2001;
import static sellezo.com.sellezo.PushTest.GO_1001;
import static sellezo.com.sellezo.PushTest.push;
import static sellezo.com.sellezo.PushTest.started;
import static sellezo.com.sellezo.WorkStatusTest.at;
import static sellezo.com.sellezo.WorkStatusTest.held;

public class NewRequestTest extends AppTest {
    /**
     * Set by the create listener to the most recently created player, which is the ringtone.
     */
    private MediaPlayer ring;
    /**
     * Timer threads in creation order, so index 0 belongs to the first request. A copy-on-write
     * list tolerates adds and reads from different threads.
     */
    private final List<Thread> timers = new CopyOnWriteArrayList<>();

    @Before
    public void phoneCanRing() {
        // Every source reports a 60000 ms duration with no preparation delay, so the ring can last
        // a request's full minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring = player);
        // each request's ring timer sleeps on a thread of its own; interrupting it ends its minute
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            // A daemon thread, so sleeping timers that are never interrupted do not keep the JVM
            // alive.
            t.setDaemon(true);
            timers.add(t);
            t.start();
        });
    }

    @Test
    public void rideRequestRingsShowsRouteAndSwipeAcceptsIt() {
        ReceiveMultipleServiceActivity screen = request("012345678", "secret101", GO_1001);
        assertTrue(ring.isPlaying());
        assertEquals("Distance to the client 1074 m", text(screen));
        // at() formats the camera target so it can be compared as a string.
        assertEquals("11.5696,104.9211", at(screen.mMap.getCameraPosition().target));
        swipe(screen, R.id.layout_receive_service_accept_btn);
        Intent trip = nextStarted(screen, StartTripActivity.class);
        assertEquals(1001, trip.getIntExtra("serviceId", 0));
        assertFalse(ring.isPlaying());
        // After the accept, the server record for 1001 carries this driver's ID.
        assertEquals("101", held("services", "id", "1001").get("driver_id").getAsString());
    }

    @Test
    public void foodRequestShowsShopAndAcceptPutsItAccepted() {
        ReceiveMultipleServiceActivity screen = request("098765432", "secret102", EAT_2001);
        assertEquals("Distance to the shop 979 m", text(screen));
        swipe(screen, R.id.layout_receive_service_accept_btn);
        Intent trip = nextStarted(screen, MotoDobStartTripActivity.class);
        assertEquals("ACCEPTED", ((ServiceDetail) trip.getSerializableExtra("orders")).getData().getStatus());
        assertEquals("102", held("services", "id", "2001").get("driver_id").getAsString());
    }

    @Test
    public void declineShowsNextQueuedRequestAndTakenOnesDropOut() {
        ReceiveMultipleServiceActivity screen = request("012345678", "secret101", GO_1001);
        String go1002 = "{\"type\":\"TOSGO\",\"service_id\":1002,\"client_id\":502,\"origin_lat\":11.5564,\"origin_long\":104.9282}";
        push("service_info", go1002);
        push("service_info", EAT_2001);
        // 1002 is marked as taken before the decline. Declining 1001 therefore moves straight to
        // the food request and skips 1002.
        push("alert_type", "ServiceAlreadyGet", "service_info", go1002);
        swipe(screen, R.id.layout_receive_service_decline_btn);
        waitUntil(() -> text(screen).equals("Distance to the shop 979 m"));
        timers.get(0).interrupt(); // the first request's minute runs out
        // Ending the first request's timer must not close the screen, because the food request is
        // still showing and still ringing.
        waitUntil(() -> !timers.get(0).isAlive());
        idle();
        assertFalse(screen.isFinishing());
        assertTrue(ring.isPlaying());

        // Once the shown request is taken, MyWorkActivity starts; declining it leaves the queue
        // empty and the screen finishes.
        push("alert_type", "ServiceAlreadyGet", "service_info", EAT_2001);
        assertNotNull(started(MyWorkActivity.class));
        swipe(screen, R.id.layout_receive_service_decline_btn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theNextRequestClosesTheScreenAfterItsOwnMinute() {
        ReceiveMultipleServiceActivity screen = request("012345678", "secret101", GO_1001);
        push("service_info", EAT_2001);
        swipe(screen, R.id.layout_receive_service_decline_btn);
        waitUntil(() -> text(screen).equals("Distance to the shop 979 m"));
        // Timer 1 belongs to the second request. Ending it closes the screen and stops the ring.
        timers.get(1).interrupt();
        waitUntil(screen::isFinishing);
        assertFalse(ring.isPlaying());
    }

    @Test
    public void requestsTakenByOtherDriversAreRefusedAndTheNextIsShown() {
        ReceiveMultipleServiceActivity screen = request("012345678", "secret101",
                "{\"type\":\"TOSGO\",\"service_id\":1003,\"client_id\":503,\"origin_lat\":11.5580,\"origin_long\":104.9120}");
        // The server already shows both of these services held by other drivers. Accepting either
        // one fails, as the final driver ID checks confirm.
        push("service_info", "{\"type\":\"TOSEAT\",\"id\":2003,\"store_info\":{\"lat\":11.5564,\"lng\":104.9282}}");
        swipe(screen, R.id.layout_receive_service_accept_btn);
        waitUntil(() -> text(screen).startsWith("Distance to the shop"));
        assertEquals("This request is no longer available. The next one is shown.", message());

        swipe(screen, R.id.layout_receive_service_accept_btn);
        waitUntil(() -> "This service is accepted already".equals(message()));
        // The negative button closes the screen without starting a trip.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertNull(started(StartTripActivity.class));
        assertEquals("104", held("services", "id", "1003").get("driver_id").getAsString());
        assertEquals("102", held("services", "id", "2003").get("driver_id").getAsString());
    }

    /** Signs in, takes a fix, receives the push and opens the screen it starts, with its route drawn. */
    private ReceiveMultipleServiceActivity request(String phone, String password, String serviceInfo) {
        signIn(phone, password);
        // The service has to run so that the fix becomes the driver position used for the
        // distance.
        Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        fix(11.56, 104.92);
        push("service_info", serviceInfo);
        ReceiveMultipleServiceActivity screen = follow(started(ReceiveMultipleServiceActivity.class));
        // A non-empty distance means the request has been shown and its distance worked out.
        waitUntil(() -> !text(screen).isEmpty());
        return screen;
    }

    private static String text(ReceiveMultipleServiceActivity screen) {
        return ((TextView) screen.findViewById(R.id.client_distance_tv)).getText().toString();
    }

    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Drags the slide's handle from its start to the far end, as a driver's finger does. */
    private static void swipe(ReceiveMultipleServiceActivity screen, int id) {
        View slide = screen.findViewById(id);
        // Decline drags from the right edge to the left; accept drags from 0 to the full width,
        // because to = width - from. The touch stays at half height.
        boolean toLeft = id == R.id.layout_receive_service_decline_btn;
        float from = toLeft ? slide.getWidth() : 0, to = slide.getWidth() - from, y = slide.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        // Idling runs the work the gesture posted before the caller makes its checks.
        idle();
    }
}
