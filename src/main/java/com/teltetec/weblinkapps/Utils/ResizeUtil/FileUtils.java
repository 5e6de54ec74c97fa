package com.teltetec.weblinkapps.Utils.ResizeUtil;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

    /**
     * Generate the path to output an image file to.
     *
     * @param compressFormat The compress format being used.
     * @param destinationDir The output directory for the file.
     * @param targetFileName A file name to use for output.
     * @param srcFile        Source file (will be used if targetFileName is null).
     * @return The output file path string.
     */
    public static String getOutputFilePath(Bitmap.CompressFormat compressFormat,
                                           String destinationDir,
                                           String targetFileName,
                                           File srcFile) {

        String sourceFileName = srcFile.getName();

        String destinationFileName;
        // The extension is built from the format name, lowercased with Locale.US so it is the same
        // in every locale. For example, JPEG becomes ".jpg" and PNG becomes ".png".
        String destinationExt = "." + compressFormat.name().toLowerCase(Locale.US).replace("jpeg", "jpg");
        if (targetFileName == null) {
            // Only the last extension is replaced. With JPEG, "a.b.png" becomes "a.b.jpg", and a
            // name without a dot keeps its whole name.
            int lastDot = sourceFileName.lastIndexOf('.');
            if (lastDot == -1)
                destinationFileName = sourceFileName + destinationExt;
            else
                destinationFileName = sourceFileName.substring(0, lastDot) + destinationExt;
        } else {
            // targetFileName must be given without an extension, because one is always appended.
            destinationFileName = targetFileName + destinationExt;
        }
        return destinationDir + File.separator + destinationFileName;
    }

    public static void writeBitmapToFile(Bitmap image, Bitmap.CompressFormat compressFormat, int quality, String outputFilePath) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFilePath);
            image.compress(compressFormat, quality, out);
        } finally {
            // The stream is flushed and closed even when compress throws. If opening fails, out
            // stays null and there is nothing to close.
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }
}
