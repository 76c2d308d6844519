/*
 * Abstract base activity that fixes one startup order for subclasses: set the layout, bind the
 * toolbar, apply the stored theme, settle permissions, then build content. The theme step reads a
 * "style" flag, colours views the subclass lists for that state, and reports the state through
 * setExpanded. The permission step always ends in onPermissionGranted, either at once or after the
 * user grants the first requested permission. The back button closes the screen only while
 * isExpanded is false.
 */
package com.example.lghdialog.activity;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lghdialog.R;
import com.example.lghdialog.utils.PreferenceStore;
import com.example.lghdialog.utils.TagLogger;

public abstract class LghBaseActivity extends AppCompatActivity {

    /**日志*/
    protected TagLogger logger = TagLogger.getInstance(LghBaseActivity.class);

    /**title view*/
    protected TextView titleView;

    /**返回button*/
    protected ImageView backButton;

    /**更多相关*/
    protected ImageView moreButton;

    /**是否展开*/
    protected boolean isExpanded = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null view from getContentView takes precedence; getLayoutId is used only when it
        // returns null.
        if(getContentView() == null) {
            setContentView(getLayoutId());
        } else {
            setContentView(getContentView());
        }

        // The layout must be set before this, because initViews and applyTheme both look views up
        // by id.
        initViews();

        applyTheme();

        checkPermissions();

        initContent();
    }

    /**
     * 应用主题
     */
    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(0);
        boolean result = preferenceStore.getBoolean("style");
        // True selects the expanded view and colour arrays and reports expanded to the subclass;
        // false selects the other pair.
        if(result) {
            setBackgroundColors(getViewIds(true), getColorIds(true));
            setExpanded(true);
        } else {
            setBackgroundColors(getViewIds(false), getColorIds(false));
            setExpanded(false);
        }
    }

    protected abstract void setExpanded(boolean isExpanded);

    private void setBackgroundColors(int[] ids, int[] colors) {
        // Null or empty arrays skip colouring entirely, so a subclass can opt out by returning
        // null.
        if(ids == null || colors == null || ids.length == 0 || colors.length == 0) {
            return;
        }

        // Views and colours are paired by index, e.g. ids {a, b} with colors {c1, c2} paints a
        // with c1 and b with c2, so colors needs at least as many entries as ids and every id must
        // exist in the current layout.
        int len = ids.length;
        Resources resources = getResources();
        for (int i=0;i<len;i++) {
            View view = findViewById(ids[i]);
            view.setBackgroundColor(resources.getColor(colors[i]));
        }
    }

    protected abstract View getContentView();
    protected abstract int[] getViewIds(boolean isExpand);
    protected abstract int[] getColorIds(boolean isExpand);

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // Below Android M, permissions are granted at install, so the callback runs without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionGranted();
        } else {
            String[] permissions = getPermissions();
            // With no permissions listed, no request is made and onPermissionGranted runs at once.
            if(permissions != null && permissions.length != 0 && permissions[0] != null) {
                // Request code 1 must match the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                onPermissionGranted();
            }
        }
    }

    protected abstract void onPermissionGranted();

    /**
     * 初始化view
     */
    private void initViews() {
        // The toolbar is wired only when the layout has tool_title and the subclass gives a title;
        // otherwise backButton and moreButton stay null.
        titleView = findView(R.id.tool_title);
        if(titleView != null && getTitleText() != null) {
            titleView.setText(getTitleText());
            backButton = findView(R.id.tool_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While expanded, back clicks do nothing.
                    if(!isExpanded) {
                        finish();
                    }
                }
            });
            moreButton = findView(R.id.tool_more);
        }
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        // The cast is unchecked, so a wrong target type fails as a ClassCastException where the
        // result is assigned.
        return (V) findViewById(id);
    }

    /**
     * @return
     * 获取title text
     */
    protected abstract String getTitleText();

    /**
     * 具体内容
     */
    protected abstract void initContent();



    /**
     * @return required permissions
     */
    protected abstract String[] getPermissions();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {

            case 1:
                // An empty result, as when the request is interrupted, never reaches
                // onPermissionGranted.
                if(grantResults.length <= 0) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                }
                // Only the first result is checked, so with several permissions, granting the
                // first is enough to proceed.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * @return layout id
     */
    protected abstract int getLayoutId();
}
