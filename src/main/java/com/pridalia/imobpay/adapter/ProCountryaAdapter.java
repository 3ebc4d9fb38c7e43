/*
 * Lists the ConutryBean entries of a city, one name per plain row.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalia.imobpay.bean.CityListBean;

import java.util.ArrayList;

/**
 * 区县 列表，每行 显示 名称
 */
public class ProCountryaAdapter extends ArrayAdapter<CityListBean.ProvinceBean.CityBean.ConutryBean> {

	public ProCountryaAdapter(Context context, ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1 is a single TextView, so the cast holds; its toString text is
		// replaced with the entry name.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(getItem(position).getName());
		return tv;
	}
}
