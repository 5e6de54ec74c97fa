/*
 * Builds inputs for the image and path tests: JPEG files written from a solid bitmap, optionally
 * tagged with an EXIF orientation, and a ContentProvider registered under MediaStore's authority
 * that serves those files as image rows. mediaStore() numbers the files from 1 in the order given.
 * imageUri(i) names the i-th file, and query and openFile both map a row id n back to images.get(n
 * - 1). FileChooserResult replaces FileChooserParams.parseResult for tests that load it as a
 * shadow.
 */
package com.teltetec.weblinkapps;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Test helpers: real JPEG files, a MediaStore stand-in registered for "media" by the tests, and
 * FileChooserParams.parseResult, which a device's WebView provider answers and Robolectric lacks.
 */
final class TestImages {
    /**
     * Holds only static helpers; never instantiated.
     */
    private TestImages() {
    }

    /**
     * Writes a blue JPEG of width by height pixels at quality 90 into dir and returns the file.
     */
    static File jpeg(File dir, String name, int width, int height, int exifOrientation) throws IOException {
        // The result is ignored; an existing directory is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // ORIENTATION_UNDEFINED leaves the file with no orientation tag; any other value is added
        // after compressing by rewriting the file's EXIF.
        if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            // Without this, the tag would be set only on the in-memory ExifInterface and never
            // reach the file.
            exif.saveAttributes();
        }
        return file;
    }

    /** Registers a MediaStore of the given files, the newest last; returns its stand-in. */
    static MediaStoreStandIn mediaStore(File... images) {
        // Creates the provider and registers it for MediaStore.AUTHORITY, so resolver calls on
        // media Uris reach it.
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Appended in order, so after mediaStore(a, b), a is row 1 and b is row 2.
        store.images.addAll(Arrays.asList(images));
        return store;
    }

    static Uri imageUri(int index) {
        // Ids start at 1, so index 0 is EXTERNAL_CONTENT_URI with /1 appended.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, index + 1);
    }

    /** Images only, as rows _id (1, 2, ...), _data and date_taken (the row's id). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Row id n is images.get(n - 1); opened keeps every Uri passed to openFile, in call order,
         * including rejected ones.
         */
        final List<File> images = new ArrayList<>();
        final List<Uri> opened = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any Uri without an "images" segment gets a null cursor instead of rows.
            if (!uri.getPathSegments().contains("images")) {
                return null;
            }
            List<String> columns = Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_TAKEN);
            // A column outside these three throws, so a caller that asks for anything else fails
            // at once instead of reading an empty value.
            for (String column : projection) {
                if (!columns.contains(column)) {
                    throw new IllegalArgumentException("no such column: " + column);
                }
            }
            String last = uri.getLastPathSegment();
            // A numeric last segment picks the row first, for example .../media/2 gives "2".
            // Otherwise the first selection argument is used and the selection text itself is
            // ignored. With neither, every row matches.
            String only = last.matches("\\d+") ? last : selectionArgs != null ? selectionArgs[0] : null;
            List<Long> ids = new ArrayList<>();
            for (long id = 1; id <= images.size(); id++) {
                if (only == null || only.equals(String.valueOf(id))) {
                    ids.add(id);
                }
            }
            // Only an order ending in DESC reverses the rows; with two images, "date_taken DESC"
            // yields ids 2 then 1, and any other order keeps 1 then 2.
            if (sortOrder != null && sortOrder.endsWith("DESC")) {
                ids.sort(Comparator.reverseOrder());
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (long id : ids) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // DATA gets the file's absolute path; _id and date_taken both get the row id,
                    // so date order equals the order the files were given.
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? images.get((int) id - 1).getAbsolutePath() : id;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Recorded before the segment check, so rejected Uris are listed too.
            opened.add(uri);
            if (!uri.getPathSegments().contains("images")) {
                throw new FileNotFoundException(uri.toString());
            }
            // parseId reads the trailing number; the file opens read-only whatever mode is asked.
            return ParcelFileDescriptor.open(images.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg, images or not.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider takes no writes: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** As a device's WebView: the picked Uri for RESULT_OK, else null. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FileChooserResult {
        /**
         * Static, as the replaced method is, so the shadow answers calls made through the class.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // A cancelled result, a missing intent or an intent without data gives null; otherwise
            // the picked Uri in a one-element array.
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                return null;
            }
            return new Uri[]{data.getData()};
        }
    }
}
