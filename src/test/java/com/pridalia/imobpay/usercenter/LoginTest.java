/*
 * Signs in through the login screen against a stub backend and checks what a successful login
 * leaves on the device and on the server. That includes the session in `PridaliaAppData`, the
 * notice list saved to a per-phone file, the unread count and last notice code, and the
 * transaction log number. A wrong password must surface the server's text and leave the user
 * signed out. An empty password must be refused before any request is sent.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.BackendTest;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

public class LoginTest extends BackendTest {

	private static final String PHONE = "13800138000";

	private Login login(String phone, String pwd) {
		// Each call builds a new login screen, types both fields and taps login, leaving the
		// caller to wait on the result.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(pwd);
		login.findViewById(R.id.cpb_login).performClick();
		return login;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void goodPasswordSignsInAndSavesNotices() throws Exception {
		State.User user = server.state.users.get(PHONE);
		user.transLogNo = 500; // the number the server last saw from this user
		Login login = login(PHONE, "123456");
		await(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		PridaliaAppData data = PridaliaAppData.getInstance(login);
		assertTrue(data.isLogin());
		assertEquals(user.token, data.getToken());
		assertEquals(user.customerId, data.getCustomerId());
		// Notices are serialized to a file named after the phone, as a list of `MsgInfo`, with two
		// entries expected after login.
		ObjectInputStream in = new ObjectInputStream(login.openFileInput("notice_" + PHONE + ".obj"));
		ArrayList<MsgInfo> notices = (ArrayList<MsgInfo>) in.readObject();
		in.close();
		assertEquals(2, notices.size());
		assertEquals("系统维护通知", notices.get(1).getTitle());
		assertEquals(2, PreferenceUtil.getInstance(login).getInt("unreadNoticeNumber_" + PHONE, 0));
		assertEquals("0002", PreferenceUtil.getInstance(login).getString("noticeCode_" + PHONE, ""));
		// The login reply reseeds the log number to 501; the notice request then sends 502.
		assertEquals(502, user.transLogNo);
		assertEquals(502, PreferenceUtil.getInstance(login).getLong("TransLogNO", 0));
	}

	@Test
	public void wrongPasswordShowsServerText() {
		Login login = login(PHONE, "654321");
		await(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// After the server's error text the app stays signed out and the login screen stays open.
		assertFalse(PridaliaAppData.getInstance(login).isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() {
		login(PHONE, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// The log number still at 0 shows no request reached the server.
		assertEquals(0, server.state.users.get(PHONE).transLogNo);
	}
}
