/*
 * Creates an empty .jpeg in the app's external Pictures directory, named from the app name, an
 * underscore and the current time in milliseconds; createTempFile adds its own digits so names
 * stay unique.
 */
package com.teltetec.weblinkapps.Utils.FileUtil;

import android.content.Context;
import android.os.Environment;

import com.teltetec.weblinkapps.R;

import java.io.File;
import java.io.IOException;

public class CreateTempImageFile {
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name

        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName =  context.getString(R.string.app_name) + "_" + timeStamp;
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );


    }
}
