/*
 * Builds a horizontal bar of four equal-width text buttons for a news detail screen and sends
 * network requests for it through a Volley queue. The constructors run initVolley before initView,
 * so the queue and retry policy exist from construction on. setData supplies the owning activity
 * and the news fields, and onClick uses that activity when the back button is tapped, so setData
 * must be called before the bar is used.
 */
package com.evtavan.toutiao.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.evtavan.toutiao.R;
import com.rendavel.projectutils.Constance;
import com.rendavel.projectutils.base.BaseApplication;

/**
 * 新闻详情页底部操作条(后退、收藏、评论、分享)
 * 
 */
public class NewsDetailBottomBar extends LinearLayout implements View.OnClickListener
{
    private Context                   mContext;

    private String newsId;                 // 新闻Id
    private String newsTitle;              // 新闻标题
    private String newsUrl;                // 新闻Url
    private String newsCommentUrl;         // 评论Url
    private Activity mActivity;              // 当前所属Activity

	private TextView back_button;             // 返回原列表
    private TextView fav_button;              // "收藏"按钮
    private TextView comment_button;          // "评论"按钮
    private TextView share_button;          // "分享"按钮
    
    /**
     * Obtained from BaseApplication in initVolley; every request from volleyAdd goes onto this
     * queue.
     */
    protected RequestQueue volleyQueue;
	/**
	 * Set on each request passed to volleyAdd.
	 */
	private RetryPolicy policy;
    
    public NewsDetailBottomBar(Context context) {
        this(context, null, 0);
    }

    public NewsDetailBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors land here, passing null attrs and a defStyle of 0.
     */
    public NewsDetailBottomBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        
        initVolley(); // 初始化volley
        initView();   // 初始化自身视图
    }

    /**
     * DefaultRetryPolicy(10000, 1, 1.0f) allows one retry, and a multiplier of 1.0 adds 100% of
     * the timeout on that retry, so the first try waits 10,000 ms and the retry waits 20,000 ms.
     */
    private void initVolley() {
    	// 初始化网络请求
		volleyQueue = BaseApplication.getRequestQueue(mContext);
		// 设置10秒超时重传
		policy = new DefaultRetryPolicy(Constance.TimeInApplication.NET_TIMEOUT, 1, 1.0f);
	}
    
    private void initView()
    {
        this.setOrientation(LinearLayout.HORIZONTAL); // 子view横向布局
        // Each child has width 0 and weight 1, so with a sum of 4 each button gets one quarter of
        // the bar's width.
        this.setWeightSum(4);
        
        // 底部按钮高度
        int h = getResources().getDimensionPixelSize(R.dimen.view_news_detail_bottom_bar_height);

        // 1. 返回按钮
        LinearLayout.LayoutParams back_button_layoutParams = new LayoutParams(0, h, 1);
        back_button = new TextView(mContext);
        back_button.setGravity(Gravity.CENTER);
        back_button.setLayoutParams(back_button_layoutParams);
        back_button.setOnClickListener(this);
        back_button.setText("退后");
        this.addView(back_button);

        // 2. 收藏按钮
        LinearLayout.LayoutParams fav_button_layoutParams = new LayoutParams(0, h, 1);
        fav_button = new TextView(mContext);
        fav_button.setGravity(Gravity.CENTER);
        fav_button.setLayoutParams(fav_button_layoutParams);
        fav_button.setOnClickListener(this);
        fav_button.setText("收藏");
        this.addView(fav_button);
        
        // 3. 评论按钮
        LinearLayout.LayoutParams comment_button_layoutParams = new LinearLayout.LayoutParams(0, h, 1);
        comment_button = new TextView(mContext);
        comment_button.setGravity(Gravity.CENTER);
        comment_button.setLayoutParams(comment_button_layoutParams);
        comment_button.setOnClickListener(this);
        comment_button.setText("评论");
        this.addView(comment_button);

        // 4. 分享按钮
        LinearLayout.LayoutParams share_button_layoutParams = new LayoutParams(0, h, 1);
        share_button = new TextView(this.mContext);
        share_button.setGravity(Gravity.CENTER);
        share_button.setLayoutParams(share_button_layoutParams);
        share_button.setOnClickListener(this);
        share_button.setText("分享");
        this.addView(share_button);
    }
    
    /**
     * Replaces any retry policy the request already carries before queueing it.
     */
    public void volleyAdd(Request request){
    	request.setRetryPolicy(policy);
		volleyQueue.add(request);
	}
    
    /**
	 * 取消该页面的所有网络请求
	 */
	public void cancelBottomBarNetRequest(){
		// Volley cancels only requests whose tag equals the application context; volleyAdd sets no
		// tag, so callers must tag requests themselves for this to reach them.
		volleyQueue.cancelAll(mContext.getApplicationContext());
	}
    
	@Override
    public void onClick(View v)
    {
        // Buttons are matched by reference against the fields set in initView.
        if (v == back_button)
        {
            // mActivity is null until setData is called.
            this.mActivity.finish();
        } 
        else if (v == fav_button)
        {
            
        }
        else if (v == comment_button)
        {
            
        }
        else if (v == share_button)
        {
        	
        }
    }
    
    /**
     * Stores the references as given, without checks.
     */
    public void setData(Activity mActivity, String newsId,
    					String newsTitle, String newsUrl, String newsCommentUrl)
    {
    	this.mActivity = mActivity;
    	this.newsId = newsId;
    	this.newsTitle = newsTitle;
    	this.newsUrl = newsUrl;
    	this.newsCommentUrl = newsCommentUrl;
    }
}
