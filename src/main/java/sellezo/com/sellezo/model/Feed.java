/*
 * Gson model of a feed post. FeedsAdapter reads it and changes only likeCount and reportId after a
 * like or unlike call.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

/**
 * One news feed post. reportId is the id of this driver's like (null when not liked), which the
 * unlike call deletes.
 */
public class Feed {
    /**
     * Sent as news_feed_id when liking the post.
     */
    private int id;
    @SerializedName("post_title")
    private String title;
    @SerializedName("post_content")
    private String content;
    /**
     * The JSON key guid holds the image address; an empty or null value hides the image in the
     * list.
     */
    @SerializedName("guid")
    private String imageUrl;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Shown next to the heart and moved by one after each like or unlike.
     */
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("report_id")
    private String reportId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
