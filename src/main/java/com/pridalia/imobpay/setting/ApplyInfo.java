/*
 * Collects an applicant's name, phone, region and street address, plus a remark, and submits them
 * as a SaveConsignee.Req request. onCreate first loads the region tree from a raw JSON resource
 * into mcitylist, so the picker has data when tv_pron or its arrow is tapped. The picker reopens
 * itself one level at a time (province, then city, then district when present). It keeps the
 * chosen positions in propos, areapos and coupos and writes the joined names into tv_pron. On
 * submit, checkInput validates the fields, the Param objects from initQtPatParams receive the
 * values, and setRequest queues them and calls doRequest.
 */
package com.pridalia.imobpay.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.ProAreaAdapter;
import com.pridalia.imobpay.adapter.ProCountryaAdapter;
import com.pridalia.imobpay.adapter.ProvinceAdapter;
import com.pridalia.imobpay.bean.CityListBean;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.jsonadapter.HttpJsonAdapter;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * 申请信息页面 提交申请人资料
 */
public class ApplyInfo extends BaseActivity implements View.OnClickListener {

	EditText et_name;// 姓名
	EditText et_phone;// 手机号
	EditText et_address;// 地址
	EditText et_msg;// 备注
	TextView tv_pron;// 地区
	ImageView iv_menu_7_arrow;
	Button bt_next;
	String dialogType;
	boolean isNameEntered = false;
	boolean isIDEntered = false;
	boolean isMerchantNameEntered = false;
	boolean isBusinessNumber = false;
	boolean isBusinessAddress = false;

	String name;
	String phone;
	String address;
	String message;
	String province;

	Param pridaliaProposer;// 申请人
	Param qtpaycontactPhone;// 电话
	Param qtpayaddress;// 地址
	Param qtpayremark;// 备注说明

	private String result;// 城市列表Json
	private CityListBean miconlist;// 城市列表
	/**
	 * Top level of the region tree; marealist and mcounlist are replaced by the chosen province's
	 * cities and the chosen city's districts as the user picks.
	 */
	private ArrayList<CityListBean.ProvinceBean> mcitylist = new ArrayList<CityListBean.ProvinceBean>();
	private ArrayList<CityListBean.ProvinceBean.CityBean> marealist = new ArrayList<CityListBean.ProvinceBean.CityBean>();
	private ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean> mcounlist = new ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean>();

