/*
 * Row of a service list as parsed by Gson. Identity and status fields are plain, coordinates come
 * as strings, and most money and trip figures are boxed so a missing value reads as null instead
 * of 0. Serializable lets a row be put into a Bundle or Intent as one extra.
 */
package sellezo.com.sellezo.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the service query. The paid flag is set by the callers from the raw "is_paid".
 */
public class ServiceModel implements Serializable {
    private int id;
    private String type;
    private String status;
    @SerializedName("order_id")
    private int orderId;
    /**
     * Boxed, so an absent rate stays null.
     */
    private Integer rate;
    @SerializedName("origin_location_name")
    private String originLocationName;
    @SerializedName("dest_location_name")
    private String destLocationName;
    /**
     * Coordinates are strings here, unlike the doubles in NotificationTosGo; turning one into a
     * number with Double.parseDouble throws on null or non-numeric text.
     */
    @SerializedName("origin_lat")
    private String originLat;
    @SerializedName("origin_long")
    private String originLong;
    @SerializedName("dest_lat")
    private String destLat;
    @SerializedName("dest_long")
    private String destLong;
    /**
     * Unboxing a null into double, e.g. double d = getDistance() on a row without "distance",
     * throws NullPointerException.
     */
    private Double distance;
    @SerializedName("trip_duration")
    private Double tripDuration;
    @SerializedName("total_fee")
    private Double totalFee;
    @SerializedName("total_fee_after_discount")
    private Double totalFeeAfterDiscount;
    @SerializedName("service_price")
    private Double servicePrice;
    /**
     * Primitive, so a missing "discount_percentage" reads as 0, unlike the boxed fees above.
     */
    @SerializedName("discount_percentage")
    private int discountPercentage;
    @SerializedName("created_date")
    private String createdDate;
    @SerializedName("end_trip_date")
    private String endTripDate;
    /**
     * Without an annotation Gson maps this to a "paid" key, not "is_paid", so the value comes from
     * setPaid after parsing.
     */
    private boolean paid;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getOrderId() {
        return orderId;
    }

    public Integer getRate() {
        return rate;
    }

    public String getOriginLocationName() {
        return originLocationName;
    }

    public String getDestLocationName() {
        return destLocationName;
    }

    public String getOriginLat() {
        return originLat;
    }

    public String getOriginLong() {
        return originLong;
    }

    public String getDestLat() {
        return destLat;
    }

    public String getDestLong() {
        return destLong;
    }

    public Double getDistance() {
        return distance;
    }

    public Double getTripDuration() {
        return tripDuration;
    }

    public Double getTotalFee() {
        return totalFee;
    }

    public Double getTotalFeeAfterDiscount() {
        return totalFeeAfterDiscount;
    }

    public Double getServicePrice() {
        return servicePrice;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getEndTripDate() {
        return endTripDate;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
