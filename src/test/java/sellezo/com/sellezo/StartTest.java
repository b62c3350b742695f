/*
 * Checks the three ways the loading screen can start. With no stored account it opens sign-in and
 * stores Khmer as the language. With stored credentials it signs in and opens home. With GPS off
 * it asks for location settings and finishes when that request is cancelled.
 */
package sellezo.com.sellezo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void withoutAccountStartOpensSignInInKhmer() {
        LoadingActivity loading = open(LoadingActivity.class);
        Intent next = nextStarted(loading, LoginActivity.class);
        assertNotNull(next);
        // No language is stored before this test, so the loading screen stores "kh".
        assertEquals("kh", Utils.getUserData(app, "currentLanuage"));
        LoginActivity login = follow(next);
        // The sign-in button shows its Khmer label, which proves the stored language was applied.
        assertEquals("ចូលគណនី", ((TextView) login.findViewById(R.id.login_layout_btn_signin)).getText().toString());
    }

    @Test
    public void withStoredAccountStartSignsInAndOpensHome() {
        // These are seeded driver 101's credentials, so home opens and driverId becomes "101".
        Utils.saveUserData(app, "userName", "012345678");
        Utils.saveUserData(app, "userPassword", "secret101");
        LoadingActivity loading = open(LoadingActivity.class);
        nextStarted(loading, MainActivity.class);
        assertEquals("101", Utils.getUserData(app, "driverId"));
    }

    @Test
    public void withGpsOffStartAsksForLocationSettingsAndLeavesWhenRefused() {
        // This overrides the GPS provider that AppTest turns on.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoadingActivity loading = open(LoadingActivity.class);
        // The settings screen is opened for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult asked = shadowOf(loading).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        // A cancelled result from settings must make the loading screen finish.
        shadowOf(loading).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(loading.isFinishing());
    }
}
