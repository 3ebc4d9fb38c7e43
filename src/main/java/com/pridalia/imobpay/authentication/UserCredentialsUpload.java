/*
 * Collects three identity photos (the front and back of the ID card and a portrait), uploads each
 * one, and then asks the server for the user's next authentication step. Tapping an image slot
 * saves which slot (1 to 3) is active in preferences and opens a popup. The camera result is
 * downsampled, written to the image cache, and its path saved under a per-slot preference key,
 * which onResume reads back to restore the slot. The next button clears those keys and runs
 * uploadPics on a worker thread, which reports progress to myhandler on the main thread. When all
 * three slots succeed, doRequestPoint sends GetPowerMessage.Req, and doAfterRequestSuccess opens
 * one of two screens depending on the returned FLAG.
 */
package com.pridalia.imobpay.authentication;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppConfig;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step1;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.BussinessInstruction;
import com.pridalia.imobpay.dialog.RyxProcessDialog;
import com.pridalia.imobpay.dialog.SelectPassportPopupWindow;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.UnitTransformUtil;
import com.ralnonia.swiper.utils.CryptoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：上传证件类
 */
public class UserCredentialsUpload extends BaseActivity implements View.OnClickListener {

	/**
	 * Three photo slots and their check marks. A check mark is shown once its slot has a photo,
	 * either restored in onResume or taken in showPicFromCamera.
	 */
	ImageView iv_idcard_a, iv_idcard_b, iv_touxiang,iv_check1,iv_check2,iv_check3;
	TextView tv_tips;
	LinearLayout but_layout, piclayout1;
	Button bt_next, tips_bt;
	File file, cropfile, picfile;
	String picturePath;
	private String picPath;
	/**
	 * Slot being filled: 1 is the ID front, 2 the ID back, 3 the portrait. It is also saved in
	 * preferences because showPicFromCamera reads the saved value, not this field.
	 */
	int selectiv;
	/**
	 * Crop aspect and size used by startPhotoZoom, computed in initView.
	 */
	int picwidth,picheight;
	Param pridaliaImg, pridaliaImgApplyType, pridaliaImgSign;
	/**
	 * Set when a slot has a saved path or a fresh photo. doUploadPics will not start unless all
	 * three are true.
	 */
	boolean hasFisrtPic = false,hasSecondPic = false,hasThirdPic = false;
	/**
	 * Per-slot imgApplyType codes sent with each upload; index i is slot i+1. Its length bounds
	 * every loop over the slots.
	 */
	String[] upindexs = {"01","02","03"};
	/**
	 * Bitmaps that uploadPics encodes and sends; slot 1 uses myBitmap1, and so on.
	 */
	private Bitmap myBitmap1, myBitmap2, myBitmap3;
	SelectPassportPopupWindow menuWindow; // 自定义的弹出框类
	private String imgTempName = "";
	private String imgCardName = "";
	private String imgCardReverseName = "";
	private String imgProfile = "";
	/**
	 * Never reset, so it is kept across attempts: uploadPics skips a slot that is already true,
	 * and pressing next again resends only the failed ones.
	 */
	boolean[] isokflag = new boolean[3];//描述三个文件是否上传成功
	/**
	 * Filled from each response description; isUploadSuccess shows these texts in its failure
	 * toast.
	 */
	String[] infos = {"","",""};//描述三个文件上传失败的原因
	
	
	/**
	 * Request codes matched in onActivityResult; CROP_PHOTO is the code startPhotoZoom launches
	 * the crop with.
	 */
	final int TAKE_PHOTO = 11; // 拍照
	final int PICK_PHOTO = 12; // 选取照片
	final int CROP_PHOTO = 13;
	public RyxProcessDialog ryxProcessDialog;
	
	
	
	
	/**
	 * Runs after the base class reports a successful request. pridaliaApplication is shared by
	 * both request kinds here, so its current value tells whether this answer is for
	 * GetPowerMessage.Req; upload answers are ignored. FLAG "0" opens SeniorCredit2Step1, and any
	 * other value opens SeniorCreditList with FLAG and RMS as extras; either way this screen
	 * finishes. A malformed body only prints the stack trace and leaves the screen open.
	 */
	@Override
    protected void doAfterRequestSuccess() {
        super.doAfterRequestSuccess();
        if (pridaliaApplication.getValue().equals("GetPowerMessage.Req")) {
            String datastring = pridaliaResult.getData();
            try {
                JSONObject jsonObj = new JSONObject(datastring);
                powermsg = JsonUtils.getValueFromJSONObject(jsonObj, "FLAG");
                rmsmsg = JsonUtils.getValueFromJSONObject(jsonObj, "RMS");

                if ("0".equals(powermsg)) {
                    Intent intent = new Intent(this, SeniorCredit2Step1.class);
                    startActivityForResult(intent, 8888);
                    finish();
                } else {
                    startActivity(new Intent(this, SeniorCreditList.class).putExtra("PowerMsg", powermsg)
                            .putExtra("rmsmsg", rmsmsg));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
	
	 /**
	  * Last FLAG and RMS values parsed from the GetPowerMessage.Req response.
	  */
	 private String powermsg;
     private String rmsmsg;
	 /**
	  * Both success and other-state responses send After_REQUEST_SUCCESS to the base handler.
	  * Failure and login anomaly send nothing here.
	  */
	 public void doRequestPoint() {
	        // doUploadPics set isNeedThread to false. It is switched back here because this call
	        // comes from myhandler on the main thread.
	        isNeedThread = true; // 开启子线程
	        // Changing the shared application value is what lets doAfterRequestSuccess recognise
	        // this answer.
	        pridaliaApplication.setValue("GetPowerMessage.Req");
	        pridaliaAttributeList.add(pridaliaApplication);
	        pridaliaParameterList.add(new Param("MergeFlag", "1"));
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
	                handler.sendEmptyMessage(After_REQUEST_SUCCESS);
	            }

	            @Override
	            public void onLoginAnomaly() {
	            }

	        });
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_user_credentials_upload);

		// initView must run before bindData, which attaches listeners to the views it finds.
		// initQtPatParams creates the Params that uploadPics fills.
		initView();
		bindData();
		initQtPatParams();

	}

