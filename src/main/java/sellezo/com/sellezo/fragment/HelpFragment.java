/*
 * Help screen with three actions: a support call prompt, an entry to HelpTosGoActivity reachable
 * from both its button and its image, and a back icon. onCreateView makes this fragment the single
 * click listener for all four views, and onClick dispatches by view id.
 */
package sellezo.com.sellezo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sellezo.com.sellezo.HelpTosGoActivity;
import sellezo.com.sellezo.R;
import sellezo.com.sellezo.utils.Utils;

public class HelpFragment extends Fragment implements View.OnClickListener {
    private LinearLayout btnTosGo;
    private TextView lbCallSupport;
    ImageView tosGoImageView;
    private Vibrator vibrator;

    public static HelpFragment newInstance() {
        Bundle args = new Bundle();
        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_help, container, false);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        ImageView imgBack = root.findViewById(R.id.layout_help_back_icon);
        btnTosGo = root.findViewById(R.id.layout_help_btn_tos_go);
        lbCallSupport = root.findViewById(R.id.layout_help_lbcall);
        tosGoImageView = root.findViewById(R.id.tos_go_image_view);

        btnTosGo.setOnClickListener(this);
        lbCallSupport.setOnClickListener(this);
        tosGoImageView.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        Utils.initTestingMode(getActivity());
        return root;
    }

    @Override
    public void onClick(View v) {
        // Ids are read from the stored view fields, so onClick relies on onCreateView having set
        // them. The back icon has no field and is matched against its layout id directly.
        if (v.getId() == lbCallSupport.getId()) {
            Utils.showAlertYesNoCallAction(getActivity());
        } else if (v.getId() == btnTosGo.getId() || v.getId() == tosGoImageView.getId()) {
            startActivity(new Intent(getActivity(), HelpTosGoActivity.class));
        } else if (v.getId() == R.id.layout_help_back_icon) {
            // Forwards to the host activity's back handling instead of managing the back stack
            // itself.
            getActivity().onBackPressed();
        }
    }
}
