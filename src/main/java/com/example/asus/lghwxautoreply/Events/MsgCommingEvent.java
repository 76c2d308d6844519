/*
 * Event pairing a tag with a JSON payload, held in a public, mutable field.
 */
package com.example.asus.lghwxautoreply.Events;

import org.json.JSONObject;

public class MsgCommingEvent extends BaseEvent {


    public JSONObject json;

    public MsgCommingEvent(String tag, JSONObject json) {
        super(tag);
        this.json = json;
    }
}