	public void initView() {
		
		setTitleLeftImage();
        setTitleName(getResources().getString(R.string.upload_documents));
        
		iv_idcard_a = (ImageView) findViewById(R.id.iv_idcard_a);
		iv_idcard_b = (ImageView) findViewById(R.id.iv_idcard_b);
		iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
		
		iv_check1 = (ImageView) findViewById(R.id.iv_check1);
		iv_check2 = (ImageView) findViewById(R.id.iv_check2);
		iv_check3 = (ImageView) findViewById(R.id.iv_check3);
		
		
		tv_tips = (TextView) findViewById(R.id.tv_tips);

		but_layout = (LinearLayout) findViewById(R.id.but_layout);

		bt_next = (Button) findViewById(R.id.bt_next);

		tips_bt = (Button) findViewById(R.id.tips_bt);

		LOG.showLog("屏幕宽度 = " + PhoneinfoUtils.getWindowsWidth(this));
		// Two pictures sit side by side with 40dp of margin. On a 1080px screen where 40dp is
		// 120px, picwidth = (1080-120)/2 = 480 and picheight = 480*65/100 = 312.
		picwidth = (PhoneinfoUtils.getWindowsWidth(this) - UnitTransformUtil
				.dip2px(this, 40.0F)) / 2;//留空间
		picheight = picwidth*65/100;
		LOG.showLog("picwith = " + picwidth);

	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces pridaliaApplication so its value starts as the upload request. The img,
		// imgApplyType and imgSign values are set per slot in uploadPics.
		pridaliaApplication = new Param("application", "UserIdentityPicUpload2.Req");
		pridaliaImg = new Param("img");
		pridaliaImgApplyType = new Param("imgApplyType");
		pridaliaImgSign = new Param("imgSign");
	}
	
