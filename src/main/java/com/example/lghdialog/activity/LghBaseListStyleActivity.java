package com.example.lghdialog.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.example.lghdialog.R;
import com.example.lghdialog.views.EmptyRefreshBinder;
import com.example.lghdialog.views.XRecyclerBuilder;
import com.example.lghdialog.views.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemHolder;
import unnamed.BaseLoadingPresenter;

public abstract class LghBaseListStyleActivity<Ps extends BaseLoadingPresenter, T>
        extends LghBaseActivity{

    /**适配builder*/
    protected XRecyclerBuilder<T> recyclerBuilder;

    /**全局item数据*/
    protected List<T> items;

    /**loading*/
    protected EmptyRefreshBinder emptyLayout;

    /**回调处理 */
    protected Ps presenter;

    /**上次加载开始 id*/
    private int lastId = -1;

    /**默认分页*/
    private ItemHolder defaultPage;


    @Override
    protected void initContent() {

        // The presenter is created before items and the adapter, so subclass hooks called later
        // can use it.
        presenter = createPresenter();


        items = getItems();

        // A null item list from the subclass becomes an empty list, so items is never null after
        // this.
        if(items == null) {
            items = new ArrayList<>();
        }

        recyclerBuilder = new XRecyclerBuilder<>(findView(getRecyclerViewId()));
        View headerView = getHeaderView();
        // A null header view means the list has no header.
        if(headerView != null) {
            recyclerBuilder.getRecyclerView().addHeaderView(headerView);
        }
        recyclerBuilder.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // Pull to refresh always asks for the first page, id -1.
                loadPage(-1, getPage(-1));
            }

            @Override
            public void onLoadMore() {

                logger.debug("开始加载更多");
                // Load more continues from the id the subclass reports as the next page start.
                int id = getNextId();
                loadPage(id, getPage(id));
            }
        });
        recyclerBuilder.setLayoutManager(new LinearLayoutManager(this));
        recyclerBuilder.setAdapter(createAdapter());

        if(useEmptyLayout()) {
            emptyLayout = new EmptyRefreshBinder(findView(R.id.load_null_layout))
                    .setRefreshClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPage(-1, getPage(-1));
                        }
                    });
        }

        // Auto-loading happens only after the adapter, listener and empty layout exist.
        if(isAutoLoad()) {
            loadData();
        }
    }

    /**
     * begin load data
     */
    protected void loadData() {

        loadPage(-1, getPage(-1));
    }

    /**
     * page holder to save page
     * @return
     */
    protected ItemHolder getPage(int id) {
        logger.debug("lastId -----> " + id);
        // Every call records the requested id. For example, refresh stores -1, and load more
        // stores the next start id.
        lastId = id;
        // One ItemHolder is created lazily and the same instance is returned on every call.
        if(defaultPage == null) {
            defaultPage = new ItemHolder(){};
        }
        return defaultPage;

    }

    /**
     * if want load data when activity created
     */
    protected abstract boolean isAutoLoad();

    /**
     * @return whether to use the empty layout
     */
    protected abstract boolean useEmptyLayout();

    /**
     * load page
     * @param id if == -1 load first page else load next page
     * @param page record now load page
     */
    protected abstract void loadPage(int id, ItemHolder page);

    /**
     * @return recyclerView id
     */
    protected abstract int getRecyclerViewId();

    /**
     * @return first load data set
     */
    protected abstract List<T> getItems();

    /**
     * @return next page start id
     */
    protected abstract int getNextId();

    /**
     * @return list head view
     */
    protected abstract View getHeaderView();


    /**
     * may need create other different logic handler
     */
    protected abstract Ps createPresenter();

    /**
     * @return adapter for the list
     */
    protected abstract BaseRecyclerAdapter createAdapter();
}
