/*
 * Plain bean for a driver's record: nine fields, each with a getter and a setter. The accessor
 * names keep the fields' underscores, so a bean mapper that strips "get" or "set" and lowercases
 * the next letter derives keys equal to the field names, e.g. getOn_line_status maps to
 * on_line_status.
 */
package sellezo.com.sellezo.model.firebase;

/**
 * The drivers/<id> node, with the nine children Utils.upsertDriver writes.
 */
public class Driver {
    private String id;
    private String type;
    /**
     * Unset coordinates stay at 0.0, which is a real point on the map rather than a missing value.
     */
    private double lat;
    private double lng;
    private int on_line_status;
    private String driver_name;
    private String phone_number;
    /**
     * Kept as a String; no date parsing happens here.
     */
    private String modified_date;
    private String app_version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getOn_line_status() {
        return on_line_status;
    }

    public void setOn_line_status(int on_line_status) {
        this.on_line_status = on_line_status;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
