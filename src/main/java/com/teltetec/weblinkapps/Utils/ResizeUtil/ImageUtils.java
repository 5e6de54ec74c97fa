package com.teltetec.weblinkapps.Utils.ResizeUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    /**
     * Decode a bitmap from a file and scale it so that its longer side equals reqWidth,
     * keeping the aspect ratio.
     *
     * @param reqWidth The desired size of the longer side of the resulting bitmap.
     * @param file     The file to be decoded.
     * @return The scaled {@link Bitmap}.
     */
    public static Bitmap getScaledBitmap(int reqWidth, File file) {

        //Decode the bitmap from the file
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        // The full image is decoded, not only its bounds, so the pixels are available for scaling.
        // outWidth and outHeight are filled in as well.
        bmpOptions.inJustDecodeBounds = false;

        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpOptions);
        int width = bmpOptions.outWidth;
        int height = bmpOptions.outHeight;

        float aspRatio = (float) width / height;
        int newWidth;
        int newHeight;

        // The longer side becomes reqWidth and the other side keeps the ratio. With reqWidth 1080,
        // 4000x3000 gives a ratio of 1.333 and a size of 1080x810. 3000x4000 gives 810x1080, and a
        // square goes to the else branch as 1080x1080.
        if (width > height) {
            newWidth = reqWidth;
            newHeight = Math.round(newWidth / aspRatio);
        } else {
            newHeight = reqWidth;
            newWidth = Math.round(newHeight / (1.0f / aspRatio));
        }
        // Images smaller than reqWidth are scaled up as well, so 800x600 becomes 1080x810.
        image = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
        return image;
    }

    public static Bitmap getScaledBitmap(int reqWidth, Bitmap bitmap) {

        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = false;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float aspRatio = (float) width / height;
        int newWidth;
        int newHeight;

        // This follows the same longer-side rule as the file overload, using the bitmap's own
        // size.
        if (width > height) {
            newWidth = reqWidth;
            newHeight = Math.round(newWidth / aspRatio);
        } else {
            newHeight = reqWidth;
            newWidth = Math.round(newHeight / (1.0f / aspRatio));
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return bitmap;
    }

    /**
     * Scale the source image so that its longer side equals reqWidth, keeping the aspect ratio,
     * and write it to the destination directory. Returns null if the directory can't be created.
     */
    public static File getScaledImage(int reqWidth,
                                      int compressionQuality,
                                      Bitmap.CompressFormat compressFormat,
                                      String destinationDirectoryPath, String targetFileName, File srcFile) throws IOException {
        File directory = new File(destinationDirectoryPath);
        // The directory must already exist or be created here. Otherwise null is returned and
        // nothing is written.
        if ( ! (directory.exists() || directory.mkdirs())) {
            return null;
        }

        String outputFilePath = FileUtils.getOutputFilePath(compressFormat, destinationDirectoryPath, targetFileName, srcFile);

        Bitmap scaledBitmap = getScaledBitmap(reqWidth, srcFile);

        // Write the resulting bitmap to the destination file.
        FileUtils.writeBitmapToFile(scaledBitmap, compressFormat, compressionQuality, outputFilePath);

        return new File(outputFilePath);
    }
}
