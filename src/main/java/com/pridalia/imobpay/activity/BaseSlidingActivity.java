/*
 * Screen with a full-width content panel and a right panel that is narrower by a density-scaled
 * leftPadding. Sliding works by changing the content panel's leftMargin in steps from an
 * AsyncTask, so the content moves left to reveal the right panel. Pressing Back while
 * isRightVisible is set slides the content back to margin 0. A WebView in the same layout loads a
 * URL read from preferences.
 */
package com.pridalia.imobpay.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

@SuppressLint("SetJavaScriptEnabled")
public class BaseSlidingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The number of pixels the margin moves per step; its sign sets the direction, and steps are
     * 30 ms apart.
     */
    private static final int speed = 100;// 滑动速度
    private int disPlayWidth;
    private LinearLayout contentLayout, rightLayout;
    private LinearLayout.LayoutParams contentParams, rightLayoutParams;
    WebView webview;
    private String weburl;
    private int leftPadding = 100;
    public boolean isRightVisible = false;
    float scale = 0;

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scales against 240 dpi. For example, 480 dpi gives a scale of 2 and a leftPadding of 200
        // px, while 160 dpi gives 66 px.
        scale = (float) dm.densityDpi / 240;
        leftPadding = (int) (leftPadding * scale);
        initView();
    }

    public void initView() {
        disPlayWidth = getResources().getDisplayMetrics().widthPixels;
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);

        rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);

        contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();

        contentParams.width = disPlayWidth; // contentLayout的宽度=屏幕宽度
        // For example, a 1080 px screen with a 200 px leftPadding gives the right panel a width of
        // 880 px.
        rightLayoutParams.width = disPlayWidth - leftPadding; // 左边预留leftPadding像素，所以rightLayout的宽度
        // 必须去掉leftPadding个像素
        contentParams.leftMargin = 0; // contentLayout的左边距为0

        contentLayout.setLayoutParams(contentParams);

        webview = (WebView) findViewById(R.id.webview);
        WebSettings wSet = webview.getSettings();
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕
        wSet.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LOG.showToast(BaseSlidingActivity.this, description);
            }
        });
        // -----------------------------------------------------------------------
        weburl = PreferenceUtil.getInstance(this).getString("shouKuan.info", "");
        // An empty saved URL leaves the WebView blank.
        if (weburl != null && weburl.length() > 0) {
            webview.loadUrl(weburl);
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
            isRightVisible = false;
            // A positive speed slides the content right until its margin reaches 0.
            new showRightLayoutAsyncTask().execute(speed);
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... dir) {
            // Starting from -880 with a step of 100, the loop publishes -780, -680 and so on down
            // to -80. The next step gives 20, which ends the loop, and the value is clamped to 0.
            int leftMargin = contentParams.leftMargin; // 获得contentLayout当前的左边距
            while (true) {
                leftMargin = leftMargin + dir[0]; // speed<0时向左滑动，反之就是向右滑动
                // The left limit is the negative panel width plus leftPadding, for example -1080 +
                // 200 = -880, so leftPadding pixels of content stay visible.
                if ((dir[0] > 0 && leftMargin >= 0) || (dir[0] < 0 && leftMargin <= -contentParams.width + leftPadding)) { // 到头了，该停止了
                    break;
                }
                // Each intermediate margin is passed to onProgressUpdate, which applies it on the
                // main thread.
                publishProgress(leftMargin);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The last step can overshoot a limit, so the final margin is clamped to 0 or to the
            // left limit.
            if (dir[0] > 0 && leftMargin > 0) {
                leftMargin = 0; // 避免滑过了
            }
            if (dir[0] < 0 && leftMargin < -contentParams.width + leftPadding) {
                leftMargin = -contentParams.width + leftPadding;
            }
            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin) {
            super.onProgressUpdate(leftMargin);
            // Layout parameters are only changed here and in onPostExecute, both of which run on
            // the main thread.
            contentParams.leftMargin = leftMargin[0];
            contentLayout.setLayoutParams(contentParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin) {
            super.onPostExecute(leftMargin);
            // Applies the clamped final margin, which the loop itself never publishes.
            contentParams.leftMargin = leftMargin;
            contentLayout.setLayoutParams(contentParams);
        }

    }

}
