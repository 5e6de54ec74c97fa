/*
 * Stand-in for Google Play services fused location (com.google.android.gms.location). Fused location
 * lives in Google Play services on a device, which does not exist here; this stand-in hands on to
 * android.location.LocationManager's GPS provider and wraps each fix in a LocationResult.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
