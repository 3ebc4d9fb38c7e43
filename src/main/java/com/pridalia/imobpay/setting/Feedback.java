/*
 * Validates a feedback title and content and sends them, with the device model and a fixed notice
 * code, as a ReportProblem.Req request. The submit button is disabled while the request runs.
 * doAfterRequestFailure enables it again, and on success it is enabled, a toast is shown and the
 * activity closes after one second.
 */
package com.pridalia.imobpay.setting;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;

/**
 * 反馈界面
 */
public class Feedback extends BaseActivity {

	private EditText feedbackTitleEt, feedbackContentEt;
	private Button feedbackSubmitbtn;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		// Must run before a submit, because the click handler adds pridaliaApplication, which is
		// assigned in initQtPatParams.
		initQtPatParams();
	}


	private void initView(){
		feedbackTitleEt = (EditText) findViewById(R.id.feedback_title);
		feedbackContentEt = (EditText) findViewById(R.id.feedback_content_edit);
		feedbackSubmitbtn = (Button) findViewById(R.id.feedback_submit_btn);
		setTitleName(getResources().getString(R.string.feedback));

		feedbackSubmitbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed first, so whitespace-only input counts as empty and the
				// 32 and 128 character limits apply to the trimmed text.
				String feedbackTitle = feedbackTitleEt.getText().toString().trim();
				String feedbackContent = feedbackContentEt.getText().toString().trim();
				if(TextUtils.isEmpty(feedbackTitle)){
					LOG.showToast(Feedback.this, "标题不能为空!!");
				}else if(TextUtils.isEmpty(feedbackContent)){
					LOG.showToast(Feedback.this, "内容不能为空!!");
				}else if(feedbackTitle.length() > 32){
					LOG.showToast(Feedback.this, "标题过长!!");
				}else if(feedbackContent.length() > 128){
					LOG.showToast(Feedback.this, "内容过长!!");	
				}
				else{
					// Blocks repeat taps while the request is in flight, so the Params are not
					// queued twice.
					feedbackSubmitbtn.setClickable(false);
					pridaliaAttributeList.add(pridaliaApplication);
					pridaliaParameterList.add(new Param("noticeCode", "0000"));
					pridaliaParameterList.add(new Param("phoneModel", Build.MODEL.trim()));
					pridaliaParameterList.add(new Param("title", feedbackTitle));
					pridaliaParameterList.add(new Param("content", feedbackContent));
					
					doRequest(new onRequestSuccessListener() {
						
						@Override
						public void onTradeSuccess() {
							handler.sendEmptyMessage(After_REQUEST_SUCCESS);
						}
						
						@Override
						public void onTradeFailed() {
							handler.sendEmptyMessage(REQUEST_Failure);
						}
						
						@Override
						public void onOtherState() {
							handler.sendEmptyMessage(Other_status);
						}
						
						@Override
						public void onLoginAnomaly() {
							handler.sendEmptyMessage(Other_status);
						}
					});
				}
			}
		});
	}


	/**
	 * 请求成功处理
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();	
		// Acts only when the application value is still the ReportProblem.Req set in
		// initQtPatParams.
		if(pridaliaApplication.getValue().equals("ReportProblem.Req")){
			feedbackSubmitbtn.setClickable(true);
			LOG.showToast(this, "您的反馈提交成功,我们会及时处理,谢谢");
			// The one-second wait runs on a background thread so the UI stays responsive, and
			// finish is posted back through the handler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}


	/**
	 * 请求失败处理
	 */
	@Override
	protected void doAfterRequestFailure() {
		super.doAfterRequestFailure();	
		// Lets the user retry after a failed request.
		feedbackSubmitbtn.setClickable(true);
	}


	@Override
	/**
	 * 配置请求参数
	 */
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "ReportProblem.Req");
	}
	
}
