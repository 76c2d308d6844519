package unnamed;

import com.example.asus.lghwxautoreply.bean.NewsBean;

import java.util.List;

import org.greenrobot.greendao.Property;

import DBCache.NewsBeanDao;

/**
 * Reads the stored news (NEWS_BEAN), newest first. mode 0 works on the writable database, 1 on the
 * readable one.
 */
public class NewsLoader extends BaseCacheDao<NewsBean, Long, NewsBeanDao> {
    private final int mode;

    private NewsLoader(int mode) {
        this.mode = mode;
    }

    public static NewsLoader load(int mode) {
        return new NewsLoader(mode);
    }

    public List<NewsBean> execute() {
        return queryRecent();
    }

    @Override
    protected Property orderProperty() {
        return NewsBeanDao.Properties.Id;
    }

    @Override
    protected NewsBeanDao getRecentDao() {
        return getEntityDao();
    }

    @Override
    protected NewsBeanDao getEntityDao() {
        return (mode == 1 ? getReadableDb() : getWritableDb()).getNewsBeanDao();
    }
}
