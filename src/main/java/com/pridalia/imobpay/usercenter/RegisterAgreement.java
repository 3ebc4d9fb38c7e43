/*
 * Shows the service agreement in a progress web view with JavaScript enabled. The page URL comes
 * from the "UserRegist.Login" preference, and any load error is shown as a toast.
 */
package com.pridalia.imobpay.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.view.ProgressWebView;

import java.text.MessageFormat;

public class RegisterAgreement extends BaseActivity {
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_progresswebview);
		setTitleLeftImage();
		// MessageFormat inserts the app name into the agreement title string.
		setTitleName(MessageFormat.format(getResources().getString(R.string.service_agreement), getResources().getString(com.ralnonia.swiper.R.string.app_name)));
		ProgressWebView webview = (ProgressWebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings(); 
        // SINGLE_COLUMN lays the page content out in a single column.
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() { // 捕获错误信息
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The error description is shown as a toast.
				LOG.showToast(RegisterAgreement.this,description);
			}
		});
		String url = PreferenceUtil.getInstance(this).getString("UserRegist.Login", "");
		// If the preference is unset, its empty default means no page is loaded.
		if(url.length()>0)
		webview.loadUrl(url);
	}
}
