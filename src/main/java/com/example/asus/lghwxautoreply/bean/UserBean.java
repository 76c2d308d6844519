/*
 * Holds three account fields for Jackson, which writes them directly because only field detection
 * is on. The class has only getters, so the values cannot be changed after parsing. Three public
 * statics carry the current login state, are shared by any code that reads or replaces them, and
 * start as null, null and the empty string.
 */
package com.example.asus.lghwxautoreply.bean;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

/**
 * The logged-in account, filled by Jackson from the "User" object of webwxinit (capitalised keys,
 * the ones not named here are skipped). The statics hold the current login and its sync key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class UserBean {
    public static UserBean loginUser;
    /** The SyncKey object sent with webwxsync. */
    public static JSONObject userSyncObj;
    /** The same key as "Key_Val|Key_Val", sent with synccheck. */
    public static String userSyncKey = "";

    /**
     * A key missing from the JSON leaves uin at 0 and the strings at null.
     */
    @JsonProperty("Uin")
    private long uin;
    @JsonProperty("UserName")
    private String userName;
    @JsonProperty("NickName")
    private String nickName;

    public long getUin() {
        return uin;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }
}
