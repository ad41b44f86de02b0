/*
 * Builds the personal-center screen: a pull-to-zoom scroll view is put together in code from three
 * inflated layouts, and its content holds rows for favorites, comments, cache clearing, feedback,
 * about, recommended apps, the update check and a push toggle. initView creates the two listener
 * objects, looks up every row, wires them, then fills them from the cache size, the version name,
 * the stored login data and a saved push preference. The listeners hold this fragment only weakly
 * and work through its public fields, such as the dialogs, mTvCacheSize and mUserUtils. A
 * "login_status_change" event reruns setViewData. Update-check results come back through
 * MyHandler, and onDestroy dismisses both dialogs and unregisters the download receiver.
 */
package com.evtavan.toutiao.mycenter.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.VersionEntity;
import com.evtavan.toutiao.base.BaseFragment;
import com.evtavan.toutiao.mycenter.onlistener.MyCenterFragmentMyCheckedChangeListener;
import com.evtavan.toutiao.mycenter.onlistener.MyCenterFragmentOnClickListener;
import com.evtavan.toutiao.utils.CheckUpdateUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.evtavan.toutiao.utils.ViewTouchSelectorUtil;
import com.evtavan.toutiao.view.PullToZoomScrollViewEx;
import com.facebook.drawee.view.DraweeView;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.downloadmanager.DownloadManagerOnSystem;
import com.rendavel.projectutils.fileutils.SharePreferenceUtils;
import com.rendavel.projectutils.packageutils.PackageUtils;
import com.rendavel.projectutils.viewutils.DensityUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;

/**
 * 我的
 */
public class MyCenterFragment extends BaseFragment {

