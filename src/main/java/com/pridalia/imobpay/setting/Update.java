/*
 * Shows the current version at once, then sends a ClientUpdate.Req request through the request
 * helpers inherited from BaseActivity. When the request succeeds, it appends whether the server's
 * version equals this one.
 */
package com.pridalia.imobpay.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;

import org.json.JSONObject;

import java.text.MessageFormat;

/**
 * 版本更新：向 后台 查询 最新 版本，告知 当前 版本 是否 最新
 */
public class Update extends BaseActivity {
	/** 与 请求 公共参数 version 相同 */
	static final String VERSION = "3.2.2";
	TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_text_page);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.update));
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(MessageFormat.format(getResources().getString(R.string.current_version), VERSION));
		// The request helpers are set up first, then the application attribute is added, then the
		// request is sent. The request goes out with whatever is in the list at that moment.
		initQtPatParams();
		pridaliaApplication = new Param("application", "ClientUpdate.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequestAfterSuccess();
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		try {
			// data must be a JSON object with a "version" key. Any parse failure or missing key is
			// caught below, which leaves only the current-version line on screen.
			String newVersion = new JSONObject(pridaliaResult.getData()).getString("version");
			// The check is an exact string match and does not order versions. "3.2.10" and an
			// older "3.2.1" both report a new version.
			tv_content.append("\n" + (VERSION.equals(newVersion) ? getResources().getString(R.string.is_newest)
					: MessageFormat.format(getResources().getString(R.string.has_new), newVersion)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
