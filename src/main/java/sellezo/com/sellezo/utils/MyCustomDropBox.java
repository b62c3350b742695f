/*
 * Binds a tappable box to a label. Each tap builds an adapter over the items and shows it in a
 * dialog, and picking a row writes that item's display text into the label. The list is held by
 * reference, so the rows show its contents as they are at tap time.
 */
package sellezo.com.sellezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sellezo.com.sellezo.model.MyCustomDropBoxModel;

/**
 * A tap on the box lists the items, each with its icon; the chosen item's text goes into the
 * label.
 */
public class MyCustomDropBox implements View.OnClickListener {

    private TextView label;
    private Activity activity;
    private ArrayList<MyCustomDropBoxModel> items;

    public MyCustomDropBox(RelativeLayout box, TextView label, Activity activity, ArrayList<MyCustomDropBoxModel> items) {
        this.label = label;
        this.activity = activity;
        this.items = items;
        box.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // select_dialog_item is a single TextView row, which is why getView can cast the view it
        // gets from super to TextView.
        ArrayAdapter<MyCustomDropBoxModel> adapter = new ArrayAdapter<MyCustomDropBoxModel>(activity,
                android.R.layout.select_dialog_item, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                MyCustomDropBoxModel item = getItem(position);
                // The default row text comes from toString, so it is replaced with getDisplay. The
                // icon sits at the start, with 10dp of padding converted to pixels.
                row.setText(item.getDisplay());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
                row.setCompoundDrawablePadding(Utils.dpToPixels(activity, 10));
                return row;
            }
        };
        new AlertDialog.Builder(activity)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row's position, so it indexes the same items list the
                        // adapter shows.
                        label.setText(items.get(which).getDisplay());
                    }
                })
                .show();
    }
}
