/*
 * Shows the app's home screen. loadData writes the version number and name into a text view and
 * wires five buttons: three open the tips screen, the usage guide and the about page, and two
 * forward to a MenuListener. The listener passed to newInstance is kept in a static field shared
 * by every HomeFragment, so the last listener passed is the one all of them use, and newInstance
 * must run before openMenu or addUser is clicked.
 */
package com.example.asus.lghwxautoreply.SecondStyle.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.Activity.TipsActivity;
import com.example.asus.lghwxautoreply.App;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.other.VersionUtils;
import com.example.lghdialog.fragment.LghBaseFragment;

import unnamed.AutoReplyUi;

public class HomeFragment extends LghBaseFragment {
    /**
     * Static, so it outlives any single fragment and is overwritten on each newInstance call.
     */
    private static MenuListener menuListener;

    public static HomeFragment newInstance(MenuListener listener) {
        menuListener = listener;
        return new HomeFragment();
    }

    /**
     * Implemented by the host; the fragment calls these two methods only from the openMenu and
     * addUser click handlers in loadData.
     */
    public interface MenuListener {
        void openMenu();

        void addUser();
    }

    @Override
    protected String getFragmentName() {
        return " HomeFragment ==> ";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment_layout;
    }

    @Override
    protected void loadData() {
        ((TextView) findView(R.id.version)).setText(
                "当前版本号: " + VersionUtils.getVersionNumber(App.appContext) +
                        "\n当前版本名: " + VersionUtils.getVersionName(App.appContext));

        findView(R.id.tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TipsActivity.class));
            }
        });

        findView(R.id.usePage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoReplyUi.openUsageGuide(getActivity());
            }
        });

        findView(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoReplyUi.openAbout(getActivity());
            }
        });

        findView(R.id.openMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.openMenu();
            }
        });

        findView(R.id.addUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.addUser();
            }
        });
    }

    @Override
    protected boolean isLoadable() {
        return true;
    }
}
