/*
 * Event carrying a tag and a result code, meant to be QrFailed or QrSuccess; nothing checks the
 * value.
 */
package com.example.asus.lghwxautoreply.Events;

public class QrCodeEvent extends BaseEvent{

    public static final int QrFailed = 0;
    public static final int QrSuccess = 1;

    public int type;

    public QrCodeEvent(String tag, int type) {
        super(tag);
        this.type = type;
    }
}
