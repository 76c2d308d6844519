/*
 * Limits how many times a reply with a given name and content may be sent. Per-key reply counts
 * live only in an in-memory map of ReplyRecordBean, so a new checker starts every count at zero.
 * The on/off switch and the limit are stored in a PreferenceStore, under keys ending with the
 * constructor argument. checkAndRecord reads both settings and, when checking is on, raises and
 * stores the count only while it is below the limit.
 */
package com.example.asus.lghwxautoreply.other;

import com.example.asus.lghwxautoreply.bean.ReplyRecordBean;
import com.example.lghdialog.utils.LogUtils;
import com.example.lghdialog.utils.PreferenceStore;

import java.util.HashMap;

public class ReplyRepeatChecker {
    private PreferenceStore preferences;
    private HashMap<ReplyKey, ReplyRecordBean> records;
    private String suffix;
    /**
     * The key is passed to PreferenceStore and appended to both preference keys, so checkers built
     * with different keys keep separate settings.
     */
    public ReplyRepeatChecker(String key)
    {
        suffix = key;
        if(records == null){
            records = new HashMap<>();
        }
        if(preferences == null){
            preferences = new PreferenceStore(key);
        }
    }

    public ReplyRecordBean getRecord(ReplyKey key){
        return records.get(key);
    }
    public void putRecord(ReplyKey key,ReplyRecordBean record){
        records.put(key,record);
    }
    /**
     * Static so the on/off key can be built without an instance; suffix "A" gives
     * "IsOpenReplyRepeatCheckA".
     */
    public static String openCheckKey(String suffix)
    {
        return "IsOpenReplyRepeatCheck"+suffix;
    }
    private String isOpenKey()
    {
        return openCheckKey(suffix);
    }
    private String timeLimitKey()
    {
        return "ReplyRepeatTimeLimit"+suffix;
    }
    /**
     * Writes the opposite of the stored flag and returns the new value.
     */
    public boolean toggleCheck()
    {
        boolean open = false;
        if(!preferences.getBoolean(isOpenKey()))
            open = true;
        preferences.putValue(isOpenKey(),open);
        return open;

    }
    public void setTimeLimit(int limit)
    {
        preferences.putValue(timeLimitKey(), limit);
    }
    public int getTimeLimit()
    {
        return preferences.getInt(timeLimitKey());
    }
    /**
     * @Decribe 检测是否可以回复
     */
    public  boolean checkAndRecord(ReplyKey key)
    {
        LogUtils.printMessage("开始check");
        boolean can = false;

        boolean isOpenCheck = preferences.getBoolean(isOpenKey());
        LogUtils.printMessage("isOpenCheck "+isOpenCheck);
        if(!isOpenCheck)
        {
            // With checking off nothing is recorded, so counts do not grow while it is disabled.
            return true;
        }else{
            ReplyRecordBean record = getRecord(key);
            if(record == null){
                LogUtils.printMessage("新建");
                  record  = new ReplyRecordBean();
                record.setName(key.name);
                record.setContent(key.content);
            }
            int replyCount = record.getReplyCount();
            LogUtils.printMessage("ReplyRecordBean "+record.toString());
            int timeLimit = getTimeLimit();
            LogUtils.printMessage("limit "+timeLimit);
            // A limit of 0 means no limit. With a limit of 2, the first call passes (count 0 to
            // 1), and so does the second (1 to 2). The third is refused because 2 > 2 is false,
            // and a refused call leaves the count unchanged.
            if(timeLimit == 0 || timeLimit > replyCount)
            {
                replyCount++;
                record.setReplyCount(replyCount);
                putRecord(key,record);
                can = true;
            }else{
                can = false;
            }
        }
        return can;
    }
}
