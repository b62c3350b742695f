/*
 * Drives the Firebase messaging service under Robolectric and checks how the app reacts to each
 * kind of incoming push. Each test builds the service with an intent whose string extras stand for
 * the message payload. It then reads Robolectric's records of the app: activities asked to start,
 * notifications with their channels and tap targets, broadcasts sent and services started. push()
 * is the entry point for every message. started(), notification(), channel(), opens() and
 * broadcast() read those records back. Stored user data is set before pushing, because a ride
 * request only opens its screen when driver data is stored.
 */
package sellezo.com.sellezo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import sellezo.com.sellezo.firebasecloudmessaging.PFSFirebaseMessagingService;
import sellezo.com.sellezo.model.firebase.NotificationTosEat;
import sellezo.com.sellezo.model.firebase.NotificationTosGo;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.WorkStatusTest.held;

public class PushTest extends AppTest {
    /**
     * Ride request payload of type TOSGO with service id 1001 and client id 501, which the first
     * test reads back from the parsed extra.
     */
    static final String GO_1001 = "{\"type\":\"TOSGO\",\"service_id\":1001,\"client_id\":501,\"origin_lat\":11.5696,\"origin_long\":104.9211}";
    /**
     * Food order payload of type TOSEAT whose store_info latitude, 11.5564, is checked after
     * parsing.
     */
    static final String EAT_2001 = "{\"type\":\"TOSEAT\",\"id\":2001,\"store_info\":{\"lat\":11.5564,\"lng\":104.9282}}";

    @Test
    public void newTokenIsStoredAndSentAndRideRequestOpensItsScreen() {
        signIn("012345678", "secret101");
        // An intent with ACTION_NEW_TOKEN and a "token" extra makes the service take the new-token
        // path. startCommand(0, 1) runs it with flags 0 and start id 1.
        Robolectric.buildService(PFSFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra("token", "token-77")).create().startCommand(0, 1);
        assertEquals("token-77", Utils.getUserData(app, "notificationTokenId"));
        // The token reaches the backend asynchronously, so the test polls the stored driver row.
        // The expected value keeps its quotes because the stored field is compared through its
        // toString form.
        waitUntil(() -> "\"token-77\"".equals(held("drivers", "user_id", "101").get("device_token").toString()));

        push("service_info", GO_1001);
        // started() throws away any other screens queued before the request screen.
        Intent request = started(ReceiveMultipleServiceActivity.class);
        assertEquals("TOSGO", request.getStringExtra("serviceType"));
        // The JSON payload arrives on the request screen as a serializable NotificationTosGo, not
        // as raw text.
        NotificationTosGo go = (NotificationTosGo) request.getSerializableExtra("notification_service");
        assertEquals(1001, go.getServiceId());
        assertEquals(501, go.getClientId());
    }

    @Test
    public void requestsAreRoutedByTypeAndRideRequestsNeedASignedInDriver() {
        push("service_info", GO_1001);
        // No driver data is stored yet, so the same TOSGO push starts no request screen.
        assertNull(started(ReceiveMultipleServiceActivity.class));
        // Storing these three keys, even all with the same value, is enough for the next TOSGO
        // push to open the request screen.
        for (String key : new String[]{"driverId", "userName", "userPassword"}) {
            Utils.saveUserData(app, key, "012345678");
        }
        push("service_info", GO_1001);
        assertEquals("TOSGO", started(ReceiveMultipleServiceActivity.class).getStringExtra("serviceType"));
        // A type other than TOSGO or TOSEAT opens no request screen.
        push("service_info", "{\"type\":\"TOSPAY\",\"id\":9}");
        assertNull(started(ReceiveMultipleServiceActivity.class));
        push("service_info", EAT_2001);
        Intent request = started(ReceiveMultipleServiceActivity.class);
        assertEquals("TOSEAT", request.getStringExtra("serviceType"));
        // A delta of 0 makes this an exact match on the store latitude.
        assertEquals(11.5564, ((NotificationTosEat) request.getSerializableExtra("notification_service")).getStoreInfo().getLat(), 0);
        push("alert_type", "ServiceAlreadyGet", "service_info", GO_1001);
        // An alert of type ServiceAlreadyGet that carries service_info sends the accept-late
        // broadcast, addressed to the app's own package.
        assertEquals(app.getPackageName(), broadcast(PFSFirebaseMessagingService.NOTIFICATION_SERVICE_ACCEPT_LATE).getPackage());
    }

