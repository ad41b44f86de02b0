/*
 * Hosts four tab pages in one container and shows one at a time by hiding all of them and then
 * showing the one picked from the bottom bar. It also downloads a set of start-up images once per
 * day when on wifi, and routes the back key. On the find-car tab the back key steps back inside
 * that page while it can; otherwise two back presses within two seconds close the app. initView
 * uses fragmentManager, which setContentViewAfter assigns, and it must create the fragments before
 * the first onClick call hides and shows them.
 */
package com.evtavan.toutiao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.findcar.fragment.FindCarFragment;
import com.evtavan.toutiao.mycenter.fragment.MyCenterFragment;
import com.evtavan.toutiao.news.fragment.NewsFragment;
import com.evtavan.toutiao.subscription.fragment.SubScriptionFragment;
import com.evtavan.toutiao.utils.JsonUtils;
import com.evtavan.toutiao.utils.LoadingDrawableUtils;
import com.rendavel.projectutils.ActivityManager;
import com.rendavel.projectutils.fileutils.FileUtils;
import com.rendavel.projectutils.imageutils.ImageUtils;
import com.rendavel.projectutils.jsonutils.GsonUtils;
import com.rendavel.projectutils.netcheckutils.CheckInternetUtils;
import com.rendavel.projectutils.netcheckutils.NetAuthorityEnum;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout fragmentContent;
    private LinearLayout news_layout, findCar_layout, subscription_layout, myCenter_layout;
    private TextView news_text, findCar_text, subscrtption_Text, myCenter_text;
    private ImageView news_image, findCar_image, subscribe_image, myCenter_image;
    private NewsFragment newsFragment;
    private FindCarFragment findCarFragment;
    private SubScriptionFragment subscriptionFragment;
    private MyCenterFragment myCenterFragment;
    private FragmentManager fragmentManager;
    /**
     * Set true by the first back press and reset to false by a timer 2000 ms later; a second press
     * while it is still true exits the app.
     */
    private boolean isExit = false;


    @Override
    public int getRootLayoutId() {
        return R.layout.activity_main_layout;
    }

    @Override
    protected void setContentViewAfter() {
        // Assigned here because initView, initFragment, onClick and the hide/show helpers all
        // depend on this manager.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {

        fragmentContent = v(R.id.fragmentContent);

        news_layout = v(R.id.news_layout);
        news_layout.setOnClickListener(this);

        findCar_layout = v(R.id.findCar_layout);
        findCar_layout.setOnClickListener(this);

        subscription_layout = v(R.id.subscription_layout);
        subscription_layout.setOnClickListener(this);

        myCenter_layout = v(R.id.myCenter_layout);
        myCenter_layout.setOnClickListener(this);

        news_text = v(R.id.news_text);
        findCar_text = v(R.id.findCar_text);
        subscrtption_Text = v(R.id.subscription_text);
        myCenter_text = v(R.id.myCenter_text);

        news_image = v(R.id.iv_news);
        findCar_image = v(R.id.iv_findcar);
        subscribe_image = v(R.id.iv_subscription);
        myCenter_image = v(R.id.iv_mycenter);


        // Must run before the onClick call below, because onClick hides and shows these four
        // fragment fields and would hit null fields otherwise.
        initFragment();

        // Simulates a tap on the news tab so the app opens with news shown and that tab marked as
        // selected.
        onClick(news_layout);
    }


    @Override
    protected void initViewAfter() {
        // Runs the start-up image download once the views are ready.
        downloadLoadingImage();
    }


    /**
     * 下载启动图
     */
    private void downloadLoadingImage() {
        // The once-per-day check comes from the date that saveRequestDate stores after an image is
        // saved.
        if (LoadingDrawableUtils.hasTodayRequest(mContext)) {
            //今天已下载，不在下载
            return;
        } else {
            //未下载，判断网络，是否wifi
            if (CheckInternetUtils.getInstance(mContext).JudgeCurrentNetState() == NetAuthorityEnum.WifiConnect) {
                // Clears the previous images first so files from an earlier, longer list cannot
                // stay next to new files with the same index names.
                FileUtils.deleteDir(LoadingDrawableUtils.getSaveLoadingDrawableCacheForderPath(mContext));
                final Constance.UrlParams urlParams = Constance.URLConstance.SYSTEM_REQUEST.START_APP_LOADING_DRAWABLE(mContext);
                StringRequest request = new StringRequest(Request.Method.POST, urlParams.getUrl(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must hold a "photos" array; if it is empty the method
                            // returns and the now-cleared cache stays empty.
                            JSONArray jsonArray = JsonUtils.getJsonObjectInfo(response).getJSONArray("photos");
                            if (jsonArray.length() == 0) {
                                return;
                            } else {
                                // Turns the JSON array into a list of image addresses, one string
                                // per entry.
                                final List<String> imageList = GsonUtils.getInstance().jsonToObjectList(jsonArray.toString(), String.class);
                                //请求成功，启动线程下载
                                new Thread() {
                                    @Override
                                    public void run() {
                                        int saveSuccessCount = 0;
                                        for (int i = 0; i < imageList.size(); i++) {
                                            try {
                                                // Each address is fetched and decoded; a null bitmap
                                                // leaves that index without a file and does not
                                                // count as a success.
                                                InputStream in = ImageUtils.getNetImage(imageList.get(i));
                                                Bitmap bitmap = BitmapFactory.decodeStream(in);
                                                in.close();
                                                if (bitmap != null) {
                                                    // Each image is saved under a file named by its list
                                                    // index, for example index 2 gives the name "2".
                                                    ImageUtils.bitmapToFile(bitmap, LoadingDrawableUtils.getSaveLoadingDrawableCacheFilePath(
                                                            mContext, String.valueOf(i)));
                                                    saveSuccessCount++;
                                                    // Name, flag and request date are stored after every
                                                    // successful save, so the date is written only if at
                                                    // least one image was saved.
                                                    LoadingDrawableUtils.saveLoadingDrawableNameCache(mContext, i);
                                                    LoadingDrawableUtils.saveLoadingDrawableCacheFlag(mContext);
                                                    LoadingDrawableUtils.saveRequestDate(mContext);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Removing the failed entry and stepping i back
                                                // keeps the loop from skipping the next entry. For
                                                // example, if entry 1 of 3 fails, the list shrinks
                                                // to 2 and i is 1 again, so the former third entry
                                                // is fetched and saved as "1".
                                                imageList.remove(i);
                                                i--;
                                            }
                                        }
                                        // Stores how many images were saved, which can be lower
                                        // than the length of the list the server sent.
                                        LoadingDrawableUtils.saveSuccessLoadingDrawableCacheCount(mContext, saveSuccessCount);
                                    }
                                }.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return urlParams.getParams();
                    }
                };
                volleyAdd(request);
            }
        }
    }

    /**
     * All four fragments are added to the same container up front, so they stay alive across tab
     * switches and only their visibility changes.
     */
    private void initFragment() {
        newsFragment = new NewsFragment();
        fragmentManager.beginTransaction().add(R.id.fragmentContent, newsFragment).commit();

        findCarFragment = new FindCarFragment();
        fragmentManager.beginTransaction().add(R.id.fragmentContent, findCarFragment).commit();

        subscriptionFragment = new SubScriptionFragment();
        fragmentManager.beginTransaction().add(R.id.fragmentContent, subscriptionFragment).commit();

        myCenterFragment = new MyCenterFragment();
        fragmentManager.beginTransaction().add(R.id.fragmentContent, myCenterFragment).commit();
    }

    /**
     * Puts all four icons and labels back to the unselected look; onClick calls it before it marks
     * the chosen tab.
     */
    private void clearAllBarSelector() {
        //切换图片和文字颜色
        news_image.setBackgroundResource(R.mipmap.news_normal);
        findCar_image.setBackgroundResource(R.mipmap.findcar_normal);
        subscribe_image.setBackgroundResource(R.mipmap.subscribe_normal);
        myCenter_image.setBackgroundResource(R.mipmap.mycenter_normal);

        news_text.setTextColor(getResources().getColor(R.color.tabDefColorText));
        findCar_text.setTextColor(getResources().getColor(R.color.tabDefColorText));
        subscrtption_Text.setTextColor(getResources().getColor(R.color.tabDefColorText));
        myCenter_text.setTextColor(getResources().getColor(R.color.tabDefColorText));
    }

    /**
     * Marks one tab by giving the view the selection background colour and the label the selection
     * text colour.
     */
    private void changeTabColorAndTextColor(View tab, TextView text) {
        tab.setBackgroundResource(R.color.tabSelectorColorBG);
        text.setTextColor(getResources().getColor(R.color.tabSelectorColorText));
    }


    @Override
    public void onClick(View v) {
        // Hides every page first, so exactly one page is visible after a matching case. A view id
        // with no case leaves all pages hidden and no tab marked.
        hideFragments();
        clearAllBarSelector();
        switch (v.getId()) {
            case R.id.news_layout:
                showFragment(newsFragment);
                news_image.setBackgroundResource(R.mipmap.news_selected);
                news_text.setTextColor(getResources().getColor(R.color.tabSelectorColorText));
                break;
            case R.id.subscription_layout:
                showFragment(subscriptionFragment);
                subscribe_image.setBackgroundResource(R.mipmap.subscribe_selected);
                subscrtption_Text.setTextColor(getResources().getColor(R.color.tabSelectorColorText));
                break;
            case R.id.findCar_layout:
                showFragment(findCarFragment);
                findCar_image.setBackgroundResource(R.mipmap.findcar_selected);
                findCar_text.setTextColor(getResources().getColor(R.color.tabSelectorColorText));
                break;
            case R.id.myCenter_layout:
                showFragment(myCenterFragment);
                myCenter_image.setBackgroundResource(R.mipmap.mycenter_selected);
                myCenter_text.setTextColor(getResources().getColor(R.color.tabSelectorColorText));
                break;

            default:
                break;
        }
    }

    /**
     * True only while the find-car page is the one shown; needDispatchKeyEvent reads it to decide
     * how the back key is handled.
     */
    private boolean isDispatchBack = false;

    /**
     * Shows the given fragment and records whether the find-car page is now the visible one.
     */
    private void showFragment(Fragment fragment) {
        fragmentManager.beginTransaction().show(fragment).commit();
        if (fragment instanceof FindCarFragment) {
            isDispatchBack = true;
        } else {
            isDispatchBack = false;
        }
    }

    private void hideFragments() {
        fragmentManager.beginTransaction().hide(newsFragment).commit();
        fragmentManager.beginTransaction().hide(findCarFragment).commit();
        fragmentManager.beginTransaction().hide(subscriptionFragment).commit();
        fragmentManager.beginTransaction().hide(myCenterFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on only for request code 5668 with RESULT_OK and non-null data, and
        // only to the my-center and subscription fragments among the attached fragments.
        int size = getSupportFragmentManager().getFragments().size();
        for (int i = 0; i < size; i++) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(i);
            if (requestCode == 5668 && resultCode == RESULT_OK) {
                if (data != null) {
                    if (fragment instanceof MyCenterFragment || fragment instanceof SubScriptionFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }

    }


    /**
     * True only when the find-car tab is shown and findCarFragment.canGoBack() reports there is a
     * step to go back.
     */
    private boolean needDispatchKeyEvent() {
        boolean isDispatch = false;
        if (isDispatchBack) {
            if (findCarFragment.canGoBack()) {
                isDispatch = true;
            }
        }
        return isDispatch;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDispatch = needDispatchKeyEvent();
        // In that case back goes back in the find-car page and the exit logic is skipped.
        if (isDispatch && keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first event of a press calls goBack, so holding the key steps back once;
            // repeats are still consumed by returning true.
            if (event.getRepeatCount() == 0) {
                findCarFragment.goBack();
            }
            return true;
        } else {
            // On other tabs the first back event starts the exit logic and is consumed; all other
            // keys fall through to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                exitBy2Click();
                return true;

            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // Example: a press at 0 s sets the flag and shows the toast, and a press at 1.5 s exits.
        // If the second press comes at 2.5 s, the timer has already cleared the flag, so the toast
        // is shown again instead.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // Closes every activity tracked by ActivityManager, then ends the process.
            ActivityManager.closeAllActivity();
            System.exit(0);
        }
    }
}
