/*
 * Drives the account screen against seeded drivers: what it shows, the hidden balance for one
 * driver type, the language switch, logging out and the links. Each test signs in through the real
 * login first. It then opens the screen and waits on its visible text or on the activities it
 * starts.
 */
package sellezo.com.sellezo;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    @Test
    public void accountShowsNamePhoneVersionAndBalance() {
        signIn("012345678", "secret101");
        MyAccountActivity account = open(MyAccountActivity.class);
        // The expected text is the screen's visible TextViews in tree order, each followed by a
        // newline, so a change in layout order breaks this check.
        shows(account, "Dara Sok\n012345678\nRemaining balance (50,000riels)\nLanguage / ភាសា\nTerms of service\nPrivacy policy\nLog out\n1.0\n");
    }

    @Test
    public void motoDubDriverSeesNoBalance() {
        // This seeded account must have both its balance row and the line view hidden.
        signIn("098765432", "secret102");
        MyAccountActivity account = open(MyAccountActivity.class);
        assertEquals(View.GONE, account.findViewById(R.id.show_balance).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.line).getVisibility());
    }

    @Test
    public void languageChoiceIsStoredAndTheScreenRebuiltInIt() {
        signIn("012345678", "secret101");
        MyAccountActivity account = open(MyAccountActivity.class);
        // Position 0 of the language dialog picks Khmer and position 1 picks English. Each choice
        // stores a code under currentLanuage and rebuilds the screen.
        account = choose(account, 0);
        assertEquals("kh", Utils.getUserData(app, "currentLanuage"));
        shows(account, "សមតុល្យនៅសល់ (50,000រៀល)");
        shows(account, "\nចាកចេញ\n");
        account = choose(account, 1);
        assertEquals("en", Utils.getUserData(app, "currentLanuage"));
        shows(account, "Remaining balance (50,000riels)");
        shows(account, "\nLog out\n");
    }

    @Test
    public void logoutClearsTheDriverStopsUpdatesAndOpensSignInOnlyWhenTheServerAgrees() {
        signIn("012345678", "secret101");
        // A changed stored password makes the server refuse the logout, so the error dialog must
        // appear and the stored phone must remain.
        Utils.saveUserData(app, "userPassword", "changed");
        logout(open(MyAccountActivity.class));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Oop!"));
        assertEquals("012345678", Utils.getUserData(app, "userName"));
        // Once the password is correct again, logout opens sign-in, finishes the screen, empties
        // the stored driver fields and stops the location service.
        Utils.saveUserData(app, "userPassword", "secret101");
        MyAccountActivity account = logout(open(MyAccountActivity.class));
        nextStarted(account, LoginActivity.class);
        assertTrue(account.isFinishing());
        for (String key : new String[]{"userName", "userPassword", "firstName", "lastName", "driver_type", "userPhotoUrl"}) {
            assertEquals("", Utils.getUserData(app, key));
        }
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void linksOpenTermsAndPrivacyAndBackGoesHome() {
        signIn("012345678", "secret101");
        MyAccountActivity account = open(MyAccountActivity.class);
        account.findViewById(R.id.layout_account_tearm_of_service).performClick();
        nextStarted(account, TeamOfServiceActivity.class);
        account.findViewById(R.id.layout_account_privacy_policy).performClick();
        nextStarted(account, PrivacyPolicyActivity.class);
        account.findViewById(R.id.layout_account_back_icon).performClick();
        nextStarted(account, MainActivity.class);
        assertTrue(account.isFinishing());
    }

    /**
     * This waits instead of checking once, because text from network answers can arrive after the
     * screen opens.
     */
    private static void shows(Activity a, String text) {
        waitUntil(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    private static MyAccountActivity logout(MyAccountActivity account) {
        account.findViewById(R.id.layout_account_logout).performClick();
        // The confirm dialog is the newest one. Its positive button starts the logout, and idle
        // lets the main looper run the work the click posted.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("You want logout?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return account;
    }

    private static MyAccountActivity choose(MyAccountActivity account, int language) {
        account.findViewById(R.id.layout_language).performClick();
        // The row click goes through the dialog list's shadow, just as a tap on that row would.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(language);
        idle();
        // The old instance must be destroyed. The rebuilt screen is then found among the resumed
        // activities, because the controller still holds the old one.
        assertTrue(account.isDestroyed());
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a instanceof MyAccountActivity) {
                return (MyAccountActivity) a;
            }
        }
        throw new AssertionError("not rebuilt");
    }
}
