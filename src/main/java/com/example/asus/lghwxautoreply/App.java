package com.example.asus.lghwxautoreply;

import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.lghdialog.LghApp;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import unnamed.AppSetup;
import unnamed.Bootstrap;
import unnamed.ConfigBuilder;
import unnamed.ConfigModule;
import unnamed.DefaultModule;

public class App extends LghApp
{
    @Override
    public void onCreate()
    {
        // super.onCreate runs first so that appContext, inherited from LghApp and read by
        // initBugly, is set up.
        super.onCreate();
        System.gc();
        initLogger();
        AppSetup.init();
        initBugly();
    }

    private void initLogger()
    {
        // The logger modules are installed before AppSetup and Bugly start.
        ConfigBuilder builder = ConfigBuilder.builder()
                .setDebug(false)
                .setLevel(0)
                .setRetry(7)
                .setName("aaaaa")
                .build();
        Bootstrap.install(new ConfigModule(builder));
        Bootstrap.install(new DefaultModule());
    }

    private void initBugly()
    {
        // The Beta options are set before Bugly.init so that init picks them up.
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        // Upgrade dialogs are shown only while MainActivity is in front.
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Bugly.init(appContext, "YOUR_BUGLY_APP_ID", true);
    }
}
