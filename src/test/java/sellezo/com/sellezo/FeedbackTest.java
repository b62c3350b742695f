/*
 * Drives the help feedback form end to end: three fields are typed, submit is clicked, and the
 * test polls until an alert with a title appears, whose title and message become the string under
 * test. dialog() consumes each alert it reports by dismissing it and resetting the shadow
 * registry, so consecutive send() calls each see only their own alert. fields() joins the three
 * field texts with "|", which lets one assertion check both the prefilled values and a cleared
 * form.
 */
package sellezo.com.sellezo;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTest {
    private HelpTosGoActivity form;

    /**
     * Returns null while no showing alert has a non-empty title, which keeps waitUntil polling;
     * once one is found the result is "title: message".
     */
    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence title = d == null || !d.isShowing() ? null : shadowOf(d).getTitle();
        if (title == null || title.length() == 0) {
            return null;
        }
        // Dismissing and resetting before returning stops the next send() from picking up this
        // same alert's text again.
        d.dismiss();
        ShadowAlertDialog.reset();
        return title + ": " + shadowOf(d).getMessage();
    }

    private String send(String name, String phone, String detail) {
        type(form, R.id.layout_help_tosgo_name, name);
        type(form, R.id.layout_help_phone, phone);
        type(form, R.id.layout_help_tosgo_detail, detail);
        form.findViewById(R.id.layout_help_tosgo_submit).performClick();
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        String[] shown = new String[1];
        waitUntil(() -> (shown[0] = dialog()) != null);
        return shown[0];
    }

    private String fields() {
        return ((TextView) form.findViewById(R.id.layout_help_tosgo_name)).getText() + "|"
                + ((TextView) form.findViewById(R.id.layout_help_phone)).getText() + "|"
                + ((TextView) form.findViewById(R.id.layout_help_tosgo_detail)).getText();
    }

    @Test
    public void feedbackIsSentAndFormOffersCallAndGuide() {
        signIn("012345678", "secret101");
        form = open(HelpTosGoActivity.class);
        assertEquals("Dara Sok|012345678|", fields());
        form.findViewById(R.id.user_guide).performClick();
        assertNotNull(nextStarted(form, UserGuideActivity.class));
        form.findViewById(R.id.layout_help_tosgo_lbcall).performClick();
        // The number chooser has a title but no message text, so the result ends right after the
        // colon.
        assertEquals("Choose a number to call: ", dialog());
        assertEquals("Success: Thank you. Your feedback has been sent.", send("Dara Sok", "012345678", "The map froze."));
        // After a successful send the form is cleared, so the three empty fields give "||".
        assertEquals("||", fields());
    }

    @Test
    public void feedbackChecksEachFieldAndReportsARefusedCall() {
        signIn("012345678", "secret101");
        form = open(HelpTosGoActivity.class);
        assertEquals("Oop!: Please enter your name.", send("", "012345678", "x"));
        assertEquals("Oop!: Invalid phone number.", send("Dara", "12345", "x"));
        assertEquals("Oop!: Please leave us a comment.", send("Dara", "012345678", ""));
        // Overwriting the stored password before the fourth send makes the submission come back
        // refused. After any failed send the typed values stay in the fields, as the last line
        // checks.
        Utils.saveUserData(app, "userPassword", "wrong");
        assertEquals("Oop!: Forbidden", send("Dara", "012345678", "x"));
        assertEquals("Dara|012345678|x", fields());
    }
}
