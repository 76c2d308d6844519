package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import DBCache.MemberBeanDao;
import DBCache.NewsBeanDao;

/**
 * Holds the app's one SQLite open helper. It is null until init runs (AppSetup.init, at start);
 * the helper creates the MEMBER_BEAN and NEWS_BEAN tables on first open.
 */
public class DbHelper {
    private static final String DB_NAME = "lgh_wx_cache.db";
    private static final int DB_VERSION = 1;
    private static final DbHelper instance = new DbHelper();

    private SQLiteOpenHelper openHelper;

    public static DbHelper getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (openHelper == null) {
            openHelper = new OpenHelper(context.getApplicationContext());
        }
    }

    public SQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Database database = new StandardDatabase(db);
            MemberBeanDao.createTable(database, false);
            NewsBeanDao.createTable(database, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both tables are caches, so an upgrade starts them afresh.
            Database database = new StandardDatabase(db);
            MemberBeanDao.dropTable(database, true);
            NewsBeanDao.dropTable(database, true);
            onCreate(db);
        }
    }
}
