/*
 * Static facade holding SDK configuration and state shared with the other classes: the current
 * activity, the channel name, the minimum open date and several flags. Init stores its values only
 * on the first call, and many display methods are empty or only log. agentHandler turns message
 * 1000 into starting PrivActivity and 2000 into AgentCommActivity.popAgent, both using _activity,
 * so an Init or InitUmeng call must come first. canShow gates features on today's date against
 * minOpenDate. dialog shows an exit confirmation that disableExitDialog can suppress for a set
 * number of calls.
 */
package com.pp.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.tms.tmslib.TmsConstant;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WindPPUtil {
	/**
	 * Set by Init, InitUmeng and InitUmengQQ, with the last caller winning; used by the handlers,
	 * showApp, showOrHideAd and getPkgType.
	 */
	public static Activity _activity;
	//广点通的升级版本
	public enum GDTVERSION {
        /**
         * Each constant carries an int that getValue returns.
         */
        V_ORG(1), V_V2_0(2);		
		
        private final int value;
        GDTVERSION(int value) {
            this.value = value;
        }	     
        public int getValue() {
            return value;
        }
    }

	
	/**
	 * Guards Init so that its stored values keep those of the first call; later calls return at
	 * once.
	 */
	private static boolean initialized =false;
	public static int adsplit=60;
	private static String canalName="";
	/**
	 * Compared with today's date as a yyyyMMdd integer; overwritten by Init and by canShow(int).
	 */
	private static int minOpenDate = 30160807;
	/**
	 * Read by SplashActivity and isCoflitPermission, and cleared by PrivUtil.rejectXieyi.
	 */
	public static boolean needGetPriv = false;
	public static int version = 2;
	private static String qidAppId = "";
	private static String qidFlash = "";
	private static boolean bannerTop = true;
	/**
	 * Current channel; setCanal replaces it, and getOpenday compares it with canal_oppo.
	 */
	public static String canal_str = "comm";
	public static String canal_qq = "qq";
	public static String canal_oppo = "oppo";
	private static boolean commAgentShown =false;
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, and
	 * handleMessage runs there.
	 */
	private static Handler agentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:{
                	_activity.startActivity(new Intent(_activity, PrivActivity.class));
                }
                break;
                // Errors from popAgent are logged and swallowed, so the message is simply dropped.
                case 2000:{
                	try{
                		AgentCommActivity.popAgent(_activity);
	                }catch (Exception e) {
	                	PPLogUtil.e("error:",e.getMessage());
	                }
                	
                }
                break;
            }
        }
    };
	
	/**
	 * Number of upcoming dialog calls to skip.
	 */
	private static int exitDialogValue=0;
	public static void Init(Activity activity,String qidAppId,String gdtAppid,String gdtAdid,String qidFlash,int minOpenDate,int version) {
		// version is assigned before the initialized check, so it changes even on repeat calls.
		WindPPUtil.version = version;
		Init(activity,qidAppId,gdtAppid,gdtAdid,qidFlash, minOpenDate);
	}
	
	public static void Init(Activity activity,String qidAppId,String gdtAppid,String gdtAdid,String qidFlash,int minOpenDate) {
		if(initialized){
			return;
		}
		
		initialized = true;
	
		WindPPUtil.qidAppId = qidAppId;	
		WindPPUtil.qidFlash = qidFlash;	
		WindPPUtil.minOpenDate = minOpenDate;
		_activity = activity;
       
	}
	
	
	public static void InitII() {
		if(!canShow()){
			return;
		}
		PPLogUtil.i("InitII. 0");		
		
	}
	
	

	public static void InitUmeng(Activity activity,String umengAppkey) {
		_activity = activity;
		try{
			UMConfigure.setLogEnabled(false);
			// Registers with the analytics SDK using the channel-tagged name from getUMengName;
			// any failure is only printed.
			UMConfigure.init(_activity, umengAppkey, getUMengName(_activity), UMConfigure.DEVICE_TYPE_PHONE, null);
			MobclickAgent.onResume(_activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	public static void InitUmengQQ(Activity activity,String umengAppkey) {
		_activity = activity;				
	}
	
	public static int IsShowCommAgent() {
		// Returns 1 or 0 for the flag set by SetShowCommAgent.
		return commAgentShown ?1:0;
	}	

	/** 是否显示LOG日志 */
	public static void LogOnOff(boolean isDebug) {
		PPLogUtil.setIsdebug(isDebug);
	}

	public static boolean ProcessAd(Activity activity) {			
		return true;
	}	
	public static void ShowBanner(final Activity activity, RelativeLayout rLayout,boolean top ) {
		PPLogUtil.i("b1.0");			
	}

	public static void ShowUnifiedBanner(final Activity activity, RelativeLayout rLayout,boolean top ) {
		PPLogUtil.i("b2.0");		
	}
	public static void BannerFull(boolean full) {}

	public static void SetShowCommAgent(boolean show){
		commAgentShown = show;
	}	

	public static void HidBanner(boolean hide) {}

	public static int getOpenday(){
		int dayStr=0;
		// Returns 0 while canShow passes and 30201025 otherwise. The oppo channel always gets
		// 30201025, whatever the date.
		if(canShow()) {
			dayStr=0;
		}else{
			dayStr=30201025;
		}
		if(canal_oppo.equals(canal_str)){
			dayStr = 30201025;
		}
		return dayStr;
	}  
    public static void setIsbannerTop(boolean isbannerTop) {
    	bannerTop = isbannerTop;
	}
    public static void setIsbannerAutoshow(boolean isbannerAutoshow) {
    }
    public static boolean isIsbannerTop() {
    	return bannerTop;
	}
	public static String getQid_appid() {		
		return qidAppId;
	}
	public static String getQid_flash() {		
		return qidFlash;
	}
	
	public static String getUMengName(Activity activity){
		String appName="";
		try {			
			PackageManager pm =activity.getPackageManager();
			// Label is read before version info, so if a later lookup throws, the fallback still
			// starts with the label or with "".
			appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(activity.getPackageName(), 0));
			PackageInfo  pi = pm.getPackageInfo(activity.getPackageName(), 0);
			String  versionStr = pi.versionName;
			// Side effect: getPkgType depends on this field being filled here.
			pkgname = pi.packageName;
			// For example, label "Demo", channel "qq" and version "1.2" give "Demo_gd972_qq_1.2".
			appName=appName+"_gd972_"+canalName+"_"+versionStr;
		} catch (Exception e) {
			e.printStackTrace();
			PPLogUtil.i("getUMengName:"+appName);
			appName=appName+"_gd4_21_"+canalName;
		}
		return appName;
	}
	
	public static boolean canShow(int minOpenDate){
		// Permanently replaces the stored minimum, not just for this check.
		WindPPUtil.minOpenDate = minOpenDate;
		return canShow();
	}
	public static boolean canShow(){
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String dayStr = sdf.format(new Date());
			// Today is formatted as an eight-digit yyyyMMdd integer and must be at least
			// minOpenDate; a formatting or parse failure also returns false.
			if(Integer.parseInt(dayStr)<minOpenDate){
				return false;
			}
		}catch (Exception e) {
			return false;
		}
		return true;
	}
	
	@SuppressLint("NewApi")
	private static boolean pauseMusic(Context context, boolean bMute) {
		boolean result = false;
		try {
			if(context==null){
				Log.d("ANDROID_LAB","context is null.");
				return result;
			}
			int focusResult = 0;
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (bMute) {
				// Requesting transient focus on the music stream with no listener makes players
				// that respect audio focus pause; abandoning releases it.
				focusResult = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			} else {
				focusResult = am.abandonAudioFocus(null);
			}
			// True only when focus was granted; a null context or any exception returns false.
			result = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + result);
		} catch (Exception e) {
		}
		return result;
	}

	public static void dialog(final Activity activity,int iconId) {
		PPLogUtil.i("dialog exitDialogValue:"+exitDialogValue);
		if(exitDialogValue > 0) {
			// For example, after disableExitDialog(2) the next two calls return silently and the
			// third shows the dialog.
			exitDialogValue--;
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(iconId);
		builder.setTitle("离开");
		builder.setMessage("确定退出吗?");
		builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				WindPPUtil.pauseMusic(activity, true);
				activity.finish();
				// Killing the process right after finish means no further lifecycle callbacks can
				// be relied on.
				android.os.Process.killProcess(android.os.Process.myPid());					
			}
		});
		builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
		
	}
	
	public static void disableExitDialog(int value) {
		PPLogUtil.i("disableExitDialog exitDialogValue:"+value);
		exitDialogValue=value;
	}
	
	public static void showOrHideAd(int action){
		_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// hide is true for every action except the banner-on code; _activity must be
            	// non-null for runOnUiThread.
            	boolean hide = (action!=TmsConstant.MSG_CODE.M_REQUEST_AD_BANNER_ON.getValue());
            	HidBanner(hide);
            }
        });
    }
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
	}
	
	public static boolean hasAllPermissionsGranted(int[] grantResults) {
		// An empty array has no denial, so it yields true.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	
	public static void setCanal(String strName) {
		canalName = strName;
		canal_str = strName;
	}
	
	public static void showApp(String pkg){
		PPLogUtil.i("showApp:"+pkg);
		// The reserved "TMS_APP" name is routed as message 2001 to the handler from setTmsHandler
		// instead of opening a store page; with no handler set, it is only logged.
		if(tmsAppName.equals(pkg) ) {
			if(tmsHandler==null){
				PPLogUtil.i("showApp 2dx tmsHandler is null");
			
			}else{
				Message msg = tmsHandler.obtainMessage();
				msg.what = 2001;
				msg.sendToTarget();
			}
			return;
		}
		
		 MobclickAgent.onEvent(_activity, "dnFromMk");
	     // Opens the store details page through the market: scheme; with no app to handle it, the
	     // failure is logged.
	     String url = "market://details?id=" + pkg; 
	     Intent intent = new Intent(Intent.ACTION_VIEW); 
	     intent.setData(Uri.parse(url)); 
	     try {
	     	_activity.startActivity(intent);
	     } catch (ActivityNotFoundException e) {
	     	PPLogUtil.e("showApp no market app:"+pkg);
	     }
	}
	 private static String tmsAppName = "TMS_APP";
	 private static Handler tmsHandler=null;
		public static void setTmsHandler(Handler handler){
		tmsHandler=handler;
	}
	public static void showCommAgent(int type){
		// type is ignored; posts 2000, which agentHandler turns into popAgent.
		Message msg = agentHandler.obtainMessage();
        msg.what = 2000;
        msg.sendToTarget();
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void checkAndRequestPermission(Activity activity){
		List<String> permissionList = new ArrayList<String>();
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
	}
    @TargetApi(Build.VERSION_CODES.M)
	public static void SplashInitBanner(Activity activity) {
    	PPLogUtil.i("sibn...");
	}
    public static void ShowgdtChaping(Activity activity) {			
	}
    
    public static boolean isCoflitPermission(Activity activity) {
    	// While the privacy flag is set this reports no conflict without scanning.
    	if(needGetPriv) {
    		return false;
    	}
    	try {
    	    PackageManager packageManager = activity.getPackageManager();    	
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String []permissionStrings = info.requestedPermissions;
            // requestedPermissions is null when the manifest declares none; the loop then throws
            // and the catch returns false.
            for(String str:permissionStrings){
            	PPLogUtil.i("android.permission****--->"+str);
            	if(str.indexOf("READ_PHONE_STATE")>-1 ){
            		return true;
            	}            	
            }
		}catch (Exception e) {
			PPLogUtil.i("android.permission****--->error");
            e.printStackTrace();            
        }
    	return false;
    }
    
    public static void showPrivcyDlg(int activityType){
    	// activityType is ignored; posts 1000, which agentHandler turns into starting
    	// PrivActivity.
    	Message msg = agentHandler.obtainMessage();
        msg.what = 1000;
        msg.sendToTarget();
    }
    public static String pkgname="";
    //type 0:通用，1、2：按包名关键字区分
    public static int getPkgType(){
        // Fills pkgname lazily through getUMengName's side effect when it is shorter than three
        // characters; if that fails, it stays empty and the method returns 0.
        if(pkgname==null ||pkgname.length()<3 ){
        	try{
        	if(_activity!=null){
        		getUMengName(_activity);
        	}
    	}catch(Exception e){
    		
    	}
        }
        // Keywords are checked in order, so a name containing both returns 1.
        if(pkgname.indexOf("mizhong")>-1 ){
            return 1;
        }
        if(pkgname.indexOf("songbei")>-1 ){
            return 2;
        }
        return 0;
    }
    public static void showOnOf(boolean showOO,boolean showIapBtn,boolean hidePriv) {
    }
}
