/*
 * Lets the user pick a Q-coin denomination from a list the server sends, enter an account number,
 * and pass an order to CreateOrder. onCreate sets up the views, loads an info page from a stored
 * URL, sets the request parameters and sends the list request. doAfterRequestSuccess parses the
 * reply into two parallel lists (display names and full entries) and then wires the selector and
 * the next button. selectid indexes both lists and changes when the popup's confirm button is
 * pressed. A side panel slides in and out: an AsyncTask steps contentLayout's left margin.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.ralnonia.swiper.utils.MoneyEncoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Q币充值
 */
public class QCoinRecharge extends BaseActivity implements View.OnClickListener{

	Button bt_next;             //下一步
	LinearLayout line2;
	TextView num;
	TextView tv_money;
	EditText input1;
	SelectItemPopupWindow dialog;
	ArrayList<String> list = new ArrayList<String>();
	QcoinInfo qcoinInfo = null;
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	/**
	 * Index into both list and coinlist; it starts at 0, so initData shows the first entry.
	 */
	private int selectid = 0;
	String qqnum , money;
	OrderInfo orderinfo;
	String qcoinlistJson;
	Param pridaliaGameId;
	private String weburl;
	private WebView webview;
	/**
	 * Sent as the gameId request parameter and used as the first field of the order description.
	 */
	private String gameid = "GAME4980";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_qcoin_recharge);
		
		initView();
		bindData();
		// This must run before doOrderRequest, which adds pridaliaApplication and pridaliaGameId to the
		// request lists.
		initQtPatParams();
		doOrderRequest();
	}
	
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.q_currency_recharge));
		input1 = (EditText) findViewById(R.id.input1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);				
		num = (TextView) findViewById(R.id.num);
		tv_money = (TextView) findViewById(R.id.tv_money);	

		iv_right=(ImageView)findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		// Scale is relative to 240 dpi: at 480 dpi it is 2, so leftPadding 100 becomes 200 px.
		// leftPadding is scaled in place, so each further call to initView would scale it again.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale); 
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout=(LinearLayout)findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout=(LinearLayout)findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		
		contentParams=(LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		rightLayoutParams=(LinearLayout.LayoutParams)rightLayout.getLayoutParams();
		
		// Content fills the whole display and the panel is leftPadding narrower, so a strip of
		// content stays visible while the panel is open. Example: width 1080 and padding 200 give
		// a panel 880 wide.
		contentParams.width=disPlayWidth;
		rightLayoutParams.width=disPlayWidth-leftPadding;
		contentParams.leftMargin=0;
		contentLayout.setLayoutParams(contentParams);
	}
	
	/**
	 * This runs only after the list request succeeds, so the selector and the next button get no
	 * listeners until data has arrived. A reply with no parsed entry leaves them without listeners.
	 */
	public void initData(){
		if (list.isEmpty()) {
			return;
		}
		num.setOnClickListener(this);		
		line2.setOnClickListener(this);		
		bt_next.setOnClickListener(this);
		
		num.setText(list.get(0));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
	}
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	private int disPlayWidth;
	private int leftPadding=100;
	private static final int speed = 100; 
	public boolean isRightVisible = false;
	float scale = 0.0f;
	/*
	 * 加载说明页面
	 */
	public void bindData(){
		// The default is empty, so if no URL is stored the length check below skips loading.
		weburl = PreferenceUtil.getInstance(this).getString("QcoinRecharge.info", "");
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置webview自适应屏幕大小  
		wSet.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient(){
			// Page load errors reach the user only as a toast with the WebView's description.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LOG.showToast(QCoinRecharge.this, description);
			};
		}
		);

 		if(weburl != null && weburl.length() > 0){
			webview.loadUrl(weburl);
		}
				
	}
	
	public void initQtPatParams(){
		
		super.initQtPatParams();
		// Runs after super so that these values replace whatever the base class set for this
		// request.
		pridaliaApplication = new Param("application", "GetGameMoney.Req");
		pridaliaGameId = new Param("gameId", gameid);
	}
	
	/*
	 * 按键点击事件监听
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if(checkparams()){   
				Intent intent = new Intent(QCoinRecharge.this, CreateOrder.class);
				orderinfo = Order.Q_COIN_RECHARGE;
				// The description has the form gameid|value|account|IP, with the value taken as
				// the formatted text minus currency sign, dots and commas. For example, text
				// ￥1,000.00 would become 100000.
				orderinfo.setOrderDesc(
						new StringBuilder(gameid).append("|").
						append(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()).replace("￥", "").replace(".","").replace(",","")).append("|").
						append(qqnum).append("|").append(PhoneinfoUtils.getPsdnIp()).toString());
				// money is the text shown in tv_money, which initData or a selection sets to the
				// formatted value.
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(qqnum);
				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent, 8888);	
			}
		break;		

		case R.id.line2:
			// The popup is kept in the dialog field so that itemsOnClick can read its wheel and
			// dismiss it.
			dialog = new SelectItemPopupWindow(QCoinRecharge.this, itemsOnClick , list);
			dialog.showAtLocation(findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;	  
		 
		case R.id.num:
			dialog = new SelectItemPopupWindow(QCoinRecharge.this, itemsOnClick,list);
			dialog.showAtLocation(findViewById(R.id.bt_next), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_right:
			// The flag flips before the animation runs. A negative step moves content left to
			// reveal the panel, and a positive step slides it back.
			if(isRightVisible){
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);	
			}else{
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);	
			}
			break;

		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// While the panel is open, Back closes it and returns true, so the key is consumed and the
		// screen stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... speed) {
			// Starts from the current margin, so reversing partway through continues from where
			// the slide stands.
			int leftMargin=contentParams.leftMargin;
			while (true) {					
				leftMargin += speed[0];
				// Keeps stepping while a positive slide is still below 0, or a negative slide is
				// still above -(width - leftPadding). Each step is published and then sleeps 30
				// ms. With a target of -880 and steps of -100, margins -100 to -800 are shown, and
				// -900 ends the loop.
				if ((speed[0] >= 0 && (speed[0] == 0 || leftMargin < 0))|| (speed[0] < 0 && leftMargin > (-contentParams.width+leftPadding )))  {					
					publishProgress(leftMargin);					
					try {
						Thread.sleep(30);						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				// Overshoot past either end is clamped: -900 becomes -880, and a positive
				// overshoot becomes 0.
				if (speed[0] < 0 && leftMargin < (-contentParams.width+leftPadding)) {
					leftMargin = -(contentParams.width-leftPadding);
				}
				if (speed[0] > 0 && leftMargin > 0) {
					leftMargin = 0;
				}				
				break;
			}		
		
			return leftMargin;
		}
		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			super.onProgressUpdate(leftMargin);
			// Runs on the UI thread; the background loop cannot touch the layout itself.
			contentParams.leftMargin=leftMargin[0];	
			contentLayout.setLayoutParams(contentParams);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			contentParams.leftMargin=result;
			contentLayout.setLayoutParams(contentParams);
		}		
	}
	
	/*
	 * 判断页面元素是否为空值
	 */
	public boolean checkparams() {
		// Accounts shorter than 4 characters are rejected with a toast.
		qqnum = input1.getText().toString();
		money = tv_money.getText().toString();
		
		if (qqnum == null || qqnum.length() < 4) {
			LOG.showToast(QCoinRecharge.this, getResources().getString(R.string.please_enter_a_qq_account_recharge));
		
			return false;
		}else if(money == null){
			LOG.showToast(QCoinRecharge.this, getResources().getString(R.string.please_select_the_number_of_q_coins));
			return false;
		}
		
		
		
		return true;
	}

	public void doOrderRequest() {
		// Adds the parameters set in initQtPatParams to the base lists that doRequest sends.
		pridaliaAttributeList.add(pridaliaApplication);	
		pridaliaParameterList.add(pridaliaGameId);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Only success is acted on; the other callbacks are empty, so on failure the list
				// stays empty and initData wires nothing.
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
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();

		// The reply data must be JSON holding a resultBean array.
		qcoinlistJson = pridaliaResult.getData();

		initListData();
		initData();
	}

	
	public void initListData() {
		
		try {
			// If a JSONException is thrown, the loop stops; entries added before it are kept, and
			// a missing resultBean adds none.
			JSONObject json = new JSONObject(qcoinlistJson);
			JSONArray resultBean = json.getJSONArray("resultBean");
			for (int i = 0; i < resultBean.length(); i++) {

				qcoinInfo = new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(resultBean.getJSONObject(i), "gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(resultBean.getJSONObject(i), "gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(resultBean.getJSONObject(i), "onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(resultBean.getJSONObject(i), "onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(resultBean.getJSONObject(i), "parvalue"));
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(resultBean.getJSONObject(i), "saleprice"));

				// Both lists are appended together, so row i of the selector matches coinlist
				// entry i.
				list.add(qcoinInfo.getOnlinename());
				coinlist.add(qcoinInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				LOG.showLog("取消","取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:
				LOG.showLog("确定","确定");
				// The wheel position is used directly as the index into coinlist, which relies on
				// the wheel showing list in the same order.
				selectid = dialog.getCurrentValue(R.id.wheelview);
				
				num.setText(coinlist.get(selectid).getOnlinename());
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
				dialog.dismiss();
				break;
			default:
				break;
			}

		}
	};

	
	

}
