/*
 * Feeds a ListView with the statuses held in a NewsListData, choosing one of three row layouts per
 * item from StatusesTypeUtils.getStatusesDisplayMode. getView either inflates a new row through
 * initConvertView, which stores a holder in the view's tag, or reuses a recycled row and gets its
 * holder back through getViewHolder. setDataInViewHolder then fills in the title, post time, hot
 * count, images and a type badge. Post times are formatted against nowDate, which is reset on
 * every notifyDataSetChanged, so all rows in one pass share a reference time. refreshData,
 * loadMoreData and clearData replace, extend or empty the list that getCount and the binders read.
 */
package com.evtavan.toutiao.mycenter.adapter;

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

public class MyFavListActivityAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, so loadMoreData and clearData change the caller's statuses list in place,
     * and every position-based method reads it directly.
     */
    private NewsListData newsListData;

    /**
     * Reference instant passed to CommonDateUtils.getDate for every row's post time; it is set at
     * construction and again after each notifyDataSetChanged.
     */
    private Date nowDate;

	public MyFavListActivityAdapter(Context mContext,NewsListData newsListData){
		this.mContext=mContext;
		this.newsListData=newsListData;
        this.nowDate = new Date();
    }

	@Override
	public int getCount() {
		return newsListData.getStatuses().size();
	}

	@Override
	public Object getItem(int i) {
		return newsListData.getStatuses().get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

    /**
     * Rows are recycled per type, so recyclable rows may only use types 0, 1 or 2. The value -1
     * equals the framework's Adapter.IGNORE_ITEM_VIEW_TYPE, which keeps such rows out of
     * recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The display mode doubles as the view type and as the switch key in initConvertView,
        // getViewHolder and setDataInViewHolder, so all four must agree on which layout each
        // number means.
        return StatusesTypeUtils.getStatusesDisplayMode(newsListData.getStatuses().get(position));
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        int itemType=getItemViewType(position);
        View createView;
        // -1 marks a status with no usable display mode; such rows get a throwaway TextView
        // instead of a holder-based row.
        if(itemType!=-1) {
            ViewHolder viewHolder;
            // A null convertView means there is nothing to reuse, so the layout for this type is
            // inflated with its holder already attached. Otherwise the recycled view was built for
            // this same type, so its tag can be cast to that type's holder.
            if (convertView == null) {
                createView = initConvertView(itemType);
                viewHolder = (ViewHolder) createView.getTag();
            } else {
                createView = convertView;
                viewHolder = getViewHolder(itemType, createView);
            }
            // Binding runs on both paths because a recycled row still shows the item it was last
            // used for.
            setDataInViewHolder(itemType,viewHolder,position);

        }else {// 错误的类型码
            TextView textView = new TextView(mContext);
            createView = textView;
            textView.setText("错误的类型码");
        }
        return createView;
	}

    /**
     * Inflates the row layout for a type and caches its child views in a matching holder stored
     * with setTag, so later binds skip findViewById.
     */
    private View initConvertView(int type){
        View createView=null;
        switch (type){
            case 2:
                createView = View.inflate(mContext, R.layout.item_source_news_all_image_layout, null);
                ViewHolder_All_Image allImage = new ViewHolder_All_Image();
                allImage.imageView = (DraweeView) createView.findViewById(R.id.imageView);
                allImage.name = (TextView) createView.findViewById(R.id.name);
                allImage.time = (TextView) createView.findViewById(R.id.time);
                allImage.type=(TextView)createView.findViewById(R.id.type);
                createView.setTag(allImage);
                break;
            case 1:
                createView = View.inflate(mContext, R.layout.item_source_news_three_image_layout, null);
                ViewHolder_Three_Image threeImage = new ViewHolder_Three_Image();
                threeImage.leftImageView = (DraweeView) createView.findViewById(R.id.leftImageView);
                threeImage.centerImageView = (DraweeView) createView.findViewById(R.id.centerImageView);
                threeImage.rightImageView = (DraweeView) createView.findViewById(R.id.rightImageView);
                threeImage.name = (TextView) createView.findViewById(R.id.name);
                threeImage.time = (TextView) createView.findViewById(R.id.time);
                threeImage.count=(TextView)createView.findViewById(R.id.count);
                threeImage.type=(TextView)createView.findViewById(R.id.type);
                createView.setTag(threeImage);
                break;
            case 0:
                createView = View.inflate(mContext, R.layout.item_source_news_a_image_layout, null);
                ViewHolder_A_Image aImage = new ViewHolder_A_Image();
                aImage.name = (TextView) createView.findViewById(R.id.name);
                aImage.time = (TextView) createView.findViewById(R.id.time);
                aImage.count = (TextView) createView.findViewById(R.id.count);
                aImage.type=(TextView)createView.findViewById(R.id.type);
                aImage.imageView = (DraweeView) createView.findViewById(R.id.imageView);
                createView.setTag(aImage);
                break;
        }
        return createView;
    }

    /**
     * Gets the holder back from a recycled row. The cast succeeds only because the list returns a
     * convertView that was created for the same view type.
     */
    private ViewHolder getViewHolder(int type,  View convertView){
        ViewHolder viewHolder=null;
        switch (type){
            case 2:
                viewHolder=(ViewHolder_All_Image)convertView.getTag();
                break;
            case 1:
                viewHolder=(ViewHolder_Three_Image)convertView.getTag();
                break;
            case 0:
                viewHolder=(ViewHolder_A_Image)convertView.getTag();
                break;

        }
        return viewHolder;
    }

    private void setDataInViewHolder(int type,ViewHolder viewHolder,int position){
        Statuses statuses = newsListData.getStatuses().get(position);
        switch (type){
            case 2:
                ViewHolder_All_Image allImage=(ViewHolder_All_Image)viewHolder;
                // This layout reads only the first URL, so the status must carry at least one
                // image or get(0) throws.
                allImage.imageView.setImageURI(Uri.parse(statuses.getImages().get(0)));
                allImage.name.setText(statuses.getTitle());
                allImage.time.setText(judgeIsJust(statuses.getPostTime()));
                final String statusesType1=StatusesTypeUtils.getStatusesType(statuses);
                // An empty or null type string hides the badge with INVISIBLE, which keeps its
                // space in the row. A recycled row is set back to VISIBLE when the next status has
                // a type.
                if(TextUtils.isEmpty(statusesType1)){
                    allImage.type.setVisibility(View.INVISIBLE);
                }else {
                    allImage.type.setVisibility(View.VISIBLE);
                    allImage.type.setText(statusesType1);
                    allImage.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(allImage.type,statuses));
                }
                break;
            case 1:
                ViewHolder_Three_Image threeImage=(ViewHolder_Three_Image)viewHolder;
                List<String> images=statuses.getImages();
                // The list index picks the slot: 0 is the left view, 1 the centre and 2 the right.
                // With four URLs the fourth is ignored.
                for(int i=0;i<images.size();i++){
                    String image=images.get(i);
                    if(i==0){
                        threeImage.leftImageView.setImageURI(Uri.parse(image));
                    }else if(i==1){
                        threeImage.centerImageView.setImageURI(Uri.parse(image));
                    }else if(i==2){
                        threeImage.rightImageView.setImageURI(Uri.parse(image));
                    }
                }
                threeImage.name.setText(statuses.getTitle());
                threeImage.count.setText(String.valueOf(statuses.getHot()));
                threeImage.time.setText(judgeIsJust(statuses.getPostTime()));
                final String statusesType2 = StatusesTypeUtils.getStatusesType(statuses);
                if(TextUtils.isEmpty(statusesType2)){
                    threeImage.type.setVisibility(View.INVISIBLE);
                }else {
                    threeImage.type.setVisibility(View.VISIBLE);
                    threeImage.type.setText(statusesType2);
                    threeImage.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(threeImage.type,statuses));
                }
                break;
            case 0:
                ViewHolder_A_Image aImage=(ViewHolder_A_Image)viewHolder;
                aImage.imageView.setImageURI(Uri.parse(statuses.getImages().get(0)));
                aImage.name.setText(statuses.getTitle());
                aImage.count.setText(String.valueOf(statuses.getHot()));
                aImage.time.setText(judgeIsJust(statuses.getPostTime()));
                final String statusesType3 = StatusesTypeUtils.getStatusesType(statuses);
                if(TextUtils.isEmpty(statusesType3)){
                    aImage.type.setVisibility(View.INVISIBLE);
                }else {
                    aImage.type.setVisibility(View.VISIBLE);
                    aImage.type.setText(statusesType3);
                    aImage.type.setBackgroundResource(StatusesTypeUtils.getStatusesTypeBackgroundColor(aImage.type,statuses));
                }
                break;
        }
    }

    /**
     * Formats a post-time string relative to nowDate rather than the live clock, so every row in
     * one refresh is measured against the same instant.
     */
    private String judgeIsJust(String time) {
        return CommonDateUtils.getDate(time, nowDate);
    }

    /**
     * Holder for type 2: one image plus title, time and badge, with no hot count.
     */
    class ViewHolder_All_Image implements ViewHolder{
        DraweeView imageView;
        TextView name;
        TextView time;
        TextView type;

    }

    /**
     * Holder for type 1: three image slots plus title, time, hot count and badge.
     */
    class ViewHolder_Three_Image implements ViewHolder{
        DraweeView leftImageView;
        DraweeView centerImageView;
        DraweeView rightImageView;
        TextView name;
        TextView time;
        TextView count;
        TextView type;
    }

    class ViewHolder_A_Image implements ViewHolder{
        TextView name;
        TextView time;
        TextView count;
        TextView type;
        DraweeView imageView;
    }

    /**
     * A null argument leaves the current data and display untouched.
     */
    public void refreshData(NewsListData newsListData) {
        if (newsListData != null) {
            this.newsListData = newsListData;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing statuses list in place, which also changes the NewsListData the
     * caller passed in; null adds nothing.
     */
    public void loadMoreData(List<Statuses> newsList) {
        if (newsList != null) {
            newsListData.getStatuses().addAll(newsList);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying, so the ListView keeps its old rows until
     * notifyDataSetChanged or refreshData is called.
     */
    public void clearData(){
        if(newsListData!=null){
            newsListData.getStatuses().clear();
        }
    }

    /**
     * Resets nowDate after each change notification, so relative times are recomputed against the
     * latest refresh instead of adapter creation.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        nowDate = new Date();
    }


    /**
     * Common type that lets getView hold any of the three holders before setDataInViewHolder casts
     * by view type.
     */
    interface ViewHolder{

    }




}
