/*
 * Main screen: a drawer activity that hosts a home fragment and a single info fragment shared by
 * every added account. onCreate subscribes it to EventBus before the server check starts, so
 * ServerEvent replies reach onEventMainThread on the main thread. Accounts are added through the
 * floating button's dialog. Each one becomes a drawer item whose id comes from menuIds and whose
 * title is the account name, and selecting that item passes the title back to showFragment.
 * showFragment keeps currentFragment and the static InfoFragment.currentUser in step, hiding,
 * adding or refreshing fragments as needed.
 */
package com.example.asus.lghwxautoreply.SecondStyle;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.example.asus.lghwxautoreply.Activity.BaseMainActivity;
import com.example.asus.lghwxautoreply.App;
import com.example.asus.lghwxautoreply.Core.InstanceRegistry;
import com.example.asus.lghwxautoreply.Events.ServerEvent;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.SecondStyle.Fragment.HomeFragment;
import com.example.asus.lghwxautoreply.SecondStyle.Fragment.InfoFragment;
import com.example.lghdialog.LghApp;
import com.example.lghdialog.utils.LogUtils;
import com.example.lghdialog.utils.ListDialogUtils;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ClientUtils;
import unnamed.AutoReplyUi;
import unnamed.UserManager;

public class Main3Activity extends BaseMainActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Fragment now visible in the container, or null before the first showFragment; showFragment
     * hides it before showing another one.
     */
    private Fragment currentFragment;
    private HomeFragment homeFragment;
    private InfoFragment infoFragment;
    private NavigationView navigationView;
    private final long expiryTime = 1520752799;
    /**
     * Ids given to the added account items, in order of creation; the last id plus one is the next
     * id, and the list's size is the count shown in the list title.
     */
    private List<Integer> menuIds = new ArrayList<>(3);
    /**
     * Number of accounts added in this activity instance; the add-account option is refused once
     * this reaches 1.
     */
    private int accountCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        //这里注册EventBus
        registerEventBus();
        requestStoragePermissions();   // 请求存储权限
        AutoReplyUi.startKeepAlive(this);
        // The toolbar must exist before initDrawer, which wires the drawer toggle to it.
        initToolbar();
        initDrawer(toolbar);
        initFab();

        // Home fragment is shown first, under tag "0".
        showFragment(0, null);
        // Subscription happens above, so this activity already listens if the check results in a
        // ServerEvent.
        UserManager.getInstance().checkServer();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServerEvent serverEvent) {

        // Trimming lets a reply with surrounding whitespace or a trailing newline still match the
        // cases.
        String content = serverEvent.getContent().trim();
        switch (content) {
            case "ok":
                ClientUtils.log("连接成功");
                // AutoReplyUi.serverAvailable is a shared static flag: "ok" sets it and "no"
                // clears it.
                AutoReplyUi.serverAvailable = true;
                break;
            case "no":
                AutoReplyUi.serverAvailable = false;
                AutoReplyUi.showServiceClosing(this);
                break;
            case "die":
                LogUtils.printMessage("finish");
                // Closes this activity and leaves serverAvailable as it was.
                finish();
                break;
            case "failed":
                AutoReplyUi.showNetworkRetry(this);
                break;
            default:
                // Any other reply only shows a toast.
                ClientUtils.showToast("unknow");
                break;
        }
    }

    private void registerEventBus() {
        // EventBus throws if a subscriber registers twice, so registration is skipped when it is
        // already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void openNavigationDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
            // The list title is refreshed on each open; with two accounts added it reads the count
            // 2.
            navigationView.getMenu().findItem(R.id.nav_list).setTitle("回复列表" + "(" + menuIds.size() + "个)");
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initDrawer(Toolbar toolbar) {
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Sets the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        initHeader(headerView);
    }

    private void initFab() {
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMenuDialog();
            }
        });
    }

    private void showAddMenuDialog() {
        List<String> menu = new ArrayList<>();
        menu.add("打开侧栏界面");
        menu.add("多开一个账号");
        // Dialog positions follow this list order: 0 opens the drawer and 1 adds an account.
        String menuName[] = new String[menu.size()];
        menu.toArray(menuName);

        ListDialogUtils.showListDialog(this, menuName, new ListDialogUtils.ItemClickListener() {
            @Override
            public void onItemClick(AlertDialog dialog, View view, int position) {
                switch (position) {
                    case 0: openNavigationDrawer(); break;
                    case 1: {
                        // Only one extra account is allowed. Once accountCount is 1 the request is
                        // refused, and this branch dismisses the dialog itself because its return
                        // skips the dismissal at the end.
                        if (accountCount >= 1) {
                            ClientUtils.showToast(getString(R.string.have_no_permission));
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            return;
                        }
                        showAddAccountDialog();
                        break;
                    }
                }
                // Reached for position 0, for a successful position 1, and for any other position.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    private void showAddAccountDialog() {

        ListDialogUtils.showInputDialog(this, "请给该用户起个名称", null, 10, false, new ListDialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(AlertDialog dialog, View button, String... inputStrings) {
                // Only the first input field is used, as the account name.
                String currentAccount = inputStrings[0];
                if (currentAccount != null) {
                    //这里判断一下有没有重复
                    if (InstanceRegistry.find(currentAccount) != null) {
                        Toast.makeText(App.appContext, "名称：" + currentAccount + " " + "已存在，不能重复添加!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // New item id is one more than the last id handed out, or 0 for the first
                    // account; with menuIds [0, 1] the next id is 2. menuIds is only ever appended
                    // to, so ids are not reused.
                    int start = 0;
                    int index = menuIds.size() - 1;
                    if (index != -1) {
                        start = menuIds.get(index) + 1;
                    }
                    menuIds.add(start);
                    // The item joins the nav_list entry's group, and its title is the account name
                    // that onNavigationItemSelected later reads back.
                    navigationView.getMenu().add(navigationView.getMenu().findItem(R.id.nav_list).getGroupId(), start, 0, currentAccount).setIcon(R.drawable.ic_person_black_24dp);
                    //添加完毕就为其显示
                    showFragment(1, currentAccount);
                    // Counted only after the item and fragment are set up, so a refused duplicate
                    // name does not use up the one allowed account.
                    Main3Activity.this.accountCount++;
                }
            }

            @Override
            public void onCancel() {}
        });
    }

    private void initHeader(View headView) {

        // Tapping the header image or the title closes the drawer and returns to the home
        // fragment.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                showFragment(0, null);
            }
        };
        headView.findViewById(R.id.imageView).setOnClickListener(listener);
        headView.findViewById(R.id.title).setOnClickListener(listener);

    }

    /**
     * Switches the container to the home fragment (type 0) or to the info fragment for
     * currentAccount (type 1), using the type as the fragment tag. Example: with home showing and
     * the first account "A" picked, no "1" fragment exists yet, so infoFragment is created,
     * neither shortcut applies, and home is hidden while the info fragment is added.
     */
    private void showFragment(int type, String currentAccount) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment already added under this tag is reused, and creation below runs only when the
        // lookup finds nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(type + "");
        // True only when this call created the fragment instance.
        boolean needUpdateData = false;
        //创建
        if (fragment == null) {
            switch (type) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = HomeFragment.newInstance(new HomeFragment.MenuListener() {
                            @Override
                            public void openMenu() {
                                openNavigationDrawer();
                            }

                            @Override
                            public void addUser() {
                                showAddMenuDialog();
                            }
                        });
                        needUpdateData = true;
                    }
                    fragment = homeFragment;
                    break;
                case 1:
                    // One InfoFragment serves every account; it is created once, with the name of
                    // the first account shown.
                    if (infoFragment == null) {
                        infoFragment = InfoFragment.newInstance(currentAccount);
                        needUpdateData = true;
                    }
                    fragment = infoFragment;
                    break;
                default:
                    break;
            }
        }



        // These shortcuts apply only when an account is chosen while some fragment is already
        // showing.
        if (currentAccount  != null && currentFragment != null) {

            /**
             * 在点击item的时候因为这里每次都要判断所以就在这里返回了。
             */
            if (!needUpdateData && currentFragment instanceof InfoFragment) {
                // Choosing the account already shown in an existing InfoFragment does nothing;
                // picking "A" while "A" is shown returns here.
                if (currentAccount.equals(InfoFragment.currentUser)) {
                    LogUtils.printMessage("showFragment ===> 重复打开同一个 ");
                    return;
                }
            }

            // Moving from one account to another only sets the static InfoFragment.currentUser and
            // tells the same fragment it is visible again, with no transaction; "A" showing and
            // "B" picked ends here.
            if (currentFragment instanceof InfoFragment && fragment instanceof InfoFragment) {
                InfoFragment.currentUser = currentAccount;
                infoFragment.onVisibilityChanged(true);
                LogUtils.printMessage("showFragment ===> needUpdateData ");
                return;
            }
        }
        //每次更换显示之前隐藏上一个
        if (currentFragment != null) {
            // The hide is only queued, and it takes effect at the commit below.
            transaction.hide(currentFragment);
            LogUtils.printMessage("showFragment ===> hide ");
        }
        currentFragment = fragment;
        //如果当前fragment为空直接返回！
        if (currentFragment == null) {
            LogUtils.printMessage(" " + type + " fragment is null 不显示 ");
            return;
        }
        //判断当前fragment是否添加到activity中。
        if (!currentFragment.isAdded()) {
            //添加fragment到Activity中
            transaction.add(R.id.container, currentFragment, "" + type);
            LogUtils.printMessage("showFragment ===> add ");
        } else {
            transaction.show(currentFragment);
            LogUtils.printMessage("showFragment ===> show ");
        }
        transaction.commit();
    }

    private void requestStoragePermissions() {
        //版本兼容
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            List<String> needPers = new ArrayList<>();
            // Only permissions not yet granted are requested; when both are granted, no dialog
            // appears.
            for (String per: permissions) {
                if (ActivityCompat.checkSelfPermission(LghApp.appContext, per)
                        != PackageManager.PERMISSION_GRANTED) {
                    needPers.add(per);
                }
            }
            if (needPers.size() > 0) {
                String missing[] = new String[needPers.size()];
                needPers.toArray(missing);
                // Request code 1 marks this request in the permission result callback.
                ActivityCompat.requestPermissions(this, missing, 1);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main3, menu);
        // Returning false keeps the inflated options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        int groupId = item.getGroupId();
        switch (id) {
            case R.id.nav_list: {//点击这个什么都没有
                // Returning false leaves the list entry unselected and the drawer open.
                return false;
            }
            case R.id.nav_fresh: {
                // Checks for an app upgrade through Bugly, then returns before the drawer is
                // closed.
                Beta.checkUpgrade();
                return true;
            }
            case R.id.nav_feedback: {
                UserManager.getInstance().ensureRegistered(this);
                break;
            }
            default: {
                // Any other id belongs to an account item added in showAddAccountDialog, so its
                // title is the account name to show.
                showFragment(1, (String) item.getTitle());
                break;
            }
        }
        // Reached only for the feedback item and the account items.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
