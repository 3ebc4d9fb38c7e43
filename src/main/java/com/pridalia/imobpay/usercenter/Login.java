/*
 * Runs the sign-in screen: it checks the phone number and password, sends an encrypted login
 * request, and on success copies the returned account fields into PridaliaAppData before sending a
 * second request for public notices. Both requests reuse the one pridaliaApplication parameter.
 * doAfterRequestSuccess tells the two replies apart by that parameter's value, so the notice
 * request is only sent after the login reply. Recently used phone numbers persist in account.obj
 * and fill a drop-down list. Notices persist per mobile number in a notice file, and the last
 * notice code and an unread count are kept in preferences.
 */
package com.pridalia.imobpay.usercenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.widget.material.CircularProgressButton;
import com.pridalia.qtjni.PridaLiaEncode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") @TargetApi(11)
public class Login extends BaseActivity implements View.OnClickListener {

	EditText login_user_et;
	EditText login_pwd_et;

	CircularProgressButton cbt_login;
	Button bt_login;
	TextView login_tv_reg;
	private LinearLayout login_user_select;
	ImageView login_user_show;
	ListView login_listview;
	ImageView login_tv_wjpwd;
	/**
	 * Whether the drop-down of saved numbers is open; every open or close path sets it together
	 * with the arrow icon and the list's visibility.
	 */
	private boolean show = false;
	/**
	 * Saved phone numbers, oldest first and most recently used last; the last entry prefills the
	 * phone field.
	 */
	private ArrayList<String> userList = new ArrayList<String>();
	String phone;
	String pwd;

