/*
 * Logout answer reduced to the inherited code and message.
 */
package sellezo.com.sellezo.model.response;

public class LogoutResponseModel extends BaseResponseModel {
}
