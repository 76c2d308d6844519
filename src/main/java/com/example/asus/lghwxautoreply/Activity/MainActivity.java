/*
 * Main screen that creates one auto-reply instance, shows its log list and QR code image, and
 * reacts to server status events delivered through EventBus. onCreate runs in a fixed order:
 * register for events, ask for storage permissions, create the instance, build the views, then
 * start keep-alive and a server check. An "ok" server event reloads the instance. The instance
 * reports back through a listener that opens or closes the loading dialog, refreshes and scrolls
 * the log list, and offers a refetch dialog. onDestroy unregisters from EventBus, marks the
 * model's sync as stopped and releases the instance.
 */
package com.example.asus.lghwxautoreply.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.asus.lghwxautoreply.App;
import com.example.asus.lghwxautoreply.Core.InstanceRegistry;
import com.example.asus.lghwxautoreply.Core.WxAutoReplyInstance;
import com.example.asus.lghwxautoreply.Events.ServerEvent;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.bean.LogBean;
import com.example.lghdialog.LghApp;
import com.example.lghdialog.utils.LoadingDialog;
import com.example.lghdialog.utils.LogUtils;
import com.example.lghdialog.utils.ListDialogUtils;
import com.example.lghdialog.views.BaseRecyclerAdapter;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AutoReplyUi;
import unnamed.ClientUtils;
import unnamed.UserManager;

public class MainActivity extends BaseMainActivity
{
    /**
     * Created once in initViews. The listener null-checks it because the instance is created
     * before the views exist.
     */
    private LoadingDialog loadingDialog;
    /**
     * Given to the instance through getImageView, and read by the save and share buttons.
     */
    private ImageView qrCodeImage;

    /**
     * Assigned in initReplyInstance, registered with InstanceRegistry, and set to null in
     * onDestroy after release.
     */
    private WxAutoReplyInstance replyInstance;
    /**
     * Built over replyInstance.logs, so a change to that list shows after notifyDataSetChanged in
     * showMessage.
     */
    private BaseRecyclerAdapter<LogBean> adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The guard matters because EventBus throws if the same subscriber registers twice.
        registerEventBus();
        // Runs before the instance and views are built, so the permission dialog can appear while
        // the rest of the screen is still being set up.
        requestStoragePermissions();
        initReplyInstance();
        initViews();
        AutoReplyUi.startKeepAlive(this);

