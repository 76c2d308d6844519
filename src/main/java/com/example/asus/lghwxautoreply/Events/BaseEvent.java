/*
 * Event base holding a string tag, fixed at construction.
 */
package com.example.asus.lghwxautoreply.Events;

public class BaseEvent {

    protected String tag = "";

    public BaseEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
