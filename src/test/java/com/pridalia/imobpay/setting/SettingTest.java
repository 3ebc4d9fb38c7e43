/*
 * Exercises the feedback form, the applicant form with its region picker, and the entries of the
 * settings menu against a stub backend. The forms are checked by what the backend records, such as
 * the feedback title and the consignee address built from the picked region and the street. The
 * settings tests inspect only the intent each row starts. `started` consumes Robolectric's next
 * started activity, so each call reports only the row just tapped.
 */
package com.pridalia.imobpay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.AppTest;
import com.pridalia.imobpay.BackendTest;
import com.pridalia.imobpay.usercenter.UserCenterTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends BackendTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Intent started(Activity a, int row) {
		a.findViewById(row).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void feedbackRefusesALongTitleThenIsReceived() {
		AppTest.signIn(server);
		Feedback f = Robolectric.buildActivity(Feedback.class).setup().get();
		// The long title is refused with a toast; the same form then goes through with a short one
		// and is recorded once, with the title at index 2.
		type(f, R.id.feedback_title, "标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题");
		type(f, R.id.feedback_content_edit, "收款到账慢");
		f.findViewById(R.id.feedback_submit_btn).performClick();
		assertEquals("标题过长!!", ShadowToast.getTextOfLatestToast());
		type(f, R.id.feedback_title, "到账");
		f.findViewById(R.id.feedback_submit_btn).performClick();
		await(() -> server.state.feedbacks.size() == 1);
		assertEquals("到账", server.state.feedbacks.get(0)[2]);
	}

	@Test
	public void applicantFormWithAPickedRegion() {
		AppTest.signIn(server);
		ApplyInfo a = Robolectric.buildActivity(ApplyInfo.class).setup().get();
		type(a, R.id.et_name, "张三");
		type(a, R.id.et_phone, "13900001111");
		type(a, R.id.et_address, "天河路1号");
		a.findViewById(R.id.bt_next).performClick();
		// Submitting before a region is chosen is refused with the region-required message.
		assertEquals(a.getString(R.string.pron_cant_null), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_pron).performClick();
		UserCenterTest.pickInDialog(2); // 广东省
		UserCenterTest.pickInDialog(0); // 广州市
		UserCenterTest.pickInDialog(1); // 天河区
		// The three picks are joined without separators, and the stored address is that text with
		// the street appended.
		assertEquals("广东省广州市天河区", ((TextView) a.findViewById(R.id.tv_pron)).getText().toString());
		a.findViewById(R.id.bt_next).performClick();
		await(a::isFinishing);
		assertEquals("广东省广州市天河区天河路1号", server.state.consignees.get(0)[3]);
	}

	@Test
	public void settingsEntriesStartTheirScreensAndApps() {
		AppTest.signIn(server);
		// The version the backend reports is what the update screen must end with; the newline it
		// waits for shows its reply text has been written.
		server.state.newestVersion = "3.3.0";
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(UserInstructions.class.getName(), started(s, R.id.menu_layout1).getComponent().getClassName());
		assertEquals(AboutUs.class.getName(), started(s, R.id.menu_layout2).getComponent().getClassName());
		// The phone row dials the number that the row itself displays.
		assertEquals("tel:" + ((TextView) s.findViewById(R.id.tv_menu32)).getText(), started(s, R.id.menu_layout3).getDataString());
		assertEquals(Intent.ACTION_SENDTO, started(s, R.id.menu_layout6).getAction());
		assertEquals(Intent.ACTION_CHOOSER, started(s, R.id.menu_layout7).getAction());
		Update u = Robolectric.buildActivity(Update.class, started(s, R.id.menu_layout8)).setup().get();
		TextView tv = (TextView) u.findViewById(R.id.tv_content);
		await(() -> tv.getText().toString().contains("\n"));
		assertTrue(tv.getText().toString().endsWith("发现新版本：3.3.0"));
	}

	@Test
	public void feedbackMailKeepsItsAddressAndShareIsText() {
		// This test does not sign in; the mail row addresses the app's service mail, and the share
		// row wraps a plain-text intent in a chooser.
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals("mailto:" + s.getString(R.string.service_mail), started(s, R.id.menu_layout6).getDataString());
		Intent share = started(s, R.id.menu_layout7).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
	}
}
