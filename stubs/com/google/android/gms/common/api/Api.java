// Stand-in for Google Play services' Api: holds the AnyClient type a connected API client implements.
package com.google.android.gms.common.api;

public final class Api {
    private Api() {
    }

    public interface AnyClient {
    }
}
