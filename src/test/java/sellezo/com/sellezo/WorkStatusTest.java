package sellezo.com.sellezo;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.LocationUpdatesTest.firebase;

public class WorkStatusTest extends AppTest {
    @Test
    public void showsSignInStatusAndTapsGoOfflineAndBackOnlineWhereMapFollows() {
        signIn("012345678", "secret101");
        RidePickUpTest.online();
        MyWorkActivity work = open(MyWorkActivity.class);
        fix(11.55, 104.92);
        assertEquals(1L, ((Map<?, ?>) firebase("drivers/101")).get("on_line_status"));
        assertEquals("I am working", text(work, R.id.header_title));
        assertEquals("11.55,104.92", at(work.mMap.getCameraPosition().target));

        work.findViewById(R.id.layout_my_work_online_status).performClick();
        waitUntil(() -> "0".equals(Utils.getUserData(app, "isOnline")));
        assertEquals("Offline", text(work, R.id.layout_my_work_online_status));
        assertEquals("I am resting", text(work, R.id.header_title));
        assertEquals(View.VISIBLE, work.findViewById(R.id.maps_grey_background_view).getVisibility());
        assertEquals(0L, ((Map<?, ?>) firebase("drivers/101")).get("on_line_status"));
        assertEquals(0, held("drivers", "user_id", "101").get("is_online").getAsInt());
        assertEquals(11.55, held("drivers", "user_id", "101").get("lat").getAsDouble(), 0);
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        shadowOf(app).clearStartedServices();
        work.findViewById(R.id.layout_my_work_online_status).performClick();
        waitUntil(() -> "1".equals(Utils.getUserData(app, "isOnline")));
        assertEquals("Online", text(work, R.id.layout_my_work_online_status));
        assertEquals("I am working", text(work, R.id.header_title));
        assertEquals(1, held("drivers", "user_id", "101").get("is_online").getAsInt());
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        fix(11.56, 104.93);
        assertEquals(1L, ((Map<?, ?>) firebase("drivers/101")).get("on_line_status"));
        assertEquals("I am working", text(open(MyWorkActivity.class), R.id.header_title));
    }

    @Test
    public void tapAsksTheOppositeOfFirebaseStatusAndBusyIsRefused() {
        signIn("012345678", "secret101");
        MyWorkActivity work = open(MyWorkActivity.class);
        Constant.getDatabaseReference().child("drivers/101/on_line_status").setValue(0);
        idle();
        assertEquals("Offline", text(work, R.id.layout_my_work_online_status));
        shadowOf(app).clearStartedServices();
        work.findViewById(R.id.layout_my_work_online_status).performClick();
        waitUntil(() -> "Online".equals(text(work, R.id.layout_my_work_online_status)));
        assertEquals("1", Utils.getUserData(app, "isOnline"));
        assertEquals(1, held("drivers", "user_id", "101").get("is_online").getAsInt());
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Constant.getDatabaseReference().child("drivers/101/on_line_status").setValue(2);
        idle();
        assertEquals("I am on a trip", text(work, R.id.header_title));
        work.findViewById(R.id.layout_my_work_online_status).performClick();
        idle();
        assertEquals("You have a trip in progress.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("1", Utils.getUserData(app, "isOnline"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    static String text(MyWorkActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row the backend stand-in now holds in one of its tables. */
    static JsonObject held(String table, String key, String value) {
        try {
            Field f = Server.class.getDeclaredField(table);
            f.setAccessible(true);
            synchronized (Server.start()) {
                for (JsonElement e : (JsonArray) f.get(Server.start())) {
                    if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                        return e.getAsJsonObject().deepCopy();
                    }
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
