/*
 * Renders ordered items as rows showing photo, name, add-on options, price and quantity.
 * onCreateViewHolder inflates one row layout per holder, ViewHolder looks up its five views once,
 * and onBindViewHolder fills them from the item at the given position. The Activity supplies
 * string resources and is the lifecycle owner Glide loads images for. The list passed to the
 * constructor is held by reference, so its current size decides getItemCount.
 */
package sellezo.com.sellezo.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.model.ServiceDetail;
import sellezo.com.sellezo.utils.Utils;

public class RecyclerViewShopAdapter extends RecyclerView.Adapter<RecyclerViewShopAdapter.ViewHolder> {

    private List<ServiceDetail.Item> items;
    private Activity activity;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; viewType is ignored
        // since every row uses this one layout.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_list_view_layout, parent, false);
        return new ViewHolder(view);
    }

    public RecyclerViewShopAdapter(Activity activity, List<ServiceDetail.Item> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ServiceDetail.Item item = items.get(position);
        // A null entry leaves the holder untouched, so a recycled row keeps the text and image it
        // showed before.
        if (null != item) {
            String options = item.getOptions();
            try {
                // options holds a JSON object whose entries become one "key : value" line each, in
                // the order json.keys() yields them; for {"size":"L","sugar":2} the text is "size
                // : L" and then "sugar : 2" on the next line.
                JSONObject json = new JSONObject(options);
                Iterator iterator = json.keys();
                StringBuilder stringBuilder = new StringBuilder();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = json.get(key);
                    // A newline goes in only after something has been written, so the text never
                    // starts with a blank line.
                    if (!stringBuilder.toString().equals("")) {
                        stringBuilder.append("\n");
                    }
                    stringBuilder.append(key);
                    stringBuilder.append(" : ");
                    stringBuilder.append(value);
                }
                holder.mItemAddOn.setText(stringBuilder.toString());
            } catch (JSONException je) {
                holder.mItemAddOn.setText("");
                je.printStackTrace();
                Log.e(je.getClass().getName(), je.getMessage());
            }

            // The price appears as the formatted number followed by " $".
            holder.mItemTotalPrice.setText(String.format("%s $", Utils.formatDecimal(item.getPrice().floatValue())));
            holder.mItemQuantity.setText(String.format("%s : %s", activity.getString(R.string.quantity), item.getQty()));
            Glide.with(activity)
                    .load(item.getPhotoUrl())
                    .into(holder.mItemImage);
            holder.mItemName.setText(item.getItemName());
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mItemImage;
        private TextView mItemName, mItemAddOn, mItemTotalPrice, mItemQuantity;

        ViewHolder(View itemView) {
            super(itemView);
            mItemImage = itemView.findViewById(R.id.item_image);
            mItemName = itemView.findViewById(R.id.item_name);
            mItemAddOn = itemView.findViewById(R.id.item_add_on);
            mItemTotalPrice = itemView.findViewById(R.id.item_total_price);
            mItemQuantity = itemView.findViewById(R.id.item_quantity);
        }
    }
}
