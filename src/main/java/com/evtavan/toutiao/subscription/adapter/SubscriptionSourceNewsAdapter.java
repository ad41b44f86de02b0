/*
 * Shows one subscription source's news: a header row at position 0 with the source's photo, name
 * and intro, then one row per status in one of three layouts chosen by the status's display mode
 * letter. getItemViewType delegates to analyseItemType. getView builds a row with initConvertView
 * or takes the holder back with getViewHolder, then bindViewData casts the holder by type and
 * fills it. Post times are shown relative to nowDate, which is set at construction and reset on
 * each notifyDataSetChanged, so all rows bound after one refresh share one reference time.
 */
package com.evtavan.toutiao.subscription.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.subscription.entity.SubscriptionSourceNewsList;
import com.evtavan.toutiao.utils.CommonDateUtils;
import com.facebook.drawee.view.DraweeView;

import java.util.Date;
import java.util.List;

/**
 * 订阅源新闻列表适配器
 *
 */
public class SubscriptionSourceNewsAdapter extends BaseAdapter {

	/**
	 * 表头显示模式
	 */
	public static final int DISPLAY_MODE_HEADER = 0X00;
	/**
	 * A类新闻的显示模式
	 */
	public static final int DISPLAY_MODE_A = 0X01;

	/**
	 * Layout used by analyseItemType for any display mode it does not recognise.
	 */
	public static final int DISPLAY_MODE_DEFAULT = DISPLAY_MODE_A;

	/**
	 * B类新闻的显示模式
	 */
	public static final int DISPLAY_MODE_B = 0X02;

	/**
	 * C类新闻的显示模式
	 */
	public static final int DISPLAY_MODE_C = 0X03;

	// 公共传递过来的ctx
	private Context mContext;

	private SubscriptionSourceNewsList mSourceNewsList;

	public SubscriptionSourceNewsAdapter(Context context,
										 SubscriptionSourceNewsList sourceNewsList) {
		// Keeps the application context rather than the caller's, so the adapter does not hold on
		// to the passed context.
		this.mContext = context.getApplicationContext();
		this.mSourceNewsList = sourceNewsList;
		// Gives the first display a reference time before any notifyDataSetChanged.
		this.nowDate = new Date();
	}

	@Override
	public int getCount() {
		// Statuses plus one header row; an empty status list still gives 1 row, the header.
		return mSourceNewsList.getStatuses().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the status at that row.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView共4种条目的type
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return analyseItemType(position);
	}

	interface ViewHolder {
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 解析当前类型
		int type = getItemViewType(position);
		if (type == -1) {
			TextView tv = new TextView(this.mContext);
			tv.setText("错误的类型码");
			return tv;
		} else {
			ViewHolder viewHolder;
			if (convertView == null) {
				// 如果拿不到，就重新获取
				convertView = initConvertView(type);
				// A fresh view comes with its holder already set in the tag by initConvertView.
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// 得到标签，直接将视图填充上去就可以了
				viewHolder = getViewHolder(type, convertView);
			}
			// 给填充的每个item赋值
			bindViewData(type, viewHolder, position);
		}
		return convertView;
	}

