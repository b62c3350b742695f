/*
 * Gives the base tab activity two pages, Help and Feeds, each with a matching tab name, and sends
 * back presses to MainActivity.
 */
package sellezo.com.sellezo;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.List;

import sellezo.com.sellezo.fragment.FeedsFragment;
import sellezo.com.sellezo.fragment.HelpFragment;
import sellezo.com.sellezo.utils.Utils;

public class HelpPageTabActivity extends BaseTabActivity {

    @Override
    protected List<Fragment> getChildFragments() {
        // Fragments and tab names are paired by index, so Help at 0 and Feeds at 1 must stay in
        // the same order in both lists.
        return Arrays.asList(HelpFragment.newInstance(), FeedsFragment.newInstance());
    }

    @Override
    protected List<String> getTabsName() {
        return Arrays.asList(getString(R.string.title_help), getString(R.string.feeds));
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and finishes this screen; any exception is reported through
        // Utils.issueError.
        try {
            Intent i = new Intent(HelpPageTabActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

}
