/*
 * Sends the push on/off choice to the server each time the toggle in the personal-center fragment
 * changes. The new checked state becomes the flag "yes" or "no", and that flag goes into both the
 * request URL and the POST body. The response and error listeners get the fragment and the same
 * checked state to handle the outcome.
 */
package com.evtavan.toutiao.mycenter.onlistener;

import android.widget.CompoundButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.mycenter.fragment.MyCenterFragment;
import com.evtavan.toutiao.mycenter.resp.MyCenterFragmentChangePushSettingErrorListener;
import com.evtavan.toutiao.mycenter.resp.MyCenterFragmentChangePushSettingResponseListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MyCenterFragmentMyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private WeakReference<MyCenterFragment> myCenterFragmentWeakReference;

    public MyCenterFragmentMyCheckedChangeListener(MyCenterFragment myCenterFragment) {
        myCenterFragmentWeakReference = new WeakReference<>(myCenterFragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final MyCenterFragment myCenterFragment = myCenterFragmentWeakReference.get();
        // If the fragment has been collected, the change is not sent at all.
        if (myCenterFragment != null) {
            final String flag = isChecked ? "yes" : "no";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constance
                    .URLConstance.UserAPI.SET_PUSH_OPEN(myCenterFragment.mContext, flag).getUrl(),
                    new MyCenterFragmentChangePushSettingResponseListener(myCenterFragment, isChecked),
                    new MyCenterFragmentChangePushSettingErrorListener(myCenterFragment, isChecked)) {
                // Volley uses these params as the POST form body. They come from a second
                // SET_PUSH_OPEN call with the same context and flag as the URL above.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return Constance
                            .URLConstance.UserAPI.SET_PUSH_OPEN(myCenterFragment.mContext,flag).getParams();
                }
            };
            // Queued through the fragment's volleyAdd rather than a request queue held here.
            myCenterFragment.volleyAdd(stringRequest);
        }

    }
}
