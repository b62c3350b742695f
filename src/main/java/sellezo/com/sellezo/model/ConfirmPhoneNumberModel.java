/*
 * Request body holding only the phone number to confirm, sent as phone_number.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

public class ConfirmPhoneNumberModel {
    @SerializedName("phone_number")
    private String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
