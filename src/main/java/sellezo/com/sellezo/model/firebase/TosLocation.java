/*
 * Latitude and longitude pair that ScheduleTrackLocation writes with setValue; the empty
 * constructor and setters let a bean mapper rebuild one when reading back.
 */
package sellezo.com.sellezo.model.firebase;

/**
 * A point of a driver's track.
 */
public class TosLocation {
    private double latitude;
    private double longitude;

    public TosLocation() {
    }

    /**
     * Used when recording a point from the latest fix.
     */
    public TosLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
