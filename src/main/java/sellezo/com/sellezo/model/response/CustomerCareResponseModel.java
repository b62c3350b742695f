/*
 * Adds no fields; Gson fills only the inherited code and message.
 */
package sellezo.com.sellezo.model.response;

public class CustomerCareResponseModel extends BaseResponseModel {
}
