/*
 * Runs the main screen: a bottom bar of four tabs that swap home, store, account and settings
 * fragments into one container, a title bar whose parts change per tab, a slide-out panel moved by
 * changing the content's left margin, and a WebView loaded from a stored URL. Fragments call
 * doDataRequest with an action string. The matching method fills the inherited request lists and
 * calls doRequest, and on success it records an actiontype and posts After_REQUEST_SUCCESS.
 * doAfterRequestSuccess then routes actiontype and pridaliaResult to a visible fragment, chosen by
 * substrings of the action string. Camera and gallery actions save file paths to preferences, and
 * onActivityResult reads them back to start a square crop whose result goes to the account
 * fragment. Tabs 2 to 4 and the message entry open Login when no user is logged in, and logout
 * clears the stored user and returns to the home tab.
 */
package com.pridalia.imobpay.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.oaf.mpos.jni.MPOSJni;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.DevelopingDialog;
import com.pridalia.imobpay.dialog.NeedauthDialog;
import com.pridalia.imobpay.inteface.DialogListener;
import com.pridalia.imobpay.inteface.FragmentListener;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.Information;
import com.pridalia.imobpay.usercenter.Login;
import com.ralnonia.swiper.utils.LogUtil;

import java.io.File;
import java.util.Date;

import oaf.datahub.DatahubInit;

/**
 * 主页
 * 1首页 2购物 3我的账户 4设置
 * */
@SuppressLint("SetJavaScriptEnabled")
public class MainFragmentActivity extends BaseActivity implements View.OnClickListener, FragmentListener { // BaseActivity 一些网络请求 初始化信息
	/**
	 * All four are created in onCreate. Each later use recreates one if it is null, so the tab
	 * switches and result routing never cast a null.
	 */
	private Fragment homeFragment, centerFragment, setFragment, storeFragment; // 4个
																				// 手机APP
																				// 分页
																				// 的
																				// Fragment
																				// 容器

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private LinearLayout menu_layout_1, menu_layout_2, menu_layout_3, menu_layout_4; // 底部菜单
																						// 1首页
																						// 2购物
																						// 3我的账户
																						// 4设置
	private ImageView menu_iv_1, menu_iv_2, menu_iv_3, menu_iv_4; // 底部菜单图标
	private TextView menu_tv_1, menu_tv_2, menu_tv_3, menu_tv_4; // 底部菜单文字
	ImageView iv_left;
	TextView iv_quit;
	/**
	 * SHOW_RECEIVABLES and SHOW_CONVENIENCE serve both as SelectMenu tab indices and as the
	 * showType intent extra. The two list codes below are only used as actiontype values sent to a
	 * fragment.
	 */
	public static final int SHOW_RECEIVABLES = 1;
	public static final int SHOW_CONVENIENCE = 3;
	public static final int SHOW_CARD_LIST = 10001; // 银行卡列表
	public static final int SHOW_CreditCARD_LIST = 10002; // 信用卡记表
	private LinearLayout rightLayout;

	private RelativeLayout rel_msg, rel_title_msg; // 标题栏上的消息入口和标题栏，需要动态变化显示
	private LinearLayout contentLayout;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	private int disPlayWidth;
	private int leftPadding = 100; // 点击左边 菜单 向右平移了 100
	Resources res;
	/**
	 * Flipped before each slide animation starts. onClick and onKeyDown both read it to choose the
	 * direction.
	 */
	public boolean isRightVisible = false;
	private static final int speed = 100;
	float scale = 0;
	Intent intentpic;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint instead of exiting.
	 */
	private long exitTime = 0;
	/**
	 * Holds the result code for the request in flight. -1 means nothing is pending.
	 */
	int actiontype = -1;

