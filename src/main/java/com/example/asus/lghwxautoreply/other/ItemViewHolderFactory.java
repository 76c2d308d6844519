/*
 * Presenter subclass whose createModel override returns a new, empty ItemViewHolder from
 * createViewHolder, a protected hook that subclasses may override.
 */
package com.example.asus.lghwxautoreply.other;

import android.content.Context;

import unnamed.BaseLoadingPresenter;

public class ItemViewHolderFactory extends BaseLoadingPresenter{
    @Override
    protected Object createModel() {
        return createViewHolder();
    }

    public ItemViewHolderFactory(Context context)
    {
        super(context);
    }
    protected ItemViewHolder createViewHolder(){
        return new ItemViewHolder();
    }
}
