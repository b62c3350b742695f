/*
 * Checks the balance detail screen: the header's number format, the list merged from trip fee and
 * top-up queries, and how paging behaves. Paging is checked once all rows are loaded, when the
 * driver scrolls while an answer is pending, and when one request fails. A handler on the "server"
 * logger sees each balance query and can delay or fail it.
 */
package sellezo.com.sellezo;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BalanceTest extends AppTest {
    @Test
    public void balanceListsTripFeesAndTopUpsNewestFirstPageByPage() {
        signIn("012345678", "secret101");
        MyAccountActivity account = open(MyAccountActivity.class);
        // The balance arrives after the screen opens, so the test waits until it is shown before
        // clicking.
        waitUntil(() -> texts(account.findViewById(R.id.show_balance)).contains("50,000"));
        account.findViewById(R.id.show_balance).performClick();
        BalanceDetailActivity balance = follow(nextStarted(account, BalanceDetailActivity.class));
        assertEquals("Remaining balance : 50,000 riels", text(balance.findViewById(R.id.balance_tv)));
        ListView list = balance.findViewById(R.id.remain_balance_list);
        // The seeded account gives five rows, with trip fees and top-ups interleaved. Fee rows
        // carry an order number and a third field beginning with 20, while top-up rows have one
        // field.
        waitUntil(() -> list.getCount() == 5);
        assertTrue(row(list, 0).startsWith("Trip service fee: 604.0 riels|Order No. 1005|20"));
        assertEquals("Top-up 20000 riels|", row(list, 1));
        assertEquals("Top-up 50000 riels|", row(list, 2));
        assertTrue(row(list, 3).startsWith("Trip service fee: 1105.0 riels|Order No. 1009|20"));
        assertEquals("Top-up 30000 riels|", row(list, 4));
    }

    @Test
    public void pagingStopsOnceAllRowsAreLoaded() {
        List<String> calls = new CopyOnWriteArrayList<>();
        Handler log = onQuery(calls::add);
        try {
            signIn("012345678", "secret101");
            BalanceDetailActivity balance = open(BalanceDetailActivity.class);
            ListView list = balance.findViewById(R.id.remain_balance_list);
            waitUntil(() -> list.getCount() == 5);
            // Scrolling to the last row would ask for another window if the screen still expected
            // more rows.
            list.setSelection(4);
            pause(1000);
            assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
            // Two calls per endpoint, and none after the scroll, show that paging stopped. The
            // progress view must also end up invisible.
            assertEquals(2, calls.stream().filter("POST /tos/api/service/query"::equals).count());
            assertEquals(2, calls.stream().filter("POST /tos/api/topupHistory/query"::equals).count());
            assertEquals(View.INVISIBLE, balance.findViewById(R.id.progress).getVisibility());
        } finally {
            Logger.getLogger("server").removeHandler(log);
        }
    }

    @Test
    public void scrollingWhileOneAnswerIsPendingAsksForNoOtherWindow() {
        signIn("012345678", "secret101");
        List<String> queries = new CopyOnWriteArrayList<>();
        CountDownLatch scrolled = new CountDownLatch(1);
        Handler log = onQuery(call -> {
            // the second window's later request is answered only after the driver scrolled
            if (queries.add(call) && queries.size() == 4) {
                try {
                    // The wait is bounded, so the held request goes on even if the test never
                    // counts down.
                    scrolled.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        try {
            ListView list = open(BalanceDetailActivity.class).findViewById(R.id.remain_balance_list);
            // After the fourth query, that query is held, and a scroll now must not send a fifth.
            waitUntil(() -> queries.size() == 4);
            pause(500);
            list.setSelection(list.getCount() - 1);
            pause(500);
            scrolled.countDown();
            waitUntil(() -> list.getCount() == 5);
            pause(500);
            // Still four queries after the held answer arrives shows that the scroll made while it
            // was pending started no new request.
            assertEquals(4, queries.size());
        } finally {
            Logger.getLogger("server").removeHandler(log);
        }
    }

    @Test
    public void rowsOfAWindowAreShownWhenItsOtherRequestFails() {
        signIn("012345678", "secret101");
        List<String> queries = new CopyOnWriteArrayList<>();
        Handler log = onQuery(call -> {
            // At the second query, the exception is thrown inside the logging call and fails that
            // request. Rows from the other request must still appear.
            if (queries.add(call) && queries.size() == 2) {
                throw new IllegalStateException("the first window's later request fails");
            }
        });
        try {
            ListView list = open(BalanceDetailActivity.class).findViewById(R.id.remain_balance_list);
            waitUntil(() -> list.getCount() > 0);
        } finally {
            Logger.getLogger("server").removeHandler(log);
        }
    }

    @Test
    public void balanceIsShownInWholeRielsWithThousandsSeparators() {
        Utils.saveUserData(app, "currentLanuage", "en");
        // Without a balance extra the header shows 0. With one, 1234567.5 rounds to 1,234,568,
        // with comma grouping in English.
        BalanceDetailActivity none = open(BalanceDetailActivity.class);
        assertEquals("Remaining balance : 0 riels", text(none.findViewById(R.id.balance_tv)));
        BalanceDetailActivity some = open(BalanceDetailActivity.class,
                new Intent(app, BalanceDetailActivity.class).putExtra("balance", 1234567.5));
        assertEquals("Remaining balance : 1,234,568 riels", text(some.findViewById(R.id.balance_tv)));
    }

    /** Hands each balance query to the check as the backend stand-in takes it, before it answers. */
    private static Handler onQuery(Consumer<String> check) {
        Handler log = new Handler() {
            public void publish(LogRecord r) {
                // Only balance queries pass this test: messages such as "POST
                // /tos/api/service/query" match by suffix, and other requests are ignored.
                if (r.getMessage().endsWith("History/query") || r.getMessage().endsWith("service/query")) {
                    check.accept(r.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler stays on the shared logger until it is removed, so callers remove it in
        // finally to keep it out of later tests.
        Logger.getLogger("server").addHandler(log);
        return log;
    }

    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Waiting through waitUntil keeps the main looper and the network answers running during
        // the pause.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String row(ListView list, int position) {
        // A fresh row view is built from the adapter, so rows that are off screen can be read too.
        View v = list.getAdapter().getView(position, null, list);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.text1, R.id.text2, R.id.text3}) {
            // Hidden fields are left out, which is why a top-up row ends after a single field.
            if (v.findViewById(id).getVisibility() == View.VISIBLE) {
                sb.append(text(v.findViewById(id))).append('|');
            }
        }
        return sb.toString();
    }
}
