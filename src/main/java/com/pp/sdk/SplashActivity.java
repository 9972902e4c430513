/*
 * Splash screen that inflates its layout, hides the app logo and shows the skip view only when the
 * launching intent asks for it. On API 23 and later it requests READ_PHONE_STATE, but only while
 * WindPPUtil.needGetPriv is set. canJump is a two-step gate: tryJump finishes the activity only if
 * the flag was already true, otherwise it just sets it. onPause clears the flag and onResume sets
 * it. Back and home keys are always consumed and finish the activity only when canExit is true.
 */
package com.pp.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pp.sdk.u.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	private RelativeLayout splashMain;
	private ViewGroup splashContainer;
	private TextView skipView;
	private ImageView splashHolder;
	private ImageView oneshotImage;
	private TextView preloadView;
	private Bitmap splashBitmap;

	private boolean preloadDone = true;
	public boolean canJump = false;
	boolean canExit = false;
	/**
	 * Bound to the main looper; onDestroy removes every pending callback and message from it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPhonePermission() {
		List<String> permissionList = new ArrayList<String>();
		// While the permission is granted the list stays empty and no request dialog appears.
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (permissionList.size() != 0) {
			String strs[] = new String[permissionList.size()];
			permissionList.toArray(strs);
			// The result only reaches super.onRequestPermissionsResult, so a grant or denial
			// changes nothing here.
			requestPermissions(strs, 1024);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void tryJump() {
		// A first call only arms the flag, and a second call while it is still armed finishes the
		// activity.
		if (canJump) {
			finish();
		} else {
			canJump = true;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_splash);
		splashMain = findViewById(R.id.splash_main);
		splashContainer = findViewById(R.id.splash_container);
		if (getIntent().getBooleanExtra("custom_skip_btn", false)) {
			skipView = findViewById(R.id.skip_view);
			skipView.setVisibility(View.VISIBLE);
		}

		splashHolder = findViewById(R.id.splash_holder);//背景
		oneshotImage = findViewById(R.id.oneshot_image);
		preloadView = findViewById(R.id.preload_view);

		preloadDone = false;

		getIntent().getBooleanExtra("need_preload_view", true);
		findViewById(R.id.app_logo).setVisibility(View.GONE);
		// Both the API level and the privacy flag are required, because checkSelfPermission and
		// requestPermissions exist only from API 23.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&& WindPPUtil.needGetPriv) {
			requestPhonePermission();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainHandler.removeCallbacksAndMessages(null);

		if (splashBitmap != null && (!splashBitmap.isRecycled())) {
			splashBitmap.recycle();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (canExit) {
				finish();
			}
			// The key is consumed even when canExit is false, so it then does nothing.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		canJump = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canJump) {
			tryJump();
		}
		// Set after the optional jump so that a later tryJump finishes unless onPause clears the
		// flag first.
		canJump = true;
	}
	
}
