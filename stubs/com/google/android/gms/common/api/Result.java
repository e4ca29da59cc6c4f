// Stand-in for Google Play services' Result: the type an API call completes with (Status is one).
package com.google.android.gms.common.api;

public interface Result {
}
