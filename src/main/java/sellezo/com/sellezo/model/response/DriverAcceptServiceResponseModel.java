/*
 * Answer to accepting a service: Gson fills data.service_info with the service id and the fee
 * after discount; either stays 0 when absent, and data itself is null if the answer has no "data".
 */
package sellezo.com.sellezo.model.response;

import com.google.gson.annotations.SerializedName;

public class DriverAcceptServiceResponseModel extends BaseResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("service_info")
        private ServiceInfo serviceInfo;

        public ServiceInfo getServiceInfo() {
            return serviceInfo;
        }
    }

    public static class ServiceInfo {
        private int id;
        @SerializedName("total_fee_after_discount")
        private double totalFeeAfterDiscount;

        public int getId() {
            return id;
        }

        public double getTotalFeeAfterDiscount() {
            return totalFeeAfterDiscount;
        }
    }
}
