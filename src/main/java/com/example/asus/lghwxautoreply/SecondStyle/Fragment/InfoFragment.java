/*
 * Shows one user's auto-reply session: its QR code image, a scrolling log list, and buttons to
 * reload, save or share the QR code and open settings. newInstance puts the user in a static field
 * that every InfoFragment reads. loadData and onVisibilityChanged both get that user's
 * WxAutoReplyInstance from InstanceRegistry, or create and register one whose ViewListener drives
 * the loading dialog, log list and QR image. Views are built once in initViews; each later reshow
 * swaps in the instance's logs and stored bitmap, and asks for a QR code again while the session
 * is not logged in.
 */
package com.example.asus.lghwxautoreply.SecondStyle.Fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.asus.lghwxautoreply.App;
import com.example.asus.lghwxautoreply.Core.InstanceRegistry;
import com.example.asus.lghwxautoreply.Core.WxAutoReplyInstance;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.bean.LogBean;
import com.example.lghdialog.fragment.LghBaseFragment;
import com.example.lghdialog.utils.ListDialogUtils;
import com.example.lghdialog.utils.LoadingDialog;
import com.example.lghdialog.utils.LogUtils;
import com.example.lghdialog.views.BaseRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;

import unnamed.ClientUtils;
import unnamed.AutoReplyUi;

public class InfoFragment extends LghBaseFragment {
    /**
     * Shared by all InfoFragments; each newInstance call overwrites it, so a fragment always shows
     * the user from the latest call.
     */
    public static String currentUser = "";
    /**
     * The session for currentUser, looked up again on each load and each reshow; its logs feed the
     * list adapter.
     */
    private WxAutoReplyInstance replyInstance;
    private ImageView qrCodeImage;
    private LoadingDialog loadingDialog;
    private RecyclerView logRecyclerView;
    private View.OnClickListener clickListener;
    private BaseRecyclerAdapter<LogBean> logAdapter;

    public static InfoFragment newInstance(String user) {
        currentUser = user;
        return new InfoFragment();
    }

    @Override
    protected String getFragmentName() {
        return "InfoFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.info_fragment_layout;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected synchronized void loadData() {
        // Only null is rejected here; a null user shows a toast before any instance or view is set
        // up.
        if (currentUser == null) {
            Toast.makeText(App.appContext, "请新选择", Toast.LENGTH_SHORT).show();
            return;
        }
        // The instance must exist before initViews, because the adapter is built on
        // replyInstance.logs and requestQrCode calls into the instance.
        loadReplyInstance(currentUser);
        initViews(currentUser);
        requestQrCode();
    }

    @Override
    protected boolean isLoadable() {
        return true;
    }

    // Reuses the registered instance for this user, or creates and registers a new one
    private void loadReplyInstance(String user) {
        replyInstance = InstanceRegistry.find(user);
        if (replyInstance == null) {
            // The callbacks close over this fragment's fields, and the null checks on
            // loadingDialog cover calls made before initViews has built the dialog.
            replyInstance = new WxAutoReplyInstance(user, new WxAutoReplyInstance.ViewListener() {
                @Override
                public void showLoading() {
                    if (loadingDialog != null) {
                        loadingDialog.showDialog();
                    }
                }

                @Override
                public void showQrCode() {
                    if (loadingDialog != null) {
                        loadingDialog.closeDialog();
                    }
                }

                @Override
                public void showMessage(String msg) {
                    // Redraws the log list and, once there are two or more entries, scrolls to the
                    // last one; with 5 entries it scrolls to position 4.
                    logAdapter.notifyDataSetChanged();
                    if (replyInstance.logs.size() > 1) {
                        logRecyclerView.smoothScrollToPosition(replyInstance.logs.size() - 1);
                    }
                    // A message asking to fetch again opens a dialog that offers to reload the QR
                    // code.
                    if (msg.contains("重新获取")) {
                        showRefreshQrDialog();
                    }
                }

                @Override
                public void showToast(String msg) {
                    AutoReplyUi.showWeChatRestriction(getActivity(), msg);
                }

                @Override
                public ImageView getImageView() {
                    // Returns null until initViews has found the image view.
                    LogUtils.printMessage(replyInstance.getTag() + " ===> needUpdateData ===> showBitmap ===> setQrCodeIv");
                    return qrCodeImage;
                }
            });
            InstanceRegistry.register(replyInstance);
        }
    }

