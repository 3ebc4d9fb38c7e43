/*
 * Collects a credit card's expiry date for a multi-step flow, showing the card number passed in
 * and either a preset expiry or one the user types. A preset expiry arrives year-first, is shown
 * month-first and is locked. Otherwise a text watcher sets a length flag on each edit and parses
 * the digits into a month and year. changeButtonState turns that flag into the next button's look
 * and clickability. The button hands the card number, the raw expiry text and the card id to
 * SeniorCredit2Step3.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.ExpiryFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SeniorCredit2Step21 extends BaseActivity{
	TextView tv_cardno;
	private int month;
	private int year;
	private boolean fullLength = false;

	Button bt_next;
	EditText expiryEdit;
	String cardno = "";
	String bankcardid = "";
	String expirydate = "";

	Param qtpayflag;
	Param pridaliaAccountNo;
	InputFilter[] filters = new InputFilter[]{new ExpiryFilter()};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step21);
		initView();
	}

	public void initView()
	{
		setTitleLeftImage();
        cardno = getIntent().getStringExtra("CARDNO");
        bankcardid = getIntent().getStringExtra("BankcardId");
        expirydate = getIntent().getStringExtra("expirydate");
        
 		setTitleName(getResources().getString(R.string.senior_creditcard));
		tv_cardno = (TextView) findViewById(R.id.tv_cardno);
		expiryEdit = (EditText) findViewById(R.id.expiryEdit);
		tv_cardno.setText(cardno);
		
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The expiry is sent as the raw edit text, not as the parsed month and year
				// fields.
				startActivityForResult(new Intent(SeniorCredit2Step21.this,SeniorCredit2Step3.class)
				.putExtra("CARDNO", tv_cardno.getText().toString())
				.putExtra("CARDDATE", expiryEdit.getText().toString())
				.putExtra("BankcardId", bankcardid),8888);
			}
		});
		
		expiryEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		expiryEdit.setFilters(filters);


		if(!TextUtils.isEmpty(expirydate))
		{
		      //format for parsing the given date and format for output
		      SimpleDateFormat month = new SimpleDateFormat("yyMM");
		      // The local named month reads the incoming value year then month, and month1 writes
		      // it back month first, so the two digit pairs swap places on screen.
		      SimpleDateFormat month1 = new SimpleDateFormat("MMyy");

		      //disable leniency
		      month.setLenient(false);

			try {
				// Non-lenient parsing makes an impossible month throw, which leaves the field
				// empty and editable.
				Date date = month.parse(expirydate);
				this.month = 0;
				this.year = 0;	
			      // The text is set before the watcher is attached below, so this prefill never
			      // triggers the watcher's reset of fullLength.
			      expiryEdit.setText(month1.format(date));
			      	// A preset counts as complete at four characters, while typed entry needs five
			      	// in onTextChanged.
			      	fullLength = expirydate.length() >= 4;
					changeButtonState();
					expiryEdit.setEnabled(false);
					expiryEdit.setFocusable(false);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		
		expiryEdit.addTextChangedListener(new TextWatcher() {

			@SuppressWarnings("deprecation")
			@Override
			public void afterTextChanged(Editable editable) {
				String s = editable.toString();
				if (s != null) {
					// Runs after each edit. Month and year keep values only while the text forms a
					// full valid date, because beforeTextChanged zeroes them first.
					Date date = getDateForString(s);
					if (date != null) {
						// Date.getMonth is zero-based, so one is added to give 1 to 12. getYear
						// counts from 1900, hence the correction below.
						month = date.getMonth() + 1;
						year = date.getYear();
						if (year < 1900) {
							year += 1900;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clearing state before every edit means a partial or invalid entry never keeps
				// the previous date or an enabled button.
				month = 0;
				year = 0;
				fullLength = false;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Length alone decides the button here: the text is not parsed, so any five
				// characters enable it.
				fullLength = s.length() >= 5;
				changeButtonState();
			}
		});
		// setOnClickListener makes the button clickable, so this final call restores the state
		// that fullLength dictates when no preset was applied.
		changeButtonState();

	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		qtpayflag = new Param("flag", "01");
		pridaliaAccountNo = new Param("accountNo");
	}
	
	public static String getDigitsOnlyString(String sourceString) {
		StringBuilder stringBuilder = new StringBuilder();
		for (char tempChar : sourceString.toCharArray()) {
			if (Character.isDigit(tempChar)) { // @See java.lang.Character
				stringBuilder.append(tempChar);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Returns null unless the digits alone form a strict month-year value. For example, a
	 * five-character entry with one separator strips to four digits and is read as MMyy, while
	 * three or five digits get no format.
	 */
	public static Date getDateForString(String entered) {
		Date date = null;
		entered = getDigitsOnlyString(entered);
		SimpleDateFormat guessedFormat = getDateFormatForLength(entered
				.length());
		if (guessedFormat != null) {
			try {
				guessedFormat.setLenient(false);
				date = guessedFormat.parse(entered);
			} catch (ParseException e) {
				date = null;
			}
		}
		return date;
	}

	/**
	 * Only four or six digits have a format. Any other length yields null, which getDateForString
	 * treats as no date.
	 */
	public static SimpleDateFormat getDateFormatForLength(int length) {
		if (length == 4) {
			return new SimpleDateFormat("MMyy");
		} else if (length == 6) {
			return new SimpleDateFormat("MMyyyy");
		}
		return null;
	}

	/**
	 * setClickable(false) blocks the click listener, so the gray state stops navigation and not
	 * just the look.
	 */
	public void changeButtonState() {
		if (fullLength) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
			bt_next.setClickable(true);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
			bt_next.setClickable(false);
		}
	}
}