        UserManager.getInstance().checkServer();
        LogUtils.printFormatted("app_destroy_log", "main call create");
    }

    private void registerEventBus()
    {
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    private void requestStoragePermissions()
    {
        // Runtime permission requests exist only from API 23. On older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            List<String> mPermissionList = new ArrayList<>();
            // Only permissions not yet granted are collected. If just READ is missing, the request
            // array holds that one entry, and if both are granted no request is made.
            for (String permission : permissions)
            {
                if (ActivityCompat.checkSelfPermission(LghApp.appContext, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    mPermissionList.add(permission);
                }
            }
            if (mPermissionList.size() > 0)
            {
                // Request code 1 identifies this request in any permission result callback.
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
            }
        }
    }

    private void initReplyInstance()
    {
        // The callbacks below use adapter, recyclerView and qrCodeImage, which are assigned only
        // in initViews. They therefore depend on initViews having run before the instance calls
        // back.
        replyInstance = WxAutoReplyInstance.create(new WxAutoReplyInstance.ViewListener()
                {
                    @Override
                    public void showLoading()
                    {
                        if (loadingDialog != null)
                        {
                            loadingDialog.showDialog();
                        }
                    }

                    @Override
                    public void showQrCode()
                    {
                        if (loadingDialog != null)
                        {
                            loadingDialog.closeDialog();
                        }
                    }

                    @Override
                    public void showMessage(String content)
                    {
                        adapter.notifyDataSetChanged();
                        // Scrolls to the last log entry. With 5 logs the target position is 4.
                        recyclerView.smoothScrollToPosition(replyInstance.logs.size() - 1);
                        // A logged message containing the re-fetch phrase also opens the confirm
                        // dialog that offers a reload.
                        if (content.contains("重新获取"))
                        {
                            showRefetchDialog();
                        }
                    }

                    @Override
                    public void showToast(String toastContent)
                    {
                        AutoReplyUi.showWeChatRestriction(MainActivity.this, toastContent);
                    }

                    @Override
                    public ImageView getImageView()
                    {
                        return qrCodeImage;
                    }
                }
        );
        InstanceRegistry.register(replyInstance);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the UI thread, so the dialogs and finish() below
     * run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServerEvent serverEvent)
    {
        // The content is trimmed before matching, so surrounding spaces or newlines still hit a
        // case. Any other value falls through to the default toast.
        switch (serverEvent.getContent().trim())
        {
            case "ok":
            {
                ClientUtils.log("连接成功");
                // serverAvailable gates the recreate button in onViewClicked. It is set here
                // before the reload that onConnected starts.
                AutoReplyUi.serverAvailable = true;

                onConnected();
                break;
            }
            case "no":
            {
                AutoReplyUi.serverAvailable = false;
                AutoReplyUi.showServiceClosing(MainActivity.this);

                break;
            }
            case "die":
            {
                // Closes this screen without the exit dialog. The overridden finish logs, and
                // onDestroy later releases the instance.
                MainActivity.this.finish();
                break;
            }
            case "failed":
            {
                AutoReplyUi.showNetworkRetry(MainActivity.this);
                break;
            }
            default:
            {
                ClientUtils.showToast("unknow");
                break;
            }
        }
    }

    private void showRefetchDialog()
    {
        ListDialogUtils.showConfirmDialog(this, "请点击重新获取二维码", new ListDialogUtils.ConfirmListener()
                {
                    @Override
                    public void onConfirm(AlertDialog dialog, View v, String... inputResults)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        ClientUtils.showToast("正在自动帮您获取二维码...");
                        // Same reload as the recreate button, but it skips the serverAvailable
                        // check.
                        replyInstance.reload();

                    }
                    @Override
                    public void onCancel()
                    {
                    }
                }
        );
    }

    private void initAdapter()
    {
        // Each row binds the time and content of one LogBean from the instance's log list into
        // log_bean_item.
        adapter = new BaseRecyclerAdapter<LogBean>(replyInstance.logs)
        {
            @Override
            protected int getLayoutId()
            {
                return R.layout.log_bean_item;
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType)
            {
                return null;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, LogBean data, int position)
            {
                holder.getTextView(R.id.timeTv).setText(data.getTime());
                holder.getTextView(R.id.contentTv).setText(data.getContent());
            }
        };
    }

    private void initViews()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setTitle("正在获取...");
        }

        // findView returns a plain View, so each widget is cast to its concrete type here.
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        qrCodeImage = (ImageView) findView(R.id.QrCodeImage);

        // The adapter is created only after replyInstance exists, because it is built over
        // replyInstance.logs.
        initAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // One listener serves all seven buttons and dispatches by view id in onViewClicked.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                onViewClicked(v.getId());
            }
        };

        findView(R.id.usePage).setOnClickListener(listener);
        findView(R.id.about).setOnClickListener(listener);
        findView(R.id.recreate).setOnClickListener(listener);
        findView(R.id.saveQr).setOnClickListener(listener);
        findView(R.id.shareQr).setOnClickListener(listener);
        findView(R.id.setting).setOnClickListener(listener);
        findView(R.id.unread).setOnClickListener(listener);
    }

    private void onConnected()
    {
        // Called only for the "ok" server event, so the QR code is fetched automatically once the
        // server answers.
        replyInstance.reload();
    }

    private void onViewClicked(@IdRes int viewId)
    {
        switch (viewId)
        {

            case R.id.unread:
            {
                startActivity(new Intent(this, TipsActivity.class));
                break;
            }
            case R.id.usePage:
            {
                AutoReplyUi.openUsageGuide(this);
                break;
            }
            case R.id.setting:
            {
                AutoReplyUi.showSettingsMenu(this, "default");
                break;
            }
            case R.id.about:
            {
                AutoReplyUi.openAbout(this);
                break;
            }
            case R.id.recreate:
            {
                // While the server is marked unavailable, a long toast is shown and no reload is
                // attempted.
                if (!AutoReplyUi.serverAvailable)
                {
                    Toast.makeText(App.appContext, "服务器故障，无法获取二维码", Toast.LENGTH_LONG).show();
                    break;
                }

                replyInstance.reload();
                break;
            }
            case R.id.saveQr:
            {
                // The image is saved only when the instance's loggedIn flag is true. Otherwise a
                // toast asks the user to fetch first.
                if (!replyInstance.loggedIn)
                {
                    ClientUtils.showToast("请先获取,再保存");
                    break;
                }

                ClientUtils.saveImage(qrCodeImage);
                // The save is also recorded in the instance's log list.
                replyInstance.appendLog("保存二维码成功");
                break;
            }
            case R.id.shareQr:
            {
                AutoReplyUi.shareQrCode(qrCodeImage);

                break;
            }
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only delegates to the base class. No request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private View findView(int id)
    {
        return findViewById(id);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Logged after super.finish, so the line marks the point where finishing has been
        // requested.
        LogUtils.printFormatted("app_destroy_log", "main call finish");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Matches the registration in onCreate, which always runs before destroy.
        EventBus.getDefault().unregister(this);
        if (replyInstance != null)
        {
            // The stop flag is written on the model before release() is called on the instance.
            replyInstance.getModel().syncStopped = true;
            replyInstance.release();
        }

        // Cleared even when it was already null, so the activity drops its reference to the
        // released instance.
        replyInstance = null;
        LogUtils.printFormatted("app_destroy_log", "main call destroy");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {

        if (menu != null)
        {
            // Titles are recomputed from the instance tag each time the menu opens, so a toggle
            // made through an item shows its new state on the next open.
            menu.findItem(R.id.action_settings).setTitle(AutoReplyUi.describeAutoReply(replyInstance.getTag()));
            menu.findItem(R.id.allow_publish).setTitle(AutoReplyUi.describeOfficialReply(replyInstance.getTag()));
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {

            case R.id.action_settings:
            {
                // Only the state is toggled here. The title updates the next time onMenuOpened
                // runs.
                AutoReplyUi.toggleAutoReply(replyInstance.getTag());
                break;
            }
            case R.id.allow_publish:
            {
                AutoReplyUi.toggleOfficialReply(replyInstance.getTag());
                break;
            }
            case R.id.action_update:
            {
                Beta.checkUpgrade();
                break;
            }
            case R.id.action_feedback:
            {
                // Feedback goes through UserManager.ensureRegistered with this activity as the
                // context.
                UserManager.getInstance().ensureRegistered(this);
                break;
            }
            default:
                break;
        }

        // Handled items still return the base class result rather than true.
        return super.onOptionsItemSelected(item);
    }
}
