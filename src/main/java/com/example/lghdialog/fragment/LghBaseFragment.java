/*
 * Base fragment that inflates the layout from getLayoutId and runs the subclass's loadData at most
 * once per created view. lazyLoad is reached both from onCreateView and from every visible-hint
 * change, so loading starts at whichever comes last: the view existing, or the fragment being
 * visible (or isLoadable returning true).
 */
package com.example.lghdialog.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 已经封装好的 base Fragment
 */
public  abstract class LghBaseFragment extends LazyFragment {

    protected View rootView;
    protected ViewGroup container;


    /**
     * 判断数据是否已经加载过
     */
    protected boolean isLoaded = false;

    /**
     * Set only in onCreateView and never cleared, so a visibility change before the first view is
     * created loads nothing.
     */
    private boolean viewCreated = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        // a new view (the old one destroyed while this fragment was kept) needs its data again
        isLoaded = false;

        this.container = container;
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Runs after rootView is set so loadData can use findView; if the visible hint arrived
        // earlier, this is where loading actually starts.
        lazyLoad();

        return rootView;
    }

    /**
     * 获取布局id的抽象方法
     */
    protected abstract int getLayoutId();

    protected View findView(int id) {
        return rootView.findViewById(id);
    }


    @Override
    protected void lazyLoad() {
        //如果 view 没创建，就不加载数据
        if (!viewCreated) {
            return;
        }

        //如果界面对用户可见的话，就加载数据
        if (userVisible || isLoadable()) {
            //如果数据已经加载过，不在加载
            if (!isLoaded) {
                //设置数据加装状态为加载过
                isLoaded = true;
                logger.debug("开始初始化当前的 fragment " + getFragmentName());
                loadData();
            } else {
                logger.debug("不再--重复--初始化当前的 fragment " + getFragmentName());
            }
        }
    }
    /**
     * 子类实现加载数据的操作
     */
    protected abstract void loadData();

    /**
     * 为 true 时即使对用户不可见也加载数据
     */
    protected abstract boolean isLoadable();

    /**
     * 获取当前的fragment的名字
     */
    protected abstract String getFragmentName();

}
