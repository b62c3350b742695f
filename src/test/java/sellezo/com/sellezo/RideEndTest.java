/*
 * Tests the end-trip screen from loading a trip to ending it. Covered are the trip details and
 * route, ending by sliding the bar and the fare broadcast that follows. Also checked are the reset
 * of location tracking, the backend status change through Firebase and the trip duration. A fare
 * from the recorded track, retry dialogs when ending is refused or the server is down, and cleanup
 * after restarts close the set. Shared helpers come from RidePickUpTest and PushTest. trip() opens
 * a screen and waits for its data, and fare() finds the price broadcast.
 */
package sellezo.com.sellezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import sellezo.com.sellezo.firebasecloudmessaging.PFSFirebaseMessagingService;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.services.ScheduleTrackLocation;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;
import server.Server;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.PushTest.started;
import static sellezo.com.sellezo.RidePickUpTest.online;
import static sellezo.com.sellezo.RidePickUpTest.service;
import static sellezo.com.sellezo.RidePickUpTest.services;
import static sellezo.com.sellezo.RidePickUpTest.slide;

public class RideEndTest extends AppTest {
    /**
     * Message of the dialog offered whenever ending the trip fails.
     */
    private static final String RETRY = "The trip could not be ended. Please try again.";

    private EndTripActivity trip(int serviceId) {
        // Opens the end-trip screen for the given service id. It waits until the end-point text is
        // filled, which shows the trip details have loaded.
        EndTripActivity a = open(EndTripActivity.class, new Intent(app, EndTripActivity.class).putExtra("serviceId", serviceId));
        waitUntil(() -> ((TextView) a.findViewById(R.id.end_point_text_view)).length() > 0);
        return a;
    }

    private Intent fare() {
        // Searches the broadcasts newest first for the price update, so later broadcasts of other
        // actions do not hide it. It throws an AssertionError when none was sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (EndTripActivity.ACTION_UPDATE_PRICE.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no fare sent");
    }

    @Test
    public void slideEndsTripSendsFareAndResetsTracking() throws IOException {
        signIn("012345678", "secret101");
        online();
        fix(11.5490, 104.9325);
        EndTripActivity a = trip(1004);
        // The route line is drawn only after an asynchronous load, so the test waits for a
        // polyline.
        waitUntil(() -> !a.mMap.getPolylines().isEmpty());
        assertThat(texts(a.getWindow().getDecorView()), containsString(
                "Wat Phnom\nAeon Mall\nBopha Lim\n015111222\nDistance: 3.40 km\nPrice: 11,000 riels"));
        assertEquals(11.5486, a.mMap.getMarkers().get(1).getPosition().latitude, 1e-6);
        services(true); // forget the stops made before the slide

        slide(a.findViewById(R.id.layout_my_work_trip_slide_bar));
        waitUntil(a::isFinishing);
        assertEquals("END TRIP", service(1004).get("status").getAsString());
        // The fare broadcast carries the same fee after discount that the backend stored, within
        // 0.001.
        assertEquals(service(1004).get("total_fee_after_discount").getAsFloat(), fare().getFloatExtra("totalFeeAfterDiscount", 0), 0.001);
        assertEquals(30000, LocationUpdatesService.requestInterval);
        // Ending the trip stops ScheduleTrackLocation, starts LocationUpdatesService again and
        // leaves the stored track as an empty JSON array.
        assertTrue(services(true).contains(ScheduleTrackLocation.class.getName()));
        assertTrue(services(false).contains(LocationUpdatesService.class.getName()));
        assertEquals("[]", ScheduleTrackLocation.getInstance().readTrackPoints(app));
    }

