package unnamed;

/**
 * Callbacks for a bot session's lifecycle and message traffic. isReady is the only query, and it
 * returns a value.
 */
public interface ApiCallback {

    void onUpdate(String errcode, String imgUrl);

    void onPair(String errcode, String displayName);

    void onStart();

    /**
     * 接收到普通消息
     */
    void onMessage(String from, String fromUserName, String to, String toUserName, String content);


    /**
     * 接收到更新消息
     */
    void onUpdateMessage(String from, String fromUserName, String to, String toUserName, String msgType);

    /**
     * 是否准备好
     */
    boolean isReady();

    /**
     * 发送消息
     */
    void onSendMessage(String from, String fromUserName, String to, String toUserName, String content);

    void onStop();

    void onStatus(int loginStatus);
}
