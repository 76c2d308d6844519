/*
 * Shows a one-page list of news entries inside the shared list-activity framework. getItems
 * fetches the entries through NewsLoader and reverses them. createAdapter binds each entry's text
 * and timestamp into news_item_layout. onCreate wires the back button and turns off load-more, so
 * no further pages are requested. getLayoutId also saves the time of the last entry in
 * UserManager's news list to preferences, and most other overrides return empty values.
 */
package com.example.asus.lghwxautoreply.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.bean.NewsBean;
import com.example.asus.lghwxautoreply.other.ItemViewHolderFactory;
import com.example.lghdialog.activity.LghBaseListStyleActivity;
import com.example.lghdialog.utils.PreferenceStore;
import com.example.lghdialog.utils.TimeUtils;
import com.example.lghdialog.views.BaseRecyclerAdapter;

import java.util.Collections;
import java.util.List;

import unnamed.BaseLoadingPresenter;
import unnamed.ItemHolder;
import unnamed.NewsLoader;
import unnamed.UserManager;

public class NewsActivity extends LghBaseListStyleActivity {

    @Override
    protected BaseLoadingPresenter createPresenter() {
        // The item view-holder factory also serves as the loading presenter, and createFactory
        // builds a new one on each call.
        return createFactory();
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        try {
            // Side effect: the time of the last entry in UserManager's news list is saved under
            // news_time in the lgh store. An empty list makes get(-1) throw, and the catch
            // swallows it, so nothing is stored and the layout id is still returned.
            PreferenceStore ps = new PreferenceStore("lgh");
            ps.putValue("news_time", UserManager.getInstance().newsList.get(UserManager.getInstance().newsList.size()-1).getTime());
        }catch (Exception e){

        }
        return R.layout.news_ac_layout;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void setExpanded(boolean expanded) {

    }

    @Override

    protected String[] getPermissions() {
        return new String[0];
    }

    @Override
    protected void onPermissionGranted() {

    }

    @Override
    protected int[] getViewIds(boolean expanded) {
        return new int[0];
    }

    @Override
    protected int[] getColorIds(boolean expanded) {
        return new int[0];
    }

    protected ItemViewHolderFactory createFactory(){
        return new ItemViewHolderFactory(this);
    }



    @Override
    protected void loadPage(int pageIndex, ItemHolder tag) {

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.news_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With load-more off, the single getItems result is all the list shows, and loadPage stays
        // empty.
        recyclerBuilder.getRecyclerView().setLoadingMoreEnabled(false);

    }


    /**
     * Supplies the list adapter, which binds each NewsBean to news_item_layout.
     */
    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return new BaseRecyclerAdapter<NewsBean>(items) {
            @Override
            protected int getLayoutId() {
                return R.layout.news_item_layout;
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return null;
            }
            @Override
            protected void bindItem(BaseViewHolder holder, NewsBean item, int pos) {
                holder.getTextView(R.id.news_content).setText(item.getContent());
                // The stored time string is read as milliseconds and cut to whole seconds before
                // formatting, e.g. "1500000000000" becomes 1500000000. A non-numeric string throws
                // NumberFormatException here.
                holder.getTextView(R.id.time).setText(TimeUtils.formatTime((int) (Long.parseLong(item.getTime()) / 1000)));
            }
        };
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.xrecyclerView;
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected List<NewsBean> getItems() {
        NewsLoader loader =  NewsLoader.load(1);
        List<NewsBean> list = loader.execute();
        // The loader's list is reversed in place, so its last entry appears first on screen.
        Collections.reverse(list);
        return list;
    }

    @Override
    protected boolean useEmptyLayout() {
        return false;
    }

    @Override
    protected int getNextId() {
        return 0;
    }


}
