package sellezo.com.sellezo;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.api.UserAPI;
import sellezo.com.sellezo.model.request.QueryRequestModel;
import sellezo.com.sellezo.utils.Utils;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {
    private MyWalletActivity wallet;
    private ListView rows;

    private void openHistory(String phone, String password, String summary) {
        signIn(phone, password);
        wallet = open(MyWalletActivity.class);
        waitUntil(() -> texts(wallet.getWindow().getDecorView()).contains(summary));
        ((TabLayout) wallet.findViewById(R.id.tabs)).getTabAt(1).select();
        rows = wallet.findViewById(R.id.list_item);
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals(1, ((ViewPager) wallet.findViewById(R.id.my_wallet_viewpager)).getCurrentItem());
    }

    private String row(int i) {
        View v = rows.getAdapter().getView(i, null, rows);
        return ((TextView) v.findViewById(R.id.text1)).getText() + "\n" + ((TextView) v.findViewById(R.id.text2)).getText();
    }

    private String tap(int i) {
        shadowOf(wallet).clearNextStartedActivities();
        rows.performItemClick(null, i, i);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The wallet page at the position, its view made again as on a return from the back stack. */
    private Fragment remade(int position) {
        FragmentManager fm = wallet.getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.my_wallet_viewpager + ":" + position);
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        return page;
    }

    private static String ratings(Fragment summary) {
        TextView count = summary.getView().findViewById(R.id.rating_total_num);
        return count == null ? null : count.getText().toString();
    }

    @Test
    public void walletSummarisesNewestTripAndHistoryRowOpensIt() {
        openHistory("012345678", "secret101", "6,000 riels");
        String shown = texts(wallet.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Total fee: 7,600 riels\nTrip service fee: 604 riels"));
        assertTrue(texts(rows.getChildAt(0)).startsWith("Order No. 1005\nCompleted\n"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(1005, nextStarted(wallet, MyWalletCompleteDetailActivity.class).getIntExtra("serviceId", 0));
    }

    @Test
    public void motoDubWalletShowsOrderBillAndFoodTrips() throws IOException {
        openHistory("098765432", "secret102", "4.40 $");
        String shown = texts(wallet.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Menu price : 3.00 $\nService price : 1.00 $\nTax(10%) : 0.40 $"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("earned 1$"));
        assertTrue(row(0).startsWith("Order No. 2005\n"));
        assertEquals(MotoDobEndTripActivity.class.getName(), tap(1));
        assertEquals(MotoDobStartTripActivity.class.getName(), tap(2));

        // A second food trip of 1.50 $ ends, unrated: the summary made again adds its cents and
        // counts the one rating once.
        ServiceGenerator.createServiceLaravel(UserAPI.class, Utils.getUserData(app, "apiToken"))
                .updateServiceLaravel(2004, Collections.singletonMap("status", "END TRIP")).execute();
        Fragment summary = remade(0);
        waitUntil(() -> ratings(summary) != null);
        assertEquals("1 Ratings", ratings(summary));
        assertTrue(texts(summary.getView()).contains("Monthly contribution: 2.50 $"));
    }

    @Test
    public void pagesMadeAgainKeepTheirCountsAndRowsAndAnAnswerAfterLeavingIsDropped() {
        openHistory("012345678", "secret101", "6,000 riels");
        synchronized (Server.start()) { // the backend answers only after this screen has gone
            Robolectric.buildActivity(MyWalletActivity.class).setup().pause().stop().destroy();
        }
        String counted = ((TextView) wallet.findViewById(R.id.rating_total_num)).getText().toString();
        Fragment summary = remade(0);
        waitUntil(() -> ratings(summary) != null);
        assertEquals(counted, ratings(summary));
        Fragment history = remade(1);
        assertEquals(rows.getCount(), ((ListView) history.getView().findViewById(R.id.list_item)).getCount());
    }

    @Test
    public void historyRowsWordTheirStatusAndOpenTheScreenForIt() {
        openHistory("012345678", "secret101", "6,000 riels");
        String[] words = {"Completed", "In Progress", "Driver Accepted", "Canceled", "Service Failed"};
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], row(i).split("\n")[1]);
        }
        assertEquals(EndTripActivity.class.getName(), tap(1));
        assertEquals(StartTripActivity.class.getName(), tap(2));
        assertEquals(MyWalletCompleteDetailActivity.class.getName(), tap(3));
        assertNull(tap(4));
    }

    @Test
    public void queryFiltersSelectTheDriversRowsOnTheServer() throws IOException {
        signIn("012345678", "secret101");
        ServiceAPI api = ServiceGenerator.createServiceLaravel(ServiceAPI.class, Utils.getUserData(app, "apiToken"));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Phnom_Penh"));
        try {
            long now = System.currentTimeMillis(), min = 60000;
            String monthStart = ZonedDateTime.now(ZoneId.of("Asia/Phnom_Penh")).withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS)
                    .withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            QueryRequestModel month = Utils.buildFilter("102", "MOTO_DUB");
            String sent = new Gson().toJson(month);
            assertTrue(sent, sent.contains("\"Value\":\"TOSEAT\"") && sent.contains("\"Value\":\"" + monthStart + "\""));
            JsonObject food = api.getTransactionHistory(month).execute().body().getAsJsonObject();
            assertEquals("[2005, 2004, 2003]", ids(food).subList(0, 3).toString());
            JsonObject history = api.getTransactionHistory(Utils.historyQueryParams("101", "TUK TUK", now - 10 * min, now - 100 * min))
                    .execute().body().getAsJsonObject();
            assertEquals("[1004, 1005, 1006] of 2", ids(history) + " of " + history.get("total_rows"));
            JsonObject topUps = api.getTopupHistory(Utils.topUpQueryParams("101", "TUK TUK", now, now - 15 * 24 * 60 * min))
                    .execute().body().getAsJsonObject();
            assertEquals("[1, 2]", ids(topUps).toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static List<Integer> ids(JsonObject answer) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonArray("data")) {
            ids.add(e.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }
}
