/*
 * Shows a slide-bar view whose whole background is painted in a colour given when the fragment is
 * built through newInstance.
 */
package sellezo.com.sellezo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sellezo.com.sellezo.R;

public class SlideBarFragment extends Fragment {

    /**
     * The colour is stored as an int in the arguments bundle under colorCode, where onCreateView
     * reads it back and applies it directly as the background colour.
     */
    public static SlideBarFragment newInstance(int code) {
        SlideBarFragment fragment = new SlideBarFragment();
        Bundle args = new Bundle();
        args.putInt("colorCode", code);
        fragment.setArguments(args);
        return fragment;
    }

    private int colorCode;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_slide_bar, container, false);
        // Read from the arguments, which are kept when the fragment is recreated.
        colorCode = getArguments().getInt("colorCode");
        view.setBackgroundColor(colorCode);
        return view;
    }
}
