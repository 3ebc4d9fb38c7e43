/*
 * Shows a grid of service entries, each pairing an icon, a label and an activity class, and opens
 * the chosen entry's activity for a result. onCreate sets the layout, then initView locates the
 * grid, then initData fills the list, attaches the adapter and installs the click listener. The
 * order matters because initData uses the grid that initView found.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.MenusAdapter;
import com.pridalia.imobpay.bean.MenuInfo;

import java.util.ArrayList;

/**
 * 便民服务的界面
 *
 */
public class ConvenienceServices extends BaseActivity {

    GridView menus;
    MenusAdapter adapter;
    /**
     * The order of additions here sets each entry's grid position, and the click handler relies on
     * position 0 being the balance entry.
     */
    ArrayList<MenuInfo> menulist = new ArrayList<MenuInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convenience_services);
        // initView must come before initData, because initData calls methods on menus, which is
        // still null until initView assigns it.
        initView();
        initData();
    }

    public void initView() {
        // 设置标题和左侧图标
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.convenience_services));
        menus = (GridView) findViewById(R.id.menus);
    }

    public void initData() {
        // 设置菜单属性和标题

        // 余额查询
        menulist.add(new MenuInfo(R.drawable.menu_balance, getResources().getString(R.string.balance_inquiry), Swiper.class));
        // 信用卡还款
        menulist.add(new MenuInfo(R.drawable.menu_creditcard, getResources().getString(R.string.credit_card_payments), CreditCardList.class));
        // 手机充值
        menulist.add(new MenuInfo(R.drawable.menu_mobilerechargee, getResources().getString(R.string.mobile_recharge), MobileRecharge.class));
        // 转账汇款
        menulist.add(new MenuInfo(R.drawable.menu_transfer, getResources().getString(R.string.transfer_remittance), TransferCardList.class));
        //支付宝充值
        menulist.add(new MenuInfo(R.drawable.menu_alipay, getResources().getString(R.string.alipay_recharge), Alipay.class));

        adapter = new MenusAdapter(ConvenienceServices.this, menulist);
        menus.setAdapter(adapter);
        // A transparent selector removes the default pressed highlight behind grid cells.
        menus.setSelector(new ColorDrawable(Color.TRANSPARENT));

        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ConvenienceServices.this,
                        menulist.get(position).getLink());
                // The entry is matched by index rather than by label, so moving the balance entry
                // away from the front of the list would attach the extra to whichever entry is
                // first.
                if (position == 0) {
                    intent.putExtra("ActionType", "balance");
                }
                // The result of every launched entry comes back under the same request code, 8888.
                startActivityForResult(intent, 8888);
            }
        });

    }

}
