/*
 * Stand-in for Google Play services fused location (com.google.android.gms.location). Fused location
 * lives in Google Play services on a device, which does not exist here; this stand-in hands on to
 * android.location.LocationManager's GPS provider and wraps each fix in a LocationResult.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
