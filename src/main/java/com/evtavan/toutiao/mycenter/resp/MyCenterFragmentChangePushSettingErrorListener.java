/*
 * Reverts the push-notification switch on a MyCenterFragment when the push-setting request fails,
 * then shows a failure toast. The fragment is held weakly and the requested switch state is
 * captured at construction, so the callback can set the switch back to the opposite state.
 */
package com.evtavan.toutiao.mycenter.resp;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.mycenter.fragment.MyCenterFragment;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

public class MyCenterFragmentChangePushSettingErrorListener implements Response.ErrorListener {

    private WeakReference<MyCenterFragment> myCenterFragmentWeakReference;
    private boolean isChecked;

    public MyCenterFragmentChangePushSettingErrorListener(MyCenterFragment myCenterFragment, boolean isChecked) {
        myCenterFragmentWeakReference = new WeakReference<>(myCenterFragment);
        this.isChecked = isChecked;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        MyCenterFragment myCenterFragment = myCenterFragmentWeakReference.get();
        if (myCenterFragment != null) {
            // The fragment's checked-change listener is detached first so the programmatic revert
            // is not handled as a user toggle. It is reattached right after.
            myCenterFragment.mTbPush.setOnCheckedChangeListener(null);
            myCenterFragment.mTbPush.setChecked(!isChecked);
            myCenterFragment.mTbPush.setOnCheckedChangeListener(myCenterFragment.myCenterFragmentMyCheckedChangeListener);
            ToastUtils.showToast(myCenterFragment.mContext, "设置失败");
        }
    }
}
