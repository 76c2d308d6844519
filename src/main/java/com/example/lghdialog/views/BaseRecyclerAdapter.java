/*
 * Generic RecyclerView adapter that keeps a caller-supplied list and leaves row layout and binding
 * to subclasses. RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to
 * createBaseViewHolder and bindViewHolder. Those build a BaseViewHolder and hand it, with the list
 * item at that position, to the subclass's bindItem. The holder remembers each findViewById result
 * by view id, so bindItem can fetch the same child views again without searching the tree.
 */
package com.example.lghdialog.views;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * Held by reference and public, so callers may change it directly. getItemCount reads its size
     * on every call, and RecyclerView must be notified of changes for rows to update.
     */
    public List<T> dataList;

    public BaseRecyclerAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolderWithPayloads((BaseViewHolder) holder, position, payloads);
    }

    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // View type 0 inflates getLayoutId into the parent without attaching it, and any other
        // type goes to createItemView. The default getItemViewType returns 0, so createItemView is
        // reached only when a subclass overrides getItemViewType to return other values.
        switch (viewType) {
            case 0:
                holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
                break;
            default:
                holder = new BaseViewHolder(createItemView(parent, viewType));
                break;
        }
        return holder;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Any exception from the list lookup or from bindItem, such as a position past the list's
        // end, is logged at debug level and not rethrown. The row then keeps whatever the recycled
        // views already showed.
        try {
            bindItem(holder, dataList.get(position), position);
        } catch (Exception e) {
            Log.d("zzzzz", e.toString());
        }
    }


    public void bindViewHolderWithPayloads(BaseViewHolder holder, int position,
                                           List<Object> payloads) {
        // The superclass version forwards to the two-argument onBindViewHolder, which already runs
        // bindItem once. The call below runs it a second time, and the payloads are never passed
        // to bindItem.
        super.onBindViewHolder(holder, position, payloads);
        try {
            bindItem(holder, dataList.get(position), position);
        } catch (Exception e) {
            Log.d("zzzzz", e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * 返回条目布局资源ID
     */
    protected abstract int getLayoutId();

    /**
     * 创建条目View
     */
    protected abstract View createItemView(ViewGroup parent, int viewType);

    /**
     * 条目绑定数据
     * Adapter 的 onBindViewHolder() 处理item数据绑定
     *
     * @param item 传递过来的数据
     */
    protected abstract void bindItem(BaseViewHolder holder, T item, int position);


    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keyed by view id. It lasts as long as the holder, and a recycled holder keeps the same
         * itemView, so cached views stay valid.
         */
        private HashMap<Integer, View> viewCache = new HashMap<>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public TextView getTextView(int viewId) {
            return (TextView) findViewCached(viewId);
        }

        public EditText getEditText(int viewId) {
            return (EditText) findViewCached(viewId);
        }

        public CheckBox getCheckBox(int viewId) {
            return (CheckBox) findViewCached(viewId);
        }

        public Button getButton(int viewId) {
            return (Button) findViewCached(viewId);
        }

        private View findViewCached(int viewId) {
            View view = viewCache.get(viewId);
            // On a miss, including an id that is not found, this falls back to findViewById and
            // stores the result. Each getter then casts it, so asking for the wrong widget type
            // throws ClassCastException.
            if (view == null) {
                view = itemView.findViewById(viewId);
                viewCache.put(viewId, view);
            }
            return view;
        }
    }
}
