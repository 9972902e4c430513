/*
 * Helpers shared by the Robolectric tests. startServer points every privacy domain, the version
 * URL and the H5 address URL at one loopback server bound to a free port. recorder captures
 * handler messages. drainAsync waits for background requests and their replies. newProcess clears
 * WindPPUtil's init guard so the next Init takes effect.
 */
package com.pp.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pp.stub.PrivServer;
import com.sun.net.httpserver.HttpServer;
import com.tms.tmslib.TmsConstant;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** 测试共用：替身服务器、等待后台请求、模拟新进程 */
public class TestSupport {
	private static HttpServer server;

	/** 启动 stubs/ 的替身服务器，把隐私与 H5 地址的设置指向它 */
	public static String startServer() throws Exception {
		if (server == null) {
			server = PrivServer.start(0);
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Arrays.fill(PrivUtil.priv_domains, base);
		PrivUtil.priv_conf_url = base + "/babyServer/service/iappversion.asp";
		TmsConstant.addrUrl = base + "/conf/add.txt";
		return base;
	}

	/** 主线程上的 handler，把收到的每条消息记进 received */
	public static Handler recorder(List<Message> received) {
		// Message.obtain copies each message because the looper recycles the original after
		// dispatch; add returns true, which marks the message handled.
		return new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg)));
	}

	/** 等已提交的 AsyncTask 都做完（它们串行执行），再把主线程的消息处理掉 */
	public static void drainAsync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in submission order, so this latch trips only after all
		// earlier tasks on it have ended. The ten-second limit turns a hung request into a failed
		// assertion.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Then runs the result callbacks and handler messages those tasks posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 静态状态跨测试保留：让下一次 WindPPUtil.Init 像新进程里一样生效 */
	public static void newProcess() throws Exception {
		// Reflection is needed because the guard is private; it is set to false on the class
		// itself.
		Field initialized = WindPPUtil.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
	}
}