	/**
	 * 给每个类型的item赋值
	 * 
	 * @param type
	 * @param viewHolder
	 * @param position
	 */
	private void bindViewData(int type, ViewHolder viewHolder, int position) {
		// Stays null for the header row; only the news cases below read it.
		Statuses statuses = null;
		// 容错性判断
		if (position > 0) {
			// 头部不需要statuses
			statuses = mSourceNewsList.getStatuses().get(position - 1);
		}
		switch (type) {
			case DISPLAY_MODE_HEADER:
				// The header is bound from the source object, not from a status.
				SubscriptionSourceNewsList.SourceEntity source = mSourceNewsList.getSource();
				ViewHolder_Header vh_h = (ViewHolder_Header) viewHolder;
				vh_h.imageView.setImageURI(Uri.parse(source.getPhoto()));
				vh_h.name.setText(source.getName());
				vh_h.description.setText(source.getIntro());
				break;
			case DISPLAY_MODE_A:
				ViewHolder_A_Image vh_a = (ViewHolder_A_Image) viewHolder;
				// Layout A shows only the first image, so the status needs at least one image.
				vh_a.imageView.setImageURI(Uri.parse(statuses.getImages().get(0)));
				vh_a.name.setText(statuses.getTitle());
				vh_a.count.setText(String.valueOf(statuses.getHot()));
				vh_a.time.setText(judgeIsJust(statuses.getPostTime()));

				// 来源，新闻提供的
				String sourceA = statuses.getSource();
				// Both visibility states are set because the row may be a recycled one whose
				// source was hidden or shown before.
				if (TextUtils.isEmpty(sourceA)) {
					vh_a.source.setVisibility(View.GONE);
				} else {
					vh_a.source.setVisibility(View.VISIBLE);
					vh_a.source.setText(statuses.getSource());
				}

				// 设置新闻类型
				String typeA = StatusesTypeUtils.getStatusesType(statuses);
				// The label comes from StatusesTypeUtils; an empty label hides the view, otherwise
				// its text and background are both set from the status.
				if (TextUtils.isEmpty(typeA)) {
					vh_a.type.setVisibility(View.GONE);
				} else {
					vh_a.type.setVisibility(View.VISIBLE);
					vh_a.type.setText(typeA);
					vh_a.type
							.setBackgroundResource(StatusesTypeUtils
									.getStatusesTypeBackgroundColor(
											vh_a.type,
											statuses));
				}

				break;
			case DISPLAY_MODE_B:
				ViewHolder_Three_Image vh_b = (ViewHolder_Three_Image) viewHolder;
				// 3张图片
				List<String> imagesb = statuses.getImages();
				// Only the first three images are shown. If there are fewer than three, the
				// remaining image views are left empty, not showing a recycled row's images.
				vh_b.leftImageView.setImageURI(null);
				vh_b.centerImageView.setImageURI(null);
				vh_b.rightImageView.setImageURI(null);
				// For example, two images fill the left and center views and leave the right one
				// cleared; a fourth image or more is ignored.
				for (int j = 0; j < imagesb.size(); j++) {
					String path = imagesb.get(j);
					if (j == 0) {
						vh_b.leftImageView.setImageURI(Uri.parse(path));
					} else if (j == 1) {
						vh_b.centerImageView.setImageURI(Uri.parse(path));
					} else if (j == 2) {
						vh_b.rightImageView.setImageURI(Uri.parse(path));
					}
				}

				vh_b.name.setText(statuses.getTitle());
				vh_b.count.setText(String.valueOf(statuses.getHot()));
				vh_b.time.setText(judgeIsJust(statuses.getPostTime()));
				String source_b = statuses.getSource();
				if (TextUtils.isEmpty(source_b)) {
					vh_b.source.setVisibility(View.GONE);
				} else {
					vh_b.source.setVisibility(View.VISIBLE);
					vh_b.source.setText(statuses.getSource());
				}

				/**
				 * 设置新闻类型
				 */
				String typeB = StatusesTypeUtils.getStatusesType(statuses);
				if (TextUtils.isEmpty(typeB)) {
					vh_b.type.setVisibility(View.GONE);
				} else {
					vh_b.type.setVisibility(View.VISIBLE);
					vh_b.type.setText(typeB);
					vh_b.type
							.setBackgroundResource(StatusesTypeUtils
									.getStatusesTypeBackgroundColor(
											vh_b.type,
											statuses));
				}

				break;
			case DISPLAY_MODE_C:
				ViewHolder_All_Image vh_c = (ViewHolder_All_Image) viewHolder;
				// Layout C shows the first image only and, unlike A and B, no hot count.
				vh_c.imageView.setImageURI(Uri.parse(statuses.getImages().get(0)));
				vh_c.name.setText(statuses.getTitle());
				vh_c.time.setText(judgeIsJust(statuses.getPostTime()));
				String source_c = statuses.getSource();
				if (TextUtils.isEmpty(source_c)) {
					vh_c.source.setVisibility(View.GONE);
				} else {
					vh_c.source.setVisibility(View.VISIBLE);
					vh_c.source.setText(statuses.getSource());
				}
				/**
				 * 设置新闻类型
				 */
				String typeC = StatusesTypeUtils.getStatusesType(statuses);
				if (TextUtils.isEmpty(typeC)) {
					vh_c.type.setVisibility(View.GONE);
				} else {
					vh_c.type.setVisibility(View.VISIBLE);
					vh_c.type.setText(typeC);
					vh_c.type
							.setBackgroundResource(StatusesTypeUtils
									.getStatusesTypeBackgroundColor(
											vh_c.type,
											statuses));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reference time for relative post times, set in the constructor and in notifyDataSetChanged.
	 */
	private Date nowDate;

	/**
	 * 把时间转化成相对上次刷新时间的日期文字
	 *
	 * @param time
	 */
	private String judgeIsJust(String time) {
		// Every row compares against the same nowDate rather than the current time, so rows bound
		// at different moments between refreshes use one reference time.
		return CommonDateUtils.getDate(time,nowDate);
	}

	/**
	 * 根据position 返回当前是哪种类型的条目
	 * 
	 * @param position
	 * @return
	 */
	private int analyseItemType(int position) {
		// 头部
		if (position == 0) {
			return DISPLAY_MODE_HEADER;
		} else {
			// 除第一个条目，其他都在statuses
			Statuses model = mSourceNewsList.getStatuses().get(position - 1);
			// The display mode must be non-null, since equals is called on it.
			String displayMode = model.getDisplayMode();
			// The match is case-sensitive; for example, "B" gives DISPLAY_MODE_B, while "b" or "X"
			// fall to DISPLAY_MODE_DEFAULT, which is A.
			if (displayMode.equals("A")) {
				return DISPLAY_MODE_A;
			} else if (displayMode.equals("B")) {
				return DISPLAY_MODE_B;
			} else if (displayMode.equals("C")) {
				return DISPLAY_MODE_C;
			} else {
				// 错误的类型号，当做是正常的新闻类型（保证数据异常时最大限度的兼容）
				return DISPLAY_MODE_DEFAULT;
			}
		}
	}

	/**
	 * 因为有4种条目，所以需要实例化4种视图
	 * 
	 * @param type
	 * @return 返回生成的view，并且也附带生成的holder对象
	 */
	private View initConvertView(int type) {
		View convertView = null;
		// Each case inflates with no parent and stores a holder class that getViewHolder and
		// bindViewData later cast back for the same type.
		switch (type) {
			case DISPLAY_MODE_HEADER:
				convertView = View.inflate(mContext,
						R.layout.item_source_news_list_header, null);

				ViewHolder_Header holder_Header = new ViewHolder_Header();
				holder_Header.imageView = (DraweeView) convertView
						.findViewById(R.id.iv_photo);
				holder_Header.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder_Header.description = (TextView) convertView
						.findViewById(R.id.tv_desc);

				// 为每一项设置标签
				convertView.setTag(holder_Header);
				break;
			case DISPLAY_MODE_A:
				convertView = View.inflate(mContext,
						R.layout.item_source_news_a_image_layout, null);

				ViewHolder_A_Image holder_A_Image = new ViewHolder_A_Image();
				holder_A_Image.name = (TextView) convertView
						.findViewById(R.id.name);
				holder_A_Image.time = (TextView) convertView
						.findViewById(R.id.time);
				holder_A_Image.count = (TextView) convertView
						.findViewById(R.id.count);
				holder_A_Image.type = (TextView) convertView
						.findViewById(R.id.type);
				holder_A_Image.imageView = (DraweeView) convertView
						.findViewById(R.id.imageView);
				holder_A_Image.source = (TextView) convertView
						.findViewById(R.id.source);

				// 为每一项设置标签
				convertView.setTag(holder_A_Image);
				break;
			case DISPLAY_MODE_B:
				convertView = View.inflate(mContext,
						R.layout.item_source_news_three_image_layout, null);

				ViewHolder_Three_Image holder_Three_Image = new ViewHolder_Three_Image();
				holder_Three_Image.leftImageView = (DraweeView) convertView
						.findViewById(R.id.leftImageView);
				holder_Three_Image.centerImageView = (DraweeView) convertView
						.findViewById(R.id.centerImageView);
				holder_Three_Image.rightImageView = (DraweeView) convertView
						.findViewById(R.id.rightImageView);
				holder_Three_Image.name = (TextView) convertView
						.findViewById(R.id.name);
				holder_Three_Image.time = (TextView) convertView
						.findViewById(R.id.time);
				holder_Three_Image.count = (TextView) convertView
						.findViewById(R.id.count);
				holder_Three_Image.type = (TextView) convertView
						.findViewById(R.id.type);
				holder_Three_Image.source = (TextView) convertView
						.findViewById(R.id.source);

				// 为每一项设置标签
				convertView.setTag(holder_Three_Image);
				break;
			case DISPLAY_MODE_C:

				convertView = View.inflate(mContext,
						R.layout.item_source_news_all_image_layout, null);
				ViewHolder_All_Image holder_All_Image = new ViewHolder_All_Image();
				holder_All_Image.imageView = (DraweeView) convertView
						.findViewById(R.id.imageView);
				holder_All_Image.name = (TextView) convertView
						.findViewById(R.id.name);
				holder_All_Image.time = (TextView) convertView
						.findViewById(R.id.time);
				holder_All_Image.type = (TextView) convertView
						.findViewById(R.id.type);
				holder_All_Image.source = (TextView) convertView
						.findViewById(R.id.source);

				// 为每一项设置标签
				convertView.setTag(holder_All_Image);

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
		// The cast class must match what initConvertView stored for the same type, or the cast
		// fails.
		switch (type) {
			case DISPLAY_MODE_HEADER:
				viewHolder = (ViewHolder_Header) convertView.getTag();
				break;
			case DISPLAY_MODE_A:
				viewHolder = (ViewHolder_A_Image) convertView.getTag();
				break;
			case DISPLAY_MODE_B:
				viewHolder = (ViewHolder_Three_Image) convertView.getTag();
				break;
			case DISPLAY_MODE_C:
				viewHolder = (ViewHolder_All_Image) convertView.getTag();
				break;
		}
		return viewHolder;
	}

	// ViewHolder_Header
	class ViewHolder_Header implements ViewHolder {
		DraweeView imageView;
		TextView name;
		TextView description;
	}

	// ViewHolder_A_Image
	class ViewHolder_A_Image implements ViewHolder {
		DraweeView imageView;
		TextView name;
		TextView time;
		TextView count;
		TextView type;
		TextView source;
	}

	// ViewHolder_Three_Image
	class ViewHolder_Three_Image implements ViewHolder {
		DraweeView leftImageView;
		DraweeView centerImageView;
		DraweeView rightImageView;

		TextView name;
		TextView time;
		TextView count;
		TextView type;
		TextView source;
	}

	// ViewHolder_All_Image
	class ViewHolder_All_Image implements ViewHolder {
		/**
		 * Has no count field, so C rows show no hot count.
		 */
		DraweeView imageView;
		TextView name;
		TextView time;
		TextView type;
		TextView source;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Resets the reference time on every notification, so rows bound afterwards are dated
		// against this refresh rather than against construction time.
		this.nowDate = new Date();
	}

}