    @Test
    public void endTripStatusFromBackendOpensWallet() {
        signIn("012345678", "secret101");
        EndTripActivity a = trip(1004);
        // Firebase status is written under services/101, 101 being the signed-in driver's id.
        // START TRIP leaves the screen open, while END TRIP opens the wallet and finishes it.
        Constant.getDatabaseReference().child("services/101/status").setValue("START TRIP");
        idle();
        assertFalse(a.isFinishing());
        Constant.getDatabaseReference().child("services/101/status").setValue("END TRIP");
        idle();
        nextStarted(a, MyWalletActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void durationIsWholeMinutesSinceTheTripStarted() throws IOException {
        signIn("012345678", "secret101");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("GMT"));
        // "Now" comes from the app's own clock by parsing Utils.getCurrentDate(). The stored start
        // time is written as a GMT "yyyy-MM-dd HH:mm:ss" string.
        long now = Utils.parseString(Utils.getCurrentDate()).getTime();
        // Start is set 37 min 45 s (2,265,000 ms) earlier. The expected duration of 37 shows that
        // partial minutes are dropped, not rounded up.
        Utils.saveUserData(app, "startTime", utc.format(new Date(now - (37 * 60 + 45) * 1000)));
        EndTripActivity a = trip(1004);
        slide(a.findViewById(R.id.layout_my_work_trip_slide_bar));
        waitUntil(a::isFinishing);
        assertEquals(37, service(1004).get("trip_duration").getAsInt());
    }

    @Test
    public void fareFollowsTheTrackRecordedFromPickUpToDropOff() {
        signIn("012345678", "secret101");
        online();
        fix(11.5700, 104.9260);
        StartTripActivity start = open(StartTripActivity.class, new Intent(app, StartTripActivity.class).putExtra("serviceId", 1006));
        slide(start.findViewById(R.id.layout_my_work_arrived_slide_bar));
        Intent next = nextStarted(start, EndTripActivity.class);
        // One run of the tracking service records the driver's position at pick-up before the
        // screen moves on.
        Robolectric.buildService(ScheduleTrackLocation.class).create().startCommand(0, 1);
        idle();
        EndTripActivity end = follow(next);
        // Moving 0.009 degrees north gives the 1.00 km track that the fare is checked against.
        fix(11.5790, 104.9260);
        slide(end.findViewById(R.id.layout_my_work_trip_slide_bar));
        waitUntil(end::isFinishing);
        // 1.00 km driven; from the booked pick-up point to the drop-off it is 0.44 km
        assertEquals(1.0, fare().getFloatExtra("totalDistance", 0), 0.001);
        // The fee expected is 2000 + 1500 × 1.00075 = 3501.125, checked to 0.01, while the
        // distance above is held only to 0.001 km.
        assertEquals(2000 + 1500 * 1.00075, fare().getFloatExtra("totalFeeAfterDiscount", 0), 0.01);
    }

    @Test
    public void refusedOrFailedEndOffersRetry() {
        signIn("012345678", "secret101");
        // The shown-dialog list is read again after each step, so waiting on its size tracks the
        // dialogs the screen opens.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        EndTripActivity ended = trip(1005);
        int n = shown.size();
        slide(ended.findViewById(R.id.layout_my_work_trip_slide_bar));
        // Service 1005 is already ended, so sliding brings three dialogs. The second carries the
        // backend's refusal and the third offers a retry.
        waitUntil(() -> shown.size() == n + 3);
        assertEquals("The service cannot change from END TRIP to END TRIP.", shadowOf((AlertDialog) shown.get(n + 1)).getMessage());
        assertEquals(RETRY, shadowOf((AlertDialog) shown.get(n + 2)).getMessage());
        ((ViewGroup) shadowOf((AlertDialog) shown.get(n + 2)).getView()).getChildAt(0).performClick();
        // Clicking the retry dialog's first child runs the end request again and brings three more
        // dialogs, the last once more offering a retry.
        waitUntil(() -> shown.size() == n + 6);
        assertEquals(RETRY, shadowOf((AlertDialog) shown.get(n + 5)).getMessage());

        EndTripActivity a = trip(1004);
        ViewPager bar = a.findViewById(R.id.layout_my_work_trip_slide_bar);
        // With the server stopped the request fails outright, giving two dialogs. The bar is back
        // on its resting page, item 1.
        Server.stop();
        int m = shown.size();
        slide(bar);
        waitUntil(() -> shown.size() == m + 2);
        AlertDialog retry = (AlertDialog) shown.get(m + 1);
        assertEquals(RETRY, shadowOf(retry).getMessage());
        assertEquals(1, bar.getCurrentItem());
        // The negative button dismisses the retry dialog, and no dialog shown since the failure
        // stays open.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        for (Dialog d : shown.subList(m, shown.size())) {
            assertFalse(d.isShowing());
        }
        // After the server starts again the same bar can be slid, and the trip ends with a fare
        // broadcast.
        Server.start();
        slide(bar);
        waitUntil(a::isFinishing);
        fare();
    }

    @Test
    public void wazeBeforeTheTripLoadsAndRestartsLeaveNothingBehind() {
        Intent intent = new Intent(app, EndTripActivity.class).putExtra("serviceId", 1004);
        // A full lifecycle with no driver stored is run first and must pass without an exception.
        Robolectric.buildActivity(EndTripActivity.class, intent).setup().pause().stop().destroy(); // no driver stored
        signIn("012345678", "secret101");
        Server.stop();
        ActivityController<EndTripActivity> c = Robolectric.buildActivity(EndTripActivity.class, intent).setup();
        c.get().findViewById(R.id.my_work_trip_waze_btn).performClick();
        // With the server down the directions button shows "Direction not found" before any trip
        // data loads.
        assertEquals("Direction not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        c.pause().stop().restart().start().resume().pause().stop().destroy();
        // After the restarts and destroy, no receiver for the cancel broadcast remains. A later
        // END TRIP status opens no wallet.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(PFSFirebaseMessagingService.NOTIFICATION_SERVICE_CANCEL)).isEmpty());
        Constant.getDatabaseReference().child("services/101/status").setValue("END TRIP");
        idle();
        assertNull(started(MyWalletActivity.class));
    }
}
