package com.example.asus.lghwxautoreply.other;

import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.lghdialog.utils.PinyinUtils;

import java.util.HashMap;
import java.util.List;

import unnamed.WxConfig;

/**
 * Holds members by user name. Contacts and group chats are also kept in their own maps.
 */
public class MemberStore {
    private String storeName = "default";
    public HashMap<String, MemberBean> allMembers = new HashMap<>();
    public HashMap<String, MemberBean> contacts = new HashMap<>();
    public HashMap<String, MemberBean> groups = new HashMap<>();

    public MemberStore(String storeName)
    {
        this.storeName = storeName;
    }
    /**
     * Empty input leaves every map untouched. When append is false, all maps and
     * WxConfig.officialAccounts are emptied before the new members are added.
     */
    public void addMembers(List<MemberBean> members, boolean dbpersist, boolean append)
    {
        HashMap<String,MemberBean> map = new HashMap<>();
        int count = members.size();
        if(count > 0)
        {
            if(!append)
            {
                allMembers.clear();
                contacts.clear();
                groups.clear();
                WxConfig.officialAccounts.clear();
            }
            for (int i = 0;i <count;i++)
            {
                MemberBean mb = members.get(i);
                // Entries with no member or no user name are not stored in any map.
                if(mb == null) continue;
                String userName = mb.getUserName();
                if(userName == null) continue;

                // "@@" prefix marks a group chat, a single "@" a contact
                if(!userName.startsWith("@@") && userName.startsWith("@")){
                    // Only contacts that have a pinyin, a verify flag of 0 and are not in
                    // WxConfig.systemAccounts go into contacts. The rest still go into allMembers.
                    if(mb.getPYQuanPin() != null && !mb.getPYQuanPin().equals ( "" )
                            && mb.getVerifyFlag() == 0l && !WxConfig.systemAccounts.contains(mb.getUserName())){
                        contacts.put(mb.getUserName(),mb);
                    }
                }else if(mb.getUserName().startsWith("@@") && !WxConfig.systemAccounts.contains(mb.getUserName())){
                    String name = mb.getNickName();
                    if(name != null)
                    {
                        // For groups, the pinyin field is replaced with the pinyin of the
                        // nickname.
                        String pyName = PinyinUtils.convertToPinyin(name);
                        mb.setPYQuanPin ( pyName );
                    }
                    groups.put(mb.getUserName(),mb);
                }
                map.put(mb.getUserName(),mb);
            }
            if(dbpersist){
                // The whole input list is passed on, including the entries skipped above.
                unnamed.MemberDao.getInstance(0).saveMembers(members);
            }
            allMembers.putAll(map);
            // If the logged-in user is not among the members, an entry with only the user name and
            // nickname is added, so that lookup still finds one.
            if(UserBean.loginUser != null && allMembers.get(UserBean.loginUser.getUserName()) == null){
                MemberBean u = new MemberBean();
                u.setUserName(UserBean.loginUser.getUserName());
                u.setNickName(UserBean.loginUser.getNickName());
                allMembers.put(u.getUserName(),u);
            }
        }
    }
}
