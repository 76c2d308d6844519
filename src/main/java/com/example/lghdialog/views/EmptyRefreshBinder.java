/*
 * Attaches a click listener to the load_null_refresh child of a given view and returns itself, so
 * calls can be chained.
 */
package com.example.lghdialog.views;

import android.view.View;

import com.example.lghdialog.R;

public class EmptyRefreshBinder {
    private View view;
    public EmptyRefreshBinder(View view){
        this.view = view;
    }

    public EmptyRefreshBinder setRefreshClickListener(View.OnClickListener listener) {
        // The wrapped view must contain this id, or the lookup returns null and the call throws.
        view.findViewById(R.id.load_null_refresh).setOnClickListener(listener);
        return this;
    }


}
