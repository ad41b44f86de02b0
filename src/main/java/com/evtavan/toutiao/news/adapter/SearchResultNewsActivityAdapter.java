/*
 * Feeds a search-results ListView from a NewsListData and reads its statuses list on every call.
 * StatusesTypeUtils gives each status a display mode. The mode picks the layout (one image, three
 * images or a full-width image), the holder class cached in the view's tag and the fields that get
 * filled. A mode of -1 produces a plain error TextView instead. Post times are shown relative to
 * nowDate, which is renewed on each notifyDataSetChanged. loadMoreData and clearData change the
 * statuses list in place.
 */
package com.evtavan.toutiao.news.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.news.entity.NewsListData;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.utils.CommonDateUtils;
import com.facebook.drawee.view.DraweeView;

import java.util.Date;
import java.util.List;

/**
 * 搜索结果列表的适配器
 *
 */
public class SearchResultNewsActivityAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * All reads and changes go through getStatuses(); loadMoreData and clearData add to and clear
     * the list it returns.
     */
    private NewsListData newsListData;
    /**
     * Reference instant for relative post times, renewed on each data change.
     */
    private Date nowDate;

    public SearchResultNewsActivityAdapter(Context mContext, NewsListData newsListData) {
        this.mContext = mContext;
        this.newsListData = newsListData;
        this.nowDate = new Date();
    }


    @Override
    public int getCount() {
        // Counts every status, including any whose display mode is -1.
        return newsListData.getStatuses().size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the comment adapter, this returns the Statuses object itself.
        return newsListData.getStatuses().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of display modes that getStatusesDisplayMode can return as
        // non-negative values.
        return StatusesTypeUtils.DISPLAY_MODE_NUMBER;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle views of
        // that type.
        return StatusesTypeUtils.getStatusesDisplayMode(newsListData.getStatuses().get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        // For -1 a new TextView is built on each call and any convertView is ignored, because
        // ignored-type views are never handed back for reuse.
        if (type != -1) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = initConvertView(type);
                // A fresh view carries the holder that initConvertView stored in its tag.
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // A reused view comes from the pool of the same mode, so its tag holds the
                // matching holder class.
                viewHolder = getViewHolder(type, convertView);
            }

            // Always rebinds, because a reused view still shows its previous status.
            setDataInViewHolder(type, viewHolder, position);
        } else {
            // 错误类型码
            TextView textView = new TextView(mContext);
            textView.setText("错误的类型码");

            convertView = textView;
        }

        return convertView;
    }

    /**
     * 初始化convertView，在其中完成Id查找已经Setting
     *
     * @param type 类型
     * @return convertView
     */
    private View initConvertView(int type) {
        View convertView = null;
        switch (type) {
            case StatusesTypeUtils.DISPLAY_MODE_A: {
                // Mode A: one image beside the title, with a hot count.
                convertView = View.inflate(mContext, R.layout.item_source_news_a_image_layout, null);

                // 生成一个对应的ViewHolder
                ViewHolder_A_Image viewHolder_a_image = new ViewHolder_A_Image();
                viewHolder_a_image.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder_a_image.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder_a_image.count = (TextView) convertView.findViewById(R.id.count);
                viewHolder_a_image.type = (TextView) convertView.findViewById(R.id.type);
                viewHolder_a_image.source = (TextView) convertView.findViewById(R.id.source);
                viewHolder_a_image.imageView = (DraweeView) convertView.findViewById(R.id.imageView);

                convertView.setTag(viewHolder_a_image);
                break;
            }
            case StatusesTypeUtils.DISPLAY_MODE_B: {
                // Mode B: three images in a row, with a hot count.
                convertView = View.inflate(mContext, R.layout.item_source_news_three_image_layout, null);

                // 生成一个对应的ViewHolder
                ViewHolder_Three_Image viewHolder_three_image = new ViewHolder_Three_Image();
                viewHolder_three_image.leftImageView = (DraweeView) convertView.findViewById(R.id.leftImageView);
                viewHolder_three_image.centerImageView = (DraweeView) convertView.findViewById(R.id.centerImageView);
                viewHolder_three_image.rightImageView = (DraweeView) convertView.findViewById(R.id.rightImageView);
                viewHolder_three_image.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder_three_image.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder_three_image.count = (TextView) convertView.findViewById(R.id.count);
                viewHolder_three_image.type = (TextView) convertView.findViewById(R.id.type);
                viewHolder_three_image.source = (TextView) convertView.findViewById(R.id.source);

                convertView.setTag(viewHolder_three_image);
                break;
            }
            case StatusesTypeUtils.DISPLAY_MODE_C: {
                // Mode C: a full-width image; this layout has no count field.
                convertView = View.inflate(mContext, R.layout.item_source_news_all_image_layout, null);

                // 生成一个对应的ViewHolder
                ViewHolder_All_Image viewHolder_all_image = new ViewHolder_All_Image();
                viewHolder_all_image.imageView = (DraweeView) convertView.findViewById(R.id.imageView);
                viewHolder_all_image.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder_all_image.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder_all_image.type = (TextView) convertView.findViewById(R.id.type);
                viewHolder_all_image.source = (TextView) convertView.findViewById(R.id.source);

                convertView.setTag(viewHolder_all_image);
                break;
            }
        }

        return convertView;
    }

    /**
     * 获取viewHolder
     *
     * @param type        类型
     * @param convertView 需要的convertView
     * @return ViewHolder
     */
    private ViewHolder getViewHolder(int type, View convertView) {
        ViewHolder viewHolder = null;

        switch (type) {
            case StatusesTypeUtils.DISPLAY_MODE_A: {
                // Each cast matches the holder that initConvertView tagged for the same mode.
                viewHolder = (ViewHolder_A_Image) convertView.getTag();
                break;
            }
            case StatusesTypeUtils.DISPLAY_MODE_B: {
                viewHolder = (ViewHolder_Three_Image) convertView.getTag();
                break;
            }
            case StatusesTypeUtils.DISPLAY_MODE_C: {
                viewHolder = (ViewHolder_All_Image) convertView.getTag();
                break;
            }
        }

        return viewHolder;
    }

    /**
     * 将数据设置到viewHolder中
     *
     * @param type       类型
     * @param viewHolder ViewHolder
     * @param position   将要设置数据的位置
     */
    private void setDataInViewHolder(int type, ViewHolder viewHolder, int position) {

        Statuses statuses = newsListData.getStatuses().get(position);

        switch (type) {
            case StatusesTypeUtils.DISPLAY_MODE_A: {
                ViewHolder_A_Image holder_a_image = (ViewHolder_A_Image) viewHolder;
                // Only the first image URL is used; an empty image list makes get(0) throw
                // IndexOutOfBoundsException.
                holder_a_image.imageView.setImageURI(Uri.parse(statuses.getImages().get(0)));
                holder_a_image.name.setText(statuses.getTitle());
                // The hot value is turned into a String before it is shown as text.
                holder_a_image.count.setText(String.valueOf(statuses.getHot()));
                holder_a_image.time.setText(judgeIsJust(statuses.getPostTime()));
                String source = statuses.getSource();
                // The source label is hidden when the source is null or empty. Visibility is set
                // in both branches so that a reused row that was hidden shows its label again.
                if (TextUtils.isEmpty(source)) {
                    holder_a_image.source.setVisibility(View.GONE);
                } else {
                    holder_a_image.source.setVisibility(View.VISIBLE);
                    holder_a_image.source.setText(statuses.getSource());
                }
                // The type label and its background both come from StatusesTypeUtils; an empty
                // result hides the label.
                String statusType = StatusesTypeUtils.getStatusesType(statuses);
                if (TextUtils.isEmpty(statusType)) {
                    holder_a_image.type.setVisibility(View.GONE);
                } else {
                    holder_a_image.type.setVisibility(View.VISIBLE);
                    holder_a_image.type.setText(statusType);
                    holder_a_image.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(holder_a_image.type, statuses));
                }
                break;
            }
            case StatusesTypeUtils.DISPLAY_MODE_B: {
                ViewHolder_Three_Image holder_three_image = (ViewHolder_Three_Image) viewHolder;
                List<String> stringList = statuses.getImages();
                // Only the first three URLs are used and any further ones are ignored. With fewer
                // than three, the unset views are emptied.
                for (int i = 0; i < 3; i++) {
                    // Example: with URLs [a, b], left shows a, center shows b, and at i = 2 the
                    // null URI clears the right view.
                    Uri imageUri = i < stringList.size() ? Uri.parse(stringList.get(i)) : null;
                    if (i == 0) {
                        holder_three_image.leftImageView.setImageURI(imageUri);
                    } else if (i == 1) {
                        holder_three_image.centerImageView.setImageURI(imageUri);
                    } else if (i == 2) {
                        holder_three_image.rightImageView.setImageURI(imageUri);
                    }
                }
                holder_three_image.name.setText(statuses.getTitle());
                holder_three_image.count.setText(String.valueOf(statuses.getHot()));
                // Same relative-time rendering as mode A, measured from nowDate.
                holder_three_image.time.setText(judgeIsJust(statuses.getPostTime()));
                String source = statuses.getSource();
                if (TextUtils.isEmpty(source)) {
                    holder_three_image.source.setVisibility(View.GONE);
                } else {
                    holder_three_image.source.setVisibility(View.VISIBLE);
                    holder_three_image.source.setText(statuses.getSource());
                }
                String statusType = StatusesTypeUtils.getStatusesType(statuses);
                if (TextUtils.isEmpty(statusType)) {
                    holder_three_image.type.setVisibility(View.GONE);
                } else {
                    holder_three_image.type.setVisibility(View.VISIBLE);
                    holder_three_image.type.setText(statusType);
                    holder_three_image.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(holder_three_image.type, statuses));
                }
                break;
            }
            case StatusesTypeUtils.DISPLAY_MODE_C: {
                ViewHolder_All_Image holder_all_image = (ViewHolder_All_Image) viewHolder;
                // As in mode A, the status needs at least one image URL.
                holder_all_image.imageView.setImageURI(Uri.parse(statuses.getImages().get(0)));
                holder_all_image.name.setText(statuses.getTitle());
                holder_all_image.time.setText(judgeIsJust(statuses.getPostTime()));
                String source = statuses.getSource();
                if (TextUtils.isEmpty(source)) {
                    holder_all_image.source.setVisibility(View.GONE);
                } else {
                    holder_all_image.source.setVisibility(View.VISIBLE);
                    holder_all_image.source.setText(statuses.getSource());
                }
                String statusType = StatusesTypeUtils.getStatusesType(statuses);
                if (TextUtils.isEmpty(statusType)) {
                    // INVISIBLE here keeps the label's space in the full-width layout, while modes
                    // A and B use GONE and collapse it.
                    holder_all_image.type.setVisibility(View.INVISIBLE);
                } else {
                    holder_all_image.type.setVisibility(View.VISIBLE);
                    holder_all_image.type.setText(statusType);
                    holder_all_image.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(holder_all_image.type, statuses));
                }
                break;
            }
        }
    }

    /**
     * 获取“几分钟前”，“几小时前”，“几天前”，“几个月前”，“几年前”
     *
     * @param time 服务端的时间
     * @return 最终处理完的String
     */
    private String judgeIsJust(String time) {
        // Uses the shared nowDate so every row of one refresh measures from the same instant.
        return CommonDateUtils.getDate(time, nowDate);
    }

    public void refreshData(NewsListData newsListData) {
        if (newsListData != null) {
            // A null argument is ignored and the current data is kept.
            this.newsListData = newsListData;
            notifyDataSetChanged();
        }
    }

    public void loadMoreData(List<Statuses> statuses) {
        if (statuses != null) {
            // Appends to the statuses of the NewsListData held now, which may be the caller's
            // object.
            this.newsListData.getStatuses().addAll(statuses);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (newsListData != null) {
            // Empties the list in place; the NewsListData object itself is kept.
            newsListData.getStatuses().clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every data change renews the reference time, so rows bound afterwards are relative to
        // that moment.
        nowDate = new Date();
    }

    /**
     * ViewHodler相关
     */
    interface ViewHolder {
    }

    // 定义图片占据一行的Holder
    class ViewHolder_A_Image implements ViewHolder {
        /**
         * Views of item_source_news_a_image_layout, looked up once in initConvertView.
         */
        TextView name;
        TextView time;
        TextView count;
        TextView type;
        TextView source;
        DraweeView imageView;
    }

    // 定义显示三张图片的Holder
    class ViewHolder_Three_Image implements ViewHolder {
        /**
         * Views of item_source_news_three_image_layout; the three image views are filled in order
         * left, center, right.
         */
        DraweeView leftImageView;
        DraweeView centerImageView;
        DraweeView rightImageView;
        TextView name;
        TextView time;
        TextView count;
        TextView type;
        TextView source;
    }

    //定义图片满行的Holder
    class ViewHolder_All_Image implements ViewHolder {
        /**
         * Views of item_source_news_all_image_layout; there is no count field, so mode C shows no
         * hot value.
         */
        DraweeView imageView;
        TextView name;
        TextView time;
        TextView type;
        TextView source;
    }

}
