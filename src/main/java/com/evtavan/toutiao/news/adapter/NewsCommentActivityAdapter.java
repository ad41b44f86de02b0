/*
 * Feeds a ListView in which section headers and comment rows share one list. Each NewsComment is
 * sorted by its hot and newest flags into one of three view types. getView then inflates or reuses
 * a row of that type, keeps its child views in a matching holder stored as the view's tag, and
 * fills it from the comment. Taps on the like area or the reply area of a comment row reach the
 * TouchGreatAndSendComment callback given at construction, with the comment read back from the
 * tapped view's tag. Post times are shown relative to nowDate, which is renewed on every
 * notifyDataSetChanged.
 */
package com.evtavan.toutiao.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.news.entity.NewsComment;
import com.evtavan.toutiao.utils.CommonDateUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

/**
 * NewsCommentActivity中ListView的配置器
 *
 */
public class NewsCommentActivityAdapter extends BaseAdapter {

    // 定义常量，用来约束类型标记
    private final static int HOT_COMMENT = 0;
    /**
     * The values must run from 0 to TYPE_COUNT - 1, because the ListView uses getItemViewType as
     * an index into its per-type recycle pools; TYPE_COUNT must equal the number of types.
     */
    private final static int NEWEST_COMMENT = 1;
    private final static int COMMENT = 2;
    private final static int TYPE_COUNT = 3;

    private Context mContext;
    private List<NewsComment> newsComments;
    /**
     * The instant against which post times are made relative; all rows bound between two data
     * changes share it.
     */
    private Date nowDate;

