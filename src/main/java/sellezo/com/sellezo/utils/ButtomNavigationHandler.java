package sellezo.com.sellezo.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;

import sellezo.com.sellezo.HelpPageTabActivity;
import sellezo.com.sellezo.MainActivity;
import sellezo.com.sellezo.MyAccountActivity;
import sellezo.com.sellezo.MyWalletActivity;

/**
 * Bottom bar: the items are Home, Wallet, Help and Account in that order. The item with
 * selectedId is marked; a tap on another item opens its screen in place of the current one.
 */
public class ButtomNavigationHandler implements View.OnClickListener {

    private static final Class[] screens = {MainActivity.class, MyWalletActivity.class,
            HelpPageTabActivity.class, MyAccountActivity.class};

    private Activity activity;
    private Vibrator vibrator;
    private int index;
    private LinearLayout[] items;

    public ButtomNavigationHandler(Activity activity, Vibrator vibrator, int selectedId, int index, LinearLayout... items) {
        this.activity = activity;
        this.vibrator = vibrator;
        this.index = index;
        this.items = items;
        for (LinearLayout item : items) {
            boolean selected = item.getId() == selectedId;
            // setSelected reaches the item's children, so their state lists follow it.
            item.setSelected(selected);
            item.setAlpha(selected ? 1f : 0.5f);
            item.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int position = 0; position < items.length; position++) {
            if (items[position] == v) {
                if (position != index) {
                    vibrator.vibrate(10);
                    activity.startActivity(new Intent(activity, screens[position]));
                    activity.finish();
                }
                return;
            }
        }
    }
}
