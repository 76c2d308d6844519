/*
 * Immutable holder for one server reply string, set once in the constructor and read back through
 * getContent.
 */
package com.example.asus.lghwxautoreply.Events;

/**
 * The app server's answer to the check: "ok", "no", "die", or "failed" when no answer came.
 */
public class ServerEvent {
    private String content;

    public ServerEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
