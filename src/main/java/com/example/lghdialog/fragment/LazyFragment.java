/*
 * Forwards each user-visible hint change to onVisible or onInvisible and records it in
 * userVisible; becoming visible calls the subclass's lazyLoad.
 */
package com.example.lghdialog.fragment;

import android.support.v4.app.Fragment;

import com.example.lghdialog.utils.TagLogger;

public abstract class LazyFragment extends Fragment {
    protected TagLogger logger = TagLogger.getInstance(LazyFragment.class);
    /**
     * Latest hint; lazyLoad implementations read it to decide whether to load.
     */
    protected boolean userVisible;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();   //懒加载

    }

    protected abstract void lazyLoad();

    protected void onInvisible() {

    }


}
