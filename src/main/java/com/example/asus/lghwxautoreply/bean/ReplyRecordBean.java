/*
 * Mutable record that pairs a name and a content with a reply count, all set through setters;
 * toString prints all three for logs.
 */
package com.example.asus.lghwxautoreply.bean;

/**
 * How often one name has been answered for one content.
 */
public class ReplyRecordBean {
    private String name;
    private String content;
    /**
     * Starts at 0 and changes only through setReplyCount; nothing here increments it or checks it
     * for negative values.
     */
    private int replyCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    @Override
    public String toString() {
        return "ReplyRecordBean{name='" + name + "', content='" + content + "', replyCount=" + replyCount + "}";
    }
}
