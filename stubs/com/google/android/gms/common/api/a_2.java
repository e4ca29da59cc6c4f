// Stand-in for Google Play services' Api: holds the Client type a connected API client implements.
package com.google.android.gms.common.api;

public final class a_2 {
    private a_2() {
    }

    public interface b_2 {
    }
}
