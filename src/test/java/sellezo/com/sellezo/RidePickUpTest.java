/*
 * Tests the pick-up screen and holds helpers that RideEndTest shares: online(), service(),
 * services(), started(String) and slide(). The pick-up tests cover the client and route display,
 * call and navigation buttons, and the cancel dialog's choice of number. Further cases are a
 * client cancel push, slide colours after recreate, and lifecycle restarts leaving one receiver
 * and one status listener. slide() sends a touch drag to a ViewPager. The queue readers drain
 * Robolectric's started and stopped queues, so each call sees only what happened since the
 * previous one.
 */
package sellezo.com.sellezo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.firebasecloudmessaging.PFSFirebaseMessagingService;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.services.ScheduleTrackLocation;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;
import server.Server;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.PushTest.push;

public class RidePickUpTest extends AppTest {

    @Test
    public void pickUpShowsClientAndSlideStartsTrip() throws IOException {
        signIn("012345678", "secret101");
        online();
        fix(11.5800, 104.9260);
        StartTripActivity a = open(StartTripActivity.class, new Intent(app, StartTripActivity.class).putExtra("serviceId", 1006));
        waitUntil(() -> !a.mMap.getPolylines().isEmpty());
        String shown = texts(a.getWindow().getDecorView());
        assertThat(shown, containsString("Mony Heng\n017555666\nDistance: 2.60 km\nPrice: 7,900 riels"));
        assertEquals(11.5750, a.mMap.getMarkers().get(1).getPosition().latitude, 1e-6);

        a.findViewById(R.id.phone_call_image_view).performClick();
        // Uses this class's started(String), which matches on intent action rather than on the
        // screen class.
        assertEquals("tel:017555666", started(Intent.ACTION_DIAL).getDataString());
        a.findViewById(R.id.layout_my_work_arrived_waze_btn).performClick();
        assertEquals("market://details?id=com.waze", started(Intent.ACTION_VIEW).getDataString());

        slide(a.findViewById(R.id.layout_my_work_arrived_slide_bar));
        // Sliding starts the end-trip screen with the same service id, starts the tracking service
        // and sets the backend status to START TRIP.
        assertEquals(1006, nextStarted(a, EndTripActivity.class).getIntExtra("serviceId", 0));
        assertTrue(services(false).contains(ScheduleTrackLocation.class.getName()));
        assertEquals("START TRIP", service(1006).get("status").getAsString());
    }

