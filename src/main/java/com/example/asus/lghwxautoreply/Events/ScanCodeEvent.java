/*
 * Event carrying a tag and a scan status code, meant to be one of the five constants below;
 * nothing checks the value.
 */
package com.example.asus.lghwxautoreply.Events;

public class ScanCodeEvent extends BaseEvent {
    public static final int ScanFailed = 0;
    public static final int ScanSuccess = 1;
    public static final int ScanTimeOut = 2;
    public static final int LoginSuccess = 3;
    public static final int WaitToScan = 4;

    public int type;
    public ScanCodeEvent(String tag, int type) {
        super(tag);
        this.type = type;
    }
}
