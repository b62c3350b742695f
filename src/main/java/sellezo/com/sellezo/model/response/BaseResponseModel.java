package sellezo.com.sellezo.model.response;

/**
 * The "code" and "message" every wp-json answer carries.
 */
public class BaseResponseModel {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
