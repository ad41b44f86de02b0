/*
 * Handles the server's reply to a push-setting change for a MyCenterFragment. The body is parsed
 * as JSON. A status of "succ" confirms the requested switch state and stores it in shared
 * preferences, while any other status reverts the switch. A null or empty body, or a fragment that
 * has already been collected, leaves everything untouched.
 */
package com.evtavan.toutiao.mycenter.resp;

import android.text.TextUtils;

import com.android.volley.Response;
import com.evtavan.toutiao.mycenter.fragment.MyCenterFragment;
import com.rendavel.projectutils.fileutils.SharePreferenceUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragmentChangePushSettingResponseListener implements Response.Listener<String> {

    private WeakReference<MyCenterFragment> myCenterFragmentWeakReference;
    private boolean isChecked;

    public MyCenterFragmentChangePushSettingResponseListener(MyCenterFragment myCenterFragment,
                                                             boolean isChecked) {
        myCenterFragmentWeakReference = new WeakReference<>(myCenterFragment);
        this.isChecked = isChecked;
    }

    @Override
    public void onResponse(String response) {
        MyCenterFragment myCenterFragment = myCenterFragmentWeakReference.get();
        if (myCenterFragment != null) {
            // A null or empty string skips parsing altogether, so the switch and the stored
            // preference stay as they are and no toast appears.
            if (response != null && !"".equals(response)) {
                try {
                    JSONObject mObject = new JSONObject(response);
                    String mFetchStatus = mObject.getString("status");
                    // Only the exact string "succ" counts as success. For example, "fail" or
                    // "SUCC" goes to the revert branch.
                    if (!TextUtils.isEmpty(mFetchStatus) && "succ".equals(mFetchStatus)) {
                        myCenterFragment.mTbPush.setChecked(isChecked);
                        // 保存推送设置状态到sp中
                        SharePreferenceUtils.getInstance(myCenterFragment.mContext).saveBoolean(MyCenterFragment.PUSH_TOGGLE_STATUS,
                                MyCenterFragment.PUSH_STATUS, isChecked);
                    } else {
                        // Unlike the error listener, a non-success status reverts silently, with
                        // no toast. The checked-change listener is detached during setChecked so
                        // the revert is not treated as a new toggle.
                        myCenterFragment.mTbPush.setOnCheckedChangeListener(null);
                        myCenterFragment.mTbPush.setChecked(!isChecked);
                        myCenterFragment.mTbPush.setOnCheckedChangeListener(myCenterFragment.myCenterFragmentMyCheckedChangeListener);
                    }
                } catch (JSONException e) {
                    // A malformed body, or one without a "status" key, makes getString throw, so
                    // the switch reverts and a toast is shown.
                    myCenterFragment.mTbPush.setOnCheckedChangeListener(null);
                    myCenterFragment.mTbPush.setChecked(!isChecked);
                    myCenterFragment.mTbPush.setOnCheckedChangeListener(myCenterFragment.myCenterFragmentMyCheckedChangeListener);
                    ToastUtils.showToast(myCenterFragment.mContext, "设置失败");
                    e.printStackTrace();
                }
            }
        }
    }
}
