/*
 * Shows a full-screen splash screen, then opens MainActivity once the device is registered and the
 * index data is ready. Setup shows a cached ad image, turns on push and feedback, and registers a
 * network listener; the first hasNet callback starts the update check, whose result reaches
 * MyHandler. MyHandler starts an AppFirstRequest directly, or after an optional update dialog is
 * dismissed. The request registers the device or refreshes the session, then caches the index data
 * when needed. On success, JumpActivity is posted with a delay so the splash lasts at least
 * SHOW_TIME; on failure, the network error dialog is shown.
 */
package com.evtavan.toutiao;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.broadcastreceiver.NetworkBroadcast;
import com.evtavan.toutiao.utils.CheckUpdateUtils;
import com.evtavan.toutiao.utils.DialogUtil;
import com.evtavan.toutiao.utils.JsonUtils;
import com.evtavan.toutiao.utils.LoadingDrawableUtils;
import com.evtavan.toutiao.utils.SessionUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.rendavel.projectutils.asynctaskutils.AsyncTaskExpand;
import com.rendavel.projectutils.cacheutils.CacheType;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.downloadmanager.DownloadManagerOnSystem;
import com.rendavel.projectutils.firststartutils.FirstStartUtils;
import com.rendavel.projectutils.httputils.HttpClient;
import com.rendavel.projectutils.imageutils.ImageUtils;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadingActivity extends BaseActivity implements NetworkBroadcast.OnNetWorkChangeListener {
    /**
     * Result codes returned by AppFirstRequest.doInBackground and switched on in onPostExecute.
     */
    private static final int NET_ERROR = -1;
    private static final int GET_DATA_SUCCESS = 200;

    /**
     * Minimum time in milliseconds the splash stays up, counted from the start of the request;
     * getDelayedTime pads shorter requests up to it.
     */
    private static long SHOW_TIME = 3000;
    /**
     * Static, so shared by all instances: the elapsed request time set in onPostExecute and read
     * by getDelayedTime.
     */
    private static long DELAYED_TIME = 0;
    /**
     * Set in onPreExecute; onPostExecute subtracts it from the current time to get DELAYED_TIME.
     */
    private static long REQUEST_START_TIME = 0;

    private ImageView ad_image_imageView;

    /**
     * Holds the activity only weakly, so pending messages and delayed runnables do not keep a
     * finished activity alive; onDestroy clears its queue.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * The latest task from getTask, kept so onPause can cancel it.
     */
    private AppFirstRequest mTask;

    private Dialog mNetErrorDialog;

    private Dialog mMustUpdateDialog;

    private Dialog mUpdateDialog;

    private NetworkBroadcast networkBroadcast;

    /**
     * False until a network-available callback has run the update check; noneNet sets it back to
     * false so the next hasNet checks again.
     */
    private boolean netWorkFirst = false;

    /**
     * Set when the first start sends the user to WelcomeActivity, so onDestroy skips unregistering
     * a receiver that initViewAfter may not have registered.
     */
    private boolean isShowWelcomeActivity = false;

    /**
     * Set by onPause when it cancels an unfinished request, so onResume knows to start a new one.
     */
    private boolean isRequestCancelled = false;

    @Override
    public void hasNet(int netType) {
        // Only the first network-available callback (at start and after noneNet) closes the error
        // dialog and runs the update check, which is given this handler.
        if (!netWorkFirst) {
            if (mNetErrorDialog != null) {
                mNetErrorDialog.dismiss();
            }
            CheckUpdateUtils.checkUpdate(mActivity,
                    this, true, handler);
            netWorkFirst = true;
        } else {
            netWorkFirst = true;
            return;
        }
    }

    @Override
    public void noneNet() {
        // Clearing the flag means the next hasNet reruns the update check, which can start another
        // AppFirstRequest.
        netWorkFirst = false;
        showNetErrorDialog();
    }

    @Override
    protected void requestWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_loading_layout;
    }

    @Override
    protected void setContentViewBefore() {
        // On first start, the splash is replaced by WelcomeActivity and this activity finishes.
        if (FirstStartUtils.isFirst(mContext)) {
            isShowWelcomeActivity = true;

            Intent intent = new Intent(this, WelcomeActivity.class);// 引导界面
            startActivity(intent);

            finish();
        }
    }

    @Override
    protected boolean isNeedReturn() {
        // On first start, the first-start flag is changed here and true is returned; otherwise the
        // base class decides.
        boolean isNeedReturn;
        if (FirstStartUtils.isFirst(mContext)) {
            FirstStartUtils.changeIsFirst(mContext);
            isNeedReturn = true;
        } else {
            isNeedReturn = super.isNeedReturn();
        }
        return isNeedReturn;
    }

    @Override
    protected void setContentViewAfter() {
        MobclickAgent.updateOnlineConfig(mContext);
    }

    @Override
    protected void initView() {
        ad_image_imageView = v(R.id.ad_image_imageView);
        if (mNetErrorDialog == null) {
            // The confirm button opens network settings and leaves the dialog up; the cancel
            // button closes it and finishes the splash screen.
            mNetErrorDialog = DialogUtil.commonDialog(mActivity, "网络出现异常", "设置网络",
                    "关闭", new DialogUtil.DialogOnClickListener() {
                        @Override
                        public void onConfirmClick(Dialog lDialog) {
                            jumpToNetSetting();
                        }

                        @Override
                        public void onCancelClick(Dialog lDialog) {
                            lDialog.dismiss();
                            finish();
                        }
                    }, true);
        }
    }

    @Override
    protected void initViewAfter() {
        try {
            // The ad image is shown only when a cached image exists and today's request has been
            // made; any failure here is only logged, and the splash continues without the image.
            if (LoadingDrawableUtils.hasLoadingDrawableCache(mContext) && LoadingDrawableUtils.hasTodayRequest(mContext)) {
                ad_image_imageView.setVisibility(View.VISIBLE);
                File defaultImageFile = LoadingDrawableUtils.getSaveLoadingDrawableCacheFilePath(mContext, LoadingDrawableUtils.getCurrentShowLoadingDrawableImageName(mContext));
                ad_image_imageView.setBackgroundDrawable(ImageUtils.filtToDrawable(defaultImageFile.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Push setup and the network receiver are started after the views exist, because the
        // receiver's callbacks can show mNetErrorDialog, which initView creates.
        enableUmengService();
        networkBroadcast = new NetworkBroadcast();
        NetworkBroadcast.regBroadcast(mContext, networkBroadcast, this);
    }

    /**
     * 推送反馈
     */
    private void enableUmengService() {
        FeedbackAgent agent = new FeedbackAgent(mContext);
        agent.openFeedbackPush();
        final PushAgent mPushAgent = PushAgent.getInstance(mContext);
        mPushAgent.enable();
        // 开启推送并设置别名
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPushAgent.addAlias(UserUtils.getInstance(mContext).getRegId() + "", "internetagency");// 设置别名
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each call builds a new task and replaces mTask, so onPause can cancel only the task started
     * most recently.
     */
    private AsyncTaskExpand<Void, Void, Integer> getTask() {
        mTask = new AppFirstRequest(true, this);
        return mTask;
    }

    private void jumpMainActivity() {
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // to it.
        IntentUtils.startActivity(mContext, MainActivity.class);
        finish();
    }

    /**
     * Background startup request; it holds the activity weakly, and each step returns NET_ERROR
     * when the activity has already been collected.
     */
    private static class AppFirstRequest extends AsyncTaskExpand<Void, Void, Integer> {
        private WeakReference<LoadingActivity> loadingActivityWeakReference;

        public AppFirstRequest(boolean flag, LoadingActivity loadingActivity) {
            super(flag);
            loadingActivityWeakReference = new WeakReference<>(loadingActivity);
        }

        @Override
        protected void onPreExecute() {
            LoadingActivity loadingActivity = loadingActivityWeakReference.get();
            if (loadingActivity != null) {
                // Start time for the splash padding; it is stored statically, so a later task
                // overwrites it.
                REQUEST_START_TIME = System.currentTimeMillis();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            LoadingActivity loadingActivity = loadingActivityWeakReference.get();
            if (loadingActivity != null) {
                try {
                    boolean regResult;// 设备注册结果
                    // A full device registration runs when this is a first start, when no earlier
                    // registration was recorded as successful, or when the stored registration id
                    // is empty; the login status is reset first.
                    if (FirstStartUtils.checkIsFirstStart(loadingActivity.mContext) || !SessionUtils.getInstance(loadingActivity.mContext).checkDeviceRegSuccess() || TextUtils.isEmpty(UserUtils.getInstance(loadingActivity.mContext).getRegId())) {
                        UserUtils.getInstance(loadingActivity.mContext).resetLoginStatus();
                        regResult = SessionUtils.getInstance(loadingActivity.mContext).deviceReg();// 注册逻辑
                        if (!regResult) {
                            return NET_ERROR;
                        } else {// 记录状态
                            // Registration success is recorded so later launches take the
                            // session-refresh path instead.
                            SessionUtils.getInstance(loadingActivity.mContext).saveCheckDeviceRegStatus(true);
                        }
                    } else {
                        // Already registered: only the session id is fetched again; if that fails,
                        // FirstStartUtils.restFirstStart is called and NET_ERROR is returned.
                        regResult = SessionUtils.getInstance(loadingActivity.mContext).reGetSessionID();
                        if (!regResult) {// sessionid 获取失败
                            FirstStartUtils.restFirstStart(loadingActivity.mContext);
                            return NET_ERROR;
                        }
                    }
                    // The index request runs only when checkCacheFile returns false; the response
                    // is saved under the same file name it checks, so the next launch can skip the
                    // request.
                    if (!loadingActivity.checkCacheFile("SOURCE_TAG_DATA_CACHE_FILE_NAME_1024")) {
                        Constance.UrlParams urlParams = Constance.URLConstance.NewsAPI.INDEX(loadingActivity.mContext);
                        String indexJsonData = HttpClient.postStringInUIThread(urlParams.getUrl(), urlParams.getParams());
                        String infoJsonStr = JsonUtils.getStrInfo(indexJsonData);
                        // An empty info part of the response counts as a network error, and
                        // nothing is cached.
                        if (TextUtils.isEmpty(infoJsonStr)) {
                            return NET_ERROR;
                        }
                        CacheUtils.getInstance(loadingActivity.mContext).saveStringCacheToDataCacheFolder(infoJsonStr, "SOURCE_TAG_DATA_CACHE_FILE_NAME_1024");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return NET_ERROR;
                }
                return GET_DATA_SUCCESS;
            } else {
                return NET_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer resultCoe) {
            LoadingActivity loadingActivity = loadingActivityWeakReference.get();
            if (loadingActivity != null) {
                // Elapsed request time; for example, 1200 ms gives getDelayedTime a wait of 1800
                // ms, so the splash shows for 3000 ms in total.
                DELAYED_TIME = System.currentTimeMillis() - REQUEST_START_TIME;
                switch (resultCoe) {
                    case NET_ERROR:
                        loadingActivity.showNetErrorDialog();
                        break;
                    case GET_DATA_SUCCESS:
                        // The jump is posted on the activity's handler, so onDestroy's
                        // removeCallbacksAndMessages cancels it if the activity is destroyed
                        // first.
                        loadingActivity.handler.postDelayed(new JumpActivity(loadingActivity), loadingActivity.getDelayedTime());
                        break;
                    default:
                        ToastUtils.showToast(loadingActivity.mContext, R.string.show_error);
                        break;
                }
            }
        }
    }

    /**
     * Delayed runnable that opens MainActivity; it does nothing if the activity has been
     * collected.
     */
    private static class JumpActivity implements Runnable {
        private WeakReference<LoadingActivity> loadingActivityWeakReference;

        public JumpActivity(LoadingActivity loadingActivity) {
            loadingActivityWeakReference = new WeakReference<>(loadingActivity);
        }

        @Override
        public void run() {
            LoadingActivity loadingActivity = loadingActivityWeakReference.get();
            if (loadingActivity != null) {
                loadingActivity.jumpMainActivity();
            }
        }
    }

    /**
     * Returns how long to wait before opening MainActivity. With SHOW_TIME 3000: a 1200 ms request
     * waits 1800 ms, a 3000 ms request waits 0, a 3500 ms request waits 0, and an elapsed time
     * of 0 waits 0.
     */
    private long getDelayedTime() {
        long delayedTime = 0;
        long difTime = 0;
        // A zero or negative elapsed time leaves delayedTime at 0, which gives no wait.
        if (DELAYED_TIME > 0) {
            delayedTime = DELAYED_TIME;
        }
        if (delayedTime != 0) {
            if (delayedTime > SHOW_TIME)
                difTime = 0;
            else
                difTime = SHOW_TIME - DELAYED_TIME;
        }
        return difTime;
    }

    private boolean checkCacheFile(String fileName) {
        // Delegates to CacheUtils for the DATA cache type; doInBackground uses a true result to
        // skip the index request.
        return CacheUtils.getInstance(mContext).checkCacheExistsAndFailTime(fileName, CacheType.DATA);
    }

    private void showNetErrorDialog() {
        // An open dialog is dismissed and shown again, so repeated errors never stack up a second
        // copy.
        if (mNetErrorDialog != null) {
            if (mNetErrorDialog != null && mNetErrorDialog.isShowing()) {
                mNetErrorDialog.dismiss();
            }
            mNetErrorDialog.show();
        }
    }

    /**
     * Receives the update-check result from CheckUpdateUtils.checkUpdate, which hasNet passes this
     * handler to, and decides when the startup request runs.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LoadingActivity> loadingActivityWeakReference;

        public MyHandler(LoadingActivity loadingActivity) {
            loadingActivityWeakReference = new WeakReference<>(loadingActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoadingActivity loadingActivity = loadingActivityWeakReference.get();
            if (loadingActivity != null) {
                switch (msg.what) {
                    case CheckUpdateUtils.UPDATE:// 检测更新完毕
                        if (msg.obj != null) {
                            final VersionEntity versionEntity = (VersionEntity) msg.obj;
                            // In the "must" branch the dismiss listener is empty, so this handler
                            // never starts the request there; only "yes" and NOTHING lead to
                            // getTask.
                            if (versionEntity.getUpdate().equals("must")) {// 弹出新版本提示更新窗口 用户必须更新
                                // A dialog that is still open from an earlier message is closed
                                // before its reference is replaced.
                                if (loadingActivity.mMustUpdateDialog != null && loadingActivity.mMustUpdateDialog.isShowing()) {
                                    loadingActivity.mMustUpdateDialog.dismiss();
                                }
                                loadingActivity.mMustUpdateDialog = CheckUpdateUtils.showMustUpdateDialog(loadingActivity.mActivity, versionEntity.getUrl(), versionEntity.getVersionName());
                                loadingActivity.mMustUpdateDialog.show();
                                loadingActivity.mMustUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
                            } else if (versionEntity.getUpdate().equals("yes")) {// 弹出新版本提示更新窗口 有新版本
                                if (loadingActivity.mUpdateDialog != null && loadingActivity.mUpdateDialog.isShowing()) {
                                    loadingActivity.mUpdateDialog.dismiss();
                                    loadingActivity.mUpdateDialog = null;
                                }
                                loadingActivity.mUpdateDialog = CheckUpdateUtils.showUpdateDialog(loadingActivity.mActivity, versionEntity.getUrl(), versionEntity.getVersionName());
                                loadingActivity.mUpdateDialog.show();
                                // Closing the optional update dialog in any way starts the startup
                                // request, so declining the update still continues into the app.
                                loadingActivity.mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        loadingActivity.getTask().executeExpand();
                                    }
                                });
                            }
                        }
                        break;
                    case CheckUpdateUtils.NOTHING:
                        // No update available: the startup request starts at once.
                        loadingActivity.getTask().executeExpand();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTask != null) {
            // A task that is already cancelled is left alone; a finished task is still dropped but
            // is not restarted.
            if (!mTask.isCancelled()) {
                // An in-flight request is cancelled and dropped on pause; onResume starts it again
                // with a new task made by getTask.
                isRequestCancelled = mTask.getStatus() != AsyncTask.Status.FINISHED;
                mTask.cancel(true);
                mTask = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so the request is restarted only once per pause.
        if (isRequestCancelled) {
            isRequestCancelled = false;
            getTask().executeExpand();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes the pending JumpActivity and any update-check messages, so none runs after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (mNetErrorDialog != null) {
            mNetErrorDialog.dismiss();
            mNetErrorDialog = null;
        }
        // On the welcome path the receiver registration in initViewAfter may not have happened, so
        // unregistering is skipped.
        if (!isShowWelcomeActivity) {
            NetworkBroadcast.unRegBroadcast(mContext, networkBroadcast);
        }
        DownloadManagerOnSystem.getInstance(mContext).unRegisterReceiver();
    }

    private void jumpToNetSetting() {
        Intent intent;
        // SDK levels above 10 (Android 3.0 and later) use the standard wireless settings action;
        // older levels name the settings app's WirelessSettings screen directly.
        if (android.os.Build.VERSION.SDK_INT > 10) {// 3.0以上打开设置界面
            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }
}
