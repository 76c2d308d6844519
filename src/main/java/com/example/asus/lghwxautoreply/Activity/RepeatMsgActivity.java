package com.example.asus.lghwxautoreply.Activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.asus.lghwxautoreply.Core.InstanceRegistry;
import com.example.asus.lghwxautoreply.Core.WxAutoReplyInstance;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.bean.MemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 转发消息时，把别人的消息转发给一些用户
 */
public class RepeatMsgActivity extends SelectObjectActivity {

    /**
     * The key is the sender being forwarded and the value is the user names that receive the
     * forward. Saving again for the same sender replaces the earlier list.
     */
    public static HashMap<String,List<String>> forwardMap = new HashMap<>();//键值对--被转发人---转发人
    private List<String> selectedNames = new ArrayList<>();

    private TextView sureButton;//确定按钮
    private String fromName;//被转发人

    @Override
    protected HashMap<String, MemberBean> getMembers() {
        // Null (no sender) closes the screen; otherwise the main account's friends are listed, none
        // before it has logged in.
        if (!initSureButton()) return null;
        WxAutoReplyInstance instance = InstanceRegistry.find("default");
        return instance == null ? new HashMap<String, MemberBean>() : instance.getModel().getContactManager().contacts;
    }


    private boolean initSureButton() {
        if (sureButton == null){
            sureButton = findViewById(R.id.sureTv);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forwardMap.put(fromName,selectedNames);
                    Toast.makeText(RepeatMsgActivity.this ,"设置成功！",Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

            // Without a sender name the screen closes and returns false.
            fromName = getIntent().getStringExtra("fromName");
            if (fromName == null||fromName.equals("")) {
                Toast.makeText(this , "发消息的人不能为空！",Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        }

        return true;
    }


    @Override
    protected boolean handleSelection(MemberBean bean) {
        // The cap is checked before adding, so up to 15 names get in (sizes 0 to 14 pass). After
        // that a tap only shows a toast. Tapping a member already chosen adds nothing.
        if (selectedNames.size()>=15){
            Toast.makeText(this, "转发最好别超过15人！",Toast.LENGTH_SHORT).show();
        }else {
           String userName =  bean.getUserName();
            if (!selectedNames.contains(userName)) selectedNames.add(userName);
        }
        // Returning true stops the base class from writing the shared setting and finishing.
        return true;
    }
}
