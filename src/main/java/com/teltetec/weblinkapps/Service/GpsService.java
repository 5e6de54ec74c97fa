/*
 * Wraps the fused location client to deliver high-accuracy location updates to a caller-supplied
 * LocationCallback. The constructor builds the request and the client once. start subscribes only
 * when both location permissions are granted, and stop unsubscribes that same callback, so start
 * and stop are paired on one instance.
 */
package com.teltetec.weblinkapps.Service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;


public class GpsService {

    /**
     * Updates are requested about every 2 seconds, but may arrive as often as every 1 second when
     * location is already being computed for other requests.
     */
    private static final int UPDATE_INTERVAL_MS = 2000;  // ms
    private static final int FASTEST_UPDATE_INTERVAL_MS = 1000; // ms

    private Context context;
    private LocationCallback locationCallback;

    private FusedLocationProviderClient client;     // 구글 위치 API
    private LocationRequest locationRequest;        // 위치 요청 개체

    public GpsService(Context context, LocationCallback locationCallback) {
        this.context = context;
        this.locationCallback = locationCallback;

        // 위치 요청
        locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)    // 정확도 우선
                .setInterval(UPDATE_INTERVAL_MS)                        // 위치정보 요청 간격
                .setFastestInterval(FASTEST_UPDATE_INTERVAL_MS);        // 위치정보 가장 빠른 간격

        // 위치 요청 설정 개체 생성
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // 위치 클라이언트 생성
        client = LocationServices.getFusedLocationProviderClient(this.context);

    }

    public void start() {
        // 위치정보 업데이트
        int finePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // If either permission is missing, start does nothing: the callback never fires and no
        // error is reported.
        if(finePermission == PackageManager.PERMISSION_GRANTED && coarsePermission == PackageManager.PERMISSION_GRANTED) {
            // Looper.myLooper() delivers callbacks on the calling thread's looper, so call start
            // from a thread that has one, such as the main thread.
            client.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    /**
     * Removal uses the same callback object passed to requestLocationUpdates in start, which is
     * what ties the two calls together.
     */
    public void stop() {
        // 업데이트 중지
        client.removeLocationUpdates(locationCallback);
    }
}
