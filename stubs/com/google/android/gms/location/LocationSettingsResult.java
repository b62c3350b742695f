// Stand-in for Play services' location settings result.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {
    private final Status status;
    private final LocationSettingsStates states = new LocationSettingsStates();

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Always an empty states object with no flags, unlike the real result.
     */
    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
