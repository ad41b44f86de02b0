package com.evtavan.toutiao.view;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 下拉放大控件公用接口
 */
public interface IPullToZoom<T extends View> {

	/**
	 * 获得真实的根View
	 */
	public T getPullRootView();

	/**
	 * 获得HeaderView
	 */
	public View getHeaderView();

	/**
	 * 获得ZoomView
	 */
	public View getZoomView();

	/**
	 * 判断是否开启下拉放大
	 */
	public boolean isPullToZoomEnabled();

	/**
	 * 判断是否允许视差效果
	 */
	public boolean isParallax();
	
	/**
	 * 判断是否隐藏头部
	 */
	public boolean isHideHeader();

	/**
	 * 判断是否正在放大
	 */
	public boolean isZooming();

	/**
	 * 解析属性
	 */
	public void handleStyledAttributes(TypedArray typedArray);
}
