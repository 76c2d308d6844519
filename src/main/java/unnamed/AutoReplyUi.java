/*
 * Shows menus and dialogs that read and change per-account auto-reply settings, and opens the help
 * pages, the group and user reply screens and the keep-alive service. Most settings live in a
 * PreferenceStore named by WxConfig.withPrefix(userName). The on/off switch for the same-user
 * limit and its count are kept by ReplyRepeatChecker instead. showSettingsMenu is the hub: it
 * builds its labels from the describe methods when it opens, then sends each tapped position to a
 * toggle, an input dialog or another screen. Each dialog writes its value back to the store inside
 * its confirm callback, so cancelling changes nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.example.asus.lghwxautoreply.Activity.SettingActivity;
import com.example.asus.lghwxautoreply.KeepLive.AppService;
import com.example.asus.lghwxautoreply.other.ReplyRepeatChecker;
import com.example.lghdialog.utils.ImageShareUtils;
import com.example.lghdialog.utils.ListDialogUtils;
import com.example.lghdialog.utils.PreferenceStore;
import com.example.lghdialog.webview.LghWebViewActivity;

import java.util.regex.Pattern;

/**
 * 自动回复相关的设置菜单、对话框与页面跳转。
 * 所有方法均为 public static，通过参数接收必要的上下文。
 */
public class AutoReplyUi {

    /**
     * Starts false; no method of this class reads or sets it, so any use of it happens elsewhere.
     */
    public static boolean serverAvailable = false;

    /** 跳转到“使用说明”WebView */
    public static void openUsageGuide(Activity activity) {
        // The title, url and errorUrl extras are handed to LghWebViewActivity; the remote path and
        // the asset both use the file name mark_1.html.
        Intent intent = new Intent(activity, LghWebViewActivity.class);
        intent.putExtra("title", "使用说明");
        intent.putExtra("url", WxConfig.pageServer2 + "/file/mark_1.html");
        intent.putExtra("errorUrl", "file:///android_asset/mark_1.html");
        activity.startActivity(intent);
    }

    /** 跳转到“关于我”WebView */
    public static void openAbout(Activity activity) {
        // Same pattern as openUsageGuide; only the title and the file name mark_2.html differ.
        Intent intent = new Intent(activity, LghWebViewActivity.class);
        intent.putExtra("title", "关于我");
        intent.putExtra("url", WxConfig.pageServer2 + "/file/mark_2.html");
        intent.putExtra("errorUrl", "file:///android_asset/mark_2.html");
        activity.startActivity(intent);
    }

    /** 返回“同一人回复限制”菜单项描述 */
    public static String describeSameUserLimit(String userName) {
        // Reads the switch where ReplyRepeatChecker keeps it: its store (userName) and its key.
        if (new PreferenceStore(userName).getBoolean(ReplyRepeatChecker.openCheckKey(userName))) {
            // The label names the action a tap will take, so it is the opposite of the current
            // state shown in brackets.
            return "关闭同一人回复限制(现已开启)";
        } else {
            return "开启同一人回复限制(现已关闭)";
        }
    }

    /** 返回“全局延时”菜单项描述（0 表示无延时） */
    public static String describeDelay(String userName) {
        // Example: a stored 10 gives "10秒" and 0 gives "无"; a negative value saved through
        // editGlobalDelay, such as -3, gives "-3秒".
        int delay = getDelaySeconds(userName);
        return delay == 0 ? "无" : delay + "秒";
    }

    /** 返回“自动回复”开关描述 */
    public static String describeAutoReply(String userName) {
        // The autoReply flag lives in the prefixed store, unlike the same-user limit switch, which
        // uses the plain userName store.
        if (new PreferenceStore(WxConfig.withPrefix(userName)).getBoolean(WxConfig.autoReplyKey(userName))) {
            return "点击关闭自动回复(现已开启)";
        } else {
            return "点击开启自动回复(现已关闭)";
        }
    }

    /** 返回“公众号回复”开关描述 */
    public static String describeOfficialReply(String userName) {
        // The stored flag means official-account replies are forbidden, so true maps to the "now
        // off" label.
        if (new PreferenceStore(WxConfig.withPrefix(userName)).getBoolean(WxConfig.forbidPublishUsersKey(userName))) {
            return "点击开启公众号回复(现已关闭)";
        } else {
            return "点击关闭公众号回复(现已开启)";
        }
    }

    /** 切换“自动回复”开关并提示 */
    public static void toggleAutoReply(String userName) {
        PreferenceStore store = new PreferenceStore(WxConfig.withPrefix(userName));
        // Read-then-write negation; the toast shows whatever the previous value was.
        boolean enabled = store.getBoolean(WxConfig.autoReplyKey(userName));
        store.putValue(WxConfig.autoReplyKey(userName), !enabled);
        ClientUtils.showToast("设置成功");
    }

