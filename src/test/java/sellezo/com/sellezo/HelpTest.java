/*
 * Covers the help screen: a support call through the number chooser, launching the feedback form,
 * and the feeds tab with its like toggle. openFeeds() always builds a new activity and selects tab
 * 1, so reopening it shows what the server stored, not old view state. feed() scrolls to a
 * position and lets layout run so that the holder for that position exists. It then describes the
 * row as "title count" plus " liked" when the like view is selected. tapLike() expects that holder
 * to be bound already, so the tests call it after feed() for the same position.
 */
package sellezo.com.sellezo;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends AppTest {
    /**
     * Replaced on every openFeeds() call with the list of the newest activity.
     */
    private RecyclerView feeds;

    private void openFeeds() {
        HelpPageTabActivity help = open(HelpPageTabActivity.class);
        ((TabLayout) help.findViewById(R.id.tabs)).getTabAt(1).select();
        feeds = help.findViewById(R.id.feeds_list);
        waitUntil(() -> feeds.getChildCount() > 0);
    }

    private String feed(int position) {
        // Scrolling and then idling lets the RecyclerView lay out and bind the row. Without that,
        // findViewHolderForAdapterPosition returns null for a position off the screen.
        feeds.scrollToPosition(position);
        idle();
        View item = feeds.findViewHolderForAdapterPosition(position).itemView;
        TextView like = item.findViewById(R.id.feeds_item_like);
        // The selected state marks the driver's own like; for example, "Road works ♥ 1 liked".
        return ((TextView) item.findViewById(R.id.feeds_item_title)).getText() + " " + like.getText() + (like.isSelected() ? " liked" : "");
    }

    private void tapLike(int position) {
        feeds.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.feeds_item_like).performClick();
    }

    @Test
    public void helpCallsSupportOpensFeedbackAndFeedsTakeALike() {
        signIn("012345678", "secret101");
        HelpPageTabActivity help = open(HelpPageTabActivity.class);
        help.findViewById(R.id.layout_help_btn_tos_go).performClick();
        assertNotNull(nextStarted(help, HelpTosGoActivity.class));
        help.findViewById(R.id.layout_help_lbcall).performClick();
        // Picks the first number, then confirms. The screen should then start an ACTION_DIAL
        // intent with a tel: URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:023000000", dial.getAction() + " " + dial.getData());

        openFeeds();
        assertEquals("New fares \u2665 1", feed(2));
        assertEquals("Road works \u2665 0", feed(0));
        tapLike(0);
        // The like goes to the server asynchronously, so the test waits for the row to update.
        // Reopening then shows the count was stored.
        waitUntil(() -> feed(0).equals("Road works \u2665 1 liked"));
        openFeeds();
        assertEquals("Road works \u2665 1 liked", feed(0));
    }

    @Test
    public void feedsSayEmptyWhenTheServerCannotBeReached() {
        signIn("012345678", "secret101");
        // With the server stopped before the tab opens, the feed request fails and the empty-state
        // text must appear.
        Server.stop();
        HelpPageTabActivity help = open(HelpPageTabActivity.class);
        ((TabLayout) help.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil(() -> help.findViewById(R.id.empty_text).isShown());
    }

    @Test
    public void likedFeedTapRemovesTheLikeOnTheServer() {
        signIn("012345678", "secret101");
        openFeeds();
        // This feed starts liked by the driver, so a tap removes the like: the count goes from 1
        // to 0 and " liked" disappears, also after reopening.
        assertEquals("Driver of the month \u2665 1 liked", feed(1));
        tapLike(1);
        waitUntil(() -> feed(1).equals("Driver of the month \u2665 0"));
        openFeeds();
        assertEquals("Driver of the month \u2665 0", feed(1));
    }
}
