/*
 * Feeds a ListView with the user's own comments from a NewsCommentList, and every row uses one
 * layout, type COMMENT. getView reuses a recycled row's holder or inflates a new one.
 * setDataInViewHolder then fills in the avatar, name, text and news title, plus the quoted reply
 * when the comment is a reply. Taps on the news title or the send-comment area go to the
 * TouchNewsTitleAndSendComment given at construction, together with the NewsComment taken from the
 * tapped view's tag. refreshData, loadMoreData and clearData replace, extend or empty the list
 * that getCount and the binder read.
 */
package com.evtavan.toutiao.mycenter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.news.entity.NewsComment;
import com.evtavan.toutiao.news.entity.NewsCommentList;
import com.evtavan.toutiao.utils.CommonDateUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

public class NewsCommentActivityAdapter extends BaseAdapter {

    private Context mContext;

    private NewsCommentList newsCommentList;

    private Date nowDate;

    /**
     * getViewTypeCount must exceed every value getItemViewType returns; COMMENT is 2, so the count
     * is 3.
     */
    private static final int TYPE_COUNT = 3;

    private static final int COMMENT = 2;



    /**
     * Called by the two shared click listeners, so it must be non-null before any row is tapped.
     */
    private TouchNewsTitleAndSendComment touchNewsTitleAndSendComment;


    public NewsCommentActivityAdapter(Context mContext,NewsCommentList newsCommentList,TouchNewsTitleAndSendComment touchNewsTitleAndSendComment){
		this.mContext=mContext;
        this.newsCommentList=newsCommentList;
        this.nowDate = new Date();
        this.touchNewsTitleAndSendComment=touchNewsTitleAndSendComment;
    }

	@Override
	public int getCount() {
       return newsCommentList.getMyCommentList().size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the NewsComment; a caller that needs the comment must
		// index getMyCommentList.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(newsCommentList.getMyCommentList().get(position));
    }

