/*
 * Runs one card transaction on a Bluetooth card reader. It is a payment for the "orderinfo" extra,
 * or a balance query when ActionType is "balance". The reader's callbacks post messages to
 * swiperHandler, and each message starts the next step. The steps go from connecting, to reading
 * the KSN, swiping, sending the card data, and for IC cards writing issuer data back. Reader calls
 * run on new threads, and status text goes through the handler. The reader's address and type are
 * saved in preferences so later launches connect directly.
 */
package com.pridalia.imobpay.convenience;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.dralelor.bluesearch.adapter.BlueToothSearchCommonAdapter;
import com.dralelor.bluesearch.listener.BlueToothSearchListener;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.ralnonia.swiper.IRyxSwiperListener;
import com.ralnonia.swiper.RyxSwiper;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.utils.MoneyEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷卡: 找到刷卡器 (记住的那台, 或按 RyxSwiperCode 的名称前缀搜索蓝牙), 连接, 读KSN, 刷卡,
 * 卡片数据送后台 (订单支付 JFPalCardPaySett.Req, 余额查询 BankCardBalance.Req), IC卡把发卡行数据写回卡片,
 * 然后打开支付成功页或显示余额
 */
public class Swiper extends BaseActivity implements IRyxSwiperListener {

	/**
	 * Message codes for swiperHandler; each one is posted when the step it names has finished.
	 */
	final int SHOW_STATUS = 1, CONNECTED = 2, KSN_READ = 3, CARD_READ = 4, WRITE_BACK = 5;

