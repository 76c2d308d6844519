/*
 * Serializable reply rule with a setter for every field, plus two static lists that hold the rules
 * in use. initUserReplyFilter and initGroupReplyFilter replace those lists with whatever
 * SettingStore holds under their keys. Callers must therefore run them after LghApp.appContext is
 * set, and again after saving, or the lists keep the old rules. Until the init methods run, each
 * list is an empty ArrayList. SettingStore writes this class with a default ObjectMapper, which
 * goes through these getters and setters and skips the static fields.
 */
package com.example.asus.lghwxautoreply.bean;

import com.example.lghdialog.LghApp;
import com.example.lghdialog.utils.SettingStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One reply rule: when a message from friendName contains (or, with isCheck, equals) friendTxt,
 * reply is sent after delay seconds. roles 17 uses only this rule, 18 lets the global reply run
 * too. type stays -1 until a friend or group has been picked. The rules in force are kept in the
 * static lists, loaded from the stored "SettingUser" and "SettingGroup" lists.
 */
public class SettingBean implements Serializable {
    /**
     * The init methods replace this list rather than clear it, so a reference taken before an init
     * call keeps pointing at the old list.
     */
    public static List<SettingBean> userReplyFilters = new ArrayList<>();
    public static List<SettingBean> groupReplyFilters = new ArrayList<>();

    /**
     * Starts as the empty string, while the other strings stay null unless a constructor or setter
     * fills them.
     */
    private String userName = "";
    private String friendName;
    private String friendTxt;
    private String reply;
    private boolean isCheck;
    private int roles;
    /**
     * Both constructors leave this at -1, because neither sets it.
     */
    private int type = -1;
    /**
     * 0 unless set, because the five-argument constructor leaves it out.
     */
    private int delay;

    public SettingBean() {
    }

    public SettingBean(String friendName, String friendTxt, String reply, boolean isCheck, int roles) {
        this.friendName = friendName;
        this.friendTxt = friendTxt;
        this.reply = reply;
        this.isCheck = isCheck;
        this.roles = roles;
    }

    public static void initUserReplyFilter() {
        // loadList gives an empty list when nothing was stored under the key, so this never leaves
        // the field null.
        userReplyFilters = SettingStore.loadList(LghApp.appContext, "SettingUser");
    }

    public static void initGroupReplyFilter() {
        groupReplyFilters = SettingStore.loadList(LghApp.appContext, "SettingGroup");
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendTxt() {
        return friendTxt;
    }

    public void setFriendTxt(String friendTxt) {
        this.friendTxt = friendTxt;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    /**
     * Jackson reads this accessor as the property isCheck, which matches setIsCheck, so saved
     * rules read back into the same field; renaming only one of the pair breaks that round trip.
     */
    public boolean isIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getRoles() {
        return roles;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public String toString() {
        return "SettingBean{userName='" + userName + "', friendName='" + friendName + "', friendTxt='" + friendTxt
                + "', reply='" + reply + "', isCheck=" + isCheck + ", roles=" + roles + ", type=" + type
                + ", delay=" + delay + "}";
    }
}
