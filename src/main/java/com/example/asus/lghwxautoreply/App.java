/*
 * Application setup that first runs the LghApp base setup, then requests a garbage collection,
 * installs two Logger adapters, runs AppSetup.init, and finally starts Bugly. Logging is
 * configured before AppSetup and Bugly so Logger calls made later in startup reach both adapters.
 */
package com.example.asus.lghwxautoreply;

import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.lghdialog.LghApp;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import unnamed.AppSetup;

public class App extends LghApp
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        System.gc();
        initLogger();
        AppSetup.init();
        initBugly();
    }

    private void initLogger()
    {
        // methodCount 0 and showThreadInfo false print each message under the tag without stack or
        // thread lines.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("aaaaa")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        // Logs go to logcat through the first adapter and to a file on storage through this one.
        Logger.addLogAdapter(new DiskLogAdapter());
    }

    private void initBugly()
    {
        // The Beta flags are set before Bugly.init so they apply to that initialization, and
        // upgrade prompts may show on MainActivity.
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Bugly.init(appContext, "YOUR_BUGLY_APP_ID", true);
    }
}
