package com.pridalia.imobpay;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pridalia.imobpay.activity.PridaliaApplication;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.ralnonia.swiper.utils.CryptoUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import stubserver.BackendServer;

/** Starts the backend replacement on a free loopback port and points the app's host setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer();
		int port = server.start(0);
		PreferenceUtil.getInstance(PridaliaApplication.getInstance()).saveString("host", "http://127.0.0.1:" + port + "/");
		// As in a fresh process: earlier tests' screens and requests leave the log number run on (by
		// a few hundred in the full suite) and a card swipe leaves its update off.
		CryptoUtils.getInstance().setTransLogNo(0);
		CryptoUtils.getInstance().setTransLogUpdate(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, waiting on it for the request threads' messages, until done holds. */
	protected void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
			looper.poll(100);
			looper.idle();
		}
	}
}
