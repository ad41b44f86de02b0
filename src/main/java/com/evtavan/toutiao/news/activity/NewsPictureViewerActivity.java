/*
 * Fetches every picture of one news item and shows them in a swipeable pager that opens on the
 * picture the user tapped. The news id and the tapped image URL come from the intent; if either is
 * missing the screen shows a toast and closes, otherwise one POST request is queued. Its response
 * listener fills the shared images list and picks the start page, then the adapter renders that
 * list. The listeners and the adapter hold the activity only through a WeakReference and do
 * nothing once it is gone. Tapping any page closes the screen.
 */
package com.evtavan.toutiao.news.activity;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.entity.ImageNews;
import com.evtavan.toutiao.request.CommonRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsPictureViewerActivity extends BaseActivity {

    private String newsId;
    private String currentImageUrl;

    /**
     * Filled only by the response listener and read by the pager adapter. Stays empty until the
     * request succeeds, so the pager starts with zero pages.
     */
    private List<String> images = new ArrayList<String>();
    /**
     * Index into images of the page to open first. It keeps its default of 0 when the tapped URL
     * is not in the list.
     */
    private int currentImagePosition;

    /**
     * Built during field initialisation with this activity, before any view exists. It only reads
     * images when the pager asks for pages.
     */
    private PictureViewerAdapter pictureViewerAdapter = new PictureViewerAdapter(this);
    private ViewPager pictureViewer;

    @Override
    protected void getActivityArguments() {
        newsId=getIntent().getStringExtra("news_id");
        currentImageUrl=getIntent().getStringExtra("CURRENT_IMAGE_URL");
        // Both extras must be non-empty before any network call is made, so the response listener
        // can rely on currentImageUrl being set.
        if(TextUtils.isEmpty(newsId)||TextUtils.isEmpty(currentImageUrl)){
           ToastUtils.showToast(mContext,"当前图片无法查看");
            finish();
        }else{
            requestData();
        }
    }

    private void requestData(){
        // newsId must be plain integer text, because Integer.parseInt throws NumberFormatException
        // on anything else.
        volleyAdd(new CommonRequest<ImageNews>(Request.Method.POST, ImageNews.class, Constance.URLConstance.NewsAPI.PHOTO_NEWS_DETAIL(mContext,Integer.parseInt(newsId)),new RequestDataResponseListener(this),new RequestDataErrorListener(this)));
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_news_picture_viewer_layout;
    }

    @Override
    protected void initView() {
        pictureViewer=v(R.id.pictureViewer);
    }

    @Override
    protected void initViewAfter() {
        pictureViewer.setAdapter(pictureViewerAdapter);

    }

    private static class RequestDataResponseListener implements Response.Listener<ImageNews> {

        private WeakReference<NewsPictureViewerActivity> newsPictureViewerActivityWeakReference;

        public RequestDataResponseListener(NewsPictureViewerActivity newsPictureViewerActivity){
            newsPictureViewerActivityWeakReference =new WeakReference<NewsPictureViewerActivity>(newsPictureViewerActivity);
        }

        @Override
        public void onResponse(ImageNews response) {
            NewsPictureViewerActivity newsPictureViewerActivity=newsPictureViewerActivityWeakReference.get();
            if(newsPictureViewerActivity!=null){
                // The size is taken once before the loop. Each removal then only shifts entries
                // the backward walk has already checked.
                int pageImageSize=response.getImages().size();
                // walk backwards so removals don't shift the entries still to be checked
                for(int i=pageImageSize-1;i>=0;i--){
                    String temp=response.getImages().get(i);
                    if(TextUtils.isEmpty(temp)){
                        response.getImages().remove(i);
                    }
                }
                // addAll appends, so the list only holds this response if nothing was added
                // before.
                newsPictureViewerActivity.images.addAll(response.getImages());
                if(!TextUtils.isEmpty(newsPictureViewerActivity.currentImageUrl)){
                    // Takes the first match by string equality. For example, with [a, "", b]
                    // filtered to [a, b] and a tapped URL of b, the position becomes 1.
                    for(int i=0;i<newsPictureViewerActivity.images.size();i++){
                        if(newsPictureViewerActivity.currentImageUrl.equals(newsPictureViewerActivity.images.get(i))){
                            newsPictureViewerActivity.currentImagePosition=i;
                            break;
                        }
                    }
                }else{
                    newsPictureViewerActivity.currentImagePosition=0;
                }
                // The adapter must be notified before setCurrentItem, so the pager's page count
                // already includes the target page.
                newsPictureViewerActivity.pictureViewerAdapter.notifyDataSetChanged();
                newsPictureViewerActivity.pictureViewer.setCurrentItem(newsPictureViewerActivity.currentImagePosition);
            }
        }
    }

    private static class RequestDataErrorListener implements Response.ErrorListener {

        private WeakReference<NewsPictureViewerActivity> newsPictureViewerActivityWeakReference;

        public RequestDataErrorListener(NewsPictureViewerActivity newsPictureViewerActivity){
            newsPictureViewerActivityWeakReference =new WeakReference<NewsPictureViewerActivity>(newsPictureViewerActivity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            NewsPictureViewerActivity newsPictureViewerActivity=newsPictureViewerActivityWeakReference.get();
            if(newsPictureViewerActivity!=null){
                ToastUtils.showToast(newsPictureViewerActivity.mContext,"当前图片无法查看");
                newsPictureViewerActivity.finish();
            }
        }
    }


    private static class PictureViewerAdapter extends PagerAdapter{

        private WeakReference<NewsPictureViewerActivity> newsPictureViewerActivityWeakReference;

        public PictureViewerAdapter(NewsPictureViewerActivity newsPictureViewerActivity){
            newsPictureViewerActivityWeakReference =new WeakReference<NewsPictureViewerActivity>(newsPictureViewerActivity);
        }

        /**
         * Returns 0 pages once the activity has been collected, which leaves the pager empty
         * instead of reading a dead activity.
         */
        @Override
        public int getCount() {
            NewsPictureViewerActivity newsPictureViewerActivity= newsPictureViewerActivityWeakReference.get();
            return newsPictureViewerActivity!=null ? newsPictureViewerActivity.images.size():0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        /**
         * Inflates a fresh SimpleDraweeView for each page and adds it to the container. It returns
         * that same view as the page key, which is what the identity check in isViewFromObject and
         * the removal in destroyItem depend on.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final NewsPictureViewerActivity newsPictureViewerActivity= newsPictureViewerActivityWeakReference.get();
            View view=container;
            if(newsPictureViewerActivity!=null){
                final SimpleDraweeView pictureView= (SimpleDraweeView) View.inflate(newsPictureViewerActivity.mContext,R.layout.item_news_picture_viewer_layout,null);
                view=pictureView;
                String url=newsPictureViewerActivity.images.get(position);
                // An empty URL leaves the view without an image instead of parsing an empty Uri.
                if(!TextUtils.isEmpty(url)){
                    pictureView.setImageURI(Uri.parse(url));
                }
                container.addView(view);
                pictureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newsPictureViewerActivity.finish();
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because this adapter is only attached to the ViewPager in
            // initViewAfter.
            ViewPager viewPager= (ViewPager) container;
            viewPager.removeView((View)object);
        }
    }
}
