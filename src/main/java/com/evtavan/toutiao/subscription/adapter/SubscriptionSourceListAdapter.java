/*
 * Shows one row per author with that author's follow state and no header row, so adapter positions
 * map directly to list indexes. getView inflates a row and caches its holder in the view's tag on
 * first use, or reuses the holder of a recycled row, then bindView fills name, photo, follow
 * button, relative time and latest news. A single click listener made in the constructor reads the
 * author from the follow button's keyed tag and passes it to the ChangeFollowStatusListener, which
 * decides what to do with it.
 */
package com.evtavan.toutiao.subscription.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.subscription.entity.SubScriptionAuthor;
import com.evtavan.toutiao.utils.CommonDateUtils;
import com.facebook.drawee.view.DraweeView;

import java.util.Date;
import java.util.List;

/**
 * 订阅源列表适配器
 *
 */
public class SubscriptionSourceListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SubScriptionAuthor> mListDatas = null;
	// 点击关注监听器
	private ChangeFollowStatusListener mListener;

	public SubscriptionSourceListAdapter(Context mContext,
			List<SubScriptionAuthor> list) {
		this.mContext = mContext;
		this.mListDatas = list;
		// ListView的点击监听器
		this.mOnClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				SubScriptionAuthor subScriptionAuthor = (SubScriptionAuthor) view
						.getTag(R.id.subscription_status_change_tag);
				if (subScriptionAuthor != null && mListener != null) {
					mListener.onFollowClick(subScriptionAuthor);
				}

			}
		};
	}

	@Override
	public int getCount() {
		// Unlike getItem, there is no null check here, so the list must be non-null.
		return mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDatas != null && mListDatas.size() > 0 ? mListDatas
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A recycled convertView already carries its holder in the tag, so layout lookups happen
		// only once per inflated row.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_subscription_source_list, null);
			viewHolder = new ViewHolder();
			viewHolder.authorName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.lastNews = (TextView) convertView
					.findViewById(R.id.tv_last_news);
			viewHolder.lastNewsPublicTime = (TextView) convertView
					.findViewById(R.id.tv_lastnews_pubtime);
			viewHolder.follow = (TextView) convertView
					.findViewById(R.id.tv_subscription);
			viewHolder.authorPhoto = (DraweeView) convertView
					.findViewById(R.id.iv_photo);

			// 为每一项设置标签
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindView(viewHolder, position);
		return convertView;
	}

	/**
	 * 内部类，用于存放控件
	 */
	class ViewHolder {
		// 作者图像
		DraweeView authorPhoto;
		// 作者姓名
		TextView authorName;
		// 最近新闻
		TextView lastNews;
		// 最近发布时间
		TextView lastNewsPublicTime;
		// 关注与取消关注TextView
		TextView follow;

	}

	/**
	 * 关注与取消关注之间的点击事件
	 */
	private View.OnClickListener mOnClickListener;

	private void bindView(ViewHolder vh, int position) {

		// Positions come straight from the list, with no offset.
		SubScriptionAuthor am = mListDatas.get(position);

		vh.authorName.setText(am.getName());
		vh.authorPhoto.setImageURI(Uri.parse(am.getPhoto()));

		// 是否已关注 只有为"no"时 未关注
		if (am.getFollowed() != null && am.getFollowed().equals("no")) { // 未关注
			vh.follow.setText("订阅");
			vh.follow
					.setBackgroundResource(R.drawable.subscription_text_background);
		} else { // 关注
			vh.follow.setText("取消订阅");
			vh.follow
					.setBackgroundResource(R.drawable.subscription_cancel_text_background);
		}

		// 关注点击事件设置
		if (mListDatas != null && mListDatas.size() > 0) {
			// Tags the follow button with the same author bound to this row, under the key the
			// shared listener reads.
			vh.follow.setTag(R.id.subscription_status_change_tag,
					this.getItem(position));
			vh.follow.setOnClickListener(mOnClickListener);
		}

		// 把last_time转化成日期文字类型
		String date = CommonDateUtils.getDate(am.getLastTime(),
				new Date());
		// The relative text is computed against the time at each bind.
		vh.lastNewsPublicTime.setText(date);

		// A null news value empties the text, so a recycled row shows no other author's news.
		if (am.getLastNews() != null) {
			vh.lastNews
					.setText(am.getLastNews());
		} else {
			vh.lastNews.setText("");
		}

	}

	/**
	 * 设置关注监听器
	 * 
	 * @param listener
	 */
	public void setFollowListener(ChangeFollowStatusListener listener) {
		// Read at click time by the shared listener, so a later call takes effect for rows already
		// on screen.
		this.mListener = listener;
	}

	/**
	 * 改变关注与非关注状态监听器
	 */
	public interface ChangeFollowStatusListener {
		public void onFollowClick(SubScriptionAuthor authorModel);
	}

}
