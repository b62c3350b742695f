/*
 * Gson model of a service's detail, nested under data with its client, ride, store and order
 * parts. Each part is mapped from snake_case keys by SerializedName. Every class implements
 * Serializable, and Java serialization of the whole answer needs each nested type to do the same.
 * A field of a type that is not serializable would make writing the object throw.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of tos/api/service/{id} (GET and PUT): the service's status with its client, ride, store
 * and order data. Order amounts are in dollars, ride amounts in riels.
 */
public class ServiceDetail implements Serializable {
    /**
     * Null when the answer has no data key.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private int id;
        private String type;
        /**
         * Raw status string as the server sends it.
         */
        private String status;
        @SerializedName("client_info")
        private ClientInfo clientInfo;
        /**
         * The ride: pick-up and drop-off names and coordinates, plus the estimated distance and
         * fee.
         */
        @SerializedName("service_info")
        private ServiceInfo serviceInfo;
        @SerializedName("store_info")
        private StoreInfo storeInfo;
        /**
         * Null when the key is absent, as for any nested object here.
         */
        @SerializedName("order_info")
        private OrderInfo orderInfo;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public ClientInfo getClientInfo() {
            return clientInfo;
        }

        public ServiceInfo getServiceInfo() {
            return serviceInfo;
        }

        public StoreInfo getStoreInfo() {
            return storeInfo;
        }

        public OrderInfo getOrderInfo() {
            return orderInfo;
        }
    }

    public static class ClientInfo implements Serializable {
        @SerializedName("display_name")
        private String displayName;
        private String phone;

        public String getDisplayName() {
            return displayName;
        }

        public String getPhone() {
            return phone;
        }
    }

    public static class ServiceInfo implements Serializable {
        @SerializedName("origin_location_name")
        private String originLocationName;
        /**
         * Coordinates arrive as strings and must be parsed before use; a null or malformed value
         * fails when parsed.
         */
        @SerializedName("origin_lat")
        private String originLat;
        @SerializedName("origin_long")
        private String originLong;
        @SerializedName("dest_location_name")
        private String destLocationName;
        @SerializedName("dest_lat")
        private String destLat;
        @SerializedName("dest_long")
        private String destLong;
        /**
         * Primitive floats read 0 when the key is missing, unlike the boxed amounts of OrderInfo.
         */
        @SerializedName("est_distance")
        private float estDistance;
        @SerializedName("est_total_fee")
        private float estTotalFee;

        public String getOriginLocationName() {
            return originLocationName;
        }

        public String getOriginLat() {
            return originLat;
        }

        public String getOriginLong() {
            return originLong;
        }

        public String getDestLocationName() {
            return destLocationName;
        }

        public String getDestLat() {
            return destLat;
        }

        public String getDestLong() {
            return destLong;
        }

        public float getEstDistance() {
            return estDistance;
        }

        public float getEstTotalFee() {
            return estTotalFee;
        }
    }

    public static class StoreInfo implements Serializable {
        private String name;
        private String phone;
        /**
         * Store coordinates, also strings, under the keys lat and lng.
         */
        private String lat;
        private String lng;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }

    public static class OrderInfo implements Serializable {
        /**
         * Order id, separate from the service id held in Data.
         */
        private int id;
        /**
         * Null when the order has no items key; each Item carries its own price and quantity.
         */
        private List<Item> items;
        @SerializedName("order_total_fee_after_discount")
        private Float totalFeeAfterDiscount;
        @SerializedName("service_price")
        private Float servicePrice;
        @SerializedName("vat")
        private int vatPercentage;
        @SerializedName("vat_fee")
        private float vatValue;

        public int getId() {
            return id;
        }

        public List<Item> getItems() {
            return items;
        }

        public Float getTotalFeeAfterDiscount() {
            return totalFeeAfterDiscount;
        }

        public Float getServicePrice() {
            return servicePrice;
        }

        public int getVatPercentage() {
            return vatPercentage;
        }

        public float getVatValue() {
            return vatValue;
        }
    }

    /**
     * options is a JSON object written as a string, e.g. "{\"Size\":\"L\"}".
     */
    public static class Item implements Serializable {
        @SerializedName("item_name")
        private String itemName;
        @SerializedName("photo_url")
        private String photoUrl;
        private String options;
        /**
         * Boxed, so a missing price is null; qty is primitive and reads 0 when missing.
         */
        private Double price;
        private int qty;

        public String getItemName() {
            return itemName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getOptions() {
            return options;
        }

        public Double getPrice() {
            return price;
        }

        public int getQty() {
            return qty;
        }
    }
}
