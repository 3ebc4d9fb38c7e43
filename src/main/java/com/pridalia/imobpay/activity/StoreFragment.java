/*
 * Shows the titles of the public pictures and hosts the convenience services menu below them. Each
 * resume asks the hosting activity for PublicPic2, and the reply comes back through send with code
 * 16.
 */
package com.pridalia.imobpay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.convenience.ConvenienceServicesFragment;
import com.pridalia.imobpay.inteface.FragmentListener;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物：公共图片 与 便民服务 菜单
 */
public class StoreFragment extends Fragment {
	/**
	 * Result code for the picture reply; send ignores every other code.
	 */
	final int PUBLICPIC_SUCCESS = 16;
	View view;
	TextView tv_pics;
	Fragment menuFragment;

	public StoreFragment getInstance() {
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.store_fragment, container, false);
		tv_pics = (TextView) view.findViewById(R.id.tv_pics);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 便民服务 菜单 放在 本页 下部；support-v4 r7 没有 子 Fragment，由 Activity 的 FragmentManager 管理
		menuFragment = new ConvenienceServicesFragment();
		// Added through the activity's fragment manager into store_menu, so it is not removed
		// together with this fragment.
		getFragmentManager().beginTransaction().add(R.id.store_menu, menuFragment).commit();
	}

	@Override
	public void onDestroyView() {
		// Removed when only this view goes away, so a later onActivityCreated does not add a
		// second menu. It is skipped while the activity finishes, and commitAllowingStateLoss
		// avoids the exception commit throws once state has been saved.
		if (!getActivity().isFinishing()) {
			getFragmentManager().beginTransaction().remove(menuFragment).commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		((FragmentListener) getActivity()).doDataRequest("PublicPic2");
	}

	/** MainFragmentActivity 把 公共图片 结果 交给 本页：每张 一行 标题 */
	public void send(int what, PridaLiaResult result) {
		if (what != PUBLICPIC_SUCCESS) {
			return;
		}
		try {
			JSONArray pics = new JSONObject(result.getData()).getJSONArray("resultBean");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < pics.length(); i++) {
				sb.append(pics.getJSONObject(i).optString("title")).append("\n");
			}
			// Each title sits on its own line; trim drops the final newline, and an empty list
			// leaves the text empty.
			tv_pics.setText(sb.toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
