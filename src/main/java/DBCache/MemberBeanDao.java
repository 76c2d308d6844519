/*
 * Maps MemberBean objects to rows of the SQLite table MEMBER_BEAN for greenDAO, using the nick
 * name text column as the primary key. The 31 column ordinals in Properties, the column order in
 * createTable, the parameter indexes in bindValues and the cursor offsets in readEntity all follow
 * one order, so changing a column means changing all four together. Bind indexes are the ordinal
 * plus one, and cursor reads use a caller-given offset plus the ordinal. Text fields may be null
 * and are stored and read back as SQL NULL. Numeric fields are Java primitives kept in NOT NULL
 * columns.
 */
package DBCache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.asus.lghwxautoreply.bean.MemberBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MEMBER_BEAN".
*/
public class MemberBeanDao extends AbstractDao<MemberBean, String> {

    /**
     * Table name used by createTable, dropTable and, through DaoConfig, by the SQL that
     * AbstractDao builds.
     */
    public static final String TABLENAME = "MEMBER_BEAN";

    /**
     * Properties of entity MemberBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds, in order: its column ordinal, Java type, property name, whether it
         * is the primary key, and column name. The ordinal must match the column's position in
         * createTable, because readEntity reads the column at offset plus this number.
         */
        public final static Property memberStatus = new Property(0, int.class, "MemberStatus", false, "MEMBER_STATUS");
        public final static Property uin = new Property(1, long.class, "Uin", false, "UIN");
        public final static Property userName = new Property(2, String.class, "UserName", false, "USER_NAME");
        /**
         * The only Property flagged as primary key, which is why the DAO's key type is String and
         * getKey, readKey and updateKeyAfterInsert all return the nick name.
         */
        public final static Property nickName = new Property(3, String.class, "NickName", true, "NICK_NAME");
        public final static Property headImgUrl = new Property(4, String.class, "HeadImgUrl", false, "HEAD_IMG_URL");
        public final static Property contactFlag = new Property(5, long.class, "ContactFlag", false, "CONTACT_FLAG");
        public final static Property memberCount = new Property(6, long.class, "MemberCount", false, "MEMBER_COUNT");
        public final static Property remarkName = new Property(7, String.class, "RemarkName", false, "REMARK_NAME");
        public final static Property hideInputBarFlag = new Property(8, long.class, "HideInputBarFlag", false, "HIDE_INPUT_BAR_FLAG");
        public final static Property sex = new Property(9, int.class, "Sex", false, "SEX");
        public final static Property signature = new Property(10, String.class, "Signature", false, "SIGNATURE");
        public final static Property verifyFlag = new Property(11, long.class, "VerifyFlag", false, "VERIFY_FLAG");
        public final static Property ownerUin = new Property(12, long.class, "OwnerUin", false, "OWNER_UIN");
        public final static Property pyInitial = new Property(13, String.class, "PYInitial", false, "PYINITIAL");
        public final static Property pyQuanPin = new Property(14, String.class, "PYQuanPin", false, "PYQUAN_PIN");
        public final static Property remarkPyInitial = new Property(15, String.class, "RemarkPYInitial", false, "REMARK_PYINITIAL");
        public final static Property remarkPyQuanPin = new Property(16, String.class, "RemarkPYQuanPin", false, "REMARK_PYQUAN_PIN");
        public final static Property starFriend = new Property(17, int.class, "StarFriend", false, "STAR_FRIEND");
        public final static Property appAccountFlag = new Property(18, long.class, "AppAccountFlag", false, "APP_ACCOUNT_FLAG");
        public final static Property statues = new Property(19, long.class, "Statues", false, "STATUES");
        public final static Property attrStatus = new Property(20, long.class, "AttrStatus", false, "ATTR_STATUS");
        public final static Property province = new Property(21, String.class, "Province", false, "PROVINCE");
        public final static Property city = new Property(22, String.class, "City", false, "CITY");
        public final static Property alias = new Property(23, String.class, "Alias", false, "ALIAS");
        public final static Property snsFlag = new Property(24, long.class, "SnsFlag", false, "SNS_FLAG");
        public final static Property uniFriend = new Property(25, long.class, "UniFriend", false, "UNI_FRIEND");
        public final static Property displayName = new Property(26, String.class, "DisplayName", false, "DISPLAY_NAME");
        public final static Property chatRoomId = new Property(27, long.class, "ChatRoomId", false, "CHAT_ROOM_ID");
        public final static Property keyWord = new Property(28, String.class, "KeyWord", false, "KEY_WORD");
        public final static Property encryChatRoomId = new Property(29, String.class, "EncryChatRoomId", false, "ENCRY_CHAT_ROOM_ID");
        public final static Property isOwner = new Property(30, long.class, "IsOwner", false, "IS_OWNER");
    }


    /**
     * The DaoConfig supplies the table metadata and prepared statements that AbstractDao uses; the
     * session is passed up unchanged.
     */
    public MemberBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // every start does not fail once the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Integer columns are NOT NULL because their entity fields are primitives; text columns
        // allow NULL except NICK_NAME, which is the PRIMARY KEY. A row without a nick name is
        // therefore rejected when inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"MEMBER_BEAN\" (" +
                "\"MEMBER_STATUS\" INTEGER NOT NULL ," + // 0: memberStatus
                "\"UIN\" INTEGER NOT NULL ," + // 1: uin
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"NICK_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 3: nickName
                "\"HEAD_IMG_URL\" TEXT," + // 4: headImgUrl
                "\"CONTACT_FLAG\" INTEGER NOT NULL ," + // 5: contactFlag
                "\"MEMBER_COUNT\" INTEGER NOT NULL ," + // 6: memberCount
                "\"REMARK_NAME\" TEXT," + // 7: remarkName
                "\"HIDE_INPUT_BAR_FLAG\" INTEGER NOT NULL ," + // 8: hideInputBarFlag
                "\"SEX\" INTEGER NOT NULL ," + // 9: sex
                "\"SIGNATURE\" TEXT," + // 10: signature
                "\"VERIFY_FLAG\" INTEGER NOT NULL ," + // 11: verifyFlag
                "\"OWNER_UIN\" INTEGER NOT NULL ," + // 12: ownerUin
                "\"PYINITIAL\" TEXT," + // 13: pyInitial
                "\"PYQUAN_PIN\" TEXT," + // 14: pyQuanPin
                "\"REMARK_PYINITIAL\" TEXT," + // 15: remarkPyInitial
                "\"REMARK_PYQUAN_PIN\" TEXT," + // 16: remarkPyQuanPin
                "\"STAR_FRIEND\" INTEGER NOT NULL ," + // 17: starFriend
                "\"APP_ACCOUNT_FLAG\" INTEGER NOT NULL ," + // 18: appAccountFlag
                "\"STATUES\" INTEGER NOT NULL ," + // 19: statues
                "\"ATTR_STATUS\" INTEGER NOT NULL ," + // 20: attrStatus
                "\"PROVINCE\" TEXT," + // 21: province
                "\"CITY\" TEXT," + // 22: city
                "\"ALIAS\" TEXT," + // 23: alias
                "\"SNS_FLAG\" INTEGER NOT NULL ," + // 24: snsFlag
                "\"UNI_FRIEND\" INTEGER NOT NULL ," + // 25: uniFriend
                "\"DISPLAY_NAME\" TEXT," + // 26: displayName
                "\"CHAT_ROOM_ID\" INTEGER NOT NULL ," + // 27: chatRoomId
                "\"KEY_WORD\" TEXT," + // 28: keyWord
                "\"ENCRY_CHAT_ROOM_ID\" TEXT," + // 29: encryChatRoomId
                "\"IS_OWNER\" INTEGER NOT NULL );"); // 30: isOwner
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEMBER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemberBean entity) {
        // greenDAO reuses prepared statements, and this method skips null strings instead of
        // binding them. Clearing first makes those skipped parameters NULL instead of values left
        // over from the last entity bound.
        stmt.clearBindings();
        // SQLite parameters count from 1, so the field with Property ordinal 0 goes to index 1,
        // and the last one, ordinal 30, goes to index 31.
        stmt.bindLong(1, entity.getMemberStatus());
        stmt.bindLong(2, entity.getUin());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        // The primary key is bound at index 4 (ordinal 3). If it is null nothing is bound, the
        // parameter stays NULL after clearBindings, and the NOT NULL constraint on NICK_NAME
        // rejects the insert.
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(5, headImgUrl);
        }
        // Primitive getters are bound without a null check; int values such as memberStatus widen
        // to long for bindLong.
        stmt.bindLong(6, entity.getContactFlag());
        stmt.bindLong(7, entity.getMemberCount());
 
        String remarkName = entity.getRemarkName();
        if (remarkName != null) {
            stmt.bindString(8, remarkName);
        }
        stmt.bindLong(9, entity.getHideInputBarFlag());
        stmt.bindLong(10, entity.getSex());
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(11, signature);
        }
        stmt.bindLong(12, entity.getVerifyFlag());
        stmt.bindLong(13, entity.getOwnerUin());
 
        String pyInitial = entity.getPYInitial();
        if (pyInitial != null) {
            stmt.bindString(14, pyInitial);
        }
 
        String pyQuanPin = entity.getPYQuanPin();
        if (pyQuanPin != null) {
            stmt.bindString(15, pyQuanPin);
        }
 
        String remarkPYInitial = entity.getRemarkPYInitial();
        if (remarkPYInitial != null) {
            stmt.bindString(16, remarkPYInitial);
        }
 
        String remarkPYQuanPin = entity.getRemarkPYQuanPin();
        if (remarkPYQuanPin != null) {
            stmt.bindString(17, remarkPYQuanPin);
        }
        stmt.bindLong(18, entity.getStarFriend());
        stmt.bindLong(19, entity.getAppAccountFlag());
        stmt.bindLong(20, entity.getStatues());
        stmt.bindLong(21, entity.getAttrStatus());
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(22, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(23, city);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(24, alias);
        }
        stmt.bindLong(25, entity.getSnsFlag());
        stmt.bindLong(26, entity.getUniFriend());
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(27, displayName);
        }
        stmt.bindLong(28, entity.getChatRoomId());
 
        String keyWord = entity.getKeyWord();
        if (keyWord != null) {
            stmt.bindString(29, keyWord);
        }
 
        String encryChatRoomId = entity.getEncryChatRoomId();
        if (encryChatRoomId != null) {
            stmt.bindString(30, encryChatRoomId);
        }
        // This last binding, index 31, must match the 31 columns in createTable. Any gap or shift
        // in the indexes puts values into the wrong columns of the insert or update SQL.
        stmt.bindLong(31, entity.getIsOwner());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemberBean entity) {
        // Same bindings as the DatabaseStatement overload, for callers that use Android's
        // SQLiteStatement directly; the two must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMemberStatus());
        stmt.bindLong(2, entity.getUin());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(5, headImgUrl);
        }
        stmt.bindLong(6, entity.getContactFlag());
        stmt.bindLong(7, entity.getMemberCount());
 
        String remarkName = entity.getRemarkName();
        if (remarkName != null) {
            stmt.bindString(8, remarkName);
        }
        stmt.bindLong(9, entity.getHideInputBarFlag());
        stmt.bindLong(10, entity.getSex());
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(11, signature);
        }
        stmt.bindLong(12, entity.getVerifyFlag());
        stmt.bindLong(13, entity.getOwnerUin());
 
        String pyInitial = entity.getPYInitial();
        if (pyInitial != null) {
            stmt.bindString(14, pyInitial);
        }
 
        String pyQuanPin = entity.getPYQuanPin();
        if (pyQuanPin != null) {
            stmt.bindString(15, pyQuanPin);
        }
 
        String remarkPYInitial = entity.getRemarkPYInitial();
        if (remarkPYInitial != null) {
            stmt.bindString(16, remarkPYInitial);
        }
 
        String remarkPYQuanPin = entity.getRemarkPYQuanPin();
        if (remarkPYQuanPin != null) {
            stmt.bindString(17, remarkPYQuanPin);
        }
        stmt.bindLong(18, entity.getStarFriend());
        stmt.bindLong(19, entity.getAppAccountFlag());
        stmt.bindLong(20, entity.getStatues());
        stmt.bindLong(21, entity.getAttrStatus());
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(22, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(23, city);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(24, alias);
        }
        stmt.bindLong(25, entity.getSnsFlag());
        stmt.bindLong(26, entity.getUniFriend());
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(27, displayName);
        }
        stmt.bindLong(28, entity.getChatRoomId());
 
        String keyWord = entity.getKeyWord();
        if (keyWord != null) {
            stmt.bindString(29, keyWord);
        }
 
        String encryChatRoomId = entity.getEncryChatRoomId();
        if (encryChatRoomId != null) {
            stmt.bindString(30, encryChatRoomId);
        }
        stmt.bindLong(31, entity.getIsOwner());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key column for the row starting at offset. For example, with offset 0 it reads
        // column 3 (NICK_NAME); if a query puts five other columns first, the offset is 5 and it
        // reads column 8.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }    

    /** @inheritdoc */
    @Override
    public MemberBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row's 31 columns, starting at offset. Text columns are
        // checked with isNull so a NULL becomes a Java null. Integer columns use getInt or getLong
        // directly, which relies on their NOT NULL constraint. The argument order must match
        // MemberBean's constructor parameter order exactly.
        MemberBean entity = new MemberBean(
            cursor.getInt(offset + 0), // memberStatus
            cursor.getLong(offset + 1), // uin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headImgUrl
            cursor.getLong(offset + 5), // contactFlag
            cursor.getLong(offset + 6), // memberCount
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remarkName
            cursor.getLong(offset + 8), // hideInputBarFlag
            cursor.getInt(offset + 9), // sex
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // signature
            cursor.getLong(offset + 11), // verifyFlag
            cursor.getLong(offset + 12), // ownerUin
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pyInitial
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // pyQuanPin
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // remarkPyInitial
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // remarkPyQuanPin
            cursor.getInt(offset + 17), // starFriend
            cursor.getLong(offset + 18), // appAccountFlag
            cursor.getLong(offset + 19), // statues
            cursor.getLong(offset + 20), // attrStatus
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // province
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // city
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // alias
            cursor.getLong(offset + 24), // snsFlag
            cursor.getLong(offset + 25), // uniFriend
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // displayName
            cursor.getLong(offset + 27), // chatRoomId
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // keyWord
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // encryChatRoomId
            cursor.getLong(offset + 30) // isOwner
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberBean entity, int offset) {
        // Overwrites every field of an entity that already exists, using the same column offsets
        // as the constructor-based readEntity above, so an object already in memory can be
        // reloaded from a row.
        entity.setMemberStatus(cursor.getInt(offset + 0));
        entity.setUin(cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContactFlag(cursor.getLong(offset + 5));
        entity.setMemberCount(cursor.getLong(offset + 6));
        entity.setRemarkName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHideInputBarFlag(cursor.getLong(offset + 8));
        entity.setSex(cursor.getInt(offset + 9));
        entity.setSignature(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVerifyFlag(cursor.getLong(offset + 11));
        entity.setOwnerUin(cursor.getLong(offset + 12));
        entity.setPYInitial(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPYQuanPin(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRemarkPYInitial(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRemarkPYQuanPin(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStarFriend(cursor.getInt(offset + 17));
        entity.setAppAccountFlag(cursor.getLong(offset + 18));
        entity.setStatues(cursor.getLong(offset + 19));
        entity.setAttrStatus(cursor.getLong(offset + 20));
        entity.setProvince(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCity(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setAlias(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSnsFlag(cursor.getLong(offset + 24));
        entity.setUniFriend(cursor.getLong(offset + 25));
        entity.setDisplayName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setChatRoomId(cursor.getLong(offset + 27));
        entity.setKeyWord(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setEncryChatRoomId(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setIsOwner(cursor.getLong(offset + 30));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MemberBean entity, long rowId) {
        // The key is the nick name the entity already carries. The SQLite rowId is ignored because
        // the primary key here is a text column, not the rowid.
        return entity.getNickName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MemberBean entity) {
        // A null entity yields a null key instead of a NullPointerException. A non-null entity
        // with no nick name also yields null.
        if(entity != null) {
            return entity.getNickName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations for this entity; these bind all 31
        // columns through bindValues and match the row by its nick name.
        return true;
    }
    
}
