/*
 * Hosts the wallet tabs in a view pager filled by MyWalletViewPagerAdapter, kept in step with a
 * TabLayout in both directions. The adapter gets the orderId from the launching intent. An
 * "isCancelService" extra makes the screen open on the second page, and back always goes to
 * MainActivity.
 */
package sellezo.com.sellezo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import sellezo.com.sellezo.adapter.MyWalletViewPagerAdapter;
import sellezo.com.sellezo.utils.ButtomNavigationHandler;
import sellezo.com.sellezo.utils.Utils;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{
    private Vibrator vibrator;
    private ViewPager vpPager;
    private MyWalletViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_wallet);
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        this.vpPager = findViewById(R.id.my_wallet_viewpager);

        //Bottom nevigation bar binding
        LinearLayout mHomeView =  findViewById(R.id.btm_nvg_bar_home_btn);
        LinearLayout mMyWalletView =  findViewById(R.id.btm_nvg_bar_mywallet_btn);
        LinearLayout mHelpView =  findViewById(R.id.btm_nvg_bar_help_btn);
        LinearLayout mAccountView =  findViewById(R.id.btm_nvg_bar_account_btn);
        new ButtomNavigationHandler(this,vibrator,mMyWalletView.getId(),1,mHomeView,mMyWalletView,mHelpView,mAccountView);
        // Falls back to 0 when there is no intent or no "orderId" extra.
        int orderId = getIntent() != null ?getIntent().getIntExtra("orderId",0):0;
        TabLayout tabLayout = findViewById(R.id.tabs);
        this.pagerAdapter = new MyWalletViewPagerAdapter(getSupportFragmentManager(), MyWalletActivity.this,orderId);
        vpPager.setAdapter(this.pagerAdapter);
        // Swiping pages moves the tab indicator, and the next line makes tab taps move the pager;
        // both are needed for two-way sync.
        vpPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vpPager));
        // Must run after the adapter is set, because it reads the page count and changes the
        // current page.
        this.setCancelService();
    }

    private void setCancelService(){
        if(getIntent() != null){
            if(getIntent().hasExtra("isCancelService")){
                // Only the presence of the extra matters, not its value. The count check keeps a
                // single-page adapter on page 0.
                if(this.pagerAdapter.getCount() > 1){
                    vpPager.setCurrentItem(1,true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Intent it = new Intent(MyWalletActivity.this, MainActivity.class);
            startActivity(it);
            finish();
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onClick(View v) {
        // Only gives a 10 ms vibration.
        this.vibrator.vibrate(10);
    }
}
