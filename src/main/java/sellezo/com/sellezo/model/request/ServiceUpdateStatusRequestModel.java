/*
 * Body of a service status update, built through setters. The optional numbers are boxed but set
 * through primitive setters, so each stays null until its setter is called.
 */
package sellezo.com.sellezo.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Fields left unset are not sent.
 */
public class ServiceUpdateStatusRequestModel {
    /**
     * A primitive, so it is always sent, as 0 if setId was never called.
     */
    private int id;
    private String status;
    @SerializedName("dest_lat")
    private Double destLat;
    @SerializedName("dest_long")
    private Double destLong;
    private Long trip_duration;
    @SerializedName("local_track_points")
    private String localTrackPoints;

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDestLat(double destLat) {
        this.destLat = destLat;
    }

    public void setDestLong(double destLong) {
        this.destLong = destLong;
    }

    public void setTrip_duration(long trip_duration) {
        this.trip_duration = trip_duration;
    }

    /**
     * A String, so JSON text passed in is sent escaped as one string value, not as an array.
     */
    public void setLocalTrackPoints(String localTrackPoints) {
        this.localTrackPoints = localTrackPoints;
    }
}
