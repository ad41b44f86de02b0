/*
 * Maps a news item's type, display mode and open mode onto what the feed shows and which detail
 * screen opens. getStatusesType and getStatusesTypeBackgroundColor turn the server type code into
 * a badge label, a badge drawable and a text colour. getStatusesDisplayMode turns the mode letter
 * into a layout index. The open* methods start the matching detail activity with its extras.
 * Statuses, Relate, NewsComment.NewsInfoEntity and WordNew.AdEntity each get their own opener: a
 * Statuses id is a string parsed to int, while the others pass their id as returned. Every method
 * except openOfAd is synchronized on the class, so those calls run one at a time.
 */
package com.evtavan.toutiao.news.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.news.activity.AdvertisementNewsDetailActivity;
import com.evtavan.toutiao.news.activity.ImageNewsDetailActivity;
import com.evtavan.toutiao.news.activity.VideoNewsDetailActivity;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.evtavan.toutiao.news.entity.NewsComment;
import com.evtavan.toutiao.news.entity.Relate;
import com.evtavan.toutiao.news.entity.Statuses;
import com.evtavan.toutiao.news.entity.WordNew;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

/**
 * 功能：
 * Statuses 的 type openMode 等处理的工具类
 */
public class StatusesTypeUtils {

    /**
     * Badge labels returned by getStatusesType. The default type maps to an empty string, so its
     * badge shows no text.
     */
    public static final String type_default = "";//默认
    public static final String type_hot = "热门";//热门
    public static final String type_head = "头条";//头条
    public static final String type_recommend = "推荐";//推荐
    public static final String type_ad = "推广";//广告

    /**
     * Accepted values of an item's open mode. The open* methods compare against these to pick the
     * detail activity.
     */
    public static final String OPEN_MODE_NEWS = "news";//文章 新闻
    public static final String OPEN_MODE_VIDEO = "video";//视频 视频
    public static final String OPEN_MODE_IMAGE = "image";//组图 美图
    public static final String OPEN_MODE_TOPIC = "topic";//专题 专题
    //DISPLAY_MODE 最多3种样式
    public static final int DISPLAY_MODE_DEFAULT = 0;
    /**
     * A shares index 0 with DISPLAY_MODE_DEFAULT, so an unknown or missing mode letter is laid out
     * like A.
     */
    public static final int DISPLAY_MODE_A = 0;
    public static final int DISPLAY_MODE_B = 1;
    public static final int DISPLAY_MODE_C = 2;
    /**
     * Number of distinct indexes, 0 to 2, that getStatusesDisplayMode can return.
     */
    public static final int DISPLAY_MODE_NUMBER = 3;

    private StatusesTypeUtils() {

    }

    /**
     * Returns 0 for "A", 1 for "B", 2 for "C" and 0 for anything else, including null. The
     * comparison is case-sensitive, so "b" also gives 0. statuses itself must not be null.
     */
    public synchronized static int getStatusesDisplayMode(Statuses statuses) {

        if ("A".equals(statuses.getDisplayMode())) {
            return DISPLAY_MODE_A;
        } else if ("B".equals(statuses.getDisplayMode())) {
            return DISPLAY_MODE_B;
        } else if ("C".equals(statuses.getDisplayMode())) {
            return DISPLAY_MODE_C;
        }

        return DISPLAY_MODE_DEFAULT;
    }

    /**
     * Nested ternaries test the code in order. For example, "ad" yields the promotion label, while
     * "default", an unknown code or null all yield an empty label.
     */
    public synchronized static String getStatusesType(Statuses statuses) {

        return "hot".equals(statuses.getType()) ? type_hot :
                "head".equals(statuses.getType()) ? type_head :
                        "recommend".equals(statuses.getType()) ? type_recommend :
                                "ad".equals(statuses.getType()) ? type_ad :
                                        "default".equals(statuses.getType()) ? type_default :
                                                "";

    }

    /**
     * Besides returning a drawable resource id, this sets the badge text colour as a side effect.
     * The returned id is not applied to the view here, only the colour is.
     */
    public synchronized static int getStatusesTypeBackgroundColor(TextView tvStatusesType, Statuses statuses) {

        // Starts as the default drawable, which the "default" type and any unknown type keep.
        int statusesTypeResId = R.drawable.news_type_background_default;

        if ("hot".equals(statuses.getType())) {
            statusesTypeResId = R.drawable.news_type_background_hot;
            tvStatusesType.setTextColor(Color.parseColor("#ff7d78"));
        } else if ("head".equals(statuses.getType())) {
            statusesTypeResId = R.drawable.news_type_background_head;
            tvStatusesType.setTextColor(Color.parseColor("#4596ff"));
        } else if ("recommend".equals(statuses.getType())) {
            statusesTypeResId = R.drawable.news_type_background_recommend;
            tvStatusesType.setTextColor(Color.parseColor("#4596ff"));
        } else if ("ad".equals(statuses.getType())) {
            tvStatusesType.setTextColor(Color.parseColor("#dddddd"));
            statusesTypeResId = R.drawable.news_type_background_ad;
        } else if ("default".equals(statuses.getType())) {
            // "#00000000" has zero alpha, so for default and unknown types the badge text is fully
            // transparent.
            tvStatusesType.setTextColor(Color.parseColor("#00000000"));
        } else {
            tvStatusesType.setTextColor(Color.parseColor("#00000000"));
        }

        return statusesTypeResId;
    }

