/*
 * Gates first use on accepting a statement. The "protocol" flag in the "lgh" preference store
 * decides whether to jump straight to MainActivity or show the welcome screen. On the welcome
 * path, the user key is set up, the app name is highlighted in the intro text, and a button opens
 * the statement in a web view with request code 1. onActivityResult writes the flag and forwards
 * to MainActivity only on confirmation, and every forward finishes this activity.
 */
package com.example.asus.lghwxautoreply.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.R;
import com.example.lghdialog.activity.LghBaseActivity;
import com.example.lghdialog.utils.PreferenceStore;
import com.example.lghdialog.utils.SpanHighlighter;
import com.example.lghdialog.webview.LghWebViewActivity;

import unnamed.UserManager;
import unnamed.WxConfig;

/**
 *
 * 欢迎Activity
 */

public class WelcomeActivity extends LghBaseActivity{
    private TextView welcomeText;
    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_ac_layout;
    }

    @Override
    protected void setExpanded(boolean expanded) {

    }

    @Override
    protected int[] getViewIds(boolean isExpand) {
        return new int[0];
    }

    @Override
    protected int[] getColorIds(boolean isExpand) {
        return new int[0];
    }

    @Override
    protected String[] getPermissions() {
        return new String[0];
    }

    @Override
    protected void onPermissionGranted() {

    }

    @Override
    protected void initContent() {
        PreferenceStore store = new PreferenceStore("lgh");
        // This check and onActivityResult use the same store name and key, so they must change
        // together.
        boolean accepted = store.getBoolean("protocol");
        if(accepted){
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            // Finishing after starting MainActivity removes this screen from the back stack, so
            // pressing back on the main screen does not return here.
            finish();
        }else {
            String userId = store.getString("i_love_you");
            // With no stored "i_love_you" value, the user is registered with the app server (no
            // dialog: there is no screen to show it on yet). Otherwise the stored value becomes
            // WxConfig.userKey.
            if (userId == null) {
                UserManager.getInstance().registerUser(null);
            } else {
                WxConfig.userKey = userId;
            }
            findView(R.id.welcome_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();//点击按钮消失Activity
                }
            });

            welcomeText = findView(R.id.welcome_txt);
            // The app name is joined into content and is also the text passed to highlight, so
            // both come from the same string resource.
            String content = "您好，首先非常感谢您下载" + getString(R.string.app_name) +
                    "应用，并且使用。在您开始使用之前，我需要您点击下面按钮阅读一些声明先。阅读到最后点击确定即可进入主页面";
            SpanHighlighter.highlight(welcomeText, getString(R.string.app_name), content, Color.BLUE,
                    false);
            findView(R.id.btn_protocol).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WelcomeActivity.this, LghWebViewActivity.class);
                    intent.putExtra("title", "声明");
                    // url is built from WxConfig.pageServer when the button is clicked, while
                    // errorUrl names a bundled asset with the same file name.
                    intent.putExtra("url", WxConfig.pageServer + "/file/mark_0.html");
                    intent.putExtra("errorUrl", "file:///android_asset/mark_0.html");
                    intent.putExtra("showBtn", true);
                    // Request code 1 is the value onActivityResult matches before recording
                    // acceptance.
                    startActivityForResult(intent, 1);
                }
            });
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acceptance needs RESULT_CONFIRM for request 1. Any other result, including
        // RESULT_CANCELED (0) from a back press, leaves "protocol" unset, so this screen shows
        // again on the next launch.
        if(resultCode==LghWebViewActivity.RESULT_CONFIRM&&requestCode==1){
            PreferenceStore store = new PreferenceStore("lgh");
            // Writing the flag before leaving makes the next launch take the accepted branch in
            // initContent and skip this screen.
            store.putValue("protocol",true);
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        }
    }
}