    // Every comment uses the same layout
    private int getViewType(NewsComment newsComment){
        return COMMENT;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        int type=getItemViewType(position);

        ViewHolder viewHolder;

        // A recycled row was built for the same type, so its holder comes from the tag; otherwise
        // a new row is inflated with its holder attached.
        if(convertView!=null){
           viewHolder= getViewHolder(type, convertView);
        }else {
            convertView=initConvertView(type);
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Binding on both paths replaces what a recycled row showed for its previous item,
        // including the tags read by the click listeners.
        setDataInViewHolder(type,viewHolder,position);

        return convertView;
	}

    /**
     * Inflates the comment row and caches its child views in a ViewHolder_Comment set as the tag;
     * any type other than COMMENT returns null.
     */
    private View initConvertView(int type){
        View createView=null;
        switch (type){
            case COMMENT:
                createView = View.inflate(mContext, R.layout.item_my_center_news_comment_list_layout,null);
                ViewHolder_Comment viewHolder_comment=new ViewHolder_Comment();
                viewHolder_comment.userName=(TextView)createView.findViewById(R.id.userName);
                viewHolder_comment.userPost=(TextView)createView.findViewById(R.id.userPost);
                viewHolder_comment.sendCommentRelativeLayout=(RelativeLayout)createView.findViewById(R.id.sendCommentRelativeLayout);

                viewHolder_comment.otherUserName=(TextView)createView.findViewById(R.id.otherUserName);
                viewHolder_comment.otherPost=(TextView)createView.findViewById(R.id.otherPost);

                viewHolder_comment.userPhoto=(SimpleDraweeView)createView.findViewById(R.id.userPhoto);
                viewHolder_comment.otherLinearLayout=(LinearLayout)createView.findViewById(R.id.otherLinearLayout);

                viewHolder_comment.newsTitle=(TextView)createView.findViewById(R.id.newsTitle);

                createView.setTag(viewHolder_comment);
        }
        return createView;
    }


    private ViewHolder getViewHolder(int type,  View convertView){
        ViewHolder viewHolder=null;
        switch (type){
            case COMMENT:
                viewHolder=(ViewHolder_Comment)convertView.getTag();
                break;
        }
        return viewHolder;
    }

    private void setDataInViewHolder(int type,ViewHolder viewHolder,int position){
        NewsComment newsComment = newsCommentList.getMyCommentList().get(position);
        switch (type){
            case COMMENT:
                ViewHolder_Comment viewHolder_Comment = (ViewHolder_Comment) viewHolder;
                viewHolder_Comment.userPhoto.setImageURI(Uri.parse(newsComment.getUserphoto()));

                // The comment is stored as the tag of each tappable view on every bind, so a
                // recycled row reports its current item to the shared listener.
                viewHolder_Comment.sendCommentRelativeLayout.setTag(newsComment);
                viewHolder_Comment.sendCommentRelativeLayout.setOnClickListener(sendCommentOnClickListener);

                viewHolder_Comment.newsTitle.setText(newsComment.getNewsInfo().getTitle());
                viewHolder_Comment.newsTitle.setTag(newsComment);
                viewHolder_Comment.newsTitle.setOnClickListener(newsTitleOnClickListener);

                viewHolder_Comment.userName.setText(newsComment.getUsername());
                viewHolder_Comment.userPost.setText(newsComment.getPost());
                // A non-zero reply id means this comment answers another one, so the quoted block
                // is shown. For example, "0" hides it with GONE and "15" shows it. A null or
                // non-numeric id makes parseInt throw NumberFormatException.
                if(Integer.parseInt(newsComment.getReplyId())!=0){
                    viewHolder_Comment.otherLinearLayout.setVisibility(View.VISIBLE);
                    viewHolder_Comment.otherUserName.setText(newsComment.getReplyUsername());
                    viewHolder_Comment.otherPost.setText(newsComment.getReplyPost());
                }else {
                    viewHolder_Comment.otherLinearLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only COMMENT rows respond to taps; since getViewType always returns COMMENT, every row
        // is enabled.
        if(getItemViewType(position)==COMMENT){
            return true;
        }else {
            return false;
        }
    }

    private String judgeIsJust(String time) {
        return CommonDateUtils.getDate(time, nowDate);
    }


    static class ViewHolder_Comment implements ViewHolder{
        TextView userName;
        TextView userPost;
        SimpleDraweeView userPhoto;
        TextView sendComment;
        RelativeLayout sendCommentRelativeLayout;

        TextView newsTitle;
        TextView otherUserName;
        TextView otherPost;
        LinearLayout otherLinearLayout;
    }

    /**
     * A null argument keeps the current data and display.
     */
    public void refreshData(NewsCommentList newsCommentList) {
        if (newsCommentList != null) {
            this.newsCommentList = newsCommentList;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in place to the held list, which changes the caller's NewsCommentList; nothing
     * happens if either list is null.
     */
    public void loadMoreData(List<NewsComment> newsCommentList) {
        if (this.newsCommentList != null && newsCommentList != null) {
            this.newsCommentList.getMyCommentList().addAll(newsCommentList);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying, so the ListView keeps its old rows until
     * notifyDataSetChanged is called.
     */
    public void clearData(){
        if(newsCommentList!=null){
            newsCommentList.getMyCommentList().clear();
        }
    }

    /**
     * Refreshes nowDate each time the adapter reports a change, so the reference time used by
     * judgeIsJust stays current.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        nowDate = new Date();
    }


    /**
     * One listener instance serves every row's title; the tapped view's tag holds the NewsComment
     * set in setDataInViewHolder.
     */
    private View.OnClickListener newsTitleOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            touchNewsTitleAndSendComment.touchNewsTitle((NewsComment)v.getTag());
        }
    };

    private View.OnClickListener sendCommentOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            touchNewsTitleAndSendComment.touchSendComment((NewsComment)v.getTag());
        }
    };

    interface ViewHolder{

    }

    /**
     * Implemented by the host to react to a title tap or a send-comment tap on a given comment.
     */
    public interface TouchNewsTitleAndSendComment{
        void touchNewsTitle(NewsComment newsComment);
        void touchSendComment(NewsComment newsComment);
    }


}
