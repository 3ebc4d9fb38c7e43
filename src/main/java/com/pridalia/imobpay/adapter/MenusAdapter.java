/*
 * Fills menu_item grid cells with each MenuInfo's icon resource and link name.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.MenuInfo;

import java.util.ArrayList;

/**
 * 菜单宫格: 图标和名称
 */
public class MenusAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuInfo> menus;

	public MenusAdapter(Context context, ArrayList<MenuInfo> menus) {
		this.context = context;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled cell is passed in; both fields are set on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.iv_menu)).setImageResource(menus.get(position).getIcon());
		((TextView) convertView.findViewById(R.id.tv_menu)).setText(menus.get(position).getLinkname());
		return convertView;
	}
}
