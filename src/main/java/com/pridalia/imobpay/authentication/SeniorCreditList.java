/*
 * Shows the signed-in user's senior credit cards in a list, together with a web page loaded from a
 * stored URL and a side panel that slides in over the content. Each resume chains server requests
 * through the shared pridaliaApplication param. GetPowerMessage.Req sets the flag that decides
 * whether cards may be added, then GetAdvancedVipList.Req returns the cards, which are parsed into
 * bankcardinfolist and shown through the adapter. doAfterRequestSuccess chooses its branch from
 * that param's current value, so every request method sets the value before calling doRequest.
 * Deleting a card goes through DeleteDialog, whose callback sends DeleteCreditCard.Req and then
 * reruns the same chain.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.SeniorCardsAdapter;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step1;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step4;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.DeleteDialog;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精英信用卡列表
 *
 */
public class SeniorCreditList extends BaseActivity implements OnClickListener ,CardpwdListener {

	SeniorCardsAdapter adapter;
	private ListView cardLlistView;
	Intent intent;
	TextView tv_addcard;
	 String cardListJson;
	 BankCardInfo bankcardinfo;
	 /**
	  * Holds the parsed cards shared with the adapter; it must be cleared before each reload
	  * because resolveCreditCardList only appends.
	  */
	 ArrayList<BankCardInfo>  bankcardinfolist=new  ArrayList<BankCardInfo> ();
	 /**
	  * Must hold the card to remove before deletecard runs, since deletecard sends this card's id.
	  */
	 public BankCardInfo deletebankcardinfo=new BankCardInfo();
	 private int ADDCARDINFO=1;
	 private int actionType=1;
	 final int SHOW_CARD_LIST=1;
	  final int AFTER_UNBIND=2;
	  LinearLayout cardlayout;
	  DeleteDialog deletedialog;
	  ImageView iv_card;
	  
	  private LinearLayout contentLayout;
		private LinearLayout.LayoutParams contentParams;
		private LinearLayout rightLayout;
		private LinearLayout.LayoutParams rightLayoutParams;
		private int unbindpostion;
		/**
		 * Pixels the content moves per 30 ms step of the slide; the sign sets the direction,
		 * negative to open the panel and positive to close it.
		 */
		private static final int speed = 100;
		private int leftPadding = 100;	//右面布局在左侧缺少的宽度
		private int disPlayWidth;	//屏幕宽度
		/**
		 * Flipped before each slide starts, so it reflects the panel's target state rather than
		 * where the animation currently is.
		 */
		public boolean isRightVisible = false;
		
		float scale=(float) 0.0;	//屏幕分辩率比例
		String datastring;
		
