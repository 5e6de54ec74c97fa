/*
 * Robolectric tests that build SplashActivity or MainActivity with setup() and then check what the
 * activity started, showed or finished. Robolectric holds posted work on the main looper until the
 * test moves it on with idleFor or idle, so each check falls before or after a known amount of
 * virtual time. Tests get the JS_Interface registered under "Android" from the WebView's shadow
 * and call it as a page would. Some of those calls run on a separate thread, to show that their
 * effects reach the views only after the main looper runs. Permissions and network state are set
 * on shadows before the activity is built.
 */
package com.teltetec.weblinkapps;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;


import com.teltetec.weblinkapps.Interface.JS_Interface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: the splash, the main screen and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Used for permission grants and system-service lookups; each test gets its own application
     * from Robolectric, so a grant or deny in one test does not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants the six permissions the splash asks about; a test that needs one missing calls this
     * first and then denies that one, so the later deny takes effect.
     */
    private void grantStartPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void splashOpensMainActivityAfterItsDelayWhenAllIsGranted() {
        grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Nothing may be started after 1400 ms, and the next 100 ms brings the total to 1500 ms,
        // when MainActivity must be started, so the splash delay is pinned between those two
        // values.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        // peek leaves the intent queued, so getNextStartedActivity below still finds it.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself once it hands off, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosesWithTheDeniedPermissionsWhenOneIsMissing() {
        grantStartPermissions();
        // After the grants above, CAMERA is the only permission missing, so the toast must list
        // exactly that one name inside brackets.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds is past the 1500 ms delay, so the null check below also shows that
        // MainActivity was not started late.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("Permission Denied\n[" + Manifest.permission.CAMERA + "]", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashClosesWithoutANetwork() {
        grantStartPermissions();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks registered, the splash must show the text checked below and finish
        // without starting anything.
        shadowOf(manager).clearAllNetworks();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(ShadowToast.showedToast("네트워크에 연결되어 있지 않습니다."));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainScreenLoadsTheSiteWithTheBridgeAndHidesLoadingWhenThePageSaysSo() {
        // No permissions are granted and no intent is given here, so the main screen is checked
        // apart from the splash.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);

        // With no "url" extra, this default address is expected; the notification test below shows
        // the extra replacing it.
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The page reaches the bridge under the name "Android"; the cast fails the test if another
        // object is registered there.
        JS_Interface bridge = (JS_Interface) shadowOf(webView).getJavascriptInterface("Android");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // Called off the main thread, as a WebView calls the bridge; the loading view stays
        // visible until the looper runs, so the change is posted to the main thread, not made on
        // the calling one.
        onBridgeThread(bridge::loadingFinish);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    /** As the WebView calls the bridge: on a thread of its own, not the main one. */
    private static void onBridgeThread(Runnable call) {
        // join waits for the call to return before the next assertion, so any work it posted is
        // already queued on the main looper.
        Thread bridgeThread = new Thread(call);
        bridgeThread.start();
        try {
            bridgeThread.join();
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting it go on before the call has
            // finished.
            throw new AssertionError(e);
        }
    }

    @Test
    public void mainScreenLoadsTheUrlExtraOfATappedNotification() {
        // The extra's address must be loaded in place of the default one.
        Intent intent = new Intent(app, MainActivity.class).putExtra("url", "http://localhost:8080/notice/7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);

        assertEquals("http://localhost:8080/notice/7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInTheWebViewUntilThePageIsTheMainOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        JS_Interface bridge = (JS_Interface) shadowOf(webView).getJavascriptInterface("Android");
        // The WebView has history, so a back request may go back in it.
        shadowOf(webView).setCanGoBack(true);

        // false marks the current page as not the main one, so back should step through WebView
        // history.
        bridge.IsMainBack(false);
        onBridgeThread(bridge::excuteBackBtn);
        // The bridge call only posts its work, so no goBack has run yet.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        shadowOf(getMainLooper()).idle();
        // The posted call gave one goBack once idle ran; this down/up pair must give exactly one
        // more, for two in all.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With the page marked as main, back finishes the activity even though the WebView still
        // can go back, and the goBack count stays at 2.
        bridge.IsMainBack(true);
        bridge.excuteBackBtn();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesWhenTheWebViewCannotGoBack() {
        // canGoBack stays at its default of false.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ((JS_Interface) shadowOf(webView).getJavascriptInterface("Android")).IsMainBack(false);

        // With no history to go back to, back must finish the activity without calling goBack.
        activity.onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
