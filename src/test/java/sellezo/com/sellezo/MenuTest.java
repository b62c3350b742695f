/*
 * Checks the food order menu screen, loaded for an order ID with the client's details, and the
 * price helpers in Utils: ride prices rounded to hundreds with grouping commas, and food prices
 * with two decimals.
 */
package sellezo.com.sellezo;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.annotation.Config;

import sellezo.com.sellezo.utils.Utils;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

public class MenuTest extends AppTest {

    @Test
    @Config(qualifiers = "h720dp")
    public void menuListsItemsAndTotals() {
        signIn("098765432", "secret102");
        MenuActivity a = open(MenuActivity.class, new Intent(app, MenuActivity.class)
                .putExtra("orderId", 701).putExtra("clientName", "Bopha Lim").putExtra("clientPhone", "015111222"));
        // The order loads asynchronously; the total line shows up last, once the whole menu is
        // filled.
        waitUntil(() -> texts(a.getWindow().getDecorView()).contains("Total"));
        String shown = texts(a.getWindow().getDecorView());
        assertThat(shown, containsString("Client : Bopha Lim\nTel: 015111222"));
        assertThat(shown, containsString("Fried rice\nSize : L\nQuantity : 1\n3.50 $"));
        assertThat(shown, containsString("Iced coffee\nSugar : 50%\nIce : Less\nQuantity : 2\n3.00 $"));
        // 6.50 food + 1.00 service = 7.50; 10% tax is 0.75, so the total is 8.25.
        assertThat(shown, containsString("Food price : 6.50 $\nService price : 1.00 $\nTax(10%) : 0.75 $\nTotal : 8.25 $"));
    }

    @Test
    public void ridePricesRoundToHundredRielsAndFoodPricesShowCents() {
        // roundPrice goes to the nearest 100: 7950 becomes 8000, 1249 becomes 1200 and 1234567
        // becomes 1234600. priceFormatter adds the grouping commas.
        assertEquals("8,000", Utils.priceFormatter(Utils.roundPrice(7950)));
        assertEquals("1,200", Utils.priceFormatter(Utils.roundPrice(1249)));
        assertEquals("1,234,600", Utils.priceFormatter(Utils.roundPrice(1234567)));
        // The float sum 5.06 prints with two decimals, and a whole 7 prints as "7.00".
        assertEquals("5.06", Utils.formatDecimal(3.6f + 1.0f + 0.46f));
        assertEquals("7.00", Utils.formatDecimal(7));
    }
}