    // 点赞的监听
    private View.OnClickListener greatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setDataInViewHolder sets the tag on each bind, so a reused row reports the comment
            // it shows now. isGreat is true only for the exact string "yes"; null or any other
            // value counts as not liked.
            NewsComment newsComment = (NewsComment) v.getTag();
            touchGreatAndSendComment.touchGreat((LinearLayout) v, newsComment, "yes".equals(newsComment.getLiked()));
        }
    };

    // 评论的监听
    private View.OnClickListener sendCommentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsComment newsComment = (NewsComment) v.getTag();
            // The comment being replied to comes from the tag of the tapped reply area.
            touchGreatAndSendComment.touchSendComment(newsComment);
        }
    };

    /**
     * Read only at click time by the two shared listeners above.
     */
    private TouchGreatAndSendComment touchGreatAndSendComment;

    public NewsCommentActivityAdapter(Context mContext, List<NewsComment> newsComments
            , TouchGreatAndSendComment touchGreatAndSendComment) {
        this.mContext = mContext;
        // The list is kept by reference, so loadMoreData and clearData change the caller's list as
        // well.
        this.newsComments = newsComments;
        this.nowDate = new Date();
        this.touchGreatAndSendComment = touchGreatAndSendComment;
    }

    @Override
    public int getCount() {
        // Header entries are counted too, since they are items in the same list.
        return newsComments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the NewsComment; code that needs the comment
        // must read newsComments.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(newsComments.get(position));
    }


    /**
     * 获取条目的类型，根据条目实体类中的标记判断
     *
     * @param newsComment 列表的条目实体类
     * @return 0：热门评论，1：最新评论，2: 评论
     */
    private int getViewType(NewsComment newsComment) {
        // Hot is checked first, so an entry flagged both hot and newest becomes HOT_COMMENT; an
        // entry with neither flag is a normal comment row.
        if (newsComment.isHotComment()) {
            return HOT_COMMENT;
        } else if (newsComment.isNewestComment()) {
            return NEWEST_COMMENT;
        } else {
            return COMMENT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder viewHolder = null;

        // For a new view the holder is already in the tag from initConvertView. A reused view
        // comes from the ListView's pool for the same type, so the cast in getViewHolder matches.
        if (convertView == null) {
            convertView = initConvertView(type);
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = getViewHolder(type, convertView);
        }

        // Runs on every call, because a reused view still shows the data of its previous position.
        setDataInViewHolder(type, viewHolder, position);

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
            case HOT_COMMENT: {
                // Both header types use the same flag layout; only the text set in
                // setDataInViewHolder differs.
                convertView = View.inflate(mContext, R.layout.item_news_comment_flag_layout, null);
                // 生成一个对应的ViewHolder
                ViewHolder_HotComment viewHolder_hotComment = new ViewHolder_HotComment();
                viewHolder_hotComment.textView = (TextView) convertView.findViewById(R.id.flagName);
                convertView.setTag(viewHolder_hotComment);
                break;
            }
            case NEWEST_COMMENT: {
                convertView = View.inflate(mContext, R.layout.item_news_comment_flag_layout, null);
                // 生成一个对应的ViewHolder
                ViewHolder_Newest_Comment viewHolder_newest_comment = new ViewHolder_Newest_Comment();
                viewHolder_newest_comment.textView = (TextView) convertView.findViewById(R.id.flagName);
                convertView.setTag(viewHolder_newest_comment);
                break;
            }
            case COMMENT: {
                convertView = View.inflate(mContext, R.layout.item_news_comment_list_layout, null);
                // 初始化holder
                ViewHolder_Comment holder_Comment = new ViewHolder_Comment();
                holder_Comment.great = (ImageView) convertView.findViewById(R.id.great);
                holder_Comment.greatCount = (TextView) convertView.findViewById(R.id.greatCount);
                holder_Comment.userName = (TextView) convertView.findViewById(R.id.userName);
                holder_Comment.userPost = (TextView) convertView.findViewById(R.id.userPost);
                holder_Comment.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
                holder_Comment.sendCommentRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.sendCommentRelativeLayout);
                holder_Comment.otherUserName = (TextView) convertView.findViewById(R.id.otherUserName);
                holder_Comment.otherPost = (TextView) convertView.findViewById(R.id.otherPost);

                holder_Comment.userPhoto = (SimpleDraweeView) convertView.findViewById(R.id.userPhoto);

                holder_Comment.otherLinearLayout = (LinearLayout) convertView.findViewById(R.id.otherLinearLayout);
                holder_Comment.greatLinearLayout = (LinearLayout) convertView.findViewById(R.id.greatLinearLayout);

                // The holder is stored as the tag so later reuse can skip the findViewById
                // lookups.
                convertView.setTag(holder_Comment);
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
            case HOT_COMMENT: {
                // Each cast matches the holder class that initConvertView tagged for the same
                // type.
                viewHolder = (ViewHolder_HotComment) convertView.getTag();
                break;
            }
            case NEWEST_COMMENT: {
                viewHolder = (ViewHolder_Newest_Comment) convertView.getTag();
                break;
            }
            case COMMENT: {
                viewHolder = (ViewHolder_Comment) convertView.getTag();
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

        NewsComment newsComment = newsComments.get(position);

        switch (type) {
            case HOT_COMMENT: {
                ViewHolder_HotComment viewHolder_hotComment = (ViewHolder_HotComment) viewHolder;
                // Header rows show fixed text and read nothing from the comment.
                viewHolder_hotComment.textView.setText("热门评论");
                break;
            }
            case NEWEST_COMMENT: {
                ViewHolder_Newest_Comment viewHolder_newest_comment = (ViewHolder_Newest_Comment) viewHolder;
                viewHolder_newest_comment.textView.setText("最新评论");
                break;
            }
            case COMMENT: {
                ViewHolder_Comment holder_Comment = (ViewHolder_Comment) viewHolder;
                holder_Comment.userPhoto.setImageURI(Uri.parse(newsComment.getUserphoto()));
                // Both branches set the icon and the count color, so a reused row never keeps the
                // like state of the comment it showed before.
                if ("yes".equals(newsComment.getLiked())) {
                    holder_Comment.great.setBackgroundResource(R.mipmap.news_comment_great_little_selected);
                    holder_Comment.greatCount.setTextColor(Color.parseColor("#c42020"));
                } else {
                    holder_Comment.great.setBackgroundResource(R.mipmap.news_comment_great_little_normal);
                    holder_Comment.greatCount.setTextColor(Color.parseColor("#666666"));
                }
                holder_Comment.greatCount.setText(newsComment.getLikeCount());
                // Tags are set before the listeners are attached, on every bind, so one listener
                // instance serves every row.
                holder_Comment.greatLinearLayout.setTag(newsComment);
                holder_Comment.greatLinearLayout.setOnClickListener(greatOnClickListener);
                holder_Comment.sendCommentRelativeLayout.setTag(newsComment);
                holder_Comment.sendCommentRelativeLayout.setOnClickListener(sendCommentOnClickListener);
                // Relative to nowDate, not to the current clock.
                holder_Comment.sendTime.setText(judgeIsJust(newsComment.getAdd_time()));
                holder_Comment.userName.setText(newsComment.getUsername());
                holder_Comment.userPost.setText(newsComment.getPost());

                // A reply id of "0" marks a plain comment, and its quoted block is set to GONE so
                // the row collapses. Any other number, such as "15", shows the replied user's name
                // and post. A null or non-numeric id makes parseInt throw NumberFormatException.
                if (Integer.parseInt(newsComment.getReplyId()) != 0) {
                    holder_Comment.otherLinearLayout.setVisibility(View.VISIBLE);
                    holder_Comment.otherUserName.setText(newsComment.getReplyUsername());
                    holder_Comment.otherPost.setText(newsComment.getReplyPost());
                } else {
                    holder_Comment.otherLinearLayout.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only comment rows can be selected or clicked; the header rows are disabled.
        if (getItemViewType(position) == COMMENT) {
            return true;
        }
        return false;
    }

    /**
     * 获取“几分钟前”，“几小时前”，“几天前”，“几个月前”，“几年前”
     *
     * @param time 服务端的时间
     * @return 最终处理完的String
     */
    private String judgeIsJust(String time) {
        // Uses the shared nowDate so that all rows of one refresh measure from the same instant.
        return CommonDateUtils.getDate(time, nowDate);
    }

    public void refreshData(List<NewsComment> newsComments) {
        if (newsComments != null) {
            // A null list is ignored and the current data is kept.
            this.newsComments = newsComments;
            notifyDataSetChanged();
        }
    }

    public void loadMoreData(List<NewsComment> newsComments) {
        if (newsComments != null) {
            // Appends to the list currently held, which may be the caller's list.
            this.newsComments.addAll(newsComments);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (newsComments != null) {
            // Empties the held list in place instead of replacing it.
            newsComments.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every data change, including refreshData, loadMoreData and clearData, renews the
        // reference time for relative post times.
        nowDate = new Date();
    }

    /**
     * ViewHodler相关
     */
    interface ViewHolder {
    }

    // 定义热门评论的标记的Holder
    static class ViewHolder_HotComment implements ViewHolder {
        /**
         * The single label of the hot-comment header row.
         */
        TextView textView;
    }

    // 定义最新评论的的标记Holder
    static class ViewHolder_Newest_Comment implements ViewHolder {
        /**
         * The single label of the newest-comment header row.
         */
        TextView textView;
    }

    // 定义评论Holder
    static class ViewHolder_Comment implements ViewHolder {

        /**
         * These fields are filled once in initConvertView from item_news_comment_list_layout and
         * reused on every later bind of the row.
         */
        ImageView great;
        TextView greatCount;
        TextView userName;
        TextView userPost;
        TextView sendTime;
        RelativeLayout sendCommentRelativeLayout;
        TextView otherUserName;
        TextView otherPost;
        SimpleDraweeView userPhoto;
        LinearLayout otherLinearLayout;
        LinearLayout greatLinearLayout;

    }

    /**
     * 从Context中得到的点赞与评论回调的接口
     *
     */
    public interface TouchGreatAndSendComment {
        /**
         * 点赞的回调
         *
         * @param greatLittleLinearLayout 被点击的点赞布局
         * @param newsComment             被点赞的评论
         * @param isGreat                 原本状态是否是点赞
         */
        void touchGreat(LinearLayout greatLittleLinearLayout, NewsComment newsComment, boolean isGreat);

        /**
         * 针对某一个评论进行评论
         *
         * @param newsComment 被回复的评论
         */
        void touchSendComment(NewsComment newsComment);
    }

}