	/**
	 * -1 means no pick yet at that level; each is overwritten with the tapped list position in the
	 * dialog's click handler.
	 */
	int propos = -1;
	int areapos = -1;
	int coupos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_apply_info);
		// Must run before any dialog opens, because the province adapter in createDialog reads
		// mcitylist.
		initlistData();
		initView();
		bindData();

        // Runs after the views exist; must run before the first submit, because onClick sets
        // values on the Params created here.
        initQtPatParams();
	}


	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.merchant_Info_add));
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_msg = (EditText) findViewById(R.id.et_msg);
		tv_pron = (TextView) findViewById(R.id.tv_pron);
		iv_menu_7_arrow = (ImageView) findViewById(R.id.iv_menu_7_arrow);
		bt_next = (Button) findViewById(R.id.bt_next);

	}
	
	
	/**
	 * Reads every field into the String fields that onClick then sends, and toasts only the first
	 * failed check. Returns true only when all checks pass; the phone is only checked for being
	 * non-empty. Example: a 6-character region in tv_pron plus a 45-character address gives 51 >
	 * 50 and is rejected, since both are sent joined.
	 */
	public boolean checkInput(){
		boolean isInput =false;
		name = et_name.getText().toString();
		phone = et_phone.getText().toString();
		address = et_address.getText().toString();
		message = et_msg.getText().toString();
		province = tv_pron.getText().toString();
		if("".equals(name)){
			LOG.showToast(this, getResources().getString(R.string.name_cant_null));
		}else if(name.length()<2){
			LOG.showToast(this, getResources().getString(R.string.please_enter_correct_name));
		}else if("".equals(phone)){
			LOG.showToast(this, getResources().getString(R.string.phone_cant_null));
		}else if("".equals(province)){	
			LOG.showToast(this, getResources().getString(R.string.pron_cant_null));
		}else if("".equals(address)){
			LOG.showToast(this, getResources().getString(R.string.address_cant_null));
		}else if((address.length()+province.length()) >50){
			LOG.showToast(this, getResources().getString(R.string.address_is_limit));
		}else{
			isInput  = true;
		}
		return isInput;
	}
	


	@Override
	/**
	 * 配置请求参数
	 */
	public  void initQtPatParams() {
		super.initQtPatParams();
		// The application Param carries the request name; the other four are created with only a
		// key and get their values in onClick.
		pridaliaApplication = new Param("application", "SaveConsignee.Req");
	    pridaliaProposer = new Param("proposer");//申请人
	    qtpaycontactPhone = new Param("contactMobileno");//电话
	    qtpayaddress = new Param("address");//地址
	    qtpayremark = new Param("remark");//说明
	}


	/**
	 * 给请求参数赋值
	 */
	public void setRequest(){
		try {
			// The five Params are appended to the inherited attribute and parameter lists before
			// doRequest is called.
			pridaliaAttributeList.add(pridaliaApplication);
			pridaliaParameterList.add(pridaliaProposer);
			pridaliaParameterList.add(qtpaycontactPhone);
			pridaliaParameterList.add(qtpayaddress);
			pridaliaParameterList.add(qtpayremark);
			doRequest(new onRequestSuccessListener() {
				
				@Override
				public void onTradeSuccess() {
					handler.sendEmptyMessage(After_REQUEST_SUCCESS);
				}
				
				// Failure, other-state and login-anomaly callbacks do nothing here, so the page
				// stays open and keeps its input.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求成功处理
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		LOG.showToast(ApplyInfo.this, "申请提交成功");	
		// Closes the form once the success toast is shown.
		finish();
	}
	
	

	public void bindData() {
		tv_pron.setOnClickListener(this);
		iv_menu_7_arrow.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	/**
	 * The button turns blue only when all five flags are true, and gray otherwise.
	 */
	public void checkButton() {
		if (isNameEntered && isIDEntered && isMerchantNameEntered
				&& isBusinessNumber && isBusinessAddress) {
			
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tv_pron:
			case R.id.iv_menu_7_arrow:
				//点击省市区
				dialogType = "province";
				createDialog();
				break;
			case R.id.bt_next:      //点击下一步提交申请
				if(checkInput()){
					pridaliaProposer.setValue(name);
					qtpaycontactPhone.setValue(phone);
					// The region text is prefixed directly to the street address, which is why
					// checkInput limits their combined length.
					qtpayaddress.setValue(province+address);
                    qtpayremark.setValue(message);
					setRequest();
                }
				break;
			default:break;
		}
	}



	/** 读取城市列表数据源 */
	private void initlistData() {
		result = getFromRaw();
		miconlist = handleInputStream(result);
		mcitylist = (ArrayList<CityListBean.ProvinceBean>) miconlist.getGetCityList();
	}


	/**
	 * 从Raw文件夹中读取所有的城市名称
	 * 
	 * @return
	 */
	public String getFromRaw() {
		// Stays empty if reading fails. The whole resource is read in one read call into a buffer
		// sized by available().
		String result = "";
		try {
			// 通过打开相应的RAW资源，获得输入流
			InputStream in = this.getResources().openRawResource(R.raw.citylist);
			// 得到资源文件的大小
			int lenght = in.available();
			// 建立byte数组
			byte[] buffer = new byte[lenght];
			// 从文件中按字节读取内容，到buffer字节数组中
			in.read(buffer);
			in.close();
			// 返回的数据需要转化成字符串
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 往bean对象里面填充数据
	 *
	 * @param inputString
	 */

	public CityListBean handleInputStream(String inputString) {
		// Stays null when the JSON adapter throws, and null is returned in that case.
		CityListBean mInfojson = null;
		try {
			mInfojson = HttpJsonAdapter.getInstance().get(inputString, CityListBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInfojson;
	}

	/**
	 * Builds a new Dialog on each call. "province" shows provinces, "proarea" shows cities of the
	 * chosen province, and any other value shows districts.
	 */
	public void createDialog() {
		// 实例化一个ListView控件
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getResources().getString(R.string.please_select_a_address));
		if ("province".equals(dialogType)) {
			// 实例化一个适配器
			ProvinceAdapter pAdapter = new ProvinceAdapter(this, mcitylist);
			// 给ListView设置适配器
			lv.setAdapter(pAdapter);
		} else if ("proarea".equals(dialogType)) {
			ProAreaAdapter cAdapter = new ProAreaAdapter(this, marealist);
			// 给ListView设置适配器
			lv.setAdapter(cAdapter);
		} else {
			ProCountryaAdapter cAdapter = new ProCountryaAdapter(this, mcounlist);
			// 给ListView设置适配器
			lv.setAdapter(cAdapter);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if ("province".equals(dialogType)) {
					propos = position;
					dialogType = "proarea";
					dialog.dismiss();
					// marealist is replaced before the dialog reopens, so the next level lists
					// this province's cities.
					marealist = (ArrayList<CityListBean.ProvinceBean.CityBean>) mcitylist.get(propos).getSub();
					createDialog();
				} else if ("proarea".equals(dialogType)) {
					areapos = position;
					// Set even when no district dialog follows; it only matters if createDialog is
					// called again.
					dialogType = "procou";
					dialog.dismiss();
					// Only provinces whose type is 1 go on to districts, and only when the chosen
					// city has any. Otherwise the text ends at the city, e.g. province "A" plus
					// city "B" gives "AB", with no separator.
					if (1 ==mcitylist.get(propos).getType()){
						mcounlist = (ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean>) marealist.get(areapos).getSub();
						if (mcounlist.size() > 0) {
							createDialog();
						} else {
							tv_pron.setText(mcitylist.get(propos).getName() + marealist.get(areapos).getName());
						}
					} else
					tv_pron.setText(mcitylist.get(propos).getName() + marealist.get(areapos).getName());
				} else {
					coupos = position;
					dialog.dismiss();
					// Final level: the province, city and district names are joined into one
					// string in tv_pron.
					tv_pron.setText(mcitylist.get(propos).getName() + marealist.get(areapos).getName()
							+ mcounlist.get(coupos).getName());
				}

			}
		});
		// 选择界面显示
		dialog.setContentView(lv);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.show();
	}

}