	/**
	 * Slot being uploaded. It is written by the worker thread and read by the upload callback and
	 * by myhandler for the progress text.
	 */
	int currentindex = 0;
	int upload_success_index = 0;
	final int START_UPLOADED = 0;
	/**
	 * Per-slot success codes equal currentindex+1, so the message sent for slot index 0 is
	 * FIRST_UPLOADED_SUCCESS, and so on.
	 */
	final int FIRST_UPLOADED_SUCCESS = 1;
	final int SECOND_UPLOADED_SUCCESS = 2;
	final int THRID_UPLOADED_SUCCESS = 3;
	final int UPLOADED_FINISH = 4;
	public void doUploadPics(){
		if (!PridaliaAppData.getInstance(this).isLogin()) { // 未登录时提示先登录
			LOG.showToast(getApplicationContext(), getResources().getString(R.string.please_login_first));
			return;
        }
		// The saved cache paths are cleared before the photo check below, so a screen resumed
		// after this point restores no slots. The bitmaps already in memory are still the ones
		// uploaded.
		PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_image_name", "");
		PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img1", "");
		PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img2", "");
		PreferenceUtil.getInstance(getApplicationContext()).saveString("certificate_img1", "");
		PreferenceUtil.getInstance(getApplicationContext()).saveString("profile_img1", "");
		
		// uploadPics gets its own Thread below, so the base class is told not to start one for
		// these requests.
		isNeedThread = false;//单独开线程
		pridaliaApplication.setValue("UserIdentityPicUpload2.Req");
		
		// All three slots must be filled; if one is missing, a toast is shown and nothing is sent.
		if (!hasFisrtPic || !hasSecondPic || !hasThirdPic) {
			LOG.showToast(UserCredentialsUpload.this,getResources().getString(R.string.please_upload_all_pic));
			return;
		}
		new Thread(){
			public void run() {
				uploadPics();
			};
		}.start();
		
		
	}
	
