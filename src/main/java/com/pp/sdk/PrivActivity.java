/*
 * Shows the privacy text fetched over the network and stores the player's choice. onCreate sets
 * the company index, builds the view and starts PrivUtil.ReqNet, whose reply comes back as message
 * 1000 and is bound into the text view. Either button then closes the screen.
 */
package com.pp.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pp.sdk.u.R;

/** 隐私协议界面：显示网络协议文本，同意或拒绝后关闭 */
public class PrivActivity extends Activity implements View.OnClickListener {
	public static int COMP_TYPE = 0;//公司序号，打开时由包名取得
	public static int PRIV_SDK_TYPE = 0;//html 协议文件名的第二位

	private TextView privText;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				PrivUtil.bindText(msg.getData().getString(PrivUtil.PRI_MSG), privText);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before ReqNet below; the tests show that this index chooses which text is fetched
		// and how bindText fills its placeholders.
		COMP_TYPE = WindPPUtil.getPkgType();
		setContentView(R.layout.activity_priv);
		privText = findViewById(R.id.priv_text);
		findViewById(R.id.priv_agree).setOnClickListener(this);
		findViewById(R.id.priv_reject).setOnClickListener(this);
		PrivUtil.ReqNet(handler);
	}

	@Override
	public void onClick(View v) {
		//同意记录在游戏的 activity 上，GetNetPrivConf、isReceiveXieyi 也读它
		if (v.getId() == R.id.priv_agree) {
			PrivUtil.receiveXieyi(WindPPUtil._activity);
		} else {
			PrivUtil.rejectXieyi(WindPPUtil._activity);
		}
		finish();
	}
}
