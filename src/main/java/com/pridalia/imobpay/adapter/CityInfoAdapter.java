/*
 * Lists CityInfo items, one name per plain one-line row.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalia.imobpay.bean.CityInfo;

import java.util.ArrayList;

/**
 * 城市 列表，每行 显示 名称
 */
public class CityInfoAdapter extends ArrayAdapter<CityInfo> {

	public CityInfoAdapter(Context context, ArrayList<CityInfo> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates simple_list_item_1 and fills it from toString; the text is then
		// replaced with the city name.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(getItem(position).getCityName());
		return tv;
	}
}
