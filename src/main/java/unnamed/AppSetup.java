package unnamed;

import com.example.lghdialog.LghApp;

/**
 * What App needs before Bugly starts: the database.
 */
public class AppSetup {

    public static void init() {
        DbHelper.getInstance().init(LghApp.appContext);
    }
}