	Param pridaliaAcctType, pridaliaCardIdx, pridaliaBindType, pridaliaCardNum, pridaliaNoticeCode;
	final int CARDBALANCE_SUCCESS = 11; // 银行卡查询余额
	final int LOGIN_SUCCESS = 12;
	final int LOGINOUT = 13;
	final int CAN_WITHDRAW = 14;
	final int CAN_NOT_WITHDRAW = 15;
	final int PUBLICPIC_SUCCESS = 16;
	final int SET_HEAD = 22; // 设置头像
	final int UPDATE_NOTE=23;  //显示未读消息
	/**
	 * Set by doDataRequest from the fragment's action string. doAfterRequestSuccess later matches
	 * substrings of it to pick the receiving fragment.
	 */
	private String fragmentaction; // fragment请求的 Action
	
	String icoUrl = "";
	final int UPDATE_POINT=30;
	
	WebView webview;
	private String weburl;
	
	TextView tv_title;
	TextView tv_notenum ;
	private final int WILL_HAS_UPDATE=21;
	int unreadNoticeNumber=0;
	/**
	 * Limits the automatic jump to the message screen to one time per activity instance.
	 */
	Boolean isfirst=true;
	//-------相机相册----
	Dialog dialog;
	private String picPath;
	File picfile;
	File cropfile;
	File file;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to continue the
	 * photo flow.
	 */
	final int TAKE_PHOTO = 11;
	final int PICK_PHOTO = 12;
	final int CROP_PHOTO = 13;
	
