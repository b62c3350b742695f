// Stand-in for Play services' location settings states (read by no caller).
package com.google.android.gms.location;

public class LocationSettingsStates {
}
