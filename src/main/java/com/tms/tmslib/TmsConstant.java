/*
 * Resolves a remote page address in the background and defines the message codes and bundle key
 * that the H5 layer uses between Java and the page. ReqNet starts an AsyncTask whose background
 * step calls fetchText on addrUrl, URL-decodes the body as UTF-8 and, only if it starts with
 * "http", posts it to the caller's Handler as message 200. The value goes under the MSG_DATA key,
 * so the Handler receives it on its own thread. fetchText does one blocking GET and returns the
 * joined body, or "" on any failure.
 */
package com.tms.tmslib;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class TmsConstant {
    /**
     * Numeric codes sent to the page by TmsH5.postMsg, which puts getValue() into the script call;
     * for example M_REQUEST_AD_BANNER_ON becomes the argument '1002'.
     */
    public enum MSG_CODE{
        M_KEY_BACK(0),
        M_EVENT_AD_SHOW(1),
        M_EVENT_AD_SHOW_OVER(2),
        M_EVENT_AD_CLICK(3),
        M_REQUEST_AD_VIDIO( 10),
        M_REQUEST_COLSE(11),
        M_REQUEST_AD_INTER(1000),
        M_REQUEST_AD_BANNER_OFF(1001),
        M_REQUEST_AD_BANNER_ON(1002);

        private final int value;
        private MSG_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * Bundle key shared by ReqNet, the JavaScript bridge in TmsH5 and the intent extra read by
     * WViewActivity, so every sender and reader must use this same constant.
     */
    public final static String MSG_DATA = "MSG_DATA";
    /**
     * Mutable static, read only when the background task runs, so a change made after ReqNet is
     * called can still take effect.
     */
    public static String addrUrl = "https://h5.example/conf/add.txt";
    /**
     * Returns at once; the network work runs on an AsyncTask thread, and nothing is sent to the
     * handler unless a usable address is found.
     */
    protected static void ReqNet(final Handler handler) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... params) {

                String netaddr = fetchText(addrUrl);
                // Bodies of five characters or fewer are ignored; this also covers the "" that
                // fetchText returns on failure, e.g. "abc" has length 3 and is only logged.
                if( netaddr.length()>5) {
                    try {
                        String newstr = URLDecoder.decode(netaddr, "utf-8");
                        TmsLogUtil.i("ReqNet newstr="+newstr);
                        // Only a decoded value starting with "http" is passed on; anything else is
                        // logged and dropped, and the method returns true either way.
                        if(newstr.startsWith("http") ) {
                            Message m = handler.obtainMessage();
                            // 200 is the code that TmsH5.netHandler checks before it replaces its
                            // page URL.
                            m.what = 200;
                            Bundle b = new Bundle();// 存放数据
                            b.putString(MSG_DATA, newstr);
                            m.setData(b);
                            m.sendToTarget();



                        }else {
                            TmsLogUtil.i("ReqNet newstr not fix return;");
                            return true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        TmsLogUtil.e(e.toString());
                    }
                }else {
                    TmsLogUtil.i("RequestNetAddr too shot .netaddr="+netaddr);
                }
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
            }
        }.execute();
    }
    /**
     * Blocking GET on the calling thread, which is why it is only called from doInBackground; the
     * response headers are logged before the body is read.
     */
    private static String fetchText(String url){
        String result = "";
        BufferedReader in = null;
        try {
            TmsLogUtil.i("RequestNetAddr url="+url);
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("Accept-Charset", "gbk");
            connection.setRequestProperty("contentType", "gbk");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                TmsLogUtil.i(key + "---->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line endings and no separator is added, so a body of "ab"
                // newline "cd" comes back as "abcd".
                result += line;
            }
            TmsLogUtil.i("RequestNetAddr ret="+result+"|");
        } catch (Exception e) {
            TmsLogUtil.i("发送GET请求出现异常！" + e);
            e.printStackTrace();
            // Any failure, whether a bad URL, no network or a read error, yields "", which ReqNet
            // treats as too short; the finally block still closes the reader.
            return "";
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
