/*
 * Declares the events a message client reports to a listener: start, stop, pairing, updates,
 * received, updated and sent messages with sender and receiver names, and a message count. isReady
 * lets the caller ask whether the listener is ready.
 */
package unnamed;

public interface ApiCallback {

    void onUpdate(String fromName, String content);

    void onPair(String msgType, String content);

    void onStart();

    /**
     * 接收到普通消息
     */
    void onMessage(String msgType, String content, String fromName, String toName, String fromUserName);


    /**
     * 接收到更新消息
     */
    void onUpdateMessage(String msgType, String content, String fromName, String toName, String fromUserName);

    /**
     * 是否准备好
     */
    boolean isReady();

    /**
     * 发送消息
     */
    void onSendMessage(String msgType, String content, String fromName, String toName, String fromUserName);

    void onStop();

    void onStatus(int msgCount);
}