		 Param qtpayid;
		 Param qtpayflag;
		 Param qtpayoffset;
		 private WebView webview;
		 private String weburl;
		 /**
		  * Only "0" allows adding a card; any other value, including null, shows the cannot-add
		  * tip instead.
		  */
		 String powermsg="";
		 String rmsmsg="";
		 /**
		  * False only until the first resume, so a PowerMsg passed in the intent can skip the
		  * power request once; every later resume refreshes it.
		  */
		 private boolean isneedreq=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_creditcard_list);
		initView();
		initQtPatParams();
		bindData();
		initPowerMsgFlag();
	}
	/**
	 * Runs in onCreate, before the first onResume checks powermsg; both values are replaced once a
	 * GetPowerMessage.Req answer is parsed.
	 */
	private void initPowerMsgFlag()
	{
		powermsg=getIntent().getStringExtra("PowerMsg");
		rmsmsg=getIntent().getStringExtra("rmsmsg");
	}
		@Override
		protected void onResume() {
			super.onResume();
			
			// Nothing is requested while logged out, and the list keeps its previous contents.
			if(PridaliaAppData.getInstance(SeniorCreditList.this).isLogin())
			{
				// Clearing first removes stale rows while the requests run and keeps the appended
				// results from duplicating cards.
				bankcardinfolist.clear();
				adapter.notifyDataSetChanged();	
				if(TextUtils.isEmpty(powermsg)||isneedreq)
				{
					doRequestPoint();
				}else{
					getCreditCardList();
				}
				isneedreq=true;
			}
		}
	/**
	 * With no cards, hides the list and shows the add placeholder; otherwise it does the reverse.
	 */
	public void initMode() {
		if (bankcardinfolist.size() == 0) {
			cardLlistView.setVisibility(View.GONE);
			cardlayout.setVisibility(View.VISIBLE);

			// The placeholder image applies the same add rule as tv_addcard.
			iv_card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(!"0".equals(powermsg))
					{
						showdialog("cantadd");
					}else{
					startActivity(new Intent(SeniorCreditList.this, SeniorCredit2Step1.class).putExtra(
							"BankcardId", "" ));
					}
				}
			});
		} else {
			cardLlistView.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
		}
	}
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.senior_creditcard));
		
		cardLlistView = (ListView) findViewById(R.id.cardLlistView);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		cardlayout = (LinearLayout) findViewById(R.id.cardlayout);
		tv_addcard = (TextView) findViewById(R.id.tv_addcard);
		tv_addcard.setOnClickListener(this);
		iv_right = (ImageView)findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		 
		 // The division is in float, so scale follows the density: 160 dpi gives 0.67 (leftPadding
		 // 66), 320 dpi gives 1.33 and 480 dpi gives 2.
		 scale=getResources().getDisplayMetrics().densityDpi/240f;
		 leftPadding=(int)(leftPadding*scale);
		 disPlayWidth=getResources().getDisplayMetrics().widthPixels;
		
		 contentLayout=(LinearLayout)findViewById(R.id.contentLayout);
			contentLayout.setOnClickListener(this);
			rightLayout = (LinearLayout)findViewById(R.id.rightLayout);
			
			rightLayout.setOnClickListener(this);
			contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
			rightLayoutParams = (LinearLayout.LayoutParams)rightLayout.getLayoutParams();
			// The panel's width equals the distance the content slides (display width minus
			// leftPadding), so the open panel fills the space the content leaves. For example,
			// 1080 px at 480 dpi gives 200 px of padding and an 880 px panel.
			contentParams.width = disPlayWidth;
			rightLayoutParams.width = disPlayWidth - leftPadding;
			contentParams.leftMargin = 0;
			contentLayout.setLayoutParams(contentParams);
			
			
		cardLlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Only rows with status "2" or "3" open the detail step; taps on other rows do
				// nothing.
				if("2".equals(bankcardinfolist.get(position).getStatus())||"3".equals(bankcardinfolist.get(position).getStatus()))
				{
				startActivity(new Intent(SeniorCreditList.this, SeniorCredit2Step4.class).putExtra("BankCardInfo", bankcardinfolist.get(position)));
				}
			}
		});
		// This activity is the dialog's CardpwdListener, so the dialog's answer comes back through
		// getcardpwd.
		deletedialog=new DeleteDialog(SeniorCreditList.this, R.style.mydialog,this);
		adapter = new SeniorCardsAdapter(this, bankcardinfolist);
		
	}
	public void bindData()
	{
		// The page URL comes from preferences under "senior.info"; when none is stored, the web
		// view loads nothing.
		weburl=PreferenceUtil.getInstance(this).getString("senior.info", "");
		webview = (WebView) findViewById(R.id.webview);
		
		// 单列布局、启用js、不使用缓存
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(SeniorCreditList.this, description);
			}
		});

		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		} 
	}
	/**
	 * Creates the single application param that every request here relabels, along with the flag
	 * and offset params that each list request reuses.
	 */
	@Override
	public void initQtPatParams()
	{
		super.initQtPatParams();
		pridaliaApplication=new Param("application");
		qtpayflag = new Param("flag", "01");
		qtpayoffset = new Param("offset", "1");
	}
	/**
	 * 获取信用卡列表信息接口
	 */
	public void getCreditCardList() {
		// The request name is set first because doAfterRequestSuccess later dispatches on it.
		pridaliaApplication.setValue("GetAdvancedVipList.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(qtpayoffset);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				cardListJson = pridaliaResult.getData();
				// The list branch of doAfterRequestSuccess parses only when actionType is 1.
				actionType = 1;
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onOtherState() {
				// Other states are posted as Other_status, so no list is parsed for them.
				handler.sendEmptyMessage(Other_status);
			}

			@Override
			public void onLoginAnomaly() {
			}

		});
	}
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// pridaliaApplication is shared by all requests here, so this branch follows whichever
		// request was issued most recently.
		if (pridaliaApplication.getValue().equals("GetPowerMessage.Req"))
		{
			
			datastring = pridaliaResult.getData();
			JSONObject jsonObj;
			// If parsing fails, powermsg and rmsmsg keep their earlier values and the list is
			// still requested.
			try
			{
				jsonObj = new JSONObject(datastring);
				powermsg = JsonUtils.getValueFromJSONObject(jsonObj, "FLAG");
				rmsmsg = JsonUtils.getValueFromJSONObject(jsonObj, "RMS");
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			getCreditCardList();
		}else if (pridaliaApplication.getValue().equals("DeleteCreditCard.Req"))
		{
			// After a delete, the list is emptied and the whole chain reruns, so the removed card
			// disappears only when the server list is fetched again.
			bankcardinfolist.clear();
			 adapter.notifyDataSetChanged();	
			doRequestPoint();
		}	
		else
		{
			if (actionType==1)
			{
				// Parsing appends to the list cleared in onResume or after a delete; initMode then
				// shows either the list or the empty placeholder.
				resolveCreditCardList();
				cardLlistView.setAdapter(adapter);
				initMode();
			}
		}
	}

	
	@Override
	protected void doAfterRequestFailure() {
		super.doAfterRequestFailure();
		// The list was cleared before the request, so a failure leaves the add placeholder
		// showing.
		initMode();
	}
	/**
	 * Sends the card id from deletebankcardinfo; the result is handled in the DeleteCreditCard.Req
	 * branch of doAfterRequestSuccess.
	 */
	public void deletecard() {
		pridaliaApplication.setValue("DeleteCreditCard.Req");
		qtpayid = new Param("id", deletebankcardinfo.getId());
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayid);
	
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
	 * Reads the resultBean array. A JSON error stops the loop but keeps the cards already added.
	 * The holder name comes from the logged-in user's real name, not from each entry.
	 */
	public void resolveCreditCardList() {
		try {
			JSONObject cardListobject = new JSONObject(cardListJson);
			JSONArray banks = cardListobject.getJSONArray("resultBean");
			
			for (int i = 0; i < banks.length(); i++) {
				bankcardinfo = new BankCardInfo();
				bankcardinfo.setBankCity(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankCity"));
				bankcardinfo.setRemark(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "remark"));
				bankcardinfo.setBankProvinceId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankProvinceId"));
				bankcardinfo.setAccountNo(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "account"));
				bankcardinfo.setBankName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankName"));
				bankcardinfo.setBankProvince(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankProvince"));
				bankcardinfo.setBankId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankId"));
				bankcardinfo.setFlagInfo(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "flagInfo"));
				bankcardinfo.setBankCityId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankCityId"));
				bankcardinfo.setCardIdx(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cardIdx"));
				bankcardinfo.setName(PridaliaAppData.getInstance(SeniorCreditList.this).getRealName());
				bankcardinfo.setBranchBankId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "branchBankId"));
				bankcardinfo.setBranchBankName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "branchBankName"));
				bankcardinfo.setType(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "type"));
				bankcardinfo.setId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "id"));
				bankcardinfo.setCreditCardTime(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "creditCardTime"));
				
				
				bankcardinfo.setAddFlag(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "addFlag"));
				bankcardinfo.setBranchBankName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "branchBankName"));
				bankcardinfo.setStatus(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "status"));
				
				bankcardinfo.setRejectReason(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "rejectReason"));
				bankcardinfo.setRenewFee(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "renewFee"));
				bankcardinfo.setFeeDate(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "feeDate"));
				bankcardinfo.setStatusDesc(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "statusDesc"));
				bankcardinfo.setFeeDesc(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "feeDesc"));
				
				// Entries with status "4" are parsed but left out of the list.
				if(!"4".equals(bankcardinfo.getStatus()))
				{
					bankcardinfolist.add(bankcardinfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addcard:
			if(!"0".equals(powermsg))
			{
				showdialog("cantadd");
			}else{
			startActivity(new Intent(SeniorCreditList.this, SeniorCredit2Step1.class).putExtra(
					"BankcardId", "" ));
			}
			break;
		case R.id.iv_right:
			// Open slides the content left with a negative step, and close slides it back with a
			// positive one.
			if (isRightVisible){
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			}
			else{
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Moves contentLayout's left margin from a background loop, one speed-sized step every 30 ms,
	 * and applies each step on the UI thread. The loop stops at 0 when closing, or at -(width -
	 * leftPadding) when opening.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(Integer... params)
		{
			int x = contentParams.leftMargin;
			int speedTmp = params[0];
			while(true)
			{
				x += speedTmp;
				// Example for opening with width 1080 and leftPadding 200: positions -100 through
				// -800 are published, then -900 passes the -880 limit and is clamped to -880.
				if (speedTmp > 0 && x >= 0)
				{
					x = 0;
					break;
				}
				else if (speedTmp < 0 && x <= -contentParams.width + leftPadding)
				{
					x = -contentParams.width + leftPadding;
					break;
				}
				else
				{
					// Only in-between positions are published here; the clamped end value reaches
					// the view through onPostExecute.
					this.publishProgress(x);
				}
				try
				{
					Thread.sleep(30);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			return x;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back first closes an open panel, and only otherwise falls through to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) 
        {  
        	isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
        }  
        else
        {
       	 return super.onKeyDown(keyCode, event);
        }
		// Returning true consumes the back press that closed the panel, so the activity stays
		// open.
		return true;  
	}

	/**
	 * For "cantadd", shows the server's reason with tip type 1, falling back to a fixed message
	 * when none was received; any other message shows the delete confirmation with tip type 2.
	 */
	public void showdialog(String message) {
		deletedialog.show();
		if("cantadd".equals(message))
		{
			if(TextUtils.isEmpty(rmsmsg)){
				rmsmsg="亲爱的用户，您暂未达到升级标准，请再接再厉哦！";
			}
			deletedialog.setTip(rmsmsg, 1);
		}else{
		deletedialog.setTip("确认删除该信用卡吗?", 2);
		}
	}

	@Override
	public void getcardpwd(String for_result) {
		// Only a result of "2" starts the deletion; any other answer leaves the card in place.
		if("2".equals(for_result))
		{
			deletecard();
		}
	}
	/**
	 * Asks for the add flag and its tip with MergeFlag 1; the answer is parsed in
	 * doAfterRequestSuccess, which then requests the card list.
	 */
	public void doRequestPoint() {
		pridaliaApplication.setValue("GetPowerMessage.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("MergeFlag","1"));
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
				// Posts the same message as a success, unlike getCreditCardList, which posts
				// Other_status for this case.
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onLoginAnomaly() {
			}

		});
	}
}