	TextView tv_status, tv_amount;
	OrderInfo orderinfo;
	boolean isBalance;
	RyxSwiper ryxSwiper;
	BlueToothSearchCommonAdapter searchAdapter;
	/**
	 * Empty until the reader reports them. cardNo is only a fallback for when the swipe data has
	 * no card_no.
	 */
	String ksn = "", cardNo = "";
	Map<String, Object> cardData;
	/**
	 * Issuer data from the payment response. When it is not empty, the card gets a write-back and
	 * PaymentSuccessful gets the showunplugin extra.
	 */
	String field55 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_swiper);
		setTitleLeftImage();
		isBalance = "balance".equals(getIntent().getStringExtra("ActionType"));
		orderinfo = (OrderInfo) getIntent().getSerializableExtra("orderinfo");
		setTitleName(getResources().getString(isBalance ? R.string.balance_inquiry : R.string.swiper_card));
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		// A balance query has no order, so the amount is shown only when one was passed. Payment
		// mode needs the order, because startSwiper and sendCardData read it.
		if (orderinfo != null) {
			tv_amount.setText(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()));
		}
		String mac = PreferenceUtil.getInstance(this).getString("swiper_mac", "");
		if (TextUtils.isEmpty(mac)) {
			searchSwiper();
		} else {
			connectSwiper(PreferenceUtil.getInstance(this).getInt("swiper_type", 0), mac);
		}
	}

	/** 搜索蓝牙刷卡器, 用第一台名称前缀相符的设备 */
	public void searchSwiper() {
		showStatus("正在搜索刷卡器...");
		searchAdapter = new BlueToothSearchCommonAdapter(this, new BlueToothSearchListener() {
			@Override
			public void discoverOneDevice(BluetoothDevice device) {
				for (int i = 0; i < RyxSwiperCode.deviceStartNames.length; i++) {
					// The ryxSwiper null check ignores devices found after a match has begun
					// connecting. Prefixes are tried in deviceStartNames order, and the type at
					// the same index of deviceblueTyes is saved with the address.
					if (ryxSwiper == null && device.getName() != null && device.getName().startsWith(RyxSwiperCode.deviceStartNames[i])) {
						searchAdapter.stopBlueToothsearch();
						PreferenceUtil.getInstance(Swiper.this).saveString("swiper_mac", device.getAddress());
						PreferenceUtil.getInstance(Swiper.this).saveInt("swiper_type", RyxSwiperCode.deviceblueTyes[i]);
						connectSwiper(RyxSwiperCode.deviceblueTyes[i], device.getAddress());
						return;
					}
				}
			}

			@Override
			public void searchStateListener(int stateflag, String message) {
				showStatus(message);
			}
		});
		searchAdapter.searchBlueDevs(RyxSwiperCode.deviceStartNames);
	}

	public void connectSwiper(final int type, final String mac) {
		showStatus("正在连接刷卡器...");
		// The reader reports to this activity through IRyxSwiperListener. The connect call runs on
		// a new thread so this method returns at once.
		ryxSwiper = new RyxSwiper(this, type, this);
		new Thread() {
			public void run() {
				ryxSwiper.connectSwiper(mac);
			}
		}.start();
	}

	private void showStatus(String text) {
		// Callbacks arrive on the reader's threads, so the text goes through swiperHandler. That
		// handler was created with the activity, on its thread, and only there is tv_status
		// changed.
		Message msg = swiperHandler.obtainMessage(SHOW_STATUS, text);
		swiperHandler.sendMessage(msg);
	}

	@Override
	public void onswiperResult(int code, Map<String, Object> data) {
		switch (code) {
		case RyxSwiperCode.ACTION_BLUETOOTH_CONNECT_SUCCESS:
			swiperHandler.sendEmptyMessage(CONNECTED);
			break;
		case RyxSwiperCode.ACTION_GETKSN_SUCCESS:
			ksn = String.valueOf(data.get("dev_ksn"));
			swiperHandler.sendEmptyMessage(KSN_READ);
			break;
		case RyxSwiperCode.ACTION_GETCARDNO_SUCCESS:
			// Stored without posting a message; the swipe result that follows decides when card
			// data is sent.
			cardNo = String.valueOf(data.get("card_no"));
			break;
		case RyxSwiperCode.ACTION_SWIPER_SUCCESS:
		case RyxSwiperCode.ACTION_SWIPER_SUCCESS_WITHPIN:
			// Plain swipes and PIN swipes both hand their data map to the handler, which keeps it
			// in cardData before sending.
			swiperHandler.sendMessage(swiperHandler.obtainMessage(CARD_READ, data));
			break;
		case RyxSwiperCode.ACTION_SWIPER_WAITTING_SWIPERCARD:
			showStatus("请刷卡或插入IC卡");
			break;
		case RyxSwiperCode.ACTION_SWIPE_IC_READING:
			showStatus("正在读IC卡，请勿拔卡");
			break;
		case RyxSwiperCode.ACTION_BLUETOOTH_CONNECT_FAIL:
			// Clearing the saved address makes the next launch search again instead of retrying
			// the same device.
			PreferenceUtil.getInstance(this).saveString("swiper_mac", "");
			showStatus("刷卡器连接失败");
			break;
		case RyxSwiperCode.ACTION_GETKSN_FAIL:
			showStatus("读取刷卡器信息失败");
			break;
		case RyxSwiperCode.ACTION_SWIPER_TIMEOUT:
			showStatus("刷卡超时");
			break;
		case RyxSwiperCode.ACION_SWIPER_DEMOTIONTRADE:
			showStatus(String.valueOf(data.get("demotionTrade")));
			break;
		case RyxSwiperCode.ACION_SWIPER_COMMON_ERROR:
			showStatus(String.valueOf(data.get("msg")));
			break;
		case RyxSwiperCode.ACTION_SWIPER_FAIL:
		case RyxSwiperCode.ACTION_SWIPE_REDO_ERROR:
			showStatus("刷卡失败，请重新刷卡");
			break;
		}
	}

	@Override
	public void ondownloadResult(int code, Map<String, Object> data) {
	}

	@Override
	public void onWriteResult(int code, Map<String, Object> data) {
		// The reader's result value travels as the message object; WRITE_BACK decides on it.
		swiperHandler.sendMessage(swiperHandler.obtainMessage(WRITE_BACK, data.get("result")));
	}

	/** 刷卡: 余额查询金额为零, 订单用订单号和实付金额 (分, 12位) */
	public void startSwiper() {
		showStatus("请刷卡或插入IC卡");
		final Map<String, Object> map = new HashMap<String, Object>();
		if (isBalance) {
			map.put("buss_type", "BankCardBalance");
			map.put("order_id", "0000000000000000");
			map.put("amount", "000000000000");
		} else {
			map.put("buss_type", "Pay");
			map.put("order_id", orderinfo.getOrderId());
			map.put("amount", MoneyEncoder.encodeForSwiper(orderinfo.getRealAmt()));
		}
		new Thread() {
			public void run() {
				// The swipe runs on its own thread, and its outcome returns through
				// onswiperResult.
				ryxSwiper.swiperCard(map);
			}
		}.start();
	}

	/** 卡片数据送后台 */
	@SuppressWarnings("unchecked")
	public void sendCardData() {
		showStatus("正在处理，请稍候...");
		initQtPatParams();
		if (isBalance) {
			pridaliaApplication = new Param("application", "BankCardBalance.Req");
		} else {
			pridaliaApplication = new Param("application", "JFPalCardPaySett.Req");
			// 支付沿用下单时的流水号
			pridaliaTransLogNo.setValue(orderinfo.getTransLogNo());
			pridaliaParameterList.add(new Param("orderId", orderinfo.getOrderId()));
			pridaliaParameterList.add(new Param("orderAmt", orderinfo.getRealAmt()));
		}
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("ksn", ksn));
		// Prefers card_no from the swipe data and falls back to the number from
		// ACTION_GETCARDNO_SUCCESS. Missing IC keys become empty strings, but a missing card_info
		// or card_type becomes the text "null" through String.valueOf.
		pridaliaParameterList.add(new Param("cardNo", cardData.get("card_no") == null ? cardNo : String.valueOf(cardData.get("card_no"))));
		pridaliaParameterList.add(new Param("cardInfo", String.valueOf(cardData.get("card_info"))));
		pridaliaParameterList.add(new Param("cardType", String.valueOf(cardData.get("card_type"))));
		pridaliaParameterList.add(new Param("icData", cardData.get("ic_data") == null ? "" : String.valueOf(cardData.get("ic_data"))));
		pridaliaParameterList.add(new Param("icSerNum", cardData.get("icsernum") == null ? "" : String.valueOf(cardData.get("icsernum"))));
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Success goes to the inherited handler as After_REQUEST_SUCCESS. Any other state
				// shows the server's response description as the status.
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onOtherState() {
				showStatus(pridaliaResult.getRespDesc());
			}

			@Override
			public void onLoginAnomaly() {
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		// A balance query shows the available amount and releases the reader; no success page
		// follows.
		if (isBalance) {
			showStatus("卡内余额：" + MoneyEncoder.decodeFormat(pridaliaResult.getAvailableAmt()));
			ryxSwiper.disconnectSwiper();
			return;
		}
		try {
			field55 = JsonUtils.getValueFromJSONObject(new JSONObject(pridaliaResult.getData()), "field55");
		} catch (JSONException e) {
			// A response that is not valid JSON counts as having no issuer data, so the payment
			// goes straight to the success page.
			field55 = "";
		}
		if (TextUtils.isEmpty(field55)) {
			paySuccess();
		} else {
			// IC卡: 发卡行数据写回卡片, 结果回来后再打开支付成功页
			ryxSwiper.icWriteBack("00", field55);
		}
	}

	/** 交易完成, 释放刷卡器后打开支付成功页 */
	private void paySuccess() {
		// Disconnects before the next page opens; onDestroy disconnects again when this activity
		// is destroyed.
		ryxSwiper.disconnectSwiper();
		Intent intent = new Intent(this, PaymentSuccessful.class);
		if (!TextUtils.isEmpty(field55)) {
			intent.putExtra("showunplugin", "show");
		}
		startActivityForResult(intent, 8888);
	}

	private Handler swiperHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STATUS:
				tv_status.setText((String) msg.obj);
				break;
			case CONNECTED:
				showStatus("正在读取刷卡器信息...");
				// Reading the KSN is a reader call, so it runs on a new thread, and its result
				// comes back as KSN_READ.
				new Thread() {
					public void run() {
						ryxSwiper.getKsn();
					}
				}.start();
				break;
			case KSN_READ:
				startSwiper();
				break;
			case CARD_READ:
				cardData = (Map<String, Object>) msg.obj;
				sendCardData();
				break;
			case WRITE_BACK:
				// Only an Integer equal to 1 counts as success. A String "1" or any other value
				// shows the failure, and the reader stays connected.
				if (Integer.valueOf(1).equals(msg.obj)) {
					paySuccess();
				} else {
					LOG.showToast(Swiper.this, "IC卡写回失败");
					showStatus("IC卡写回失败");
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付成功页返回后整个支付流程结束
		if (resultCode == 8885) {
			setResult(8886);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Either one may be null if the activity ends before searching or connecting began, so
		// each is released only when it is set.
		if (searchAdapter != null) {
			searchAdapter.releaseResoure();
		}
		if (ryxSwiper != null) {
			ryxSwiper.disconnectSwiper();
		}
		super.onDestroy();
	}
}
