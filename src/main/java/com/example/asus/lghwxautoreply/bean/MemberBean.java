/*
 * Plain data holder for one member entry with 31 fields, filled either by Jackson or by the
 * all-arguments constructor. The JsonAutoDetect settings switch off getter and setter detection
 * and let Jackson see private fields. JSON is therefore read and written straight through the
 * fields, and the accessors below play no part in it. compareTo orders members by pyQuanPin alone,
 * ignoring case, which is what a sort of a member list relies on. toString gives a short summary
 * for logs.
 */
package com.example.asus.lghwxautoreply.bean;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A contact, group or official account of the logged-in user (table MEMBER_BEAN). Jackson fills it
 * from WeChat's member list: each field is mapped from its capitalised key and keys not named here
 * are skipped. Sorted by full pinyin for the pickers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class MemberBean implements Comparable<MemberBean> {
    /**
     * Keys match the JsonProperty strings exactly. Renaming a Java field leaves the JSON mapping
     * unchanged, but editing one of these strings stops that key from being read. A key absent
     * from the input leaves its field at the Java default: 0 for numbers, null for strings.
     */
    @JsonProperty("MemberStatus")
    private int memberStatus;
    /**
     * The numeric ids and flags are long, so values above 2147483647 still fit; only memberStatus,
     * sex and starFriend are int.
     */
    @JsonProperty("Uin")
    private long uin;
    @JsonProperty("UserName")
    private String userName;
    /**
     * nickName and remarkName are kept separately, and neither takes part in ordering.
     */
    @JsonProperty("NickName")
    private String nickName;
    @JsonProperty("HeadImgUrl")
    private String headImgUrl;
    @JsonProperty("ContactFlag")
    private long contactFlag;
    @JsonProperty("MemberCount")
    private long memberCount;
    @JsonProperty("RemarkName")
    private String remarkName;
    @JsonProperty("HideInputBarFlag")
    private long hideInputBarFlag;
    @JsonProperty("Sex")
    private int sex;
    @JsonProperty("Signature")
    private String signature;
    @JsonProperty("VerifyFlag")
    private long verifyFlag;
    @JsonProperty("OwnerUin")
    private long ownerUin;
    @JsonProperty("PYInitial")
    private String pyInitial;
    /**
     * The only field compareTo reads. Members with the same pinyin or none compare as 0 and keep
     * their relative order under a stable sort such as Collections.sort.
     */
    @JsonProperty("PYQuanPin")
    private String pyQuanPin;
    @JsonProperty("RemarkPYInitial")
    private String remarkPyInitial;
    @JsonProperty("RemarkPYQuanPin")
    private String remarkPyQuanPin;
    @JsonProperty("StarFriend")
    private int starFriend;
    @JsonProperty("AppAccountFlag")
    private long appAccountFlag;
    @JsonProperty("Statues")
    private long statues;
    @JsonProperty("AttrStatus")
    private long attrStatus;
    @JsonProperty("Province")
    private String province;
    @JsonProperty("City")
    private String city;
    @JsonProperty("Alias")
    private String alias;
    @JsonProperty("SnsFlag")
    private long snsFlag;
    @JsonProperty("UniFriend")
    private long uniFriend;
    @JsonProperty("DisplayName")
    private String displayName;
    @JsonProperty("ChatRoomId")
    private long chatRoomId;
    @JsonProperty("KeyWord")
    private String keyWord;
    /**
     * chatRoomId is numeric while encryChatRoomId is text; they come from separate keys and
     * neither is derived from the other here.
     */
    @JsonProperty("EncryChatRoomId")
    private String encryChatRoomId;
    @JsonProperty("IsOwner")
    private long isOwner;

    /**
     * Jackson needs this no-argument constructor to create the object before it writes the fields;
     * without it parsing fails.
     */
    public MemberBean() {
    }

    /**
     * Arguments follow the field declaration order one for one. Many neighbours share a type, such
     * as contactFlag and memberCount, or nickName and headImgUrl, so swapped arguments still
     * compile. Count positions when calling it.
     */
    public MemberBean(int memberStatus,
            long uin,
            String userName,
            String nickName,
            String headImgUrl,
            long contactFlag,
            long memberCount,
            String remarkName,
            long hideInputBarFlag,
            int sex,
            String signature,
            long verifyFlag,
            long ownerUin,
            String pyInitial,
            String pyQuanPin,
            String remarkPyInitial,
            String remarkPyQuanPin,
            int starFriend,
            long appAccountFlag,
            long statues,
            long attrStatus,
            String province,
            String city,
            String alias,
            long snsFlag,
            long uniFriend,
            String displayName,
            long chatRoomId,
            String keyWord,
            String encryChatRoomId,
            long isOwner) {
        this.memberStatus = memberStatus;
        this.uin = uin;
        this.userName = userName;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
        this.contactFlag = contactFlag;
        this.memberCount = memberCount;
        this.remarkName = remarkName;
        this.hideInputBarFlag = hideInputBarFlag;
        this.sex = sex;
        this.signature = signature;
        this.verifyFlag = verifyFlag;
        this.ownerUin = ownerUin;
        this.pyInitial = pyInitial;
        this.pyQuanPin = pyQuanPin;
        this.remarkPyInitial = remarkPyInitial;
        this.remarkPyQuanPin = remarkPyQuanPin;
        this.starFriend = starFriend;
        this.appAccountFlag = appAccountFlag;
        this.statues = statues;
        this.attrStatus = attrStatus;
        this.province = province;
        this.city = city;
        this.alias = alias;
        this.snsFlag = snsFlag;
        this.uniFriend = uniFriend;
        this.displayName = displayName;
        this.chatRoomId = chatRoomId;
        this.keyWord = keyWord;
        this.encryChatRoomId = encryChatRoomId;
        this.isOwner = isOwner;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public long getContactFlag() {
        return contactFlag;
    }

    public void setContactFlag(long contactFlag) {
        this.contactFlag = contactFlag;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public long getHideInputBarFlag() {
        return hideInputBarFlag;
    }

    public void setHideInputBarFlag(long hideInputBarFlag) {
        this.hideInputBarFlag = hideInputBarFlag;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(long verifyFlag) {
        this.verifyFlag = verifyFlag;
    }

    public long getOwnerUin() {
        return ownerUin;
    }

    public void setOwnerUin(long ownerUin) {
        this.ownerUin = ownerUin;
    }

    /**
     * Accessor names use PY where the fields use py. Since Jackson ignores accessors here, this
     * naming has no effect on the JSON keys.
     */
    public String getPYInitial() {
        return pyInitial;
    }

    public void setPYInitial(String pyInitial) {
        this.pyInitial = pyInitial;
    }

    public String getPYQuanPin() {
        return pyQuanPin;
    }

    public void setPYQuanPin(String pyQuanPin) {
        this.pyQuanPin = pyQuanPin;
    }

    public String getRemarkPYInitial() {
        return remarkPyInitial;
    }

    public void setRemarkPYInitial(String remarkPyInitial) {
        this.remarkPyInitial = remarkPyInitial;
    }

    public String getRemarkPYQuanPin() {
        return remarkPyQuanPin;
    }

    public void setRemarkPYQuanPin(String remarkPyQuanPin) {
        this.remarkPyQuanPin = remarkPyQuanPin;
    }

    public int getStarFriend() {
        return starFriend;
    }

    public void setStarFriend(int starFriend) {
        this.starFriend = starFriend;
    }

    public long getAppAccountFlag() {
        return appAccountFlag;
    }

    public void setAppAccountFlag(long appAccountFlag) {
        this.appAccountFlag = appAccountFlag;
    }

    public long getStatues() {
        return statues;
    }

    public void setStatues(long statues) {
        this.statues = statues;
    }

    public long getAttrStatus() {
        return attrStatus;
    }

    public void setAttrStatus(long attrStatus) {
        this.attrStatus = attrStatus;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getSnsFlag() {
        return snsFlag;
    }

    public void setSnsFlag(long snsFlag) {
        this.snsFlag = snsFlag;
    }

    public long getUniFriend() {
        return uniFriend;
    }

    public void setUniFriend(long uniFriend) {
        this.uniFriend = uniFriend;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(long chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getEncryChatRoomId() {
        return encryChatRoomId;
    }

    public void setEncryChatRoomId(String encryChatRoomId) {
        this.encryChatRoomId = encryChatRoomId;
    }

    public long getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(long isOwner) {
        this.isOwner = isOwner;
    }

    /**
     * By full pinyin, ignoring case; a missing pinyin sorts first.
     */
    @Override
    public int compareTo(MemberBean other) {
        // other must not be null, since its field is read without a check. A null pinyin becomes
        // empty text first. For example, null against "abc" compares "" with "abc" and gives a
        // negative result, so the member without pinyin comes first. Case is ignored: "zhangsan"
        // against "Lisi" compares z with l and is positive, so Lisi sorts first.
        String a = pyQuanPin == null ? "" : pyQuanPin;
        String b = other.pyQuanPin == null ? "" : other.pyQuanPin;
        return a.compareToIgnoreCase(b);
    }

    @Override
    public String toString() {
        // Prints five of the 31 fields, so two members that differ only elsewhere print alike;
        // null strings appear as null inside the quotes.
        return "MemberBean{UserName='" + userName + "', NickName='" + nickName + "', RemarkName='" + remarkName
                + "', PYQuanPin='" + pyQuanPin + "', VerifyFlag=" + verifyFlag + "}";
    }
}
