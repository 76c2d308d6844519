/*
 * Sends a text message for a bot account by posting a JSON body to the send-message URL with the
 * account's pass ticket and cookies. It then logs the result from the response's BaseResponse.Ret.
 * One lazily created instance is reached through getInstance, and the call reports nothing back to
 * its caller.
 */
package unnamed;

import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.lghdialog.LghApp;
import com.example.lghdialog.utils.JsonBuilder;
import com.example.lghdialog.utils.OkHttpUtils;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

public final class TextSender extends BaseNotifier {

    /**
     * In the holder idiom, INSTANCE is built when getInstance first touches Holder, and JVM class
     * initialization makes that construction happen once across threads.
     */
    private static class Holder {
        private static TextSender INSTANCE = new TextSender();
    }

    public static TextSender getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    protected String getSenderName() {
        return "WxSenderApi ";
    }


    public void sendText(final WechatBot account, String text, String toUserName) {

        // The current time in milliseconds, as a decimal string, is used for both LocalID and
        // ClientMsgId.
        long time = System.currentTimeMillis();
        String msgId = time + "";
        String finalUrl = ClientUtils.buildUrl(WxConfig.getSendMsgUrl(),
                new String[]{"pass_ticket"}, new String[]{account.passTicket});
        // Type 1 is sent with unicode escapes in the text decoded first. FromUserName comes from
        // the global login user, not from the account argument.
        String json = new JsonBuilder()
                .putJson("BaseRequest", account.buildBaseRequest(false))
                .putJson("Msg", new JsonBuilder()
                        .putInt("Type", 1).putString("Content", ClientUtils.decodeUnicodeEscapes(text))
                            .putString("FromUserName", UserBean.loginUser.getUserName())
                        .putString("ToUserName", toUserName)
                        .putString("LocalID", msgId)
                        .putString("ClientMsgId", msgId)
                        .getJson())
                .toJsonString();


        // The callback reports the result; onStart and onRawResponse do nothing, and failures are
        // only logged.
        OkHttpUtils.sendText(finalUrl, json, account.cookies, LghApp.appContext, new OkHttpUtils.HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onParseFailed(String body) {
                log("发 文本 消息 onAnalyzeDataFailed " + body);

            }

            @Override
            public void onError(String e) {
                log("发 文本 消息 onFailed " + e);

            }

            @Override
            public void onRawResponse(Response response) {

            }

            @Override
            public void onSuccess(String body) {
                // Ret 0 is logged as success and any other value logs the whole BaseResponse. A
                // body that is not JSON or lacks these fields is caught and logged.
                try {
                    JSONObject js = new JSONObject(body);
                    int ret = js
                            .getJSONObject("BaseResponse")
                            .getInt("Ret");
                    if (ret == 0) {
                        log("发 文本 消息 成功 " );
                    } else {
                        log("发文本失败 " + js.getJSONObject("BaseResponse").toString());
                    }
                } catch (Exception e) {
                    log( e.toString() );
                }
            }
        });

    }

}
