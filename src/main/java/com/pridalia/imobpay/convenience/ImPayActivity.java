/*
 * Collects a payment for one of several fee modes chosen by the "ImPayType" extra, either to a
 * payee mobile number or, in "shanfu" mode, to one of the user's bank cards. Once the amount and
 * payee are validated it fills an OrderInfo and starts CreateOrder. onCreate runs initQtPatParams,
 * initView, updateUI and bindData in that order: views must exist before updateUI uses them, and
 * updateUI sets weburl before bindData loads it. Server queries share the inherited
 * pridaliaApplication parameter and post After_REQUEST_SUCCESS on success, and
 * doAfterRequestSuccess branches on that parameter's value. A notice button slides the content
 * layout left to reveal a WebView panel.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.ImPayBankCardsAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.dialog.SimpleListDialog;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.StringUnit;
import com.ralnonia.swiper.utils.MoneyEncoder;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ImPayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Pixels the content layout moves per 30 ms animation tick; the sign passed to the task picks
	 * the direction.
	 */
	private static final int speed = 100;
	EditText money;
	Button bt_next;
	TextView availableAmt_tv;
	ImageView iv_contacts;
	ImageView iv_contact_me;
	ImageView iv_next, iv_banklogo;
	boolean unusedFlag = false;
	/**
	 * True while the payee field holds exactly 11 characters once spaces are removed; onClick
	 * refuses to continue without it.
	 */
	boolean isok = false;
	private LinearLayout contentLayout;
	private LinearLayout.LayoutParams contentParams;
	/**
	 * Base width of content left visible when the right panel is open; bindData scales it by
	 * screen density.
	 */
	private int leftPadding = 100;
	/**
	 * True while the right panel is slid open; onClick and onKeyDown use it to pick the slide
	 * direction.
	 */
	public boolean isRightVisible = false;
	float scale = 0.0f;
	LinearLayout pay_banklist;
	Param pridaliaAcctType;
	SelectItemPopupWindow dialog;
	TextView tv_reason,tv_bankname,tv_bankaccount;
	RelativeLayout rel_reason;
	ArrayList<String> list;
	EditText et_mobile;
	String kalistjson, availableAmt;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams rightLayoutParams;
	Param pridaliaTransType;
	String realName;
	String btcmoney;
	TextView username;
	Intent intent;
	private String[] mPhoneString = null;
	private String phoneNumber = "";
	/**
	 * Set only by analyzeJson from the user-info reply; onClick blocks payment while it is false.
	 */
	boolean isRegisted = false;
	OrderInfo orderinfo;
	private int disPlayWidth;
	WebView webview;String imPayType;
	String accountNo;ArrayList<BankCardInfo> bankcardlist = new ArrayList<BankCardInfo>();
	/**
	 * False just after a "shanfu" launch because the card list came with the intent, so the first
	 * onResume skips refetching it.
	 */
	boolean isneedReq=true;
	/**
	 * Filled by updateUI from preferences and loaded into the WebView by bindData when it is
	 * non-empty.
	 */
	private String weburl;
	// 展示
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Handles the buttons of the popup built in showPopWindow, so dialog is always set before
		// this runs.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				dialog.dismiss();
				break;
			case R.id.tv_right:
				// The wheel's current index selects the matching reason string from list.
				tv_reason.setText(list.get(dialog.getCurrentValue(R.id.wheelview)));
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.convenience_im_pay);
		// imPayType selects the fee text, web page, title and order type. accountNo is replaced by
		// the first card once "shanfu" mode draws the bank list.
		imPayType=getIntent().getStringExtra("ImPayType");
		accountNo=getIntent().getStringExtra("accountNo");
		if ("shanfu".equals(imPayType)) {
			
			// In "shanfu" mode the caller must pass a non-empty card list, because updateUI
			// immediately reads its first entry.
			bankcardlist=(ArrayList<BankCardInfo>) getIntent().getSerializableExtra("bankcardlist");
			isneedReq=false;
		}
		// Parameters are set up first because initView may already send a user-info query that
		// writes pridaliaApplication.
		initQtPatParams();
		initView();
		updateUI();
		bindData();
	}

	/**
	 * 初始化布局
	 */
	public void initView() {

		setTitleLeftImage();
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		money = (EditText) findViewById(R.id.money);
		username = (TextView) findViewById(R.id.username);
		availableAmt_tv = (TextView) findViewById(R.id.availableAmt_tv);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		rel_reason = (RelativeLayout) findViewById(R.id.rel_reason);
		bt_next = (Button) findViewById(R.id.bt_next);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
		iv_contact_me = (ImageView) findViewById(R.id.iv_contact_me);

		// The own number is set before bindData adds the TextWatcher, so the 11-character check
		// below has to be repeated here by hand.
		et_mobile.setText(PridaliaAppData.getInstance(ImPayActivity.this)
				.getMobileNo());
		et_mobile.setEnabled(false);
		pay_banklist = (LinearLayout) findViewById(R.id.pay_banklist);
		iv_banklogo = (ImageView) findViewById(R.id.iv_banklogo);
		tv_bankname = (TextView) findViewById(R.id.tv_bankname);
		tv_bankaccount = (TextView) findViewById(R.id.tv_bankaccount);
		
		
		initSetlementTypeList();
		if (et_mobile.getText().toString().trim().replace(" ", "").length() == 11) {

			isok = true;

			userInfo();
		} else {
			isok = false;
			username.setText("");
		}
		changeButtonState();
		// 设置为不可获取焦点
		et_mobile.setEnabled(false);
		
		

	}

	/*
	 * 绑定界面控件点击事件
	 */
	public void bindData() {
		// iv_right is not declared in this class; the listener routes taps to the slide toggle in
		// onClick.
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);

		// The division is in float, so scale follows the density; 480 dpi gives 2 and leftPadding
		// 200, 160 dpi gives 0.67 and leftPadding 66.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);
		contentParams = (android.widget.LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();
		contentParams.width = disPlayWidth;
		// Content takes the full screen width, and the right panel takes the rest minus
		// leftPadding. With a width of 1080 and a leftPadding of 200 the panel is 880 wide,
		// exactly the distance the content slides.
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);

		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(ImPayActivity.this, description,
						Toast.LENGTH_SHORT).show();
			}
		});
		// Needs updateUI to have run first, since that is the only place weburl is assigned.
		if (weburl != null && weburl.length() > 0) {

			webview.loadUrl(weburl);
		}

		// Each edit that leaves 11 characters after space removal starts a new user-info query.
		// Programmatic setText calls also fire this listener.
		et_mobile.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.toString().replace(" ", "").length() == 11) {
					isok = true;
					userInfo();
				} else {
					isok = false;
					username.setText("");
				}
				changeButtonState();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}

	/**
	 * Picks the fee text, preference key for the web page and title by imPayType. "imlittle" and
	 * any unmatched type take the last branch. It is also re-run after a balance reply.
	 */
	public void updateUI() {
		
		// Only "shanfu" shows the bank card row and lets the user switch cards.
		if ("shanfu".equals(imPayType)) {
			availableAmt_tv.setText(Html
					.fromHtml("手续费为交易金额的<font color=#22aef6>0.49%</font>"));
			weburl = PreferenceUtil.getInstance(ImPayActivity.this).getString(
					"ImPay.info", "");
			setTitleName("我要收款");

			resetBankListView();
			pay_banklist.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					createSelectBankCardDialog();
				}

				
			});
			
		}else if ("immuch".equals(imPayType)) {
			availableAmt_tv.setText(Html
					.fromHtml("手续费为交易金额的<font color=#22aef6>1%,35</font>封顶"));
			weburl = PreferenceUtil.getInstance(ImPayActivity.this).getString(
					"ImapyMuch.info", "");
			setTitleName(getResources().getString(R.string.impay_much_title));
		} else if("imsuper".equals(imPayType)){
			availableAmt_tv.setText(Html
					.fromHtml("手续费为交易金额的<font color=#22aef6>1%</font>"));
			weburl = PreferenceUtil.getInstance(ImPayActivity.this).getString(
					"ImapySuper.info", "");
			setTitleName(getResources().getString(R.string.impay_super_title));
		} else {
			availableAmt_tv.setText(Html
					.fromHtml("手续费为交易金额的<font color=#22aef6>1.25%</font>"));
			weburl = PreferenceUtil.getInstance(ImPayActivity.this).getString(
					"ImapyFree.info", "");
			setTitleName(getResources().getString(R.string.impay_free_title));
		}

		tv_reason.setOnClickListener(this);
		rel_reason.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		iv_contact_me.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	private void resetBankListView() {
		
		// Requires bankcardlist to have at least one entry, because it always shows and stores
		// index 0.
		pay_banklist.setVisibility(View.VISIBLE);
		iv_banklogo.setImageResource(BanksUtils.selectIcoid(bankcardlist.get(0).getBankId()));
		tv_bankname.setText(BanksUtils.selectshortname(bankcardlist.get(0).getBankId(), bankcardlist.get(0).getBankName()));
		tv_bankaccount.setText(StringUnit.cardJiaMi(bankcardlist.get(0).getAccountNo()));
		accountNo=bankcardlist.get(0).getAccountNo();
		// Persists the own mobile number, the selected card number and its card index together.
		PridaliaAppData.getInstance(this).saveRuishuaparam(PridaliaAppData.getInstance(this).getMobileNo(),
				accountNo,bankcardlist.get(0).getCardIdx());
		
	}

	/**
	 * 结算类型选择列表
	 */
	private void initSetlementTypeList() {

		// Options offered by the reason popup; itemsOnClick maps the wheel position back into this
		// list by index.
		list = new ArrayList<String>();
		list.add(new String("货款"));
		list.add(new String("餐费"));
		list.add(new String("房租"));
		list.add(new String("运费"));
		list.add(new String("代购"));
		list.add(new String("水电费"));

	}

	/*
	 * 点击事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The payment button checks the conditions in order: a valid payee, a registered payee,
		// then a non-empty amount, and only the first failure is reported.
		switch (v.getId()) {
		case R.id.bt_next:
			if (!isok) {
				LOG.showToast(ImPayActivity.this, "请输入正确的收款账户！");
			} else if (!isRegisted) {
				LOG.showToast(ImPayActivity.this, "收款用户未注册,不能付款！");
			} else if (money.getText().toString().length() == 0) {
				LOG.showToast(ImPayActivity.this, "付款金额不能为空");
			} else {
				// The field is rewritten with the encoded form before validation, so the checks
				// below read the formatted text.
				money.setText(MoneyEncoder.EncodeFormat(money.getText()
						.toString()));
				// After the symbol and commas are stripped, "1234.56" is 7 long with the dot at 4,
				// so the digits after the point are 7 − 4 = 3 counting the dot, which passes.
				// "1234.567" gives 4 and is rejected as too small a unit. The length cap of 9
				// allows up to "999999.99".
				if (money.getText().toString().equals("￥0.00")) {
					LOG.showToast(ImPayActivity.this, "付款金额必须大于零");
				} else if (money
						.getText()
						.toString()
						.replace(",", "")
						.replace("￥", "")
						.length()
						- money.getText().toString().replace(",", "")
								.replace("￥", "").indexOf(".") > 3) {
					LOG.showToast(ImPayActivity.this, "付款金额单位过小");
				} else if (money.getText().toString().replace(",", "")
						.replace("￥", "").length() > 9) {
					LOG.showToast(ImPayActivity.this, "付款金额超限");
				} else {
					// CreateOrder receives the order only after every amount check has passed.
					Intent intent = new Intent(ImPayActivity.this, CreateOrder.class);
					
					// Each OrderInfo here is a static member of Order, so the setters below change
					// that shared instance.
					if ("imlittle".equals(imPayType)) {
						orderinfo = Order.IMPAY_LITTLE;
					}else if("immuch".equals(imPayType)) {
						orderinfo = Order.IMPAY_MUCH;
					}else if("imsuper".equals(imPayType)) {
						orderinfo = Order.IMPAY_SUPER;
					}else if("shanfu".equals(imPayType)) {
						orderinfo = Order.IMPAY_SHANFU;
						orderinfo.setOrderRemark("闪付支付");
					}else {
						orderinfo = Order.IMPAY_FREE;
					}
					
					// The description carries the chosen card number in "shanfu" mode and the
					// payee mobile number otherwise.
					orderinfo.setOrderAmt(money.getText().toString());
					if ("shanfu".equals(imPayType)) {
						orderinfo.setOrderDesc(accountNo);
					}else {
						orderinfo.setOrderDesc(et_mobile.getText().toString());
					}
					orderinfo.setAccount2(realName);
					intent.putExtra("orderinfo", orderinfo);
					// Request code 8888; onActivityResult does not branch on the code and acts on
					// any RESULT_OK result carrying data.
					startActivityForResult(intent, 8888);
				}
			}

			break;
		case R.id.iv_contacts:
			// 选择联系人
			Intent pickContact = new Intent(
					Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 0; the picked contact URI is read in setAccount.
			startActivityForResult(pickContact, 0);
			break;
		case R.id.iv_contact_me:
			// 写入自己的手机号
			et_mobile.setText(PridaliaAppData.getInstance(ImPayActivity.this)
					.getMobileNo());
			break;

		case R.id.iv_next:
		case R.id.tv_reason:
		case R.id.rel_reason:
			showPopWindow();
			break;
		case R.id.iv_right:
			// A positive step slides the content back to margin 0, and a negative step slides it
			// left to open the panel.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 结算类型选择框
	 */
	public void showPopWindow() {

		// 实例化SelectItemPopupWindow
		dialog = new SelectItemPopupWindow(ImPayActivity.this, itemsOnClick,
				list);
		// 显示窗口
		dialog.showAtLocation(findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * 决定左侧划出宽度的AsyncTask
	 * 
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Starts from the current margin and adds the step until it passes a bound, then
			// clamps. With a width of 1080, a leftPadding of 200 and a step of −100, it publishes
			// −100 through −800 (8 updates), then −900 passes −880 and the result is clamped to
			// −880.
			int leftMargin = contentParams.leftMargin;
			while (true) {
				leftMargin = leftMargin + params[0];

				if (params[0] > 0 && leftMargin >= 0) {
					leftMargin = 0;
					break;
				} else if (params[0] < 0
						&& leftMargin <= -contentParams.width + leftPadding) {
					leftMargin = -contentParams.width + leftPadding;
					break;
				} else {
					// Progress values are applied on the UI thread in onProgressUpdate, since this
					// loop runs off it.
					publishProgress(leftMargin);
				}

				// 为制造渐变动画效果，Sleep30毫秒
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The clamped end margin is applied in onPostExecute so the layout always ends exactly
			// at a bound.
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			contentParams.leftMargin = values[0];

			contentLayout.setLayoutParams(contentParams);

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Default application value is the balance enquiry; doBalanceInquiry relies on it not
		// having been overwritten yet.
		pridaliaApplication = new Param("application", "JFPalAcctEnquiry.Req");
		pridaliaAcctType = new Param("acctType", "00");
	}

	/**
	 * 查询可用金额
	 */
	public void doBalanceInquiry() {
		// Appends to the inherited request lists without setting the application value, so it
		// sends whatever value pridaliaApplication holds at that moment.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onTradeFailed() {

			}

			@Override
			public void onOtherState() {

			}

			@Override
			public void onLoginAnomaly() {

			}
		});
	}

	/**
	 * 解析用户信息
	 * 
	 * @param jsonstring
	 */
	public void analyzeJson(String jsonstring) {
		JSONObject jsonObj;
		try {
			// A null or empty reply marks the payee unregistered with "--". A JSONException leaves
			// realName and isRegisted at their previous values.
			if (jsonstring != null && jsonstring.length() > 0) {
				jsonObj = new JSONObject(jsonstring);
				if ("0000".equals(jsonObj.getJSONObject("result").getString(
						"resultCode"))) {

					realName = jsonObj.getJSONObject("resultBean").getString(
							"realName");

					// An empty name from a successful reply is replaced by a formatted placeholder
					// built from the phone_name string and the app name.
					if ("".equals(realName)) {
						realName = MessageFormat.format(
								getResources().getString(R.string.phone_name),
								getResources().getString(com.ralnonia.swiper.R.string.app_name));
					}
					isRegisted = true;
				} else {
					realName = "--";
					isRegisted = false;
				}

			} else {
				realName = "--";
				isRegisted = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询用户信息
	 */
	public void userInfo() {

		// Overwrites the shared application value, which decides how doAfterRequestSuccess handles
		// the next reply.
		pridaliaApplication.setValue("UserInfoQuery.Req");
		pridaliaTransType = new Param("transType", "01");
		// Sends the payee field's text as entered, spaces included.
		pridaliaMobileNO.setValue(et_mobile.getText().toString());
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaTransType);

		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onTradeFailed() {

			}

			@Override
			public void onOtherState() {

			}

			@Override
			public void onLoginAnomaly() {

			}
		});
	}

	/**
	 * 请求数据成功后执行某个方法
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Every request method overwrites the shared pridaliaApplication value, so this dispatch
		// follows whichever request set it last, not necessarily the request whose reply this is.
		if (pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")) {
			// Stores the decoded available amount and re-runs updateUI, which re-reads weburl and
			// re-binds listeners but does not reload the WebView.
			availableAmt = MoneyEncoder.decodeFormat(pridaliaResult
					.getAvailableAmt());
			updateUI();
		} else if (pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {

			analyzeJson(pridaliaResult.getData());
			username.setText(realName);
			if (!isRegisted) {
				LOG.showToast(ImPayActivity.this, "用户未注册");
			}
		} else if (pridaliaApplication.getValue().equals("GetBankCardList2.Req")) {
			// Rebuilds the card list from the reply and shows its first card.
			initBankListData(pridaliaResult.getData());
			resetBankListView();
			// Resetting the field fires the TextWatcher, which starts a user-info query for an
			// 11-character number and switches the application value to UserInfoQuery.Req.
			et_mobile.setText(PridaliaAppData.getInstance(ImPayActivity.this)
					.getMobileNo());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first closes an open right panel and consumes the key; otherwise normal handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				setAccount(data);
			}
		}
	}

	private void setAccount(Intent intent) {
		if (intent != null) {
			// Phone numbers of the picked contact are read through ContactHelper from the result
			// URI.
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(
					intent.getData(), ImPayActivity.this);
			// With several numbers the user picks one in a dialog, and the method returns early so
			// the field is set from the dialog callback.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				new AlertDialog.Builder(ImPayActivity.this)
						.setTitle("请选择电话号码")
						.setSingleChoiceItems(mPhoneString, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										phoneNumber = mPhoneString[which];
										dialog.dismiss();
										// The "+86" prefix, spaces and hyphens are stripped. For
										// example, "+86 100-0000-0000" becomes "10000000000",
										// which is 11 characters and triggers the user-info query.
										et_mobile.setText(phoneNumber
												.replace("+86", "")
												.replace(" ", "")
												.replace("-", ""));
									}
								}).show();
				return;
			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				phoneNumber = "";
			}

			// Guards the single-number case, where the list entry itself may be null.
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			et_mobile.setText(phoneNumber.replace("+86", "").replace(" ", "")
					.replace("-", ""));
			
		}
	}

	public void changeButtonState() {

	}

	private void createSelectBankCardDialog() {
		// Applies the same view updates and saved parameters as resetBankListView, but for the
		// tapped position.
		final SimpleListDialog mDialog=new SimpleListDialog(this);
		mDialog.setTitle(getResources().getString(R.string.please_select_banks));
		
		ImPayBankCardsAdapter mAdapter=new ImPayBankCardsAdapter(ImPayActivity.this, bankcardlist);
		mDialog.setAdapter(mAdapter);
		
		mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
			
			public void onItemClick(int position) {
				iv_banklogo.setImageResource(BanksUtils.selectIcoid(bankcardlist.get(position).getBankId()));
				tv_bankname.setText(BanksUtils.selectshortname(bankcardlist.get(position).getBankId(), bankcardlist.get(position).getBankName()));
				tv_bankaccount.setText(StringUnit.cardJiaMi(bankcardlist.get(position).getAccountNo()));
				accountNo=bankcardlist.get(position).getAccountNo();
				PridaliaAppData.getInstance(ImPayActivity.this).saveRuishuaparam(PridaliaAppData.getInstance(ImPayActivity.this).getMobileNo(),
						accountNo,bankcardlist.get(position).getCardIdx());
				mDialog.dismiss();
			}
		});
		
		mDialog.show();
	}
	/**
	 * 获取银行卡列表2
	 */
	public void getBankCardList2() {
		Param pridaliaCardIdx = new Param("cardIdx");
		Param pridaliaBindType = new Param("bindType", "01");
		Param pridaliaCardNum = new Param("cardNum", "05");
		pridaliaCardIdx.setValue("00");
		// Overwrites the shared application value so the reply is routed to the bank-list branch
		// of doAfterRequestSuccess.
		pridaliaApplication.setValue("GetBankCardList2.Req");
		
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);
		
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
				
			}
			
			@Override
			public void onTradeFailed() {
				
			}
			
			@Override
			public void onOtherState() {
				
			}
			
			@Override
			public void onLoginAnomaly() {
				
			}
		});
	}



	/**
	 * 银行卡列表解析
	 * @param banklistJson
	 */
	public void initBankListData(String banklistJson) {

		// The list is cleared before parsing. A non-"0000" result code leaves it empty, and an
		// exception mid-loop keeps only the cards added before it.
		bankcardlist.clear();
		try {
			
			JSONObject jsonObj = new JSONObject(banklistJson);
			// Each card field is read through JsonUtils, and the entries keep the order of the
			// resultBean array.
			if ("0000".equals(jsonObj.getJSONObject("result").getString("resultCode"))) {
				JSONArray banks = jsonObj.getJSONArray("resultBean");
				for (int i = 0; i < banks.length(); i++) {
					BankCardInfo bankCardInfo = new BankCardInfo();

					// 开户行所在市
					bankCardInfo.setBankCity(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankCity"));

					// 备注
					bankCardInfo.setRemark(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "remark"));

					// 开户行所属省份Id
					bankCardInfo.setBankProvinceId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankProvinceId"));

					// 银行卡号码
					bankCardInfo.setAccountNo(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "accountNo"));

					// 银行名称
					bankCardInfo.setBankName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankName"));

					// 开户行所属省份
					bankCardInfo.setBankProvince(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankProvince"));

					// 银行卡表示
					bankCardInfo.setBankId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankId"));

					// 银行卡信息标识
					bankCardInfo.setFlagInfo(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "flagInfo"));

					// 开户行所在市id
					bankCardInfo.setBankCityId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankCityId"));

					// 卡顺序号
					bankCardInfo.setCardIdx(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cardIdx"));

					// 账户名称
					bankCardInfo.setName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "name"));

					// 支行Id
					bankCardInfo.setBranchBankId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "branchBankId"));

					// 支行名称
					bankCardInfo.setBranchBankName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "branchBankName"));
					bankcardlist.add(bankCardInfo);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In "shanfu" mode, every resume after the first refetches the card list, including the
		// return from CreateOrder. The first resume only re-arms the flag.
		if (isneedReq && "shanfu".equals(imPayType)) {
			
			getBankCardList2();
		}else {
			isneedReq=true;
		}
	}
	

}
