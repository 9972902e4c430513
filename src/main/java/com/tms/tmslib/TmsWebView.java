package com.tms.tmslib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

public class TmsWebView extends WebView {
    Context context=null;
    public TmsWebView(Context context,Handler _handler) {
        this(context,_handler, -1);
    }
    public void setJavascriptInterfaceScheme(String scheme) {}
    public void setScalesPageToFit(boolean on) {
        getSettings().setSupportZoom(on);
    }
    @SuppressLint(value = {"SetJavaScriptEnabled"})
    public TmsWebView(Context context,Handler _handler, int paramInt) {
        super(context);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);

        getSettings().setSupportZoom(false);
         getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);

        try{
            Method removeJavascriptInterface1 = this.getClass().getMethod("removeJavascriptInterface",   String.class);
            removeJavascriptInterface1.invoke(this, "searchBoxJavaBridge_");
        }catch(Exception e){
            TmsLogUtil.d("This API level do not support `removeJavascriptInterface`");
        }
        try {
            getSettings().setAllowFileAccess(false);
        }catch(Exception e){}
        try {
            getSettings().setSavePassword(false);
        }catch(Exception e){}
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }catch(Exception e){}
        setWebViewClient(webViewClient);
        setWebChromeClient(new WebChromeClient());
    }


    private WebViewClient webViewClient=new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {

            TmsLogUtil.i("tmsWebview.onPageFinished");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TmsLogUtil.i("tmsWebview.onPageStarted");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView wview, String turl) {

            TmsLogUtil.i("shouldOverrideUrlLoading:",turl);
            if(turl.startsWith("http:") || turl.startsWith("https:") || turl.startsWith("ftp")) {
                wview.loadUrl(turl);
            }else {
                TmsLogUtil.i("shouldOverrideUrlLoading startActivity:", turl);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(turl));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TmsLogUtil.e("no app for:" + turl);
                }
            }
            return true;
        }

    };
}