	/**
	 * Sent as the noticeCode parameter of the notice request; after login it is replaced by the
	 * value stored for that phone, and later by the last notice code received.
	 */
	private String noticeCode = "0000";
	String toastmsg = "";
	/**
	 * Counts only notices added by this activity instance; it starts at 0 and is never loaded from
	 * preferences, so the saved count is overwritten with this count.
	 */
	int unreadNoticeNumber = 0 ;
	private ArrayList<MsgInfo> noticeList = new ArrayList<MsgInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUserList must run before bindData, because bindData prefills the phone field from
		// userList.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initUserList();
		bindData();
		initQtPatParams();
	}

	/**
	 * Returns true only for a phone entry of exactly 11 characters and a non-empty password; a
	 * 10-character entry shows the phone-number toast. It also fills the phone and pwd fields that
	 * doLogin reads, so it must run first.
	 */
	public boolean checkInput() {
		boolean flag = false;
		phone = login_user_et.getText() + "";
		pwd = login_pwd_et.getText() + "";
		if (phone.length() != 11) {
			LOG
					.showToast(this, getResources().getString(
							R.string.please_enter_correct_phone_number));
		} else if (pwd.length() == 0) {
			LOG.showToast(this, getResources().getString(
					R.string.please_enter_password));
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public  void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "UserLogin.Req");
	}
	
	/**
	 * 执行登录
	 */
	public void doLogin() {
		// A previous notice request may have left GetPublicNotice.Req here, and
		// doAfterRequestSuccess picks the login branch by this value.
		pridaliaApplication.setValue("UserLogin.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		// The password is sent only in encrypted form, with the phone number passed as a second
		// input to the encoder.
		pridaliaParameterList.add(new Param("password", PridaLiaEncode
				.encryptUserPwd(pwd, phone, false)));
		PridaliaAppData.getInstance(this).setPhone(phone);
		PridaliaAppData.getInstance(this).setMobileNo(phone);
		cbt_login.setIdleText("再次登录");
		// A failed (-1) or still-running (50) button is first set to 0, so the following
		// setProgress(50) starts from the idle state.
		if (cbt_login.getProgress() == -1 || cbt_login.getProgress() == 50) {
			cbt_login.setProgress(0);
		}
		cbt_login.setProgress(50);
		// Stays unclickable until cbtFailStatus runs or the screen finishes, which blocks repeat
		// requests.
		cbt_login.setClickable(false);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(0x53);
			}

			@Override
			public void onTradeFailed() {
				cbtFailStatus();
			}

			@Override
			public void onOtherState() {
				cbtFailStatus();
			}

			@Override
			public void onLoginAnomaly() {
				cbtFailStatus();
			}
		}, false);
	}

	/**
	 * Shared by every failure callback of both requests and by doAfterRequestFailure; it shows the
	 * error state (-1) and makes the button clickable again so the user can retry.
	 */
	protected void cbtFailStatus() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				cbt_login.setProgress(-1);
				cbt_login.setClickable(true);
			}
		});
	}

	// 请求失败
	@Override
	protected void doAfterRequestFailure() {
		super.doAfterRequestFailure();
		cbtFailStatus();
	}

	// 请求成功：登录或获取公告
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();

		// UserLogin.Req means the reply is to doLogin; any other value means it is to the notice
		// request from getNoticeJsonData.
		if (pridaliaApplication.getValue().equals("UserLogin.Req")) {
			cbt_login.setProgress(100);
			PridaliaAppData.getInstance(this).setToken(pridaliaResult.getToken());
			PridaliaAppData.getInstance(this).setMobileNo(
					pridaliaResult.getMobileNo());
			PridaliaAppData.getInstance(this).setPhone(pridaliaResult.getMobileNo());
			// Appending "" turns a null into the text "null" instead of storing null.
			PridaliaAppData.getInstance(this).setCustomerName(
					pridaliaResult.getUserName() + "");
			PridaliaAppData.getInstance(this).setRealName(
					pridaliaResult.getRealName() + "");
			PridaliaAppData.getInstance(this).setLogin(true);
			PridaliaAppData.getInstance(this).setAuthenFlag(
					pridaliaResult.getAuthenFlag());
			PridaliaAppData.getInstance(this).setCustomerId(
					pridaliaResult.getCustomerId());
			PridaliaAppData.getInstance(this)
					.setCertPid(pridaliaResult.getCertPid());
			PridaliaAppData.getInstance(this).setCertType(
					pridaliaResult.getCertType());
			PridaliaAppData.getInstance(this).setUserType(
					pridaliaResult.getUserType());
			PridaliaAppData.getInstance(this).setEmail(
					pridaliaResult.getEmail() + "");
			PridaliaAppData.getInstance(this).setTransLogNo(
					pridaliaResult.getTransLogNo());
			PridaliaAppData.getInstance(this).setTagDesc(
					pridaliaResult.getTagDesc());
			// Read per mobile number; with nothing stored it keeps the current field value, "0000"
			// on a first login.
			noticeCode =  PreferenceUtil.getInstance(this).getString("noticeCode_"+PridaliaAppData.getInstance(this).getMobileNo(), noticeCode);
			// The cached list is loaded before the notice request, so analyzeNotices appends the
			// new notices to it.
			getNoticeList();
			getNoticeJsonData();
		} else {
			analyzeNotices(pridaliaResult.getData());
			saveNoticeList();
			String input = login_user_et.getText() + "";
			if (input.length() > 0) {
				// Remove-then-add moves an existing number to the end without duplicating it; with
				// [A, B], logging in as A gives [B, A].
				userList.remove(input);
				userList.add(input);
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	public void initView() {
		login_user_select = (LinearLayout) findViewById(R.id.login_user_select);
		login_user_show = (ImageView) findViewById(R.id.login_user_show);
		login_listview = (ListView) findViewById(R.id.login_listview);
		login_tv_wjpwd = (ImageView) findViewById(R.id.login_tv_wjpwd);
		login_tv_reg = (TextView) findViewById(R.id.login_tv_reg);
		bt_login = (Button) findViewById(R.id.bt_login);
		login_user_et = (EditText) findViewById(R.id.login_user_et);
		login_user_et.requestFocus();
		login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);
		login_user_et.requestFocus();
		cbt_login = (CircularProgressButton) findViewById(R.id.cpb_login);
		cbt_login.setIndeterminateProgressMode(true);

	}

	public void bindData() {
		login_user_show.setOnClickListener(this);
		login_tv_wjpwd.setOnClickListener(this);
		login_tv_reg.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		cbt_login.setOnClickListener(this);
		// Focusing the password field closes the drop-down; toggleSoftInput runs on every focus
		// change, whether focus is gained or lost.
		login_pwd_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					show = false;
					login_user_show
							.setImageResource(R.drawable.img_login_listoff);
					login_user_select.setVisibility(View.GONE);
				}
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Prefills the most recent number, the list's last element.
		if (userList.size() > 0) {
			login_user_et.setText(userList.get(userList.size() - 1));
		}
	}

	@SuppressWarnings("unchecked")
	private void initUserList() {
		ObjectInputStream in = null;
		InputStream ins = null;
		try {
			// If the file is missing or unreadable, userList stays the empty list it was created
			// with.
			ins = openFileInput("account.obj");
			in = new ObjectInputStream(ins);
		} catch (Exception e) {
			e.printStackTrace();
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		if (in == null) {
			return;
		}
		try {
			// The cast is unchecked; if the read fails, the empty list is kept.
			userList = (ArrayList<String>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void changeListVisibility() {
		// Opens only when the list is closed and has entries; every other call closes it. A new
		// adapter is built on each open, and the adapter's delete handler relies on
		// userlistAdapter being set here.
		if (!show && userList.size() > 0) {
			show = true;
			login_user_show.setImageResource(R.drawable.img_login_liston);
			login_user_select.setVisibility(View.VISIBLE);

			userlistAdapter = new UserListAdapter();
			login_listview.setAdapter(userlistAdapter);
			login_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Picking a number fills the phone field and closes the drop-down.
					login_user_et.setText(userList.get(position));
					show = false;
					login_user_show
							.setImageResource(R.drawable.img_login_listoff);
					login_user_select.setVisibility(View.GONE);
				}

			});
		} else {
			show = false;
			login_user_show.setImageResource(R.drawable.img_login_listoff);
			login_user_select.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_user_show: // 是否显示用户列表
			changeListVisibility();

			break;
		case R.id.login_tv_wjpwd: // 忘记密码，跳到找回密码界面
			startActivity(new Intent(Login.this, FindThePassword.class));
			break;

		case R.id.login_tv_reg: // 跳到注册界面
			startActivity(new Intent(Login.this,
					RegisterEnterPhoneNumber.class));
			break;
		case R.id.bt_login: // 登录
			if (checkInput()) {
				doLogin();
			}
			break;
		// Same action as the plain login button.
		case R.id.cpb_login:
			if (checkInput()) {
				doLogin();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds rows straight from userList by position. getView ignores convertView and inflates a
	 * new row every time.
	 */
	class UserListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(Login.this).inflate(
					R.layout.login_userlist_item, null);
			TextView tv = (TextView) view.findViewById(R.id.zhanghao);
			ImageView ivdel = (ImageView) view.findViewById(R.id.ivdel);
			tv.setText(userList.get(position));
			ivdel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when the row was built.
					// notifyDataSetChanged then rebuilds the rows with fresh positions, and the
					// list closes once the last entry is removed.
					userList.remove(position);
					userlistAdapter.notifyDataSetChanged();
					if (userList.size() == 0) {
						show = false;
						login_user_show
								.setImageResource(R.drawable.img_login_listoff);
						login_user_select.setVisibility(View.GONE);
					}

				}
			});
			return view;
		}

	}

	UserListAdapter userlistAdapter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving here keeps a number that was moved or added after a successful notice reply.
		saveUserListObj();
	}

	private void saveUserListObj() {
		// Trims only one oldest entry per save: 6 entries become 5, but 7 would become 6.
		if (userList.size() > 5) {
			userList.remove(0);
		}
		ObjectOutputStream out = null;
		try {
			FileOutputStream os = openFileOutput("account.obj", MODE_PRIVATE);
			out = new ObjectOutputStream(os);
			out.writeObject(userList);
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 获取公告ResultNotices
	public void getNoticeJsonData() {
		// Switching the value makes doAfterRequestSuccess take the notice branch when this reply
		// arrives.
		pridaliaApplication.setValue("GetPublicNotice.Req");
		// Sends the last known notice code.
		pridaliaNoticeCode = new Param("noticeCode", noticeCode);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaNoticeCode);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(0x53);
			}

			@Override
			public void onTradeFailed() {
				cbtFailStatus();
			}

			@Override
			public void onOtherState() {
				cbtFailStatus();
			}

			@Override
			public void onLoginAnomaly() {
				cbtFailStatus();
			}
		});
	}
	Param pridaliaNoticeCode;

	// 对返回的json数据进行解析
	public void analyzeNotices(String jsondata) {
		try {
			if (jsondata != null) {
				JSONObject jsonObj = new JSONObject(jsondata);
				toastmsg = jsonObj.getJSONObject("result").getString("message");
				if ("0000".equals(jsonObj.getJSONObject("result").getString(
						"resultCode"))) {
					JSONArray msginfos = jsonObj.getJSONArray("resultBean");
					MsgInfo msginfo;
					LOG.showLog("保存的消息数 " + noticeList.size());
					for (int i = 0; i < msginfos.length(); i++) {
						// noticeCode becomes the code of the array's last element; with 3 notices
						// it takes index 2's code.
						if(i == msginfos.length()-1){
							noticeCode = msginfos.getJSONObject(i).getString(
									"noticeCode");
						}
						msginfo = new MsgInfo();
						msginfo.setNoticeCode(JsonUtils.getValueFromJSONObject(
								msginfos.getJSONObject(i), "noticeCode"));
						msginfo.setTitle(JsonUtils.getValueFromJSONObject(
								msginfos.getJSONObject(i), "title"));
						msginfo.setContent(JsonUtils.getValueFromJSONObject(
								msginfos.getJSONObject(i), "noticeContent"));
						msginfo.setTime(JsonUtils.getValueFromJSONObject(
								msginfos.getJSONObject(i), "effectTime"));
						noticeList.add(msginfo);
						// With 3 new notices the saved count becomes 3, whatever count was stored
						// before.
						unreadNoticeNumber++;
					}
					LOG.showLog("增加后的消息数 " + noticeList.size());
					PreferenceUtil.getInstance(this).saveInt(
							"unreadNoticeNumber_"
									+ PridaliaAppData.getInstance(this)
											.getMobileNo(), unreadNoticeNumber);

					PreferenceUtil.getInstance(this).saveString("noticeCode_"
									+ PridaliaAppData.getInstance(this).getMobileNo(), noticeCode);

				}
			}
		} catch (JSONException e) {
			// A JSONException stops parsing; notices already added stay in the list, and the
			// preferences are not updated.
			e.printStackTrace();
		}
	}

	// 获取消息列表
	@SuppressWarnings("unchecked")
	private void getNoticeList() {
		ObjectInputStream in = null;
		try {
			// The file name includes the mobile number, so each account has its own cache. On
			// failure the current list is kept; a new list is created only if it is null.
			InputStream ins = openFileInput("notice_"+PridaliaAppData.getInstance(this).getMobileNo() + ".obj");
			in = new ObjectInputStream(ins);
		} catch (Exception e) {
			if(noticeList==null){
				noticeList = new ArrayList<MsgInfo>();
			}
			e.printStackTrace();
		}
		if (in == null) {
			return;
		}
		try {
			// A successful read replaces noticeList wholesale.
			noticeList = (ArrayList<MsgInfo>) in.readObject();
		} catch (Exception e) {
			if(noticeList==null){
				noticeList = new ArrayList<MsgInfo>();
			}
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 保存消息列表到本地
	public void saveNoticeList() {
		ObjectOutputStream out = null;
		try {
			// Overwrites the account's file with the whole list, cached plus new, so stored
			// notices accumulate across logins.
			FileOutputStream os = openFileOutput("notice_"+PridaliaAppData.getInstance(this).getMobileNo() + ".obj", MODE_PRIVATE);
			out = new ObjectOutputStream(os);
			LOG.showLog("保存的条数 ="+noticeList.size());
			out.writeObject(noticeList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LOG.showLog("保存完了");
	}

}
