/*
 * Robolectric tests for the app's image resizing, Uri-to-path resolution, newest-image lookup, id
 * helpers and SharedPreference wrapper. Each resize result is checked first for the JPEG start
 * marker in its first two bytes. It is then decoded so that its width and height can be compared.
 * The path and newest-image tests write real JPEGs into a per-test TemporaryFolder and register
 * TestImages' MediaStore provider over them. The paths the app resolves are then compared with
 * those files.
 */
package com.teltetec.weblinkapps;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Base64;

import com.teltetec.weblinkapps.Utils.FileUtil.FilenameUtils;
import com.teltetec.weblinkapps.Utils.FileUtil.RealPathUtil;
import com.teltetec.weblinkapps.Utils.FileUtil.getParcelFileDescriptor;
import com.teltetec.weblinkapps.Utils.ResizeUtil.ImageUtils;
import com.teltetec.weblinkapps.Utils.ResizeUtil.Resizing;
import com.teltetec.weblinkapps.Utils.SharedPreference;
import com.teltetec.weblinkapps.Utils.UUID_Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 19 to 21: image resizing, paths, the newest image, ids and settings. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * JUnit creates this folder fresh for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A byte array that does not decode gives a null bitmap, so the call to getWidth fails the
     * test.
     */
    private static int[] size(byte[] jpeg) {
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    private static int[] size(Uri file) throws Exception {
        // Only the Uri's path is read, so the result must be a Uri that names a file on disk.
        return size(Files.readAllBytes(new File(file.getPath()).toPath()));
    }

    @Test
    public void resizeBoundsTheLongerSideAndTurnsByTheExifOrientation() throws Exception {
        File landscape = TestImages.jpeg(folder.getRoot(), "landscape.jpg", 2000, 1000, ExifInterface.ORIENTATION_UNDEFINED);
        File turned = TestImages.jpeg(folder.getRoot(), "IMG_01.x.jpg", 1600, 1200, ExifInterface.ORIENTATION_ROTATE_90);

        // The longer side 2000 is bounded to 1080, so the other becomes 1000 × 1080 / 2000 = 540.
        assertArrayEquals(new int[]{1080, 540}, size(Resizing.resize(landscape.getPath(), 1080, 80)));
        // Rotate-90 turns 1600×1200 into 1200×1600; bounding 1600 to 1080 gives 1200 × 1080 / 1600
        // = 810 wide.
        assertArrayEquals(new int[]{810, 1080}, size(Resizing.resize(turned.getPath(), 1080, 80)));
        File shortName = TestImages.jpeg(folder.getRoot(), "ab.jpg", 300, 200, ExifInterface.ORIENTATION_UNDEFINED);
        // Small images are enlarged too: 300 becomes 1080, a factor of 3.6, so 200 becomes 720.
        assertArrayEquals(new int[]{1080, 720}, size(Resizing.resize(shortName.getPath(), 1080, 80)));

        String[] base64 = Resizing.resizeAndGetBase64(turned.getPath(), 1080, 80);
        // The expected name for "IMG_01.x.jpg" drops everything from the first dot, not only the
        // extension.
        assertEquals("IMG_01", base64[0]);
        // The encoded text must be one line; decoding with DEFAULT below accepts it either way.
        assertFalse(base64[1].contains("\n"));
        assertArrayEquals(new int[]{810, 1080}, size(Base64.decode(base64[1], Base64.DEFAULT)));
    }

    @Test
    public void resizeOfABitmapAndScaledImageWriteJpegs() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(500, 1000, Bitmap.Config.ARGB_8888);
        // The longer side 1000 goes to 1080, so 500 becomes 540.
        assertArrayEquals(new int[]{540, 1080}, size(Resizing.resize(app, bitmap, 1080, 80)));

        File png = folder.newFile("a.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File scaled = ImageUtils.getScaledImage(1080, 80, Bitmap.CompressFormat.JPEG,
                new File(folder.getRoot(), "out").getPath(), null, png);
        // A PNG input comes out as a JPEG, with its extension switched to .jpg.
        assertEquals("a.jpg", scaled.getName());
        // 400×300 is enlarged by 1080 / 400 = 2.7, giving 1080×810.
        assertArrayEquals(new int[]{1080, 810}, size(Files.readAllBytes(scaled.toPath())));
    }

    @Test
    public void realPathOfFileAndMediaStoreUris() throws Exception {
        File photo = TestImages.jpeg(folder.getRoot(), "photo.jpg", 10, 10, ExifInterface.ORIENTATION_UNDEFINED);
        // "other.jpg" is row 1 and the photo is row 2.
        TestImages.mediaStore(folder.newFile("other.jpg"), photo);

        assertEquals(photo.getPath(), RealPathUtil.getRealPath(app, Uri.fromFile(photo)));
        // imageUri(1) is row 2, the photo.
        assertEquals(photo.getPath(), RealPathUtil.getRealPath(app, TestImages.imageUri(1)));
        // The document id "image:2" names the same row 2, reached through the media documents
        // authority.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:2");
        assertEquals(photo.getPath(), RealPathUtil.getRealPath(app, document));
        // FilenameUtils.getName must keep only the last path segment.
        assertEquals("photo.jpg", FilenameUtils.getName(RealPathUtil.getRealPath(app, document)));
    }

    @Test
    public void newestImageIsOpenedFromTheImagesStore() throws Exception {
        TestImages.MediaStoreStandIn store = TestImages.mediaStore(
                TestImages.jpeg(folder.getRoot(), "old.jpg", 10, 10, ExifInterface.ORIENTATION_UNDEFINED),
                TestImages.jpeg(folder.getRoot(), "new.jpg", 10, 10, ExifInterface.ORIENTATION_UNDEFINED));

        // "new.jpg" was given last, so it is row 2, the newest by date_taken.
        FileDescriptor newest = getParcelFileDescriptor.getParcel(app);
        // A first byte of 0xFF shows the descriptor reads the JPEG from its start.
        assertEquals(0xFF, new FileInputStream(newest).read());
        // Exactly one open, of row 2, so only the newest image is read.
        assertEquals(1, store.opened.size());
        assertEquals(TestImages.imageUri(1), store.opened.get(0));
    }

    @Test
    public void noImageGivesNoDescriptor() {
        // An empty store has no rows, and getParcel must then return null.
        TestImages.mediaStore();
        assertNull(getParcelFileDescriptor.getParcel(app));
    }

    @Test
    public void deviceIdIsTheAndroidIdAndCreatedUuidsHaveFourGroups() {
        // Whatever is stored as ANDROID_ID must come back unchanged as the device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", UUID_Util.getDeviceId(app));
        // Four groups of four lowercase hex digits joined by hyphens.
        assertTrue(UUID_Util.createUUID().matches("[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}"));
    }

    @Test
    public void settingsKeepStringsBooleansAndInts() {
        SharedPreference preference = SharedPreference.getInstance(app);
        // Keys never written give an empty string, false, or the caller's default.
        assertEquals("", preference.getString("missing"));
        assertFalse(preference.getBoolean("missing"));
        assertEquals(7, preference.getInt("missing", 7));

        // Each put must report success before the values are read back.
        assertTrue(preference.putString("name", "value"));
        assertTrue(preference.putBoolean("flag", true));
        assertTrue(preference.putInt("count", 3));
        assertEquals("value", preference.getString("name"));
        assertTrue(preference.getBoolean("flag", false));
        assertEquals(3, preference.getInt("count", 0));
    }
}
