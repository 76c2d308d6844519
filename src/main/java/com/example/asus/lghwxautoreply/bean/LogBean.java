/*
 * Plain mutable holder for one log entry: a time string and a content string, both null until set,
 * with no formatting of their own.
 */
package com.example.asus.lghwxautoreply.bean;

/**
 * One line of the login/reply log list: the time it was added and its text.
 */
public class LogBean {
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
