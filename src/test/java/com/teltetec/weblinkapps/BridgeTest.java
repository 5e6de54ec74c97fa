/*
 * Robolectric tests for the JavaScript bridge. Each test builds a fresh MainActivity, takes the
 * object the shadow WebView holds under "Android", calls its methods as the page would, and checks
 * the effects. Most effects are javascript: URLs read through lastUrl. Others are started intents,
 * toasts, location requests, download requests, registered receivers and the requested
 * orientation. Permissions, network state, Wi-Fi data and secure settings are arranged on
 * Robolectric shadows of the application's system services before each call.
 */
package com.teltetec.weblinkapps;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.teltetec.weblinkapps.Interface.JS_Interface;
import com.teltetec.weblinkapps.Utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 13: the page's calls on the bridge that MainActivity registers as "Android". */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView webView;
    private JS_Interface bridge;

    @Before
    public void startMainScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        // The bridge is fetched from the shadow rather than built, so each test uses the very
        // instance MainActivity registered.
        bridge = (JS_Interface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private String lastUrl() {
        // Runs work queued on the main looper first, so a URL loaded from a posted task is
        // counted.
        shadowOf(getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void sampleFunctionAlertsItsText() {
        bridge.sampleFunction("hi");
        assertEquals("javascript: alert('hi');", lastUrl());
    }

    @Test
    public void getGpsSendsTheFirstFixThenStopsListening() {
        LocationManager locationManager = locationGranted(true);

        bridge.getGPS();
        shadowOf(locationManager).simulateLocation(fix(37.5, 127.0));
        assertEquals("javascript: responseGetGPS(37.5,127.0);", lastUrl());

        shadowOf(locationManager).simulateLocation(fix(35.1, 129.0));
        assertEquals("javascript: responseGetGPS(37.5,127.0);", lastUrl());
    }

    /**
     * Grants both location permissions and turns the GPS provider on or off; the manager is
     * returned so tests can simulate fixes or inspect requests.
     */
    private LocationManager locationGranted(boolean gpsOn) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        return locationManager;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void getGpsWithGpsOffOpensTheLocationSettings() {
        LocationManager locationManager = locationGranted(false);

        bridge.getGPS();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void getGpsWithoutLocationPermissionsCallsGpsAuthAlert() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        bridge.getGPS();
        assertEquals("javascript:gpsAuthAlert();", lastUrl());
    }

    @Test
    public void getFcmInfoSendsTheStoredTokenAndTheDeviceId() {
        SharedPreference.getInstance(app).putString("push_token", "token-1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        bridge.getFcmInfo();
        assertEquals("javascript:responseGetFcmInfo(\"token-1\" ,\"a1b2c3\", \"Android\")", lastUrl());
        assertEquals("token-1", bridge.getFcmToken());
        assertEquals("a1b2c3", bridge.getDeviceId());
    }

    @Test
    public void getWifiSendsTheSsidAndBssidOnWifi() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("office".getBytes(StandardCharsets.UTF_8)).setBssid("00:11:22:33:44:55").build());

        bridge.getWIFI();
        assertEquals("javascript:responseWIFI(\"office\" ,\"00:11:22:33:44:55\")", lastUrl());

        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("Kim's \"5G\" 100%".getBytes(StandardCharsets.UTF_8)).setBssid("00:11:22:33:44:55").build());
        bridge.getWIFI();
        assertEquals("javascript:responseWIFI(\"Kim's \\\"5G\\\" 100\\u0025\" ,\"00:11:22:33:44:55\")", lastUrl());

        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder().setBssid("00:11:22:33:44:55").build());
        bridge.getWIFI();
        assertEquals("javascript:responseWIFI(\"<unknown ssid>\" ,\"00:11:22:33:44:55\")", lastUrl());
    }

    @Test
    public void getWifiOnMobileDataSaysItIsNotOnWifi() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String before = lastUrl();

        bridge.getWIFI();
        assertEquals("와이파이 연결 상태가 아닙니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastUrl());
    }

    @Test
    public void wifiScanSendsEveryBssidFound() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scanResult("aa:aa:aa:aa:aa:01"), scanResult("aa:aa:aa:aa:aa:02")));

        bridge.wifiScan();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        assertEquals("javascript: wifi_receive('[aa:aa:aa:aa:aa:01, aa:aa:aa:aa:aa:02]');", lastUrl());

        // Recreating the activity must leave one scan receiver, not two.
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        assertEquals(1, shadowOf(app).getReceiversForIntent(scanned).size());
        activity.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getReceiversForIntent(scanned).size());
    }

    private static ScanResult scanResult(String bssid) {
        // Only BSSID is filled, as it is the only field the page receives.
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        return result;
    }

    @Test
    public void wifiScanRefusedSaysSo() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setStartScanSucceeds(false);

        bridge.wifiScan();
        assertEquals("Wifi Scan에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getVersionSendsTheManifestsVersion() {
        bridge.getVersion();
        assertEquals("javascript:responseGetVersion(\"1.0\" ,\"1\")", lastUrl());
    }

    @Test
    public void shareOpensAChooserForTheText() {
        bridge.share("look at this");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertEquals("look at this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadFileQueuesARequestForTheFile() {
        bridge.downloadFile("https://files.example.com/docs/a.pdf");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals("a.pdf", request.getTitle().toString());
        assertEquals("files.example.com", request.getDescription().toString());
        assertTrue(request.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/a.pdf"));
        assertEquals("파일 다운로드", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientationTogglesOnlyWhileUseOrientIsOn() {
        // isLandscape is static, so it is reset first. With useOrient on, toggles alternate
        // between landscape and unspecified. After the third toggle leaves it landscape,
        // useOrient(false) resets it to unspecified and later toggles do nothing.
        JS_Interface.isLandscape = false;
        bridge.useOrient(true);
        bridge.setOrientationToggle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        bridge.setOrientationToggle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        bridge.setOrientationToggle();

        bridge.useOrient(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        bridge.setOrientationToggle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void getQrCodeScansWithTheCaptureScreenAndSendsTheContents() {
        // getQRCODE starts AnyOrientationCaptureActivity with IntentIntegrator's request code, and
        // building that activity checks that the zxing scanner view inflates. A cancelled result
        // loads nothing, while RESULT_OK with a SCAN_RESULT extra reaches responseQRCODE through
        // MainActivity.onActivityResult.
        bridge.getQRCODE();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        AnyOrientationCaptureActivity capture = Robolectric.buildActivity(AnyOrientationCaptureActivity.class, scan.intent).setup().get();
        assertNotNull(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));

        String before = lastUrl();
        shadowOf(activity).receiveResult(scan.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(before, lastUrl());

        shadowOf(activity).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://example.com/qr"));
        assertEquals("javascript:responseQRCODE('https://example.com/qr')", lastUrl());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
    }
}
