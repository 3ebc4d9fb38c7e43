/*
 * Captures a photo of the credit card's front and uploads it along with the card number, expiry
 * and card id from the previous step. Tapping the card image launches the camera into a
 * timestamped file on external storage. onActivityResult then decodes it downsampled, saves a copy
 * in the image cache and records that path under "credit_img", which onResume reloads into cc. The
 * next button needs cc, encodes the picture on a worker thread, and lets uploadHandler send the
 * request on the main thread. A successful request opens SeniorCreditSucced, and leaving by the
 * back key or left icon clears the saved image paths.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppConfig;
import com.pridalia.imobpay.authentication.SeniorCreditSucced;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SeniorCredit2Step3 extends BaseActivity{
	ImageView iv_check1;
	ImageView iv_left,iv_idcard_a;
	/**
	 * Current card photo. It is null until a picture is loaded, and a null value blocks the
	 * upload.
	 */
	Bitmap cc;
	Button bt_next;
	final int TAKE_PHOTO = 11;
	private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int
	private int SWIPING_CARD = 50;
	String cardno = "",bankcardid = "",carddate = "";
	String resultSwipeStr = "";
	 
	private String imgTempName = "";//拍照得到的名字以及刷卡保存到本地得到的名字
	private String imgCardName = "";  //图片文件名
	Param qtpayflag;
	Param pridaliaAccountNo;
	TextView tv_scan;
	
	boolean isMoneyEntered = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step23);
		initView();
	}

	public void initView()
	{
		setTitleLeftImage();
        cardno = getIntent().getStringExtra("CARDNO");
        carddate = getIntent().getStringExtra("CARDDATE");
        bankcardid = getIntent().getStringExtra("BankcardId");
        
 		setTitleName(getResources().getString(R.string.senior_creditcard));
 		iv_idcard_a = (ImageView) findViewById(R.id.iv_idcard_a);
 		iv_check1 = (ImageView) findViewById(R.id.iv_check1);
 		// The check mark stays hidden until a picture exists; onResume and showPicFromCamera show
 		// it.
 		iv_check1.setVisibility(View.GONE);
		
 		iv_idcard_a = (ImageView) findViewById(R.id.iv_idcard_a);
 		iv_idcard_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePic();
			}
		});
 		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both keys before finishing stops a later visit from reloading this
				// picture.
				PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_credit_img", "");
				PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img", "");
				finish();
			}
		});
		bt_next=(Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the photo is checked here; the card number and expiry are sent as received.
				if(cc == null)
				{
					LOG.showToast(SeniorCredit2Step3.this, "请先添加信用卡正面照片");
				}
				else
				{
					uploadcardpic();
				}
			}
		});
		
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		qtpayflag = new Param("flag", "01");
		pridaliaAccountNo = new Param("accountNo");
	}
	
	/**
	 * Builds a CheckAdvancedVip.Req request carrying the flag and card number, and a success goes
	 * through the same handler path as the upload. Its params come from initQtPatParams, so
	 * onResume must have run first.
	 */
	public void uploadcardno()
	{
		pridaliaApplication = new Param("application", "CheckAdvancedVip.Req");
		pridaliaAccountNo.setValue(cardno);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}
			
			@Override
			public void onTradeFailed() {
				
			}
			
			@Override
			public void onOtherState() {
				
			}
			
			@Override
			public void onLoginAnomaly() {
				
			}
		});
	}

	public void uploadcardpic()
	{
		// The stored image paths are cleared before sending, so a later resume finds no path to
		// reload.
		PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_credit_img", "");
		PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img", "");
		// Relies on pridaliaAccountNo and qtpayflag having been created by initQtPatParams, which
		// onResume calls.
		pridaliaAccountNo.setValue(cardno);
		pridaliaApplication = new Param("application", "UploadAdvancedVip.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
		// The same expiry text fills both CreditCardDate and CreditCardTime.
		pridaliaParameterList.add(new Param("CreditCardDate", carddate));
		pridaliaParameterList.add(new Param("CreditCardTime", carddate));
		pridaliaParameterList.add(new Param("id", bankcardid));
		pridaliaParameterList.add(new Param("MergeFlag", "1"));
		// Only an exactly empty card id gives addFlag 0. Any other value, null included, gives 1.
		pridaliaParameterList.add(new Param("addFlag", (("".equals(bankcardid)) ? "0" : "1")));
		// The dialog is not cancellable and stays up until uploadHandler receives message 1.
		showLoadDialog("", false);
		// encoding the picture is slow, so it runs off the UI thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both parameters derive from the same getContent85 bytes, one as a CryptoUtils
				// digest and one as a hex string. They are appended before the message is sent, so
				// the request issued on the main thread includes them.
				pridaliaParameterList.add(new Param("picSign", CryptoUtils.getInstance().EncodeDigest(BitmapUntils.getContent85(cc))));
				pridaliaParameterList.add(new Param("signPicAscii", BitmapUntils.changeBytesToHexString(BitmapUntils.getContent85(cc))));
				uploadHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Created during activity construction without an explicit looper, so it binds to the main
	 * thread and doRequest is issued from the UI thread.
	 */
	Handler uploadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1)
			{
				cancleLoadDialog();
				doRequest(new onRequestSuccessListener() {
					
					@Override
					public void onTradeSuccess() {
						handler.sendEmptyMessage(After_REQUEST_SUCCESS);
					}
					
					@Override
					public void onTradeFailed() {
						
					}
					
					@Override
					public void onOtherState() {
						
					}
					
					@Override
					public void onLoginAnomaly() {
						
					}
				});
			}
		}
	};
	
	
	
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Both requests lead to the same screen. pridaliaApplication holds whichever request was
		// built last.
		if(pridaliaApplication.getValue().equals("CheckAdvancedVip.Req"))
		{	
			startActivityForResult(new Intent(this,SeniorCreditSucced.class),8888);
		}
		else if(pridaliaApplication.getValue().equals("UploadAdvancedVip.Req"))
		{
			startActivityForResult(new Intent(this,SeniorCreditSucced.class),8888);
		}
	}
	
    public void takePic()
    {
    	// Without available external storage the tap does nothing.
    	if(AsyncImageLoader.avaiableSdcard())
    	{
	        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
	        // Only the name relative to external storage is saved; showPicFromCamera prepends the
	        // directory again when reading it back.
	        imgTempName = "/temp_" + sDateFormat.format(new Date()) + ".jpg";
			PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_credit_img", (imgTempName));
	        LOG.showLog("imgTempName=" + imgTempName);
	        intent.putExtra( 
	                MediaStore.EXTRA_OUTPUT,
	                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgTempName)));
	        intent.putExtra("scale", true);
	        startActivityForResult(intent, TAKE_PHOTO);
    	}
    }
    
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For RESULT_OK only TAKE_PHOTO is handled. Other request codes, such as 8888 returns from
        // SeniorCreditSucced, are ignored.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case TAKE_PHOTO:
                    showPicFromCamera(null);
                    break;
                default:
                	break;
            }
        }
        else if(resultCode==90)
        {
 			// Result code 90 stores the "result" extra, which assumes the returned intent carries
 			// extras.
 			resultSwipeStr = data.getExtras().getString("result");
 			LogUtil.printInfo(resultSwipeStr);
        }
    }
    
	@Override
	protected void onResume() {
		// Runs after onActivityResult, so a photo just saved there is reloaded here. Each resume
		// also rebuilds the request params as fresh Param objects.
		initQtPatParams();
		final String identity_img1 = PreferenceUtil.getInstance(getApplicationContext()).getString("credit_img","");
		LOG.showLog("identity_img1=" + identity_img1);
		if (!TextUtils.isEmpty(identity_img1)) {
			iv_check1.setVisibility(View.VISIBLE);
			// The bitmap may come back at once or later through the callback, and both paths set
			// the image; the callback also sets cc, so a later load fills the null returned here.
			cc = AsyncImageLoader.loadDrawable(identity_img1,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && iv_idcard_a != null) {
								cc = imageDrawable;
								iv_idcard_a.setImageBitmap(imageDrawable);
							}
						}
					});
			if (cc != null)
				iv_idcard_a.setImageBitmap(cc);
		}
		super.onResume();
	}
    
    public void showPicFromCamera(String imageName){
    	// A null or empty argument reads the temp name saved by takePic and prefixes the external
    	// storage directory. Any other value is used as a full path.
    	if(TextUtils.isEmpty(imageName))
    	{
	       imgTempName = Environment.getExternalStorageDirectory() + PreferenceUtil.getInstance(getApplicationContext()).getString("temp_credit_img", "");
    	}
    	else
    	{
    		imgTempName = imageName;
    	}
        
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		File file = new File(imgTempName);
		long len = file.length();

		// 注意:BitmapFactory.decodeFile(phototempname)其实就是把存储在SD卡上的图片读入内存; 因此需要先将照片保存在SD卡上才可以从SD上读出来。
		LOG.showLog("len = " + Long.toString(len));
		// Files over 100 KiB are downsampled by their size in 100 KiB units, capped at 10. For
		// example, 358,400 bytes gives 3, and 1,500,000 bytes gives 14, which is capped to 10.
		if (len > 100 * 1024) {
			int sampling = (int) (len / (100 * 1024));
			opt.inSampleSize = sampling > 10 ? 10 : sampling;
			LOG.showLog(
					"sample = " + Integer.toString(sampling));
		} else {
			opt.inSampleSize = 1;
		}
		LOG.showLog("sample="
						+ Integer.toString(opt.inSampleSize));
		LOG.showLog("imgTempName=" + imgTempName);

		iv_check1.setVisibility(View.VISIBLE);
		// The old bitmap is recycled before decoding, so its pixels are released before a second
		// full image is held.
		if (cc != null && !cc.isRecycled()) {
			cc.recycle();
		}
		cc = null;
		System.gc();
		imgCardName = imgTempName;
		cc = BitmapFactory.decodeFile(imgCardName, opt);
		// The cache name is the last path segment with its first character dropped and "IMOB_"
		// prepended. For example, "temp_x.jpg" becomes "IMOB_emp_x.jpg", placed under
		// PridaliaAppConfig.imageCachePath.
		String name[] = imgCardName.split("/");
		imgCardName = name[name.length - 1];
		imgCardName = "IMOB_" + imgCardName.substring(1, imgCardName.length());
		imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
		// Recording the cache path lets onResume reload the picture when the screen resumes.
		PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img",imgCardName);
		AsyncImageLoader.savePic(cc, imgCardName);
		iv_idcard_a.setImageBitmap(cc);
    }
    
    /**
     * Saves the current cc under a new timestamped cache name and records it as the credit image,
     * so cc must already hold a bitmap.
     */
    public void showPicFromScan(){
 		iv_check1.setVisibility(View.VISIBLE);
 		imgCardName = imgTempName;
 		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
 		imgCardName = "IMOB_temp_" + sDateFormat.format(new Date()) + ".jpg";
 		imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
 		PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img",imgCardName);
 		AsyncImageLoader.savePic(cc, imgCardName);
 		iv_idcard_a.setImageBitmap(cc);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears both image paths like the left icon does, then normal back handling
		// continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_credit_img", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img", "");
		}
		return super.onKeyDown(keyCode, event);
	}
}
