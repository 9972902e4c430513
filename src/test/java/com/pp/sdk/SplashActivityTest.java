/*
 * Robolectric tests of SplashActivity start-up. The custom_skip_btn extra shows the skip view and
 * hides the logo. With needGetPriv on, onCreate requests the phone-state permission; in the other
 * test no request is made. The back key is consumed in both cases, but it finishes the screen only
 * once canExit is set.
 */
package com.pp.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.pp.sdk.u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * A back key-down event that is handed straight to onKeyDown.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void splashWithSkipAsksPermissionAndKeepsBack() {
		// needGetPriv is static and is read while the activity is set up, so it is on only for the
		// build and is cleared right after for later tests.
		WindPPUtil.needGetPriv = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra("custom_skip_btn", true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		WindPPUtil.needGetPriv = false;
		assertNotNull(splash.findViewById(R.id.splash_container));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.skip_view).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.app_logo).getVisibility());
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
				shadowOf(splash).getLastRequestedPermission().requestedPermissions);
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertFalse(splash.isFinishing());
	}

	@Test
	public void splashWithoutSkipOrPermissionExitsOnBackWhenAllowed() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.skip_view).getVisibility());
		assertNull(shadowOf(splash).getLastRequestedPermission());
		// Without this flag, back is swallowed as in the first test.
		splash.canExit = true;
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(splash.isFinishing());
	}
}
