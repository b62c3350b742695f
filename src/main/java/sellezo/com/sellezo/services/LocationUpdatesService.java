/*
 * onCreate fetches the location and notification managers and, on Android 8.0 and later, creates
 * the low-importance channel the notification uses. Each start goes foreground and re-registers
 * with GPS; each fix updates the shared static location, upserts the driver with the current
 * workingStatus and refreshes the notification. onDestroy undoes registration, flag and foreground
 * state; ScheduleTrackLocation reads the static fix.
 */
package sellezo.com.sellezo.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.utils.Utils;

/**
 * Foreground service that asks the GPS provider for fixes every requestInterval ms, keeps the
 * newest in lastHistoryMyLocation and writes it to the driver's Firebase node.
 */
public class LocationUpdatesService extends Service implements LocationListener {
    private static final String CHANNEL_ID = "location_updates";
    /**
     * The same id is used by startForeground and notify, so each fix replaces the ongoing
     * notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 12345678;

    /**
     * Null until the first fix arrives after process start.
     */
    public static Location lastHistoryMyLocation;
    public static int workingStatus;
    /**
     * Read only when registering, so a new value takes effect at the next start of the service.
     */
    public static long requestInterval = Utils.UPDATE_INTERVAL;

    private LocationManager mLocationManager;
    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Each start (re)registers for updates at the current requestInterval.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, getNotification());
        mLocationManager.removeUpdates(this);
        // minDistance 0 lets time alone drive updates; the call throws SecurityException without
        // location permission.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, requestInterval, 0, this);
        Utils.setRequestingLocationUpdates(this, true);
        // After a kill the system may restart the service with a null intent, which is never read
        // here.
        return START_STICKY;
    }

    private Notification getNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(Utils.getLocationTitle(this))
                .setContentText(Utils.getLocationText(lastHistoryMyLocation))
                .setOngoing(true)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastHistoryMyLocation = location;
        Utils.upsertDriver(this, workingStatus, location.getLatitude(), location.getLongitude());
        mNotificationManager.notify(NOTIFICATION_ID, getNotification());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(this);
        Utils.setRequestingLocationUpdates(this, false);
        stopForeground(true);
        super.onDestroy();
    }
}
