/*
 * Base screen that builds, sends and answers XML requests to one configured host, and records a
 * rough device position. Callers run initQtPatParams, set pridaliaApplication and any extra
 * entries in pridaliaParameterList, then call doRequest. doRequest checks the network and may show
 * the loading dialog, then runs doRequestWithOutThread on a new thread or directly. That method
 * fills the shared Param fields from app data and the crypto utilities, posts the XML, parses the
 * reply and picks one listener callback by response code. It also posts messages to handler, which
 * toasts, dismisses the dialog and runs the subclass hooks.
 */
package com.pridalia.imobpay.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.net.HttpsUtils;
import com.pridalia.imobpay.net.XmlParse;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.Login;
import com.pridalia.imobpay.widget.custcomdialog.Custom9LoadDialogBuilder;
import com.pridalia.imobpay.widget.custcomdialog.Effectstype;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Activity基类 子 任何 Activity类 都 需要 继承 此类
 **/
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class BaseActivity extends FragmentActivity implements AMapLocationListener {
    /** 请求 成功 */
    public static final int REQUEST_SUCCESS = 81;
    /** 请求 失败 --子 类 重写 doAfterRequestFailure */
    public static final int REQUEST_Failure = 82;
    /** 请求 成功 后 --重写 doAfterRequestSuccess */
    public static final int After_REQUEST_SUCCESS = 83;
    /**
     * When received, TOAST_MSG shows the bundle's toastmsg and dismisses the dialog without
     * running any hook; Other_status runs doAfterRequestFailure and then dismisses the dialog.
     */
    public static final int TOAST_MSG = 84;
    public static final int Other_status = 85;

    /** 联网 等 耗时 操作 是否 需要 子线程 的 标记 */
    protected boolean isNeedThread = true;
    protected ProgressDialog progressDialog;
    /**
     * Replaced by a new builder on each showLoadDialog; cancleLoadDialog only dismisses it and
     * keeps the reference.
     */
    private Custom9LoadDialogBuilder loadDialog;
    /** 公用 请求 参数 集合 */
    protected Param pridaliaApplication, pridaliaMobileNO, pridaliaTransDate, pridaliaTransTime, pridaliaTransLogNo, pridaliaToken,
            pridaliaCustomerId, pridaliaPhone, qtpayblongitude, qtpayblatitude, pridaliaSign;
    /**
     * After a request is assembled, the attribute list holds the public attributes, then token,
     * customerId and phone. The parameter list holds the caller's entries, then mobileNo,
     * transDate, transTime, transLogNo and sign.
     */
    protected ArrayList<Param> pridaliaAttributeList, pridaliaParameterList;
    /**
     * Overwritten by every doRequest, so two requests running at once report to whichever listener
     * was stored last.
     */
    protected onRequestSuccessListener netRequestlistener;
    /**
     * Holds the last parsed reply, so doAfterRequestSuccess and the listener callbacks can read
     * respCode, respDesc and other fields.
     */
    protected PridaLiaResult pridaliaResult;
    protected TextView tv_title, tv_right;
    protected ImageView iv_left, iv_right;
    /** 处理 请求 结果 的 消息 */
    public Handler handler = new Handler() {
        // The Handler is built while the activity is constructed, so these cases run on the main
        // thread even when a worker thread posts them. REQUEST_SUCCESS has no case here, so
        // sending it does nothing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_Failure:
                    cancleLoadDialog(); // 请求 失败 隐藏 加载框
                    // Messages sent with sendEmptyMessage carry no toastmsg, so the
                    // network_anomaly text is shown instead.
                    String toastmsg = msg.getData().getString("toastmsg",
                            getResources().getString(R.string.network_anomaly));
                    LOG.showToast(BaseActivity.this, toastmsg);
                    doAfterRequestFailure();// 请求 失败 后需要 执行的 操作
                    break;
                case After_REQUEST_SUCCESS: // 请求 完成 后 隐藏 加载框
                    // An exception from the hook is only logged, so the dialog below is still
                    // dismissed.
                    try {
                        doAfterRequestSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOG.showLog("BaseActicity_Error", e.getLocalizedMessage());
                    }
                    cancleLoadDialog();
                    break;
                case TOAST_MSG:
                    LOG.showToast(BaseActivity.this, msg.getData().getString("toastmsg"));
                    cancleLoadDialog();
                    break;
                case Other_status:
                    doAfterRequestFailure();// 请求 失败 后需要 执行的 操作
                    cancleLoadDialog();
                    break;
            }
        }
    };
    /** Bundle 是用来传递数据的 */
    Bundle toastbandle;
    ScreenReceiver screenReceiver;
    /**
     * True between onResume and onPause, and set to false again in onDestroy.
     */
    private boolean isForground = true;
    /** 定位 结果 */
    protected String baselongitude, baselatitude;
    /**
     * Holds the last usable adCode from a location fix and is cached in preferences under the same
     * key.
     */
    protected String baseprovinceid = "";
    protected String basecityid = "";

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.setLogdebug(false);
        LogUtil.setLogdebug(false);
        // getTransLogNo gives a numeric string, and a non-numeric value would throw here. When the
        // counter reads 1, it is reset to the largest serial saved in preferences, or 0 if none
        // was saved.
        long transLog = Long.parseLong(CryptoUtils.getInstance().getTransLogNo());
        LogUtil.printInfo("translog===" + transLog + "======" + PreferenceUtil.getInstance(this).getLong("TransLogNO", 0));
        if (transLog == 1) {
            CryptoUtils.getInstance().setTransLogNo(PreferenceUtil.getInstance(this).getLong("TransLogNO", 0));
        }
        // Started on every creation; stopped after the first location callback or in onDestroy.
        startbaseLocation();
    }// oncreat

    // ---------------------------------
    public interface onRequestSuccessListener {
        /**
         * The callbacks run on the thread that executes doRequestWithOutThread, which is a
         * background thread when isNeedThread is true. If onTradeSuccess throws, the generic catch
         * also calls onTradeFailed.
         */
        void onTradeSuccess();

        void onLoginAnomaly();

        void onOtherState();

        void onTradeFailed();
    }

    /** 请求 成功 后 需要 执行的 操作 */
    protected void doAfterRequestSuccess() {
    }

    /** 请求失败 后 需要 执行的 操作 */
    protected void doAfterRequestFailure() {
    }

    /***
     * 加载 对话框
     *
     * @param hintString
     * 加载框提示 信息
     * @param cancelable
     * 点击 空白区域 是否 取消 加载框
     */
    protected void showLoadDialog(String hintString, boolean cancelable) {
        // The previous dialog is dismissed before the field is replaced, so the old one never
        // stays on screen unreachable.
        if (loadDialog != null) {// 如果已经存在 先取消
            loadDialog.dismiss();
            loadDialog = null;
        }
        loadDialog = Custom9LoadDialogBuilder.getInstance(this);
        loadDialog.setAnimWithDuration(700); // 加载框的持续时间.
        loadDialog.setStartAnim(Effectstype.Slidetop); // 加载框弹出效果.
        loadDialog.setEndAnim(Effectstype.Slidetop1);// 加载框消失 效果.
        // Only the exact empty string gets the default text; null is passed through unchanged.
        loadDialog.setLoadMessage("".equals(hintString) ? " 加载中..." : hintString);// 加载 提示语
        loadDialog.isCancelable(cancelable);// 点击 加载框以外的地方是否 取消加载框.
        loadDialog.show();
    }

    /***
     * 加载 对话框
     */
    protected void showLoadDialog(int hintResId, boolean cancelable) {
        // Uses the overridden getResources, so the font-scale cap is applied as a side effect.
        String hintString = getResources().getString(hintResId);
        showLoadDialog(hintString, cancelable);
    }

    /** 取消 加载框 */
    protected void cancleLoadDialog() {
        // Does nothing when no dialog has been shown yet.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    // ---------------------------------
    public void initQtPatParams() {
        // ------------------添加公共 参数-----------------------
        if (PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList().size() == 0) {
            // The shared public attributes live in the PridaliaAppData instance and are filled only
            // while that list is empty. The first activity to call this fixes osType, serial
            // number and IP for all later requests.
            PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList().add(new Param("appUser", "ruishua"));
            PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList().add(new Param("version", "3.2.2"));
            PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList()
                    .add(new Param("osType", "android" + Build.VERSION.RELEASE));
            PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList()
                    .add(new Param("mobileSerialNum", PhoneinfoUtils.getMobileSerialNum(getApplicationContext())));
            PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList()
                    .add(new Param("userIP", PhoneinfoUtils.getPsdnIp()));
            PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList().add(new Param("clientType", "02"));
        }
        // ----------------------------------------------------
        pridaliaAttributeList = new ArrayList<Param>();
        // Call this before each doRequest. doRequestWithOutThread dereferences these Params and
        // pridaliaAttributeList without null checks. pridaliaApplication is not created here and must be
        // set by the caller.
        pridaliaParameterList = new ArrayList<Param>();
        // Each Param starts with a name only; doRequestWithOutThread fills in the values. mobileNo
        // is the one exception, since UserInfoQuery.Req keeps the caller's value.
        pridaliaMobileNO = new Param("mobileNo");
        pridaliaTransDate = new Param("transDate");
        pridaliaTransTime = new Param("transTime");
        pridaliaTransLogNo = new Param("transLogNo");
        pridaliaToken = new Param("token");
		qtpayblongitude=new Param("longitude");
		qtpayblatitude=new Param("latitude");
        pridaliaCustomerId = new Param("customerId");
        pridaliaPhone = new Param("phone");
        // doRequestWithOutThread replaces this with a new sign Param at the start of every
        // request.
        pridaliaSign = new Param("sign", "SIGN_KEY_PLACEHOLDER");
    }// InitPridaLiaParams

    // -----------------------------------

    /** onResume()方法--------友盟 统计-------- */
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause to bound the analytics session.
        MobclickAgent.onResume(this);
        isForground = true;
    }

    // -------------------------------
    /**
     * 标题 左边 的 图片
     */
    public void setTitleLeftImage() {
        // The layout must contain iv_left, otherwise this throws; clicking it runs titleOnclick,
        // which finishes the activity.
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(titleOnclick);
    }

    /**
     * 标题 左边 图片 触发
     */
    public View.OnClickListener titleOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 设置 标题 名称
     *
     * @param title
     */
    public void setTitleName(String title) {
        // Looks the view up on every call and requires tv_title in the current layout.
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    public void doRequest(onRequestSuccessListener listener) {
        // Shows the loading dialog by default.
        doRequest(listener, true);
    }

    /**
     * Sends the request; a success is handled in doAfterRequestSuccess, other outcomes only by
     * the pipeline itself.
     */
    protected void doRequestAfterSuccess() {
        // Only a success is forwarded, as an After_REQUEST_SUCCESS message. The handler then runs
        // doAfterRequestSuccess on the main thread and afterwards dismisses the dialog. For other
        // outcomes the pipeline's own toasts still dismiss the dialog.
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

    // ----------------------------------

    /**
     * 网络 请求
     *
     * @param listener
     * （onRequestSuccessListener 在 请求 的 页面 写 )
     */
    public void doRequest(onRequestSuccessListener listener, boolean showDialog) {

        // The listener is stored before the network check so the offline branch below can still
        // notify it.
        netRequestlistener = listener;
        if (HttpsUtils.checkNet(this.getApplicationContext())) {
            if (isNeedThread) {
                if (showDialog) {
                    // The dialog is shown on the calling thread before the worker starts, and it
                    // can be cancelled by touching outside it.
                    showLoadDialog(R.string.loading, true);
                }
                // Each call starts its own thread; requests are not queued.
                new Thread() {
                    public void run() {
                        doRequestWithOutThread();
                    }
                }.start();
            } else {
                // No dialog is shown in this branch, and the result is reported straight to the
                // listener on the caller's thread.
                doRequestWithOutThread();// 不 用紧 程的 情况 直接 调用 不 用 Handler 解析 结果
            }
        } else {
            LOG.showToast(this.getApplicationContext(), getResources().getString(R.string.check_net_is_available));
            // Offline, only a UserLogin.Req request gets a callback, onLoginAnomaly; any other
            // request only gets the toast.
            if (netRequestlistener != null) {
                // pridaliaApplication must already be set, because it is read even when offline.
                if (pridaliaApplication.getValue().equals("UserLogin.Req")) {
                    netRequestlistener.onLoginAnomaly();
                }
            }
        }
    }// doRequest(Param param)

    // ---------------------------------
    public void doRequestWithOutThread() {

        try {

            // A new sign Param is created each time because the previous one was added to and then
            // cleared from the parameter list.
            pridaliaSign = new Param("sign", "SIGN_KEY_PLACEHOLDER");
            // Picks the token: "0001" for UserRegister.Req, "0002" for GetMobileMac.Req, "0000"
            // when logged out, and the stored token otherwise. For example, a logged-in OrderQuery
            // request sends the session token.
            if (pridaliaApplication.getValue().equals("UserRegister.Req")) {
                pridaliaToken.setValue("0001");
            } else if (pridaliaApplication.getValue().equals("GetMobileMac.Req")) {
                pridaliaToken.setValue("0002");
            } else {
                if (!PridaliaAppData.getInstance(this).isLogin()) {
                    pridaliaToken.setValue("0000");
                } else
                    pridaliaToken.setValue(PridaliaAppData.getInstance(this).getToken());
            }
            pridaliaPhone.setValue(PridaliaAppData.getInstance(this).getPhone());

            // For UserInfoQuery.Req, mobileNo keeps whatever value the caller set on
            // pridaliaMobileNO.
            if (!pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {
                pridaliaMobileNO.setValue(PridaliaAppData.getInstance(this).getMobileNo());
            }
            // customerId falls back to "0000" when no user is logged in, matching the logged-out
            // token.
            if (!PridaliaAppData.getInstance(this).isLogin()) {
                pridaliaCustomerId.setValue("0000");
            } else
                pridaliaCustomerId.setValue(PridaliaAppData.getInstance(this).getCustomerId());
            // The date and time come from the crypto utilities and are read again on every
            // request.
            pridaliaTransDate.setValue(CryptoUtils.getInstance().getTransDate());
            pridaliaTransTime.setValue(CryptoUtils.getInstance().getTransTime());
            // Appends to the list created by initQtPatParams, so the public attributes always come
            // first in the request.
            pridaliaAttributeList.addAll(PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList());
            pridaliaAttributeList.add(pridaliaToken);
            pridaliaAttributeList.add(pridaliaCustomerId);
            pridaliaAttributeList.add(pridaliaPhone);
            // The "0" defaults are stored back into the fields, so later requests reuse them until
            // a location fix arrives.
            if (baselongitude == null || baselongitude.length() == 0) {
                baselongitude = "0";
            }
            if (baselatitude == null || baselatitude.length() == 0) {
                baselatitude = "0";
            }
            qtpayblongitude.setValue(baselongitude);
            qtpayblatitude.setValue(baselatitude);
            // JFPalCardPaySett.Req keeps whatever transLogNo the caller set; every other request
            // takes the next serial from the crypto utilities.
            if (!pridaliaApplication.getValue().equals("JFPalCardPaySett.Req")) {
                pridaliaTransLogNo.setValue(CryptoUtils.getInstance().getTransLogNo());
            }
            // ------------------------------------
            if (pridaliaParameterList == null) {
                pridaliaParameterList = new ArrayList<Param>();
            }
            // The fixed entries go after the caller's own parameters, which were added before
            // doRequest.
            pridaliaParameterList.add(pridaliaMobileNO);
            pridaliaParameterList.add(pridaliaTransDate);
            pridaliaParameterList.add(pridaliaTransTime);
            pridaliaParameterList.add(pridaliaTransLogNo);
            pridaliaParameterList.add(pridaliaSign);

            // Only the largest serial is persisted. For example, if 120 is saved, a request with
            // 121 stores 121, while a request with 100 leaves 120. onCreate restores from this
            // value.
            long curLog = PreferenceUtil.getInstance(this).getLong("TransLogNO", 0);
            if (Long.parseLong(pridaliaTransLogNo.getValue()) > curLog) { // 每次产生流水号的时候
                // 保存 只保存 大的流水 号
                PreferenceUtil.getInstance(this).saveLong("TransLogNO", Long.parseLong(pridaliaTransLogNo.getValue()));
            }

            String xmlString = "";

            LOG.showLog(pridaliaApplication.getValue());

            // These four applications are built with creatRequestWithPic; every other one uses
            // creatRequest.
            if ("UserIdentityPicUpload2.Req".equals(pridaliaApplication.getValue())
                    || "UserIdentityPicUpload3.Req".equals(pridaliaApplication.getValue())
                    || "SaveGood.Req".equals(pridaliaApplication.getValue())
                    || "UpdateGood.Req".equals(pridaliaApplication.getValue())) {
                xmlString = XmlParse.creatRequestWithPic(pridaliaAttributeList, pridaliaParameterList);
            } else
                xmlString = XmlParse.creatRequest(pridaliaAttributeList, pridaliaParameterList);
            // ----------------------------------------
            pridaliaAttributeList.clear();
            // Both lists are emptied after the XML is built. Callers must therefore add their
            // parameters again before every request, or the next request goes out without them.
            pridaliaParameterList.clear();
            LogUtil.printInfo("请求参数:=" + xmlString);
            // A blocking post to the configured host. Timeouts and FileNotFoundException are
            // handled by their own catch blocks below.
            String resultString = HttpsUtils.getInstance().HttpsPost(PridaliaAppConfig.gethost(), "", xmlString);

            LogUtil.printInfo("返回结果:=" + resultString);
            // Only the first PridaLia element is used. An empty result list throws and is handled by
            // the generic catch as a failed trade.
            pridaliaResult = (PridaLiaResult) XmlParse.getXmlList(resultString, PridaLiaResult.class, "PridaLia").get(0);

            // A null first element sends the failure message, which shows the default network
            // text, and calls onTradeFailed. The method then returns without saving any serial.
            if (pridaliaResult == null) {
                handler.sendEmptyMessage(REQUEST_Failure);
                netRequestlistener.onTradeFailed();
                return;
            } else {
                // The handler has no case for REQUEST_SUCCESS, so this message has no visible
                // effect.
                handler.sendEmptyMessage(REQUEST_SUCCESS);
            }

            // After a login reply the server's serial plus one becomes both the saved serial and
            // the live counter. For example, a returned 500 leads to 501 being saved and then used
            // by the next request.
            if (pridaliaApplication.getValue().equals("UserLogin.Req")) {
                if (pridaliaResult != null && !TextUtils.isEmpty(pridaliaResult.getTransLogNo())) {
                    PreferenceUtil.getInstance(this)
                            .saveLong("TransLogNO", Long.parseLong(pridaliaResult.getTransLogNo()) + 1); // 返回流水号 流水号+1
                    long curLog1 = PreferenceUtil.getInstance(this).getLong("TransLogNO", 0);
                    CryptoUtils.getInstance().setTransLogNo(curLog1);
                    /**
                     * 如果这里不保存返回的 流水号 再次 调用登陆 会 导致 流水号 请求出错 服务器 验证不 通过
                     */
                }
            }
            // Response codes are dispatched as follows: "0000" is a success, "0001" or "0002" is a
            // login anomaly, and anything else is another state. A null respCode throws here and
            // ends up in the generic catch as a failed trade.
            if (pridaliaResult.getRespCode().equals("0000")) {
                LOG.showLog("onTradeSuccess()");
                netRequestlistener.onTradeSuccess();
            } else if ("0001".equals(pridaliaResult.getRespCode()) || "0002".equals(pridaliaResult.getRespCode())) {
                // The session is marked logged out before the listener is told, so later requests
                // send "0000" as token and customerId.
                PridaliaAppData.getInstance(this).setCustomerId("0000");
                PridaliaAppData.getInstance(this).setLogin(false);
                // A failed login only shows the please_redo toast. Any other request shows
                // please_login_again and also opens Login from this thread.
                if (pridaliaApplication.getValue().equals("UserLogin.Req")) {
                    Message toastmsg = new Message();
                    toastbandle = new Bundle();
                    toastbandle.putString("toastmsg", getResources().getString(R.string.please_redo));
                    toastmsg.what = BaseActivity.TOAST_MSG;
                    toastmsg.setData(toastbandle);
                    handler.sendMessage(toastmsg);
                } else {
                    // 0001 error
                    Message toastmsg = new Message();
                    toastbandle = new Bundle();
                    toastbandle.putString("toastmsg", getResources().getString(R.string.please_login_again));
                    toastmsg.what = BaseActivity.TOAST_MSG;
                    toastmsg.setData(toastbandle);
                    handler.sendMessage(toastmsg);
                    {
                        Intent intent = new Intent(this, Login.class);
                        startActivity(intent);
                    }
                }
                // Called in both branches, after the toast message has been queued.
                netRequestlistener.onLoginAnomaly();

                LOG.showLog("onLoginAnomaly()");
                /** 用户 登入异常 */
            } else {
                Message toastmsg = new Message();
                toastbandle = new Bundle();
                // The server's own description is shown to the user, and then onOtherState runs.
                toastbandle.putString("toastmsg", pridaliaResult.getRespDesc());
                toastmsg.what = BaseActivity.TOAST_MSG;
                toastmsg.setData(toastbandle);
                handler.sendMessage(toastmsg);
                netRequestlistener.onOtherState();
                LOG.showLog("onOtherState()");
                /** 其他 错误 */
            }
            // ---------------------------

        } catch (SocketTimeoutException e) {
            // A timeout gets its own toast text; the handler dismisses the dialog and runs
            // doAfterRequestFailure.
            Message msg = new Message();
            msg.what = BaseActivity.REQUEST_Failure;
            Bundle bundle = new Bundle();
            bundle.putString("toastmsg", "网络超时");
            msg.setData(bundle);
            handler.sendMessage(msg);
            if (netRequestlistener != null) {
                /** 网络请求 超时 交易失败 */
                netRequestlistener.onTradeFailed();
            }
            LOG.showLog("onTradeFailed()");/** 网络请求 超时 */
            e.printStackTrace();

        } catch (FileNotFoundException e) {
            // FileNotFoundException gets a different toast text but the same failure path as a
            // timeout.
            Message msg = new Message();
            msg.what = BaseActivity.REQUEST_Failure;
            Bundle bundle = new Bundle();
            bundle.putString("toastmsg", "网络异常，请重试");
            msg.setData(bundle);
            handler.sendMessage(msg);
            if (netRequestlistener != null) {
                /** 网络请求 失败 交易失败 */
                netRequestlistener.onTradeFailed();
            }
            LOG.showLog("onTradeFailed()");
            e.printStackTrace();
        } catch (Exception e) {

            // Every other failure lands here, including an empty reply list, a non-numeric serial
            // and parse errors. It is shown with the default network_anomaly text.
            handler.sendEmptyMessage(REQUEST_Failure);

            if (netRequestlistener != null) {
                /** 网络请求 失败 交易失败 */
                netRequestlistener.onTradeFailed();
            }
            LOG.showLog("onTradeFailed()");
            e.printStackTrace();
        }

    }// 不用 Handler直接 请求

    // ----------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity finishing with result code 8886 makes this one finish with the same
        // code, so the code passes up through every base activity waiting on a result.
        if (8886 == resultCode) {
            LogUtil.printInfo("parent_close_all");
            setResult(8886);
            finish();
        }
    }
    // ----------------------------------

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.printInfo("HelloApplicationonLowMemory()");
    }

    /**
     * 基类 定位
     */
    public void startbaseLocation() {
        // Restores the last saved adCode so the field has a value before the first fix.
        baseprovinceid = PreferenceUtil.getInstance(this).getString("baseprovinceid", "");
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        // Although continuous mode is set at 1000 ms, onLocationChanged stops the client after its
        // first callback, so at most one fix is used.
        locationOption.setOnceLocation(false); // true是单次定位 false是连续定位
        locationOption.setNeedAddress(true); // 可选，设置是否返回逆地理地址信息。默认是true
        locationOption.setGpsFirst(true); // 可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        locationOption.setInterval(1000L);// 设置发起定位请求的时间间隔,连续定位模式下(onceLocation(false)情况下,需要设置.)
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        LogUtil.printInfo("停止定位==============");
        // The client is stopped and then destroyed; setting the fields to null turns later calls,
        // from onLocationChanged and then onDestroy, into no-ops.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stopLocation();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    // ----------------------------------

    /** onPause()方法--------友盟 统计-------- */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isForground = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location in case no callback arrived while the activity was alive.
        stopLocation();

        System.gc();
        isForground = false;
    }

    // ----------------------------------



    @Override
    public void onLocationChanged(AMapLocation location) {
        // On an error or a null location, the previous coordinates are kept and the client is
        // still stopped.
        if (location == null || location.getErrorCode() != 0) {// 返回 码
            if (location == null) {
                LogUtil.printInfo("定位错误location为空");
            } else {
                LogUtil.printInfo("=======定位失败=====" + "错误码:" + location.getErrorCode() + ",错误信息:"
                        + location.getErrorInfo() + ",错误描述:" + location.getLocationDetail());
            }
            stopLocation();
            return;
        }
        // Numbers become strings by concatenation; for example 116.4 becomes "116.4", which is
        // sent as is.
        baselongitude = location.getLongitude() + "";
        baselatitude = location.getLatitude() + "";

        String adCode = location.getAdCode();// 行政 区域编码
        // The literal string "null" is rejected as well as an empty value, so the cached id is not
        // overwritten with it.
        if (!(TextUtils.isEmpty(adCode)) && !"null".equals(adCode)) {
            baseprovinceid = adCode;
            PreferenceUtil.getInstance(this).saveString("baseprovinceid", baseprovinceid);
        }
        LogUtil.printInfo("adCode==" + adCode + ",baselongitude==" + baselongitude + ",baselatitude==" + baselatitude);
        stopLocation();
    }

    /** 最多只 支持 1.2 倍数 大倍数 调整 为1 */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Any scale above 1.2 is reset to 1, not capped at 1.2. For example, 1.3 becomes 1 while
        // 1.15 stays the same. Because every getResources call updates the configuration, the
        // change holds for all resource lookups.
        if (config.fontScale > 1.2) {
            config.fontScale = 1;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

}
