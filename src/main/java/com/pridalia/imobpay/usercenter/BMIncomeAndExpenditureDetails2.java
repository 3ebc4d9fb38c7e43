/*
 * Activity that fetches the trade list once on creation and shows each trade as its description,
 * its formatted amount and its date. Parsed trades are kept in tradelist in the same order as the
 * adapter rows, so a tapped position opens FundActivity with that same trade object. The request
 * is built on BaseActivity's shared parameter lists and sent by doRequestAfterSuccess, which leads
 * to doAfterRequestSuccess with the reply.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.TradeDetailInfo;
import com.ralnonia.swiper.utils.MoneyEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 交易明细：点 一条 查看 其 资金动态
 */
public class BMIncomeAndExpenditureDetails2 extends BaseActivity {
	ListView lv_list;
	/**
	 * Filled in reply order alongside the adapter rows, so one list position indexes both.
	 */
	ArrayList<TradeDetailInfo> tradelist = new ArrayList<TradeDetailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_select_list);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.trade_details));
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(BMIncomeAndExpenditureDetails2.this, FundActivity.class).putExtra("detailInfo",
						tradelist.get(position)));
			}
		});
		initQtPatParams();
		// GetTradeList.Req is the only attribute added here, and no extra parameters are sent.
		pridaliaApplication = new Param("application", "GetTradeList.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequestAfterSuccess();
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		try {
			// Expects data to be a JSON object whose resultBean array holds the trades. getString
			// requires each named field, and any parse error is caught below, in which case no
			// adapter is set.
			JSONArray trades = new JSONObject(pridaliaResult.getData()).getJSONArray("resultBean");
			ArrayList<String> rows = new ArrayList<String>();
			for (int i = 0; i < trades.length(); i++) {
				JSONObject trade = trades.getJSONObject(i);
				TradeDetailInfo info = new TradeDetailInfo();
				info.setLocalDate(trade.getString("localDate"));
				info.setLocalLogNo(trade.getString("localLogNo"));
				info.setOrderId(trade.getString("orderId"));
				info.setAmount(trade.getString("amount"));
				info.setDesc(trade.getString("desc"));
				tradelist.add(info);
				// The amount string is decoded by MoneyEncoder for display, while the raw value
				// stays in the TradeDetailInfo passed on to FundActivity.
				rows.add(info.getDesc() + "  " + MoneyEncoder.decodeFormat(info.getAmount()) + "\n"
						+ info.getLocalDate().split("\\|")[0]);
			}
			lv_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
