/*
 * Collects and verifies the phone number, SMS verification code and password that start a
 * registration, on one screen with two panels. The phone panel sends a code request; when the
 * server confirms it for this number, the handler swaps to the code panel and starts the resend
 * timer. The code panel checks code and password locally, then asks the server to verify the code;
 * on success RegisterActivity is started with phone, password and code as extras. Each network
 * callback goes through a weakly referencing listener that posts a message to MyHandler, which
 * updates the UI.
 */
package com.evtavan.toutiao.mycenter.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.view.TimerTextView;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message codes seen only by this class's MyHandler, so they may reuse values other screens
     * use; MSG_SEND_FAIL carries its toast text in obj.
     */
    private static final int MSG_SEND_SUCCESS = 110;
    private static final int MSG_SEND_FAIL = 111;
    private static final int MSG_INDENTIFY_SUCCESS = 112;
    private static final int MSG_INDENTIFY_FAIL = 113;
    private EditText mEtPhoneNumber;
    private EditText mEtIndentifyCode;
    private EditText mEtPassword;
    private TimerTextView mTimerTextView;
    private Button mBtnNext;
    private Button mBtnRegist;

    /**
     * Set by the next and resend taps and again when a send succeeds; checkIndentifyCode sends the
     * code together with this number.
     */
    private String mPhoneNumber;
    private String mIndentifyCode;
    private String mPassword;

    private TextView mTvDesc;
    private RelativeLayout mRlBack;
    private LinearLayout mLlPhoneNumber;
    private LinearLayout mLlIndentifyCode;

    /**
     * Holds the activity only weakly, so messages still queued after the screen closes are dropped
     * instead of keeping it reachable.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_register_info_layout;
    }

    @Override
    protected void initView() {
        mRlBack = v(R.id.rl_back);
        mLlPhoneNumber = v(R.id.ll_phone_nubmer);
        mLlIndentifyCode = v(R.id.ll_indentify_code);

        mEtPhoneNumber = v(R.id.et_phone);
        mEtIndentifyCode = v(R.id.et_indentify);
        mEtPassword = v(R.id.et_password);

        mBtnNext = v(R.id.btn_next);
        mBtnRegist = v(R.id.btn_register);

        mTimerTextView = v(R.id.tv_timer);
        // onCreate here is paired with onDestroy in this activity's onDestroy; both the before and
        // after texts mean "get again", and the countdown length is 60 * 1000.
        mTimerTextView.onCreate();
        mTimerTextView.setTextAfter("重新获取").setTextBefore("重新获取")
                .setLenght(60 * 1000);

        mTvDesc = v(R.id.tv_desc);

        setViewOnClickListener();
    }

    private void setViewOnClickListener() {
        mRlBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnRegist.setOnClickListener(this);
        mTimerTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                // Back first leaves the code panel for the phone panel, clearing code and
                // password; only from the phone panel does it close the screen.
                if (mLlIndentifyCode.getVisibility() == View.VISIBLE) {
                    mEtIndentifyCode.setText(null);
                    mEtPassword.setText(null);
                    mLlIndentifyCode.setVisibility(View.GONE);
                    mLlPhoneNumber.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.btn_next:
                // Next needs non-empty text; the trimmed number is then checked for format in
                // getIndentifyCode.
                if (!TextUtils.isEmpty(mEtPhoneNumber.getText().toString())) {
                    mPhoneNumber = mEtPhoneNumber.getText().toString().trim();
                    getIndentifyCode(mPhoneNumber);
                }
                break;
            case R.id.tv_timer:
                // Resend requests a new code for whatever the phone field holds now, through the
                // same format check.
                mPhoneNumber = mEtPhoneNumber.getText().toString().trim();
                getIndentifyCode(mPhoneNumber);
                break;
            case R.id.btn_register:
                // Checks run in order and stop at the first failure with a toast: code present,
                // code exactly 6 characters, password present, password at least 6 characters, all
                // after trimming. For example, code "12345" stops at the second check with the
                // six-digit message.
                if (TextUtils.isEmpty(mEtIndentifyCode.getText().toString().trim())) {
                    ToastUtils.showToast(mContext, "验证码不能为空");
                    break;
                }
                if (mEtIndentifyCode.getText().toString().trim().length() != 6) {
                    ToastUtils.showToast(mContext, "请输入6位验证码");
                    break;
                }
                // Stored before the password checks because IndentifyResponseListener compares the
                // server's info field with this value.
                mIndentifyCode = mEtIndentifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(mEtPassword.getText().toString().trim())) {
                    ToastUtils.showToast(mContext, "密码不能为空");
                    break;
                }
                if (mEtPassword.getText().toString().trim().length() < 6) {
                    ToastUtils.showToast(mContext, "密码至少6位");
                    break;
                }
                mPassword = mEtPassword.getText().toString().trim();
                // Uses the number the code was last requested for, not a fresh read of the phone
                // field.
                checkIndentifyCode(mPhoneNumber, mIndentifyCode);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer view is torn down before the activity's own teardown.
        mTimerTextView.onDestroy();
        super.onDestroy();
    }

    /**
     * Accepts only an 11-character string starting with "1", with no check that the rest are
     * digits; "1" followed by ten digits passes, while a 10-character string or one starting with
     * "2" fails.
     */
    private boolean isPhoneNum(String phoneNum) {
        if (phoneNum.startsWith("1") && phoneNum.length() == 11) {
            return true;
        }
        return false;
    }

    /**
     * Invalid numbers are rejected with a toast before any request; otherwise the
     * verification-message request is POSTed with its form parameters supplied through getParams.
     */
    private void getIndentifyCode(String phoneNumber) {
        if (!isPhoneNum(phoneNumber)) {
            ToastUtils.showToast(mContext, "请输入正确的手机号码");
            return;
        }
        final Constance.UrlParams urlParams = Constance.URLConstance.UserAPI
                .sendVerificationMessage(mContext, phoneNumber);
        volleyAdd(new StringRequest(
                Request.Method.POST,
                urlParams.getUrl(),
                new getCodeResponseListener(this),
                new getCodeErrorListener(this)
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return urlParams.getParams();
            }
        });
    }

    /**
     * Posts phone and code to the verification endpoint; the outcome reaches MyHandler as
     * MSG_INDENTIFY_SUCCESS or MSG_INDENTIFY_FAIL.
     */
    private void checkIndentifyCode(String phone, String indeCode) {
        final Constance.UrlParams urlParams = Constance.URLConstance.UserAPI
                .verificationMobileMessageCode(mContext, phone, indeCode);
        volleyAdd(new StringRequest(
                Request.Method.POST,
                urlParams.getUrl(),
                new IndentifyResponseListener(this),
                new IndentifyErrorListener(this)
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return urlParams.getParams();
            }
        });
    }

    private static class getCodeResponseListener implements Response.Listener<String>{

        private WeakReference<RegisterInfoActivity> activityWeakReference;

        public getCodeResponseListener(RegisterInfoActivity activity){
            this.activityWeakReference = new WeakReference<RegisterInfoActivity>(activity);
        }
        @Override
        public void onResponse(String response) {
            RegisterInfoActivity activity = activityWeakReference.get();
            if (activity != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String infoStr = jsonObject.getString("info");
                    // A send counts as successful only when status is "succ" and info echoes the
                    // phone number the code was requested for.
                    if (status.equals("succ") && infoStr.equals(activity.mPhoneNumber)) {
                        Message succMsg = Message.obtain();
                        succMsg.what = MSG_SEND_SUCCESS;
                        activity.mHandler.sendMessage(succMsg);
                    }else {
                        // Otherwise info is expected to be an object whose "message" becomes the
                        // toast; if info is a plain string, getJSONObject throws and the generic
                        // network-error text is shown instead.
                        JSONObject infoJsonObj = jsonObject.getJSONObject("info");
                        Message failMsg = Message.obtain();
                        failMsg.what = MSG_SEND_FAIL;
                        failMsg.obj = infoJsonObj.getString("message");
                        activity.mHandler.sendMessage(failMsg);
                    }
                } catch (JSONException e) {
                    Message failMsg = Message.obtain();
                    failMsg.what = MSG_SEND_FAIL;
                    failMsg.obj = "网络错误";
                    activity.mHandler.sendMessage(failMsg);
                    e.printStackTrace();
                }
            }
        }
    }

    private static class getCodeErrorListener implements Response.ErrorListener{

        private WeakReference<RegisterInfoActivity> activityWeakReference;

        public getCodeErrorListener(RegisterInfoActivity registerInfoActivity){
            this.activityWeakReference = new WeakReference<RegisterInfoActivity>(registerInfoActivity);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            RegisterInfoActivity activity = activityWeakReference.get();
            if (activity != null) {
                Message failMsg = Message.obtain();
                failMsg.what = MSG_SEND_FAIL;
                failMsg.obj = "网络错误";
                activity.mHandler.sendMessage(failMsg);
            }
        }
    }

    private static class IndentifyResponseListener implements Response.Listener<String>{
        private WeakReference<RegisterInfoActivity> activityWeakReference;

        public IndentifyResponseListener(RegisterInfoActivity activity){
            this.activityWeakReference = new WeakReference<RegisterInfoActivity>(activity);
        }
        @Override
        public void onResponse(String response) {
            RegisterInfoActivity activity = activityWeakReference.get();
            if (activity != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String info = jsonObject.getString("info");
                    // The server must echo the entered code in info alongside status "succ"; a
                    // mismatch, a parse failure or a network error all end in the wrong-code
                    // toast.
                    if (status.equals("succ") && info.equals(activity.mIndentifyCode)) {
                        Message succMsg = Message.obtain();
                        succMsg.what = MSG_INDENTIFY_SUCCESS;
                        activity.mHandler.sendMessage(succMsg);
                    } else {
                        Message succMsg = Message.obtain();
                        succMsg.what = MSG_INDENTIFY_FAIL;
                        activity.mHandler.sendMessage(succMsg);
                    }
                } catch (JSONException e) {
                    Message succMsg = Message.obtain();
                    succMsg.what = MSG_INDENTIFY_FAIL;
                    activity.mHandler.sendMessage(succMsg);
                    e.printStackTrace();
                }
            }
        }
    }
    private static class IndentifyErrorListener implements Response.ErrorListener{
        private WeakReference<RegisterInfoActivity> activityWeakReference;

        public IndentifyErrorListener(RegisterInfoActivity activity){
            this.activityWeakReference = new WeakReference<RegisterInfoActivity>(activity);
        }
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            RegisterInfoActivity activity = activityWeakReference.get();
            if (activity != null) {
                Message errorMsg = Message.obtain();
                errorMsg.what = MSG_INDENTIFY_FAIL;
                activity.mHandler.sendMessage(errorMsg);
            }
        }
    }

    private static class MyHandler extends Handler{

        private WeakReference<RegisterInfoActivity> activityWeakReference;

        public MyHandler(RegisterInfoActivity activity){
            this.activityWeakReference = new WeakReference<RegisterInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterInfoActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what){
                    case MSG_SEND_SUCCESS:
                        // The number is re-read from the field, so the description and the later
                        // verification use the text as it is when the response arrives.
                        activity.mPhoneNumber = activity.mEtPhoneNumber.getText().toString().trim();
                        activity.mTvDesc.setText("已向" + activity.mPhoneNumber + "发送验证码");
                        activity.mLlPhoneNumber.setVisibility(View.GONE);
                        activity.mLlIndentifyCode.setVisibility(View.VISIBLE);
                        // The countdown restarts on each successful send, resends included.
                        activity.mTimerTextView.startTimer();
                        break;
                    case MSG_SEND_FAIL:
                        ToastUtils.showToast(activity.mContext, (String) msg.obj);
                        break;
                    case MSG_INDENTIFY_SUCCESS:
                        // Extras use the keys RegisterActivity reads in getActivityArguments; this
                        // activity is not finished here and stays behind the new screen.
                        Intent intent = new Intent(activity.mContext, RegisterActivity.class);
                        intent.putExtra("phone_num", activity.mPhoneNumber);
                        intent.putExtra("REG_password", activity.mPassword);
                        intent.putExtra("indentify_code", activity.mIndentifyCode);
                        activity.mContext.startActivity(intent);
                        break;
                    case MSG_INDENTIFY_FAIL:
                        ToastUtils.showToast(activity.mContext, "验证码有误");
                        break;
                }
            }
        }
    }
}