	/**
	 * Read from the launching intent. SelectMenu updates it only for tabs 1 and 3.
	 */
	int showType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_activity);
		// The division is in float, so the factor follows the density. For example, 480 dpi gives 2
		// and a leftPadding of 200, while 160 dpi gives 0.67 and a leftPadding of 66.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);
		fragmentManager = getSupportFragmentManager(); // 获取一个Fragment管理器
		res = getResources();
		initbottomMenu(); // 初始化 底部菜单
		homeFragment = new HomeFragment();
		centerFragment = new UserFragment();
		setFragment = new SettingFragment();
		storeFragment = new StoreFragment();
		
		// A caller can open the activity on a given tab. Without the extra, the home tab is used.
		showType=getIntent().getIntExtra("showType", SHOW_RECEIVABLES);

		initView();
		initQtPatParams();

		// Any showType other than 1 or 3 selects no tab here, so the container stays empty until
		// the user taps a tab.
		if (showType==SHOW_RECEIVABLES) { // 收款
			SelectMenu(SHOW_RECEIVABLES);
		} else if(showType==SHOW_CONVENIENCE){
			SelectMenu(SHOW_CONVENIENCE);
		}

	}

	// 标题栏上的根据情况显示与隐藏
	@Override
	protected void onResume() {
		if (PridaliaAppData.getInstance(this).isLogin()) {
			// The count is kept per user under a key built from the mobile number, for example
			// "unreadNoticeNumber_" followed by that number. It reads 0 when the key is missing.
			unreadNoticeNumber =PreferenceUtil.getInstance(this).getInt("unreadNoticeNumber"+"_"+PridaliaAppData.getInstance(MainFragmentActivity.this).getMobileNo(), 0);
			LOG.showLog("回来后重新获取的条数 "+unreadNoticeNumber);
			if (unreadNoticeNumber>0) {
				tv_notenum.setVisibility(View.VISIBLE);
				tv_notenum.setText(unreadNoticeNumber+"");
				// 跳转到消息 ---》一次就不在跳转
				if (isfirst) {
					// Cleared before the message screen starts, so later resumes of this instance
					// only refresh the badge.
					isfirst=false;
					Intent intent=new Intent();
					intent.setClass(MainFragmentActivity.this, Scene_ShowMsg.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_down_in, R.anim.push_bottom_out); // 跳转
										// 动画  由底部向上
					
				}
			}else{
				tv_notenum.setVisibility(View.GONE);
			}
	
		} else {
			tv_notenum.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void initQtPatParams() { // 重写 BaseActivity中的方法,去添加需要的 acctType
		super.initQtPatParams();
		pridaliaAcctType = new Param("acctType", "00"); // 00代表结算帐户01代表贷记帐户
		// Created without a value. Each request method except getCreditCardList and
		// SelectPublicPic sets its value before adding it to the attribute list.
		pridaliaApplication = new Param("application");
	}

	public void initView() {

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.GONE);
		iv_quit = (TextView) findViewById(R.id.iv_quit);
		tv_title =(TextView) findViewById(R.id.tv_title);

		iv_left.setOnClickListener(this);
		iv_quit.setOnClickListener(this);
		tv_notenum = (TextView) findViewById(R.id.tv_notenum);

		rel_msg = (RelativeLayout) findViewById(R.id.rel_msg);
		rel_msg.setOnClickListener(this);

		rel_title_msg = (RelativeLayout) findViewById(R.id.rel_title_msg);

		dialog = new DevelopingDialog(this, R.style.mydialog);
		dialog.setCancelable(true);
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);

		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();

		// 进行大小设置
		contentParams.width = disPlayWidth;
		// The panel is narrower than the screen by leftPadding. For example, 1080 px wide with a
		// leftPadding of 200 gives a 880 px panel, which leaves a strip of content visible when
		// the panel is open.
		rightLayoutParams.width = disPlayWidth - leftPadding;

		contentParams.leftMargin = 0; // 点击左边 最上 动画 设置
		contentLayout.setLayoutParams(contentParams);

		// webView 负责加载 生活服务 购物的界面
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);

		// 防止跳转系统浏览器
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LOG.showToast(MainFragmentActivity.this, description);
			}
		});

		// The page URL comes from preferences stored elsewhere. An empty or missing value leaves
		// the WebView blank.
		weburl = PreferenceUtil.getInstance(this).getString("shouKuan.info", "");

		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}

	}

	/**
	 * 1首页2购物3我的账户4设置
	 * */
	public void SelectMenu(int index) {
		// All four tabs are reset to their normal icon and color first, so only the case below
		// highlights one.
		menu_iv_1.setImageResource(R.drawable.icon_home_nor);
		menu_tv_1.setTextColor(res.getColor(R.color.menu_bottom_black));

		menu_iv_2.setImageResource(R.drawable.tabmenu_salesofgoods_a);
		menu_tv_2.setTextColor(res.getColor(R.color.text_a));

		menu_iv_3.setImageResource(R.drawable.icon_home_user_nor);
		menu_tv_3.setTextColor(res.getColor(R.color.menu_bottom_black));

		menu_iv_4.setImageResource(R.drawable.icon_home_setting_nor);
		menu_tv_4.setTextColor(res.getColor(R.color.menu_bottom_black));

		// Index values that match no case leave every tab unhighlighted and the current fragment
		// in place.
		switch (index) {
		// 收款
		case SHOW_RECEIVABLES:
			rel_title_msg.setVisibility(View.VISIBLE);
			tv_title.setText(getResources().getString(com.ralnonia.swiper.R.string.app_name));
			iv_quit.setVisibility(View.GONE);
			rel_msg.setVisibility(View.VISIBLE);
			menu_iv_1.setImageResource(R.drawable.icon_home_pressed);
			menu_tv_1.setTextColor(res.getColor(R.color.menu_bottom_blue));
			showType=SHOW_RECEIVABLES;
			if (homeFragment == null) { // 添加首页
				homeFragment = new HomeFragment();
				LOG.showLog(" 1 receivablesFragment == null");
			}
			replaceFragment(homeFragment); // 进行切换 Fragment
			break;
		// 购物
		case 2:
			// When no user is logged in, Login opens instead. The tabs stay reset while the
			// previous fragment remains on screen.
			if (PridaliaAppData.getInstance(MainFragmentActivity.this)
					.isLogin()) {// 必须登录之后
				rel_title_msg.setVisibility(View.GONE);
				iv_quit.setVisibility(View.GONE);
				rel_msg.setVisibility(View.GONE);
				menu_iv_2.setImageResource(R.drawable.tabmenu_salesofgoods_b);
				menu_tv_2.setTextColor(res.getColor(R.color.text_blue));
				if (storeFragment == null) {
					storeFragment = new StoreFragment();
				}
				replaceFragment(storeFragment);
			}else{
				startActivity(new Intent(MainFragmentActivity.this, Login.class));
			}
			break;

		// 个人中心
		case 3:
			if (PridaliaAppData.getInstance(MainFragmentActivity.this).isLogin()) {
				rel_title_msg.setVisibility(View.VISIBLE);
				tv_title.setText("我的账户");
				rel_msg.setVisibility(View.GONE);
				iv_quit.setVisibility(View.VISIBLE);
				menu_iv_3.setImageResource(R.drawable.icon_home_user_pressed);
				menu_tv_3.setTextColor(res.getColor(R.color.menu_bottom_blue));
				// showType is updated here and in case 1 only. The store and settings tabs leave
				// its previous value.
				showType=3;
				if (centerFragment == null) {
					centerFragment = new UserFragment();
				}
				replaceFragment(centerFragment);
				break;
			} else {
				startActivity(new Intent(MainFragmentActivity.this, Login.class));
			}
			break;
		case 4:
			if (PridaliaAppData.getInstance(MainFragmentActivity.this).isLogin()) {
				rel_title_msg.setVisibility(View.VISIBLE);
				iv_quit.setVisibility(View.GONE);
				rel_msg.setVisibility(View.GONE);
				tv_title.setText(getResources().getString(R.string.setting));
				menu_iv_4.setImageResource(R.drawable.icon_home_setting_pressed);
				menu_tv_4.setTextColor(res.getColor(R.color.menu_bottom_blue));
				if (setFragment == null) {
					setFragment = new SettingFragment();
				}
				replaceFragment(setFragment);
			} else {
				startActivity(new Intent(MainFragmentActivity.this, Login.class));
			}
			break;

		}

	}

	public void initbottomMenu() {
		menu_layout_1 = (LinearLayout) findViewById(R.id.menu_layout_1);
		menu_layout_2 = (LinearLayout) findViewById(R.id.menu_layout_2);
		menu_layout_3 = (LinearLayout) findViewById(R.id.menu_layout_3);
		menu_layout_4 = (LinearLayout) findViewById(R.id.menu_layout_4);
		menu_iv_1 = (ImageView) findViewById(R.id.menu_iv_1);
		menu_iv_2 = (ImageView) findViewById(R.id.menu_iv_2);
		menu_iv_3 = (ImageView) findViewById(R.id.menu_iv_3);
		menu_iv_4 = (ImageView) findViewById(R.id.menu_iv_4);
		menu_tv_1 = (TextView) findViewById(R.id.menu_tv_1);
		menu_tv_2 = (TextView) findViewById(R.id.menu_tv_2);
		menu_tv_3 = (TextView) findViewById(R.id.menu_tv_3);
		menu_tv_4 = (TextView) findViewById(R.id.menu_tv_4);
		menu_layout_1.setOnClickListener(this);
		menu_layout_2.setOnClickListener(this);
		menu_layout_3.setOnClickListener(this);
		menu_layout_4.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left: // 返回
			finish();
			break;
		case R.id.menu_layout_1:
			SelectMenu(SHOW_RECEIVABLES);
			break;
		case R.id.menu_layout_2:
			SelectMenu(2);
			break;
		case R.id.menu_layout_3:
			SelectMenu(3);
			break;
		case R.id.menu_layout_4:
			SelectMenu(4);
			break;

		case R.id.iv_right:
			// An open panel slides back with a positive speed. A closed one slides out with a
			// negative speed.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else {
				isRightVisible = true;

				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		case R.id.rel_msg: // 查看消息 通知
			if (!PridaliaAppData.getInstance(this).isLogin()) {
				startActivity(new Intent(MainFragmentActivity.this, Login.class));
			}else {
				// 必须是登录后的用户
				Intent intent=new Intent();
				intent.setClass(this, Information.class);
				startActivity(intent);
				// 跳转到消息通知界面
			}
			break;

		// 退出
		case R.id.iv_quit:
			// doExit runs only when the user confirms in the dialog. Cancelling leaves the login
			// state unchanged.
			NeedauthDialog mytipdialog = new NeedauthDialog(MainFragmentActivity.this, R.style.mydialog, new DialogListener() {

				@Override
				public void getConfirm() {
					doExit();
				}
			});
			mytipdialog.show();
			// 安全退出
			mytipdialog.setDialogTitle("确认");
			mytipdialog.setContextMsg("确定要安全退出吗？");

			break;
		default:
			break;
		}
	}

	/**
	 * 切换Fragment
	 * */
	private void replaceFragment(Fragment fragment) {
		// The fragment is not added to the back stack, so the back key never returns to an earlier
		// tab. It falls through to the exit handling in onKeyDown.
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}

	/**
	 * left Sliding animation
	 * */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			// Moves the margin by speed each step until it passes its limit, then clamps it. With
			// a width of 1080, a leftPadding of 200 and a speed of -100, the limit is -880. The
			// steps publish -100 through -800, then -900 is clamped to -880. With a speed of +100,
			// the margin goes from -880 to 20, which is clamped to 0.
			int leftMargin = contentParams.leftMargin;
			while (true) {
				leftMargin += speed[0];
				if ((speed[0] > 0 && leftMargin >= 0) || (speed[0] < 0 && leftMargin <= -contentParams.width + leftPadding)) {
					if (speed[0] > 0 && leftMargin >= 0) {
						leftMargin = 0;
					}
					if (speed[0] < 0 && leftMargin < -contentParams.width + leftPadding) {
						leftMargin = -contentParams.width + leftPadding;
					}
					break;
				} else {
					// Only positions inside the range are published. The clamped final value is
					// applied in onPostExecute.
					publishProgress(leftMargin);
				}

				try {
					// Paces the slide: about nine steps of 30 ms, so roughly 270 ms for the
					// example above.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			super.onProgressUpdate(leftMargin);
			// AsyncTask runs this on the UI thread, so the layout can be changed here but not in
			// doInBackground.
			contentParams.leftMargin = leftMargin[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			super.onPostExecute(leftMargin);
			contentParams.leftMargin = leftMargin;
			contentLayout.setLayoutParams(contentParams);
		}

	}

	@Override
	protected void onDestroy() {
		/**
		 * ReCycle Memory of Bluetooth ble连接
		 */
		int version = Build.VERSION.SDK_INT;
		// Bluetooth LE arrived in API 18, and the three SDK singletons are released only from that
		// level up.
		if (version >= 18) {
			DatahubInit.getInstance().uninit();
			BleConnectMain.getInstance().uninit();
			MPOSJni.getInstance().uninit();
			LogUtil.printInfo("版本为:" + version + ",释放新国都资源.");
		} else {
			LogUtil.printInfo("版本为:" + version + ",不用释放新国都资源!!");
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 

		Log.v("jics", "result====+activityresult");
		switch (requestCode) {
		case TAKE_PHOTO:
			// The path comes from preferences, where takephoto saved it, and not from the picfile
			// field. It is copied to tempPath for later use.
			picPath =PreferenceUtil.getInstance(this).getString("picPath", "");
			PreferenceUtil.getInstance(this).saveString("tempPath", picPath);
			if (new File(picPath).exists()) {// 文件是否存在
				startPhotoZoom(Uri.fromFile(new File(picPath))); // 把路径转成
																	// URI将张片经行剪裁
			} else {
				LOG.showToast(getApplicationContext(), "照片保存失败");
			}
			break;
		case PICK_PHOTO:
			if (data != null) {
				Uri mImageCaptureUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Looks up the picked image's file path from the media DATA column. The path is
				// stored as tempPath, while cropping uses the content Uri itself.
				Cursor actualimagecursor = this.getContentResolver().query(mImageCaptureUri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(actual_image_column_index);
				actualimagecursor.close();
				String[] file = img_path == null ? new String[0] : img_path.split("/");

				PreferenceUtil.getInstance(this).saveString("tempPath", img_path);

				startPhotoZoom(data.getData());
			}
			break;
		case CROP_PHOTO:
			if (resultCode == RESULT_OK) {
				// After a successful crop, the account fragment gets SET_HEAD with the current
				// pridaliaResult. A cancelled crop sends nothing.
				if (centerFragment == null) {
					centerFragment = new UserFragment();
				}
				((UserFragment) centerFragment).getInstance().send(SET_HEAD, pridaliaResult);
			}

			break;
		}

		// Result code 8886 from any child activity is passed on to this activity's caller, and
		// then this screen closes.
		if (8886 == resultCode) {
			setResult(8886);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void doDataRequest(Object data) {
		// 判断是fragment那个界面产生的请求
		fragmentaction = (String) data;
		// Each action string maps to one request or photo method. Strings that match none do
		// nothing, though they still replace fragmentaction.
		if ("Balance".equals(data) || "Balance3".equals(data)) {// 余额查询

			doBalanceInquiry();

		} else if ("dayTradeAmt".equals(data) || "dayTradeAmt3".equals(data)) {
			dayTradeAmtInquiry();
		} else if ("GetBankCardList".equals(data)) {
			getBankCardList2();
		} else if ("GetAdvancedVipList".equals(data)) {
			getCreditCardList();
		} else if ("Withdraw".equals(data) || "Withdraw3".equals(data) || "WithBankcard".equals(data)) {
			doQueryUserCash();
		} else if ("Take3".equals(data)) { // 相机
			takephoto();
		} else if ("Select3".equals(data)) { // 相册
			selectphoto();
		} else if ("PublicPic2".equals(data)) { // 公共图片
			SelectPublicPic();
		} else if ("POINT3".equals(data)) {
			doRequestPoint();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);

		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == event.ACTION_DOWN) {
			// A second back press within 2000 ms logs out and exits. Otherwise the hint shows and
			// the timer restarts.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				LOG.showToast(this, getResources().getString(R.string.press_again));
				exitTime = System.currentTimeMillis();
			} else {
				doExit();
				// Runs after doExit, so the login fields are cleared before the application's exit
				// call.
				PridaliaApplication.getInstance().exit();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void doExit() {
		// The user's login state and identity fields are cleared, but this activity stays open.
		PridaliaAppData.getInstance(this).setLogin(false); // 删除登陆信息和记录
		PridaliaAppData.getInstance(this).setRealName("");
		PridaliaAppData.getInstance(this).setMobileNo("");
		PridaliaAppData.getInstance(this).setPhone("");
	     // After logout the home tab is shown, which needs no login.
	     SelectMenu(SHOW_RECEIVABLES);
	}

	/**
	 * 余额查询
	 * */
	public void doBalanceInquiry() {
		// Reuses the shared application Param by changing its value, and adds acctType "00" as the
		// only parameter.
		pridaliaApplication.setValue("JFPalAcctEnquiry.Req");
		pridaliaAttributeList.add(pridaliaApplication);

		pridaliaParameterList.add(pridaliaAcctType);

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// actiontype is set before After_REQUEST_SUCCESS is sent. doAfterRequestSuccess
				// forwards it to a fragment and then resets it to -1. Failure and other states send
				// nothing, so the fragment gets no reply.
				actiontype = CARDBALANCE_SUCCESS;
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

	public void dayTradeAmtInquiry() {
		pridaliaApplication.setValue("dayTradeAmt.req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				actiontype = CARDBALANCE_SUCCESS;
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
	 * Asks for debit cards ("01"), starting from index "00", with 5 cards per page. The result is
	 * sent as SHOW_CARD_LIST.
	 */
	public void getBankCardList2() {
		pridaliaCardIdx = new Param("cardIdx");
		pridaliaBindType = new Param("bindType", "01"); // 00代表贷记卡，01代表借记卡
		pridaliaCardNum = new Param("cardNum", "05"); // 默认为5张
		pridaliaCardIdx.setValue("00"); // 如果是00，从0开始查起，其他是从cardIndx中查起
		pridaliaApplication.setValue("GetBankCardList2.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				actiontype = SHOW_CARD_LIST;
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

	public void getCreditCardList() { // 获取信用卡列表
		// This method and SelectPublicPic replace pridaliaApplication with a new Param. The other
		// requests call setValue on the one made in initQtPatParams, so they depend on that method
		// having run first.
		pridaliaApplication = new Param("application", "GetAdvancedVipList.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("flag", "01"));
		pridaliaParameterList.add(new Param("offset", "1"));

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				actiontype = SHOW_CreditCARD_LIST;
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

	private void doQueryUserCash() {

		// Sends no parameters besides the application name. Both outcomes below reach the fragment
		// through the success path.
		pridaliaApplication.setValue("QueryUserCash.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				actiontype = CAN_WITHDRAW;
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onOtherState() {
				// A response code of "00A0" is not treated as a failure here. It is forwarded as
				// CAN_NOT_WITHDRAW, and other codes are ignored.
				if (pridaliaResult.getRespCode().equals("00A0")) {
					actiontype = CAN_NOT_WITHDRAW;
					handler.sendEmptyMessage(After_REQUEST_SUCCESS);
				}
			}

			@Override
			public void onLoginAnomaly() {
			}
		});
	}

	// 更新UI
	@Override
	protected void doAfterRequestSuccess() {

		super.doAfterRequestSuccess();
		// "3" is checked first, so "Balance3", "Withdraw3" and "POINT3" go to the account
		// fragment. "PublicPic2" goes to the store. "Balance", "dayTradeAmt" and "Withdraw"
		// contain none of the keys and fall to the home fragment.
		if (fragmentaction.contains("3")) {// 账户中心 返回的
			if (centerFragment == null) {
				centerFragment = new UserFragment();
			}
			if (centerFragment.isVisible()) {
				((UserFragment) centerFragment).getInstance().send(actiontype, pridaliaResult);
			}
		} else if (fragmentaction.contains("WithBankcard")) {// 提现的返回
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			if (homeFragment.isVisible()) {
				((HomeFragment) homeFragment).getInstance().send(actiontype, pridaliaResult);
			}
		} else if (fragmentaction.contains("GetBankCardList") || fragmentaction.contains("GetAdvancedVipList")) {// 获取银行卡列表或信用卡列表
																													// 的返回

			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			if (homeFragment.isVisible()) {
				((HomeFragment) homeFragment).getInstance().send(actiontype, pridaliaResult);
			}

		} else if (fragmentaction.contains("2")) {
			if (storeFragment == null) {
				storeFragment = new StoreFragment();
			}
			if (storeFragment.isVisible()) {
				((StoreFragment) storeFragment).getInstance().send(actiontype, pridaliaResult);
			}
		} else {

			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			if (homeFragment.isVisible()) {
				((HomeFragment) homeFragment).getInstance().send(actiontype, pridaliaResult);
			}

		}

		// Reset even when the target fragment was not visible and got nothing, so a stale code is
		// never resent.
		actiontype = -1;

	}

	/* 以下是相册的调用 */

	public void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a 1:1 crop scaled to 200 by 200 px and written as a
		// JPEG to a file, not returned in the intent.
		intentpic = new Intent("com.android.camera.action.CROP");
		intentpic.setDataAndType(uri, "image/*");
		// KEY 是 剪切的值
		intentpic.putExtra("crop", "true"); // 是否可以裁剪 是 就能裁剪
		intentpic.putExtra("aspectX", 1); // x宽高比
		// 这个属性是宽高的比例，1和1代表是正方形剪切框，4和3代表剪切框就是4：3的矩形。
		intentpic.putExtra("aspectY", 1); // y 宽高比

		// 这两个是输出 剪切框的 值
		intentpic.putExtra("outputX", 200); // 输出框X 的大小
		intentpic.putExtra("outputY", 200); // 输出框的Y 的大小

		intentpic.putExtra("return-data", false); // 不用intent 回传数据data
		// 输出设置
		intentpic.putExtra("scale", true);
		intentpic.putExtra("scaleUpIfNeeded", true); // 去除黑边
		intentpic.putExtra("noFaceDetection", true); // 去除面部扫描动画

		// 使用的是 压缩图来让另一个activity来存储 图片

		picPath =PreferenceUtil.getInstance(this).getString("picPath", "");
		// The output name comes from the saved photo path. For example, ".../IMG_x.jpg" becomes
		// ".../IMG_xcrop.jpg", and that path is saved as cropPath.
		cropfile = new File(picPath.toString().replace(".jpg", "crop.jpg"));
		PreferenceUtil.getInstance(this).saveString("cropPath", cropfile.getAbsolutePath());
		intentpic.putExtra("output", Uri.fromFile(cropfile));
		// 输出设置
		intentpic.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intentpic, CROP_PHOTO);

	}

	private void takephoto() {
		
		
			// Photos are written to an "imobpay" folder under external storage. The folder is
			// created on first use, and the camera is not opened if creation fails.
			if(PhoneinfoUtils.IsSdCardCanBeUsed()){
				   // 存在SD卡
				try {
						String DIR_REURAN = Environment.getExternalStorageDirectory()+File.separator+"imobpay";
						file = new File(DIR_REURAN);
						
						if (!file.exists()) {
							if (file.mkdirs()) {
								// The file name is "IMG_" plus the formatted current date and
								// ".jpg". The camera writes the full image straight to this file.
								String filename = "IMG_" + DateUtil.DateToStr(new Date()) + ".jpg";
								picfile = new File(DIR_REURAN, filename);
								// Saved before the camera starts, so onActivityResult can find the
								// photo through preferences.
								PreferenceUtil.getInstance(this).saveString("picPath", picfile.getAbsolutePath());
								// 呼叫相機功能
								Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
								getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(picfile));
								startActivityForResult(getImageByCamera, TAKE_PHOTO);			
								
							}else {
								LOG.showToast(this, "创建文件失败");
							}
						}else{
							String filename = "IMG_" + DateUtil.DateToStr(new Date()) + ".jpg";
							picfile = new File(DIR_REURAN, filename);
							PreferenceUtil.getInstance(this).saveString("picPath", picfile.getAbsolutePath());
							// 呼叫相機功能
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(picfile));
							startActivityForResult(getImageByCamera, TAKE_PHOTO);			
							
						}
					
					
				} catch (Exception e) {
				}	
				
			}else{
				LOG.showToast(this, "SD卡目前不可用");
			}
		
		
	}

	private void selectphoto() {
		if(PhoneinfoUtils.IsSdCardCanBeUsed()){
			// 存在SD卡
			try {
				
						String DIR_REURAN = Environment.getExternalStorageDirectory()+File.separator+"imobpay";
						file = new File(DIR_REURAN);
						if (!file.exists()) {
							if (file.mkdirs()) {
								String filename = "IMG_" + DateUtil.DateToStr(new Date()) + ".jpg";
								picfile = new File(DIR_REURAN, filename);
							}else{
								LOG.showToast(this, "创建文件失败");
							}
							
						}else{
							String filename = "IMG_" + DateUtil.DateToStr(new Date()) + ".jpg";
							picfile = new File(DIR_REURAN, filename);
						}

						// The new file name is saved even though the gallery writes nothing to it.
						// startPhotoZoom uses it to build the crop output path.
						PreferenceUtil.getInstance(this).saveString("picPath", picfile.getAbsolutePath());
						// 呼叫相冊功能
						Intent getImage = new Intent(Intent.ACTION_PICK);
						getImage.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(getImage, PICK_PHOTO);
						Log.v("调用相册", "请求码 2");
					
				
			} catch (Exception e) {
			}
		}else{
			LOG.showToast(this, "SD卡目前不可用");
		}
		
	}

	/**
	 * 获取公共照片
	 * */
	public void SelectPublicPic() {
		// A new Param with its value set here takes the place of the shared one, and no other
		// parameters are added.
		pridaliaApplication = new Param("application", "SelectPublicPic.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				actiontype = PUBLICPIC_SUCCESS;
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
	 * 请求 GetPowerMessage 消息
	 */
	public void doRequestPoint() {
		// Reached by the "POINT3" action. Because that string contains "3", the UPDATE_POINT
		// result goes to the account fragment.
		pridaliaApplication.setValue("GetPowerMessage.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				actiontype = UPDATE_POINT;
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

}
