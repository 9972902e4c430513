/*
 * Hosts a WebView page over an Activity and links it to the app through a JavaScript bridge. init
 * either takes the caller's WebView or builds a TmsWebView inside a full-screen RelativeLayout
 * added on top of the activity content. It then exposes "tmsSdk".postMsgToJava, which forwards
 * page messages to the caller's Handler. When net lookup is on, it asks TmsConstant.ReqNet to
 * replace the default url. Callers show and load the page with startPage and hide and pause it
 * with destoryTmsH5, and destoryAll releases the view and clears the shared container.
 */
package com.tms.tmslib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class TmsH5 {
    private WebView webView = null;
    private boolean pageValid = false; //页面load 完成
    private Activity activity=null;
    private Handler handler = null;
    /**
     * Static, so one container is shared by every instance; addContainer reuses it only when it
     * belongs to the same activity.
     */
    private static RelativeLayout container=null;
    private String  url = "https://h5.example/tms/";
    /**
     * Static, so each call to init overwrites the setting for all instances.
     */
    private static boolean netEnabled = false;
    /**
     * Always builds its own TmsWebView with net lookup off, and logs instead of throwing if setup
     * fails.
     */
    public TmsH5(Activity _activity,Handler _handler){
        try {
            activity=_activity;
            init(activity,null,_handler,false);
        }catch (Exception e){
            TmsLogUtil.e("", e.getMessage(), e);
        }
    }

    public TmsH5(Activity _activity,Handler _handler,WebView _webView,boolean _netEnabled){
        init(_activity,_webView,_handler,_netEnabled);
    }
    /**
     * Created by the field initializer before any constructor body runs, so it already exists when
     * init passes it to ReqNet. It is bound to the creating thread's Looper, and url only changes
     * when a message arrives; a startPage call made earlier loads the old url.
     */
    private Handler netHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            TmsLogUtil.i("netHandler.msg.what="+m.what);
            if (m.what == 200) {
                url =m.getData().getString(TmsConstant.MSG_DATA);
                TmsLogUtil.i("netHandler.urlstr=" + url);
            }
        }
    };
    private void addContainer(Activity activity){
        // Same activity: the existing layout is made visible again and no second layout is added
        // to the content view.
        if( container!=null && container.getContext()==activity){
            container.setVisibility(View.VISIBLE);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //prepare the RelativeLayout layout
        //参数 为 RelativeLayout的参数
        container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        activity.addContentView(container,containerParams);
    }

    /**
     * The new view fills the container, which itself fills the activity content.
     */
    private TmsWebView createWebView(Activity _activity,Handler _handler){
        TmsWebView tmsWebView = new TmsWebView(_activity,_handler);
        addContainer(_activity);
        if( container!=null){
            TmsLogUtil.i("TmsH5 add web View");

            RelativeLayout.LayoutParams webViewParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            webViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            container.addView(tmsWebView,webViewParams);
        }
        container.setVisibility(View.VISIBLE);
        // The view stays hidden until startPage makes it visible.
        tmsWebView.setVisibility(View.INVISIBLE);
        return tmsWebView;
    }

    private void init(Activity _activity,WebView web,Handler _handler,boolean enableNet){

        activity=_activity;
        if( web!=null){
            webView = web;
        }else{
            webView = createWebView(_activity,_handler);
        }
        handler = _handler;
        netEnabled =enableNet;
        // JavaScript calls tmsSdk.postMsgToJava(value, str); it returns 0 when no handler is set
        // and 1 once the message has been queued for the handler's thread.
        webView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public int postMsgToJava(int value, String str) {
                TmsLogUtil.i("javaReceiveH5Msg.." + "value=" + value + ",str=" + str);

                if(handler==null){
                    TmsLogUtil.i("aHandler is null");
                    return  0;
                }
                Message m = handler.obtainMessage();
                // The page's number becomes the message code and the string travels under
                // MSG_DATA, so a page calling (3, "x") gives what=3 with "x".
                m.what = value;
                Bundle b = new Bundle();// 存放数据
                b.putString(TmsConstant.MSG_DATA, str);
                m.setData(b);
                m.sendToTarget();
                return 1;
            }
        }, "tmsSdk");
        // Runs after the bridge is installed; the result arrives later through netHandler.
        if(netEnabled) {
            TmsConstant.ReqNet(netHandler);
        }
    }
    public boolean isPageValid(){
        return pageValid;
    }
    /**
     * pauseTimers stops JavaScript timers for all WebViews in the process, so another page needs
     * resumeTimers, which startPage calls, to run again.
     */
    public void destoryTmsH5(){
        try {
            //隐藏
            webView.setVisibility(View.INVISIBLE);

            webView.stopLoading();
            webView.clearHistory();
            //再次加载一个空白页面，停止之前WebView对焦点、触摸等的监听
            webView.loadUrl("about:blank");
            //暂停 WebView 内所有的动画和声音
            webView.pauseTimers();

            pageValid = false;
        }catch (Exception e){
            TmsLogUtil.e("", e.getMessage(), e);
        }
    }
    public void destoryAll(){
        destoryTmsH5();
        webView.destroy();
        webView=null;
        //移除所有容器
        container.removeAllViews();
        container.setVisibility(View.INVISIBLE);
    }
    /**
     * For M_KEY_BACK the loaded URL is javascript:cc.tmsMsg('0'), which calls that function in the
     * current page.
     */
    public void postMsg(TmsConstant.MSG_CODE msgCode){
        try {
            String methodstr = "javascript:cc.tmsMsg('"+msgCode.getValue()+"')";
            TmsLogUtil.i("PostMsg.." + "methodstr=" + methodstr);
            webView.loadUrl(methodstr);
        }catch (Exception e){
            TmsLogUtil.e("", e.getMessage(), e);
        }
    }


    public boolean sendKeyBackEvent(){
        try {
            // Returns false when no page has been started or after destoryTmsH5, so the caller can
            // handle Back itself; otherwise the page is told and true is returned.
            if(!pageValid) {
                return false;
            }
            postMsg(TmsConstant.MSG_CODE.M_KEY_BACK);
            return true;
        }catch (Exception e){
            TmsLogUtil.e("", e.getMessage(), e);
        }
        return true;
    }
    public void setDebug(boolean enabled) {
        TmsLogUtil.setIsdebug(enabled);
    }

    //if you want to active webview, you must call these pairs methods
    public void startPage(String pageurl){
        try{
            TmsLogUtil.i("startPage.pageurl="+pageurl);
            // A null or empty argument keeps the current url, which is either the default or the
            // one set by netHandler; a non-empty argument replaces it for later calls too.
            if(pageurl!=null&&pageurl.length()>0) {
                url = pageurl;
            }
            TmsLogUtil.i("startPage.urlstr="+url);
            webView.setVisibility(View.VISIBLE);
            // Undoes the global pauseTimers from destoryTmsH5 before the page loads.
            webView.resumeTimers();
            webView.loadUrl(url);
            webView.requestFocus();
            pageValid = true;

            TmsLogUtil.i("startPage...............load end");

        }catch (Exception e){
            TmsLogUtil.e("startPage..erro");
            TmsLogUtil.e("", e.getMessage(), e);
        }
    }

}
