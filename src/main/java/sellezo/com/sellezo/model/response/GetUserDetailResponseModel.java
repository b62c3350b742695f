/*
 * Declares nothing beyond the inherited code and message fields.
 */
package sellezo.com.sellezo.model.response;

public class GetUserDetailResponseModel extends BaseResponseModel {
}