    /**
     * Created with the fragment so it exists before any click. The click listener passes it to
     * CheckUpdateUtils.checkUpdate, and messages on it only reach this fragment while the fragment
     * is alive and added.
     */
    public final MyHandler mHandler = new MyHandler(this);
    /**
     * 个人头像
     */
    public DraweeView mIvPhoto;
    /**
     * 收藏列表
     */
    public RelativeLayout mRlFav;
    /**
     * 评论的列表
     */
    public RelativeLayout mRlCommit;
    /**
     * 清理缓存
     */
    public RelativeLayout mRlClearCache;
    /**
     * 意见反馈
     */
    public RelativeLayout mRlFeedBack;
    /**
     * 关于我们
     */
    public RelativeLayout mRlAboutUs;
    /**
     * 推送开关
     */
    public ToggleButton mTbPush;
    /**
     * Preference file name and key for the push toggle state. setViewData reads them with a
     * default of true, so a fresh install shows push as on.
     */
    public static final String PUSH_TOGGLE_STATUS = "push_toggle_status";
    public static final String PUSH_STATUS = "push_status";
    /**
     * 个人姓名
     */
    public TextView mTvName;
    /**
     * 清理缓存大小
     */
    public TextView mTvCacheSize;
    /**
     * 推荐应用
     */
    public RelativeLayout rl_recommended_application;
    /**
     * 版本当前版本号
     */
    public TextView mTvVersionCode;
    /**
     * 检查更新
     */
    public RelativeLayout rl_update;
    /**
     * Both listeners are built in initView before any view is wired. They keep weak references and
     * read this fragment's public fields when an event fires.
     */
    public MyCenterFragmentOnClickListener myCenterFragmentOnClickListener;
    public MyCenterFragmentMyCheckedChangeListener myCenterFragmentMyCheckedChangeListener;
    /**
     * Set in loadViewForCode. All rows are looked up through its pull root view, because the
     * content layout is inflated and attached in code rather than being part of the fragment root.
     */
    private PullToZoomScrollViewEx mScrollView;
    /**
     * 个人信息的工具类
     */
    public UserUtils mUserUtils;
    /**
     * 退出登陆的对话框
     */
    public Dialog mLogOutDialog;
    /**
     * 升级对话框
     */
    public Dialog mUpdateDialog;

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_mycenter_layout;
    }

    @Override
    protected void initView() {
        myCenterFragmentOnClickListener = new MyCenterFragmentOnClickListener(this);
        myCenterFragmentMyCheckedChangeListener = new MyCenterFragmentMyCheckedChangeListener(this);
        mUserUtils = UserUtils.getInstance(mContext);
        // Must run before the lookups below, since mScrollView stays null until loadViewForCode
        // assigns it.
        loadViewForCode();

        // Views are taken from the scroll view's pull root, so every id here must exist in one of
        // the layouts attached in loadViewForCode, or the lookup returns null.
        mTvName = (TextView) mScrollView.getPullRootView().findViewById(R.id.tv_name);
        mIvPhoto = (DraweeView) mScrollView.getPullRootView().findViewById(R.id.iv_photo);
        mRlFav = (RelativeLayout) mScrollView.getPullRootView().findViewById(R.id.rl_my_fav);

        mRlCommit = (RelativeLayout) mScrollView.getPullRootView().findViewById(R.id.rl_my_commit);
        mRlClearCache = (RelativeLayout) mScrollView.getPullRootView().findViewById(R.id.rl_clear_cache);
        mRlFeedBack = (RelativeLayout) mScrollView.getPullRootView().findViewById(R.id.rl_feedback);
        mRlAboutUs = (RelativeLayout) mScrollView.getPullRootView().findViewById(R.id.rl_about_us);
        mTbPush = (ToggleButton) mScrollView.getPullRootView().findViewById(R.id.tb_push);
        mTvCacheSize = (TextView) mScrollView.getPullRootView().findViewById(R.id.tv_cache_size);
        //推荐应用
        rl_recommended_application = (RelativeLayout) mScrollView.getPullRootView().findViewById(R.id.rl_recommended_application);
        //检查更新
        mTvVersionCode = (TextView) mScrollView.getPullRootView().findViewById(R.id.tv_version_code);
        rl_update = (RelativeLayout) mScrollView.getPullRootView().findViewById(R.id.rl_update);

        // Listeners are attached before setViewData. Because of that, the setChecked call there
        // invokes the checked-change listener whenever the stored push value differs from the
        // toggle's current state, and that listener sends a request.
        setOnClickListeners();
        setViewData();
    }

    /**
     * 设置响应事件
     */
    private void setOnClickListeners() {
        mIvPhoto.setOnClickListener(myCenterFragmentOnClickListener);
        mRlFav.setOnClickListener(myCenterFragmentOnClickListener);
        mRlCommit.setOnClickListener(myCenterFragmentOnClickListener);
        mRlClearCache.setOnClickListener(myCenterFragmentOnClickListener);
        mRlFeedBack.setOnClickListener(myCenterFragmentOnClickListener);
        mRlAboutUs.setOnClickListener(myCenterFragmentOnClickListener);
        mTbPush.setOnCheckedChangeListener(myCenterFragmentMyCheckedChangeListener);
        mIvPhoto.setOnClickListener(myCenterFragmentOnClickListener);
        rl_update.setOnClickListener(myCenterFragmentOnClickListener);
        rl_recommended_application.setOnClickListener(myCenterFragmentOnClickListener);
        //    控件的触摸效果
        setViewSelector(mRlFav, mRlCommit, mRlClearCache, mRlFeedBack, mRlAboutUs,
                rl_recommended_application, rl_update, mRlAboutUs);
    }


    /**
     * 设置控件的触摸效果
     *
     * @param args
     */
    private void setViewSelector(View... args) {
        // Gives each view the normal and pressed colors through ViewTouchSelectorUtil. Views
        // listed twice simply get the same listener set again.
        for (View view : args) {
            ViewTouchSelectorUtil.setViewTouchListener(view,
                    R.color.mycenter_touch_normal, R.color.mycenter_touch_pressed);
        }
    }

    /**
     * 初始化信息
     */
    private void setViewData() {
        // 设置缓存大小
        mTvCacheSize.setText(CacheUtils.getInstance(mContext).getCacheSize());
        //设置当前版本号
        mTvVersionCode.setText("当前版本:" + PackageUtils.getInstance(mContext).getMyApplicationVersionName());
        //  获取登陆后用户的姓名和头像信息
        if (mUserUtils.getLoginStatus()) {
            mTvName.setText(mUserUtils.getName());
            // The photo is only replaced when a non-empty URI is stored; otherwise the image
            // already shown stays.
            if (mUserUtils.getPhoto() != null && !TextUtils.isEmpty(mUserUtils.getPhoto())) {
                mIvPhoto.setImageURI(Uri.parse(mUserUtils.getPhoto()));
            }
        } else {
            // The logged-out branch always resets both the name text and the photo URI, so a
            // previously shown user's photo does not remain after logout.
            mTvName.setText("您还没有登陆,点击上方头像登陆");
            mIvPhoto.setImageURI(Uri.parse("http://im"));
        }
        //    是否运行拉去系统通知
        boolean isPush = SharePreferenceUtils.getInstance(mContext).getBoolean(
                PUSH_TOGGLE_STATUS, PUSH_STATUS, true);

        // Without a stored value this is true, so the toggle starts checked.
        if (isPush) {
            mTbPush.setChecked(true);
        } else {
            mTbPush.setChecked(false);
        }
    }

    @Override
    protected void onChange(String type) {
        // type must be non-null. Other event types are ignored, matching the single type returned
        // by getObserverEventType.
        if (type.equals("login_status_change")) {
            setViewData();
        }
    }

    @Override
    protected String[] getObserverEventType() {
        return new String[]{"login_status_change"};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Looks up the Umeng SSO handler registered for this request code. Results for codes with
        // no handler fall through untouched after the super call.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }


    }


    /**
     * Unregisters the shared DownloadManagerOnSystem receiver and closes any dialog still showing
     * when this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DownloadManagerOnSystem.getInstance(mContext).unRegisterReceiver();
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        if (mLogOutDialog != null && mLogOutDialog.isShowing()) {
            mLogOutDialog.dismiss();
        }
    }

    private void loadViewForCode() {
        mScrollView = v(R.id.scroll_view);
        // Inflated with no parent, so the root layout params of these files are not applied until
        // the scroll view setters attach them.
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.pull_to_zoom_header, null, false);
        View zoomView = LayoutInflater.from(mActivity).inflate(R.layout.pull_to_zoom_zoom_view, null, false);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pull_to_zoom_content_view, null, false);
        mScrollView.setHeaderView(headView);
        mScrollView.setZoomView(zoomView);
        mScrollView.setScrollContentView(contentView);

        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenWidth = localDisplayMetrics.widthPixels;
        int mHeaderHeight = DensityUtils.dip2px(mContext, 202f);
        // The header is sized to the full screen width in pixels and 202 dp converted to pixels by
        // DensityUtils.
        mScrollView.setHeaderViewSize(mScreenWidth, mHeaderHeight);
    }


    /**
     * Static, so it holds no implicit reference to the fragment. Messages that arrive after the
     * fragment has been collected, or after it has left its activity, are dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<MyCenterFragment> myCenterFragmentWeakReference;

        public MyHandler(MyCenterFragment myCenterFragment) {
            myCenterFragmentWeakReference = new WeakReference<MyCenterFragment>(myCenterFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyCenterFragment myCenterFragment = myCenterFragmentWeakReference.get();
            if (myCenterFragment != null && myCenterFragment.isAdded()) {
                switch (msg.what) {
                    // 检查更新成功
                    case CheckUpdateUtils.UPDATE:
                        // A null obj is ignored. Otherwise obj must be a VersionEntity, or the
                        // cast below throws.
                        if (null != msg.obj) {
                            // Dismisses any update dialog still showing before the field is
                            // replaced, so at most one update dialog is referenced and onDestroy
                            // can close it.
                            if (null != myCenterFragment.mUpdateDialog && myCenterFragment.mUpdateDialog.isShowing()) {
                                myCenterFragment.mUpdateDialog.dismiss();
                            }
                            VersionEntity versionEntity = (VersionEntity) msg.obj;
                            myCenterFragment.mUpdateDialog = CheckUpdateUtils.showUpdateDialog(myCenterFragment.mActivity, versionEntity.getUrl(),
                                    versionEntity.getVersionName());
                            myCenterFragment.mUpdateDialog.show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
