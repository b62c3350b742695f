/*
 * Accepting a service sends only the client id, under "client_id".
 */
package sellezo.com.sellezo.model.request;

import com.google.gson.annotations.SerializedName;

public class DriverAcceptServiceRequestModel {
    @SerializedName("client_id")
    private long clientId;

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }
}
