/*
 * Robolectric tests for pictures sent to the page. The bridge's goPictureWithBase64 and the
 * WebView's file chooser both open one dialog, whose positive button starts the camera and
 * negative button the album. TestImages writes JPEGs of set sizes to the app's pictures directory
 * and adds them to the media store, and the FileChooserResult shadow is installed for the whole
 * class. Results are fed back through receiveResult. Tests then check either the javascript: URL
 * of the base64 path or the Uri arrays the file input received.
 */
package com.teltetec.weblinkapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.teltetec.weblinkapps.Interface.JS_Interface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: pictures for the page as base64, and for its file input. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestImages.FileChooserResult.class)
public class PictureTest {
    /**
     * Group 1 is the picture name without its extension, group 2 its base64 data.
     */
    private static final Pattern BASE64_RESULT = Pattern.compile("javascript:responsePictureWithBase64\\(\"(.+)\",\"(.+)\"\\)");

    private MainActivity activity;
    private WebView webView;
    private File pictures;
    private final List<Uri[]> received = new ArrayList<>();
    /**
     * Each answer to the file input is kept, so tests can count answers and check that
     * cancellations deliver null.
     */
    private final ValueCallback<Uri[]> fileInput = received::add;

    @Before
    public void startMainScreen() {
        // mFilePathCallback is static, so a callback left by an earlier test would otherwise take
        // the next result.
        MainActivity.mFilePathCallback = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Idles before clicking so the dialog is shown, and after so the started activity is recorded;
     * returns the activity started for result.
     */
    private ShadowActivity.IntentForResult choose(int button) {
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void pageAsksForAPicture() {
        ((JS_Interface) shadowOf(webView).getJavascriptInterface("Android")).goPictureWithBase64();
    }

    private void pageOpensItsFileInput() {
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, fileInput, null);
    }

    private static void assertJpeg(byte[] bytes) {
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    private static int[] size(Uri file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions, without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void cameraPictureReachesThePageAsBase64() throws Exception {
        pageAsksForAPicture();
        ShadowActivity.IntentForResult camera = choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(203, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.teltetec.weblinkapps.fileprovider/pictures/" + MainActivity.cameraImage.getName(), output.toString());

        TestImages.jpeg(pictures, MainActivity.cameraImage.getName(), 1600, 1200, ExifInterface.ORIENTATION_UNDEFINED);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Matcher result = BASE64_RESULT.matcher(shadowOf(webView).getLastLoadedUrl());
        assertTrue(result.matches());
        assertEquals(MainActivity.cameraImage.getName().split("\\.")[0], result.group(1));
        assertJpeg(Base64.decode(result.group(2), Base64.DEFAULT));
    }

    @Test
    public void albumPictureReachesThePageAsBase64() throws Exception {
        TestImages.mediaStore(TestImages.jpeg(pictures, "holiday.jpg", 2000, 1000, ExifInterface.ORIENTATION_UNDEFINED));
        pageAsksForAPicture();
        ShadowActivity.IntentForResult album = choose(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(202, album.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        assertTrue(album.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(TestImages.imageUri(0)));

        Matcher result = BASE64_RESULT.matcher(shadowOf(webView).getLastLoadedUrl());
        assertTrue(result.matches());
        assertEquals("holiday", result.group(1));
        assertJpeg(Base64.decode(result.group(2), Base64.DEFAULT));
    }

    @Test
    public void cancellingThePagesPictureDialogLoadsNothing() {
        // Cancelling the dialog leaves the base page as the last URL, so no result call is loaded.
        pageAsksForAPicture();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(getMainLooper()).idle();

        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fileInputGetsEveryPickedPictureResizedInOrder() throws Exception {
        TestImages.mediaStore(TestImages.jpeg(pictures, "wide.jpg", 2000, 1000, ExifInterface.ORIENTATION_UNDEFINED),
                TestImages.jpeg(pictures, "tall.jpg", 600, 1200, ExifInterface.ORIENTATION_UNDEFINED));
        pageOpensItsFileInput();
        ShadowActivity.IntentForResult album = choose(AlertDialog.BUTTON_NEGATIVE);
        Intent picked = new Intent();
        picked.setClipData(new ClipData("images", new String[]{"image/jpeg"}, new ClipData.Item(TestImages.imageUri(0))));
        picked.getClipData().addItem(new ClipData.Item(TestImages.imageUri(1)));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, picked);

        assertEquals(1, received.size());
        Uri[] uris = received.get(0);
        assertEquals(2, uris.length);
        assertArrayEquals(new int[]{1080, 540}, size(uris[0]));
        assertArrayEquals(new int[]{540, 1080}, size(uris[1]));
        assertNull(MainActivity.mFilePathCallback);
    }

    @Test
    public void fileInputGetsNullWhenNothingIsPicked() throws Exception {
        TestImages.mediaStore(TestImages.jpeg(pictures, "wide.jpg", 2000, 1000, ExifInterface.ORIENTATION_UNDEFINED));
        pageOpensItsFileInput();
        ShadowActivity.IntentForResult album = choose(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertEquals("이미지 업로드 실패.", ShadowToast.getTextOfLatestToast());

        pageOpensItsFileInput();
        album = choose(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, new Intent().setData(TestImages.imageUri(0)));

        pageOpensItsFileInput();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(getMainLooper()).idle();

        assertEquals(3, received.size());
        for (Uri[] uris : received) {
            assertNull(uris);
        }
        assertNull(MainActivity.mFilePathCallback);
    }
}
