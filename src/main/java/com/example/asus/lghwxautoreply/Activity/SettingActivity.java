/*
 * Edits the auto-reply rules for one account as a list of SettingBean rows, either friend rules
 * (type 17) or group rules (type 18). getItems reads the launch extras, builds the SettingStore
 * key from tag and loads the saved rows, adding a blank row when there are none. buildItemAdapter
 * binds each row so that typing writes straight into its bean through SettingTextWatcher. The save
 * button drops incomplete rows, writes the list back under the same key, calls SettingBean's
 * matching init method and closes. replyType, replyerName and tag are only filled in getItems, so
 * the title, adapter and save code all depend on it having run first.
 */
package com.example.asus.lghwxautoreply.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.Core.InstanceRegistry;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.bean.SettingBean;
import com.example.asus.lghwxautoreply.other.ReplyViewHolderFactory;
import com.example.lghdialog.LghApp;
import com.example.lghdialog.activity.LghBaseListStyleActivityWithRecyclerView;
import com.example.lghdialog.utils.LogUtils;
import com.example.lghdialog.utils.ListDialogUtils;
import com.example.lghdialog.utils.SettingStore;
import com.example.lghdialog.views.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.AutoReplyUi;
import unnamed.BaseLoadingPresenter;
import unnamed.ClientUtils;
import unnamed.ItemHolder;

public class SettingActivity extends LghBaseListStyleActivityWithRecyclerView<ReplyViewHolderFactory, SettingBean> {
    /**
     * 17 for friend rules, 18 for group rules; taken from the "type" extra, with 17 as the
     * fallback.
     */
    private int replyType;
    /**
     * Key passed to InstanceRegistry.find to reach the contact or group list, and passed to the
     * global delay editor.
     */
    private String replyerName;
    private SettingBean defaultBean;
    /**
     * Base of the store key; getItems appends "User" for type 17 and "Group" for any other type,
     * giving "SettingUser" or "SettingGroup".
     */
    private String tag = "Setting";

    @Override
    protected ReplyViewHolderFactory createPresenter() {
        return createViewHolderFactory();
    }

    /**
     * 个人
     */
    public static void startUserReply(Activity from, String replyerName) {
        startSettingActivity(from, 17, replyerName);
    }

    /**
     * 群组
     */
    public static void startGroupReply(Activity from, String replyerName) {
        startSettingActivity(from, 18, replyerName);
    }

    /**
     * Packs the two extras that getItems reads back; startActivity is used without a request code,
     * so this screen returns no result to the caller.
     */
    private static void startSettingActivity(Activity from, int type, String replyerName) {
        Intent intent = new Intent(from, SettingActivity.class);
        intent.putExtra("replyerName", replyerName);
        intent.putExtra("type", type);
        from.startActivity(intent);
    }

    protected ReplyViewHolderFactory createViewHolderFactory() {
        return new ReplyViewHolderFactory(this);
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return buildItemAdapter();
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recyclerView;
    }

