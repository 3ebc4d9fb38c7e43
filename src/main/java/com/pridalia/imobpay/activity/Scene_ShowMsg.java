/*
 * Shows the last notice returned by Information.readNotices, with its title, time and content, and
 * closes with a slide-down animation.
 */
package com.pridalia.imobpay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.usercenter.Information;

import java.util.ArrayList;

/**
 * 有 未读 公告 时 由 主页 弹出：显示 最新 一条
 */
public class Scene_ShowMsg extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_showmsg);
		ArrayList<MsgInfo> noticeList = Information.readNotices(this);
		// With no notices the three views keep their layout text.
		if (noticeList.size() > 0) {
			MsgInfo msg = noticeList.get(noticeList.size() - 1);
			((TextView) findViewById(R.id.tv_msgtitle)).setText(msg.getTitle());
			((TextView) findViewById(R.id.tv_msgtime)).setText(msg.getTime());
			((TextView) findViewById(R.id.tv_msgcontent)).setText(msg.getContent());
		}
		findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing uses these animations instead of the
				// default ones.
				overridePendingTransition(R.anim.push_down_in, R.anim.push_bottom_out);
			}
		});
	}
}