    private void showRefreshQrDialog() {
        // Confirming dismisses the dialog, shows a toast and reloads the session; cancelling does
        // nothing.
        ListDialogUtils.showConfirmDialog(getActivity(), "请点击重新获取二维码", new ListDialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(AlertDialog alertDialog, View view, String... content) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                ClientUtils.showToast("正在自动帮您获取二维码...");
                replyInstance.reload();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initLogAdapter() {
        // Each row binds a LogBean's time and content to the two text views of log_bean_item.
        logAdapter = new BaseRecyclerAdapter<LogBean>(replyInstance.logs) {
            @Override
            protected int getLayoutId() {
                return R.layout.log_bean_item;
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, LogBean bean, int position) {
                holder.getTextView(R.id.timeTv).setText(bean.getTime());
                holder.getTextView(R.id.contentTv).setText(bean.getContent());
            }
        };
    }

    // Returns true only on the first call, when the click listeners get set up
    private boolean initViews(String user) {
        // Each view field is filled only while it is null, so repeat calls only refresh the user
        // name.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setTitle("正在获取...");
        }

        ((TextView) findView(R.id.user_name)).setText("当前用户： " + user);
        if (logRecyclerView == null) {
            logRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        }

        if (qrCodeImage == null) {
            qrCodeImage = (ImageView) findView(R.id.QrCodeImage);
        }
        // The adapter is created and attached once, after the list view has been found.
        if (logAdapter == null) {
            initLogAdapter();
            logRecyclerView.setAdapter(logAdapter);
            logRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // clickListener serves as the first-call flag: the four buttons are wired once, and the
        // true result tells onVisibilityChanged that the views were just built from the current
        // instance.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClick(v.getId());
                }
            };
            findView(R.id.recreate).setOnClickListener(clickListener);
            findView(R.id.saveQr).setOnClickListener(clickListener);
            findView(R.id.shareQr).setOnClickListener(clickListener);
            findView(R.id.setting).setOnClickListener(clickListener);
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding passes false; showing again reloads the instance for currentUser, which may have
        // changed since this fragment was created.
        onVisibilityChanged(!hidden);
    }

    synchronized public void onVisibilityChanged(boolean visible) {
        if (visible) {
            LogUtils.printMessage(getTag() + "_显示");
            loadReplyInstance(currentUser);
            // On the first build there is no older data to replace, so it returns without
            // requesting a QR code.
            if (initViews(currentUser)) {
                return;
            }

            // Views already exist: swap in the current instance's logs and QR code
            LogUtils.printMessage(getTag() + "_替换数据");
            // Pointing dataList at the current instance's logs is what switches the list from the
            // previous user's entries to this one's.
            logAdapter.dataList = replyInstance.logs;
            logAdapter.notifyDataSetChanged();
            if (replyInstance.logs.size() > 1) {
                logRecyclerView.smoothScrollToPosition(replyInstance.logs.size() - 1);
            }

            // Clearing first stops the previous user's QR image from staying on screen when this
            // instance has no bitmap yet.
            qrCodeImage.setImageDrawable(null);
            Bitmap bitmap = replyInstance.getQrBitmap();
            if (bitmap != null) {
                LogUtils.printMessage(replyInstance.getTag() + " ===> needUpdateData ===> showBitmap ===> " + bitmap.toString());
                qrCodeImage.setImageBitmap(bitmap);
            }

            // A session that is not logged in asks for a QR code; a logged-in one keeps the image
            // set above.
            if (!replyInstance.loggedIn) {
                requestQrCode();
            }
        } else {
            LogUtils.printMessage(getTag() + "_隐藏");
        }
    }

    private void requestQrCode() {
        replyInstance.loadQrCode(false);
    }

    private void onViewClick(@IdRes int id) {
        // recreate reloads the session, and setting opens the menu for the instance's tag.
        switch (id) {
            case R.id.setting:
                AutoReplyUi.showSettingsMenu(getActivity(), replyInstance.getTag());
                break;
            case R.id.recreate:
                replyInstance.reload();
                break;
            case R.id.saveQr:
                // Saving is refused with a toast until the instance reports loggedIn; after a
                // save, an entry is added to the session log.
                if (!replyInstance.loggedIn) {
                    ClientUtils.showToast("请先获取,再保存");
                    return;
                }
                ClientUtils.saveImage(qrCodeImage);
                replyInstance.appendLog("保存二维码成功");
                break;
            case R.id.shareQr:
                AutoReplyUi.shareQrCode(qrCodeImage);
                break;

        }
    }

    public void release() {
        // Safe to run when the instance is already null; syncStopped is set on the model before
        // the instance is released, and then the reference is dropped.
        EventBus.getDefault().unregister(this);
        if (replyInstance != null) {
            replyInstance.getModel().syncStopped = true;
            replyInstance.release();
        }
        replyInstance = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is released after the base class teardown has run.
        release();
    }
}
