/*
 * Activity listing the notices stored for the current user. readNotices uses the session mobile
 * number to build both the unread-counter key and the file name, resets the counter to zero and
 * deserializes the list. MsgAdapter then reads that list back to front, so the last stored notice
 * appears at the top.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * 消息中心：登录时保存的公告，最新的在前
 */
public class Information extends BaseActivity {
	ArrayList<MsgInfo> noticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.message_center));
		noticeList = readNotices(this);
		// An empty list, including one that results from a failed read, shows the empty-state
		// view, while the adapter reports zero rows.
		if (noticeList.size() == 0) {
			findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
		}
		((ListView) findViewById(R.id.lv_msg)).setAdapter(new MsgAdapter());
	}

	/** 读取 当前 用户 的 公告，并 清零 未读 条数 */
	@SuppressWarnings("unchecked")
	public static ArrayList<MsgInfo> readNotices(Context ctx) {
		String mobileNo = PridaliaAppData.getInstance(ctx).getMobileNo();
		// The counter is cleared before the file is read, so it ends at zero even when reading
		// fails.
		PreferenceUtil.getInstance(ctx).saveInt("unreadNoticeNumber_" + mobileNo, 0);
		ArrayList<MsgInfo> list = new ArrayList<MsgInfo>();
		try {
			// Expects a serialized ArrayList of MsgInfo in the app's private file named after the
			// mobile number. A missing file, a different stored class or any read error falls
			// through to the empty list.
			ObjectInputStream in = new ObjectInputStream(ctx.openFileInput("notice_" + mobileNo + ".obj"));
			list = (ArrayList<MsgInfo>) in.readObject();
			in.close();
		} catch (Exception e) {
			// 没有 保存过 公告
		}
		return list;
	}

	class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Reverse index: with three notices, position 0 returns the element at index 2, and
			// position 2 returns index 0.
			return noticeList.get(noticeList.size() - 1 - position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Information.this).inflate(R.layout.information_item, parent, false);
			MsgInfo msg = (MsgInfo) getItem(position);
			((TextView) view.findViewById(R.id.tv_msgtitle)).setText(msg.getTitle());
			((TextView) view.findViewById(R.id.tv_msgtime)).setText(msg.getTime());
			((TextView) view.findViewById(R.id.tv_msgcontent)).setText(msg.getContent());
			return view;
		}
	}
}
