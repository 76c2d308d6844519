package com.example.asus.lghwxautoreply.Activity;

import android.app.Activity;
import android.content.Intent;

import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.SettingBean;

import java.util.HashMap;

public class SelectGroupActivity extends SelectObjectActivity {

    public static HashMap<String, MemberBean> members;

    /**
     * The map and setting go through static fields, not the Intent, so they must be set before
     * startActivityForResult for getMembers to find them.
     */
    public static void start(Activity activity, HashMap<String, MemberBean> data,
                             SettingBean setting, int requestCode){
        Intent intent = new Intent(activity,SelectGroupActivity.class);
        members = data;
        SelectObjectActivity.setSetting(setting);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected HashMap<String, MemberBean> getMembers() {
        return members;
    }


    @Override
    protected boolean handleSelection(MemberBean bean) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy, so every new start call has to pass the map again. A rotation's new
        // instance still reads it.
        if (!isChangingConfigurations()) members = null;
    }


}
