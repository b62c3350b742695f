/*
 * Exercises the driver home screen: the header text, resuming an open trip after a delay,
 * uploading a profile photo from the gallery, the dialogs and settings saved at startup, closing
 * dialogs when the screen is destroyed, the vehicle type label, and which trips get resumed.
 * later() advances the paused main looper by the given milliseconds so that delayed posts run.
 * dialog() returns the first showing dialog whose rendered text contains a fragment, or null.
 */
package sellezo.com.sellezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;

import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.api.UserAPI;
import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    @Test
    public void homeShowsTheDriverAndResumesHisAcceptedTrip() {
        signIn("077889900", "secret104");
        MainActivity main = open(MainActivity.class);
        // startsWith is used because the container's text goes on past these lines.
        assertTrue(texts(main.findViewById(R.id.layout_main_container))
                .startsWith("104 | Rithy Meas\n077889900\nTaxi Classic\nStart work\n"));
        // The trip is resumed from a delayed post, so the looper is moved on 2000 ms before the
        // started intent is read.
        later(2000);
        assertEquals(1003, nextStarted(main, StartTripActivity.class).getIntExtra("serviceId", 0));
    }

    @Test
    public void photoPickedFromTheGalleryIsUploadedShownAndStored() throws Exception {
        signIn("012345678", "secret101");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.main_layout_user_icon).performClick();
        // The user icon opens a popup; its gallery entry starts ViewImageActivity for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_choose_image_galaray).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ViewImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        ViewImageActivity view = open(ViewImageActivity.class, pick.intent);
        IntentForResult gallery = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real 40x30 JPEG is registered under a content URI. Decoding the picked image then
        // yields a bitmap 40 pixels wide, which is what the wait checks for.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        // Results are passed on by hand: the gallery result goes to the image screen, and that
        // screen's result code and intent go back to the home screen.
        shadowOf(view).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(main).receiveResult(pick.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        ImageView icon = main.findViewById(R.id.main_layout_user_icon);
        // Each poll moves the looper on 100 ms, so the delayed upload and image callbacks get to
        // run.
        waitUntil(() -> {
            later(100);
            Drawable d = icon.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
        });
        // The stored photo URL is the API base URL plus the upload path the server returned.
        assertEquals(ServiceGenerator.API_BASE_URL + "uploads/driver-101-1.jpg", Utils.getUserData(app, "userPhotoUrl"));
    }

    @Test
    public void openingShowsNewsStoresConfigAndOffersTheNewerVersion() {
        signIn("012345678", "secret101");
        MainActivity main = open(MainActivity.class);
        // All three must hold: the update dialog, the news dialog, and the top-up alert setting,
        // which shows the startup config has been saved.
        waitUntil(() -> dialog("Version 1.1.0 is available") != null && dialog("keep your phone charged") != null
                && Utils.getUserData(app, "alert_topup_balance") != null);
        assertEquals("10000", Utils.getUserData(app, "min_deposit"));
        assertEquals("20000", Utils.getUserData(app, "alert_topup_balance"));
        ((AlertDialog) dialog("Version 1.1.0")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store;
        // Skips any other intents started earlier until it finds the one opening the store page.
        // If the queue runs out, the null intent ends the test with an exception.
        do {
            store = shadowOf(main).getNextStartedActivity();
        } while (!"market://details?id=sellezo.com.sellezo".equals(String.valueOf(store.getData())));
    }

    @Test
    public void leavingHomeClosesTheNewsDialog() {
        signIn("012345678", "secret101");
        // buildActivity is used instead of open() so the controller stays at hand to drive the
        // screen through pause, stop and destroy.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> dialog("keep your phone charged") != null);
        Dialog news = dialog("keep your phone charged");
        // After the screen is torn down, the news dialog must no longer be showing.
        home.pause().stop().destroy();
        assertFalse(news.isShowing());
    }

    @Test
    public void vehicleLabelFollowsTheStoredType() {
        // English is set so the labels can be compared as English text.
        Utils.saveUserData(app, "currentLanuage", "en");
        String[][] cases = {{"TUK_TUK_IN", "Tuk Tuk Rickshaw"}, {"TUK TUK", "Tuk Tuk Khmer"}, {"TAXI", "Taxi Classic"},
                {"TAXI_SUV", "Taxi SUV"}, {"MOTO_DUB", "Moto Dub"}, {null, "Moto Dub"}};
        for (String[] c : cases) {
            Utils.saveUserData(app, "driver_type", c[0]);
            // A new screen is opened for each case after the type is saved, so each label comes
            // from the stored value.
            TextView label = open(MainActivity.class).findViewById(R.id.main_layout_user_type);
            assertEquals(c[1], label.getText().toString());
        }
    }

    @Test
    public void onlyAnUnfinishedNewestTripIsResumedOnTheScreenForItsType() throws Exception {
        signIn("012345678", "secret101");
        MainActivity main = open(MainActivity.class);
        // The delayed resume check gets 2000 ms of looper time plus one real second for network
        // replies.
        later(2000);
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // For this driver every started intent must lack a component, meaning no trip screen was
        // resumed.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
        signIn("098765432", "secret102");
        // Service 2001 is set back to ACCEPTED straight through the API, so this driver's newest
        // trip is unfinished. It must then be resumed on the food pick-up screen.
        assertTrue(ServiceGenerator.createServiceLaravel(UserAPI.class, Utils.getUserData(app, "apiToken"))
                .updateServiceLaravel(2001, Collections.singletonMap("status", "ACCEPTED")).execute().isSuccessful());
        main = open(MainActivity.class);
        later(2000);
        assertEquals(2001, nextStarted(main, MotoDobStartTripActivity.class).getIntExtra("serviceId", 0));
    }

    /**
     * Runs every main-looper task that falls due within ms of simulated time.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Searches only dialogs that are still showing; returns null when none contains the text.
     */
    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }
}
