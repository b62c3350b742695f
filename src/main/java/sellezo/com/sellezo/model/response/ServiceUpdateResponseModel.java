/*
 * Answer to a status update: data gives back the service id and status with the computed fee,
 * duration and distance.
 */
package sellezo.com.sellezo.model.response;

import com.google.gson.annotations.SerializedName;

public class ServiceUpdateResponseModel extends BaseResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String status;
        @SerializedName("total_fee_after_discount")
        private float totalFeeAfterDiscount;
        @SerializedName("trip_duration")
        private float tripDuration;
        private float distance;

        public int getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public float getTotalFeeAfterDiscount() {
            return totalFeeAfterDiscount;
        }

        public float getTripDuration() {
            return tripDuration;
        }

        public float getDistance() {
            return distance;
        }
    }
}
