/*
 * Handles taps on a word news detail screen: back, share, comment, like and favourite. It holds
 * the activity weakly and does nothing once the activity is collected. Otherwise it reads the
 * activity's fields (wordNew, newsId, greatStatus, favStatus, myHandler) directly. Like and
 * favourite first require a logged-in user. They then pass a Message aimed at the activity's
 * myHandler to SupportUtil or FavUtils.
 */
package com.evtavan.toutiao.news.onlistener;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.activity.NewsCommentActivity;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.evtavan.toutiao.news.utils.FavUtils;
import com.evtavan.toutiao.news.utils.SupportUtil;
import com.evtavan.toutiao.utils.PopWindowUtils;
import com.evtavan.toutiao.utils.ShareUtils;
import com.evtavan.toutiao.utils.UserUtils;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.ref.WeakReference;

public class WordNewsDetailActivityOnClickListener implements View.OnClickListener {
    /**
     * Weak, so this listener does not keep the activity reachable after it finishes.
     */
    private WeakReference<WordNewsDetailActivity> wordNewsDetailActivityWeakReference;

    public WordNewsDetailActivityOnClickListener(WordNewsDetailActivity wordNewsDetailActivity) {
        wordNewsDetailActivityWeakReference = new WeakReference<WordNewsDetailActivity>(wordNewsDetailActivity);
    }

    @Override
    public void onClick(View v) {
        final WordNewsDetailActivity wordNewsDetailActivity = wordNewsDetailActivityWeakReference.get();
        if (wordNewsDetailActivity != null) {
            switch (v.getId()) {
                case R.id.rl_back:
                    wordNewsDetailActivity.finish();
                    break;
                case R.id.rl_share:
                    // Sharing happens only once wordNew is set; it passes the title, the first
                    // image and the go URL, and shows a toast on completion.
                    if (wordNewsDetailActivity.wordNew != null) {
                        ShareUtils.openShareView(
                                wordNewsDetailActivity.mActivity,
                                new SocializeListeners.SnsPostListener() {

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA shareMedia,
                                                           int statusCode, SocializeEntity socializeEntity) {
                                        ToastUtils.showToast(
                                                wordNewsDetailActivity.mContext,
                                                "分享成功");
                                    }
                                },
                                wordNewsDetailActivity.wordNew.getTitle(),
                                wordNewsDetailActivity.wordNew.getImages().get(0),
                                wordNewsDetailActivity.wordNew.getGourl());
                    }
                    break;
                case R.id.rl_commit:
                    // Opens the comment screen with the news id under the "news_id" extra.
                    IntentUtils.startActivityCarryArgments(
                            wordNewsDetailActivity.mContext,
                            NewsCommentActivity.class, new IntentUtils.GetArgment() {
                                @Override
                                public void getArgment(Intent intent) {
                                    intent.putExtra(
                                            "news_id",
                                            wordNewsDetailActivity.newsId);
                                }
                            });
                    break;

                // 赞
                case R.id.rl_great:

                    // Without a login, a login popup is shown over rootView and no request is
                    // made.
                    if (!UserUtils.getInstance(wordNewsDetailActivity.mContext)
                            .getLoginStatus()) {
                        PopWindowUtils.showLoginPopupWindow(
                                (BaseActivity) wordNewsDetailActivity.mActivity,
                                wordNewsDetailActivity.rootView);
                        return;
                    }
                    // The button is disabled before the request so a repeated tap cannot start a
                    // second one.
                    wordNewsDetailActivity.rl_great.setClickable(false);
                    // greatStatus picks the call: true sends unSupport with code 503, false sends
                    // support with code 502, and both messages target myHandler.
                    if (wordNewsDetailActivity.greatStatus) {
                        Message message = new Message();
                        message.what = 503;
                        message.setTarget(wordNewsDetailActivity.myHandler);
                        SupportUtil.unSupport(wordNewsDetailActivity.mContext, wordNewsDetailActivity,
                                wordNewsDetailActivity.newsId, message);

                    } else {
                        Message message = new Message();
                        message.what = 502;
                        message.setTarget(wordNewsDetailActivity.myHandler);
                        SupportUtil
                                .support(wordNewsDetailActivity.mContext, wordNewsDetailActivity,
                                        wordNewsDetailActivity.newsId, message);
                    }
                    break;

                // 收藏
                case R.id.rl_fav:

                    if (!UserUtils.getInstance(wordNewsDetailActivity.mContext).getLoginStatus()) {
                        PopWindowUtils.showLoginPopupWindow(
                                (BaseActivity) wordNewsDetailActivity.mActivity,
                                wordNewsDetailActivity.rootView);
                        return;
                    }

                    // obtainMessage already targets myHandler; favStatus true sends unFav with
                    // code 501, false sends fav with code 500.
                    Message message = wordNewsDetailActivity.myHandler
                            .obtainMessage();
                    if (wordNewsDetailActivity.favStatus) {
                        message.what = 501;
                        FavUtils.unFav(wordNewsDetailActivity.mContext, wordNewsDetailActivity,
                                wordNewsDetailActivity.newsId, message);
                    } else {
                        message.what = 500;
                        FavUtils.fav(wordNewsDetailActivity.mContext, wordNewsDetailActivity,
                                wordNewsDetailActivity.newsId, message);
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
