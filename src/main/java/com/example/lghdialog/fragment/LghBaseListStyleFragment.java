/*
 * Adds to LghBaseFragment only a private selectedIndex, starting at -1.
 */
package com.example.lghdialog.fragment;

import unnamed.BaseLoadingPresenter;

public abstract class LghBaseListStyleFragment<Ps extends BaseLoadingPresenter, T> extends LghBaseFragment {
    private int selectedIndex = -1;
}
