/*
 * Hosts the web app in one WebView: it loads the intent's "url" extra or the base_url string,
 * exposes a JS_Interface to the page as "Android", lets the Payment checks claim links before the
 * WebView loads them, and sends the push token at start. A file input on the page stores its
 * callback in the static mFilePathCallback and opens the bridge's picture dialog. onActivityResult
 * then answers either that callback or, when none is pending, the page's
 * responsePictureWithBase64. Results with other request codes are parsed as barcode scans and
 * handed to responseQRCODE.
 */
package com.teltetec.weblinkapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.teltetec.weblinkapps.Interface.JS_Interface;
import com.teltetec.weblinkapps.Modules.Payment;
import com.teltetec.weblinkapps.Utils.FCM.SendPushToken;
import com.teltetec.weblinkapps.Utils.ImageUtil.ImageProc;

import java.io.File;

public class MainActivity extends Activity {
    /**
     * Read when result 203 (camera) arrives; its absolute path is what ImageProc is given, so it
     * must name the file the camera wrote.
     */
    public static File cameraImage;
    public static Uri cameraImageUri;
    /**
     * Pending answer for the page's file input. While it is non-null, picture results go to it
     * instead of the page's base64 function, and it is cleared after one answer.
     */
    public static ValueCallback<Uri[]> mFilePathCallback;

    private WebView webView;
    private JS_Interface jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        jsInterface = new JS_Interface(this, webView);
        webView.addJavascriptInterface(jsInterface, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True keeps the WebView from loading the URL; the old-version check runs only
                // when the new-version one declines.
                return Payment.checkPaymentTypeNewVersion(MainActivity.this, view, url)
                        || Payment.checkPaymentTypeOldVersion(MainActivity.this, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                jsInterface.goPictureWithBase64();
                // Returning true means this activity takes on answering the callback, which
                // onActivityResult does.
                return true;
            }
        });

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(TextUtils.isEmpty(url) ? getString(R.string.base_url) : url);

        new SendPushToken(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so the receiver the bridge holds does not outlive this
        // activity; BridgeTest checks that one receiver remains after a recreate.
        jsInterface.unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Returns true only when the GPS provider is on; otherwise it opens the location settings and
     * returns false, so callers must not start listening.
     */
    public boolean chkGpsService() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the bridge's static isMainBack flag is set, back leaves the activity even if the
        // WebView has history.
        if (!JS_Interface.isMainBack && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 reads the picture from the camera file, 202 from the returned Intent.
        if (requestCode == 202 || requestCode == 203) {
            ImageProc imageProc = new ImageProc(this);
            if (mFilePathCallback != null) {
                // The file input is answered even on cancel: resultCode goes to getUri, and
                // PictureTest shows a null answer in that case.
                mFilePathCallback.onReceiveValue(requestCode == 203
                        ? imageProc.getUri(cameraImage.getAbsolutePath(), resultCode)
                        : imageProc.getUri(data, resultCode));
                mFilePathCallback = null;
            } else if (resultCode == RESULT_OK) {
                // picture[0] is the file name without its extension and picture[1] the base64
                // JPEG, as PictureTest checks.
                String[] picture = requestCode == 203
                        ? imageProc.getBase64(cameraImage.getAbsolutePath())
                        : imageProc.getBase64(data);
                if (picture != null) {
                    webView.loadUrl("javascript:responsePictureWithBase64(\"" + picture[0] + "\",\"" + picture[1] + "\")");
                }
            }
            // Returning here keeps picture results away from the barcode parser below.
            return;
        }

        // parseActivityResult gives null for other request codes, and a cancelled scan has no
        // contents, so neither loads anything.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            webView.loadUrl("javascript:responseQRCODE('" + result.getContents() + "')");
        }
    }
}
