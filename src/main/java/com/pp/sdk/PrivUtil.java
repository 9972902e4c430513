/*
 * Keeps a privacy-consent flag in the activity's private preferences and fetches privacy data over
 * HTTP on background threads. GetPrivConf runs GetNetPrivConf on an AsyncTask and posts the result
 * to the caller's handler as what=1001. ReqNet downloads the policy text through
 * requestPrivacyText, URL-decodes it and posts it as what=1000. Both messages carry their text
 * under PRI_MSG. bindText fills placeholder tokens from arrays indexed by PrivActivity.COMP_TYPE,
 * which must also be a valid index into priv_domains. isReceiveXieyi, receiveXieyi and rejectXieyi
 * share the prv_data key, and any non-empty stored value counts as accepted.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PrivUtil {
	/**
	 * Bundle key under which both message types carry their text, so handlers read it with this
	 * same key.
	 */
	public static  String PRI_MSG ="netPriStr";
	private static  String rejectMessage ="您拒绝了隐私协议。在您同意之前，App不会读取您手机的个人信息！ ";
	
	/**
	 * Shared static holding the trimmed body of the last 200 response from GetNetPrivConf; each
	 * successful call overwrites it.
	 */
	private static String netPrivValue="";
	/**
	 * Chooses which file requestPrivacyText downloads and whether bindText renders it as HTML, so
	 * both should see the same value.
	 */
	public static boolean isHtml = true;
	/**
	 * Preference key set to "1" by receiveXieyi and to "" by rejectXieyi.
	 */
	public static final String prv_data = "prv_data";//本地存储信息
	public static void SaveData(Activity activity,String key,String value) {
		// Activity.getPreferences is scoped to the activity's class name, so GetData only sees
		// this value when called with an activity of the same class.
		SharedPreferences mPreferences = activity.getPreferences(Context.MODE_PRIVATE);//本地保存
		SharedPreferences.Editor editor = mPreferences.edit();//添加自己的内容
	    editor.putString(key, value);
	    // commit writes synchronously; its boolean result is ignored.
	    editor.commit(); //提交					 
		
	}
	
	public static String GetData(Activity activity,String key,String def) {
		SharedPreferences mPreferences = activity.getPreferences(Context.MODE_PRIVATE);//本地保存
		return mPreferences.getString(key, def);//取本地String
		
	}
	/** 
	 * 获取当前应用的包名
	 * @return 如果成功，返回包名，如果失败，返回空字符串
	 */
	public static String GetPkg(Activity activity) {

		// Stays empty if the package lookup throws.
		String pkg = "";
		try {
			pkg = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).packageName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkg;
	}
	
	/** 
	 * 异步方式请求网络隐私协议的版本信息，结果以 what=1001 的消息发给 handler
	 */
	public static void GetPrivConf(Activity activity,String pkg,Handler handler) {	
		// The request runs off the main thread; sendToTarget delivers the message on the handler's
		// own looper, so handler must be non-null.
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				String priConf = PrivUtil.GetNetPrivConf(activity,pkg);	
				Message msg = handler.obtainMessage();
	             msg.what = 1001;
	             Bundle bundle = new Bundle();
	             bundle.putString(PRI_MSG, priConf);
	             msg.setData(bundle);
	             msg.sendToTarget();
				return true;
							
			}		 
	         protected void onPostExecute(Boolean result) { 
	         }  

		}.execute();
	
	}
	
	/** 
	 * 同步方式请求网络隐私协议的版本信息
	 * @return 如果成功，返回版本信息，如果失败或已同意协议，返回空字符串
	 */
	 public static String GetNetPrivConf(Activity activity,String pkg){
		PPLogUtil.i("GetPrivConf .begin..");
		  // If consent is already stored, this returns "" without a request, so "" can mean either
		  // that consent was given or that the fetch failed.
		  String prvData = GetData(activity,prv_data, "");
		  try{
				PPLogUtil.i("io pf:"+prvData);
				   if(prvData!=null&&prvData.length()>0 ){			    
					   PPLogUtil.i("GetPrivConf return.prvData="+prvData);
					   return "";	
				   }
		   
		   }catch (Exception e) {
	            e.printStackTrace();		       
		   }	  
		   // pkg is appended as-is, so it must already be URL-safe, as Android package names are.
		   String url = priv_conf_url+"?operator=getPriv&pkg="+pkg+"&version=0";
		   PPLogUtil.i("gv:url="+url);	
		   DefaultHttpClient httpClient = new DefaultHttpClient();
		   try {
			   HttpGet httpGet = new HttpGet(url);
			   HttpResponse httpResponse = httpClient.execute(httpGet);
			   if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			       // Trimming makes a whitespace-only body count as empty and fall through to the
			       // final "".
			       String strResult = EntityUtils.toString(httpResponse.getEntity()).trim();
			       netPrivValue = strResult;
				   PPLogUtil.i("ret="+netPrivValue+"|");
				   if(netPrivValue.length()>0 ){
					   PPLogUtil.i("GetPrivConf return.priv_value="+netPrivValue);
					   return netPrivValue;	
				   }		      
			   } 
		  } catch (Exception e) {
			   e.printStackTrace();	
			   PPLogUtil.e("io.error."+e.getMessage());
		  } finally {
			   // Runs on every path, including the early return of a non-empty body.
			   httpClient.getConnectionManager().shutdown();
		  }
		  PPLogUtil.i("GetPrivConf .end retun ''..");
		  return "";
	 }

	/**
	 * 异步方式请求网络隐私协议内容，结果以 what=1000 的消息发给 handler
	 *
	 * @param handler
	 */
	public static void ReqNet(Handler handler) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				String privText = requestPrivacyText();
				// Bodies of 100 characters or fewer, including the "" from a failed request, send
				// no message, so the handler then receives nothing.
				if (privText.length() > 100) {
					try {
						// Decodes escapes as UTF-8, for example "a%20b+c" becomes "a b c". A
						// malformed escape throws, is caught, and no message is sent.
						String newstr = URLDecoder.decode(privText, "utf-8");
						PPLogUtil.i("RequestNetPriv newstr=" + newstr);						
						Message msg = handler.obtainMessage();
						msg.what = 1000;
						Bundle bundle = new Bundle();
						bundle.putString(PRI_MSG, newstr);
						msg.setData(bundle);
						msg.sendToTarget();

					} catch (Exception e) {
						e.printStackTrace();
						PPLogUtil.e(e.toString());
					}
				}
				else
				{
					PPLogUtil.i("RequestNetPriv too shot .newstr=" + privText);					
				}
				return true;
			}

			protected void onPostExecute(Boolean result) {
			}

		}.execute();

	}
	/**	  
     * 网络请求隐私文本 
     * @return 请求结果，失败时返回空字符串  
     */  
    private static String requestPrivacyText(){ 
       
    	// Both the host and the file name come from COMP_TYPE. With COMP_TYPE 1 and PRIV_SDK_TYPE
    	// 1, the file is htmpriv_11.txt on the second domain.
    	String url = priv_domains[PrivActivity.COMP_TYPE] 
				+ "/apppriv/privapi/htmpriv_"+PrivActivity.COMP_TYPE+PrivActivity.PRIV_SDK_TYPE+".txt";
		if(!isHtml){
			// The plain-text variant uses only COMP_TYPE in its file name.
			url = priv_domains[PrivActivity.COMP_TYPE] 
				+ "/apppriv/privapi/commpriv_"+PrivActivity.COMP_TYPE+".txt";
		}
		PPLogUtil.i("RequestNetPriv url="+url);
    	   BufferedReader in = null;  
           String result = "";  
           try {  
               URL realUrl = new URL(url);  
               // 打开和URL之间的连接  
               URLConnection connection = realUrl.openConnection(); 
               connection.setRequestProperty("Accept-Charset", "gbk");  
               connection.setRequestProperty("contentType", "gbk");  
               connection.setRequestProperty("accept", "*/*");  
               connection.setRequestProperty("connection", "Keep-Alive");              
               connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
               // 建立实际的连接  
               connection.connect();  
               // 获取所有响应头字段  
               Map<String, List<String>> map = connection.getHeaderFields();  
               // 遍历所有的响应头字段  
               for (String key : map.keySet()) {  
            	   PPLogUtil.i(key + "---->" + map.get(key));  
               }  
               // 定义 BufferedReader输入流来读取URL的响应  
               in = new BufferedReader(new InputStreamReader(  
                       connection.getInputStream()));  
               String line;  
               while ((line = in.readLine()) != null) {  
                   // readLine drops line terminators, so the lines are joined with no separator.
                   result += line;  
               }  
               PPLogUtil.i("RequestNetPriv ret="+result+"|");
           } catch (Exception e) {  
        	   PPLogUtil.i("发送GET请求出现异常！" + e);  
               e.printStackTrace();  
               // Any failure yields "", which ReqNet then treats as too short; the finally block
               // still runs.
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
   		
	/**
	 * replaceAll treats its first argument as a regex and its second as a replacement pattern. The
	 * tokens and table values contain no special characters, so they match literally. content must
	 * be non-null.
	 */
	public static void bindText(String content, TextView tv) {
		content =content.replaceAll("_name_", companyNames[PrivActivity.COMP_TYPE]);
		content =content.replaceAll("_tech_", techNames[PrivActivity.COMP_TYPE]);
		content =content.replaceAll("_email_", emailNames[PrivActivity.COMP_TYPE]);
		content =content.replaceAll("_addr_", addressNames[PrivActivity.COMP_TYPE]);
		if(isHtml){
			tv.setText(Html.fromHtml(content));
		}else {
			tv.setText(content);
		}
		
	}
	/**
	 * Parallel tables of three entries each, indexed by COMP_TYPE, so COMP_TYPE must be 0 to 2.
	 */
	private static String[] companyNames = {"示例甲","示例乙","示例丙"};
	private static String[] techNames = {"技术","科技","科技"};
	private static String[] emailNames = {"example-a","example-b","example-c"};
	private static String[] addressNames = {"示例市示例区示例路1号101房","示例市示例区示例路2号202房","示例市示例区示例路3号303房"};
	/**
	 * Public and mutable; GetNetPrivConf reads it at call time.
	 */
	public static String priv_conf_url = "http://203.0.113.4:8081/babyServer/service/iappversion.asp";
	public static String[] priv_domains = { 
			"http://privacy-a.example",
			"http://privacy-b.example",
			"https://privacy-c.example"
	};

	public static boolean isReceiveXieyi(Activity activity) {	
		  // Same check GetNetPrivConf uses to skip its request.
		  String prvData = GetData(activity,prv_data, "");
		  try{
				PPLogUtil.i("io pf:"+prvData);
				   if(prvData!=null&&prvData.length()>0 ){			    
					   return true;
				   }	   
		   }catch (Exception e) {
	            e.printStackTrace();		       
		   }
		  return false;
	}

	public static void receiveXieyi(Activity activity) {
		SaveData(activity,prv_data,"1");		
	}

	/**
	 * Clearing needGetPriv stops SplashActivity from requesting the phone permission. Storing ""
	 * makes isReceiveXieyi false and sends the next GetNetPrivConf back to the network.
	 */
	public static void rejectXieyi(Activity activity) {		
		WindPPUtil.needGetPriv = false;
		Toast.makeText(activity, rejectMessage,Toast.LENGTH_LONG).show();
		SaveData(activity,prv_data,"");		
	}



}
