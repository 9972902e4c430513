/*
 * Robolectric tests of TmsH5, TmsWebView and WViewActivity. TmsH5 adds a hidden web view under the
 * activity content, shows it and loads a page on startPage, and blanks it on destroy. It links
 * page script to the game's handler through a bridge named tmsSdk, while messages to the page go
 * out as javascript: URLs. Further tests read the page address from the network, open the
 * standalone page screen and route link clicks.
 */
package com.tms.tmslib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mizhong.tmslib.R;
import com.pp.sdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TmsH5Test {
    private Activity game;
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = TestSupport.recorder(received);

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** TmsH5 的容器是内容视图里最底下的一层 */
    private static ViewGroup containerOf(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The shadow records every URL passed to the view, javascript: calls included; no real page is
     * fetched.
     */
    private static String loaded(View web) {
        return shadowOf((WebView) web).getLastLoadedUrl();
    }

    @Test
    public void pageOverGameStartsBlanksAndIsRemoved() {
        TmsH5 h5 = new TmsH5(game, handler);
        ViewGroup container = containerOf(game);
        View web = container.getChildAt(0);
        assertTrue(web instanceof TmsWebView);
        // The view exists right after construction but stays invisible until a page starts.
        assertEquals(View.INVISIBLE, web.getVisibility());
        // With debug off, startPage writes nothing under the TmsH5 tag, so the log count stays the
        // same.
        h5.setDebug(false);
        int logs = ShadowLog.getLogsForTag("TmsH5").size();
        h5.startPage("http://127.0.0.1/h5/");
        assertEquals(logs, ShadowLog.getLogsForTag("TmsH5").size());
        h5.setDebug(true);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(h5.isPageValid());
        assertEquals("http://127.0.0.1/h5/", loaded(web));
        // destoryTmsH5 hides the view, marks the page invalid and loads about:blank but keeps the
        // view; only destoryAll removes it from the container.
        h5.destoryTmsH5();
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertFalse(h5.isPageValid());
        assertEquals("about:blank", loaded(web));
        h5.destoryAll();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void jsBridgeReachesHandlerAndPageGetsMessages() throws Exception {
        TmsH5 h5 = new TmsH5(game, handler);
        View web = containerOf(game).getChildAt(0);
        // Calls the bridge by reflection, as page script would. It returns 1 and posts the text
        // under MSG_DATA to the main looper when a handler exists, and returns 0 when TmsH5 was
        // built with null.
        Object bridge = shadowOf((WebView) web).getJavascriptInterface("tmsSdk");
        Method post = bridge.getClass().getMethod("postMsgToJava", int.class, String.class);
        post.setAccessible(true);
        assertEquals(1, post.invoke(bridge, 11, "close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, received.get(0).what);
        assertEquals("close", received.get(0).getData().getString(TmsConstant.MSG_DATA));

        // Back is not taken before a page starts; once a page is shown, back is passed to it as
        // message 0 through cc.tmsMsg.
        assertFalse(h5.sendKeyBackEvent());
        h5.startPage("http://127.0.0.1/h5/");
        assertTrue(h5.sendKeyBackEvent());
        assertEquals("javascript:cc.tmsMsg('0')", loaded(web));
        // postMsg sends the enum constant's code, 1002 here, by the same route.
        h5.postMsg(TmsConstant.MSG_CODE.M_REQUEST_AD_BANNER_ON);
        assertEquals("javascript:cc.tmsMsg('1002')", loaded(web));

        // A second TmsH5 without a handler adds its web view beside the first one.
        new TmsH5(game, null);
        Object silent = shadowOf((WebView) containerOf(game).getChildAt(1)).getJavascriptInterface("tmsSdk");
        assertEquals(0, post.invoke(silent, 11, "close"));
    }

    /**
     * With the network flag set, the constructor fetches the address file in the background, and
     * startPage(null) then loads the fetched address.
     */
    @Test
    public void pageAddressFromNet() throws Exception {
        String base = TestSupport.startServer();
        TmsH5 h5 = new TmsH5(game, handler, null, true);
        // Without this wait, startPage could run before the address has arrived.
        TestSupport.drainAsync();
        h5.startPage(null);
        assertEquals("http://127.0.0.1:8081/h5/index.html", loaded(containerOf(game).getChildAt(0)));

        // The privacy text is used as the address source because its content does not start with
        // http, so a different fixed address is loaded instead.
        TmsConstant.addrUrl = base + "/apppriv/privapi/htmpriv_00.txt";//不以 http 开头
        TmsH5 other = new TmsH5(game, handler, null, true);
        TestSupport.drainAsync();
        other.startPage(null);
        assertEquals("https://h5.example/tms/", loaded(containerOf(game).getChildAt(1)));
    }

    /**
     * Opens the page screen twice with different URLs to show that each launch loads its own page;
     * the home button and back both finish it.
     */
    @Test
    public void webViewActivityOpensAgainAndCloses() {
        for (int i = 0; i < 2; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WViewActivity.class)
                    .putExtra(TmsConstant.MSG_DATA, "http://127.0.0.1/page" + i);
            WViewActivity screen = Robolectric.buildActivity(WViewActivity.class, intent).setup().get();
            ViewGroup content = screen.findViewById(android.R.id.content);
            assertEquals("http://127.0.0.1/page" + i, loaded(containerOf(screen).getChildAt(0)));
            // The layout holding the home button is child 2 of the content frame, so it is drawn
            // over the web view container at child 0.
            assertEquals(2, content.indexOfChild(screen.findViewById(R.id.lin_all1)));
            if (i == 0) {
                screen.findViewById(R.id.btnhome).performClick();
            } else {
                screen.onBackPressed();
            }
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * Web links load inside the view and start nothing, while other schemes become a VIEW intent
     * for another app.
     */
    @Test
    public void webLinksStayOrOpenApp() {
        TmsWebView web = new TmsWebView(game, null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/a"));
        assertEquals("https://example.com/a", loaded(web));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example", intent.getDataString());
        shadowOf(game.getApplication()).checkActivities(true);//没有应用能打开这个链接
        // Even when no app can handle the link, the call still returns true and does not throw.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/scan"));
    }
}
