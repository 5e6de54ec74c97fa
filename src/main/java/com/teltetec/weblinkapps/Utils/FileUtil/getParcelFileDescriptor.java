package com.teltetec.weblinkapps.Utils.FileUtil;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileDescriptor;
import java.io.IOException;

public class getParcelFileDescriptor {
    /**
     * Returns a descriptor of the newest image in MediaStore; null when there is none or the file
     * cannot be opened.
     */
    public static FileDescriptor getParcel(Context context) {
        FileDescriptor fileDescriptor = null;
        // Projection contains the columns we want to return in our query.
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};

        // Newest images first
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN +" DESC");
        if (cursor!=null && cursor.moveToFirst()) {
            // Column 0 is "_id", the first entry of the projection.
            int imageId = cursor.getInt(0);
            Uri fullImageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,imageId);
            // The ParcelFileDescriptor is left open, so the descriptor stays valid for the caller.
            try {
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fullImageUri, "r");
                if (parcelFileDescriptor != null) {
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return fileDescriptor;
    }


}
