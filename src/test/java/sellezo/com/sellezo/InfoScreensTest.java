/*
 * Checks three static information screens: the user guide list, the terms screen with its two
 * sections that fold, and the privacy policy text. step() builds a guide row straight from the
 * adapter, without attaching it. It asserts that the row's image has a drawable and returns the
 * row's text.
 */
package sellezo.com.sellezo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InfoScreensTest extends AppTest {
    private String step(ListAdapter steps, int i) {
        // A null convertView makes the adapter build a new row. Child 0 of the row is expected to
        // be the text and child 1 the image.
        ViewGroup row = (ViewGroup) steps.getView(i, null, null);
        assertNotNull(((ImageView) row.getChildAt(1)).getDrawable());
        return ((TextView) row.getChildAt(0)).getText().toString();
    }

    @Test
    public void userGuideListsItsStepsInOrder() {
        ListAdapter steps = ((ListView) open(UserGuideActivity.class).findViewById(R.id.main_view)).getAdapter();
        // There are seven steps; only the first and last texts are checked.
        assertEquals(7, steps.getCount());
        assertEquals("Sign in with your phone number and password.", step(steps, 0));
        assertEquals("Your trips and balance are in My wallet.", step(steps, 6));
    }

    @Test
    public void termsShowBothSectionsThatFoldOnTap() {
        TeamOfServiceActivity terms = open(TeamOfServiceActivity.class);
        View use = terms.findViewById(R.id.layout_team_of_service_team_of_use_detail);
        View conditions = terms.findViewById(R.id.layout_team_of_service_team_of_condition_detail);
        assertTrue(texts(use).startsWith("By using this app you agree to these terms."));
        assertTrue(texts(conditions).contains("A service fee is taken from your balance for each finished trip."));
        // Each header tap toggles its own section. "Use" collapses, then "conditions" collapses,
        // then a second tap on "use" opens it again, so the result is VISIBLE for use and GONE for
        // conditions.
        terms.findViewById(R.id.layout_team_of_service_team_of_use).performClick();
        assertEquals(View.GONE, use.getVisibility());
        terms.findViewById(R.id.layout_team_of_service_team_of_condition).performClick();
        terms.findViewById(R.id.layout_team_of_service_team_of_use).performClick();
        assertEquals(View.VISIBLE + " " + View.GONE, use.getVisibility() + " " + conditions.getVisibility());
    }

    @Test
    public void privacyPolicyShowsItsText() {
        String shown = texts(open(PrivacyPolicyActivity.class).getWindow().getDecorView());
        // Passing the whole text as the assertion message shows what was rendered if the check
        // fails.
        assertTrue(shown, shown.startsWith("Privacy policy\n\nThis app is used by drivers"));
        assertTrue(shown.contains("What we collect. Your name, phone number"));
    }
}
