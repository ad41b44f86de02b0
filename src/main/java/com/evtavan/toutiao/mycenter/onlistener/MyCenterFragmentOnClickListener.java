/*
 * Handles every click on the personal-center rows by switching on the view id. It reads the
 * fragment through a weak reference and does nothing once the fragment is gone. Favorites,
 * comments and the photo depend on login state and fall back to the login popup window anchored on
 * the fragment's root view. Cache clearing updates the fragment's size label in place, three rows
 * open CommonWebView with a page-type extra, and the update row starts a check whose result
 * arrives on the fragment's MyHandler.
 */
package com.evtavan.toutiao.mycenter.onlistener;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.mycenter.activity.CommonWebView;
import com.evtavan.toutiao.mycenter.activity.MyCommentActivity;
import com.evtavan.toutiao.mycenter.activity.MyFavListActivity;
import com.evtavan.toutiao.mycenter.fragment.MyCenterFragment;
import com.evtavan.toutiao.utils.CheckUpdateUtils;
import com.evtavan.toutiao.utils.DialogUtil;
import com.evtavan.toutiao.utils.PopWindowUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 我的Fragment的响应事件
 * <p/>
 */
public class MyCenterFragmentOnClickListener implements View.OnClickListener {
    private WeakReference<MyCenterFragment> myCenterFragmentWeakReference;

    public MyCenterFragmentOnClickListener(MyCenterFragment myCenterFragment) {
        myCenterFragmentWeakReference = new WeakReference<MyCenterFragment>(myCenterFragment);
    }

    @Override
    public void onClick(View v) {
        final MyCenterFragment myCenterFragment = myCenterFragmentWeakReference.get();
        if (myCenterFragment != null) {
            // Ids not listed below have no case and are ignored.
            switch (v.getId()) {
                case R.id.iv_photo:
                    //  判断用户是否已经登陆用户，
                    if (myCenterFragment.mUserUtils.getLoginStatus()) {
                        // The logged-in branch stores the confirm dialog in mLogOutDialog so
                        // onDestroy can dismiss it if it is still open. The logged-out branch
                        // casts mActivity to BaseActivity, so the host activity must be one.
                        myCenterFragment.mLogOutDialog = DialogUtil.commonDialog(myCenterFragment.mActivity,
                                "点击确定退出登陆",
                                "确定",
                                "取消",
                                new DialogUtil.DialogOnClickListener() {
                                    @Override
                                    public void onConfirmClick(Dialog dialog) {
                                        // The dialog is dismissed before logOut runs, so it closes
                                        // even if logout work takes time.
                                        dialog.dismiss();
                                        UserUtils.getInstance(myCenterFragment.mContext).logOut(myCenterFragment, myCenterFragment.mContext);
                                    }

                                    @Override
                                    public void onCancelClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                }, true);
                        myCenterFragment.mLogOutDialog.show();
                    } else
                        PopWindowUtils.showLoginPopupWindow(
                                (BaseActivity) myCenterFragment.mActivity, myCenterFragment.rootView);

                    break;
                // Favorites and comments both open their activity only when logged in; otherwise
                // the same login popup is shown as for the photo.
                case R.id.rl_my_fav:
                    if (UserUtils.getInstance(myCenterFragment.mContext).getLoginStatus()) {
                        IntentUtils.startActivity(myCenterFragment.mContext, MyFavListActivity.class);
                    } else {
                        PopWindowUtils.showLoginPopupWindow((BaseActivity) myCenterFragment.mActivity,
                                myCenterFragment.rootView);
                    }
                    break;
                case R.id.rl_my_commit:
                    if (UserUtils.getInstance(myCenterFragment.mContext).getLoginStatus()) {
                        IntentUtils.startActivity(myCenterFragment.mContext, MyCommentActivity.class);
                    } else {
                        PopWindowUtils.showLoginPopupWindow((BaseActivity) myCenterFragment.mActivity,
                                myCenterFragment.rootView);
                    }
                    break;
                // Clears the cache and then reads the size again, so the label shows what remains
                // after clearing rather than a fixed zero.
                case R.id.rl_clear_cache:
                    //  清理所有缓存内容
                    CacheUtils.getInstance(myCenterFragment.mContext).clearAllCache();
                    // 将最新的缓存文件大小回显到Item上面
                    myCenterFragment.mTvCacheSize.setText(CacheUtils.getInstance(myCenterFragment.mContext).getCacheSize());
                    ToastUtils.showToast(myCenterFragment.mContext, "缓存清理完成");
                    break;
                case R.id.rl_feedback:
                    // 意见反馈

                    IntentUtils.startActivityCarryArgments(myCenterFragment.mContext, CommonWebView.class, new IntentUtils
                            .GetArgment() {
                        @Override
                        public void getArgment(Intent intent) {
                            // The COMMON_WEB_VIEW_TYPE extra tells CommonWebView which page to
                            // show. Feedback, recommended apps and about each pass their own
                            // value.
                            intent.putExtra("COMMON_WEB_VIEW_TYPE", "FEED_BACK_WEB");
                        }
                    });
                    break;
                case R.id.rl_recommended_application:
                    IntentUtils.startActivityCarryArgments(myCenterFragment.mContext, CommonWebView.class, new IntentUtils
                            .GetArgment() {
                        @Override
                        public void getArgment(Intent intent) {
                            intent.putExtra("COMMON_WEB_VIEW_TYPE", "RECOMMENDED_APPLICATIONS_WEB");
                        }
                    });
                    break;
                // The false argument and the fragment are passed through to CheckUpdateUtils
                // unchanged.
                case R.id.rl_update:
                    // The result is delivered to the fragment's MyHandler, which shows the update
                    // dialog for message CheckUpdateUtils.UPDATE.
                    CheckUpdateUtils.checkUpdate(myCenterFragment.mActivity, myCenterFragment, false, myCenterFragment.mHandler);
                    break;
                case R.id.rl_about_us:
                    IntentUtils.startActivityCarryArgments(myCenterFragment.mContext, CommonWebView.class, new IntentUtils
                            .GetArgment() {
                        @Override
                        public void getArgment(Intent intent) {
                            intent.putExtra("COMMON_WEB_VIEW_TYPE", "ABOUT_ME_WEB");
                        }
                    });
                    break;
            }
        }
    }
}
