/*
 * A main-thread Handler runs one self-rescheduling Runnable: each tick passes
 * LocationUpdatesService's newest fix, if any, to addToFirebase, which writes it remotely,
 * advances the stored childIndex and appends it to the local buffer. onStartCommand restarts the
 * loop and onDestroy stops it; clearTrackPoints empties the buffer but leaves childIndex as it is.
 */
package sellezo.com.sellezo.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellezo.com.sellezo.model.firebase.TosLocation;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;

/**
 * Records the driver's last location every Utils.intervalRecordLatlng seconds while a trip runs:
 * under Firebase services/<driverId>/locations/<childIndex> and in a buffer kept in the user data,
 * which readTrackPoints gives as a JSON array of {"latitude", "longitude"} points.
 */
public class ScheduleTrackLocation extends Service {
    private static final String TRACK_POINTS = "trackPoints";
    private static ScheduleTrackLocation instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRecord = new Runnable() {
        @Override
        public void run() {
            if (LocationUpdatesService.lastHistoryMyLocation != null) {
                addToFirebase(new TosLocation(LocationUpdatesService.lastHistoryMyLocation.getLatitude(),
                        LocationUpdatesService.lastHistoryMyLocation.getLongitude()), ScheduleTrackLocation.this);
            }
            // Rescheduled even when no fix exists yet; seconds become milliseconds in long
            // arithmetic, e.g. 5 gives 5000.
            mHandler.postDelayed(this, Utils.intervalRecordLatlng * 1000L);
        }
    };

    /**
     * Builds an object with new, apart from the one the system starts; its helpers still work
     * because they use only the Context passed in and stored user data.
     */
    public static synchronized ScheduleTrackLocation getInstance() {
        if (instance == null) {
            instance = new ScheduleTrackLocation();
        }
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps one chain; otherwise each extra start would add another loop and
        // multiply the writes.
        mHandler.removeCallbacks(mRecord);
        mHandler.post(mRecord);
        return START_STICKY;
    }

    /**
     * Writes the point at the next child index, then appends it to the local buffer.
     */
    public void addToFirebase(TosLocation location, Context context) {
        String sIndex = Utils.getUserData(context, "childIndex");
        // A missing index starts at 0; non-numeric text makes parseInt throw
        // NumberFormatException, which is not caught here.
        int index = sIndex == null ? 0 : Integer.parseInt(sIndex);
        Constant.getDatabaseReference().child("services").child(Utils.getUserData(context, Utils.driverId))
                .child("locations").child(String.valueOf(index)).setValue(location);
        // A stored "3" writes locations/3 and saves "4"; the counter is bumped without waiting for
        // the remote write to finish.
        Utils.saveUserData(context, "childIndex", String.valueOf(index + 1));
        try {
            // The whole buffer is reparsed and rewritten each tick; if it fails to parse, the
            // point is already in Firebase but missing locally.
            JSONArray points = new JSONArray(readTrackPoints(context));
            JSONObject point = new JSONObject();
            point.put("latitude", location.getLatitude());
            point.put("longitude", location.getLongitude());
            points.put(point);
            Utils.saveUserData(context, TRACK_POINTS, points.toString());
        } catch (JSONException e) {
            Log.e(e.getClass().getName(), e.getMessage() + "");
        }
    }

    public String readTrackPoints(Context context) {
        String points = Utils.getUserData(context, TRACK_POINTS);
        return points == null ? "[]" : points;
    }

    public void clearTrackPoints(Context context) {
        Utils.saveUserData(context, TRACK_POINTS, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRecord);
        super.onDestroy();
    }
}
