/*
 * Robolectric tests of the privacy and agreement screens against PrivServer on a loopback port.
 * Each test restarts WindPPUtil with a fresh game activity and opens screens from the intents the
 * game started. It then waits for PrivUtil's background requests before checking the text, the
 * stored consent and the version replies. Static fields such as isHtml and COMP_TYPE outlive a
 * test, so setUp or the test itself sets them back.
 */
package com.pp.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pp.sdk.u.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** 隐私协议与通用协议，对着 stubs/ 的替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class PrivTest {
	private Activity game;
	private final List<Message> received = new ArrayList<>();
	private final Handler handler = TestSupport.recorder(received);

	@Before
	public void setUp() throws Exception {
		// Points the privacy and H5 URLs at the local server, which is created once and reused by
		// later tests.
		TestSupport.startServer();
		// A test below clears this static flag, so HTML mode is restored before every test.
		PrivUtil.isHtml = true;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears the init guard first; otherwise Init would keep an earlier test's activity, which
		// is where the screens store consent.
		TestSupport.newProcess();
		WindPPUtil.Init(game, "qid", "gdt", "gdtAd", "flash", 20160807);
	}

	/**
	 * Idles the main looper so a posted start call goes through, then builds the screen from the
	 * game's last started intent. It also waits for the text request issued in onCreate, so the
	 * text view is filled on return.
	 */
	private <T extends Activity> T opened(Class<T> type) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		T screen = Robolectric.buildActivity(type, shadowOf(game).getNextStartedActivity()).setup().get();
		TestSupport.drainAsync();
		return screen;
	}

	@Test
	public void privacyDialogAgreeThenReject() throws Exception {
		WindPPUtil.showPrivcyDlg(0);
		PrivActivity priv = opened(PrivActivity.class);
		String text = ((TextView) priv.findViewById(R.id.priv_text)).getText().toString();
		assertTrue(text, text.startsWith("隐私政策") && text.contains("示例甲技术有限公司") && text.contains("示例市示例区示例路1号101房"));
		priv.findViewById(R.id.priv_agree).performClick();
		assertTrue(priv.isFinishing());
		assertTrue(PrivUtil.isReceiveXieyi(game));

		// Rejecting is expected to turn needGetPriv off, so it is switched on first to make the
		// change visible.
		WindPPUtil.needGetPriv = true;
		WindPPUtil.showPrivcyDlg(0);
		priv = opened(PrivActivity.class);
		priv.findViewById(R.id.priv_reject).performClick();
		assertTrue(priv.isFinishing());
		assertFalse(PrivUtil.isReceiveXieyi(game));
		assertFalse(WindPPUtil.needGetPriv);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您拒绝了隐私协议"));
	}

	/**
	 * Three version requests, all answered as message 1001: the game's own package, listed in the
	 * server's file, gives "3"; an unlisted package gives an empty string; after agreeing, the own
	 * package also gives an empty string.
	 */
	@Test
	public void privacyVersionFromServerUntilAgreed() throws Exception {
		PrivUtil.GetPrivConf(game, PrivUtil.GetPkg(game), handler);
		PrivUtil.GetPrivConf(game, "com.example.unlisted", handler);
		// Drained before agreeing, so the agreement cannot affect the first two replies.
		TestSupport.drainAsync();
		PrivUtil.receiveXieyi(game);
		PrivUtil.GetPrivConf(game, PrivUtil.GetPkg(game), handler);
		TestSupport.drainAsync();
		assertEquals(3, received.size());
		String[] versions = new String[3];
		for (int i = 0; i < 3; i++) {
			assertEquals(1001, received.get(i).what);
			versions[i] = received.get(i).getData().getString(PrivUtil.PRI_MSG);
		}
		assertArrayEquals(new String[] {"3", "", ""}, versions);
	}

	/**
	 * In plain-text mode the agreement screen shows the network text with the reject button
	 * hidden.
	 */
	@Test
	public void commonAgreementShowsTextAndCloses() throws Exception {
		PrivUtil.isHtml = false;
		WindPPUtil.SetShowCommAgent(true);
		assertEquals(1, WindPPUtil.IsShowCommAgent());
		WindPPUtil.showCommAgent(0);
		AgentCommActivity agent = opened(AgentCommActivity.class);
		String text = ((TextView) agent.findViewById(R.id.priv_text)).getText().toString();
		assertTrue(text, text.startsWith("用户协议：示例甲技术有限公司为您提供本游戏"));
		assertEquals(View.GONE, agent.findViewById(R.id.priv_reject).getVisibility());
		agent.findViewById(R.id.priv_agree).performClick();
		assertTrue(agent.isFinishing());
		// Closing the agreement screen must not count as agreeing to the privacy terms.
		assertFalse(PrivUtil.isReceiveXieyi(game));
	}

	/**
	 * For company index 1 in HTML mode, tags are dropped and the _name_, _tech_ and _email_
	 * placeholders take that company's values. In plain mode the tags stay as literal text.
	 */
	@Test
	public void bindTextHtmlOrPlainByCompany() {
		TextView tv = new TextView(game);
		PrivActivity.COMP_TYPE = 1;
		PrivUtil.bindText("<b>_name__tech_</b> _email_", tv);
		assertEquals("示例乙科技 example-b", tv.getText().toString());
		PrivUtil.isHtml = false;
		PrivUtil.bindText("<b>_name_</b>", tv);
		assertEquals("<b>示例乙</b>", tv.getText().toString());
		// Reset so that later tests use company 0.
		PrivActivity.COMP_TYPE = 0;
	}

	/**
	 * The server answers 404 when it has no file for the index, and ReqNet then posts nothing to
	 * the handler.
	 */
	@Test
	public void missingPrivacyTextSendsNothing() throws Exception {
		PrivActivity.COMP_TYPE = 1;//替身没有 htmpriv_10.txt
		PrivUtil.ReqNet(handler);
		TestSupport.drainAsync();
		PrivActivity.COMP_TYPE = 0;
		assertTrue(received.isEmpty());
	}
}
