/*
 * Supplies the layout for a fragment and leaves its view setup empty.
 */
package com.evtavan.toutiao.newthing.fragment;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseFragment;

/**
 * 新鲜事
 *
 */
public class NewThingFragment extends BaseFragment {
    @Override
    protected int getRootLayoutId() {

        return R.layout.fragment_newthing_layout;
    }

    @Override
    protected void initView() {

    }

}
