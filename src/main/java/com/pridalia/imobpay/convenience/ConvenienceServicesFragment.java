/*
 * Fragment form of the service grid with a longer menu list. onCreate builds the list and its
 * adapter before any view exists. onCreateView inflates the layout, prepares a DevelopingDialog
 * and then binds the grid to that adapter. A tap builds an intent for the entry's class and
 * branches on the entry's label text: the balance entry gets an extra, the lottery entry shows the
 * dialog instead of launching, and the rest launch directly with request code 8888.
 */
package com.pridalia.imobpay.convenience;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.adapter.MenusAdapter;
import com.pridalia.imobpay.bean.MenuInfo;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_HomePage;
import com.pridalia.imobpay.dialog.DevelopingDialog;

import java.util.ArrayList;

/**
 * 便民服务的界面
 *
 */
public class ConvenienceServicesFragment extends Fragment {
	View view;
	GridView menus;
	MenusAdapter adapter;
	ArrayList<MenuInfo> menulist;
	Intent intent = null;
	Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置菜单
		initMenuList();
		// initMenuList calls getResources and getActivity, which work here because onCreate runs
		// after the fragment is attached to its activity.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.convenience_services_fragment, container, false);
		// The dialog is recreated with each view and is only shown when the lottery entry is
		// tapped; setCancelable lets back dismiss it.
		dialog=new DevelopingDialog(getActivity(), R.style.mydialog);
		dialog.setCancelable(true);
		initListView();
		return view;
	}

	public void initMenuList() {
		// The list is rebuilt from scratch, so a repeated onCreate replaces the entries rather
		// than appending duplicates.
		menulist = new ArrayList<MenuInfo>();
		// 余额查询
		menulist.add(new MenuInfo(R.drawable.menuiv_cardbalance, getResources()
				.getString(R.string.balance_inquiry), Swiper.class));
		// 信用卡还款
		menulist.add(new MenuInfo(R.drawable.menuiv_creditcard, getResources()
				.getString(R.string.credit_card_payments), CreditCardList.class));
		// 手机充值
		menulist.add(new MenuInfo(R.drawable.menuiv_mobilerechargee,
				getResources().getString(R.string.mobile_recharge),
				MobileRecharge.class));
		// 转账汇款
		menulist.add(new MenuInfo(R.drawable.menuiv_transfer, getResources()
				.getString(R.string.transfer_remittance),
				TransferCardList.class));
		// Q币充值
		menulist.add(new MenuInfo(R.drawable.menuiv_qcoin, getResources()
				.getString(R.string.q_currency_recharge), QCoinRecharge.class));
		// 红包、礼品卡
		menulist.add(new MenuInfo(R.drawable.menuiv_redenvelope, getResources()
				.getString(R.string.title_redenvelope), RedEnvelope_Scene_HomePage.class));
		// 流量充值
		menulist.add(new MenuInfo(R.drawable.menuiv_flow, getResources()
				.getString(R.string.flow_recharge), Flow.class));
		// 油卡充值
		menulist.add(new MenuInfo(R.drawable.menuiv_refuel, getResources()
				.getString(R.string.title_refuel_recharge),
				RefuelRecharge.class));
		// 支付宝充值
		menulist.add(new MenuInfo(R.drawable.menuiv_alipay, getResources()
				.getString(R.string.alipay_recharge), Alipay.class));
		// 彩票
		menulist.add(new MenuInfo(R.drawable.menuiv_lottery, getResources()
				.getString(R.string.lottery_ticket), LotteryTicket.class));
		//京东
		menulist.add(new MenuInfo(R.drawable.menuiv_jd,getResources()
				.getString(R.string.jd_currency_recharge),JDRecharge.class));
		//苏宁
		menulist.add(new MenuInfo(R.drawable.menuiv_suning, getResources()
				.getString(R.string.title_suning_recharge),SUNINGRecharge.class));
		//亚马逊
		menulist.add(new MenuInfo(R.drawable.menuiv_amazon, getResources()
				.getString(R.string.title_ymx_recharge),YMXRecharge.class));
		//一号店
		menulist.add(new MenuInfo(R.drawable.menuiv_yhd, getResources()
				.getString(R.string.title_no1_recharge),NO1Recharge.class));
		//盛大游戏
		menulist.add(new MenuInfo(R.drawable.menuiv_shengda, getResources()
				.getString(R.string.title_sd_recharge),SDRecharge.class));
		//搏客
		menulist.add(new MenuInfo(R.drawable.menuiv_boke,getResources()
				.getString(R.string.title_bk_recharge),BKRecharge.class));
		//盛际天成
		menulist.add(new MenuInfo(R.drawable.menuiv_shiji,getResources()
				.getString(R.string.title_sjtc_recharge),SJTCRecharge.class));
		//光宇
		menulist.add(new MenuInfo(R.drawable.menuiv_guangyu,getResources()
				.getString(R.string.title_gy_recharge),GYRecharge.class));
		//完美
		menulist.add(new MenuInfo(R.drawable.menuiv_wanmei,getResources()
				.getString(R.string.title_wm_recharge),WMRecharge.class));
		// The adapter is created here, ahead of the view, so initListView only has to attach it.
		adapter = new MenusAdapter(getActivity(), menulist);
	}

	public void initListView() {
		// This looks up the grid inside the view inflated in onCreateView, so initListView is only
		// valid after that inflation.
		menus = (GridView) view.findViewById(R.id.menus);
		menus.setAdapter(adapter);
		menus.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Long presses are turned off, so only ordinary taps reach the listener below.
		menus.setLongClickable(false);
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The intent is built before the label checks, so one is also built for the
				// lottery entry even though it is never started.
				intent = new Intent(getActivity(),
						menulist.get(position).getLink());
				// Entries are matched by their localized label rather than their position. For
				// example, tapping the first entry compares its label with the balance_inquiry
				// string, finds a match and adds ActionType "balance". Any entry sharing that
				// label would match as well.
				if(getResources().getString(R.string.balance_inquiry)
						.equals(menulist.get(position).getLinkname())){
					intent.putExtra("ActionType", "balance");
				}else {
					if(getResources().getString(R.string.lottery_ticket)
							.equals(menulist.get(position).getLinkname())){
						// Returning here skips startActivityForResult, so the lottery entry only
						// shows the dialog.
						dialog.show();
						return;
					}
				}
				// Because this is called on the fragment, the result returns to the fragment's
				// onActivityResult under request code 8888.
				startActivityForResult(intent, 8888);
			}
		});
	}
}
