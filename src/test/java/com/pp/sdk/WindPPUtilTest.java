/*
 * Robolectric tests of WindPPUtil's static API on a plain activity. setUp clears the init guard
 * and runs Init once per test. Each test then covers one area: init and channel-based open gating,
 * the exit dialog, Umeng setup, opening another app, the privacy-dependent permission check, and
 * the company index taken from the package name.
 */
package com.pp.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindPPUtilTest {
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.newProcess();
		WindPPUtil.Init(game, "qid", "gdt", "gdtAd", "flash", 20160807);
	}

	@Test
	public void initOnceOpenDateAndChannel() {
		// A second Init in the same process is ignored, so the app id from setUp stays.
		WindPPUtil.Init(game, "qid2", "gdt", "gdtAd", "flash2", 99991231);
		assertEquals("qid", WindPPUtil.getQid_appid());
		assertTrue(WindPPUtil.canShow());
		// The open value follows the channel: the plain channel gives 0 and the other one a fixed
		// value. new String forces a match by content rather than by reference.
		WindPPUtil.setCanal("comm");
		assertEquals(0, WindPPUtil.getOpenday());
		WindPPUtil.setCanal(new String("oppo"));//渠道名可能来自 JNI，不是常量
		assertEquals(30201025, WindPPUtil.getOpenday());
		WindPPUtil.setCanal("comm");
		// After switching back to the plain channel, getOpenday keeps the earlier non-zero value
		// instead of recomputing it.
		assertFalse(WindPPUtil.canShow(99991231));
		assertEquals(30201025, WindPPUtil.getOpenday());
		// InitII and showOrHideAd(1002) run in between; afterwards canShow accepts the same value
		// that was given to Init.
		WindPPUtil.InitII();
		WindPPUtil.showOrHideAd(1002);
		assertTrue(WindPPUtil.canShow(20160807));
	}

	/**
	 * With disableExitDialog(1), the first dialog call shows nothing. The next call shows the exit
	 * prompt, where cancel only dismisses it and OK finishes the game and kills the process.
	 */
	@Test
	public void exitDialogSkipsThenCancelThenOk() {
		WindPPUtil.disableExitDialog(1);
		WindPPUtil.dialog(game, android.R.drawable.ic_dialog_alert);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		WindPPUtil.dialog(game, android.R.drawable.ic_dialog_alert);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗?", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles so the dismissal posted by the button runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
		assertFalse(game.isFinishing());
		WindPPUtil.dialog(game, android.R.drawable.ic_dialog_alert);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * The expected name joins four parts with underscores, the third being the channel set just
	 * above.
	 */
	@Test
	public void initUmengWithChannelName() {
		WindPPUtil.setCanal("qq");
		WindPPUtil.InitUmeng(game, "5f0000000000000000000001");
		assertTrue(UMConfigure.getInitStatus());
		assertEquals("示例游戏_gd972_qq_1.0", WindPPUtil.getUMengName(game));
	}

	/**
	 * A package name opens its market page. The name TMS_APP instead sends message 2001 to the
	 * registered handler and starts nothing. The last call, with no handler and no app that opens
	 * market links, must not throw.
	 */
	@Test
	public void showAppOpensMarketOrTellsTms() {
		WindPPUtil.showApp("com.example.other");
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.other", market.getDataString());

		List<Message> received = new ArrayList<>();
		WindPPUtil.setTmsHandler(TestSupport.recorder(received));
		WindPPUtil.showApp("TMS_APP");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2001, received.get(0).what);
		assertNull(shadowOf(game).getNextStartedActivity());
		// The handler is static, so it is cleared to keep it out of later tests.
		WindPPUtil.setTmsHandler(null);
		shadowOf(game.getApplication()).checkActivities(true);//没有应用市场
		WindPPUtil.showApp("com.example.other");
	}

	/**
	 * isCoflitPermission is true while needGetPriv is off and false while it is on;
	 * hasAllPermissionsGranted turns false as soon as any one result is denied.
	 */
	@Test
	public void permissions() {
		assertTrue(WindPPUtil.isCoflitPermission(game));
		WindPPUtil.needGetPriv = true;
		assertFalse(WindPPUtil.isCoflitPermission(game));
		WindPPUtil.needGetPriv = false;
		int granted = PackageManager.PERMISSION_GRANTED;
		assertTrue(WindPPUtil.hasAllPermissionsGranted(new int[] {granted, granted}));
		assertFalse(WindPPUtil.hasAllPermissionsGranted(new int[] {granted, PackageManager.PERMISSION_DENIED}));
	}

	/**
	 * An empty pkgname makes getPkgType read the app's package, cache it and give 0. The names
	 * with the other two keywords give 1 and 2. pkgname is static, so it is emptied again at the
	 * end.
	 */
	@Test
	public void pkgTypeByPackageKeyword() {
		WindPPUtil.pkgname = "";
		assertEquals(0, WindPPUtil.getPkgType());
		assertEquals("com.pp.sdk.u", WindPPUtil.pkgname);
		assertEquals("com.pp.sdk.u", PrivUtil.GetPkg(game));
		WindPPUtil.pkgname = "com.mizhong.game";
		assertEquals(1, WindPPUtil.getPkgType());
		WindPPUtil.pkgname = "com.songbei.game";
		assertEquals(2, WindPPUtil.getPkgType());
		WindPPUtil.pkgname = "";
	}
}
