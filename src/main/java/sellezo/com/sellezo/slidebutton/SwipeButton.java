/*
 * The constructor builds the bar from three overridable hooks (colour, word, handle side) and adds
 * a centred text and a 48 dp white oval handle. onTouchEvent moves the handle with the finger
 * within the bar and, on release, either fires onSwiped when it is within 10% of the far end or
 * animates it back. Subclasses flip isFromEnd to drag from the right.
 */
package sellezo.com.sellezo.slidebutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.utils.Utils;

/**
 * A bar with a word on it and a round handle at its start. Dragging the handle to the far end
 * calls onSwipeAccepted; let go earlier, it slides back.
 */
public class SwipeButton extends RelativeLayout {

    public interface OnSwipeListener {
        void onSwipeAccepted();

        void onSwipeRejected();
    }

    /**
     * Must be set with initListener before a swipe completes, or onSwiped throws
     * NullPointerException.
     */
    protected OnSwipeListener listener;
    private View handle;
    private float downX;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hooks run during this constructor, before a subclass's own fields are set, so
        // overrides must return constants.
        setBackgroundColor(ContextCompat.getColor(context, getColorRes()));

        TextView word = new TextView(context);
        word.setText(getWordRes());
        word.setTextColor(Color.WHITE);
        word.setTypeface(Typeface.DEFAULT_BOLD);
        word.setGravity(Gravity.CENTER);
        addView(word, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.WHITE);
        handle = new View(context);
        handle.setBackground(round);
        int size = Utils.dpToPixels(context, 48);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_VERTICAL);
        params.addRule(isFromEnd() ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        addView(handle, params);
    }

    public void initListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    protected boolean isFromEnd() {
        return false;
    }

    protected int getWordRes() {
        return R.string.swipe_to_accept;
    }

    protected int getColorRes() {
        return R.color.green;
    }

    protected void onSwiped() {
        listener.onSwipeAccepted();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Travel distance, e.g. a 600 px bar with a 96 px handle gives 504.
        float max = getWidth() - handle.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Returning true for DOWN is what makes MOVE and UP arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float moved = event.getX() - downX;
                // Clamped to [0, 504] from the start or [-504, 0] from the end, so a drag of 700
                // stops at 504.
                handle.setTranslationX(isFromEnd() ? Math.max(-max, Math.min(0, moved))
                        : Math.min(max, Math.max(0, moved)));
                return true;
            case MotionEvent.ACTION_UP:
                // With max 504 the swipe is accepted from 453.6 px; max > 0 skips acceptance
                // before layout gives the bar a width.
                if (max > 0 && Math.abs(handle.getTranslationX()) >= max * 0.9f) {
                    handle.setTranslationX(0);
                    onSwiped();
                } else {
                    handle.animate().translationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                handle.animate().translationX(0);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
