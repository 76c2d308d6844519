/*
 * Backs greenDAO cache DAOs: each session call builds a fresh DBCache session from DbHelper's open
 * helper, inserts go to the subclass's entity DAO, and recent reads come from its recent DAO.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import com.example.lghdialog.utils.TagLogger;

public abstract class BaseCacheDao<K,J,T extends AbstractDao<K,J>> {
    private TagLogger logger = TagLogger.getInstance(BaseCacheDao.class);
    private DbHelper dbHelper = DbHelper.getInstance();

    /**
     * Must run before any database is opened, so DbHelper needs its open helper set first.
     */
    private void checkHelper(){
        if (dbHelper.getOpenHelper()==null) {
            throw new NullPointerException("openHelper is null!");
        }
    }

    protected DBCache.DaoSession getReadableDb(){
        checkHelper();
        SQLiteDatabase db = dbHelper.getOpenHelper().getReadableDatabase();
        return  new DBCache.Factory(db).create();
    }

    protected DBCache.DaoSession getWritableDb(){
        checkHelper();
        SQLiteDatabase db = dbHelper.getOpenHelper().getWritableDatabase();
        return  new DBCache.Factory(db).create();
    }


    public void insertAll(List<K> kObj) {
        // An empty list is only logged; a null list throws here.
        if (kObj.size() <= 0) {
            logger.debug("本地数据库插入用户信息失败，条数是 0 ");
            return;
        }
        // Rows with matching keys are replaced, all in one transaction.
        getEntityDao().insertOrReplaceInTx(kObj);
    }

    public List<K> queryRecent() {
        // Returns at most 80 rows, highest orderProperty value first.
        return getRecentDao().queryBuilder()
                .orderDesc(orderProperty())
                .limit(80).list();
    }
    protected abstract Property orderProperty();

    protected abstract T getRecentDao() ;

    protected abstract T getEntityDao() ;
}
