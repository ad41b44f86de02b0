/*
 * Registers a new account with a nickname and an optional square profile photo, once the phone
 * number, verification code and password have been checked on the previous screen. The photo comes
 * from the camera or the gallery, goes through the system crop activity and is kept as a bitmap.
 * On confirm, a chosen photo needs an upload token first, then an upload through the Qiniu upload
 * manager, and only then is the registration request sent with the resulting photo URL. Network
 * callbacks report back through MyHandler messages. A successful registration stores the returned
 * user and session data, notifies login-status observers and closes the registration screens.
 */
package com.evtavan.toutiao.mycenter.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.observer.Notify;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.user.entity.RegDeviceAndReConnection;
import com.evtavan.toutiao.user.entity.User;
import com.evtavan.toutiao.utils.PhotoUtil;
import com.evtavan.toutiao.utils.SessionUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.rendavel.projectutils.ActivityManager;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.imageutils.ImageUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.rendavel.projectutils.viewutils.DensityUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message codes handled only by this class's MyHandler; the token message carries the upload
     * token in obj, the other two carry nothing.
     */
    private static final int MSG_TOKEN_REDAY = 110;
    private static final int MSG_REG_SUCC = 111;
    private static final int MSG_REG_FAIL = 112;

    private EditText mEtNickName;
    private Button mBtnConfirm;

    /**
     * Filled from RegisterInfoActivity's extras and forwarded unchanged into every registration
     * request.
     */
    private String mIndentifyCode;
    private String mPhoneNumber;
    private String mPassword;

    /**
     * Bitmap returned by the crop activity; non-null sends onClick down the upload path, null
     * makes it register with an empty photo URL.
     */
    private Bitmap mPhotoBitmap;
    private SimpleDraweeView mPhoto;
    /**
     * Directory for camera captures, created lazily in doTakePhoto from the image cache path.
     */
    private File PHOTO_DIR;
    /**
     * File the camera is told to write to; it is read again when the camera result arrives under
     * request code 3824.
     */
    private File mCurrentPhotoFile;
    private String mNickName;
    /**
     * Photo URL sent with registration; only the no-photo branch of onClick assigns it, to an
     * empty string.
     */
    private String mPhotoUrl;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity
     * reachable.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Reads the extras under the same keys RegisterInfoActivity uses when it starts this screen; a
     * missing extra leaves the field null.
     */
    @Override
    protected void getActivityArguments() {

        super.getActivityArguments();
        Intent intent = getIntent();
        try {
            mPhoneNumber = intent.getStringExtra("phone_num");
            mIndentifyCode = intent.getStringExtra("indentify_code");
            mPassword = intent.getStringExtra("REG_password");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_register_layout;
    }

    @Override
    protected void initView() {
        mPhoto = v(R.id.iv_photo);
        mEtNickName = v(R.id.et_nickname);
        mBtnConfirm = v(R.id.btn_reg);
        mBtnConfirm.setOnClickListener(this);
        mPhoto.setOnClickListener(this);
    }

    /**
     * The parameters shadow the fields of the same names, so the values passed in, not the fields,
     * go into the request. The POST's response is turned into RegDeviceAndReConnection by
     * CommonRequest and handed to MyResponseListener, while any network error posts MSG_REG_FAIL
     * so the failure toast shows through the handler.
     */
    private void regUser(String mPhoneNumber, String mPassword, String mNickName, String mPhotoUrl, String mIndentifyCode) {
        Constance.UrlParams urlParams = Constance.URLConstance.UserAPI
                .RegUser(mContext, mPhoneNumber, mPassword, mNickName, mPhotoUrl, mIndentifyCode);
        volleyAdd(new CommonRequest<RegDeviceAndReConnection>(
                Request.Method.POST,
                RegDeviceAndReConnection.class,
                urlParams,
                new MyResponseListener(this),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Message message = Message.obtain();
                        message.what = MSG_REG_FAIL;
                        mHandler.sendMessage(message);
                    }
                }
        ));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_photo:
                showChooseImgPopupWindow(this, rootView);
                break;
            case R.id.btn_reg:
                // The nickname is stored in the field because the upload callback later registers
                // with mNickName rather than with a parameter.
                mNickName = mEtNickName.getText().toString();
                if (TextUtils.isEmpty(mNickName)) {
                    ToastUtils.showToast(mContext, "用户名不能为空");
                    break;
                }
                // With a photo, registration waits for getQiNiuToken, the MSG_TOKEN_REDAY message
                // and uploadImg before regUser runs; without one it registers at once.
                if (mPhotoBitmap != null) {
                    getQiNiuToken();
                } else {
                    mPhotoUrl = "";
                    regUser(mPhoneNumber, mPassword, mNickName, mPhotoUrl, mIndentifyCode);
                }
                break;
        }
    }

    /**
     * Shows a bottom sheet with take-photo, gallery and cancel entries; each entry dismisses the
     * popup before acting, so it does not stay on screen behind the camera or gallery activity.
     */
    public void showChooseImgPopupWindow(BaseActivity context, View parentView) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.choose_img_layout, null);
        TextView tvTake = (TextView) linearLayout.findViewById(R.id.tv_take);
        TextView tvGallery = (TextView) linearLayout.findViewById(R.id.tv_gallery);
        TextView tvCancel = (TextView) linearLayout.findViewById(R.id.tv_cancel);

        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(linearLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is fixed at 145 dp, converted to pixels for the current screen density.
        popupWindow.setHeight(DensityUtils.dip2px(context, 145));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with focusable and outside-touchable, a
        // tap outside the popup or the back key dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_bootom_anim_style);

        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                doTakePhoto();
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                PhotoUtil.selectPicture(RegisterActivity.this);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Creates a randomly named file in the image cache directory and asks the camera to write the
     * full image into it; if no app handles the capture intent, the exception is caught and
     * nothing happens.
     */
    private void doTakePhoto() {
        try {
            if (PHOTO_DIR == null) {
                PHOTO_DIR = new File(CacheUtils.getInstance(mContext).getImageCachePath());
            }
            // Runs on every call, so a cache directory removed since the last capture is
            // recreated; it does nothing when the directory already exists.
            PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(PHOTO_DIR, PhotoUtil.getRandomFileName());
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, 3824);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * EXTRA_OUTPUT points the camera at a file Uri, so the captured image lands in that file and
     * the result is matched back to it through mCurrentPhotoFile.
     */
    private Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, gallery or crop leaves the
     * current photo as it was. Every source ends at the crop activity under request code 3821,
     * whose returned bitmap becomes the profile photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    Uri uri = data.getData();
                    try {
                        startActivityForResult(getCropImageIntent(uri), 3821);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToast(mContext, "出错了...");
                    }
                    break;
                }
                case 1: {
                    Uri uri = data.getData();
                    // Unlike case 0, this result's Uri is turned into a file path by
                    // PhotoUtil.getPath and then back into a file Uri before cropping.
                    String thePath = PhotoUtil.getPath(this, uri);
                    try {
                        startActivityForResult(getCropImageIntent(Uri.fromFile(new File(thePath))), 3821);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToast(mContext, "出错了...");
                    }
                    break;
                }
                // cropped image
                case 3821:
                    // The crop intent asks for return-data, so the 150 by 150 bitmap arrives in
                    // the "data" extra; storing it in mPhotoBitmap is what switches onClick to the
                    // upload path.
                    if (data != null) {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        mPhotoBitmap = bitmap;
                        mPhoto.setImageBitmap(bitmap);
                    }
                    break;
                // photo taken with the camera
                case 3824:
                    // The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so that file,
                    // not the result intent, is cropped.
                    doCropPhoto(mCurrentPhotoFile);
                    break;
            }
        }
    }

    /**
     * Registers the new file with the media scanner before launching the crop on it; any exception
     * on the way shows the generic error toast instead.
     */
    protected void doCropPhoto(File f) {
        try {
            MediaScannerConnection.scanFile(this, new String[] { f.getAbsolutePath() },
                    new String[] { null }, null);
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, 3821);
        } catch (Exception e) {
            ToastUtils.showToast(mContext, "出错了...");
        }
    }

    /**
     * Requests a square crop (aspect 1:1) scaled to 150 by 150 pixels and returned inline as a
     * bitmap, because return-data is true.
     */
    private Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Fetches an upload token with a GET to the app server and hands the "uptoken" value to
     * MyHandler as MSG_TOKEN_REDAY; an unparsable body or a network error posts MSG_REG_FAIL
     * instead.
     */
    private void getQiNiuToken() {

        StringRequest request = new StringRequest(Request.Method.GET,
                Constance.getServer() + "/API/Qiniu/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String token = jsonObject.getString("uptoken");
                            Message message = Message.obtain();
                            message.what = MSG_TOKEN_REDAY;
                            message.obj = token;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MSG_REG_FAIL);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mHandler.sendEmptyMessage(MSG_REG_FAIL);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return null;
            }
        };
        volleyAdd(request);
    }

    /**
     * Uploads the cropped bitmap as a byte array, with both zone addresses set to the app server.
     * No key is passed, so the key that builds the photo URL is read back from the upload
     * response.
     */
    private void uploadImg(String uptoken) {
        UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(
                new ServiceAddress(Constance.getServer()), new ServiceAddress(Constance.getServer()))).build());
        uploadManager.put(ImageUtils.bitmapToByteArray(mPhotoBitmap), null, uptoken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // A registration request is sent only when the upload returns a response
                        // body. Without one the upload failed, and the failure is shown.
                        if (res != null){
                            try {
                                regUser(mPhoneNumber, mPassword, mNickName,
                                        Constance.URLConstance.SYSTEM_REQUEST.GET_USER_PHOTO_URL(res.getString("key")).getUrl(),
                                        mIndentifyCode);
                            } catch (JSONException e) {
                                // If the response has no "key", registration still goes ahead with
                                // the mPhotoUrl field, which this path never sets to an uploaded
                                // URL.
                                e.printStackTrace();
                                regUser(mPhoneNumber, mPassword, mNickName, mPhotoUrl, mIndentifyCode);
                            }
                        } else {
                            mHandler.sendEmptyMessage(MSG_REG_FAIL);
                        }
                    }
                }, null);
    }

    /**
     * Handles a successful registration response while holding the activity weakly; once the
     * activity is gone or the response is null it does nothing, and no toast appears either.
     */
    static class MyResponseListener implements Response.Listener<RegDeviceAndReConnection>{

        private WeakReference<RegisterActivity> activityWeakReference;

        public MyResponseListener(RegisterActivity activity){
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(RegDeviceAndReConnection response) {

            RegisterActivity activity = activityWeakReference.get();
            if (activity != null) {
                if (response != null){
                    User user = response.getUser();
                    if (user != null) {
                        // 存储用户信息
                        UserUtils.getInstance(activity.mContext).saveUserInfo(user);
                    }
                    // Login status, registration id, user id and session id are saved even when
                    // the response has no user object.
                    UserUtils.getInstance(activity.mContext).saveLoginStatus();
                    UserUtils.getInstance(activity.mContext).saveRegId(response.getRegId());
                    UserUtils.getInstance(activity.mContext).saveUserId(response.getUserId());
                    SessionUtils.getInstance(activity.mContext).saveSessionId(response.getSessionId());

                    Message message = Message.obtain();
                    message.what = MSG_REG_SUCC;
                    activity.mHandler.sendMessage(message);
                }
            }
        }
    }


    /**
     * Created during activity construction, so it handles messages on the main thread: it
     * continues the flow when a token arrives, finishes registration on success and shows the
     * network-error toast on any failure.
     */
    private static class MyHandler extends Handler{

        private WeakReference<RegisterActivity> activityWeakReference;

        public MyHandler(RegisterActivity activity){
            activityWeakReference = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = activityWeakReference.get();
            if (activity != null){
                switch (msg.what){
                    case MSG_TOKEN_REDAY:
                        String token = (String) msg.obj;
                        // An empty or missing token stops the flow silently, with no upload, no
                        // registration and no toast.
                        if (!TextUtils.isEmpty(token)) {
                            activity.uploadImg(token);
                        }
                        break;
                    case MSG_REG_SUCC:
                        ToastUtils.showToast(activity.mContext, "注册成功");
                        // Observers of "login_status_change" are told before
                        // ActivityManager.closeRegActivity and finish end this screen.
                        Notify.getInstance().notifyObserver("login_status_change");
                        ActivityManager.closeRegActivity();
                        activity.finish();
                        break;
                    case MSG_REG_FAIL:
                        ToastUtils.showToast(activity.mContext, "网络异常...");
                        break;
                }
            }
        }
    }
}
