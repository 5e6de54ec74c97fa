package com.teltetec.weblinkapps.Utils.ImageUtil;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.teltetec.weblinkapps.Utils.FileUtil.RealPathUtil;
import com.teltetec.weblinkapps.Utils.ResizeUtil.Resizing;

import java.io.IOException;
import java.util.Objects;

/**
 * 이미지 처리 클래스
 */
public class ImageProc {
    private Context context;

    public ImageProc(Context context){
        this.context = context;
    }

    /**
     * 픽처 피커를 통해 얻은 인텐트로 웹뷰 콜백에 넘길 uri 배열 반환
     * 인텐트가 없을 경우 null 을 반환
     * @param intent FileChooser 콜백 메소드로 얻은 인텐트
     * @param resultCode ActivityResult 에서 얻은 ResultCode
     * @return Uri[] Uri 배열
     */
    public Uri[] getUri(Intent intent , int resultCode){
        // A null intent means the picker returned nothing. The user sees a toast, and the WebView
        // callback receives null.
        if(intent == null){
            failToUpload();
            return null;
        }else if(intent.getClipData() != null){
            // ClipData is checked first because a multi-selection delivers its items there. A
            // single pick arrives only through getData.
            return imageResultFunction(intent.getClipData());
        }else{
            // A single image is resolved to a file path and resized. resultCode is passed on so
            // that parseResult can turn a result other than RESULT_OK into null.
            String path = RealPathUtil.getRealPath(context, Objects.requireNonNull(intent).getData());
            return imageResultFunction(path , resultCode);
        }
    }

    public Uri[] getUri(Intent intent){
        if(intent == null){
            failToUpload();
            return null;
        }else if(intent.getExtras() != null){
            Log.d("getUri CALLED" , "getURI");
        }
        return null;
    }

    /**
     * 캡쳐한 이미지를 통해 얻은 이미지 파일의 경로로 웹뷰 콜백에 넘길 uri 배열 반환
     * @param path String. 이미지 파일의 경로
     * @param resultCode ActivityResult 에서 얻은 ResultCode
     * @return Uri[] 웹뷰의 콜백으로 전달할 Uri 배열
     */
    public Uri[] getUri(String path , int resultCode){
        return imageResultFunction(path,resultCode);
    }

    /**
     * 픽처 피커를 통해 전달받은 인텐트로 얻은 이미지의 Base64 문자열을 반환한다.
     * @param intent FileChooser 콜백 메소드로 얻은 인텐트
     * @return String[] 파일 이름과 이미지를 문자열화 한 Base64 값.
     */
    public String[] getBase64(Intent intent){
        // A null intent throws NullPointerException here instead of showing the failure toast as
        // getUri does.
        String path = RealPathUtil.getRealPath(context, Objects.requireNonNull(intent).getData());
        try {
            /**
             * 이미지 파일의 경로를 Resizing 클래스의 resizeAndGetBase64 함수에 전달
             * 이후 return 된 이미지의 Base64 문자열을 반환하도록 한다.
             * 파라미터는 순서대로 경로, 이미지 최대 크기, 이미지 퀄리티
             */
            return Resizing.resizeAndGetBase64(path, 1080, 80);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Callers must handle null, which comes back when resizing throws IOException.
        return null;
    }

    /**
     * 카메라에서 촬영한 이미지 파일을 받아 파일경로로 부터 Base64 문자열을 반환한다.
     * @param path String 촬영한 이미지 파일의 경로
     * @return String[] 파일 이름과 이미지를 문자열화 한 Base64 값.
     */
    public String[] getBase64(String path){
        try {
            /**
             * 이미지 파일의 경로를 Resizing 클래스의 resizeAndGetBase64 함수에 전달
             * 이후 return 된 이미지의 Base64 문자열을 반환하도록 한다.
             * 파라미터는 순서대로 경로, 이미지 최대 크기, 이미지 퀄리티
             */
            return Resizing.resizeAndGetBase64(path, 1080, 80);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 다중 선택 이미지 리사이징 메서드
     * @param clipData intent.getClipData 로부터 얻은 다중 선택한 이미지 파일의 ClipData.
     * @return Uri[] 웹뷰의 콜백으로 전달할 이미지 파일의 URI 배열
     */
    private Uri[] imageResultFunction(ClipData clipData){
        // The output keeps one Uri per selected item, in selection order. An IOException on any
        // item discards every result and returns null.
        int count = clipData.getItemCount();
        Uri[] uris = new Uri[count];
        for(int i = 0 ; i < count ; i++){
            String path = RealPathUtil.getRealPath(context,clipData.getItemAt(i).getUri());
            try {
                uris[i] = Resizing.resize(path , 1080,80);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return uris;
    }

    /**
     * 단일 선택 이미지 Resizing 메서드
     * FileChooserParams.parseResult() 를 통해 uri 배열을 얻는다.
     * @param path intent.getData 로부터 얻은 이미지의 Path
     * @param resultCode ActivityResult callback 으로부터 얻은 어플리케이션 결과 코드
     * @return Uri[] 웹뷰의 콜백으로 전달할 이미지 파일의 URI 배열
     */
    private Uri[] imageResultFunction(String path, int resultCode){
        Intent intent;
        try {
            // The resized file's Uri is wrapped in a new Intent because parseResult reads the data
            // Uri from an intent. parseResult gives null unless resultCode is RESULT_OK.
            intent = new Intent().setData(Resizing.resize(path , 1080,80));
            return WebChromeClient.FileChooserParams.parseResult(resultCode,intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void failToUpload(){
        Toast.makeText(context , "이미지 업로드 실패.",Toast.LENGTH_LONG).show();
    }
}
