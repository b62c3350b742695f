/*
 * Supplies a two-page pager whose pages are SlideBarFragment instances built from two colors; the
 * one-argument constructor leaves both colors at 0.
 */
package sellezo.com.sellezo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import sellezo.com.sellezo.fragment.SlideBarFragment;

public class SlideBarPagerAdapter extends FragmentPagerAdapter {
    private int color1, color2;

    public SlideBarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public SlideBarPagerAdapter(FragmentManager fm, int color1, int color2) {
        super(fm);
        this.color1 = color1;
        this.color2 = color2;
    }

    @Override
    public Fragment getItem(int position) {

        // Only positions 0 and 1 are requested because getCount returns 2; any other position gets
        // null.
        switch (position) {
            case 0:
                return SlideBarFragment.newInstance(this.color1);
            case 1:
                return SlideBarFragment.newInstance(this.color2);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come out as "Page 0" and "Page 1".
        return "Page " + position;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
