/*
 * Request body reporting a driver's position, online flag and app version, together with the
 * device's push details. It is write-only, with setters and no getters. Gson writes it as
 * user_info and device_token_info objects.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

public class UserOnlineModel {
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("device_token_info")
    private DeviceTokenInfo deviceTokenInfo;

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setDeviceTokenInfo(DeviceTokenInfo deviceTokenInfo) {
        this.deviceTokenInfo = deviceTokenInfo;
    }

    public static class UserInfo {
        /**
         * Latitude and longitude in degrees; a primitive that was never set is written as 0.
         */
        @SerializedName("user_lat")
        private double userLat;
        @SerializedName("user_long")
        private double userLong;
        /**
         * An int, so Gson writes it as a JSON number rather than true or false.
         */
        @SerializedName("is_online")
        private int isOnline;
        @SerializedName("app_version")
        private String appVersion;

        public void setUserLat(double userLat) {
            this.userLat = userLat;
        }

        public void setUserLong(double userLong) {
            this.userLong = userLong;
        }

        public void setIsOnline(int isOnline) {
            this.isOnline = isOnline;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    public static class DeviceTokenInfo {
        /**
         * Device fields are plain strings set by the caller; none of them is checked here.
         */
        @SerializedName("device_type")
        private String deviceType;
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("device_token")
        private String deviceToken;

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }
    }
}
