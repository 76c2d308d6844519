/*
 * Lets the user pick one contact from a sorted list with a letter quick index. initContent pulls
 * the map from the subclass's getMembers, sorts its values and hands them to SelectAdapter. A tap
 * goes first to handleSelection, and when that returns false the member's id and display name are
 * written into the static SettingBean and the screen finishes with RESULT_OK. Since the setting is
 * shared by every subclass, a caller sets it with setSetting before starting a picker and reads
 * the choice back from that same object.
 */
package com.example.asus.lghwxautoreply.Activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.SettingBean;
import com.example.asus.lghwxautoreply.other.SelectAdapter;
import com.example.lghdialog.LghApp;
import com.example.lghdialog.activity.LghBaseActivity;
import com.example.lghdialog.utils.CollectionUtils;
import com.example.lghdialog.views.QuickIndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.ClientUtils;

/**
 * Base for the member pickers. Subclasses supply the map through getMembers and decide through
 * handleSelection whether a tap is consumed.
 */
public abstract  class SelectObjectActivity extends LghBaseActivity  {

    /**
     * The quick index turns a letter into a row position by scanning this list, which matches the
     * rows because the adapter is built from it after sorting.
     */
    private List<MemberBean> memberList = new ArrayList<>();
    private TextView wordView;
    private ListView listView;
    private QuickIndexView quickIndexView;
    private SelectAdapter adapter;
    /**
     * Static, so one SettingBean is shared by every picker subclass, and clearSetting resets it to
     * null.
     */
    private static SettingBean setting;

    /**
     * Hides the floating letter, and onLetterTouchUp posts to it with a 100 ms delay.
     */
    private Handler hideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            wordView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_user_ac_layout;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void setExpanded(boolean expanded) {

    }

    @Override

    protected String[] getPermissions() {
        return new String[0];
    }

    @Override
    protected void onPermissionGranted() {

    }

    @Override
    protected int[] getViewIds(boolean expanded) {
        return new int[0];
    }

    protected abstract boolean handleSelection(MemberBean bean);


    @Override
    protected int[] getColorIds(boolean expanded) {
        return new int[0];

    }

    @Override
    protected void initContent() {
        findView(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //--加载好友分组数据
        HashMap<String,MemberBean> data = getMembers();
        // Null means the subclass refused to open, so the screen closes without building the list.
        if (data == null){
            SelectObjectActivity.this.finish();
        }else {
            if (data.size() <= 0) {
                // An empty map only warns, and the list is still built with no rows.
                ClientUtils.showLongToast("请先扫码登录后再选择!");
            }
            memberList = CollectionUtils.valuesToList(data);
            //根据数据源进行排序
            Collections.sort(memberList);
            wordView = findView(R.id.tv_main_word);
            listView = findView(R.id.lv_main);
            quickIndexView = findView(R.id.qiv_main);

            //--listView数据填充
            adapter = new SelectAdapter(LghApp.appContext, memberList);
            adapter.setItemClickListener(new SelectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MemberBean data) {
                    boolean handled  = handleSelection(data);
                    // False means the subclass did not consume the tap, so the member becomes the
                    // result; setting must already be non-null here.
                    if (!handled){
                        Intent result = new Intent();
                        String showName = data.getNickName();
                        String remarkName = data.getRemarkName();
                        // A non-empty remark name wins over the nickname, and span tags are
                        // stripped from whichever is shown.
                        if (remarkName !=null && !remarkName.equals("")) {
                            ClientUtils.log(data.toString());
                            showName = remarkName;
                        }
                        showName = ClientUtils.stripSpanTags(showName);
                        setting.setUserName(data.getUserName());
                        setting.setFriendName(showName);
                        setting.setType(1);
                        // The result Intent carries no extras, and the caller reads the choice
                        // from the shared SettingBean.
                        setResult(RESULT_OK ,result);
                        finish();
                    }

                }
            });
            listView.setAdapter(adapter);
            setupQuickIndex();
        }
    }

    /**
     * 快速索引跟listView联动关键
     */
    private void setupQuickIndex() {
        quickIndexView.setOnLetterUpdateListener(new QuickIndexView.OnLetterUpdateListener() {

            @Override
            public void onLetterSelected(String word) {
                wordView.setText(word);
                wordView.setVisibility(View.VISIBLE);
                // The arrow jumps to the top and # to row 1, and any other letter scans for a
                // match.
                if(word.equals("↑")){
                    //SmoothScroll--平滑移动;
                    listView.smoothScrollToPosition(0);
                }else if(word.equals("#")){
                    listView.smoothScrollToPosition(1);
                }else{
                    // Finds the first member whose full pinyin starts with the letter, compared
                    // upper-cased: "zhangsan" gives "Z". Empty pinyin is skipped, and no match
                    // leaves the list where it was.
                    for (int i = 0; i < memberList.size(); i++) {
                        String py = memberList.get(i).getPYQuanPin();
                        if(py.length()>0){
                            if (word.equals(py.substring(0, 1).toUpperCase())) {
                                listView.setSelection(i);
                                return;
                            }
                        }

                    }
                }

            }

            @Override
            public void onLetterTouchUp() {
                // Clearing pending messages first restarts the 100 ms delay, so quick repeated
                // touches hide the letter once, after the last one.
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.sendEmptyMessageDelayed(1, 100);
            }
        });


    }
    protected abstract HashMap<String, MemberBean> getMembers();

    public static void setSetting(SettingBean setting) {
        SelectObjectActivity.setting = setting;
    }

    public static void clearSetting() {
        setting = null;
    }

}
