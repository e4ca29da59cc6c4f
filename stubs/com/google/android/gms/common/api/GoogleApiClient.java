// Stand-in for Google Play services' GoogleApiClient: the client an API call belongs to.
package com.google.android.gms.common.api;

public interface GoogleApiClient {
}
