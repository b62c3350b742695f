/*
 * Checks the bottom bar on each of its four screens. Tapping another item finishes the current
 * screen and starts the matching one. The current item is selected, fully opaque, and ignores
 * taps.
 */
package sellezo.com.sellezo;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BottomBarTest extends AppTest {
    /**
     * ITEMS and SCREENS are parallel, so the item at a position opens the screen at the same
     * position.
     */
    private static final int[] ITEMS = {R.id.btm_nvg_bar_home_btn, R.id.btm_nvg_bar_mywallet_btn,
            R.id.btm_nvg_bar_help_btn, R.id.btm_nvg_bar_account_btn};
    private static final Class<?>[] SCREENS = {MainActivity.class, MyWalletActivity.class,
            HelpPageTabActivity.class, MyAccountActivity.class};

    @Test
    public void barOpensHomeWalletHelpAndAccountInPlaceOfTheCurrentScreen() {
        signIn("012345678", "secret101");
        Activity screen = open(MainActivity.class);
        // Visits Wallet, Help, Account and then Home again, following each started intent so that
        // the next tap lands on the new screen.
        for (int next : new int[]{1, 2, 3, 0}) {
            screen.findViewById(ITEMS[next]).performClick();
            assertTrue(screen.isFinishing());
            screen = follow(nextStarted(screen, SCREENS[next]));
        }
    }

    @Test
    public void eachScreenMarksItsOwnItemAndIgnoresTapsOnIt() {
        signIn("012345678", "secret101");
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(SCREENS[i].asSubclass(Activity.class));
            for (int j = 0; j < ITEMS.length; j++) {
                View item = screen.findViewById(ITEMS[j]);
                assertEquals(i == j, item.isSelected());
                assertEquals(i == j ? 1f : 0.5f, item.getAlpha(), 0f);
            }
            screen.findViewById(ITEMS[i]).performClick();
            assertFalse(screen.isFinishing());
        }
    }
}