    @Override
    protected void loadPage(int page, ItemHolder holder) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only 18 clears the group selection state; every other type, including the 17 fallback,
        // clears the user selection state.
        if(replyType == 18){
            SelectGroupActivity.clearSetting();
        }else {
            SelectUserActivity.clearSetting();
        }
    }

    /**
     * Blank placeholder row, added wherever the list would otherwise be empty, so the screen
     * always shows at least one editable row.
     */
    private SettingBean createDefaultBean() {
        return new SettingBean("", "", "", false, 18);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title set below reads replyType, which is set in getItems, so 17 gives the friend
        // title and any other value gives the group title.
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        ((TextView) findViewById(R.id.title)).setText(replyType == 17 ? "好友回复设置" : "群组回复设置");
        findView(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.settingAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each current row is logged before the blank row is appended.
                for (SettingBean item : items) {
                    ClientUtils.log(item.toString());
                }
                // The whole list is refreshed rather than one insert being notified, and then the
                // view scrolls to the new last index, size minus one.
                items.add(createDefaultBean());
                recyclerBuilder.getAdapter().notifyDataSetChanged();
                ClientUtils.hideKeyboard(SettingActivity.this);
                recyclerBuilder.getRecyclerView().scrollToPosition(items.size() - 1);
            }
        });
        findView(R.id.saveSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single row whose type is -1 counts as having nothing to save, so nothing is
                // written and the screen stays open.
                if (items.size() == 1 && items.get(0).getType() == -1) {
                    ClientUtils.showToast("没有设置，无需保存!");
                } else {
                    // Rows missing any of the three fields are collected first and removed after
                    // the loop, so the index walk never runs over a shrinking list. Example: with
                    // three rows, one of them with an empty reply, two rows are saved.
                    List<SettingBean> skipItems = new ArrayList<>();
                    for (int i = 0, size = items.size(); i < size; i++) {
                        if (items.get(i).getFriendTxt().equals("") ||
                                items.get(i).getReply().equals("") ||
                                items.get(i).getFriendName().equals("")) {
                            skipItems.add(items.get(i));
                        }
                    }
                    // When every row is incomplete, nothing is removed or stored, so the user
                    // keeps the rows and can finish them.
                    if (items.size() == skipItems.size()) {
                        ClientUtils.showToast("保存无效，不存在有效条目!");
                    } else {
                        for (SettingBean skip : skipItems
                                ) {
                            items.remove(skip);
                        }
                        ClientUtils.log("保存的 tag " + tag);
                        // The cast needs the list to be an ArrayList at run time. getItems loads
                        // with the same tag, so the next open reads exactly these rows.
                        SettingStore.saveList(LghApp.appContext, (ArrayList<SettingBean>) items, tag);
                        ClientUtils.showToast("保存成功!");
                        // Runs the SettingBean init method for the kind of list just saved, friend
                        // or group, before the screen closes.
                        if (replyType == 17) {
                            SettingBean.initUserReplyFilter();
                        } else {
                            SettingBean.initGroupReplyFilter();
                        }
                        finish();
                    }

                }
            }
        });
        findView(R.id.settingList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-entry menu; only position 0, clearing, does anything, and it asks for
                // confirmation first.
                ListDialogUtils.showListDialog(SettingActivity.this, new String[]{"清空所有设置项"}, new ListDialogUtils.ItemClickListener() {
                    @Override
                    public void onItemClick(AlertDialog dialog, View view, int position) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        switch (position) {
                            case 0:
                                ListDialogUtils.showConfirmDialog(SettingActivity.this, "", "确认清空？", new ListDialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm(AlertDialog dialog, View view, String... text) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // After clearing, one blank row is put back so the list is
                                        // never empty. That one-row list is stored at once,
                                        // replacing what was saved, without the save button.
                                        items.clear();
                                        if (items.size() == 0) {
                                            items.add(createDefaultBean());
                                        }
                                        SettingStore.saveList(LghApp.appContext, (ArrayList<SettingBean>) items, tag);
                                        recyclerBuilder.getAdapter().notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    private BaseRecyclerAdapter buildItemAdapter() {
        // The adapter wraps the activity's own items list, so adds, removes and clears on items
        // appear after the matching notify call.
        return new BaseRecyclerAdapter<SettingBean>(items) {
            @Override
            protected int getLayoutId() {
                return R.layout.setting_item;
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, final SettingBean bean, final int position) {
                //进行绑定赋值等操作
                holder.getTextView(R.id.friend_name_title).setText(replyType == 17 ? "好友名称:" : "群组名称:");
                // An empty friend name shows a prompt to pick one. Roles 18 shows as compatible,
                // and any other value as not compatible.
                holder.getTextView(R.id.friend_name).setText(bean.getFriendName().equals("") ? "点击选择" : bean.getFriendName());
                holder.getTextView(R.id.roles).setText(bean.getRoles() == 18 ? "兼容" : "不兼容");
                EditText source = holder.getEditText(R.id.friend_txt);
                EditText reply = holder.getEditText(R.id.friend_reply);
                //添加动态监听
                SettingTextWatcher sourceListener = (SettingTextWatcher) source.getTag();
                SettingTextWatcher replyListener = (SettingTextWatcher) reply.getTag();
                //当实例已经存在
                if (sourceListener != null) {
                    source.removeTextChangedListener(sourceListener);
                }
                if (replyListener != null) {
                    reply.removeTextChangedListener(replyListener);
                }
                // Type 1 writes the source text and type 0 writes the reply, both into this row's
                // bean.
                sourceListener = new SettingTextWatcher(1, bean);
                replyListener = new SettingTextWatcher(0, bean);
                source.setTag(sourceListener);
                reply.setTag(replyListener);
                source.addTextChangedListener(sourceListener);
                reply.addTextChangedListener(replyListener);
                // The watchers are already attached here, so setting the text fires them once and
                // writes the bean's own values back into it.
                source.setText(bean.getFriendTxt());
                reply.setText(bean.getReply());
                holder.getTextView(R.id.friend_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到对应的用户列表的Activity
                        if (replyType == 18) {
                            // The bean is passed along with request code 1, the code that
                            // onActivityResult checks before it refreshes the list.
                            SelectGroupActivity.start(SettingActivity.this,
                                    InstanceRegistry.find(replyerName).getModel().getContactManager().groups,
                                    bean, 1);
                        } else {
                            SelectUserActivity.start(SettingActivity.this,
                                    InstanceRegistry.find(replyerName).getModel().getContactManager().contacts,
                                    bean, 1);
                        }
                    }
                });
                ClientUtils.log("position " + position + " check " + bean.isIsCheck());
                // The box shows the bean's flag, and each click flips that flag in memory; the
                // flag is stored only when the list is saved.
                holder.getCheckBox(R.id.checkBox).setClickable(true);
                holder.getCheckBox(R.id.checkBox).setChecked(bean.isIsCheck());
                holder.getCheckBox(R.id.checkBox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bean.setIsCheck(!bean.isIsCheck());
                    }
                });
                // Clearing the old listener and then setting a new one leaves one handler, tied to
                // this row's bean and holder.
                holder.getButton(R.id.btn_more).setOnClickListener(null);
                holder.getButton(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ListDialogUtils.showListDialog(SettingActivity.this, new String[]{
                                "延时回复",
                                "删除本条",
                                "更新本条",
                                "只使用当前规则",
                                "兼容全局设置,当前优先"
                        }, new ListDialogUtils.ItemClickListener() {
                            @Override
                            public void onItemClick(AlertDialog dialog, View view, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // Positions follow the menu strings above: 0 delay, 1 delete, 2
                                // update hint, 3 this rule only, 4 compatible with the global
                                // settings, current rule first.
                                switch (which) {
                                    case 0:
                                        // Opens the delay editor for the whole account named by
                                        // replyerName, not for this row.
                                        AutoReplyUi.editGlobalDelay(SettingActivity.this, replyerName);
                                        break;
                                    case 1:

                                        try {
                                            // The row's position now, not the one it was bound
                                            // at. An out-of-range index is caught and only logged.
                                            int at = holder.getAdapterPosition();
                                            items.remove(at);
                                            recyclerBuilder.getAdapter().notifyItemRemoved(at);
                                            // Deleting the last row leaves a blank one in its
                                            // place, so the list never shows empty.
                                            if (items.size() == 0) {
                                                items.add(createDefaultBean());
                                                recyclerBuilder.getAdapter().notifyItemInserted(0);
                                            }
                                        } catch (Exception e) {
                                            LogUtils.printMessage("delete ===> " + e.toString());
                                        }
                                        break;
                                    case 2:
                                        ClientUtils.showToast("直接编辑再保存即可");
                                        break;
                                    case 3:
                                        // 17 marks the row as using only its own rule and 18 as
                                        // compatible with the global settings. The change stays in
                                        // memory until saved, and the row is redrawn to show the
                                        // new label.
                                        bean.setRoles(17);
                                        ClientUtils.showToast("设置成功");
                                        recyclerBuilder.getAdapter().notifyItemChanged(holder.getAdapterPosition());
                                        break;
                                    case 4:
                                        bean.setRoles(18);
                                        ClientUtils.showToast("设置成功");
                                        recyclerBuilder.getAdapter().notifyItemChanged(holder.getAdapterPosition());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    protected List<SettingBean> getItems() {
        // Does the setup for the whole screen: reads the extras, builds the store key and loads
        // the saved rows for it.
        replyType = getIntent().getIntExtra("type", 17);
        replyerName = getIntent().getStringExtra("replyerName");
        tag += replyType == 17 ? "User" : "Group";
        ClientUtils.log("加载的 tag " + tag);
        List<SettingBean> items = SettingStore.loadList(LghApp.appContext, tag);
        // When nothing has been saved yet, the list gets one blank row, which is also kept in
        // defaultBean.
        if (items.size() <= 0) {
            defaultBean = createDefaultBean();
            items.add(defaultBean);
        }
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ClientUtils.log("setting 执行 onActivityResult");
        // Only a result for request code 1 from the contact or group picker, with RESULT_OK and
        // non-null data, triggers a full refresh and a scroll to the last row.
        if (resultCode == RESULT_OK && requestCode == 1) {
            ClientUtils.log("setting 执行 resultCode == RESULT_OK && requestCode == 1");

            if (data != null) {
                ClientUtils.log("setting 执行 data != null");
                //更新数据！
                recyclerBuilder.getAdapter().notifyDataSetChanged();
                recyclerBuilder.getRecyclerView().scrollToPosition(items.size() - 1);
            }
        }
    }

    /**
     * loadPage is empty and this returns false; all rows come from getItems.
     */
    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected boolean useEmptyLayout() {
        return false;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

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
        return R.layout.setting_layout;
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

    /**
     * 动态监听文字显示，更新输入信息
     */
    private class SettingTextWatcher implements TextWatcher {
        /**
         * The row's bean that every text change is written into.
         */
        private SettingBean bean;
        /**
         * 0 writes to the reply, and any other value writes to the source text.
         */
        private int type;

        public SettingTextWatcher(int type, SettingBean bean) {
            this.bean = bean;
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the finished text is used, so each change replaces the whole field with the
            // EditText's current content.
            if (type == 0) {
                bean.setReply(s.toString());
            } else {
                bean.setFriendTxt(s.toString());
            }
        }
    }
}
