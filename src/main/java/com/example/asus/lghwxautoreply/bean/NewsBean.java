/*
 * Mutable row holder with an id, a content string and a time string. Its only constructor takes
 * all three, so every instance starts with each of them set by the caller.
 */
package com.example.asus.lghwxautoreply.bean;

/**
 * A stored news row (table NEWS_BEAN); time holds milliseconds as a string.
 */
public class NewsBean {
    private long id;
    private String content;
    /**
     * Kept as text, so comparing two values compares characters: "9" sorts after "10". Parse it to
     * a number before comparing times.
     */
    private String time;

    public NewsBean(long id, String content, String time) {
        this.id = id;
        this.content = content;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
