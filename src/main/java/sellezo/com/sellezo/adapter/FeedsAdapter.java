/*
 * Shows a list of Feed posts in feeds_item rows and turns a tap on the like label into a server
 * call. onBindViewHolder fills a row from the Feed and wires the tap to toggleLike. toggleLike
 * chooses like or unlike from whether reportId is set. On success it updates reportId and
 * likeCount on the same Feed object and redraws its row. The adapter holds the list it was given
 * by reference, so the caller and the adapter see the same Feed objects.
 */
package sellezo.com.sellezo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.model.Feed;
import sellezo.com.sellezo.utils.Utils;

/**
 * Feed posts with a like button: a tap likes the post (the server answers the like's id) or,
 * when liked, removes that like.
 */
public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.ViewHolder> {

    private List<Feed> feeds;
    /**
     * Used for Glide, for colours and for reading the stored user data.
     */
    private Context context;

    public FeedsAdapter(List<Feed> feeds, Context context) {
        this.feeds = feeds;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feeds_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Feed feed = feeds.get(position);
        holder.title.setText(feed.getTitle());
        holder.date.setText(feed.getCreatedAt());
        // A null content is shown as empty text.
        holder.content.setText(Html.fromHtml(feed.getContent() == null ? "" : feed.getContent()));
        // The image is hidden or shown again on every bind because rows are recycled.
        if (TextUtils.isEmpty(feed.getImageUrl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(feed.getImageUrl()).into(holder.image);
        }
        // A post counts as liked when it holds the id of this driver's like.
        boolean liked = feed.getReportId() != null;
        holder.like.setSelected(liked);
        // The label is a heart followed by the count, for example the heart and 12 for twelve
        // likes.
        holder.like.setText(String.format("\u2665 %s", feed.getLikeCount()));
        holder.like.setTextColor(ContextCompat.getColor(context, liked ? R.color.colorRed : R.color.gray500));
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(feed);
            }
        });
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    private void toggleLike(final Feed feed) {
        ServiceAPI service = ServiceGenerator.createServiceLaravel(ServiceAPI.class,
                Utils.getUserData(context, "apiToken"));
        // Decided once per tap from the current state. The callback uses the same flag, so the
        // reply is applied as the action that was actually sent.
        final boolean like = feed.getReportId() == null;
        Call<JsonElement> call;
        if (like) {
            HashMap<String, Object> body = new HashMap<>();
            body.put("news_feed_id", feed.getId());
            body.put("user_id", Utils.getUserData(context, "driverId"));
            call = service.submitLike(body);
        } else {
            call = service.removeLike(feed.getReportId());
        }
        call.enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                // A like stores the id the server returns under data.id, which a later unlike
                // sends back; an unlike clears it. For example, a likeCount of 12 becomes 13 after
                // a like and 11 after an unlike.
                feed.setReportId(like ? response.getAsJsonObject().getAsJsonObject("data").get("id").getAsString() : null);
                feed.setLikeCount(feed.getLikeCount() + (like ? 1 : -1));
                // The row is found again through the Feed object itself rather than by the bound
                // position, which may have moved while the call ran.
                notifyItemChanged(feeds.indexOf(feed));
            }

            @Override
            public void onError(String error) {
                // On failure the Feed is left unchanged, so the row keeps its previous state.
                Utils.issueError(error);
            }
        }));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title, date, content, like;
        private ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.feeds_item_title);
            date = itemView.findViewById(R.id.feeds_item_date);
            image = itemView.findViewById(R.id.feeds_item_image);
            content = itemView.findViewById(R.id.feeds_item_content);
            like = itemView.findViewById(R.id.feeds_item_like);
        }
    }
}
