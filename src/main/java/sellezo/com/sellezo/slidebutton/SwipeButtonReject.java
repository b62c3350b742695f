package sellezo.com.sellezo.slidebutton;

import android.content.Context;
import android.util.AttributeSet;

import sellezo.com.sellezo.R;

/**
 * The decline bar: its handle starts at the right end and is dragged to the left end, which
 * calls onSwipeRejected.
 */
public class SwipeButtonReject extends SwipeButton {

    public SwipeButtonReject(Context context) {
        super(context);
    }

    public SwipeButtonReject(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isFromEnd() {
        return true;
    }

    @Override
    protected int getWordRes() {
        return R.string.swipe_to_decline;
    }

    @Override
    protected int getColorRes() {
        return R.color.colorRed;
    }

    @Override
    protected void onSwiped() {
        listener.onSwipeRejected();
    }
}
