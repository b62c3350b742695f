// Stand-in for Play services' API token that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
}
