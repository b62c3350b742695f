/*
 * Binds each ItemTransaction to a row of the given layout, reusing convertView when the list
 * offers one, and hides the second and third lines when their text is null.
 */
package sellezo.com.sellezo.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.model.ItemTransaction;

/**
 * Rows of the balance list: text1 is HTML (the coloured amount), text2 and text3 are plain and
 * hidden when the row has none.
 */
public class BalanceAdapter extends ArrayAdapter<ItemTransaction> {

    /**
     * Layout inflated for new rows; it must contain the text1, text2 and text3 views.
     */
    private int resource;

    public BalanceAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ItemTransaction> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ItemTransaction item = getItem(position);
        ((TextView) row.findViewById(R.id.text1)).setText(Html.fromHtml(item.getText1()));
        showText((TextView) row.findViewById(R.id.text2), item.getText2());
        showText((TextView) row.findViewById(R.id.text3), item.getText3());
        return row;
    }

    private void showText(TextView view, String text) {
        view.setText(text);
        // Visibility is set on every bind because recycled rows keep the state of the item they
        // showed before. An empty string still shows the line.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
