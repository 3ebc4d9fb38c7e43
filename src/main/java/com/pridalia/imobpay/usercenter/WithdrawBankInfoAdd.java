/*
 * Lets the user pick a head bank, a province and city from a bundled JSON list, and a sub-branch,
 * then sends a card-binding request. Bank and branch come back through onActivityResult from
 * SelectBank and SelectSubBranch, while province and city are picked in SimpleListDialog lists
 * built over allcitys, which initListData fills once during onCreate. Four selection flags track
 * progress: a new bank resets every later step, a new province resets city and branch, and
 * changgeState restores prompt texts and recolours the submit button. The submit click passes
 * isParamsOK and requires a branch before Bindcard fills the request parameters and calls
 * doRequest; doAfterRequestSuccess then returns RESULT_OK and closes the page.
 */
package com.pridalia.imobpay.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.CityInfoAdapter;
import com.pridalia.imobpay.adapter.ProvinceInfoAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.CityInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.ProvinceInfo;
import com.pridalia.imobpay.dialog.SimpleListDialog;
import com.pridalia.imobpay.tools.LOG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增提现银行卡
 */
public class WithdrawBankInfoAdd extends BaseActivity implements View.OnClickListener {
	TextView tv_bank, tv_province, tv_city, tv_branch;
	ImageView iv_next1, iv_next2, iv_next3;
	Button bt_next;
	BankCardInfo bankCardInfo;
	Param pridaliaUsertype;
	String bankname;

	Param pridaliaBindType, pridaliaBankId, pridaliaAccountNo;
	boolean isBankselected = false, isProvinceSelected = false, isCitySelected = false, isBranchSelected = false;
	/**
	 * Only drives the colour of bt_next; the click handler checks the selections again on its own.
	 */
	boolean isok = false;// 所有选择是否正确
	Intent intent = null;
	/**
	 * Request codes that onActivityResult switches on to tell a bank result from a sub-branch
	 * result.
	 */
	final int BANK_SELECTED = 1, SUBBRANCH_SELECTED = 4;// 选择不同类型的结果请求码

	private ArrayList<ProvinceInfo> allcitys = new ArrayList<ProvinceInfo>();// 所有数据
	/**
	 * Filled from the bank returned by SelectBank; an empty value makes isParamsOK reject the form
	 * even if isBankselected is set.
	 */
	private String bankId = "";// 所选银行ID
	private String usertype;

