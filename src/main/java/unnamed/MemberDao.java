package unnamed;

import com.example.asus.lghwxautoreply.bean.MemberBean;

import java.util.List;

import org.greenrobot.greendao.Property;

import DBCache.MemberBeanDao;

/**
 * Stores loaded members in MEMBER_BEAN. mode 0 works on the writable database, 1 on the readable
 * one.
 */
public class MemberDao extends BaseCacheDao<MemberBean, String, MemberBeanDao> {
    private final int mode;

    private MemberDao(int mode) {
        this.mode = mode;
    }

    public static MemberDao getInstance(int mode) {
        return new MemberDao(mode);
    }

    /**
     * Rows with the same nickname (the key) are replaced.
     */
    public void saveMembers(List<MemberBean> members) {
        insertAll(members);
    }

    @Override
    protected Property orderProperty() {
        return MemberBeanDao.Properties.nickName;
    }

    @Override
    protected MemberBeanDao getRecentDao() {
        return getEntityDao();
    }

    @Override
    protected MemberBeanDao getEntityDao() {
        return (mode == 1 ? getReadableDb() : getWritableDb()).getMemberBeanDao();
    }
}
