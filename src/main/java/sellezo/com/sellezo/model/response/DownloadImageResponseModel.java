package sellezo.com.sellezo.model.response;

/**
 * The data is the URL of the uploaded photo.
 */
public class DownloadImageResponseModel extends BaseResponseModel {
    private String data;

    public String getData() {
        return data;
    }
}
