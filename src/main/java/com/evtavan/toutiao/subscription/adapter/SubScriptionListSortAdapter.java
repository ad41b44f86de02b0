/*
 * Backs a list of followed authors with a fixed header row at position 0 and one row per author
 * after it, so adapter position p maps to list index p-1. getView asks getItemViewType for the row
 * type, then either inflates a layout and stores a holder in the view's tag or reads that holder
 * back from a recycled view, and finally binds author data into it. The SectionIndexer methods map
 * between rows and the character code of each author's uppercased initial. One click listener is
 * shared by every row's cancel text; it reads the author from a keyed tag and forwards it to the
 * UnFollowListener.
 */
package com.evtavan.toutiao.subscription.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.subscription.entity.SubScriptionAuthor;
import com.evtavan.toutiao.utils.CommonDateUtils;
import com.facebook.drawee.view.DraweeView;

import java.util.Date;
import java.util.List;

public class SubScriptionListSortAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	/**
	 * Held by reference, not copied; row i+1 shows element i of this list.
	 */
	private List<SubScriptionAuthor> mListDatas = null;
	// 取消关注监听器
	private UnFollowListener mListener;
	// ListView两种item的type
	private static final int TYPE_SUBSCRIPTION_MORE = 0; // "更多订阅源"
	/**
	 * Both type values lie in 0..1, below getViewTypeCount() of 2, as ListView requires, so a
	 * recycled view is only handed back for a row of the same type.
	 */
	private static final int TYPE_COMMON = 1; // 普通item项

	public SubScriptionListSortAdapter(Context mContext,
			List<SubScriptionAuthor> list) {
		this.mContext = mContext;
		this.mListDatas = list;
		// A single listener serves every row; it reads the author at click time, so rebinding a
		// recycled row only has to replace the view's tag.
		this.mCancelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SubScriptionAuthor tag = (SubScriptionAuthor) view
						.getTag(R.id.cancel_subscription_tag);
				// Clicks are ignored until setUnFollowListener has been called.
				if (mListener != null && tag != null) {
					mListener.onUnFollowClick(tag);
				}
			}
		};
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, not even the header, while an empty list gives 1 row holding
		// only the header; for example, 3 authors give 4 rows.
		return mListDatas == null ? 0 : mListDatas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0, the header, has no author.
		return mListDatas != null && mListDatas.size() > 0 && position > 0 ? mListDatas
				.get(position - 1) : null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_SUBSCRIPTION_MORE;
		} else {
			return TYPE_COMMON;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Marker type that lets getView hold either holder in one variable; setDataInViewHolder casts
	 * it back by row type.
	 */
	interface ViewHolder {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		// A non-null convertView comes from a row of the same type, so the tag already holds a
		// holder of the matching class.
		if (convertView == null) {
			convertView = initConvertView(type);
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = getViewHolder(type, convertView);
		}
		// Binding runs for new and recycled views alike, so each field that a row sets must be set
		// again on every call.
		setDataInViewHolder(type, viewHolder, position);

		return convertView;
	}

	/**
	 * 默认分组
	 */
	@Override
	public Object[] getSections() {
		// Empty section array; getSectionForPosition and getPositionForSection work on character
		// codes, not on indexes into this array.
		return new Object[0];
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the code of the uppercased first character of the row's initial, e.g. "b" gives
		// 'B' = 66; the header row takes the first author's. The initial must be non-null and
		// non-empty.
		return mListDatas.get(Math.max(position - 1, 0)).getInitial().toUpperCase().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans indexes 0..size-1 of mListDatas (getCount minus the header row). Returns the row of
		// the first author whose uppercased initial matches section (its index plus one, for the
		// header row), or -1 if none does.
		for (int i = 0; i < getCount() - 1; i++) {
			String sortStr = mListDatas.get(i).getInitial();
			char firstChar = sortStr.toUpperCase().charAt(
					0);
			// For example, with initials "a", "b", "b" and section 'B' (66), the match is at i =
			// 1, so row 2 is returned.
			if (firstChar == section) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Holder for author rows; setDataInViewHolder hides catalog on every bind and fills the other
	 * fields.
	 */
	class CommonViewHolder implements ViewHolder {
		TextView catalog;// 类别
		DraweeView authorPhoto;// 头像
		TextView authorName;// 作者名称
		TextView lastNews; // 最近一条新闻
		TextView lastNewsPublicTime; // 最近一条新闻发布的时间
		TextView cancelSubscription; // 取消订阅
	}

	class SubscriptionMoreViewHolder implements ViewHolder {
		// 订阅更多
		TextView subscriptionMore;
	}

	/**
	 * 初始化converView
	 *
	 * @param type
	 * @return
	 */
	private View initConvertView(int type) {
		View convertView = null;
		// getItemViewType yields only these two types, so one case always sets convertView; both
		// layouts are inflated with no parent.
		switch (type) {
			case TYPE_COMMON:
				convertView = View.inflate(mContext,
						R.layout.item_subscription_list, null);
				// 作者订阅信息相关布局
				CommonViewHolder commonViewHolder = new CommonViewHolder();
				commonViewHolder.catalog = (TextView) convertView
						.findViewById(R.id.tv_catalog);
				commonViewHolder.authorPhoto = (DraweeView) convertView
						.findViewById(R.id.iv_photo);
				commonViewHolder.authorName = (TextView) convertView
						.findViewById(R.id.tv_name);
				commonViewHolder.lastNews = (TextView) convertView
						.findViewById(R.id.last_news);
				commonViewHolder.lastNewsPublicTime = (TextView) convertView
						.findViewById(R.id.tv_lastnews_pubtime);
				commonViewHolder.cancelSubscription = (TextView) convertView
						.findViewById(R.id.tv_cancel_subscription);

				// 为每一项设置标签
				convertView.setTag(commonViewHolder);
				break;

			case TYPE_SUBSCRIPTION_MORE:
				// 更多订阅源
				convertView = View.inflate(mContext,
						R.layout.subscription_fragment_header_item, null);

				SubscriptionMoreViewHolder subscriptionMoreViewHolder = new SubscriptionMoreViewHolder();
				subscriptionMoreViewHolder.subscriptionMore = (TextView) convertView
						.findViewById(R.id.tv_subscription_more);

				// 为每一项设置标签
				convertView.setTag(subscriptionMoreViewHolder);

				break;
		}
		return convertView;
	}

	/**
	 * 根据type返回holder
	 *
	 * @param type
	 * @param convertView
	 * @return
	 */
	private ViewHolder getViewHolder(int type, View convertView) {
		ViewHolder viewHolder = null;
		switch (type) {
			case TYPE_COMMON:
				// 当不为第一个item时
				viewHolder = (CommonViewHolder) convertView.getTag();
				break;
			case TYPE_SUBSCRIPTION_MORE:
				// 更多订阅源
				viewHolder = (SubscriptionMoreViewHolder) convertView.getTag();
				break;

		}
		return viewHolder;
	}

	/**
	 * Assigned once in the constructor and attached to every author row's cancel view.
	 */
	private View.OnClickListener mCancelClickListener;

	private void setDataInViewHolder(int type, ViewHolder viewHolder,
			int position) {
		SubScriptionAuthor am = null;
		switch (type) {
			case TYPE_COMMON:
				// Only reached for positions of 1 or more, since row 0 is the header type, so
				// index position-1 is never negative.
				am = mListDatas.get(position - 1);
				CommonViewHolder commonViewHolder = (CommonViewHolder) viewHolder;

				// 作者订阅信息相关布局
				commonViewHolder.catalog.setVisibility(View.GONE);
				commonViewHolder.authorName.setText(am.getName());
				commonViewHolder.authorPhoto.setImageURI(Uri.parse(am.getPhoto()));

				// 取消订阅
				if (mListDatas != null && mListDatas.size() > 0) {
					// Stores the row's author under cancel_subscription_tag, which the shared
					// listener reads back on click.
					commonViewHolder.cancelSubscription.setTag(
							R.id.cancel_subscription_tag,
							mListDatas.get(position - 1));
				}
				commonViewHolder.cancelSubscription
						.setOnClickListener(mCancelClickListener);

				// Relative date text built from the author's last time against the current time at
				// bind.
				String date = CommonDateUtils.getDate(am.getLastTime(),new Date());
				commonViewHolder.lastNewsPublicTime.setText(date);

				// 最近一条新闻内容
				String news = am.getLastNews();
				// A null news value empties the text view, so a recycled row shows no other
				// author's news.
				if (news != null) {
					commonViewHolder.lastNews
							.setText(news.equals("") ? "" : news);
				} else {
					commonViewHolder.lastNews.setText("");
				}

				break;

			default:
				break;

		}
	}

	/**
	 * Holds an adapter position and, on click, looks up the author at mPosition-1 before calling
	 * the listener.
	 */
	class CancelClickListener implements View.OnClickListener {
		int mPosition;

		public CancelClickListener(int position) {
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			SubScriptionAuthor am = mListDatas.get(mPosition - 1);
			if (SubScriptionListSortAdapter.this.mListener != null) {
				SubScriptionListSortAdapter.this.mListener.onUnFollowClick(am);
			}
		}
	}

	/**
	 * 设置取消关注监听器
	 * 
	 * @param listener
	 */
	public void setUnFollowListener(UnFollowListener listener) {
		// The shared click listener reads mListener only when a click happens, so setting or
		// replacing it later also affects rows already shown.
		this.mListener = listener;
	}

	/**
	 * 取消关注监听器
	 */
	public interface UnFollowListener {
		public void onUnFollowClick(SubScriptionAuthor source);
	}

}
