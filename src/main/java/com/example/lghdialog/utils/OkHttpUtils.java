/*
 * Sends GET or JSON POST requests through OkHttp asynchronously and reports results to an
 * HttpCallback on the main thread. The public sendText overloads pick the action and the optional
 * Cookie header; sendRequest then builds a new client and request and enqueues it. OkHttp's worker
 * thread calls onRequestFailed or handleResponse, and both post every callback method to the main
 * looper. On a response the callback first gets onStart, then either onParseFailed, onError, or
 * onRawResponse followed by onSuccess.
 */
package com.example.lghdialog.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 工具封装类
 */

public class OkHttpUtils {
    final static int ACTION_GET = 0x11;
    final static int ACTION_POST = 0x12;

    /**
     * Builds a new client on every call; with needTimeout, writes and reads time out after 500 ms,
     * otherwise OkHttp's default timeouts apply.
     */
    public static OkHttpClient createClient(Context context, boolean needTimeout) {
        OkHttpClient client = new OkHttpClient();
        if (needTimeout) {
            client.setWriteTimeout(500, TimeUnit.MILLISECONDS);
            client.setReadTimeout(500, TimeUnit.MILLISECONDS);
        }
        return client;
    }

    //GET 请求
    public static void sendText(String url, Context context, HttpCallback callback) {
        sendRequest(url, null, null, ACTION_GET, context, callback);
    }
    //无cookie
    public static void sendText(String url, String json, Context context, HttpCallback callback) {
        sendText(url, json, null, context, callback);
    }

    //绑定cookie
    public static void sendText(String url, String json, String cookie, Context context, HttpCallback callback) {
        sendRequest(url, json, cookie, ACTION_POST, context, callback);
    }

    private static void sendRequest(final String url, String json, final String cookie, int action, Context context, final HttpCallback callback) {
        // The public paths always pass needTimeout false, so their requests use the default
        // timeouts.
        sendRequest(url, json, cookie, action, context, false, callback);
    }


    private static void sendRequest(final String url, String json, final String cookie, int action, Context context, boolean needTimeout, final HttpCallback callback) {
        Log.d("zzzzz", "请求的连接是 " +url+ "  --发送的 json 是 " +json);
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final OkHttpClient client = createClient(context, needTimeout);

        // A null json becomes an empty body; GET builds this body but never attaches it.
        RequestBody body = RequestBody.create(JSON, json == null ? "" : json);
        Request.Builder builder = new Request.Builder();

        //携带 cookie 用
        if (cookie != null) {
            builder.addHeader("Cookie", cookie);
        }

        switch (action) {
            case ACTION_GET:
                builder.url(url).get();
                break;

            // default sits before ACTION_POST, so any unknown action code falls through into the
            // POST case.
            default:
            case ACTION_POST:
                builder.url(url).post(body);
                break;
        }

        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, IOException e) {
                onRequestFailed(request, e, callback);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                handleResponse(response, callback);
            }
        });
    }

    private static void onRequestFailed(final Request request, final Exception e, final HttpCallback callback) {
        LogUtils.print("sendText failed " + e.toString());
        //工作线程会被复用，每个线程只能准备一次 Looper
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Posts to the main looper so onError runs on the UI thread; the message passed is the
        // request's string form, not the exception.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request.toString());
            }
        });
    }

    private static void handleResponse(final Response response, final HttpCallback callback) throws IOException {
        //工作线程会被复用，每个线程只能准备一次 Looper
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // onStart is posted only once a response has arrived, so it runs just before the result
        // callbacks rather than when the request is sent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        if (response == null) {
            LogUtils.print("sendText failed response is null");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onParseFailed("sendText failed response is null");
                }
            });
            return;
        }
        // An error status (404, 500...) is a failed request, whatever its body says.
        if (!response.isSuccessful()) {
            // Closes the unread body to release the connection, then reports through the same
            // onError path as a network failure, with an "HTTP <code>" message.
            response.body().close();
            onRequestFailed(response.request(), new IOException("HTTP " + response.code()), callback);
            return;
        }

        // string() reads the whole body and can be consumed only once, so the trimmed text is kept
        // here for onSuccess.
        final String result = response.body().string().trim();

        // Blank text and the literals null and -1 all count as a parse failure; for example, a
        // body of " -1 " trims to -1 and reports onParseFailed("null").
        if (result.equals("") || result.equals("null") || result.equals("-1")) {
            LogUtils.print("sendText failed result is empty");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onParseFailed("null");
                }
            });
            return;
        } else {
            LogUtils.printWithTag("OKHttpUtils", "sendText success result is " + result);
        }
        if (callback == null) {
            throw new NullPointerException("You don't have to handle the result ?!");
        }

        // onRawResponse gets a Response whose body has already been read, so only its status and
        // headers remain usable.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //传递的是response对象
                callback.onRawResponse(response);
                //把请求好的数据 返回去
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 将请求的数据 返回给调用者
     * 接口回调的方式
     */
    public interface HttpCallback {
        //开始
        void onStart();
        //返回 response 对象
        void onRawResponse(Response response);
        //请求成功
        void onSuccess(String result);
        //请求失败
        void onError(String errorMsg);

        void onParseFailed(String errorMsg);
    }


}
