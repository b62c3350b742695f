package sellezo.com.sellezo;

import android.content.Intent;

import org.junit.Test;

import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTest {
    @Test
    public void withoutAccountStartOpensSignInInKhmer() {
        LoadingActivity loading = open(LoadingActivity.class);
        Intent next = nextStarted(loading, LoginActivity.class);
        assertNotNull(next);
        assertEquals("kh", Utils.getUserData(app, "currentLanuage"));
    }

    @Test
    public void withStoredAccountStartSignsInAndOpensHome() {
        Utils.saveUserData(app, "userName", "012345678");
        Utils.saveUserData(app, "userPassword", "secret101");
        LoadingActivity loading = open(LoadingActivity.class);
        nextStarted(loading, MainActivity.class);
        assertEquals("101", Utils.getUserData(app, "driverId"));
    }
}
