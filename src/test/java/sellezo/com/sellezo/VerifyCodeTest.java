/*
 * Tests the SMS code keypad and holds helpers that other tests use. A static handler on the
 * "server" logger captures each sent code by phone into SMS. enter presses digit keys, back
 * returns a finished screen's result, and shows waits for an error dialog and closes it. One test
 * signs in an unverified driver, enters a wrong code and then the right one, and checks he ends up
 * online. The other resends a code and verifies with it.
 */
package sellezo.com.sellezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.WorkStatusTest.held;

public class VerifyCodeTest extends AppTest {
    /** Newest SMS code the server sent, by phone. */
    static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final Logger SERVER = Logger.getLogger("server");
    private static final int[] KEYS = {R.id.layout_verify_code_key0, R.id.layout_verify_code_key1,
            R.id.layout_verify_code_key2, R.id.layout_verify_code_key3, R.id.layout_verify_code_key4,
            R.id.layout_verify_code_key5, R.id.layout_verify_code_key6, R.id.layout_verify_code_key7,
            R.id.layout_verify_code_key8, R.id.layout_verify_code_key9};

    static {
        // Registered when the class loads, which is why SignUpTest touches SMS before any code is
        // sent.
        SERVER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                // A message that ends in a four-digit code stores that code under the phone, so
                // "SMS to 011223344: ... 1234" maps 011223344 to 1234; a later message for the
                // same phone replaces it.
                Matcher m = Pattern.compile("SMS to (\\d+): .* (\\d{4})$").matcher(r.getMessage());
                if (m.find()) {
                    SMS.put(m.group(1), m.group(2));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    static void enter(Activity verify, String code) {
        for (char c : code.toCharArray()) {
            // Each character selects KEYS[c - '0'], so only the digits 0 to 9 are accepted.
            verify.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void back(Activity to, Intent request, Activity done) {
        // The result is read only after the screen finishes, because it is set before finishing.
        waitUntil(done::isFinishing);
        shadowOf(to).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Waits for the error dialog with this message, then closes it. */
    static void shows(String message) {
        try {
            // On timeout this asserts equality instead, so a failure shows the expected and the
            // actual message rather than "timed out".
            waitUntil(() -> message.equals(error()));
        } catch (AssertionError e) {
            assertEquals(message, error());
        }
        // Dismissing the dialog keeps a later shows from matching the same dialog while it still
        // shows.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private static String error() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when there is no dialog or the latest one is closed.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    @Test
    public void unverifiedDriverGetsKeypadAndItsCodeVerifiesHim() {
        Utils.saveUserData(app, "currentLanuage", "en");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_layout_input_phone, "011223344");
        type(login, R.id.login_layout_input_password, "secret103");
        login.findViewById(R.id.login_layout_btn_signin).performClick();
        Intent i = nextStarted(login, VerifyCodeActivity.class);
        assertEquals("signup", i.getStringExtra("verifyType"));
        assertEquals(103, i.getIntExtra("userId", 0));
        VerifyCodeActivity verify = follow(i);
        // A stray 9 followed by the back key must leave the keypad empty before the four-digit
        // entries.
        enter(verify, "9");
        verify.findViewById(R.id.layout_verify_code_key_back).performClick();
        String code = SMS.get("011223344");
        // The wrong code always differs from the sent one: "0000", or "1111" when the sent code is
        // "0000".
        enter(verify, code.equals("0000") ? "1111" : "0000");
        shows("The verification code is not correct.");
        enter(verify, code);
        waitUntil(verify::isFinishing);
        assertEquals("103", shadowOf(verify).getResultIntent().getStringExtra("userId"));
        back(login, i, verify);
        nextStarted(login, MainActivity.class);
        // The drivers record with user_id 103, as held returns it, must be online after sign-in.
        assertEquals(1, held("drivers", "user_id", "103").get("is_online").getAsInt());
    }

    @Test
    public void wrongCodeIsRefusedAndClearedThenResentCodeVerifies() {
        Intent i = new Intent(app, VerifyCodeActivity.class).putExtra("verifyType", "signup")
                .putExtra("userId", 103).putExtra("userLogin", "011223344")
                .putExtra("userPhone", "011223344").putExtra("userPassword", "secret103");
        VerifyCodeActivity verify = open(VerifyCodeActivity.class, i);
        // The old code is dropped so the wait below sees only the resent one.
        SMS.remove("011223344");
        verify.findViewById(R.id.layout_verify_code_resend).performClick();
        waitUntil(() -> SMS.containsKey("011223344"));
        String code = SMS.get("011223344");
        // Only the first digit is changed, raised by one modulo 10: "4821" becomes "5821" and
        // "9821" becomes "0821".
        enter(verify, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        shows("The verification code is not correct.");
        enter(verify, code);
        waitUntil(verify::isFinishing);
        assertEquals("success", shadowOf(verify).getResultIntent().getStringExtra("message"));
    }
}
