/*
 * Reuses the privacy screen's layout and its network text as a plain agreement view. onCreate
 * hides the reject button and relabels agree as a close button. onClick only closes, so nothing is
 * stored as agreed or rejected.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pp.sdk.u.R;

/** 通用协议界面：与隐私协议同一文本，只有一个关闭按钮 */
public class AgentCommActivity extends PrivActivity {

	public static void popAgent(Activity activity) {
		activity.startActivity(new Intent(activity, AgentCommActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.priv_reject).setVisibility(View.GONE);
		((Button) findViewById(R.id.priv_agree)).setText("关闭");
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
