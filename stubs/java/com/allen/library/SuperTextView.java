package com.allen.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for com.allen.library.SuperTextView (a text row with left and centre texts, served by
 * no registry). Only the members TipsActivity calls, under the names it calls them: a horizontal
 * LinearLayout whose left and centre TextViews stay hidden until shown.
 */
public class SuperTextView extends LinearLayout {

    private TextView leftTextView;

    private TextView centerTextView;

    public SuperTextView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        leftTextView = new TextView(context);
        leftTextView.setVisibility(View.GONE);
        addView(leftTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        centerTextView = new TextView(context);
        centerTextView.setVisibility(View.GONE);
        addView(centerTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    /**
     * Shows or hides the left text.
     */
    public SuperTextView setLeftTextVisible(boolean show) {
        leftTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Sets the left text.
     */
    public SuperTextView setLeftText(String text) {
        leftTextView.setText(text);
        return this;
    }

    /**
     * Shows or hides the centre text.
     */
    public SuperTextView setCenterTextVisible(boolean show) {
        centerTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Sets the centre text.
     */
    public SuperTextView setCenterText(String text) {
        centerTextView.setText(text);
        return this;
    }
}
