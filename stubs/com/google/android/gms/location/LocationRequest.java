/*
 * Stand-in for Google Play services' LocationRequest (stubs/): the settings handed on to
 * LocationManager by FusedLocationProviderApi.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private float smallestDisplacement;
    private int numUpdates = Integer.MAX_VALUE;

    /** Every request is served by the GPS provider. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        // Negative values are kept, where Play services throws IllegalArgumentException.
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    long getFastestInterval() {
        return Math.min(fastestInterval, interval);
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    int getNumUpdates() {
        return numUpdates;
    }
}
