/*
 * Same setup helper as RecyclerViewBuilder but for an XRecyclerView. The constructor turns
 * pull-to-refresh off, setLoadingListener and setLayoutManager return the builder for chaining,
 * and setAdapter installs a BaseRecyclerAdapter as the last step.
 */
package com.example.lghdialog.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class XRecyclerBuilder<T> {
    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<T> adapter;

    public XRecyclerBuilder(XRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Turned off on every construction, so callers who want pull-to-refresh must enable it
        // again through getRecyclerView.
        this.recyclerView.setPullRefreshEnabled(false);
    }

    public XRecyclerBuilder<T> setLoadingListener(XRecyclerView.LoadingListener listener){
        this.recyclerView.setLoadingListener(listener);
        return this;
    }


    public XRecyclerBuilder<T> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        return this;
    }


    public void setAdapter(BaseRecyclerAdapter<T> adapter) {
        this.adapter = adapter;
        // A vertical LinearLayoutManager is the fallback only when no layout manager was set
        // before this call.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(this.adapter);
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }
}
