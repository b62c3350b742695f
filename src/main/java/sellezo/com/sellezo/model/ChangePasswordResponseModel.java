/*
 * Answer of the password change; it adds no fields to BaseResponseModel.
 */
package sellezo.com.sellezo.model;

import sellezo.com.sellezo.model.response.BaseResponseModel;

public class ChangePasswordResponseModel extends BaseResponseModel {
}
