/*
 * Singleton that talks to the app's own server. It runs a reachability check whose outcome is
 * posted as a ServerEvent on the default EventBus, and a user registration that stores the new id
 * in WxConfig.userKey and in preferences. ensureRegistered ties registration to a contact dialog.
 * Both requests go through OkHttpUtils.sendText, and their results arrive only through the
 * callback methods.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.example.asus.lghwxautoreply.App;
import com.example.asus.lghwxautoreply.Events.ServerEvent;
import com.example.asus.lghwxautoreply.bean.NewsBean;
import com.example.lghdialog.LghApp;
import com.example.lghdialog.utils.JsonBuilder;
import com.example.lghdialog.utils.ListDialogUtils;
import com.example.lghdialog.utils.OkHttpUtils;
import com.example.lghdialog.utils.PreferenceStore;
import com.squareup.okhttp.Response;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理者
 */

public class UserManager {

    public interface DoneCallback {
        void onDone();
    }

    public List<NewsBean> newsList = new ArrayList<>();

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily,
     * and class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return SingletonHolder.instance;
    }

    public void ensureRegistered(final Activity activity) {
        PreferenceStore store = new PreferenceStore("lgh");
        // An empty or missing stored id means no registration has succeeded. registerUser writes
        // this same preference key.
        String contact = store.getString("i_love_you");
        if (contact == null || contact.equals("")) {
            UserManager.getInstance().registerUser(new DoneCallback() {
                @Override
                public void onDone() {
                    UserManager.getInstance().showContactDialog(activity);
                }
            });
        }
        // This runs whether or not registration was started, so the dialog shows at once. After a
        // successful registration the callback shows it again.
        UserManager.getInstance().showContactDialog(activity);
    }

    public void checkServer() {
        // The base address comes from WxConfig.appServer, which can be set by a system property.
        String url = WxConfig.appServer + "/check";
        // Success posts the response body as a ServerEvent, and an error posts "failed". onParseFailed
        // and onRawResponse post nothing.
        OkHttpUtils.sendText(url, null, LghApp.appContext, new OkHttpUtils.HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRawResponse(Response response) {

            }

            @Override
            public void onSuccess(String json) {
                EventBus.getDefault().post(new ServerEvent(json));
            }

            @Override
            public void onParseFailed(String error) {

            }

            @Override
            public void onError(String error) {
                EventBus.getDefault().post(new ServerEvent("failed"));
            }
        });
    }

    public void showContactDialog(final Activity activity) {
        // The list shows a label and an address. Taps on items do nothing.
        ListDialogUtils.showListDialog(activity, new String[]{"发送消息到我的邮箱:", "contact@mail.example"}, new ListDialogUtils.ItemClickListener() {
            @Override
            public void onItemClick(AlertDialog dialog, View view, int position) {

            }
        });
    }

    public void registerUser(final DoneCallback callback) {
        // The id is lgh_ plus the current time in milliseconds, so it is fixed before the request
        // and reused on success.
        final String userId = "lgh_" + System.currentTimeMillis();
        String url = WxConfig.appServer + "/insert_user";
        JsonBuilder builder = new JsonBuilder()
                .putString("u_user_id", userId);
        OkHttpUtils.sendText(url, builder.toJsonString(), App.appContext, new OkHttpUtils.HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRawResponse(Response response) {

            }

            @Override
            public void onSuccess(String json) {
                // Only a body of exactly 0, after trimming, counts as success. The id is then
                // saved globally and in preferences before the callback runs. Any other body, a
                // parse failure or an error leaves nothing stored and never calls the callback.
                if (json.trim().equals("0")) {
                    WxConfig.userKey = userId;
                    PreferenceStore store = new PreferenceStore("lgh");
                    store.putValue("i_love_you", WxConfig.userKey);
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }

            @Override
            public void onParseFailed(String error) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }
}