    /**
     * A null statuses is ignored. Any open mode other than video, image or topic, including "news"
     * and null, opens the word-news screen.
     */
    public synchronized static void openOfStatuses(final Context mContext, final Statuses statuses) {
        if (statuses != null) {
            if (OPEN_MODE_NEWS.equals(statuses.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, WordNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        // The string id is parsed with Integer.parseInt, so a non-numeric id
                        // throws NumberFormatException here.
                        intent.putExtra("news_id", Integer.parseInt(statuses.getId()));
                    }
                });
            } else if (OPEN_MODE_VIDEO.equals(statuses.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, VideoNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", Integer.parseInt(statuses.getId()));
                    }
                });
            } else if (OPEN_MODE_IMAGE.equals(statuses.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, ImageNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", Integer.parseInt(statuses.getId()));
                    }
                });
            } else if (OPEN_MODE_TOPIC.equals(statuses.getOpenMode())) {
                // Topic items open the advertisement screen with a link, a title and the first
                // image instead of a news id.
                IntentUtils.startActivityCarryArgments(mContext, AdvertisementNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("go_url", statuses.getGourl());
                        intent.putExtra("ad_title", statuses.getTitle());
                        // get(0) requires a non-empty image list; an empty list throws here.
                        intent.putExtra("ad_image", statuses.getImages().get(0));
                    }
                });

            } else {
                IntentUtils.startActivityCarryArgments(mContext, WordNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", Integer.parseInt(statuses.getId()));
                    }
                });
            }
        }
    }

    /**
     * Same dispatch as openOfStatuses, except the Relate id goes into "news_id" as returned,
     * without parsing.
     */
    public synchronized static void openOfRelate(final Context mContext, final Relate relate) {
        if (relate != null) {
            if (OPEN_MODE_NEWS.equals(relate.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, WordNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", relate.getId());
                    }
                });
            } else if (OPEN_MODE_VIDEO.equals(relate.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, VideoNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", relate.getId());
                    }
                });
            } else if (OPEN_MODE_IMAGE.equals(relate.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, ImageNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", relate.getId());
                    }
                });
            } else if (OPEN_MODE_TOPIC.equals(relate.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, AdvertisementNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("go_url", relate.getGourl());
                        intent.putExtra("ad_title", relate.getTitle());
                        intent.putExtra("ad_image", relate.getImages().get(0));
                    }
                });

            } else {
                IntentUtils.startActivityCarryArgments(mContext, WordNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", relate.getId());
                    }
                });
            }
        }
    }

    /**
     * For news reached from a comment, a topic item cannot be opened and only a toast is shown.
     * The other modes dispatch as in openOfRelate.
     */
    public synchronized static void openOfNewsInfo(final Context mContext, final NewsComment.NewsInfoEntity newsInfoEntity) {
        if (newsInfoEntity != null) {
            if (OPEN_MODE_NEWS.equals(newsInfoEntity.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, WordNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", newsInfoEntity.getId());
                    }
                });
            } else if (OPEN_MODE_VIDEO.equals(newsInfoEntity.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, VideoNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", newsInfoEntity.getId());
                    }
                });
            } else if (OPEN_MODE_IMAGE.equals(newsInfoEntity.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, ImageNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", newsInfoEntity.getId());
                    }
                });
            } else if (OPEN_MODE_TOPIC.equals(newsInfoEntity.getOpenMode())) {
                ToastUtils.showToast(mContext, "该新闻无法加载");
            } else {
                IntentUtils.startActivityCarryArgments(mContext, WordNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("news_id", newsInfoEntity.getId());
                    }
                });
            }
        }
    }

    /**
     * Only topic ads are opened; any other open mode shows a "cannot load" toast. Unlike the other
     * openers, this method is not synchronized.
     */
    public static void openOfAd(final Context mContext, final WordNew.AdEntity adEntity) {

        if (adEntity != null) {
            if (OPEN_MODE_TOPIC.equals(adEntity.getOpenMode())) {
                IntentUtils.startActivityCarryArgments(mContext, AdvertisementNewsDetailActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("go_url", adEntity.getGourl());
                        intent.putExtra("ad_title", adEntity.getTitle());
                        intent.putExtra("ad_image", adEntity.getImages().get(0));
                    }
                });

            } else {
                ToastUtils.showToast(mContext, "该新闻无法加载");
            }
        }
    }
}
