/*
 * Lists ProvinceInfo items, one province name per plain row.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalia.imobpay.bean.ProvinceInfo;

import java.util.ArrayList;

/**
 * 省 列表，每行 显示 名称
 */
public class ProvinceInfoAdapter extends ArrayAdapter<ProvinceInfo> {

	public ProvinceInfoAdapter(Context context, ArrayList<ProvinceInfo> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class fills the TextView from toString; the text is then replaced with
		// getProvinceName.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(getItem(position).getProvinceName());
		return tv;
	}
}
