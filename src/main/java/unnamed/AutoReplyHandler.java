/*
 * Sends automatic replies on top of the logging done by ReplyLogger. Each group or private message
 * is first logged by the superclass, then compared with the shared rule lists in SettingBean,
 * matched by sender nickname and by message text. A matching rule's reply goes out through
 * scheduleReply, either at once or after a delay on the main thread, and each send is announced as
 * a MsgNotifyEvent on EventBus. Depending on the rule codes, the account-wide reply stored under
 * "auto" in PreferenceStore may also be sent through tryAutoReply.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.asus.lghwxautoreply.Events.MsgNotifyEvent;
import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.SettingBean;
import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.lghdialog.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class AutoReplyHandler extends  ReplyLogger {

    /**
     * Bound to the main looper, so replies that scheduleReply posts with a delay run on the main
     * thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public AutoReplyHandler(WechatBot wechatBot) {
        super(wechatBot);
    }

    @Override
    protected HashMap<String, MemberBean> getContacts() {
        // Uses the bot's own member map, groups included, instead of ReplyLogger's empty one.
        return account.getContactManager().allMembers;
    }



    @Override
    public void onMessage(String msgType, String content, String fromName, String toName, String fromUserName) {
        super.onMessage(msgType, content, fromName, toName, fromUserName);
        // Group rules apply only to text messages. Other group messages are only logged.
        if (msgType.equals(WechatBot.MSG_TYPE_TEXT)) {
            int size = SettingBean.groupReplyFilters.size();
            ClientUtils.log( fromName + " 规则条数 " + size);
            ClientUtils.log("我的 id " + UserBean.loginUser.getUserName());
            ClientUtils.log("对方 id " + fromUserName);
            boolean hasRepliedToOther = false;
            // Only code 3, a matched role-18 rule, acts here; the other codes just keep scanning.
            // The first such match tries the stored reply. Once that reply has gone out, a later
            // code-3 match ends the method instead of sending again; if nothing was stored, the
            // next code-3 match tries again.
            for (int i = 0; i < size; i++) {
                SettingBean sb = SettingBean.groupReplyFilters.get(i);
                ClientUtils.log(sb.toString());
                //按昵称来匹配
                if (sb.getFriendName().equals(fromName)) {
                    int ret = matchReplyRule(sb, content, fromUserName);
                    switch (ret) {
                        case -1 :
                            break;
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            ClientUtils.log("中了 允许全局回复");
                            if (!hasRepliedToOther) {
                                hasRepliedToOther = tryAutoReply(fromUserName);
                            } else {
                                //已用全局规则回复过，不再继续匹配
                                return;
                            }
                            break;
                    }
                }
            }
        }

    }

    @Override
    public void onSendMessage(String msgType, String content, String fromName, String toName, String fromUserName) {
        super.onSendMessage(msgType, content, fromName, toName, fromUserName);
        // Every non-text private message gets the global auto reply.
        if (!msgType.equals(WechatBot.MSG_TYPE_TEXT)) {
            tryAutoReply(fromUserName);
        } else {
            int size = SettingBean.userReplyFilters.size();
            ClientUtils.log( fromName + " 规则条数 " + size);
            ClientUtils.log("我的 id " + UserBean.loginUser.getUserName());
            ClientUtils.log("对方 id " + fromUserName);
            boolean hasRepliedToOther = false;
            boolean canUseGlobal = false;
            // Codes 2 and 3 both mark that a rule allowed the global reply. Code 3 also tries the
            // stored reply, and a further code-3 match after a successful send ends the method.
            for (int i = 0; i < size; i++) {
                SettingBean sb = SettingBean.userReplyFilters.get(i);
                ClientUtils.log(sb.toString());
                //按昵称来匹配
                if (sb.getFriendName().equals(fromName)) {
                    int ret = matchReplyRule(sb, content, fromUserName);
                    switch (ret) {
                        case -1 :
                            break;
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            canUseGlobal = true;
                            break;
                        case 3:
                            ClientUtils.log("中了 允许全局回复");
                            if (!hasRepliedToOther) {
                                if (tryAutoReply(fromUserName)) {
                                    hasRepliedToOther = true;
                                }
                                canUseGlobal = true;
                            } else {
                                //已用全局规则回复过，不再继续匹配
                                return;
                            }
                            break;
                    }
                }
            }
            // The stored reply is still tried with no rules at all, or when rules exist but none
            // returned 2 or 3. For example, one role-17 rule whose text did not match leaves
            // canUseGlobal false and so triggers tryAutoReply.
            if (size <= 0) {
                //没有设置规则，使用全局回复
                tryAutoReply(fromUserName);
            } else {
                //设置了规则
                if (!canUseGlobal) {
                    //如果规则未允许全局回复,有可能也有机会回复全局
                    canUseGlobal = tryAutoReply(fromUserName);
                }
            }
        }


    }



    /**
     * 按规则匹配内容，匹配时回复
     * @param sb  规则
     * @param content 内容
     * @param fromUserName 回复对象
     * @return  未匹配：角色17返回0，角色18返回1；已匹配：角色17返回2，角色18返回3；其他角色返回-1
     */
    private int matchReplyRule(SettingBean sb,String content,String fromUserName) {
        String friendTxt = sb.getFriendTxt();
        String reply = sb.getReply();
        boolean isCheck = sb.isIsCheck();
        int roles = sb.getRoles();
        boolean isMatched = false;
        // isCheck picks exact equality; otherwise the rule text need only occur inside the
        // message. Either way the reply is sent right here, before roles is looked at.
        if (isCheck){
            //按全等
            if (content.equals(friendTxt)) {
                isMatched = scheduleReply(reply,fromUserName,sb.getDelay());
            }
        }else {
            //按包含
            if (content.contains(friendTxt)) {
                isMatched = scheduleReply(reply,fromUserName,sb.getDelay());
            }
        }
        // scheduleReply always returns true, so isMatched just records whether the text matched.
        // Roles other than 17 and 18 fall through to -1 even after a reply was sent.
        if (!isMatched) {
            switch (roles) {
                case 17:
                    return 0;
                case 18:
                    return 1;
            }
        } else {
            switch (roles) {
                case 17:
                    return 2;
                case 18:
                    return 3;
            }
        }
        return -1;
    }

    /**
     * 安排回复，delay 为秒数，非 0 时延时发送
     */
    private boolean scheduleReply(final String reply, final String fromUserName, final int delay) {
        // delay is in seconds, so 5 becomes a 5000 ms post on uiHandler. One notify event is
        // posted now, and a second one follows after the send.
        if (delay != 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextSender.getInstance().sendText(account, reply, fromUserName);
                    EventBus.getDefault().post(new MsgNotifyEvent(account.getBotId()
                            ,"延时"+delay+"秒回复:"+reply));
                }
            }, delay * 1000);
            EventBus.getDefault().post(new MsgNotifyEvent(account.getBotId()
                    ,"已进入_延时"+delay+"秒回复:"+reply));
        } else {
            TextSender.getInstance().sendText(account, reply, fromUserName);
            EventBus.getDefault().post(new MsgNotifyEvent(account.getBotId()
                    ,"已自动回复:"+reply));
        }
        // Returns true both for a reply sent now and for one only queued.
        return true;
    }

    private boolean tryAutoReply(final String fromUserName) {
        // A fresh store is made on each call, keyed by the account, so the stored text and delay
        // are read anew for every message.
        PreferenceStore preferenceStore = new PreferenceStore(WxConfig.getAccountKey(account));
        boolean hasRepliedToOther = false;
        String autoReply = preferenceStore.getString("auto");
        int delay = preferenceStore.getInt(WxConfig.autoReplyDelayKey(getUserName()));
        // A null or empty stored reply sends nothing and returns false, which callers treat as no
        // global reply given.
        if (autoReply != null && !autoReply.equals("")) {
            hasRepliedToOther = true;
            scheduleReply(autoReply,fromUserName,delay);
        }
        return hasRepliedToOther;
    }
    
}
