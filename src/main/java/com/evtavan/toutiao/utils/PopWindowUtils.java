/*
 * Builds two popup windows: a short refresh notice placed over a given view and a full-screen
 * login panel anchored at the bottom. The refresh notice is dismissed by a static Handler, which
 * receives the popup as the message object two seconds after it is shown. The login panel wires up
 * its own controls: third-party login buttons, and phone and password validation through
 * isPhoneNumber before UserUtils.loginUser. It also has links to registration and password
 * recovery, and a clear button whose visibility follows the phone field's text. A delayed runnable
 * that holds the phone field weakly opens the soft keyboard once the panel has appeared.
 */
package com.evtavan.toutiao.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.mycenter.activity.CommonWebView;
import com.evtavan.toutiao.mycenter.activity.RegisterInfoActivity;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.rendavel.projectutils.viewutils.DensityUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

public class PopWindowUtils {
    private static final int MSG_DISMISS_POPUPWINDOW = 120;

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that first loads
     * this class; each message carries the PopupWindow to dismiss in obj.
     */
    private static  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_POPUPWINDOW:
                    ((PopupWindow) msg.obj).dismiss();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 在view的位置显示刷新提示
     *
     * @param context
     * @param view
     * @param text
     */
    public static void showRefreshPopAtLocation(Context context, View view, String text) {
        //先找到在屏幕上面的位置
        int[] location = new int[2];
        // Screen coordinates of the view's top-left corner; index 0 is x and 1 is y.
        view.getLocationOnScreen(location);//x,y
        //声明一个View 填充一个View
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.refresh_popupwindow_layout, null);
        TextView tvCount = (TextView) layout.findViewById(R.id.tv_count);
        tvCount.setText(text);
        //声明一个popupwindow  设置其属性
        PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(layout);//要展示的View
        popupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // 30 dp converted to pixels for the device's density.
        popupWindow.setHeight(DensityUtils.dip2px(context, 30));

        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//周围可以触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//必须使用 否则动画实现不来
        popupWindow.setAnimationStyle(R.style.popwin_fade_anim_style);
        //最后展示一个popupwindow
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);

        //2秒后取消
        Message message = Message.obtain();
        message.obj = popupWindow;
        message.what = MSG_DISMISS_POPUPWINDOW;
        // The static handler dismisses this popup 2000 ms after it is shown.
        mHandler.sendMessageDelayed(message, 2000);
    }
    /**
     * 显示登录弹窗
     *
     * @param context
     * @param view
     */
    public static void showLoginPopupWindow(final BaseActivity context, View view) {
        //声明一个View 填充一个View
        RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.login_pop_layout, null);
        RelativeLayout llSina = (RelativeLayout) layout.findViewById(R.id.ll_sina_login);
        RelativeLayout llQQ = (RelativeLayout) layout.findViewById(R.id.ll_qq_login);

        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);
        final EditText etPhone = (EditText) layout.findViewById(R.id.et_phone);
        final EditText etPassword = (EditText) layout.findViewById(R.id.et_password);
        TextView tvRegist = (TextView) layout.findViewById(R.id.tv_registor);
        TextView tvFindPassword = (TextView) layout.findViewById(R.id.tv_findpasw);
        Button btnLogin = (Button) layout.findViewById(R.id.btn_login);
        final ImageView ivClearInput = (ImageView) layout.findViewById(R.id.iv_clear_input);

        //声明一个popupwindow  设置其属性
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(layout);//要展示的View
        popupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // Full width and height: the panel's layout covers the whole window.
        popupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//周围可以触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//必须使用 否则动画实现不来
        popupWindow.setAnimationStyle(R.style.popwin_bootom_anim_style);

        // Sina closes the panel before starting login, while the QQ handler below starts login
        // first and dismisses afterwards.
        llSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                UserUtils.getInstance(context).login(context, SHARE_MEDIA.SINA);
            }
        });
        llQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtils.getInstance(context).login(context, SHARE_MEDIA.QQ);
                popupWindow.dismiss();
            }
        });
        //手机登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty phone, bad format,
                // empty password, then a password shorter than 6 characters. Input is trimmed, so
                // a password of only spaces counts as empty, and a 10-digit number starting with 1
                // fails the format check.
                String phoneNumber = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showToast(context, "手机号码不能为空");
                } else if (!isPhoneNumber(phoneNumber)) {
                    ToastUtils.showToast(context, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(context, "密码不能为空");
                } else {
                    if (password.length() < 6) {
                        ToastUtils.showToast(context, "密码长度至少6位");
                    } else {
                        // The panel closes only after every check passes and loginUser has been
                        // called.
                        UserUtils.getInstance(context).loginUser(context, phoneNumber, password);
                        popupWindow.dismiss();
                    }
                }
            }
        });

        tvRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                IntentUtils.startActivity(context, RegisterInfoActivity.class);
            }
        });

        tvFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the register link, this one leaves the login panel open behind the web
                // view.
                IntentUtils.startActivityCarryArgments(context, CommonWebView.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("COMMON_WEB_VIEW_TYPE", "FIND_USER_PASSWORD_WEB");
                    }
                });
            }
        });

        //清空用户输入的手机号
        ivClearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field, which fires the watcher below and hides this
                // clear icon.
                etPhone.setText(null);
            }
        });

        //关闭登陆页面
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the phone field holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    ivClearInput.setVisibility(View.GONE);
                } else {
                    ivClearInput.setVisibility(View.VISIBLE);
                }
            }
        };
        etPhone.addTextChangedListener(textWatcher);

        etPhone.requestFocus();
        etPhone.setFocusable(true);
        // The keyboard request is queued for 550 ms, so it runs after showAtLocation below has
        // displayed the panel.
        etPhone.postDelayed(new ShowSoftKeyBoardnew(etPhone), 550);

        // Gravity.BOTTOM with zero offsets anchors the panel to the bottom of the window that
        // holds view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 判断是否以1开头且长度为11位
     * @param phoneNum
     * @return
     */
    public static boolean isPhoneNumber(String phoneNum) {
        // Only the first character and the length are checked: any 11-character string starting
        // with "1" passes, while a 10-digit number starting with 1 fails.
        return phoneNum.startsWith("1") && phoneNum.length() == 11;
    }

    /**
     * Holds the field through a WeakReference so the pending delayed task does not keep the field
     * and its panel alive; if the field has been collected, run does nothing.
     */
    private static class  ShowSoftKeyBoardnew implements Runnable {
        private WeakReference<EditText> etPhoneWeakReference;

        public ShowSoftKeyBoardnew(EditText etPhone) {
            etPhoneWeakReference = new WeakReference<EditText>(etPhone);
        }

        @Override
        public void run() {
            EditText etPhone = etPhoneWeakReference.get();
            if (etPhone != null) {
                InputMethodManager imm = (InputMethodManager) etPhone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 asks for the keyboard with no extra options.
                imm.showSoftInput(etPhone, 0);
            }
        }
    }
}
