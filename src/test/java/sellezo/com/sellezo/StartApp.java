/*
 * Launches the app from the loading screen with no assertions and prints each screen the app goes
 * to. It starts the server, creates every content provider the manifest declares, turns GPS on,
 * and builds the launcher screen. It then loops on the main looper, grants fine location each time
 * a new permission request appears, and builds and prints each activity the current screen starts.
 * The loop ends after five seconds pass with no new screen, and then the server stops.
 */
package sellezo.com.sellezo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (README: "Start the app"): the backend stand-in, the manifest's
 * providers, then the launcher; it follows each screen the app opens and prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The providers come from the package info, so each one is created with its declared
        // ProviderInfo and authority.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        print(screen);
        // Holds the last request answered, so a request still pending on a later pass is not
        // answered twice.
        Object answered = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 5000) {
            shadowOf(Looper.getMainLooper()).idle();
            Object asked = shadowOf(screen).getLastRequestedPermission();
            // The comparison is by identity, so a new request object counts as a new request.
            if (asked != null && asked != answered) {
                // The driver allows location when the app asks.
                answered = asked;
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents with no component, such as settings actions, are not followed.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                print(screen);
                // Each new screen restarts the five-second quiet period.
                quietSince = System.currentTimeMillis();
            }
            // The sleep gives the app's background threads time to run between passes of the
            // looper.
            Thread.sleep(50);
        }
        Server.stop();
    }

    private static void print(Activity screen) {
        // Idling first lets text updates that have been posted show before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(AppTest.texts(screen.getWindow().getDecorView()));
    }
}
