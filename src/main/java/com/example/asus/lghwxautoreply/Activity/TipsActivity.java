/*
 * Shows a fixed help screen: a back button that closes it, then five text rows added in order to
 * the container layout from initContent. Rows are built by addItem and addLeftItem, which use the
 * left text view, or by addCenterItem, which uses the center text view. Each row is a ListItemView
 * whose text view height is the passed number times three.
 */
package com.example.asus.lghwxautoreply.Activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allen.library.SuperTextView;
import com.example.asus.lghwxautoreply.R;
import com.example.lghdialog.activity.LghBaseActivity;

/**
 *
 * 提示Activity
 */

public class TipsActivity extends LghBaseActivity {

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
        // The layout must contain tips_back and container, since initContent and the row builders
        // look both up through findView.
        return R.layout.tips_layout;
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
        /* 标题栏 */
        findView(R.id.tips_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//点击按钮消失Activity
            }
        });
        // The second argument sets the row height, not a line count: 60 becomes 180 pixels through
        // the factor of three, so longer messages get larger values.
        addItem("如果您还没有看过主页的 ‘使用说明’，请先看使用说明",60);
        addItem("如果您遇到了使用问题，在看了‘使用说明’后仍然无法解决\n" +
                "请添加 QQ 群: 100000000，或微信号:example_wx_id 向我询问", 90);
        addItem("再次声明：\n" +
                "1, 本软件一直免费，不存在任何的收费形式;\n" +
                "2, 本软件没私自获取任何用户的数据，纯属私人软件;\n" +
                "3, 任何使用它去做违法事情的人所引发的相关责任概与软件作者无关.\n", 120);

        addItem("注意点：\n" +
                "1, 不要在公共 wifi 情况下使用软件;\n" +
                "2, 新版本的升级提示，请尽量升级;\n" +
                "3, 使用过程中请保持联网.\n", 85);
        // Only this last row uses the center text view. The rows above all go through addItem and
        // get left, vertically centred text.
        addCenterItem("最后，感谢您的使用，祝生活愉快!", 50);
    }

    private void addItem(String val, int lines) {
        addLeftItem(val, lines, false);
    }
    /**
     * Each call looks up the container again and adds a new row at the end, so rows appear in call
     * order. When center is true, the text view's own LinearLayout params get CENTER gravity and
     * are also set on the row. Its only caller, addItem, passes false.
     */
    private void addLeftItem(String val, int lines, boolean center) {
        LinearLayout layout = findView(R.id.container);
        ListItemView item = new ListItemView(this);
        item.setLeftHeight(lines * 3);
        item.setLeftTextVisible(true);
        item.setLeftTextSize(16);
        item.setLeftText(val);
        if (center) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) item.getLeftTextView()
                    .getLayoutParams();
            p.gravity = Gravity.CENTER;
            item.getLeftTextView().setGravity(Gravity.CENTER);
            item.setLayoutParams(p);
        } else {
            item.getLeftTextView().setGravity(Gravity.CENTER_VERTICAL);
        }
        // Zero is a fully transparent colour, so the screen background shows through each row.
        item.setBackgroundColor(0);
        layout.addView(item);
    }

    private void addCenterItem(String val,int lines){
        LinearLayout layout =findView(R.id.container);
        ListItemView item=new ListItemView(this);
        item.setCenterHeight(lines*3);
        item.setCenterTextVisible(true);
        item.getCenterTextView().setTextSize(16);
        item.setCenterText(val);
        item.getCenterTextView().setGravity(Gravity.CENTER_VERTICAL);
        item.setBackgroundColor(0);
        layout.addView(item);
    }
    /**
     * Adds height and size setters to SuperTextView. Heights are written into the text view's
     * existing layout params in pixels, so those params must already be set.
     */
    private class ListItemView extends SuperTextView {

        public ListItemView(Context context) {
            super(context);
        }
        public void setLeftHeight(int height) {
            ViewGroup.LayoutParams p = getLeftTextView().getLayoutParams();
            p.height = height;
            getLeftTextView().setLayoutParams(p);
        }
        public void setCenterHeight(int height) {
            ViewGroup.LayoutParams p = getCenterTextView().getLayoutParams();
            p.height = height;
            getCenterTextView().setLayoutParams(p);
        }

        public void setLeftTextSize(int size) {

            // The one-argument TextView.setTextSize reads the size in scaled pixels, so 16 follows
            // the user's font scale.
            getLeftTextView().setTextSize(size);
        }
    }
}
