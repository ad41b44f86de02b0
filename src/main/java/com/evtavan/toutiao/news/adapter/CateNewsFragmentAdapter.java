/*
 * Feeds a ListView of news statuses from a NewsListData and picks one of three row layouts per
 * item from StatusesTypeUtils' display mode. On first use, getView inflates a layout and a
 * matching holder. When a view is recycled, it reuses the holder stored in the view's tag, then
 * fills in the title, hot count, relative time, source and type label. Relative times are computed
 * against nowDate, which is reset each time notifyDataSetChanged runs, so rows bound after one
 * notify share one reference time. refreshData replaces the data, loadMoreData appends to it and
 * clearData empties it, and each notifies the list when it has data to act on.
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

public class CateNewsFragmentAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must hold a non-null statuses list, because the count, the items and the view types all read
     * it directly.
     */
    private NewsListData newsListData;
    /**
     * Reference time for relative post times, reset after each notify.
     */
    private Date nowDate;

    public CateNewsFragmentAdapter(Context context,NewsListData newsListData) {
        this.mContext = context;
        this.newsListData = newsListData;
        nowDate = new Date();
    }

    @Override
    public int getCount() {
        return newsListData.getStatuses().size();
    }

    @Override
    public Object getItem(int position) {
        return newsListData.getStatuses().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't stay stable when the data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Tells the ListView how many recycling pools to keep. Every non-negative value returned
        // from getItemViewType must be below this count.
        return StatusesTypeUtils.DISPLAY_MODE_NUMBER;
    }

    @Override
    public int getItemViewType(int position) {
        Statuses statuses = newsListData.getStatuses().get(position);
        // May return -1. A ListView treats -1 (ITEM_VIEW_TYPE_IGNORE) as a type it doesn't
        // recycle, and getView builds a plain error row for it.
        return StatusesTypeUtils.getStatusesDisplayMode(statuses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view;
        // A recycled view comes from the pool of the same type, so the tag cast in getViewHolder
        // matches the layout.
        if(type != -1) {
            ViewHolder viewHolder;
            if(convertView == null) {
                // A new view already carries its holder in its tag, placed there by
                // initConvertView.
                convertView = initConvertView(type);
                viewHolder = (ViewHolder) convertView.getTag();
            }else {
                // On reuse nothing is inflated, and only the holder is fetched from the tag.
                viewHolder = getViewHolder(type,convertView);
            }
            setDataInViewHolder(type,viewHolder,position);
            view = convertView;
        }else {
            // A fresh TextView is built each time, showing an error type-code text, and it is
            // never reused.
            TextView tv = new TextView(mContext);
            view = tv;
            tv.setText("错误的类型码");
        }
        return view;
    }

    /**
     * Inflates the layout for the given mode and caches its child views in a holder that is stored
     * as the view's tag. Only modes A, B and C produce a view; any other mode returns null.
     */
    private View initConvertView(int type) {
        View view = null;
        switch (type) {
            case StatusesTypeUtils.DISPLAY_MODE_A:
                view = View.inflate(mContext,R.layout.item_source_news_a_image_layout,null);
                ViewHolder_A_Image viewHolder_a_image = new ViewHolder_A_Image();
                viewHolder_a_image.name   = (TextView) view.findViewById(R.id.name);
                viewHolder_a_image.time   = (TextView) view.findViewById(R.id.time);
                viewHolder_a_image.count  = (TextView) view.findViewById(R.id.count);
                viewHolder_a_image.type   = (TextView) view.findViewById(R.id.type);
                viewHolder_a_image.source = (TextView) view.findViewById(R.id.source);
                viewHolder_a_image.imageView = (DraweeView) view.findViewById(R.id.imageView);
                view.setTag(viewHolder_a_image);
                break;
            case StatusesTypeUtils.DISPLAY_MODE_B:
                view = View.inflate(mContext,R.layout.item_source_news_three_image_layout,null);
                ViewHolder_Three_Image viewHolder_three_image = new ViewHolder_Three_Image();
                viewHolder_three_image.leftImageView   = (DraweeView) view.findViewById(R.id.leftImageView);
                viewHolder_three_image.centerImageView = (DraweeView) view.findViewById(R.id.centerImageView);
                viewHolder_three_image.rightImageView  = (DraweeView) view.findViewById(R.id.rightImageView);

                viewHolder_three_image.name   = (TextView) view.findViewById(R.id.name);
                viewHolder_three_image.time   = (TextView) view.findViewById(R.id.time);
                viewHolder_three_image.count  = (TextView) view.findViewById(R.id.count);
                viewHolder_three_image.type   = (TextView) view.findViewById(R.id.type);
                viewHolder_three_image.source = (TextView) view.findViewById(R.id.source);

                view.setTag(viewHolder_three_image);
                break;
            case StatusesTypeUtils.DISPLAY_MODE_C:
                // The mode C layout has no count view, so its holder has no count field.
                view = View.inflate(mContext,R.layout.item_source_news_all_image_layout,null);
                ViewHolder_All_Image viewHolder_all_image = new ViewHolder_All_Image();
                viewHolder_all_image.imageView = (DraweeView) view.findViewById(R.id.imageView);
                viewHolder_all_image.name      = (TextView) view.findViewById(R.id.name);
                viewHolder_all_image.time      = (TextView) view.findViewById(R.id.time);
                viewHolder_all_image.type      = (TextView) view.findViewById(R.id.type);
                viewHolder_all_image.source    = (TextView) view.findViewById(R.id.source);
                view.setTag(viewHolder_all_image);
                break;
        }
        return view;
    }

    private ViewHolder getViewHolder(int type,View convertView) {
        ViewHolder viewHolder = null;
        switch (type) {
            case StatusesTypeUtils.DISPLAY_MODE_A:
                viewHolder = (ViewHolder_A_Image) convertView.getTag();
                break;
            case StatusesTypeUtils.DISPLAY_MODE_B:
                viewHolder = (ViewHolder_Three_Image) convertView.getTag();
                break;
            case StatusesTypeUtils.DISPLAY_MODE_C:
                viewHolder = (ViewHolder_All_Image) convertView.getTag();
                break;
        }
        return viewHolder;
    }

    /**
     * Binds one item into the holder for its mode. Modes A and C read images.get(0), so they
     * assume the item has at least one image URL.
     */
    private void setDataInViewHolder(int type,ViewHolder viewHolder,int position) {
        Statuses statuses = newsListData.getStatuses().get(position);

        switch (type) {
            case StatusesTypeUtils.DISPLAY_MODE_A:
                ViewHolder_A_Image viewHolder_a_image = (ViewHolder_A_Image) viewHolder;
                // setImageURI hands the parsed URI to the DraweeView, which loads the image
                // itself.
                viewHolder_a_image.imageView.setImageURI(Uri.parse(statuses.getImages().get(0)));
                viewHolder_a_image.name.setText(statuses.getTitle());
                viewHolder_a_image.count.setText(String.valueOf(statuses.getHot()));

                viewHolder_a_image.time.setText(judgeIsJust(statuses.getPostTime()));

                // An empty or null source hides the view. Otherwise it is set VISIBLE again,
                // because a recycled row may have been hidden earlier.
                String source = statuses.getSource();
                if(TextUtils.isEmpty(source)) {
                    viewHolder_a_image.source.setVisibility(View.GONE);
                }else {
                    viewHolder_a_image.source.setVisibility(View.VISIBLE);
                    viewHolder_a_image.source.setText(statuses.getSource());
                }
                // The type label's text and its background both come from StatusesTypeUtils, and
                // empty text hides the label.
                String statusesType = StatusesTypeUtils.getStatusesType(statuses);
                if(TextUtils.isEmpty(statusesType)) {
                    viewHolder_a_image.type.setVisibility(View.GONE);
                }else {
                    viewHolder_a_image.type.setVisibility(View.VISIBLE);
                    viewHolder_a_image.type.setText(statusesType);
                    viewHolder_a_image.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(viewHolder_a_image.type,statuses));
                }
                break;
            case StatusesTypeUtils.DISPLAY_MODE_B:
                ViewHolder_Three_Image viewHolder_three_image = (ViewHolder_Three_Image) viewHolder;
                List<String> images = statuses.getImages();
                // Only the first three images are shown. With fewer images the remaining slots are
                // emptied, so a recycled row keeps no earlier item's pictures.
                for(int y = 0; y < 3; y++) {
                    // Example with two images: y=0 and y=1 get URIs, and y=2 gets null, which
                    // clears the right view.
                    Uri uri = y < images.size() ? Uri.parse(images.get(y)) : null;
                    if(y == 0) {
                        viewHolder_three_image.leftImageView.setImageURI(uri);
                    }else if(y == 1) {
                        viewHolder_three_image.centerImageView.setImageURI(uri);
                    }else if(y == 2) {
                        viewHolder_three_image.rightImageView.setImageURI(uri);
                    }
                }

                viewHolder_three_image.name.setText(statuses.getTitle());
                // The hot count is shown as a plain number, and only modes A and B have a view for
                // it.
                viewHolder_three_image.count.setText(String.valueOf(statuses.getHot()));
                viewHolder_three_image.time.setText(judgeIsJust(statuses.getPostTime()));

                String source2 = statuses.getSource();
                if(TextUtils.isEmpty(source2)) {
                    viewHolder_three_image.source.setVisibility(View.GONE);
                }else {
                    viewHolder_three_image.source.setVisibility(View.VISIBLE);
                    viewHolder_three_image.source.setText(statuses.getSource());
                }
                String statusesType2 = StatusesTypeUtils.getStatusesType(statuses);
                if(TextUtils.isEmpty(statusesType2)) {
                    viewHolder_three_image.type.setVisibility(View.GONE);
                }else {
                    viewHolder_three_image.type.setVisibility(View.VISIBLE);
                    viewHolder_three_image.type.setText(statusesType2);
                    viewHolder_three_image.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(viewHolder_three_image.type,statuses));
                }

                break;
            case StatusesTypeUtils.DISPLAY_MODE_C:
                ViewHolder_All_Image viewHolder_all_image = (ViewHolder_All_Image) viewHolder;
                viewHolder_all_image.imageView.setImageURI(Uri.parse(statuses.getImages().get(0)));

                viewHolder_all_image.name.setText(statuses.getTitle());
                viewHolder_all_image.time.setText(judgeIsJust(statuses.getPostTime()));

                String source3 = statuses.getSource();
                if(TextUtils.isEmpty(source3)) {
                    viewHolder_all_image.source.setVisibility(View.GONE);
                }else {
                    viewHolder_all_image.source.setVisibility(View.VISIBLE);
                    viewHolder_all_image.source.setText(statuses.getSource());
                }
                String statusesType3 = StatusesTypeUtils.getStatusesType(statuses);
                if(TextUtils.isEmpty(statusesType3)) {
                    // Mode C uses INVISIBLE, so the label keeps its space in the layout. Modes A
                    // and B use GONE, which removes the label's space.
                    viewHolder_all_image.type.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder_all_image.type.setVisibility(View.VISIBLE);
                    viewHolder_all_image.type.setText(statusesType3);
                    viewHolder_all_image.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(viewHolder_all_image.type,statuses));
                }
                break;
        }
    }

    /**
     * Marker type that lets getView hold any of the three holders in one variable. Each class
     * lists the child views of its layout.
     */
    interface ViewHolder {

    }

    class ViewHolder_A_Image implements ViewHolder {
        DraweeView imageView;

        TextView name;
        TextView time;
        TextView count;
        TextView type;
        TextView source;
    }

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

    class ViewHolder_All_Image implements ViewHolder {
        DraweeView imageView;

        TextView name;
        TextView time;
        TextView type;
        TextView source;
    }

    /**
     * Formats postTime relative to nowDate through CommonDateUtils, so every row bound after the
     * same notify uses one reference time.
     */
    private String judgeIsJust(String postTime) {
        return CommonDateUtils.getDate(postTime, nowDate);
    }

    public void refreshData(NewsListData newsListData) {
        // A null argument returns early, so the old data stays and nothing is redrawn.
        if(newsListData != null) {
            this.newsListData = newsListData;
        }else {
            return;
        }
        notifyDataSetChanged();
    }

    public void loadMoreData(List<Statuses> statuses) {
        if(statuses != null) {
            // Appends to the list inside the current NewsListData, so rows that are already shown
            // keep their positions.
            this.newsListData.getStatuses().addAll(statuses);
        }else {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list and notifies it, so the rows shown are redrawn.
     */
    public void clearData() {
        if(this.newsListData != null) {
            this.newsListData.getStatuses().clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // nowDate is reset right after the base notify, so rows bound after this call compute
        // their relative times against the new moment.
        super.notifyDataSetChanged();
        nowDate = new Date();
    }
}
