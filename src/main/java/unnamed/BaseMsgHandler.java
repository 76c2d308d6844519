package unnamed;

import com.example.asus.lghwxautoreply.Events.MsgCommingEvent;
import com.example.asus.lghwxautoreply.Events.MsgNotifyEvent;
import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.lghdialog.utils.LogUtils;
import com.example.lghdialog.utils.PreferenceStore;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives incoming-message events for one bot account and hands each message to delegate
 * callbacks.
 */
public abstract class BaseMsgHandler implements ApiCallback {

    /**
     * Set to this on register and cleared by unregister, after which events are ignored.
     */
    private ApiCallback delegate;
    protected com.example.asus.lghwxautoreply.other.ReplyRepeatChecker callback;
    protected WechatBot account;

    protected String getUserName() {
        return account.getBotId();
    }

    protected void logAndNotify(String logText) {
        ClientUtils.log( logText);
        ClientUtils.logWithTag("zzzzz",getUserName() + " - 发送消息 - " + logText);
        EventBus.getDefault().post(new MsgNotifyEvent(getUserName(),logText));
    }

    protected abstract HashMap<String, MemberBean> getContacts();

    public void unregister() {
        EventBus.getDefault().unregister(this);
        delegate = null;
    }

    public BaseMsgHandler(WechatBot account) {
        // account must be set before register, which reads the bot id through getUserName.
        this.account = account;
        this.register();
    }

    private void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(delegate==null)
            delegate = this;
        // A new checker on each registration starts the repeat counts from zero.
        callback = new com.example.asus.lghwxautoreply.other.ReplyRepeatChecker(getUserName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgCommingEvent event) {
        // Events carry a tag; only those for this bot id are handled.
        if (!event.getTag().equals( getUserName() ) )
            return;
         try {
             this.handleMessages(event.json);
        } catch (JSONException e) {
            ClientUtils.log(" BaseMsgHandler exception: "+e.toString());
        }
    }

    private void handleMessages(JSONObject data) throws JSONException {
        if (delegate != null ) {
            JSONArray msgList = data.getJSONArray("AddMsgList");
            int len = msgList.length();
            // The message count is reported even when it is zero.
            delegate.onStatus(len);
            if (len != 0) {

                PreferenceStore store = new PreferenceStore(WxConfig.withPrefix(getUserName()));
                // With auto-reply off, onStop is called and the whole batch is dropped.
                if (!store.getBoolean(WxConfig.autoReplyKey(getUserName())) ) {

                    delegate.onStop();
                    return;

                }

                // Readiness is read once per batch and applies to every message in it.
                boolean tag = delegate.isReady();
                for( int i = 0; i < len; ++i ) {
                    JSONObject msg = msgList.getJSONObject(i);
                    String msgType = msg.getString("MsgType");
                    msg.getString("MsgId");
                    String content = msg.getString("Content")
                            .replace("&lt;", "<").replace("&gt;", ">");
                    String fa = msg.getString("FromUserName");
                    String ta = msg.getString("ToUserName");
                    // Whitespace-only content goes to onStart instead of being replied to.
                    if (content.trim().equals("")) {
                        delegate.onStart();
                    } else if (fa.equals(ta)) {
                        delegate.onPair(msgType, content); // 自己发给自己
                    } else {

                        // Adds the logged-in user as a contact so its own messages resolve to a
                        // nickname.
                        if(getContacts().get(UserBean.loginUser.getUserName() ) == null){
                            MemberBean ucontact = new MemberBean();
                            ucontact.setUserName(UserBean.loginUser.getUserName());
                            ucontact.setNickName(UserBean.loginUser.getNickName());
                            getContacts().put(  ucontact.getUserName(), ucontact);
                        }

                        MemberBean from = getContacts().get(fa);
                        MemberBean to = getContacts().get(ta);

                        String fn = (from == null) ? "发送者null-" : from.getNickName();
                        String tn = (to == null) ? "接受者null-" : to.getNickName();

                      if (fa.startsWith("@@")) {                                               /** 群消息 */
                            delegate.onMessage(msgType, content, fn, tn,fa);
                            continue;
                        } else {
                            // Private messages from senders not in the contacts get no callback.
                            if( from != null ){
                                //修改备注的好友昵称为备注
                                String remark = from.getRemarkName();
                                if( remark != null && !remark.equals("") ){
                                    fn = remark;
                                }
                                if( to != null ){
                                    //修改备注的好友昵称为备注
                                    String toRemark = to.getRemarkName();
                                    if( toRemark != null && !toRemark.equals("") ){
                                        tn = toRemark;
                                    }
                                }

                                // Own messages are detected by display name after any remark has
                                // replaced the nickname.
                                if (fn.equals( UserBean.loginUser.getNickName()) ) {
                                    if(tag){
                                        tn = ClientUtils.stripSpanTags(tn);
                                    }
                                    delegate.onUpdateMessage(msgType, content, fn, tn,fa);
                                } else {
                                    // The stripped nickname when ready, else the raw user name;
                                    // both the forbid list and the repeat checker use this key.
                                    String key="";
                                    if(tag){
                                        key=ClientUtils.stripSpanTags(fn);
                                    }else{
                                        key=fa;
                                    }
                                    if(tag){
                                        tn=ClientUtils.stripSpanTags(tn);
                                    }
                                    boolean forbidpub = store.getBoolean(WxConfig.forbidPublishUsersKey(getUserName()));
                                    // With the forbid setting off, every sender may get a reply.
                                    if (!forbidpub) {
                                        EventBus.getDefault().post(new MsgNotifyEvent(getUserName(),"允许公众号回复" ));
                                    } else {
                                        Boolean forbid = WxConfig.flagMap.get(key);
                                        if (forbid != null && forbid) { // 不需要自动回复
                                            EventBus.getDefault().post(new MsgNotifyEvent(getUserName(),"不允许公众号回复"));
                                            LogUtils.printMessage("这个公众号是 "+key);
                                            onUpdate(key,content);
                                            // Forbidden senders are reported through onUpdate and
                                            // skip the repeat check and the reply.
                                            continue;
                                        }
                                    }
                                    // 添加重复消息防护
                                   boolean  behavior= this.callback.checkAndRecord( new com.example.asus.lghwxautoreply.other.ReplyKey( key,content) );
                                    // When checkAndRecord returns false the reply is not sent and
                                    // only a notice is posted.
                                    if(  behavior  ) {
                                        delegate.onSendMessage(msgType, content, key, tn,fa);
                                    } else {
                                        EventBus.getDefault().post(new MsgNotifyEvent(getUserName(),key+ "----" +content+  "同一人，同一内容回复不超过设置的次数"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