	/**
	 * Sends each slot not yet marked in isokflag as its own UserIdentityPicUpload2.Req, then posts
	 * UPLOADED_FINISH so myhandler can judge the whole batch. It runs off the main thread and
	 * reaches the UI only through myhandler messages.
	 */
	public void uploadPics(){
		myhandler.sendEmptyMessage(START_UPLOADED);
		for(int i = 0;i< upindexs.length;i++){
			if(isokflag[i])continue;
			currentindex = i;
			// The attribute and parameter lists are filled again for every slot. Each request
			// carries the shared application Param plus the three image Params.
			pridaliaAttributeList.add(pridaliaApplication);
			byte[] imgBytes = null;
			if (i == 0) {
				imgBytes = BitmapUntils.getContent(myBitmap1);
			} else if (i == 1) {
				imgBytes = BitmapUntils.getContent(myBitmap2);
			} else if (i == 2) {
				imgBytes = BitmapUntils.getContent(myBitmap3);
			}
			// imgSign is computed over the same raw bytes that are hex-encoded into img.
			pridaliaImg.setValue(BitmapUntils.bytesToHexString(imgBytes));
			pridaliaImgApplyType.setValue(upindexs[i]);
			pridaliaImgSign.setValue(CryptoUtils.getInstance().EncodeDigest(imgBytes));
			pridaliaParameterList.add(pridaliaImg);
			pridaliaParameterList.add(pridaliaImgApplyType);
			pridaliaParameterList.add(pridaliaImgSign);
			
			doRequest(new onRequestSuccessListener() {
				
				@Override
				public void onTradeSuccess() {
					// Sends 1, 2 or 3, which myhandler turns into the progress text for that slot.
					// Only this path sets the slot's flag, so failures, other states and login
					// anomalies all leave it false.
					myhandler.sendEmptyMessage(currentindex+1);
					isokflag[currentindex] = true;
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
			// The response text is stored for this slot and pridaliaResult is cleared, so the next
			// slot's failure message cannot reuse this one's text.
			if(pridaliaResult!=null){
				infos[currentindex] = pridaliaResult.getRespDesc();
				pridaliaResult = null;
			}
			
		}
		// Posted after every pass over the slots, whether or not any request succeeded.
		myhandler.sendEmptyMessage(UPLOADED_FINISH);
	}

	/**
	 * 页面布局加载完成后执行
	 */
	public void bindData() {
		bt_next.setOnClickListener(this);
		tips_bt.setOnClickListener(this);
		iv_idcard_a.setOnClickListener(this);
		iv_idcard_b.setOnClickListener(this);
		iv_touxiang.setOnClickListener(this);
		// Check marks start hidden; onResume or a new photo makes them visible.
		iv_check1.setVisibility(View.GONE);
		iv_check2.setVisibility(View.GONE);
		iv_check3.setVisibility(View.GONE);
		tv_tips.setOnClickListener(this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When returning from the camera, onActivityResult runs before onResume, so the cache path
		// saved by showPicFromCamera is already stored when onResume reloads the slots.
		switch (requestCode) {
		case TAKE_PHOTO:
			// A cancelled camera leaves the slot as it was.
			if(resultCode == RESULT_OK){
				showPicFromCamera(null);
			}
			break;
		case PICK_PHOTO:
			// A picked image is sent to the crop screen; the CROP_PHOTO result falls to the
			// default branch.
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @param uri
	 *            ：图片的uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a crop with the same aspect as the slots and an output twice their size, e.g.
		// 960x624 for 480x312 slots. The result goes to a file next to the saved picPath: a
		// picPath ending in x.jpg gives xcrop.jpg. That path is also saved as cropPath.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", picwidth);
		intent.putExtra("aspectY", picheight);
		intent.putExtra("outputX", picwidth*2);
		intent.putExtra("outputY", picheight*2);
		// With return-data false, the cropped image is written to the output Uri instead of being
		// returned in the Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true); // 黑边
		intent.putExtra("noFaceDetection", true); // 去除人脸识别
		picPath = PreferenceUtil.getInstance(this).getString("picPath", "");
		cropfile = new File(picPath.toString().replace(".jpg", "crop.jpg"));

		PreferenceUtil.getInstance(this).saveString("cropPath", cropfile.getAbsolutePath());

		intent.putExtra("output", Uri.fromFile(cropfile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * Each image slot saves its number under selectiv before opening the popup, because the camera
	 * result is matched to a slot only through that saved value.
	 */
	@Override
	public void onClick(View v) {
		// 实例化SelectPassportPopupWindow
		menuWindow = new SelectPassportPopupWindow(this, itemsOnClick);
		// menuWindow is rebuilt on every click, and itemsOnClick dismisses the instance stored
		// here.
		switch (v.getId()) {
		case R.id.bt_next:// 下一步
			doUploadPics();
			break;
		case R.id.tips_bt:// 业务指引
			startActivity(new Intent(this, BussinessInstruction.class));
			break;
		case R.id.iv_idcard_a:// 身份证正面
			selectiv = 1;
			PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
			menuWindow.showAtLocation(findViewById(R.id.iv_idcard_a), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_idcard_b:// 身份证反面
			selectiv = 2;
			PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
			menuWindow.showAtLocation(findViewById(R.id.iv_idcard_b), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_touxiang:// 个人头像
			selectiv = 3;
			PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
			menuWindow.showAtLocation(findViewById(R.id.iv_touxiang), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		
		case R.id.tv_tips://温馨提示
			startActivity(new Intent(this,BussinessInstruction.class));
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		LOG.showLog("onDestroy");
		super.onDestroy();
	}

	/* 监听底部提示框点击事件 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Only the take-photo button acts; any other button in the popup just closes it.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				takePic();
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Does nothing when no SD card is available. The photo is written to the external storage root
	 * as /temp_ plus the timestamp plus .jpg. The leading slash is part of the saved name, so
	 * showPicFromCamera can append it directly to the storage directory.
	 */
	public void takePic() {
		// 创建存放照片的文件形式
		if (AsyncImageLoader.avaiableSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddhhmmss");
			imgTempName = "/temp_" + format2.format(new Date()) + ".jpg";
			// The name is saved in preferences because the camera returns only a result code;
			// showPicFromCamera rebuilds the path from it.
			PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_image_name", imgTempName);
			LOG.showLog("imgTempName=" + imgTempName);
			Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgTempName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("scale", true);

			startActivityForResult(intent, TAKE_PHOTO);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing back clears every saved path, so a later visit starts with empty slots.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_image_name", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img1", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img2", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("certificate_img1", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("profile_img1", "");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Photos chosen earlier are restored from the saved cache paths. A non-empty path alone marks
	 * its slot as present, whether or not the image loads. An image that loads later through the
	 * callback also fills the slot's bitmap, which the upload sends.
	 */
	@Override
	protected void onResume() {
		// Slot 1 reads identity_img1, slot 2 identity_img2 and slot 3 profile_img1.
		// certificate_img1 is cleared in this class but never read.
		String identity_img1 = PreferenceUtil.getInstance(getApplicationContext()).getString("identity_img1", "");
		LOG.showLog("identity_img1=" + identity_img1);
		if (!TextUtils.isEmpty(identity_img1)) {
			hasFisrtPic = true;
			iv_check1.setVisibility(View.VISIBLE);//设置见号
			// If loadDrawable returns a bitmap, it is shown at once. The callback covers a later
			// load and ignores a null image.
			myBitmap1 = AsyncImageLoader.loadDrawable(identity_img1, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && iv_idcard_a != null) {
						myBitmap1 = imageDrawable;
						iv_idcard_a.setImageBitmap(imageDrawable);
					}
				}
			});
			if (myBitmap1 != null){
				iv_idcard_a.setImageBitmap(myBitmap1);
			}
		}
		String identity_img2 = PreferenceUtil.getInstance(getApplicationContext()).getString("identity_img2", "");
		LOG.showLog("identity_img2=" + identity_img2);
		if (!TextUtils.isEmpty(identity_img2)) {
			hasSecondPic = true;
			iv_check2.setVisibility(View.VISIBLE);
			myBitmap2 = AsyncImageLoader.loadDrawable(identity_img2, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && iv_idcard_b != null) {
						myBitmap2 = imageDrawable;
						iv_idcard_b.setImageBitmap(imageDrawable);
					}
				}
			});
			if (myBitmap2 != null)
				iv_idcard_b.setImageBitmap(myBitmap2);
		}
		String profile_img = PreferenceUtil.getInstance(getApplicationContext()).getString("profile_img1", "");
		LOG.showLog("profile_img=" + profile_img);
		if (!TextUtils.isEmpty(profile_img)) {
			hasThirdPic = true;
			iv_check3.setVisibility(View.VISIBLE);
			myBitmap3 = AsyncImageLoader.loadDrawable(profile_img, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && iv_touxiang != null) {
						myBitmap3 = imageDrawable;
						iv_touxiang.setImageBitmap(imageDrawable);
					}
				}
			});
			if (myBitmap3 != null)
				iv_touxiang.setImageBitmap(myBitmap3);
		}
		super.onResume();
	}

	/**
	 * 从相机获取图片显示在界面上
	 */
	public void showPicFromCamera(String filePath) {
		// A null or empty argument means the photo came from takePic, whose saved name is appended
		// to the storage directory.
		if (TextUtils.isEmpty(filePath)) {
			// 获取图片路径
			imgTempName = Environment.getExternalStorageDirectory()
					+ PreferenceUtil.getInstance(getApplicationContext()).getString("temp_image_name", "");
		} else {
			imgTempName = filePath;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// 按文件大小计算采样率，每100KB加1，最大为10
		File dF = new File(imgTempName);
		long len = dF.length();
		LOG.showLog("len = " + Long.toString(len));
		// The sample size is the file size in whole 100KB steps. For example, 350,000 bytes gives
		// 3, 1,024,000 bytes or more is capped at 10, and up to 102,400 bytes gives 1.
		if (len > 102400L) {
			int sample = (int) (len / 102400L);
			options.inSampleSize = sample > 10 ? 10 : sample;
			LOG.showLog("sample = " + Integer.toString(sample));
		} else {
			options.inSampleSize = 1;
		}
		LOG.showLog("sample=" + Integer.toString(options.inSampleSize));
		LOG.showLog("imgTempName=" + imgTempName);
		// Read from preferences, where onClick saved it; 1 is used when nothing was saved.
		selectiv = PreferenceUtil.getInstance(getApplicationContext()).getInt("selectiv", 1);
		switch (selectiv) {
		case 1:
			hasFisrtPic = true;
			iv_check1.setVisibility(View.VISIBLE);
			// The old bitmap is recycled before the new one is decoded, so the slot's previous
			// photo is not kept alongside it.
			if (myBitmap1 != null && !myBitmap1.isRecycled()) {
				myBitmap1.recycle();
			}
			myBitmap1 = null;

			System.gc();
			imgCardName = imgTempName;
			myBitmap1 = BitmapFactory.decodeFile(imgCardName, options);
			// The cache name is the file name without its first character, prefixed with IMOB_ and
			// placed under imageCachePath: temp_X.jpg becomes IMOB_emp_X.jpg.
			String[] name = imgCardName.split("/");
			imgCardName = name[name.length - 1];
			imgCardName = "IMOB_" + imgCardName.substring(1, imgCardName.length());
			imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
			// The path is saved before the bitmap is written. onResume later treats any non-empty
			// path as a filled slot.
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img1", imgCardName);
			AsyncImageLoader.savePic(myBitmap1, imgCardName);

			break;
		case 2:
			hasSecondPic = true;
			iv_check2.setVisibility(View.VISIBLE);
			if (myBitmap2 != null && !myBitmap2.isRecycled()) {
				myBitmap2.recycle();
			}
			myBitmap2 = null;
			System.gc();
			imgCardReverseName = imgTempName;
			myBitmap2 = BitmapFactory.decodeFile(imgCardReverseName, options);
			String[] name1 = imgCardReverseName.split("/");
			imgCardReverseName = name1[name1.length - 1];
			imgCardReverseName = "IMOB_" + imgCardReverseName.substring(1, imgCardReverseName.length());
			imgCardReverseName = PridaliaAppConfig.imageCachePath + imgCardReverseName;
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img2", imgCardReverseName);
			AsyncImageLoader.savePic(myBitmap2, imgCardReverseName);
			break;

		case 3:
			hasThirdPic = true;
			iv_check3.setVisibility(View.VISIBLE);
			if (myBitmap3 != null && !myBitmap3.isRecycled()) {
				myBitmap3.recycle();
			}
			myBitmap3 = null;

			System.gc();
			imgProfile = imgTempName;
			// The portrait keeps more detail. By integer division, a sample of 7 becomes 3 and 2
			// becomes 1, while 1 stays 1.
			if (options.inSampleSize > 1) {// 头像的采样率减半
				options.inSampleSize = options.inSampleSize/2;
			}
			myBitmap3 = BitmapFactory.decodeFile(imgProfile, options);
			String[] name2 = imgProfile.split("/");
			imgProfile = name2[name2.length - 1];
			imgProfile = "IMOB_" + imgProfile.substring(1, imgProfile.length());
			imgProfile = PridaliaAppConfig.imageCachePath + imgProfile;
			PreferenceUtil.getInstance(getApplicationContext()).saveString("profile_img1", imgProfile);
			AsyncImageLoader.savePic(myBitmap3, imgProfile);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created during field initialisation, so it runs on the main thread that builds the activity.
	 * This lets it touch the dialog and views on behalf of the worker in uploadPics.
	 */
	private Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_UPLOADED:
				ryxProcessDialog = new RyxProcessDialog(UserCredentialsUpload.this, R.style.mydialog);
				ryxProcessDialog.show();
				ryxProcessDialog.setDialogTitle("证件上传中");
				// On a first attempt currentindex is still 0, so the text reads 0/3; on a retry it
				// holds the last slot tried.
				ryxProcessDialog.setDialogMessage("当前进度"+currentindex+"/3,上传过程中请不要关闭此页面");
				break;
			case FIRST_UPLOADED_SUCCESS:
				ryxProcessDialog.setDialogMessage("当前进度1/3,上传过程中请不要关闭此页面");
				ryxProcessDialog.setTip(FIRST_UPLOADED_SUCCESS, 3);
				break;
			case SECOND_UPLOADED_SUCCESS:
				ryxProcessDialog.setDialogMessage("当前进度2/3,上传过程中请不要关闭此页面");
				ryxProcessDialog.setTip(SECOND_UPLOADED_SUCCESS, 3);
				break;
			case THRID_UPLOADED_SUCCESS:
				ryxProcessDialog.setDialogMessage("当前进度3/3,上传过程中请不要关闭此页面");
				ryxProcessDialog.setTip(THRID_UPLOADED_SUCCESS, 3);
				// Closes the dialog when the third slot succeeds; UPLOADED_FINISH dismisses it
				// again afterwards.
				ryxProcessDialog.dismiss();
				break;
			case UPLOADED_FINISH:
				ryxProcessDialog.dismiss();
				// The authentication flag is set to 2 and the next-step query sent only when all
				// three flags are true. Otherwise isUploadSuccess has already shown the reasons.
				if(isUploadSuccess()){
					PridaliaAppData.getInstance(UserCredentialsUpload.this).setAuthenFlag(2);
				    doRequestPoint();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Builds one line per failed slot, numbered from 1, with the response text stored in infos.
	 * For example, if only index 1 failed, the toast names the second photo with its reason.
	 * Returns true only when all three flags are set.
	 */
	public boolean isUploadSuccess(){
		boolean isallok = true;
		String msginfo = "";
		for(int i = 0;i< upindexs.length;i++){
			if(!isokflag[i]){
				msginfo +="第"+(i+1)+"张照片上传失败，失败原因："+infos[i]+"\r\n";
			}
		}
		if(!isokflag[0]||!isokflag[1]||!isokflag[2]){
			LOG.showToast(this, msginfo);
			isallok = false;
		}
		
		return isallok;
	}
}
