/*
 * Event that carries a text notice and an int type, with its tag handled by BaseEvent; the
 * two-argument constructor sets type 0.
 */
package com.example.asus.lghwxautoreply.Events;

/**
 * A notice for the log list of the account named by tag; type 99 is shown only as a toast.
 */
public class MsgNotifyEvent extends BaseEvent {
    private String content;
    /**
     * Public and mutable, unlike content, so receivers read it directly.
     */
    public int type;

    public MsgNotifyEvent(String tag, String content) {
        this(tag, content, 0);
    }

    public MsgNotifyEvent(String tag, String content, int type) {
        super(tag);
        this.content = content;
        this.type = type;
    }

    public String getContent() {
        return content;
    }
}
