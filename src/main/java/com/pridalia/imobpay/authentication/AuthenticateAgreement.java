/*
 * Shows a certification agreement page in a WebView and then moves on to the signature screen. The
 * type extra selects which stored URL is loaded. The next button forwards every incoming extra,
 * plus filltype and type, to AuthenticateSignature and then closes this screen.
 */
package com.pridalia.imobpay.authentication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

/**
 * Needed because bindData turns on JavaScript in the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AuthenticateAgreement extends BaseActivity implements View.OnClickListener {

	WebView webview;
	Button bt_next;
	String type;
	String filltype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_agreement);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.authentication_protocol));
		bindData();
	}

	public void bindData() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error only shows its description as a toast; nothing is retried.
				LOG.showToast(AuthenticateAgreement.this, description);

			};

		});
		filltype = getIntent().getStringExtra("filltype");
		type = getIntent().getExtras().getString("type");
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		String weburl = "";
		// Any type other than geti, including null, loads the merchant URL; a missing key gives an
		// empty URL.
		if (type != null && "geti".equals(type)) {
			weburl = PreferenceUtil.getInstance(this).getString("signPerson.info", "");

		} else {
			weburl = PreferenceUtil.getInstance(this).getString("signmerchant.info", "");
		}
		webview.loadUrl(weburl);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_next:
			if (type != null && "geti".equals(type)) {
				intent = new Intent(this, AuthenticateSignature.class);

				intent.putExtra("filltype", filltype);
				// Copies all incoming extras onto the new intent; type is put after this call, so
				// it replaces any incoming value.
				intent.putExtras(getIntent());

				intent.putExtra("type", "geti");
				startActivity(intent);
				finish();
			} else if (type != null && "shanghu".equals(type)) {
				intent = new Intent(this, AuthenticateSignature.class);
				intent.putExtra("filltype", filltype);
				intent.putExtras(getIntent());
				intent.putExtra("type", "shanghu");
				startActivity(intent);
				finish();
			} else {
				// Reached when type is neither geti nor shanghu; the screen stays open.
				LOG.showToast(getApplicationContext(), getResources().getString(R.string.parameter_error));
			}

			break;

		default:
			break;
		}

	}
}
