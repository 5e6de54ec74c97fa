/*
 * Routes payment-related URLs from a WebView to external apps or to the app market. Both static
 * methods take a URL the caller is about to load. They return true when the URL was recognised and
 * turned into an Intent, and false when it should be treated as an ordinary page. The older path
 * matches substrings from url_list and launches only for a few prefixes. The newer path treats
 * every non-web scheme as an Intent and falls back per scheme when no app can handle it, also
 * recording a card code in the static DIALOG_CARDNM.
 */
package com.teltetec.weblinkapps.Modules;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URISyntaxException;

public class Payment {

    /**
     * Card code written by checkPaymentTypeNewVersion when an app-card scheme has no installed
     * handler; being static, it keeps its last value across calls until the next such failure
     * overwrites it.
     */
    private static String DIALOG_CARDNM = "";

    /**
     * Entries are tested in order with contains, so each one matches anywhere in the URL, not only
     * as its scheme; for example "intent" also matches a web URL whose path contains that word.
     */
    private static String[] url_list = { "http://market.android.com",
            "intent", "ispmobile://", "kftc-bankpay",
            "com.kftc.bankpay.android", "com.lotte.lottesmartpay",
            "com.ahnlab.v3mobileplus", "lottesmartpay", "hanaansim",
            "cloudpay", "vguard", "droidxantivirus", "smhyundaiansimclick://",
            "smshinhanansimclick://", "smshinhancardusim://", "smartwall://",
            "appfree://", "market://", "v3mobile", "ansimclick",
            "mpocket.online.ansimclick", "ansimclick", "ansimclick",
            "http://m.ahnlab.com/kr/site/download" };


    private static final int DIALOG_PROGRESS_WEBVIEW = 0;
    private static final int DIALOG_PROGRESS_MESSAGE = 1;
    private static final int DIALOG_ISP = 2;
    private static final int DIALOG_CARDAPP = 3;


    // 구버전 결제 페이지로 이동
    public static boolean checkPaymentTypeOldVersion(Context context,String url) {
        // Stays false when no entry matches, so ordinary URLs come back as not handled.
        boolean bPass=false;

        for (String check : url_list) {
            // The .apk test does not depend on check, so any URL ending in .apk matches on the
            // first iteration.
            if (url.contains(check) || url.endsWith(".apk")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // A launch happens only when no installed activity resolves the parsed Intent;
                    // if one resolves, nothing is started here and the method just reports true.
                    if (url.startsWith("intent") || url.startsWith("lottesmartpay://") || url.startsWith("kb-acp://")) {
                        //문자열 url 값을 Intent로 변환한다.

                        //해당 Activity가 존재하지 않으면 안드로이드 마켓 또는 데이터 URI로 이동한다.
                        if (context.getPackageManager().resolveActivity(
                                intent, 0) == null) {
                            String packageName = intent.getPackage();
                            // A package name in the intent URI, such as package=x.y, leads to a
                            // market search for that package and an immediate return; without one,
                            // the Intent's data URI is opened as a view.
                            if (!TextUtils.isEmpty(packageName)) {
                                Uri uri = Uri.parse("market://search?q=pname:"
                                        + packageName);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is
                                // not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return true;
                            } else {
                                Uri uri = Uri.parse(intent.getDataString());
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }

                    // Reached for any match that parsed, so true means recognised, not necessarily
                    // launched.
                    bPass = true;
                } catch (URISyntaxException ex) {
                    ex.printStackTrace();
                    // A malformed URI gives false, and the break below stops later entries from
                    // retrying it.
                    bPass = false;
                }

                // Only the first matching entry is processed.
                break;
            }
        }

        return bPass;
    }

    // 신버전 결제 페이지로 이동
    public static boolean checkPaymentTypeNewVersion(Context context,WebView webView,String url){

        boolean bPass = false;
        if(!url.startsWith("http://") && !url.startsWith("https://")&& !url.startsWith("javascript:"))
        {
            Intent intent;
            try {


                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                Uri uri = Uri.parse(intent.getDataString());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    context.startActivity(intent);
                    // True only when an activity actually started.
                    bPass = true;
                } catch(ActivityNotFoundException e)
                {
                    //ISP 결제시
                    if(url.startsWith("ispmobile://"))
                    {
                        webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                    }
                    else if (intent.getDataString().startsWith("hdcardappcardansimclick://")) { // 현대앱카드
                        DIALOG_CARDNM = "HYUNDAE";
                        webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                    }
                    else if (intent.getDataString().startsWith("shinhan-sr-ansimclick://")) { // 신한앱카드
                        DIALOG_CARDNM = "SHINHAN";
                        webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                    }
                    else if (intent.getDataString().startsWith("mpocket.online.ansimclick://")) { // 삼성앱카드
                        DIALOG_CARDNM = "SAMSUNG";
                        webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                    }
                    else if (intent.getDataString().startsWith("lottesmartpay://")) { // 롯데앱카드
                        DIALOG_CARDNM = "LOTTE";
                        webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                    }
                    else if (intent.getDataString().startsWith("lotteappcard://")) { // 롯데앱카드
                        DIALOG_CARDNM = "LOTTEAPPCARD";
                        webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                    }
                    else if (intent.getDataString().startsWith("kb-acp://")) { // KB앱카드
                        DIALOG_CARDNM = "KB";
                        webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                    }
                    else if (intent.getDataString().startsWith("hanaansim://")) { // 하나앱카드
                        DIALOG_CARDNM = "HANASK";
                        webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                    }
                    else if (intent.getDataString().startsWith("droidxantivirusweb")) {
                        Log.d("<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ");
                        // A droidxantivirusweb data URI opens a fixed market search, and bPass
                        // still stays false.
                        Intent x_intent = new Intent(Intent.ACTION_VIEW);
                        x_intent.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
                        context.startActivity(x_intent);
                    }
                    else if (url.startsWith("intent://")) { // Android Fallback
                        Log.w("<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");
                        try {
                            // The original url is parsed again because the ACTION_VIEW Intent
                            // above no longer carries the package; with no package in the URI,
                            // string concatenation makes the query end in the text "null".
                            Intent excepIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            String packageName = excepIntent.getPackage();
                            Log.d("<INIPAYMOBILE>", "excepIntent getPackage : " + packageName);
                            Intent x_intent = new Intent(Intent.ACTION_VIEW);
                            x_intent.setData(Uri.parse("market://search?q=" + packageName));
                            context.startActivity(x_intent);
                        } catch (URISyntaxException err) {
                            // A parse failure here is only logged and nothing is launched.
                            Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + err);
                        }
                    }
                }
            } catch (URISyntaxException ex) {
                // A malformed URI reports false without launching anything.
                bPass = false;
            }

        }

        // Also false after the market fallbacks, so a return value cannot tell a redirect from an
        // unhandled URL.
        return bPass;
    }
}
