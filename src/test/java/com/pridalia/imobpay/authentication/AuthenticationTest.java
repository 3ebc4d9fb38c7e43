/*
 * Drives the identity-verification screens end to end and checks both what they show and the user
 * record the stub backend keeps. The helpers fill in the name and ID form and draw and submit a
 * signature. The personal-path test then carries the record through signing, the three photo
 * uploads and the review screen. The other tests cover the agreement route, how the merchant entry
 * follows the stored flag, a refused ID number and a refused review. The `user` record is read and
 * set directly, so `authenFlag` values written before a screen opens decide which state that
 * screen renders.
 */
package com.pridalia.imobpay.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.AppTest;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.view.FingerPaintView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AuthenticationTest extends AppTest {

	/**
	 * Opens the verification menu, takes the personal entry, fills both fields, ticks the
	 * agreement box and presses next; the caller checks the outcome, which may be a refusal toast
	 * instead of a new screen.
	 */
	private UserInfoAdd infoAdd(String name, String id) {
		Authenticate menu = Robolectric.setupActivity(Authenticate.class);
		menu.findViewById(R.id.ll_geti).performClick();
		UserInfoAdd add = next(menu, UserInfoAdd.class);
		((EditText) add.findViewById(R.id.et_username)).setText(name);
		((EditText) add.findViewById(R.id.et_idcard)).setText(id);
		add.findViewById(R.id.agreeCb).performClick();
		add.findViewById(R.id.bt_next).performClick();
		return add;
	}

	/**
	 * Down time and event time are both taken from now, and meta state is zero, so each call is a
	 * standalone touch at the given point.
	 */
	private void touch(View pad, int action, float x, float y) {
		pad.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Signs on the pad, submits and waits for the screen to close. */
	private void sign(AuthenticateSignature sign) {
		FingerPaintView pad = (FingerPaintView) sign.findViewById(R.id.fingerpaint);
		// Child 2 of the paint view receives the strokes and child 1 of child 3 is the submit
		// control; these indexes depend on the view's layout order.
		View board = ((ViewGroup) pad).getChildAt(2);
		// A down, move and up sequence draws one stroke across the pad, so the submitted signature
		// is not blank.
		touch(board, MotionEvent.ACTION_DOWN, 10, 10);
		touch(board, MotionEvent.ACTION_MOVE, 60, 40);
		touch(board, MotionEvent.ACTION_UP, 90, 20);
		((ViewGroup) ((ViewGroup) pad).getChildAt(3)).getChildAt(1).performClick();
		await(sign::isFinishing);
	}

	@Test
	public void personalPathFromNameToReview() throws Exception {
		// Submitting the form with a valid number is expected to open the signature screen.
		AuthenticateSignature sign = next(infoAdd("张三", "11010519491231002X"), AuthenticateSignature.class);
		sign(sign);
		// Signing alone sets `authenFlag` to 1, before any photo is uploaded.
		assertTrue(user.signed);
		assertEquals("张三", user.realName);
		assertEquals(1, user.authenFlag);

		UserCredentialsUpload upload = next(sign, UserCredentialsUpload.class);
		// Each of the three photo slots opens a popup; its take-photo button is pressed before a
		// picture is supplied for that slot.
		for (int slot : new int[] { R.id.iv_idcard_a, R.id.iv_idcard_b, R.id.iv_touxiang }) {
			upload.findViewById(slot).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
			takePhoto(upload);
		}
		// The third check mark only appears once all three slots hold a photo.
		assertEquals(View.VISIBLE, upload.findViewById(R.id.iv_check3).getVisibility());
		upload.findViewById(R.id.bt_next).performClick();
		await(upload::isFinishing);
		// Finishing the upload raises the flag from 1 to 2, and the next screen receives "1" as
		// `PowerMsg`.
		assertEquals(2, user.authenFlag);
		SeniorCreditList list = next(upload, SeniorCreditList.class);
		assertEquals("1", list.getIntent().getStringExtra("PowerMsg"));

		UserInfoView view = Robolectric.setupActivity(UserInfoView.class);
		await(() -> view.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("资料审核中", ((TextView) view.findViewById(R.id.tv_result)).getText().toString());
		// The name is masked down to its last character, so "张三" shows as "*三".
		assertEquals("*三", ((TextView) view.findViewById(R.id.tv_RealName)).getText().toString());
		// The 18-character ID keeps its first 4 and last 4 characters and masks the 10 in between
		// with asterisks.
		assertEquals("1101**********002X", ((TextView) view.findViewById(R.id.tv_certPid)).getText().toString());
		// While the review is pending the info screen shows its content and starts nothing.
		assertNull(shadowOf(view).getNextStartedActivity());

		// At flag 3 the same screen goes on to the success screen instead.
		user.authenFlag = 3;
		UserInfoView passed = Robolectric.setupActivity(UserInfoView.class);
		await(() -> passed.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		next(passed, AuthenticateSuccess.class);
	}

	@Test
	public void signingFromTheAgreementKeepsNameAndId() {
		Authenticate menu = Robolectric.setupActivity(Authenticate.class);
		menu.findViewById(R.id.ll_geti).performClick();
		UserInfoAdd add = next(menu, UserInfoAdd.class);
		((EditText) add.findViewById(R.id.et_username)).setText("王五");
		((EditText) add.findViewById(R.id.et_idcard)).setText("11010519491231002X");
		// Tapping the agreement text, not the checkbox, routes through the agreement screen, whose
		// next button leads to signing; the test checks that both typed values still reach the
		// record.
		add.findViewById(R.id.agreement_tv).performClick();
		AuthenticateAgreement agreement = next(add, AuthenticateAgreement.class);
		agreement.findViewById(R.id.bt_next).performClick();
		sign(next(agreement, AuthenticateSignature.class));
		assertEquals("王五", user.realName);
		assertEquals("11010519491231002X", user.certPid);
	}

	@Test
	public void merchantPathOpensTheStepOfTheStoredFlag() {
		Class<?>[] steps = { MerchantCredentialsUpload.class, MerchantInfoView.class };
		int[] flags = { 1, 3 };
		// Each round builds a fresh menu, so the started intent inspected belongs only to that
		// round's tap: flag 1 opens the merchant upload screen and flag 3 the merchant info
		// screen.
		for (int i = 0; i < flags.length; i++) {
			Authenticate menu = Robolectric.setupActivity(Authenticate.class);
			PridaliaAppData.getInstance(menu).setAuthenFlag(flags[i]);
			menu.findViewById(R.id.ll_shanghu).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(steps[i].getName(), started.getComponent().getClassName());
			assertEquals("shanghu", started.getStringExtra("type"));
		}
	}

	@Test
	public void wrongIdNumberIsRefused() {
		// This number differs from the accepted one only in its final character, and the form must
		// refuse it with a toast without starting a screen.
		UserInfoAdd add = infoAdd("张三", "110105194912310021");
		assertEquals(add.getString(R.string.please_enter_the_correct_id_number), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void refusedStatusShowsTheReason() {
		user.realName = "李四";
		user.certPid = "11010519491231002X";
		// Flag 4 is the refused state; the review screen then shows its next button, and its
		// result row opens the cause screen, which shows `remark` verbatim.
		user.authenFlag = 4;
		user.tagDesc = "实名认证未通过";
		user.remark = "照片不清晰";
		UserInfoView view = Robolectric.setupActivity(UserInfoView.class);
		await(() -> view.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, view.findViewById(R.id.bt_next).getVisibility());
		view.findViewById(R.id.tv_result).performClick();
		AuthenticateCausesOfFailure cause = next(view, AuthenticateCausesOfFailure.class);
		assertEquals("照片不清晰", ((TextView) cause.findViewById(R.id.tv_Cause)).getText().toString());
	}
}
