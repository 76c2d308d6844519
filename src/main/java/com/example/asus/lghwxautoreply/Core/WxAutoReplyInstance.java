/*
 * Runs one QR-code login session for a tag. Building an instance creates a WechatBot and an
 * AutoReplyHandler and subscribes the instance to the default EventBus. loadQrCode asks the bot
 * for a uuid, and the result comes back as events. QrCodeEvent, ScanCodeEvent and MsgNotifyEvent
 * are handled on the main thread and dropped unless their tag equals this instance's tag. Success
 * loads the QR image through Glide and starts login; scan states are written to the log, and
 * LoginSuccess asks for the session. release drops the handler and the bot and unsubscribes, so
 * the instance stops receiving events.
 */
package com.example.asus.lghwxautoreply.Core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.example.asus.lghwxautoreply.Events.BaseEvent;
import com.example.asus.lghwxautoreply.Events.MsgNotifyEvent;
import com.example.asus.lghwxautoreply.Events.QrCodeEvent;
import com.example.asus.lghwxautoreply.Events.ScanCodeEvent;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.SecondStyle.ImageTarget;
import com.example.asus.lghwxautoreply.bean.LogBean;
import com.example.asus.lghwxautoreply.bean.SettingBean;
import com.example.lghdialog.LghApp;
import com.example.lghdialog.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiCallback;
import unnamed.AutoReplyHandler;
import unnamed.AutoReplyUi;
import unnamed.ClientUtils;
import unnamed.WechatBot;

public class WxAutoReplyInstance {
    private String tag = "default";
    private WechatBot qrModel;
    private ApiCallback handler;
    private Bitmap qrBitmap;
    /**
     * Each appendLog call adds one entry here and also shows the message on the view.
     */
    public List<LogBean> logs = new ArrayList<>(10);
    private ViewListener view;
    /**
     * True from the moment loadQrCode starts a fetch until a matching QrFailed or QrSuccess event
     * arrives.
     */
    private boolean loading = false;
    /**
     * Set once the QR code has been fetched successfully, not when the user confirms login.
     */
    public boolean loggedIn = false;


    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    private WxAutoReplyInstance(ViewListener view) {
        // Field initializers run before this body, so the bot is always built with the tag
        // "default".
        qrModel = new WechatBot(tag);
        handler = new AutoReplyHandler(qrModel);
        this.view = view;
        registerEventBus();
    }

    public static WxAutoReplyInstance create(ViewListener v) {
        return new WxAutoReplyInstance(v);
    }


    /**
     * The bot gets the caller's tag, so only events carrying that same tag reach this instance.
     */
    public WxAutoReplyInstance(String tag, ViewListener v) {
        qrModel = new WechatBot(tag);
        handler = new AutoReplyHandler(qrModel);
        this.view = v;
        this.tag = tag;
        registerEventBus();
    }

    private void registerEventBus() {
        // The check makes a repeat call a no-op, because EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public WechatBot getModel() {
        return qrModel;
    }

    private boolean matchesTag(BaseEvent event) {
        LogUtils.printMessage("接收到 eventTag ==> " + event.getTag() + "\n当前期待的 tag ===> " + this.tag);
        // The event's tag is the receiver of equals, so every event must carry a non-null tag.
        return event.getTag().equals(this.tag);
    }

    public void reload() {
        // Passing false means a server outage is reported with a toast instead of being ignored.
        loadQrCode(false);
    }


    public void loadQrCode(boolean newLogin) {
        // Until the server check said ok, no fetch happens; a new login exits silently, while a
        // reload shows the failure toast.
        if (!AutoReplyUi.serverAvailable) {
            if (!newLogin) {
                ClientUtils.showToast("服务器故障，无法获取二维码");
            }
            return;
        }

        // Blocks overlapping fetches. Only a QrFailed or QrSuccess QrCodeEvent for this tag clears
        // the flag.
        if (loading) {
            ClientUtils.showToast("正在获取....");
            return;
        }
        LogUtils.printMessage("获取二维码...");
        view.showLoading();
        // Resets the bot's retry counter so each new fetch starts from zero.
        qrModel.retryCount = 0;
        loading = true;
        qrModel.fetchUuid();
    }



    public interface ViewListener {
        void showLoading();

        void showMessage(String message);

        ImageView getImageView();

        void showQrCode();

