package sellezo.com.sellezo.model.firebase;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A food delivery request: the service id and the shop to pick the order up from.
 */
public class NotificationTosEat extends NotificationService {
    private Integer id;
    @SerializedName("store_info")
    private StoreInfo storeInfo;

    public Integer getId() {
        return id;
    }

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public static class StoreInfo implements Serializable {
        private String name;
        private double lat;
        private double lng;

        public String getName() {
            return name;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
