package com.teltetec.weblinkapps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: Robolectric hosts the app as Android would. It starts the
 * manifest's launcher activity, grants the manifest's permissions as a user would, lets the
 * splash's delay pass, and prints the activity on screen and the URL its WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        shadowOf(app).grantPermissions(packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);

        Activity splash = launch(packageManager.getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity onScreen = launch(shadowOf(splash).getNextStartedActivity());

        WebView webView = onScreen.findViewById(R.id.webView);
        System.out.println("On screen: " + onScreen.getClass().getName());
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
