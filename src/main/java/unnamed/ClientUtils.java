/*
 * Static helpers that save an ImageView's drawable as a JPEG on external storage and register it
 * with the media scanner, turn backslash-u escapes into characters, build query strings from
 * parallel key and value arrays, replace span elements with a placeholder, hide the soft keyboard,
 * extract regex groups, and show toasts and write logs through the application context. Because it
 * extends WxConfig, the config's static fields are reachable through it. Its only state of its own
 * is the logging switch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.lghdialog.LghApp;
import com.example.lghdialog.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具
 */

public final class ClientUtils extends WxConfig {

    /**
     * Because this constant is false, the early returns in log and logWithTag never run, and every
     * message is printed.
     */
    private final static boolean logDisabled = false;

    /**
     * 保存view为图片
     */
    public static void saveImage(ImageView view) {
        // The file goes straight into the external storage root. The name is the current time in
        // milliseconds, so saves within the same millisecond would share a path.
        String dirPath = Environment.getExternalStorageDirectory() + File.separator;
        File dir = new File(dirPath);
        dir.mkdirs();
        String filePath = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
        try {
            Drawable drawable = view.getDrawable();
            // RGB_565 keeps no alpha, so transparent pixels are saved opaque. A drawable without
            // an intrinsic size reports -1 here, createBitmap throws, and the catch below shows
            // the failure toast.
            Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bm);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            boolean ok = saveBitmap(filePath, bm);
            if (ok) {
                // Scanning the saved path lets the media store list the image. The toast only
                // reports the path.
                MediaScannerConnection.scanFile(LghApp.appContext, new String[]{filePath}, new String[]{"image/jpeg"}, null);
                showToast("图片保存在: " + filePath);
            } else {
                showToast("图片保存失败，注意清理手机存储空间");
            }
        } catch (Exception e) {
            showToast("图片保存失败，注意清理手机存储空间");
        }
    }

    private static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closed here too, so a failed write does not leave the file open
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * 编码字符串
     */
    public static String decodeUnicodeEscapes(String content) {
        // Null input, or text without a literal backslash-u, is returned unchanged. Each escape of a
        // backslash, u and four hex digits becomes its character.
        if (content != null && content.indexOf("\\u") != -1) {
            // Only a backslash, u and exactly four hex digits match. For example, the escape with
            // 0041 becomes A, and shorter runs stay as literal text.
            Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(content);
            StringBuffer decoded = new StringBuffer();
            while (m.find()) {
                // quoteReplacement is needed because the decoded character may be $ or a
                // backslash, which appendReplacement would otherwise treat as group syntax.
                m.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
            }
            m.appendTail(decoded);
            content = decoded.toString();
        }

        return content;
    }

    /**
     * 生成链接
     *
     * @param baseUrl: http://aa.bb.cc/dd
     * @param keys:    key数组
     * @param values:  value数组
     */
    public static String buildUrl(String baseUrl, String[] keys, String[] values) {
        String url = baseUrl;
        int index = 0;
        // The first pair is joined with ?, and every later pair with &. Values are appended as
        // given, without URL encoding. An empty keys array returns baseUrl unchanged, and values
        // must have at least as many entries as keys.
        for (String key : keys) {
            if (index == 0) {
                url = url + "?" + keys[index] + "=" + values[index];
            } else {
                // After the first position, key _ is written with no equals sign. For example,
                // keys {a, _} and values {1, 2} give base?a=1&_2. At position 0, _ still gets the
                // equals sign.
                if (keys[index].equals("_")) {
                    url = url + "&" + keys[index] + values[index];
                } else {
                    url = url + "&" + keys[index] + "=" + values[index];
                }
            }
            index++;
        }
        log("组合的链接 \n" + url);
        return url;
    }

    /**
     * 生成链接
     *
     * @param baseUrl: http://aa.bb.cc/dd
     * @param keys:    key数组
     * @param values:  value数组
     */
    public static String buildUrlWithLabel(String baseUrl, String[] keys, String[] values, String label) {
        // Builds the same string as buildUrl; only the log line differs, prefixing the label.
        String url = baseUrl;
        int index = 0;
        for (String key : keys) {
            if (index == 0) {
                url = url + "?" + keys[index] + "=" + values[index];
            } else {
                if (keys[index].equals("_")) {
                    url = url + "&" + keys[index] + values[index];
                } else {
                    url = url + "&" + keys[index] + "=" + values[index];
                }
            }
            index++;
        }
        log(label + "----组合的链接 \n" + url);
        return url;
    }

    /**
     * 去除span标签
     */
    public static String stripSpanTags(String str) {
        // The lazy quantifiers end each match at the first closing span, so adjacent spans are
        // replaced one by one. Matching ignores case, and a null input throws.
        Pattern p = Pattern.compile("<span[^>]*?>[\\s\\S]*?<\\/span>", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        // Each span element becomes the text in brackets, and the result is trimmed, so a message
        // that is only a span becomes just the placeholder.
        String s = m.replaceAll("[表情]");
        return s.trim();
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        Window window = activity.getWindow();
        // The keyboard is only hidden when the window's input mode isn't already the hidden state
        // and some view has focus, because the window token comes from the focused view.
        if (window.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static String extractGroup(String pattern, String data) {
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(data);
        // Only the first match is used, and group 1 must exist in the pattern, or group(1) throws
        // IndexOutOfBoundsException. No match returns null.
        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    public static void showToast(String msg) {
        // The application context lets this be called without an Activity. Toasts still have to be
        // shown from a thread with a Looper.
        Toast.makeText(LghApp.appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(LghApp.appContext, msg, Toast.LENGTH_LONG).show();
    }

    public static void log(String text) {
        if (logDisabled) {
            return;
        }
        // Every plain log line goes out under one fixed tag. logWithTag lets the caller choose the
        // tag.
        LogUtils.printFormatted("aaaaa", text);
    }

    public static void logWithTag(String baseTag, String text) {
        if (logDisabled) {
            return;
        }
        LogUtils.printFormatted(baseTag, text);
    }
}
