/*
 * Builds the fragments of the wallet pager and chooses the first page by the driver type stored
 * for the user.
 */
package sellezo.com.sellezo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import sellezo.com.sellezo.fragment.MotodobTripDetailFragment;
import sellezo.com.sellezo.fragment.MyWalletCompleteFragment;
import sellezo.com.sellezo.fragment.TripDetailFragment;
import sellezo.com.sellezo.utils.Utils;

/**
 * The wallet's two pages: the trip summary (the food-delivery one for MOTO_DUB drivers), then
 * the trip history.
 */
public class MyWalletViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Read once in the constructor, so a change of driver type only takes effect with a new
     * adapter.
     */
    private boolean motoDub;
    /**
     * Passed only to the MOTO_DUB summary page.
     */
    private int orderId;

    public MyWalletViewPagerAdapter(FragmentManager fm, Context context, int orderId) {
        super(fm);
        this.orderId = orderId;
        this.motoDub = "MOTO_DUB".equals(Utils.getUserData(context, Utils.driverType));
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return motoDub ? MotodobTripDetailFragment.newInstance(orderId) : new TripDetailFragment();
        }
        // Any position other than 0 gives the history page; getCount limits positions to 0 and 1.
        return MyWalletCompleteFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
