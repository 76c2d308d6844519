/*
 * Receives batches of incoming messages from EventBus for one bot account and sends each message
 * in the batch to callback methods on a delegate. The delegate is only ever this handler or null.
 * The constructor registers with the bus and builds a repeat checker keyed by the account id.
 * unregister detaches from the bus and clears the delegate, and after that any later batch is
 * ignored. Each message takes one branch: empty content, sent to itself, from a group, or
 * one-to-one. Only the one-to-one path from someone other than the login user applies the
 * preference-based filter and the repeat check before asking for a reply. Subclasses supply the
 * contact map that turns user names into display names.
 */
package unnamed;

import com.example.asus.lghwxautoreply.Events.MsgCommingEvent;
import com.example.asus.lghwxautoreply.Events.MsgNotifyEvent;
import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.asus.lghwxautoreply.other.ReplyKey;
import com.example.asus.lghwxautoreply.other.ReplyRepeatChecker;
import com.example.lghdialog.utils.LogUtils;
import com.example.lghdialog.utils.PreferenceStore;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMsgHandler implements ApiCallback {

    /**
     * Callback target for dispatch. register sets it to this and unregister clears it, so a null
     * value makes handleMessages do nothing.
     */
    private ApiCallback delegate;
    protected ReplyRepeatChecker repeatChecker;
    protected WechatBot account;

    /**
     * account must be non-null. The bot id is also the event tag filter and the prefix for
     * preference keys.
     */
    protected String getUserName() {
        return account.getBotId();
    }

    /**
     * Writes the text to both logs and posts a notify event tagged with this account, so listeners
     * for the account can show it.
     */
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

    /**
     * account is assigned before register because register calls getUserName to build the repeat
     * checker.
     */
    public BaseMsgHandler(WechatBot account) {
        this.account = account;
        this.register();
    }

    /**
     * The isRegistered check stops a second registration of the same handler on the default bus.
     */
    private void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(delegate==null)
            delegate = this;
        repeatChecker = new ReplyRepeatChecker(getUserName());
    }

    /**
     * Runs on the main thread. Events whose tag is another account's id are dropped, so several
     * handlers can share one bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgCommingEvent event) {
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
            // onStatus receives the batch size even when it is zero.
            JSONArray msgList = data.getJSONArray("AddMsgList");
            int len = msgList.length();
            delegate.onStatus(len);
            if (len != 0) {

                PreferenceStore store = new PreferenceStore(WxConfig.withPrefix(getUserName()));
                // The auto-reply switch is read once per batch. When it is off, onStop is called
                // once and the whole batch is skipped, including self-addressed and group
                // messages.
                if (!store.getBoolean(WxConfig.autoReplyKey(getUserName())) ) {

                    delegate.onStop();
                    return;

                }

                // Read once per batch. It decides whether names are passed through stripSpanTags
                // and whether the reply key is the display name or the raw sender id.
                boolean ready = delegate.isReady();
                for( int i = 0; i < len; ++i ) {
                    JSONObject msg = msgList.getJSONObject(i);
                    String msgType = msg.getString("MsgType");
                    // The value is unused, but reading it makes a message without MsgId throw
                    // JSONException.
                    msg.getString("MsgId");
                    // Only these two entities are unescaped, so "&lt;b&gt;" becomes "<b>".
                    String content = msg.getString("Content")
                            .replace("&lt;", "<").replace("&gt;", ">");
                    String fromUserName = msg.getString("FromUserName");
                    String toUserName = msg.getString("ToUserName");
                    // Content that is empty or only whitespace triggers onStart instead of a
                    // reply.
                    if (content.trim().equals("")) {
                        delegate.onStart();
                    } else if (fromUserName.equals(toUserName)) {
                        delegate.onPair(msgType, content); // 自己发给自己
                    } else {

                        // Puts the login user into the contact map if absent, so messages to or
                        // from that user resolve to a nickname.
                        if(getContacts().get(UserBean.loginUser.getUserName() ) == null){
                            MemberBean ucontact = new MemberBean();
                            ucontact.setUserName(UserBean.loginUser.getUserName());
                            ucontact.setNickName(UserBean.loginUser.getNickName());
                            getContacts().put(  ucontact.getUserName(), ucontact);
                        }

                        MemberBean from = getContacts().get(fromUserName);
                        MemberBean to = getContacts().get(toUserName);

                        // Ids missing from the contact map fall back to placeholder names.
                        String fromName = (from == null) ? "发送者null-" : from.getNickName();
                        String toName = (to == null) ? "接受者null-" : to.getNickName();

                      // A sender id starting with "@@" is a group. The raw names go to onMessage
                      // with no remark substitution, filter or repeat check.
                      if (fromUserName.startsWith("@@")) {                                     /** 群消息 */
                            delegate.onMessage(msgType, content, fromName, toName,fromUserName);
                            continue;
                        } else {
                            // One-to-one messages from senders missing from the contact map get no
                            // callback at all.
                            if( from != null ){
                                //修改备注的好友昵称为备注
                                String remark = from.getRemarkName();
                                if( remark != null && !remark.equals("") ){
                                    fromName = remark;
                                }
                                if( to != null ){
                                    //修改备注的好友昵称为备注
                                    String toRemark = to.getRemarkName();
                                    if( toRemark != null && !toRemark.equals("") ){
                                        toName = toRemark;
                                    }
                                }

                                // A sender whose name after remark substitution equals the login
                                // user's nickname goes to onUpdateMessage; any other sender goes
                                // to the reply path.
                                if (fromName.equals( UserBean.loginUser.getNickName()) ) {
                                    if(ready){
                                        toName = ClientUtils.stripSpanTags(toName);
                                    }
                                    delegate.onUpdateMessage(msgType, content, fromName, toName,fromUserName);
                                } else {
                                    // key is both the reply target and the lookup key for the
                                    // filter and repeat checker: the stripped display name when
                                    // ready, otherwise the raw FromUserName.
                                    String key="";
                                    if(ready){
                                        key=ClientUtils.stripSpanTags(fromName);
                                    }else{
                                        key=fromUserName;
                                    }
                                    if(ready){
                                        toName=ClientUtils.stripSpanTags(toName);
                                    }
                                    // With the flag off, only a notify is posted and the message
                                    // goes on to the repeat check. With it on, a key mapped to
                                    // true in officialAccounts goes to onUpdate and gets no reply.
                                    boolean forbidpub = store.getBoolean(WxConfig.forbidPublishUsersKey(getUserName()));
                                    if (!forbidpub) {
                                        EventBus.getDefault().post(new MsgNotifyEvent(getUserName(),"允许公众号回复" ));
                                    } else {
                                        Boolean forbid = WxConfig.officialAccounts.get(key);
                                        if (forbid != null && forbid) { // 不需要自动回复
                                            EventBus.getDefault().post(new MsgNotifyEvent(getUserName(),"不允许公众号回复"));
                                            LogUtils.printMessage("这个公众号是 "+key);
                                            onUpdate(key,content);
                                            continue;
                                        }
                                    }
                                    // 添加重复消息防护
                                   boolean  allowed= this.repeatChecker.checkAndRecord( new ReplyKey( key,content) );
                                    // The checker is given the (key, content) pair and decides
                                    // whether it is allowed. When it is not, a notify is posted
                                    // instead of calling onSendMessage.
                                    if(  allowed  ) {
                                        delegate.onSendMessage(msgType, content, key, toName,fromUserName);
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