    @Test
    public void cancelDialogCallsTheChosenNumberAndClientCancelGoesHome() {
        signIn("012345678", "secret101");
        StartTripActivity a = open(StartTripActivity.class, new Intent(app, StartTripActivity.class).putExtra("serviceId", 1006));
        waitUntil(() -> texts(a.getWindow().getDecorView()).contains("Mony Heng"));
        a.findViewById(R.id.cancel_service).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the client's number and a customer service number. With no item picked,
        // the negative button calls the first.
        assertArrayEquals(new CharSequence[]{"017555666 (client)", "012 345678 (customer service)"}, shadowOf(choose).getItems());
        choose.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("tel:017555666", started(Intent.ACTION_DIAL).getDataString());

        a.findViewById(R.id.cancel_service).performClick();
        choose = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 1 calls customer service, with the space removed from the number in the tel
        // URI.
        shadowOf(choose).clickOnItem(1);
        choose.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("tel:012345678", started(Intent.ACTION_DIAL).getDataString());

        // A CANCELLED push while on this screen returns to MainActivity and finishes the pick-up
        // screen.
        push("alert_type", "CANCELLED", "title", "Ride", "body", "The client cancelled the ride");
        nextStarted(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void slideBarKeepsItsColoursWhenTheScreenIsMadeAgain() {
        signIn("012345678", "secret101");
        ActivityController<StartTripActivity> c = Robolectric.buildActivity(StartTripActivity.class,
                new Intent(app, StartTripActivity.class).putExtra("serviceId", 1006)).setup().recreate();
        FragmentManager fm = c.get().getSupportFragmentManager();
        int[] shown = new int[2];
        for (int i = 0; i < 2; i++) {
            // Pages are found by the "android:switcher:<pager id>:<position>" tag that
            // FragmentPagerAdapter gives them. Page 0 should be green_50 and page 1 green after
            // recreate().
            shown[i] = ((ColorDrawable) fm.findFragmentByTag("android:switcher:" + R.id.layout_my_work_arrived_slide_bar + ":" + i)
                    .getView().getBackground()).getColor();
        }
        c.pause().stop().destroy();
        assertArrayEquals(new int[]{ContextCompat.getColor(app, R.color.green_50), ContextCompat.getColor(app, R.color.green)}, shown);
    }

    @Test
    public void cancelBeforeTheTripLoadsAndRestartsKeepOneReceiverAndStatusListener() {
        signIn("012345678", "secret101");
        // The server is stopped so cancel is pressed before the trip has loaded.
        Server.stop();
        ActivityController<StartTripActivity> c = Robolectric.buildActivity(StartTripActivity.class,
                new Intent(app, StartTripActivity.class).putExtra("serviceId", 1006)).setup();
        c.get().findViewById(R.id.cancel_service).performClick();
        c.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
        // After two restarts one END TRIP opens exactly one wallet, so restarting adds no extra
        // status listener.
        assertEquals(1, wallets("END TRIP"));
        c.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(PFSFirebaseMessagingService.NOTIFICATION_SERVICE_CANCEL)).isEmpty());
        wallets("START TRIP");
        // After destroy, neither START TRIP nor END TRIP opens a wallet.
        assertEquals(0, wallets("END TRIP"));
    }

    /** Sets the trip's status in Firebase and counts the wallet screens opened for it. */
    private static int wallets(String status) {
        Constant.getDatabaseReference().child("services/101/status").setValue(status);
        idle();
        int n = 0;
        // Drains the whole started-activity queue and counts only wallet screens. An intent with
        // no component counts as 0.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            n += MyWalletActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? 1 : 0;
        }
        return n;
    }

    /** The location service of a driver at work. */
    static void online() {
        // Runs one start command of the location service with flags 0 and start id 1.
        Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
    }

    /** The service as the backend now holds it. */
    static JsonObject service(int id) throws IOException {
        // Reads the service through the API with the stored apiToken and returns
        // data.service_info. A network error comes out as IOException.
        return ServiceGenerator.createServiceLaravel(ServiceAPI.class, Utils.getUserData(RuntimeEnvironment.getApplication(), "apiToken"))
                .readService(id).execute().body().getAsJsonObject().getAsJsonObject("data").getAsJsonObject("service_info");
    }

    /** The next screen started with the given action (null: the next one). */
    static Intent started(String action) {
        // idle() runs before reading so screens started by queued work are included. With a null
        // action the next screen is returned, and null comes back when none matches.
        idle();
        Intent i;
        // The empty loop body only drains entries, so screens skipped here are gone for later
        // calls.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && action != null && !action.equals(i.getAction())) {
            // skip other screens
        }
        return i;
    }

    /** The services started (or stopped) since the last call. */
    static List<String> services(boolean stopped) {
        ShadowApplication s = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        // Each call empties the chosen queue. That is why RideEndTest calls services(true) before
        // sliding to forget earlier stops.
        for (Intent i; (i = stopped ? s.getNextStoppedService() : s.getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** Drags the slide bar from its resting page to the left one, as a finger would. */
    static void slide(ViewPager bar) {
        long t = SystemClock.uptimeMillis();
        // For a width of 1000 the finger goes down at x=100, moves in steps of 100 every 20 ms to
        // 900, and lifts at 200 ms. That is a rightward drag across 80% of the bar.
        float y = bar.getHeight() / 2f, w = bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
        for (int i = 1; i <= 8; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.1f + 0.1f * i), y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
        // Lets the page change and the work it triggers finish before the caller checks the
        // outcome.
        idle();
    }
}