    @Test
    public void alertsAndDataMessagesMakeNotificationsAndBroadcasts() {
        // A CANCELLED alert both posts a notification and sends the cancel broadcast, whose extra
        // carries the alert type.
        push("alert_type", "CANCELLED", "title", "Trip cancelled", "body", "The client cancelled.");
        assertEquals("Trip cancelled", shadowOf(notification()).getContentTitle());
        assertEquals(MyWalletActivity.class.getName(), opens());
        assertEquals("CANCELLED", broadcast(PFSFirebaseMessagingService.NOTIFICATION_SERVICE_CANCEL).getStringExtra("notification_service"));

        push("alert_type", "TOPUP", "title", "Top-up", "body", "10000 added.");
        assertEquals("10000 added.", shadowOf(notification()).getContentText());
        assertEquals(MainActivity.class.getName(), opens());
        // The sound is checked by turning the last segment of the channel's sound URI into a
        // resource id and then into its resource name.
        assertEquals("chhanel01", channel().getId());
        assertEquals("sellezo.com.sellezo:raw/simple_beep",
                app.getResources().getResourceName(Integer.parseInt(channel().getSound().getLastPathSegment())));

        push("alert_type", "CANCELLED_ITEM", "title", "Order changed", "body", "Iced coffee removed");
        assertEquals(MainActivity.class.getName(), opens());
        assertEquals("Iced coffee removed", broadcast(PFSFirebaseMessagingService.NOTIFICATION_UPDATE_MENU).getStringExtra("notification_service"));

        // A "data" extra holds the same fields as one JSON object. Here OFFLINE opens the work
        // screen and posts on a different channel from TOPUP.
        push("data", "{\"title\":\"Offline\",\"body\":\"You were set offline.\",\"alert_type\":\"OFFLINE\"}");
        assertEquals("You were set offline.", shadowOf(notification()).getContentText());
        assertEquals(MyWorkActivity.class.getName(), opens());
        assertEquals("channel02", channel().getId());
        push("data", "{\"title\":\"News\",\"body\":\"Read the news.\",\"alert_type\":\"NEWS\"}");
        assertEquals(MainActivity.class.getName(), opens());

        // A location is recorded and the started-service queue is emptied first, so the next
        // started service is the one the WAKEUP push causes.
        LocationUpdatesService.lastHistoryMyLocation = new Location("gps");
        shadowOf(app).clearStartedServices();
        push("alert_type", "WAKEUP");
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        push("alert_type", "ServiceAlreadyGet");
        assertNull(shadowOf(app).getNextStartedService());
        // Only two broadcasts arrive in this whole test, from CANCELLED and CANCELLED_ITEM. So
        // TOPUP, the data pushes, WAKEUP and a ServiceAlreadyGet without service_info send none.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    /**
     * Takes extras as key/value pairs, so ("alert_type", "WAKEUP") becomes one extra. An odd count
     * throws on data[i + 1]. Every call builds a fresh service instance, then calls idle() before
     * the checks run.
     */
    static void push(String... data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PFSFirebaseMessagingService.class);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(PFSFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** The next screen of that type the app asked to start, if any. */
    static Intent started(Class<?> type) {
        Intent i;
        // Draws from Robolectric's started-activity queue, so each call uses up the entries it
        // skips. A later call cannot find them, and null comes back once the queue is empty.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    private Notification notification() {
        // Reads the notification posted under id 1. The tests check it right after each push, so
        // it is the one that push posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The channel the newest notification is posted to, as the phone holds it. */
    private NotificationChannel channel() {
        // Looks up, in the notification manager, the channel whose id the current notification
        // names.
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification().getChannelId());
    }

    private String opens() {
        // Reads the intents saved in the notification's content PendingIntent. The last one is the
        // screen shown on top when it is tapped.
        Intent[] intents = shadowOf(notification().contentIntent).getSavedIntents();
        return intents[intents.length - 1].getComponent().getClassName();
    }

    private Intent broadcast(String action) {
        // Looks only at the newest broadcast and fails if its action differs. A later unrelated
        // broadcast therefore breaks the check, and an empty list throws.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        return last;
    }
}
