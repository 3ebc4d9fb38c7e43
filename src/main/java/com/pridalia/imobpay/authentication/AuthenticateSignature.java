/*
 * Captures a handwritten signature and submits it in two chained requests. The FingerPaintView
 * right button disables itself and starts a worker thread that renders the canvas to a bitmap,
 * adds the hex image and its digest to the shared parameter list, then posts message 1. On the
 * main thread doRequest checks login and bitmap, and initRequest sends UserSignatureUpload.Req.
 * Its success triggers UploadUserInfoRequest, which sends the name and ID number received as
 * extras, stores the returned flags in PridaliaAppData and opens the credentials upload screen
 * that type selects.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.view.FingerPaintView;
import com.ralnonia.swiper.utils.CryptoUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthenticateSignature extends BaseActivity implements View.OnClickListener {
	FingerPaintView fingerpaint;
	Bitmap bitmap;
	/**
	 * Read from the launching intent's extras; realname and idcardnum are used only by the user
	 * info request, and type chooses the screen opened after it.
	 */
	String type, realname, idcardnum;
	ImageView iv_left;
	Intent intent;

	Param pridaliaUserType, pridaliaLongitude, pridaliaLatitude, pridaliaMerchantName, pridaliaCertType, pridaliaEmail,
			pridaliaMerchantAddres;
	/**
	 * Fixed merchant and order values sent with every signature upload.
	 */
	Param pridaliaMerchantId = new Param("merchantId", "0");
	Param pridaliaOrderId = new Param("orderId", "IDSIGN");
	String filltype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_signature);
		type = getIntent().getExtras().getString("type");
		realname = getIntent().getExtras().getString("realname");
		idcardnum = getIntent().getExtras().getString("idcardnum");
		initView();
		initFingerView();
		// Runs after the views exist; the location read here is the one sent with the signature,
		// however long the user takes to sign.
		initQtPatParams();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "UserSignatureUpload.Req");
		pridaliaLongitude = new Param("longitude", PhoneinfoUtils.getLocationInfo(this).longitude + "");
		pridaliaLatitude = new Param("latitude", PhoneinfoUtils.getLocationInfo(this).latitude + "");
	}

	public void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		filltype = getIntent().getStringExtra("filltype");
	}

	public void initFingerView() {
		fingerpaint = (FingerPaintView) findViewById(R.id.fingerpaint);

		// The menu text is the agreement sentence with the app name filled in, the current time,
		// the clear and sign labels, and the two button backgrounds.
		fingerpaint.setMenuText(
				MessageFormat.format(getResources().getString(R.string.agree_agreement),
						getResources().getString(com.ralnonia.swiper.R.string.app_name)),
				getCurrentTime(), getResources().getString(R.string.clear_signature),
				getResources().getString(R.string.sign_an_agreement), R.drawable.bg_anniu_blank,
				R.drawable.bg_anniu_blue);
		fingerpaint.SetLeftClick(new FingerPaintView.FingerPaintClickListener() {

			@Override
			public void onClick(View iv) {
				// Clearing also resets the signed flag, so submit does nothing until the user
				// draws again; with no signature only a toast is shown.
				if (fingerpaint.isSigned()) {
					fingerpaint.clearSign();
					fingerpaint.setSigned(false);
				} else {
					LOG.showToast(AuthenticateSignature.this, "请先签名");
				}
			}
		});
		fingerpaint.SetRightClick(new FingerPaintView.FingerPaintClickListener() {

			@Override
			public void onClick(View iv) {
				if (fingerpaint.isSigned()) {
					showLoadDialog(R.string.loading, true);
					// Submit stays disabled until a request fails (REQUEST_Failure) or nothing can
					// be sent, which blocks duplicate uploads.
					fingerpaint.SetRightClickable(false);
					// Bitmap rendering and hex encoding run off the main thread; mhandler carries
					// control back so that the requests and view changes in doRequest run on the
					// activity's thread.
					new Thread() {
						public void run() {
							fingerpaint.setlockSignature(true);
							bitmap = fingerpaint.SaveAsBitmap();

							// Parameters are added only when the user is logged in and a bitmap
							// was produced; doRequest repeats both checks on the main thread to
							// decide whether to send.
							if (PridaliaAppData.getInstance(AuthenticateSignature.this).isLogin() && bitmap != null) {
								byte[] bitmapBytes = BitmapUntils.getBitmapByte(bitmap);
								// The same bitmap bytes feed both fields: the full image as a hex
								// string, and a digest of it.
								pridaliaParameterList.add(
										new Param("signPicAscii", BitmapUntils.changeBytesToHexString(bitmapBytes)));

								pridaliaParameterList.add(new Param("picSign",
										CryptoUtils.getInstance().EncodeDigest(bitmapBytes)));
							}
							// Posted on every path, so a missing login or bitmap still reaches
							// doRequest, which re-enables submit.
							mhandler.sendEmptyMessage(1);
						}
					}.start();
				}
			}
		});
	}

	public String getCurrentTime() {
		// Gives a 24-hour timestamp of when the view was set up, which goes into the menu text.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return df.format(new Date());
	}

	/**
	 * Sending needs both a login and a captured bitmap; if either is missing, a toast is shown and
	 * submit is enabled again.
	 */
	public void doRequest() {
		if (PridaliaAppData.getInstance(this).isLogin()) {
			if (bitmap != null) {
				initRequest();
			} else {
				LOG.showToast(this, getResources().getString(R.string.sign_save_fail));
				fingerpaint.SetRightClickable(true);
			}
		} else {
			LOG.showToast(this, getResources().getString(R.string.please_login_first));
			fingerpaint.SetRightClickable(true);
		}

	}

	/**
	 * Adds the upload fields to the signature parameters gathered on the worker thread. On
	 * success, After_REQUEST_SUCCESS chains the user info update.
	 */
	public void initRequest() {
		// Location and the fixed merchant and order fields are appended after the signature fields
		// the worker thread added.
		pridaliaApplication = new Param("application", "UserSignatureUpload.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaLongitude);
		pridaliaParameterList.add(pridaliaLatitude);
		pridaliaParameterList.add(pridaliaMerchantId);
		pridaliaParameterList.add(pridaliaOrderId);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Success only posts a message; mhandler then starts the user info request.
				mhandler.sendEmptyMessage(After_REQUEST_SUCCESS);

			}

			@Override
			public void onTradeFailed() {
				mhandler.sendEmptyMessage(REQUEST_Failure);

			}

			@Override
			public void onOtherState() {
				mhandler.sendEmptyMessage(REQUEST_Failure);

			}

			@Override
			public void onLoginAnomaly() {
				mhandler.sendEmptyMessage(REQUEST_Failure);

			}

		});
	}

	public void UploadUserInfoRequest() {
		pridaliaApplication = new Param("application", "UserUpdateInfo.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		// certType, userType and email are fixed values and both merchant fields are empty, so
		// only realName and certPid come from this screen's extras.
		pridaliaParameterList.add(new Param("certType", "01"));
		pridaliaParameterList.add(new Param("userType", "00"));
		pridaliaParameterList.add(new Param("email", "test@163.com"));
		pridaliaParameterList.add(new Param("merchantName", ""));
		pridaliaParameterList.add(new Param("merchantAddres", ""));
		pridaliaParameterList.add(new Param("realName", realname));
		pridaliaParameterList.add(new Param("certPid", idcardnum));
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Stores the name along with the authen flag and user type returned by the server;
				// Authenticate later routes on that flag.
				PridaliaAppData.getInstance(AuthenticateSignature.this).setRealName(realname);
				PridaliaAppData.getInstance(AuthenticateSignature.this).setAuthenFlag(pridaliaResult.getAuthenFlag());
				PridaliaAppData.getInstance(AuthenticateSignature.this).setUserType(pridaliaResult.getUserType());

				Intent intent = null;
				// type geti opens the user credentials upload and shanghu the merchant one, and
				// each receives type and filltype.
				if (type != null && type.equals("geti")) {
					intent = new Intent(AuthenticateSignature.this, UserCredentialsUpload.class);
				} else if (type != null && type.equals("shanghu")) {
					intent = new Intent(AuthenticateSignature.this, MerchantCredentialsUpload.class);
				}
				intent.putExtra("type", type);

				intent.putExtra("filltype", filltype);

				startActivity(intent);
				finish();

			}

			@Override
			public void onTradeFailed() {
				mhandler.sendEmptyMessage(REQUEST_Failure);
			}

			@Override
			public void onOtherState() {
				mhandler.sendEmptyMessage(REQUEST_Failure);
			}

			@Override
			public void onLoginAnomaly() {
				mhandler.sendEmptyMessage(REQUEST_Failure);
			}

		});
	}

	/**
	 * Runs on the activity's thread. 1 sends the signature, After_REQUEST_SUCCESS sends user
	 * info after that succeeds, and REQUEST_Failure re-enables submit after any failure.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				doRequest();
				break;
			case REQUEST_Failure:
				fingerpaint.SetRightClickable(true);
				break;
			case After_REQUEST_SUCCESS:
				UploadUserInfoRequest();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;

		default:
			break;
		}

	}
}