        void showToast(String msg);
    }

    public void appendLog(String message) {
        // The pattern has a leading space, so 14:05:09 is stored as " 14:05:09".
        SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm:ss");
        String date = sdf.format(System.currentTimeMillis());
        LogBean log = new LogBean();
        log.setTime(date);
        log.setContent(message);
        logs.add(log);
        view.showMessage(message);
    }

    private void loadImage(final ImageView img) {
        if (qrModel != null) {
            // The URL is built from the bot's uuid at call time, and the millisecond suffix makes
            // each request URL unique.
            String qrCodeUrl = "https://login.weixin.qq.com/qrcode/" + qrModel.uuid + "?t=webwx&_=" + System.currentTimeMillis();
            LogUtils.printMessage("准备加载 图片"+qrCodeUrl);
            Glide.with(LghApp.appContext)
                    .load(qrCodeUrl)
                    .asBitmap()
                    .override(400, 400)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ic_lgh_launcher)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            LogUtils.printMessage("加载图片异常");
                            if (e != null) {
                                LogUtils.printMessage(e.toString());
                            }
                            // Returning false lets Glide carry on with its normal handling of the
                            // target, in both this method and onResourceReady.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            LogUtils.printMessage("listen onResourceReady");
                            return false;
                        }
                    }).into(new ImageTarget(img) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    if (bitmap != null) {
                        LogUtils.printMessage("resource ===> " + bitmap.toString());
                        // getQrBitmap returns the last image that loaded and stays null until the
                        // first load succeeds.
                        qrBitmap = bitmap;
                        img.setImageBitmap(bitmap);
                    } else {
                        LogUtils.printMessage("图片资源为空");
                    }

                }
            });
        }
    }


    // 只处理标记与本实例一致的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QrCodeEvent event) {
        LogUtils.printInt(event.type);
        if (!matchesTag(event)) {
            return;
        }
        // The QR area is shown for every matching event, failure included.
        view.showQrCode();
        LogUtils.printInt(event.type);
        switch (event.type) {
            case QrCodeEvent.QrFailed:
                loading = false;
                ClientUtils.showToast("获取验证码失败，请保证您的网络连接正常，再重试");
                appendLog("获取验证码失败，请尝试点击重新获取");
                break;
            case QrCodeEvent.QrSuccess:
                loading = false;
                // Uses whatever uuid the bot holds now, so the fetch must have stored it before
                // this event arrived.
                loadImage(view.getImageView());
                loggedIn = true;
                ClientUtils.showToast("获取验证码成功");
                appendLog("获取二维码成功，请进行扫描");
                // The bot is marked ready before login polling starts.
                qrModel.qrReady = true;
                qrModel.startLogin("1");
                break;
            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MsgNotifyEvent event) {
        if (!matchesTag(event)) {
            return;
        }
        // Messages of type 99 go to a toast and skip the log; all other types are logged.
        if (event.type == 99) {
            view.showToast(event.getContent());
        } else {
            appendLog(event.getContent());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ScanCodeEvent event) {
        if (!matchesTag(event)) {
            return;
        }
        switch (event.type) {
            case ScanCodeEvent.ScanTimeOut:
                appendLog("确认登录超时，请重新获取....");
                break;
            case ScanCodeEvent.ScanFailed:
                appendLog("获取扫描状态失败！");
                break;
            case ScanCodeEvent.WaitToScan:
                appendLog("正在等待您扫描二维码....");
                break;
            case ScanCodeEvent.ScanSuccess:
                appendLog("扫描成功，请确认登录....");
                break;
            case ScanCodeEvent.LoginSuccess:
                appendLog("您已确认登录！");
                // The reply filter is set up before the session is fetched.
                SettingBean.initUserReplyFilter();

                qrModel.fetchSession();
                break;
            default:
                break;
        }
    }

    /**
     * 释放资源，停止请求处理，取消EventBus注册
     */
    public void release() {
        // Only an AutoReplyHandler is unregistered; any other ApiCallback is simply dropped.
        if (handler != null) {
            if (handler instanceof AutoReplyHandler) {
                ((AutoReplyHandler) handler).unregister();
            }
        }
        handler = null;

        // From this point getModel returns null.
        if (qrModel != null) {
            qrModel = null;
        }
        EventBus.getDefault().unregister(this);
    }

    public String getTag() {
        return tag;
    }
}
