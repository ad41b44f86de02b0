/*
 * Shows video news statuses in a ListView with one row layout. getView inflates
 * item_video_news_list_layout only when no row is given for reuse, keeps its four child views in a
 * ViewHolder tag, and fills in the title, cover image, relative post time and hot count for the
 * position. Post times are relative to nowDate, which is renewed on every notifyDataSetChanged;
 * refreshData, loadMoreData and clearData all trigger it.
 */
package com.evtavan.toutiao.news.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.utils.StatusesTypeUtils;
import com.evtavan.toutiao.utils.CommonDateUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

/**
 * 视频新闻列表
 */
public class VideoNewsListViewAdapter extends BaseAdapter {

    private List<Statuses> datas;
    private Context mContext;
    private Date nowDate;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Statuses statuses = (Statuses) v.getTag();

            if (statuses != null) {
                StatusesTypeUtils.openOfStatuses(mContext, statuses);
            }
        }
    };

    public VideoNewsListViewAdapter(Context mContext, List<Statuses> datas) {
        this.mContext = mContext;
        // The list is kept by reference, so loadMoreData and clearData change the caller's list.
        this.datas = datas;
        this.nowDate = new Date();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.item_video_news_list_layout, null);
            viewHolder.videoIcon = (SimpleDraweeView) convertView.findViewById(R.id.videoIcon);
            viewHolder.videoHot = (TextView) convertView.findViewById(R.id.videoHot);
            viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.videoTitle);
            viewHolder.videoTime = (TextView) convertView.findViewById(R.id.videoTime);

            convertView.setTag(viewHolder);
        } else {
            // There is only one view type, so every reused row's tag is a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Statuses statuses = datas.get(position);
        viewHolder.videoTitle.setText(statuses.getTitle());
        // Only the first image is used as the cover; an empty image list makes get(0) throw.
        viewHolder.videoIcon.setImageURI(Uri.parse(statuses.getImages().get(0)));
        viewHolder.videoTime.setText(judgeIsJust(statuses.getPostTime()));
        // The hot value is turned into a String before it is set as text.
        viewHolder.videoHot.setText(String.valueOf(statuses.getHot()));

        return convertView;
    }

    public void refreshData(List<Statuses> datas) {
        if (datas != null) {
            // A null list is ignored and the current data is kept.
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    public void loadMoreData(List<Statuses> datas) {
        if (datas != null) {
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (this.datas != null) {
            // Empties the held list in place.
            this.datas.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Renews the reference time so rows bound after this change measure from it.
        nowDate = new Date();
    }

    /**
     * 获取“几分钟前”，“几小时前”，“几天前”，“几个月前”，“几年前”
     *
     * @param time 服务端的时间
     * @return 最终处理完的String
     */
    private String judgeIsJust(String time) {
        return CommonDateUtils.getDate(time, nowDate);
    }

    static class ViewHolder {
        SimpleDraweeView videoIcon;
        TextView videoHot;
        TextView videoTitle;
        TextView videoTime;
    }
}
