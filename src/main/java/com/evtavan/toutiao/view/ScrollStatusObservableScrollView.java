package com.evtavan.toutiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A custom scroll view, has a listener to listen if the scrollview is scrolled
 * to the top.<br>
 * Use interface ScrollStatusChangeListener->onTop() to give its implementors
 * the notification of states.
 * 
 */
public class ScrollStatusObservableScrollView extends ScrollView {

	private ScrollStatusChangeListener mListener = null;

	public ScrollStatusObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollStatusObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollStatusObservableScrollView(Context context) {
		super(context);
	}
	
	/**
	 * There is one listener; a new one replaces the old, and null stops callbacks.
	 */
	public void setScrollStatusChangeListener(ScrollStatusChangeListener l) {
		this.mListener = l;
	}

	/**
	 * Fires on every scroll change, not only on transitions, so onTop or notTop may repeat.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != this.mListener) {
			if (this.getScrollY() == 0)
				this.mListener.onTop();
			else {
				this.mListener.notTop();
			}
		}
	}

	/**
	 * The callback interfaces for ScrollStatus changing.
	 */
	public interface ScrollStatusChangeListener {
		
		/**
		 * The callback method for being scrolled to the top.
		 */
		public void onTop();
		
		/**
		 * The callback method for being scrolled to somewhere not the top.
		 */
		public void notTop();
	}
}
