/*
 * Hosts a swipeable tab screen whose pages and tab captions come from subclasses through the two
 * abstract list methods, and wires the shared bottom navigation bar. The pager and the tab strip
 * are linked both ways, and back always leads to MainActivity.
 */
package sellezo.com.sellezo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import java.util.List;

import sellezo.com.sellezo.utils.ButtomNavigationHandler;
import sellezo.com.sellezo.utils.Utils;

public abstract class BaseTabActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page_tab);
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        FragmentPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Only the tabs declared in the layout get captions, so getTabsName must hold at least
        // getTabCount entries; a shorter list throws IndexOutOfBoundsException here.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(getTabsName().get(i));
            }
        }

        // The link runs both ways: swiping updates the selected tab, and tapping a tab moves the
        // pager. Each listener covers only one direction, so both are needed.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // Bottom menu bar
        LinearLayout btnBtmAccount = findViewById(R.id.btm_nvg_bar_account_btn);
        LinearLayout btnBtmHome = findViewById(R.id.btm_nvg_bar_home_btn);
        LinearLayout btnBtmWallet = findViewById(R.id.btm_nvg_bar_mywallet_btn);
        LinearLayout btnBtmHelper = findViewById(R.id.btm_nvg_bar_help_btn);

        new ButtomNavigationHandler(this, v, btnBtmHelper.getId(), 2, btnBtmHome, btnBtmWallet, btnBtmHelper, btnBtmAccount);
    }

    protected abstract List<Fragment> getChildFragments();

    protected abstract List<String> getTabsName();

    /**
     * Replaces the default back behaviour by starting MainActivity and finishing this screen, so
     * back never returns to the previous activity; failures are only reported through
     * Utils.issueError.
     */
    @Override
    public void onBackPressed() {
        try {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    /**
     * Calls the abstract methods again on every lookup, so subclasses should return lists with the
     * same order and size each time. The page count comes from the fragment list, while each
     * caption comes from the names list at the same position.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getChildFragments().get(position);
        }

        @Override
        public int getCount() {
            return getChildFragments().size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getTabsName().get(position);
        }
    }
}
