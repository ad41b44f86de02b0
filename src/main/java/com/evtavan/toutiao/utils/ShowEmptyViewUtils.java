/*
 * Creates placeholder views for an AdapterView that has no data or a failed load, and wires them
 * into the layout. Each show method inflates a view through the matching get method and adds it to
 * the AdapterView's parent. It then passes the view to setEmptyView, so the AdapterView shows it
 * whenever its adapter is empty. removeEmptyView detaches the current placeholder from its parent.
 */
package com.evtavan.toutiao.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evtavan.toutiao.R;

public class ShowEmptyViewUtils {
    /**
     * 移除空白视图
     */
    public static void removeEmptyView(AdapterView adapterView) {
        ((ViewGroup) adapterView.getEmptyView().getParent()).removeView(adapterView.getEmptyView());
    }

    /**
     * 显示网络错误视图，点击图片重新加载
     */
    public static void showErrorEmptyView(Context mcontext, AdapterView view, View.OnClickListener errorReLoadData) {

        // The placeholder is added beside the AdapterView in the same parent, which has to be a
        // ViewGroup.
        View emptyView = getListViewErrorEmptyView(mcontext, errorReLoadData);
        ((ViewGroup) view.getParent()).addView(emptyView);
        view.setEmptyView(emptyView);
    }

    /**
     * 显示无数据视图
     */
    public static void showNoneDataEmptyView(Context mcontext, AdapterView view) {

        View emptyView = getListViewNoneDataEmptyView(mcontext);
        ((ViewGroup) view.getParent()).addView(emptyView);
        view.setEmptyView(emptyView);
    }

    /**
     * 获取无数据视图
     */
    public static View getListViewNoneDataEmptyView(Context mContext) {
        // Inflated without a parent, so the layout params are set by hand to fill whatever parent
        // it later joins.
        View emptyView = View.inflate(mContext, R.layout.none_data_layout, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts GONE, so adding it to the parent shows nothing until the AdapterView finds its
        // adapter empty.
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * 获取网络错误视图
     */
    public static View getListViewErrorEmptyView(Context mContext, View.OnClickListener onClickListener) {
        View emptyView = View.inflate(mContext, R.layout.net_error_layout, null);
        // Only the image inside the error layout takes the reload click; taps elsewhere on the
        // view do nothing.
        emptyView.findViewById(R.id.imageView).setOnClickListener(onClickListener);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }
}
