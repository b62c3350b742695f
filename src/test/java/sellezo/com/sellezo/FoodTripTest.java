/*
 * Follows a food delivery driver from the request push, through the shop pick-up screen, to the
 * customer drop-off screen. The push, online, slide, started and service helpers are shared static
 * methods of the push and ride tests, and location fixes go in through fix(). Each screen is
 * checked by waiting for its route polyline, then reading its text, its markers and the
 * server-side service status. The pick-up test also checks the static fields of
 * LocationUpdatesService, because the screens feed and follow the same fixes.
 */
package sellezo.com.sellezo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.List;

import sellezo.com.sellezo.services.LocationUpdatesService;
import server.Server;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.PushTest.push;
import static sellezo.com.sellezo.RidePickUpTest.online;
import static sellezo.com.sellezo.RidePickUpTest.service;
import static sellezo.com.sellezo.RidePickUpTest.slide;
import static sellezo.com.sellezo.RidePickUpTest.started;

public class FoodTripTest extends AppTest {

    @Test
    public void acceptedOrderPickUpShowsShopAndSlideStartsTrip() throws IOException {
        // Robolectric's shadow media player needs media info for any data source it is given. This
        // provider gives every source an empty one, so the request screen's ringtone can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signIn("098765432", "secret102");
        online();
        // The fix is set before the push, so the request screen already has a driver position when
        // it opens.
        fix(11.5600, 104.9250);
        push("service_info", PushTest.EAT_2001);
        ReceiveMultipleServiceActivity request = follow(started(null));
        View accept = request.findViewById(R.id.layout_receive_service_accept_btn);
        long t = SystemClock.uptimeMillis();
        // Down at x 0, a move to the full width, then up, spread over 100 ms: a drag of the accept
        // handle across the whole slide.
        accept.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        accept.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, accept.getWidth(), 10, 0));
        accept.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, accept.getWidth(), 10, 0));
        MotoDobStartTripActivity a = follow(nextStarted(request, MotoDobStartTripActivity.class));
        // Route drawing is asynchronous; a polyline on the map means the shop data has loaded, so
        // the text and markers can be read.
        waitUntil(() -> !a.mMap.getPolylines().isEmpty());
        assertThat(texts(a.getWindow().getDecorView()), containsString("Shop: Green Leaf Cafe\nTel: 023222333\nTotal amount 8.25 $"));
        // Marker 1 is the shop, compared within 1e-6 degrees.
        assertEquals(11.5564, a.mMap.getMarkers().get(1).getPosition().latitude, 1e-6);

        // Two fixes in a row: the camera follows the newest fix, and the service keeps that fix as
        // its last history location.
        fix(11.5700, 104.9100);
        fix(11.5800, 104.9000);
        assertEquals("11.58,104.9", WorkStatusTest.at(a.mMap.getCameraPosition().target));
        assertEquals(11.58, LocationUpdatesService.lastHistoryMyLocation.getLatitude(), 0);
        // Refresh draws a second route from the current fix, which adds marker 2 at latitude
        // 11.58.
        a.findViewById(R.id.refresh).performClick();
        waitUntil(() -> a.mMap.getPolylines().size() == 2);
        assertEquals(11.58, a.mMap.getMarkers().get(2).getPosition().latitude, 0);
        a.findViewById(R.id.show_menu).performClick();
        // The menu opens for order 701, the order that belongs to service 2001.
        assertEquals(701, nextStarted(a, MenuActivity.class).getIntExtra("orderId", 0));
        // A cancelled-item push shows its body as the message of an alert.
        push("alert_type", "CANCELLED_ITEM", "title", "Order", "body", "Iced coffee is sold out");
        assertEquals("Iced coffee is sold out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Sliding the arrived pager moves the trip on: the end trip screen opens for the same
        // service, and the server shows START TRIP.
        slide(a.findViewById(R.id.moto_dob_arrived_slide_view_pager));
        assertEquals(2001, nextStarted(a, MotoDobEndTripActivity.class).getIntExtra("serviceId", 0));
        assertEquals("START TRIP", service(2001).get("status").getAsString());
    }

    @Test
    public void pickUpWorksBeforeLocationIsGranted() {
        signIn("098765432", "secret102");
        // With location denied, the screen must still load the shop from the serviceId extra
        // alone, and the menu and slider must still work.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MotoDobStartTripActivity a = open(MotoDobStartTripActivity.class, new Intent(app, MotoDobStartTripActivity.class).putExtra("serviceId", 2003));
        waitUntil(() -> texts(a.getWindow().getDecorView()).contains("Shop: "));
        a.findViewById(R.id.show_menu).performClick();
        nextStarted(a, MenuActivity.class);
        slide(a.findViewById(R.id.moto_dob_arrived_slide_view_pager));
        nextStarted(a, MotoDobEndTripActivity.class);
    }

    @Test
    public void dropOffShowsCustomerAndSlideEndsDelivery() throws IOException {
        signIn("098765432", "secret102");
        online();
        fix(11.5500, 104.9300);
        MotoDobEndTripActivity a = open(MotoDobEndTripActivity.class, new Intent(app, MotoDobEndTripActivity.class).putExtra("serviceId", 2004));
        waitUntil(() -> !a.mMap.getPolylines().isEmpty());
        assertThat(texts(a.getWindow().getDecorView()), containsString("Customer: Bopha Lim\nTel: 015111222\nAeon Mall\nTotal amount : 7.70 $"));
        assertEquals(11.5486, a.mMap.getMarkers().get(1).getPosition().latitude, 1e-6);

        // without the server the loading goes away and the slider comes back for another try
        ViewPager bar = a.findViewById(R.id.moto_dob_slide_end_trip_view_pager);
        // n counts the dialogs shown before the slide. The lambda reads the same list again, so
        // index n is the loading dialog that the failed slide opens.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        int n = shown.size();
        Server.stop();
        slide(bar);
        waitUntil(() -> shown.size() == n + 1 && !shown.get(n).isShowing());
        // Page 1 is the slider's resting page, so being back on it means the end trip can be tried
        // again.
        assertEquals(1, bar.getCurrentItem());
        Server.start();
        signIn("098765432", "secret102"); // the restarted server knows no token
        slide(bar);
        // Ending the delivery opens the wallet for order 704 and sets the server status to END
        // TRIP.
        assertEquals(704, nextStarted(a, MyWalletActivity.class).getIntExtra("orderId", 0));
        assertEquals("END TRIP", service(2004).get("status").getAsString());
        // After the delivery ends, the update interval reads 30000 ms.
        assertEquals(30000, LocationUpdatesService.requestInterval);
    }
}
