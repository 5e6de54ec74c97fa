package com.teltetec.weblinkapps.Utils.ResizeUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import com.teltetec.weblinkapps.R;
import com.teltetec.weblinkapps.Utils.FileUtil.FilenameUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Resizing {
    /**
     * 비트맵 이미지를 리사이징 하여 임시 파일로 저장하는 메서드
     * @param bitmap 리사이징 할 비트맵 이미지
     * @param imageSize 리사이징 후 긴 변의 길이
     * @param compressionRate JPEG 압축 품질
     * @return Uri 웹뷰의 콜백으로 전달할 이미지 파일의 Uri, 실패 시 null
     * @throws IOException 파일을 입력, 출력하는 과정에서 오류가 발생하면 에러를 던져준다.
     */
    static public Uri resize(Context context, Bitmap bitmap, int imageSize, int compressionRate) throws IOException {
        // The temp file goes to the default temp directory, with the app name and the current
        // millis as prefix. createTempFile adds a unique part, so two calls in the same
        // millisecond get different files.
        File file = File.createTempFile(context.getString(R.string.app_name)+"_"+System.currentTimeMillis(),".jpeg");
        FileOutputStream os = new FileOutputStream(file);
        try{
            // Any exception while scaling or compressing makes the method return null instead of a
            // Uri.
            Bitmap scaledBitmap = ImageUtils.getScaledBitmap(imageSize, bitmap);
            if(scaledBitmap != null) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG,compressionRate,os);
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            os.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * 경로의 이미지를 리사이징 및 회전 보정하여 임시 JPEG 파일로 저장하고 그 Uri 를 반환한다.
     */
    static public Uri resize(String realPath, int imageSize, int compressionRate) throws IOException {

        // The prefix is the file name up to its first dot, so "IMG_01.jpg" gives "IMG_01".
        // createTempFile refuses a prefix shorter than three characters, so one such as "ab" from
        // "ab.png" is padded to "ab___".
        String prefix = FilenameUtils.getName(realPath).split("\\.")[0];
        File file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix,".jpeg");
        final FileOutputStream fileOutputStream = new FileOutputStream(file);

        try{
            // Scaling happens before rotation, so imageSize bounds the longer side. A 90 degree
            // turn only swaps width and height.
            final Bitmap bitmap = ImageUtils.getScaledBitmap(imageSize,BitmapFactory.decodeFile(realPath));

            ExifInterface ei = null;
            try {
                // Orientation is read from the original file's EXIF, because the decoded bitmap
                // carries no metadata.
                ei = new ExifInterface(realPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file without an orientation tag yields ORIENTATION_UNDEFINED, and the bitmap is
            // then left unrotated.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            if(bitmap != null) {
                Bitmap rotated = rotateBitmap(bitmap, orientation);
                rotated.compress(Bitmap.CompressFormat.JPEG, compressionRate, fileOutputStream);
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            fileOutputStream.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * 경로의 이미지를 리사이징 및 회전 보정한 뒤 {파일 이름, Base64 문자열} 을 반환한다.
     */
    static public String[] resizeAndGetBase64(String realPath, int imageSize, int compressionRate)
            throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // The first returned element is the file name up to its first dot.
        String fileName = FilenameUtils.getName(realPath).split("\\.")[0];
        try{
            final Bitmap bitmap = ImageUtils.getScaledBitmap(imageSize,BitmapFactory.decodeFile(realPath));

            ExifInterface ei = null;
            try {
                ei = new ExifInterface(realPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            if(bitmap != null) {
                Bitmap rotated = rotateBitmap(bitmap, orientation);
                rotated.compress(Bitmap.CompressFormat.JPEG, compressionRate, byteArrayOutputStream);
            }
            byteArrayOutputStream.close();
            byte[] b = byteArrayOutputStream.toByteArray();

            // Base64.DEFAULT breaks lines every 76 characters. Removing "\n" turns the result into
            // one line of text.
            return new String[]{fileName ,Base64.encodeToString(b, Base64.DEFAULT).replaceAll("\n","")};
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 비트맵 사진 위치 회전 메서드
     * @param source Bitmap 이미지
     * @param orientation 이미지 Orientation
     * @return newBitmap 회전된 비트맵 사진을 반환
     */
    static public Bitmap rotateBitmap(Bitmap source, int orientation) {

        Bitmap newBit;

        Matrix matrix = new Matrix();

        // EXIF orientations map to matrix steps. 270 is applied as -90, and the flip cases combine
        // a rotation with a horizontal mirror.
        switch (orientation) {
            //PRETTY_SURE_ROTATE
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;

            //MAYBE_SURE_ROTATE
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1,1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1,1);
                break;

            // Normal, undefined and unknown values return the same bitmap object, neither copied
            // nor recycled.
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return source;
        }
        try {
            newBit = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // source is recycled once the transformed copy exists, so callers must use only the
            // returned bitmap afterwards.
            source.recycle();
            return newBit;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

}