	/* 用于保存用户选择数据 */
	private String bankProvinceId = "";
	private String bankCityId = "";
	/**
	 * Index into allcitys of the chosen province; the city dialog and city clicks read that
	 * province's city list through it.
	 */
	private int pPosition;// 省的位置
	/**
	 * Read both when a dialog is built and inside its click and dismiss callbacks, so it must hold
	 * the type of the dialog being shown.
	 */
	int dialogType = 0;// 0，初始值 //1，显示省 //2，显示城市
	final int SHOW_PROVINCE = 1, SHOW_CITY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdraw_add_bankinfo);
		// The incoming bankCardInfo is forwarded to SelectBank and later updated with the chosen
		// ids. usertype must be read before initQtPatParams, which builds the userType parameter
		// from it.
		bankCardInfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
		usertype = getIntent().getExtras().getString("usertype");
		initQtPatParams();
		initView();
		bindData();

	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.withdrawal_account_add));
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_branch = (TextView) findViewById(R.id.tv_branch);
		iv_next1 = (ImageView) findViewById(R.id.iv_next1);
		iv_next2 = (ImageView) findViewById(R.id.iv_next2);
		iv_next3 = (ImageView) findViewById(R.id.iv_next3);
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	public void bindData() {
		tv_bank.setOnClickListener(this);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_branch.setOnClickListener(this);
		iv_next1.setOnClickListener(this);
		iv_next2.setOnClickListener(this);
		iv_next3.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		pPosition = 0;
		// Must run before any dialog opens, because both adapters read allcitys.
		initListData();
	}

	public void changgeState() {
		// isok is true only when all four steps are chosen. Steps not yet chosen get their prompt
		// text back, and chosen ones keep the picked name.
		isok = isBankselected && isProvinceSelected && isCitySelected && isBranchSelected;
		if (isBankselected == false) {
			tv_bank.setText(getResources().getString(R.string.select_bank));
		}
		if (isProvinceSelected == false) {
			tv_province.setText(getResources().getString(R.string.select_province_bank));
		}
		if (isCitySelected == false) {
			tv_city.setText(getResources().getString(R.string.select_bank_city));
		}
		if (isBranchSelected == false) {
			tv_branch.setText(getResources().getString(R.string.select_the_account_where_the_branch));
		}

		if (isok) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}

	/**
	 * Joins the lines of the raw cities resource with no separators, which leaves JSON structure
	 * intact. If a read fails, whatever text was read so far is returned.
	 */
	public String getRawCitys() {
		InputStream in = getResources().openRawResource(R.raw.cities);
		InputStreamReader isr = new InputStreamReader(in);

		BufferedReader br = new BufferedReader(isr);
		StringBuffer sb = new StringBuffer();
		try {
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			br.close();
			isr.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public void initListData() {
		String jsonString = getRawCitys().toString();
		try {
			// Expects {"resultBean":[{provinceCode, provinceName, citys:[{cityCode, cityName}]}]}.
			// A JSONException stops the loop, keeping the provinces already added.
			JSONArray citysArray = new JSONObject(jsonString).getJSONArray("resultBean");

			for (int i = 0; i < citysArray.length(); i++) {
				ProvinceInfo provinceinfo = new ProvinceInfo();
				JSONObject province = citysArray.getJSONObject(i);
				JSONArray citys = province.getJSONArray("citys");
				ArrayList<CityInfo> cityslist = new ArrayList<CityInfo>();
				for (int j = 0; j < citys.length(); j++) {
					JSONObject cityjson = citys.getJSONObject(j);
					CityInfo city = new CityInfo(cityjson.getString("cityCode"), cityjson.getString("cityName"));
					cityslist.add(city);
				}

				provinceinfo.setProvinceCode(province.getString("provinceCode"));
				provinceinfo.setProvinceName(province.getString("provinceName"));
				provinceinfo.setCityslist(cityslist);
				allcitys.add(provinceinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据情况创建查询对话框
	 */
	public void createDialog() {
		final SimpleListDialog mDialog = new SimpleListDialog(WithdrawBankInfoAdd.this);
		if (dialogType == SHOW_PROVINCE) {
			mDialog.setTitle(getResources().getString(R.string.please_select_a_provinces));
			ProvinceInfoAdapter pAdapter = new ProvinceInfoAdapter(WithdrawBankInfoAdd.this, allcitys);
			mDialog.setAdapter(pAdapter);
		} else if (dialogType == SHOW_CITY) {
			mDialog.setTitle(getResources().getString(R.string.please_select_a_city));
			// pPosition must point at a valid province; the city button only opens this dialog
			// once isProvinceSelected is true.
			CityInfoAdapter cAdapter = new CityInfoAdapter(WithdrawBankInfoAdd.this, allcitys.get(pPosition).getCityslist());
			mDialog.setAdapter(cAdapter);
		}
		mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if (dialogType == SHOW_PROVINCE) {// 选择省后显示城市列表
					pPosition = position;
					bankProvinceId = allcitys.get(pPosition).getProvinceCode();
					tv_province.setText(allcitys.get(pPosition).getProvinceName());

					// A province with no cities leaves the city field blank.
					if (allcitys.get(pPosition).getCityslist().size() < 1) {// 没有下属城市时清空城市
						tv_city.setText("");
					} else {
						tv_city.setText(allcitys.get(pPosition).getCityslist().get(0).getCityName());
						bankCityId = allcitys.get(pPosition).getCityslist().get(0).getCityCode();
					}
					mDialog.dismiss();// 关闭Dialog
					dialogType = SHOW_CITY;// 用于显示下一Dialog
					isProvinceSelected = true;
					isCitySelected = false;
					isBranchSelected = false;
					// The first city's code set just above is cleared again. The second dialog is
					// opened so the user must pick the city explicitly.
					bankCityId = "";
					// 重新创建一对话框
					createDialog();
				} else if (dialogType == SHOW_CITY) {// 选择城市
					bankCityId = allcitys.get(pPosition).getCityslist().get(position).getCityCode();
					tv_city.setText(allcitys.get(pPosition).getCityslist().get(position).getCityName());
					isCitySelected = true;
					isBranchSelected = false;
				}

				mDialog.dismiss();// 关闭Dialog
				// After a province pick, isCitySelected is false, so this replaces the city text
				// with the city prompt.
				changgeState();
			}

		});
		mDialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Width is applied after show() so the dialog spans the full display width.
		lp.width = display.getWidth(); // 设置宽度
		mDialog.getWindow().setAttributes(lp);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Uses dialogType as it stands when the dialog closes. Closing a province dialog
				// clears city and branch, and closing a city dialog clears only the branch.
				if (dialogType == SHOW_PROVINCE) {
					isCitySelected = false;
					isBranchSelected = false;
					bankCityId = "";
				} else if (dialogType == SHOW_CITY) {
					isBranchSelected = false;
				}
			}
		});

	}

	/**
	 * 查询已选参数是否填写完整
	 * 
	 * @return
	 */
	public boolean isParamsOK() {
		boolean isOK = false;
		// The bank needs both the flag and a non-empty id. Province and city pass if either their
		// flag is set or their id is non-empty. Example: right after a province pick, the flag is
		// false and bankCityId is "", so the city toast shows.
		if (isBankselected == false || bankId.length() == 0) {
			LOG.showToast(WithdrawBankInfoAdd.this, getResources().getString(R.string.please_select_head_bank));
		} else if (isProvinceSelected == false && bankProvinceId.length() == 0) {
			LOG.showToast(WithdrawBankInfoAdd.this, getResources().getString(R.string.please_select_province_bank));
		} else if (isCitySelected == false && bankCityId.length() == 0) {
			LOG.showToast(WithdrawBankInfoAdd.this, getResources().getString(R.string.please_select_bank_city));
		} else {
			isOK = true;
		}
		return isOK;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the state untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case BANK_SELECTED:// 选择银行后
				bankCardInfo = null;
				// The returned object replaces the one passed in. Province, city and branch are
				// reset, so the user must choose them again for the new bank.
				bankCardInfo = (BankCardInfo) data.getExtras().get("bankCardInfo");
				bankId = bankCardInfo.getBankId();
				bankname = bankCardInfo.getBankName();
				tv_bank.setText(bankCardInfo.getBankName());
				isBankselected = true;
				isProvinceSelected = false;
				isCitySelected = false;
				isBranchSelected = false;
				bankProvinceId = "";
				bankCityId = "";
				changgeState();
				break;
			case SUBBRANCH_SELECTED:// 选择支行银行后
				isBranchSelected = true;
				bankCardInfo = null;
				// The returned object carries the branch name and branch id that Bindcard sends.
				bankCardInfo = (BankCardInfo) data.getExtras().get("bankCardInfo");
				tv_branch.setText(bankCardInfo.getBranchBankName());
				changgeState();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bank:
		case R.id.iv_next1:// 跳转银行列表页
			intent = new Intent(WithdrawBankInfoAdd.this, SelectBank.class);
			intent.putExtra("bankCardInfo", bankCardInfo);
			intent.putExtra("fromtype", 1);
			startActivityForResult(intent, BANK_SELECTED);
			break;
		case R.id.iv_next2:
		case R.id.tv_province:// 弹出省列表对话框
			dialogType = SHOW_PROVINCE;
			createDialog();
			break;
		case R.id.iv_next3:
		case R.id.tv_city:// 弹出城市列表对话框
			if (isProvinceSelected) {
				dialogType = SHOW_CITY;
				createDialog();
			} else {
				LOG.showToast(WithdrawBankInfoAdd.this, getResources().getString(R.string.please_select_province_bank));
			}
			break;
		case R.id.tv_branch:// 跳转支行列表页
			if (isParamsOK()) {
				intent = new Intent(WithdrawBankInfoAdd.this, SelectSubBranch.class);
				// The chosen ids are copied into the object before it is sent, so SelectSubBranch
				// receives the current bank, province and city.
				bankCardInfo.setBankId(bankId);
				bankCardInfo.setBankProvinceId(bankProvinceId);
				bankCardInfo.setBankCityId(bankCityId);
				intent.putExtra("bankCardInfo", bankCardInfo);
				intent.putExtra("fromtype", 1);
				startActivityForResult(intent, SUBBRANCH_SELECTED);
			}
			break;
		case R.id.bt_next:// 绑卡请求
			if (isParamsOK()) {
				// isParamsOK does not check the branch, so it is checked here.
				if (isBranchSelected) {
					Bindcard();
				} else {
					LOG.showToast(WithdrawBankInfoAdd.this, getResources().getString(R.string.select_the_account_where_the_branch));
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "BankCardBind.Req");
		pridaliaBindType = new Param("bindType", "01");
		// bankId and accountNo get their values only when Bindcard runs.
		pridaliaBankId = new Param("bankId");
		pridaliaAccountNo = new Param("accountNo");
		pridaliaUsertype = new Param("userType", usertype);
	}

	public void Bindcard() {
		// The selected branch's id, not the head bank id, is sent as bankId.
		pridaliaBankId.setValue(bankCardInfo.getBranchBankId());// 使用所选支行的ID
		// All spaces are removed, so "6222 0000 1234" becomes "622200001234".
		pridaliaAccountNo.setValue(bankCardInfo.getAccountNo().trim().replace(" ", ""));
		pridaliaAttributeList.add(pridaliaApplication);// 添加参数
		pridaliaParameterList.add(pridaliaBindType);// 添加参数
		pridaliaParameterList.add(pridaliaBankId);// 添加参数
		pridaliaParameterList.add(pridaliaAccountNo);// 添加参数
		pridaliaParameterList.add(pridaliaUsertype);// 添加参数
		// Only success is acted on: it posts After_REQUEST_SUCCESS to handler. The other outcomes
		// do nothing here.
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				WithdrawBankInfoAdd.this.handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onLoginAnomaly() {
			}

			@Override
			public void onOtherState() {

			}
		});
	}

	/**
	 * 请求成功后返回结果并关闭页面
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Gives the activity that launched this page a success result before closing it.
		setResult(RESULT_OK);
		WithdrawBankInfoAdd.this.finish();
	}
}
