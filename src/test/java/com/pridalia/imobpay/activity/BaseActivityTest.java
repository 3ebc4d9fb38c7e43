/*
 * Checks BaseActivity's shared request path against the backend replacement that BackendTest
 * starts. Each test opens the Login screen, sends one GetPublicNotice.Req through request, and
 * asserts which listener callback fired and what the app data, toast and next started screen show
 * afterwards.
 */
package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridalia.imobpay.BackendTest;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.Login;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BaseActivityTest extends BackendTest {

	/** Sends GetPublicNotice.Req from a screen and returns the listener callback that came. */
	private String request(BaseActivity a) {
		final AtomicReference<String> called = new AtomicReference<String>();
		// The parameter lists are prepared first; the application Param is added to
		// pridaliaAttributeList only afterwards.
		a.initQtPatParams();
		a.pridaliaApplication = new Param("application", "GetPublicNotice.Req");
		a.pridaliaAttributeList.add(a.pridaliaApplication);
		a.doRequest(new BaseActivity.onRequestSuccessListener() {
			public void onTradeSuccess() {
				called.set("success");
			}

			public void onLoginAnomaly() {
				called.set("anomaly");
			}

			public void onOtherState() {
				called.set("other");
			}

			public void onTradeFailed() {
				called.set("failed");
			}
		});
		await(() -> called.get() != null);
		// The callback can arrive before follow-up main-thread work, such as a toast or a started
		// screen, has run; idling once more lets the tests read them.
		shadowOf(Looper.getMainLooper()).idle();
		return called.get();
	}

	@Test
	public void badTokenLogsOutAndOpensLogin() {
		Login screen = Robolectric.buildActivity(Login.class).setup().get();
		PridaliaAppData data = PridaliaAppData.getInstance(screen);
		data.setLogin(true);
		data.setMobileNo("13800138000");
		data.setCustomerId("100001");
		// The server never issued this token, so the request is expected to come back as a login
		// anomaly.
		data.setToken("stale");

		assertEquals("anomaly", request(screen));
		assertFalse(data.isLogin());
		assertEquals("0000", data.getCustomerId());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void publicAttributesStayTheSameOverRequests() {
		Login screen = Robolectric.buildActivity(Login.class).setup().get();
		request(screen);
		request(screen);
		int appUser = 0;
		// Counting appUser entries after two requests catches a public attribute list that gains
		// another copy with each request.
		for (Param p : PridaliaAppData.getInstance(screen).getPridaliaPublicAttributeList()) {
			appUser += "appUser".equals(p.getName()) ? 1 : 0;
		}
		assertEquals(1, appUser);
	}

	@Test
	public void missingAddressShowsItsOwnText() {
		Login screen = Robolectric.buildActivity(Login.class).setup().get();
		String host = PridaliaAppConfig.gethost();
		// Appending to the host leaves a path the server does not serve, so the request ends in
		// the failed callback with the network-error toast.
		PreferenceUtil.getInstance(screen).saveString("host", host + "missing");

		assertEquals("failed", request(screen));
		assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
	}
}
