/*
 * Ride request read from a push by Gson. Fields missing from the payload keep Java defaults, so a
 * late notice carrying only "id" leaves serviceId at 0 while id holds the value.
 */
package sellezo.com.sellezo.model.firebase;

import com.google.gson.annotations.SerializedName;

/**
 * A ride request. A late notice ("ServiceAlreadyGet") names the taken service by service_id or id.
 */
public class NotificationTosGo extends NotificationService {
    private String id;
    @SerializedName("service_id")
    private long serviceId;
    @SerializedName("client_id")
    private long clientId;
    @SerializedName("origin_lat")
    private double originLat;
    @SerializedName("origin_long")
    private double originLong;
    @SerializedName("total_fee_after_discount")
    private double mTotalFeeAfterDiscount;

    public String getId() {
        return id;
    }

    public long getServiceId() {
        return serviceId;
    }

    public long getClientId() {
        return clientId;
    }

    public double getOriginLat() {
        return originLat;
    }

    public double getOriginLong() {
        return originLong;
    }

    public double getmTotalFeeAfterDiscount() {
        return mTotalFeeAfterDiscount;
    }

    /**
     * The only setter, so the fee can be replaced after parsing, unlike every other field here.
     */
    public void setmTotalFeeAfterDiscount(double mTotalFeeAfterDiscount) {
        this.mTotalFeeAfterDiscount = mTotalFeeAfterDiscount;
    }
}
