/*
 * Wraps an open Android SQLiteDatabase once in greenDAO's StandardDatabase. Every session that
 * create returns is new and shares that one wrapped database.
 */
package DBCache;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Makes a DaoSession over an open SQLite database; the tables themselves are created by
 * unnamed.DbHelper.
 */
public class Factory {
    private final Database db;

    public Factory(SQLiteDatabase db) {
        this.db = new StandardDatabase(db);
    }

    public DaoSession create() {
        // With Session scope, loading the same row key twice within one session gives back the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session);
    }
}
