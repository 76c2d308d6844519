/*
 * Builds and holds one greenDAO DAO per table, all over one shared Database. The constructor makes
 * a DaoConfig for each DAO class and gives each the same identity scope type. It then creates the
 * DAOs with this session as their owner and registers each one under its entity class. The
 * session's generic entity calls can then find the right DAO, and the getters return the same two
 * instances for the whole life of the session.
 */
package DBCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.NewsBean;

/**
 * The DAOs of one open database: MEMBER_BEAN and NEWS_BEAN.
 */
public class DaoSession extends AbstractDaoSession {

    private final MemberBeanDao memberBeanDao;
    private final NewsBeanDao newsBeanDao;

    public DaoSession(Database db, IdentityScopeType type) {
        super(db);
        DaoConfig memberBeanDaoConfig = new DaoConfig(db, MemberBeanDao.class);
        // Gives this table its own identity cache. The config must be set up before the DAO is
        // built from it, because the DAO takes its scope from the config.
        memberBeanDaoConfig.initIdentityScope(type);
        DaoConfig newsBeanDaoConfig = new DaoConfig(db, NewsBeanDao.class);
        newsBeanDaoConfig.initIdentityScope(type);

        memberBeanDao = new MemberBeanDao(memberBeanDaoConfig, this);
        newsBeanDao = new NewsBeanDao(newsBeanDaoConfig, this);

        // Maps the entity class to its DAO, so AbstractDaoSession's insert, load and delete calls
        // by entity object can pick the matching DAO.
        registerDao(MemberBean.class, memberBeanDao);
        registerDao(NewsBean.class, newsBeanDao);
    }

    public MemberBeanDao getMemberBeanDao() {
        return memberBeanDao;
    }

    public NewsBeanDao getNewsBeanDao() {
        return newsBeanDao;
    }
}
