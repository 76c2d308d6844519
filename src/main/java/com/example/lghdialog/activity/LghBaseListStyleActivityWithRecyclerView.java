package com.example.lghdialog.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.example.lghdialog.R;
import com.example.lghdialog.views.EmptyRefreshBinder;
import com.example.lghdialog.views.BaseRecyclerAdapter;
import com.example.lghdialog.views.RecyclerViewBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemHolder;
import unnamed.BaseLoadingPresenter;

public abstract class LghBaseListStyleActivityWithRecyclerView<Ps extends BaseLoadingPresenter, T>
        extends LghBaseActivity {

    /**适配builder*/
    protected RecyclerViewBuilder<T> recyclerBuilder;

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

        // The presenter is created before items and the adapter, so later hooks can use it.
        presenter = createPresenter();


        items = getItems();

        // A null item list from the subclass becomes an empty list, so items is never null after
        // this.
        if(items == null) {
            items = new ArrayList<>();
        }

        // This class sets no refresh or load-more listener, so loading starts only from loadData
        // or the empty-layout refresh.
        recyclerBuilder = new RecyclerViewBuilder<>(findView(getRecyclerViewId()));

        getHeaderView();

        recyclerBuilder.setLayoutManager(new LinearLayoutManager(this));
        recyclerBuilder.setAdapter(createAdapter());

        if(useEmptyLayout()) {
            emptyLayout = new EmptyRefreshBinder(findView(R.id.load_null_layout))
                    .setRefreshClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The refresh button always reloads the first page, id -1.
                            loadPage(-1, getPage(-1));
                        }
                    });
        }

        // Auto-loading happens only after the adapter and empty layout exist.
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
        // Every call records the requested id.
        lastId = id;
        // One ItemHolder is created lazily and reused for every page request.
        if(defaultPage == null) {
            defaultPage = new ItemHolder(){};
        }
        return defaultPage;

    }

    /**
     * @return recyclerView id
     */
    protected abstract int getRecyclerViewId();


    /**
     * load page
     * @param id if == -1 load first page else load next page
     * @param page record now load page
     */
    protected abstract void loadPage(int id, ItemHolder page);

    /**
     * if want load data when activity created
     */
    protected abstract boolean isAutoLoad();

    /**
     * @return first load data set
     */
    protected abstract List<T> getItems();

    /**
     * @return whether to use the empty layout
     */
    protected abstract boolean useEmptyLayout();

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
