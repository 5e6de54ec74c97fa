/*
 * Bridges a WebView page to native device features: each method marked for JavaScript does its
 * work (location, Wi-Fi, camera or gallery picking, downloads, sharing, QR scanning, orientation)
 * and, when the page needs an answer, calls a named global JavaScript function back through
 * webView.loadUrl. Location runs from getGPS through permissionListener to GpsService, whose
 * locationCallback hands the newest fix to sendLatLon, which reports it and then stops the
 * service. A Wi-Fi scan starts in wifiScan and finishes in the broadcast receiver the constructor
 * registers, so each instance needs a matching unregisterReceiver call. Orientation and
 * back-handling flags are public static fields, so their values are shared by every instance.
 */
package com.teltetec.weblinkapps.Interface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.zxing.integration.android.IntentIntegrator;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.teltetec.weblinkapps.AnyOrientationCaptureActivity;
import com.teltetec.weblinkapps.MainActivity;
import com.teltetec.weblinkapps.NetworkStatus;
import com.teltetec.weblinkapps.R;
import com.teltetec.weblinkapps.Service.GpsService;
import com.teltetec.weblinkapps.Utils.FileUtil.CreateTempImageFile;
import com.teltetec.weblinkapps.Utils.SharedPreference;
import com.teltetec.weblinkapps.Utils.UUID_Util;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class JS_Interface {
    private GpsService gpsService;
    private WebView webView;
    WifiManager wifiManager;
    /**
     * Last successful scan's BSSIDs as formatted by Arrays.toString, such as "[a, b]"; empty until
     * the first successful scan.
     */
    String wifi_scan_rst = "";
    private Activity activity;
    private Context context;
    IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver wifiScanReceiver;
    /**
     * While false, setOrientationToggle does nothing; the page sets it through useOrient.
     */
    public static boolean useOrient;
    /**
     * True when landscape was the last orientation requested by setOrientationToggle.
     */
    public static boolean isLandscape;
    /**
     * Written only by IsMainBack from the page; being static, it holds one value for all
     * instances.
     */
    public static boolean isMainBack;

    /**
     * The context must be an Activity, since it is cast here and used for dialogs, findViewById
     * and startActivityForResult; permissionListener further casts it to MainActivity.
     */
    public JS_Interface(Context context, WebView webView) {
        this.webView = webView;
        this.activity = (Activity) context;
        this.context = context;

        // locationCallback is a field initializer, and those run before this constructor body, so
        // it is already assigned here.
        gpsService = new GpsService(context, locationCallback);
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A false extra means the system did not finish a fresh scan, so scan results
                // would be stale.
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    scanSuccess();
                } else {
                    scanFailure();
                }
            }
        };

        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        // Registered on the application context, so it outlives the activity until
        // unregisterReceiver runs; every new instance registers one more receiver.
        this.context.getApplicationContext().registerReceiver(wifiScanReceiver, intentFilter);

    }

    /**
     * Must run once per instance; unregistering a receiver that is not registered makes the
     * framework throw IllegalArgumentException.
     */
    public void unregisterReceiver() {
        context.getApplicationContext().unregisterReceiver(wifiScanReceiver);
    }

    /**
     * Collects BSSIDs in result order and passes them to the page's wifi_receive; an empty scan
     * sends "[]".
     */
    private void scanSuccess() {
        List<ScanResult> results = wifiManager.getScanResults();
        String[] dataResult = new String[results.size()];
        Log.e("개수 : ", "" + results.size());
        for (int i = 0; i < results.size(); i++) {
            ScanResult result = results.get(i);
            Log.e("BSSID : ", result.BSSID);
            dataResult[i] = result.BSSID;
        }
        Log.e("연결", Arrays.toString(dataResult));

        wifi_scan_rst = Arrays.toString(dataResult);

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript: wifi_receive('%s');", wifi_scan_rst));
            }
        });
    }


    /**
     * Numbers are appended with Java's double formatting, so 37.5 and 127.0 become
     * responseGetGPS(37.5,127.0); the service is stopped right after each report.
     */
    private void sendLatLon(double lat, double lng) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript: responseGetGPS(" + lat + "," + lng + ");");
                gpsService.stop();
            }
        });
    }

    /**
     * Starts a ZXing scan in a capture activity that may rotate; the decoded text comes back
     * through the activity's onActivityResult.
     */
    private void ShootQr() {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("QR코드를 인식시켜주세요.");
        integrator.setBeepEnabled(false);  // qr코드 인식시 "삑삑" 소리 설정
        integrator.initiateScan();

    }

    /**
     * Shows the given string as a page alert.
     */
    @JavascriptInterface
    public void sampleFunction(final String sample) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript: alert('%s');", sample));
            }
        });
    }

    /**
     * Returns nothing directly; after asking for both location permissions, the page hears back
     * later through responseGetGPS or gpsAuthAlert.
     */
    @JavascriptInterface
    public void getGPS() {
        // 여기에  GPS 가져오기
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION)
                .check();

    }

    @JavascriptInterface
    public void getUserInfo() {
        webView.post(new Runnable() {
            @Override
            public void run() {

                SharedPreference.getInstance(context).getString("push_token");
                UUID_Util.getDeviceId(context);
            }

        });
    }

    /**
     * Methods called from JavaScript run on a WebView background thread, so work that touches
     * views or the activity is posted to the view's thread, as here.
     */
    @JavascriptInterface
    public void excuteBackBtn() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Hides the loading view; any exception, including a null from findViewById when the layout
     * lacks that id, is ignored.
     */
    @JavascriptInterface
    public void loadingFinish() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.findViewById(R.id.loading).setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        });

    }

    /**
     * Returns synchronously to the calling script, whereas getFcmInfo answers through a callback.
     */
    @JavascriptInterface
    public String getFcmToken() {
        return SharedPreference.getInstance(context).getString("push_token");
    }

    @JavascriptInterface
    public String getDeviceId() {
        return UUID_Util.getDeviceId(context);
    }


    /**
     * Replies in the order token, device id, then the fixed type "Android".
     */
    @JavascriptInterface
    public void getFcmInfo() {
        webView.post(new Runnable() {
            @Override
            public void run() {

                String deviceIdStr = UUID_Util.getDeviceId(context);
                String tokenStr = SharedPreference.getInstance(context).getString("push_token");
                String dev_type = "Android";

                webView.loadUrl("javascript:responseGetFcmInfo(\"" + tokenStr + "\" ,\"" + deviceIdStr + "\", \"" + dev_type + "\")");
            }

        });
    }

    /**
     * Offers camera or gallery; the camera result returns with request code 203 and the gallery
     * result with 202, both to the activity's onActivityResult.
     */
    @JavascriptInterface
    public void goPictureWithBase64() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("이미지 선택");
                builder.setPositiveButton("사진촬영", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentCamera;

                        try {
                            // On failure no camera is launched and the user only sees a toast.
                            MainActivity.cameraImage = CreateTempImageFile.createImageFile(context);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "이미지 처리 오류.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The camera app gets a content URI built with the FileProvider authority
                        // from resources; file and URI are kept in MainActivity's static fields,
                        // which outlive this dialog.
                        MainActivity.cameraImageUri = FileProvider.getUriForFile(context,
                                context.getString(R.string.file_provider), MainActivity.cameraImage);

                        intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, MainActivity.cameraImageUri);

                        activity.startActivityForResult(intentCamera, 203);

                    }
                });

                builder.setNegativeButton("앨범선택", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // The gallery may return several images at once.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setType("image/*");

                        activity.startActivityForResult(intent, 202);
                    }
                });

                // Cancelling answers the pending file callback in MainActivity with null and
                // clears it, so a later chooser starts without a stale callback.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (MainActivity.mFilePathCallback != null) {
                            MainActivity.mFilePathCallback.onReceiveValue(null);
                            MainActivity.mFilePathCallback = null;
                        }
                    }
                });

                builder.show();
            }

        });


    }


    @JavascriptInterface
    public void downloadFile(String url) {
        String fileName;
        String fileBaseUrl;
        String[] split = url.split("/");

        fileName = split[split.length - 1];
        fileBaseUrl = split[2];

        Uri uri = Uri.parse(url);

        //다운로드 매니저 생성
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setDescription(fileBaseUrl);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves under that name in the public Downloads folder, and the notification stays after
        // completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(context, "파일 다운로드", Toast.LENGTH_LONG).show();

    }

    @JavascriptInterface
    public void IsMainBack(boolean bool) {
        isMainBack = bool;
    }

    /**
     * Only requests the scan; results arrive later in wifiScanReceiver, while a false return means
     * the system refused the request.
     */
    @JavascriptInterface
    public void wifiScan() {
        boolean success = wifiManager.startScan();
        if (!success) {
            Toast.makeText(context, "Wifi Scan에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Answers the page only when NetworkStatus reports a Wi-Fi connection; otherwise a toast is
     * shown and responseWIFI is never called.
     */
    @JavascriptInterface
    public void getWIFI() {

        if (NetworkStatus.getConnectivityStatus(context.getApplicationContext()) == NetworkStatus.TYPE_WIFI) {

            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            int ipAddress = connectionInfo.getIpAddress();
            String.format(
                    "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff)
            );


            String bssid = connectionInfo.getBSSID();

            String ssid = connectionInfo.getSSID();

            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The name goes in as a JavaScript string without the quotes Android puts around it;
                    // % is escaped as well, because the javascript: URL is percent-decoded.
                    String wifiInfoStr = JSONObject.quote(ssid.replaceAll("^\"|\"$", "")).replace("%", "\\u0025");

                    webView.loadUrl("javascript:responseWIFI(" + wifiInfoStr + " ,\"" + bssid + "\")");

                }
            });
        } else {

            Log.d("연결상태 : ", "네트워크 연결실패");
            Toast.makeText(context, "와이파이 연결 상태가 아닙니다.", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * The chooser lets the user pick the target app; the text is sent with type text/html.
     */
    @JavascriptInterface
    public void share(String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(sendIntent, "공유하기"));
    }


    /**
     * Any exception while starting the scan is swallowed, and the page gets no signal.
     */
    @JavascriptInterface
    public void getQRCODE() {
        try {
            ShootQr();
        } catch (Exception e) {
        }
    }


    /**
     * The package name is a fixed literal; both values reach the page as strings, such as
     * responseGetVersion("1.2" ,"12"), and a lookup failure shows nativeAlert instead.
     */
    @JavascriptInterface
    public void getVersion() {

          webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String version = context.getPackageManager().getPackageInfo("com.teltetec.weblinkapps", 0).versionName;
                    int versionCode = context.getPackageManager().getPackageInfo("com.teltetec.weblinkapps", 0).versionCode;
                    webView.loadUrl("javascript:responseGetVersion(\"" + version + "\" ,\"" + versionCode + "\")");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    webView.loadUrl("javascript:nativeAlert('버전정보를 가져올수 없습니다.')");

                }

            }

        });
    }

    /**
     * Each call flips between forced landscape and unspecified; starting from isLandscape false,
     * the first call forces landscape and the second releases it.
     */
    @JavascriptInterface
    public void setOrientationToggle() {
        Log.d("useOrient", String.valueOf(useOrient));
        if (useOrient) {
            isLandscape = !isLandscape;
            if (isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Disabling releases forced landscape but leaves isLandscape unchanged, so if it was true, the
     * first toggle after re-enabling sets it false and requests unspecified, with no visible
     * rotation.
     */
    @JavascriptInterface
    public void useOrient(boolean bool) {
        useOrient = bool;
        if (!useOrient) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        Log.d("useOrient Called", String.valueOf(useOrient));
    }

    private void scanFailure() {
    }


    /**
     * Uses the last location in the batch, the newest; an empty batch sends nothing.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                Location location = locationList.get(locationList.size() - 1);
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                Log.d("LatLng : ", latitude + "/" + longitude);
                sendLatLon(latitude, longitude);
            }
        }
    };

    /**
     * GPS starts only when MainActivity.chkGpsService returns true; otherwise the page gets no
     * reply at all, and a denial calls gpsAuthAlert instead.
     */
    private final PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            //권한 획득 성공
            Log.d("gps AUth", "get permission");
            if (((MainActivity) context).chkGpsService()) {
                gpsService.start();
            }
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            webView.loadUrl("javascript:gpsAuthAlert();");
        }
    };

}
