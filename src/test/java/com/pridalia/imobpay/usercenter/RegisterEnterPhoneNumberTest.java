/*
 * Drives the registration screen against the stub backend set up by BackendTest: it types into
 * fields, clicks, waits for the asynchronous toast or for the screen to finish, then checks what
 * the backend recorded in server.state. Passwords are compared in their stored form through
 * State.encode.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

public class RegisterEnterPhoneNumberTest extends BackendTest {

	private static final String PHONE = "13912345678";

	private void type(RegisterEnterPhoneNumber a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registersWithTheSmsCode() {
		RegisterEnterPhoneNumber reg = Robolectric.buildActivity(RegisterEnterPhoneNumber.class).setup().get();
		type(reg, R.id.et_phone, PHONE);
		reg.findViewById(R.id.bt_getcode).performClick();
		// Waiting for the sent-code toast makes sure the code request has been served before its
		// code is read from server.state.smsCodes.
		await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

		type(reg, R.id.et_code, server.state.smsCodes.get(PHONE));
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_pwd2, "abc123");
		reg.findViewById(R.id.bt_submit).performClick();
		await(reg::isFinishing);
		// The stored password is encoded with the phone number, so the check goes through
		// State.encode and not the plain text.
		assertEquals(State.encode("abc123", PHONE), server.state.users.get(PHONE).password);
	}

	@Test
	public void wrongCodeShowsServerText() {
		// FindThePassword is built but held as RegisterEnterPhoneNumber, so it must be a subclass
		// of that screen.
		RegisterEnterPhoneNumber reg = Robolectric.buildActivity(FindThePassword.class).setup().get();
		type(reg, R.id.et_phone, "13800138000");
		type(reg, R.id.et_code, "000000");
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_pwd2, "abc123");
		reg.findViewById(R.id.bt_submit).performClick();
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The stub state must already hold this user; its encoded password stays "123456", so a
		// wrong code changes nothing.
		assertEquals(State.encode("123456", "13800138000"), server.state.users.get("13800138000").password);
	}
}
