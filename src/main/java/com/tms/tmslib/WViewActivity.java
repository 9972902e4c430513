/*
 * Full-screen activity that shows the URL from its intent extra MSG_DATA in a TmsH5 with no
 * message handler and no net lookup. The home button and Back both pause the page and finish the
 * activity.
 */
package com.tms.tmslib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mizhong.tmslib.R;

public class WViewActivity extends Activity {
	private static TmsH5 h5=null;
	/**
	 * 关闭活动
	 */
	private void closeH5() {
		if( h5 !=null){
			h5.destoryTmsH5();
		}
		finish();
	}

	/**
	 * 监听手机返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeH5();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_p);
		
		ImageView btnhome = findViewById(R.id.btnhome);
		btnhome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeH5();
			}
		});

		 // A null handler makes postMsgToJava return 0 without sending anything.
		 h5 = new TmsH5(this,null,null,false);

		 Bundle  b=getIntent().getExtras();
		 String url= b.getString(TmsConstant.MSG_DATA);
		h5.startPage(url);

		
		LinearLayout linAll = findViewById(R.id.lin_all);
		// bringToFront moves each view to the top of its parent's children so it draws above its
		// siblings.
		linAll.bringToFront();
		View  linAll1 = findViewById(R.id.lin_all1);
		linAll1.bringToFront();
		
	}
	

	
}
