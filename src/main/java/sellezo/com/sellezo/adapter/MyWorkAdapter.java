/*
 * Fills rows of the given layout from ServiceModel items, reusing convertView when one is offered,
 * and words each status through the Utils.serviceStatus lookup.
 */
package sellezo.com.sellezo.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.model.response.ServiceModel;
import sellezo.com.sellezo.utils.Utils;

/**
 * History rows: the order number, the status as Utils.serviceStatus words it (the raw status
 * when it has no wording) and the date the trip was made.
 */
public class MyWorkAdapter extends ArrayAdapter<ServiceModel> {

    /**
     * Layout for new rows; it needs the text1, text2 and text3 views.
     */
    private int resource;

    public MyWorkAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<ServiceModel> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ServiceModel model = getItem(position);
        // text1 joins the localized order label and the id with one space, for example the label
        // followed by 42.
        String status = Utils.serviceStatus.get(model.getStatus());
        ((TextView) row.findViewById(R.id.text1)).setText(
                String.format("%s %s", getContext().getString(R.string.order_no), model.getId()));
        ((TextView) row.findViewById(R.id.text2)).setText(status != null ? status : model.getStatus());
        ((TextView) row.findViewById(R.id.text3)).setText(model.getCreatedDate());
        // All three texts are set on every bind, so a recycled row shows no text left over from
        // its previous item.
        return row;
    }
}
