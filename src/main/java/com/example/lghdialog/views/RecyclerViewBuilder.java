/*
 * Wraps a RecyclerView so that a layout manager and a BaseRecyclerAdapter can be set in a short
 * chain. setLayoutManager returns the builder, while setAdapter returns nothing and installs the
 * adapter as the last step.
 */
package com.example.lghdialog.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewBuilder<T> {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<T> adapter;

    public RecyclerViewBuilder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    public RecyclerViewBuilder<T> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        return this;
    }


    public void setAdapter(BaseRecyclerAdapter<T> adapter) {
        this.adapter = adapter;
        // If no layout manager is set by now, a vertical LinearLayoutManager is used, so call
        // setLayoutManager first to choose another.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Returns null until setAdapter has run.
     */
    public BaseRecyclerAdapter<T> getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