    /** 切换“公众号回复”开关并提示 */
    public static void toggleOfficialReply(String userName) {
        PreferenceStore store = new PreferenceStore(WxConfig.withPrefix(userName));
        // Flipping the forbid flag from false to true turns official-account replies off.
        boolean enabled = store.getBoolean(WxConfig.forbidPublishUsersKey(userName));
        store.putValue(WxConfig.forbidPublishUsersKey(userName), !enabled);
        ClientUtils.showToast("设置成功");
    }

    /** 弹出“网络重试”确认框 */
    public static void showNetworkRetry(Activity activity) {
        ListDialogUtils.showConfirmDialog(activity, "请保证您的网络连接正常，然后点击确定重试", new ListDialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(AlertDialog dialog, View view, String... editTexts) {
                // Dismissal is skipped when no dialog object is passed; the other listeners follow
                // the same guard.
                if (dialog != null) {
                    dialog.dismiss();
                }
                ClientUtils.showToast("正在进行请求...");
                // The result of the server check is not handled here.
                UserManager.getInstance().checkServer();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** 弹出“服务关停”确认框 */
    public static void showServiceClosing(Activity activity) {
        ListDialogUtils.showConfirmDialog(activity, "因服务器费用问题，我将不再续费，本APP即将关停，请广而告之，感谢您一直的使用。", new ListDialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(AlertDialog dialog, View view, String... editTexts) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** 弹出“微信限制”提示框 */
    public static void showWeChatRestriction(Activity activity, String message) {
        // A null or empty message falls back to the built-in text; any other message replaces it.
        ListDialogUtils.showConfirmDialog(activity, "微信限制！", (message == null || message.equals("")) ? "注册时间还没达到半年，或者你的账号被微信限制，导致不能使用网页版协议！" : message,
                new ListDialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(AlertDialog dialog, View view, String... editTexts) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** 编辑“统一回复文本” */
    public static void editAutoReply(Activity activity, String userName) {
        // Any exception while building the store or the dialog is swallowed, so on failure nothing
        // is shown.
        try {
            final PreferenceStore store = new PreferenceStore(WxConfig.withPrefix(userName));
            String current = store.getString("auto");
            // A missing value (null) becomes an empty field, so the dialog always gets a non-null
            // starting text.
            ListDialogUtils.showInputDialog(activity, "回复", current == null ? "" : current, 40,
                    true, new ListDialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(AlertDialog dialog, View view, String... editTexts) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            String input = editTexts[0];
                            // The "auto" key is fixed, but the store is per account; saving an
                            // empty string cancels the unified reply, as the second toast says.
                            store.putValue("auto", input);
                            if (!input.equals("")) {
                                ClientUtils.showToast("设置成功!");
                            } else {
                                ClientUtils.showToast("设置成功，你已经取消统一回复!");
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /** 编辑“同一人回复限制”条数 */
    public static void editSameUserLimit(Activity activity, String userName) {
        // One checker is created and captured by the listener, so the count it shows and the count
        // it saves use the same instance.
        final ReplyRepeatChecker checker = new ReplyRepeatChecker(userName);
        ListDialogUtils.showInputDialog(activity, "设置当：同一好友，同一内容，回复不超过的条数，0 是无限制", checker.getTimeLimit() + "", 5,
                new ListDialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(AlertDialog dialog, View view, String... editTexts) {
                        // Validation happens before dismissal, so invalid input leaves the dialog
                        // open for another try.
                        if (!isInteger(editTexts[0])) {
                            ClientUtils.showToast("请仅输入数字，例如10，表示最多回复十次");
                            return;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // parseInt accepts the sign the pattern allows, e.g. "+10" gives 10 and
                        // "-3" gives -3.
                        int limit = Integer.parseInt(editTexts[0]);
                        checker.setTimeLimit(limit);
                        // A limit of 0 means no limit, as the toast tells the user.
                        ClientUtils.showToast(limit == 0 ? "设置成功，0 将会是无限制" : "设置成功!");
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** 编辑“全局延时”秒数 */
    public static void editGlobalDelay(Activity activity, final String userName) {
        int delay = getDelaySeconds(userName);
        // A delay of 0 is shown as an empty field; confirming it empty fails isInteger, so the
        // user must type "0" to keep no delay.
        ListDialogUtils.showInputDialog(activity, "全局回复延时 (秒级别)", delay == 0 ? "" : delay + "", 5,
                new ListDialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(AlertDialog dialog, View view, String... editTexts) {
                        // Unlike editSameUserLimit, the dialog closes before validation, so bad
                        // input shows the hint but the dialog is already gone.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (isInteger(editTexts[0])) {
                            // Example: "10" is stored as the int 10, and describeDelay later shows
                            // "10秒".
                            saveDelay(editTexts[0], userName);
                            ClientUtils.showToast("设置成功!");
                        } else {
                            ClientUtils.showToast("请仅输入数字，例如10，表示延时10秒");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** 进入群回复设置前给出提示，确认后跳转 */
    public static void showGroupTip(Activity activity, String groupUserName, String prefKey) {
        // The store is chosen by prefKey, not by the group name; showSettingsMenu passes userName
        // for both.
        final PreferenceStore store = new PreferenceStore(WxConfig.withPrefix(prefKey));
        // Once the tip has been confirmed, this flag skips the dialog and opens the group screen
        // directly.
        if (store.getBoolean("groupTip")) {
            SettingActivity.startGroupReply(activity, groupUserName);
        } else {
            ListDialogUtils.showConfirmDialog(activity, "群回复设置提示,请务必看完!", "仅支持你保存过的群和部分最近聊过的群!" +
                            "注意,这是微信限制了,微信对你没保存过的群,是依赖本地缓存出现的,也就是说,你如果卸载了微信,再安装进入,就会找不到没保存过的群,只有里面的成员发新消息了,才会再次出现!",
                    new ListDialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(AlertDialog dialog, View view, String... editTexts) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The flag is set only on confirm; cancelling leaves it unset, so the
                            // tip appears again next time.
                            store.putValue("groupTip", true);
                            SettingActivity.startGroupReply(activity, groupUserName);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /** 分享二维码图片 */
    public static void shareQrCode(ImageView img) {
        try {
            // A null view gets a hint toast, while a view with no drawable returns silently.
            if (img == null) {
                ClientUtils.showToast("请先获取二维码再转发");
                return;
            }
            Drawable drawable = img.getDrawable();
            if (drawable == null) {
                return;
            }
            // A drawable without an intrinsic size reports -1, so createBitmap throws and the
            // catch shows the "not supported" toast; RGB_565 keeps no alpha channel.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas, or the drawable would paint at its old bounds
            // instead of filling the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            ImageShareUtils.shareImage("二维码", "扫描登录", ImageShareUtils.platform, bitmap);
        } catch (Exception e) {
            // Any failure in this path, including the share call itself, ends here.
            ClientUtils.showToast("你好，您的手机不支持直接转发，请二维码保存到本地再发送到其他设备");
        }
    }

    /** 弹出回复设置菜单 */
    public static void showSettingsMenu(final Activity activity, final String userName){
        // Labels are computed once when the menu opens, so after a toggle the new state shows only
        // when the menu is opened again.
        ListDialogUtils.showListDialog(activity, new String[]{
                describeAutoReply(userName),
                describeSameUserLimit(userName),
                "设置全局回复文字",
                "设置统一回复的延时("+describeDelay(userName)+")",
                "设置回复同一人的条数限制",
                "个人回复高级设置",
                "群组回复高级设置"
        }, activity.getWindowManager().getDefaultDisplay().getWidth() - 100, new ListDialogUtils.ItemClickListener() {
            @Override
            public void onItemClick(AlertDialog dialog, View view, int position) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The cases follow the array order above, so reordering or inserting labels needs
                // matching case changes.
                switch (position) {
                    case 0:
                        toggleAutoReply(userName);
                        break;
                    case 1:
                        // This item does not change the limit count. It flips the limit's switch
                        // and toasts the state toggleCheck() returns.
                        ClientUtils.showToast(new ReplyRepeatChecker(userName).toggleCheck()?"已开启":"已关闭");
                        break;
                    case 2:
                        editAutoReply(activity, userName);
                        break;
                    case 3:
                        editGlobalDelay(activity, userName);
                        break;
                    case 4:
                        editSameUserLimit(activity, userName);
                        break;
                    case 5:
                        SettingActivity.startUserReply(activity,userName);
                        break;
                    case 6:
                        // userName serves as both the group argument and the preference key here.
                        showGroupTip(activity, userName, userName);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** 启动 AppService */
    public static void startKeepAlive(Activity activity) {
        Intent intent = new Intent(activity, AppService.class);
        intent.putExtra("cmd", 0);
        // Calling this again on a running service delivers a new intent to it instead of creating
        // a second instance.
        activity.startService(intent);
    }

    /** 判断字符串是否为整数 */
    private static boolean isInteger(String input) {
        // Accepts one optional sign, then one or more digits: "+7" and "-3" pass, while "", " 5"
        // and "1.5" fail.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(input).matches();
    }

    private static void saveDelay(String seconds, String userName) {
        // parseInt runs unchecked here, so callers must validate with isInteger first, as
        // editGlobalDelay does.
        new PreferenceStore(WxConfig.withPrefix(userName)).putValue(WxConfig.autoReplyDelayKey(userName), Integer.parseInt(seconds));
    }

    private static int getDelaySeconds(String userName) {
        // Shared by describeDelay and editGlobalDelay, so the label and the dialog's starting
        // value always read the same key.
        return new PreferenceStore(WxConfig.withPrefix(userName)).getInt(WxConfig.autoReplyDelayKey(userName));
    }
}
