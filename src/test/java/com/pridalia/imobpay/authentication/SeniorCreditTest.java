/*
 * Covers adding a credit card through the senior-credit steps and the refusal of a card already on
 * file. `addCard` raises the user to flag 3 first and waits for the card list's adapter before
 * tapping add. It then types the number into step 1 and submits. Step 1 answers asynchronously, so
 * each test waits for a started activity before asking for the next screen. The stored
 * `State.Card` is then checked directly against the backend state.
 */
package com.pridalia.imobpay.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.AppTest;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step1;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step21;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step22;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

public class SeniorCreditTest extends AppTest {

	private SeniorCredit2Step1 addCard(String number) {
		// The list is opened at flag 3, set before the screen is created.
		user.authenFlag = 3;
		SeniorCreditList list = Robolectric.setupActivity(SeniorCreditList.class);
		// Waiting for the adapter means the card list reply has arrived, so the add button acts on
		// a loaded screen.
		await(() -> ((ListView) list.findViewById(R.id.cardLlistView)).getAdapter() != null);
		list.findViewById(R.id.tv_addcard).performClick();
		SeniorCredit2Step1 step1 = next(list, SeniorCredit2Step1.class);
		((EditText) step1.findViewById(R.id.et_cardno)).setText(number);
		step1.findViewById(R.id.bt_next).performClick();
		return step1;
	}

	@Test
	public void addWithExpiryAndPhotoThenDelete() throws Exception {
		SeniorCredit2Step1 step1 = addCard("4111111111111111");
		await(() -> shadowOf(step1).peekNextStartedActivity() != null);
		SeniorCredit2Step21 step21 = next(step1, SeniorCredit2Step21.class);
		EditText expiry = (EditText) step21.findViewById(R.id.expiryEdit);
		// Four typed digits are shown as "12/30", month then year, and are stored as "3012", year
		// then month, as the later assertion on `card.expiry` shows.
		expiry.setText("1230");
		assertEquals("12/30", expiry.getText().toString());
		step21.findViewById(R.id.bt_next).performClick();
		SeniorCredit2Step3 step3 = next(step21, SeniorCredit2Step3.class);
		step3.findViewById(R.id.iv_idcard_a).performClick();
		takePhoto(step3);
		step3.findViewById(R.id.bt_next).performClick();
		await(() -> shadowOf(step3).peekNextStartedActivity() != null);
		// A successful submission leaves the card with status "1".
		SeniorCreditSucced done = next(step3, SeniorCreditSucced.class);
		done.findViewById(R.id.bt_next).performClick();
		assertEquals(8886, shadowOf(done).getResultCode());
		State.Card card = user.creditCards.get(0);
		assertEquals("3012", card.expiry);
		assertEquals("1", card.status);

		SeniorCreditList list = Robolectric.setupActivity(SeniorCreditList.class);
		ListView cards = (ListView) list.findViewById(R.id.cardLlistView);
		// A new list must show exactly one row before its delete control is used.
		await(() -> cards.getVisibility() == View.VISIBLE && cards.getChildCount() == 1);
		cards.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// Deletion only happens after the confirm button in the dialog is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		// Afterwards the backend marks the card "4" and the screen shows `cardlayout` again.
		await(() -> "4".equals(card.status) && list.findViewById(R.id.cardlayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cardAddedTwiceIsRefused() {
		// Seeding the list with the same account makes step 1 route to the refusal step, which
		// shows the duplicate reason.
		State.Card card = new State.Card();
		card.id = "1";
		card.account = "4111111111111111";
		user.creditCards.add(card);
		SeniorCredit2Step1 step1 = addCard("4111111111111111");
		await(() -> shadowOf(step1).peekNextStartedActivity() != null);
		SeniorCredit2Step22 step22 = next(step1, SeniorCredit2Step22.class);
		assertEquals("很抱歉，您的信用卡未通过检查：该信用卡已添加",
				((android.widget.TextView) step22.findViewById(R.id.tv_desc)).getText().toString());
	}
}
