/*
 * Adds no fields; only the inherited code and message are parsed.
 */
package sellezo.com.sellezo.model.response;

public class FindHistoryResponseModel extends BaseResponseModel {
}
