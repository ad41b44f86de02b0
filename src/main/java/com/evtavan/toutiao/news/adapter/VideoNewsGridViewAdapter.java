/*
 * Adapts a list of Relate items to grid cells, each showing a cover image and a title. getView
 * inflates the cell layout only for new cells, caches its two child views in a ViewHolder tag, and
 * rebinds recycled cells.
 */
package com.evtavan.toutiao.news.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.news.entity.Relate;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 视频详情页的相关视频
 */
public class VideoNewsGridViewAdapter extends BaseAdapter {

    private List<Relate> datas;
    private Context mContext;

    public VideoNewsGridViewAdapter(Context mContext, List<Relate> datas) {
        this.mContext = mContext;
        this.datas = datas;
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
        // There are no stable ids; the id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A recycled cell already carries its ViewHolder, so the findViewById lookups run only for
        // newly inflated cells.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.itme_video_news_detail_relate_news_layout, null);
            viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
            viewHolder.title = (TextView) convertView.findViewById(R.id.relateNewsTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled cells alike, so a reused cell never keeps the previous
        // item's title or cover.
        Relate relate = datas.get(position);
        viewHolder.title.setText(relate.getTitle());
        // 封面取第一张图,images至少要有一张
        viewHolder.cover.setImageURI(Uri.parse(relate.getImages().get(0)));

        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView cover;
        TextView title;
    }
}
