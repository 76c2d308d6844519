/*
 * Presenter subclass whose createModel override returns a new, empty ReplyHolder from
 * createReplyHolder, a protected hook that subclasses may override.
 */
package com.example.asus.lghwxautoreply.other;

import android.content.Context;

import unnamed.BaseLoadingPresenter;

public class ReplyViewHolderFactory extends BaseLoadingPresenter{
    @Override
    protected Object createModel() {
        return createReplyHolder();
    }

    public ReplyViewHolderFactory(Context context) {
        super(context);
    }
    protected ReplyHolder createReplyHolder(){
        return new ReplyHolder();
    }
}
