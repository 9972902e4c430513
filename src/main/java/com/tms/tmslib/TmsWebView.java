/*
 * A WebView set up for the H5 pages: focusable, with zoom off, DOM storage and JavaScript on. It
 * also has file access and password saving off and removes three named JavaScript interfaces. Each
 * hardening step has its own try block, so an API level that lacks a call does not stop
 * construction. Its client keeps http, https and ftp links in the view and hands every other
 * scheme to the system as an ACTION_VIEW intent.
 */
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

        // Looked up by reflection so that a missing method on old API levels is only logged.
        try{
            Method removeMethod = this.getClass().getMethod("removeJavascriptInterface",   String.class);
            removeMethod.invoke(this, "searchBoxJavaBridge_");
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
        // webViewClient is a field initializer, which runs right after super(context), so it is
        // already set here.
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
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            TmsLogUtil.i("shouldOverrideUrlLoading:",url);
            if(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp")) {
                view.loadUrl(url);
            }else {
                TmsLogUtil.i("shouldOverrideUrlLoading startActivity:", url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TmsLogUtil.e("no app for:" + url);
                }
            }
            return true;
        }

    };
}
