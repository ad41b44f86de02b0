/*
 * Provides the search entry screen: it loads a list of hot search words into a grid, and it starts
 * the result screen from either typed text or a tapped word. The hot-word request is queued once
 * the content view is set. When it succeeds, the label row is made visible and the grid gets a new
 * adapter built over the returned words. Both ways into SearchResultActivity pass the keyword
 * under the extra "SEARCH_KEY". The listener holds the activity weakly, so a late response after
 * the screen closes is ignored.
 */
package com.evtavan.toutiao.news.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.news.entity.SearchHotWord;
import com.evtavan.toutiao.request.CommonRequest;
import com.rendavel.projectutils.intentUtils.IntentUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchNewsActivity extends BaseActivity implements TextView.OnEditorActionListener,View.OnClickListener,AdapterView.OnItemClickListener{

    private EditText searchEditText;

    private TextView cancelButton;

    private GridView searchHotKeyGridView;

    private LinearLayout lableLinearLayout;

    @Override
    protected int getRootLayoutId() {
        return R.layout.activity_search_news_layout;
    }

    @Override
    protected void initView() {
        searchEditText=v(R.id.searchEditText);
        // Both focus flags are set so the box can take keyboard focus from touch.
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setOnEditorActionListener(this);
        cancelButton= v(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        searchHotKeyGridView=v(R.id.searchHotKeyGridView);
        searchHotKeyGridView.setOnItemClickListener(this);
        lableLinearLayout=v(R.id.lableLinearLayout);
    }

    @Override
    protected void setContentViewAfter() {
        requestData();
    }

    private void requestData(){
        // A null error listener is passed, so a failed request does nothing here and the label row
        // stays in its layout state.
        CommonRequest<SearchHotWord> request=new CommonRequest<SearchHotWord>(Request.Method.POST,SearchHotWord.class, Constance.URLConstance.NewsAPI.SEARCH_HOT(mContext),new CommonRequestListener(this),null);
        volleyAdd(request);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId==EditorInfo.IME_ACTION_SEARCH){
            final String keyWord=searchEditText.getText().toString();
            // Only ASCII spaces are stripped for this check. So "   " is rejected with a toast,
            // while " news " is accepted and sent with its spaces intact.
            if(!TextUtils.isEmpty(keyWord.replace(" ",""))){
                IntentUtils.startActivityCarryArgments(mContext, SearchResultActivity.class, new IntentUtils.GetArgment() {
                    @Override
                    public void getArgment(Intent intent) {
                        intent.putExtra("SEARCH_KEY",keyWord);
                        // The screen is finished from inside the callback that fills the intent.
                        finish();
                    }
                });
            }else {
                ToastUtils.showToast(mContext,"请输入关键词");
            }
            // Returns true for every search action, even a rejected one, so the editor does not
            // run its default action. Other action ids return false and keep default handling.
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        IntentUtils.startActivityCarryArgments(mContext, SearchResultActivity.class, new IntentUtils.GetArgment() {
            @Override
            public void getArgment(Intent intent) {
                // The tag is the hot word that getView stored on each cell, so it is what gets
                // sent as the keyword.
                intent.putExtra("SEARCH_KEY",view.getTag().toString());
            }
        });
        finish();
    }

    static class SearchBarHotKeyGridViewAdapter extends BaseAdapter{

        private Context mContext;
        /**
         * The two-argument constructor replaces this list with the caller's list rather than
         * copying it.
         */
        private List<String> hotKeyList=new ArrayList<String>();

        public SearchBarHotKeyGridViewAdapter(){

        }

        public SearchBarHotKeyGridViewAdapter(Context mContext,List<String> hotKeyList){
            this.hotKeyList=hotKeyList;
            this.mContext=mContext;
        }

        @Override
        public int getCount() {
            return hotKeyList.size();
        }

        /**
         * Returns the position, not the word. Callers read the word from the view's tag instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell on every call without reusing convertView. It sets the word both as
         * the text and as the tag that onItemClick reads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view= View.inflate(mContext,R.layout.item_search_bar_hot_key_text_layout,null);
            TextView hotKeyTextView= (TextView) view.findViewById(R.id.hotKeyTextView);
            hotKeyTextView.setText(hotKeyList.get(position));
            view.setTag(hotKeyList.get(position));
            return view;
        }
    }

    private static class CommonRequestListener implements Response.Listener<SearchHotWord> {

        private WeakReference<SearchNewsActivity> searchNewsActivityWeakReference;

        public CommonRequestListener(SearchNewsActivity mActivity) {
            searchNewsActivityWeakReference =new WeakReference<SearchNewsActivity>(mActivity);
        }

        @Override
        public void onResponse(SearchHotWord response) {
            SearchNewsActivity searchNewsActivity=searchNewsActivityWeakReference.get();
            if(searchNewsActivity!=null){
                // The label row is shown only after hot words arrive, and each success builds a
                // fresh adapter.
                searchNewsActivity.lableLinearLayout.setVisibility(View.VISIBLE);
                searchNewsActivity.searchHotKeyGridView.setAdapter(new SearchBarHotKeyGridViewAdapter(searchNewsActivity.mContext,response.getWord()));
            }
        }
    }
}
