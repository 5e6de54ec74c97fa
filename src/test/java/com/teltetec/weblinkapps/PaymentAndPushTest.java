/*
 * Robolectric tests for what happens around the WebView rather than inside it. They cover the
 * WebViewClient sending card-app links out of the WebView, and the token FcmService receives being
 * posted to the server when MainActivity starts. They also cover FcmService turning data messages
 * into one replaceable notification whose tap reopens MainActivity at the message's URL. The token
 * post is received on a MockWebServer bound to port 8080, the port of the base URL these tests see
 * loaded.
 */
package com.teltetec.weblinkapps;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.messaging.RemoteMessage;
import com.teltetec.weblinkapps.Service.FcmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 to 18: card-payment links, the push token and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PaymentAndPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static WebView webViewOf(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void cardAppLinkOpensTheCardAppWhilePagesStayInTheWebView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = webViewOf(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // An app-scheme link returns true, starts an ACTION_VIEW intent with the link unchanged,
        // and leaves the WebView on the base page. A second card scheme is handled the same way.
        // An https page returns false, so the WebView loads it itself and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ispmobile://TID=4711"));
        Intent cardApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cardApp.getAction());
        assertEquals("ispmobile://TID=4711", cardApp.getDataString());
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "kb-acp://pay?id=2"));
        assertEquals("kb-acp://pay?id=2", shadowOf(activity).getNextStartedActivity().getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pay.example.com/step2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void intentLinkOfAnAbsentAppOpensTheMarketSearchForIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = webViewOf(activity);
        String link = "intent://pay?id=1#Intent;scheme=kftc-bankpay;package=com.kftc.bankpay.android;end";
        // As on a device: only the market is installed, so starting the card app itself fails.
        ComponentName market = new ComponentName("com.android.vending", "com.android.vending.Market");
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
        marketLinks.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, marketLinks);
        // With checkActivities on, starting an intent that no activity matches fails, so the
        // link's own app cannot open. The client then opens a market search for the package named
        // in the link.
        shadowOf(app).checkActivities(true);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent last = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, last.getAction());
        assertEquals("market://search?q=pname:com.kftc.bankpay.android", last.getDataString());
    }

    @Test
    public void newTokenIsStoredAndPostedWhenTheMainScreenStarts() throws Exception {
        // onNewToken stores the token. Starting MainActivity then posts it, with the device id, as
        // a form body to /api/push_reg.php. The server is started before the activity so the post
        // has a listener, and takeRequest waits up to ten seconds for it.
        Robolectric.buildService(FcmService.class).create().get().onNewToken("token-9");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start(8080);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST", request.getMethod());
            assertEquals("/api/push_reg.php", request.getPath());
            assertEquals("device_uuid=device-1&push_register_id=token-9&device_platform=Android", request.getBody().readUtf8());
        } finally {
            // Shutting down in finally frees port 8080 for other tests even when an assertion
            // fails.
            server.shutdown();
        }
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensItsUrl() throws Exception {
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Notice", "body", "Old post", "url", "http://localhost:8080/board/2")));
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Notice", "body", "New post", "url", "http://localhost:8080/board/3")));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("SoftPlanNotification"));
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("SoftPlanNotification", notification.getChannelId());
        assertEquals("Notice", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New post", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());

        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("http://localhost:8080/board/3", shadowOf(webViewOf(activity)).getLastLoadedUrl());
    }

    @Test
    public void messageWithoutTitlePostsNothingAndANewMessageReplacesTheLast() {
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        service.onMessageReceived(new RemoteMessage(Map.of("body", "no title")));
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(new RemoteMessage(Map.of("title", "First", "body", "1")));
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Second", "body", "2")));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Second", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
