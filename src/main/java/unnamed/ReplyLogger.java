/*
 * A base message handler that turns each callback into a labelled log line through logAndNotify,
 * reports itself always ready and exposes no contacts. AutoReplyHandler extends it and calls these
 * methods before replying.
 */
package unnamed;

import com.example.asus.lghwxautoreply.bean.MemberBean;

import java.util.HashMap;

public class ReplyLogger extends BaseMsgHandler{
    @Override
    protected HashMap<String, MemberBean> getContacts() {
        // Returns a new empty map on every call, so nothing added to it persists.
        return new HashMap<String, MemberBean>();
    }

    public ReplyLogger(WechatBot account) {
        super(account);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onStatus(int msgCount) {
        // A zero count is not logged, so polls with no new messages stay silent.
        if (msgCount != 0) {
            logAndNotify("获取的 新消息条数 ---> " + msgCount);
        }
    }

    @Override
    public void onStop() {
        logAndNotify("收到新消息，您还没开启自动回复!");
    }

    @Override
    public void onStart() {
        logAndNotify("心跳信息");
    }

    @Override
    public void onPair(String msgType, String content) {
        logAndNotify("非群新消息:正在打字...");
    }

    @Override

    public void onMessage(String msgType, String content, String fromName, String toName, String fromUserName) {
        logAndNotify( "群新消息: "+fromName + " --> "+toName + " : " + content);
    }
    @Override
    public void onUpdateMessage(String msgType, String content, String fromName, String toName, String fromUserName) {
        logAndNotify("非群新消息: 你 --> "+toName +" : " + content);
    }

    @Override
    public void onSendMessage(String msgType, String content, String fromName, String toName, String fromUserName) {
        // AutoReplyHandler calls this before applying its private-message rules, so every message
        // is logged even when no reply is sent.
        logAndNotify("非群新消息: "+fromName +" --> "+toName +" : " + content);
    }

    @Override
    public void onUpdate(String fromName, String content) {
        logAndNotify("不回复的公众号消息: "+fromName + "  : " + content);
    }



}
