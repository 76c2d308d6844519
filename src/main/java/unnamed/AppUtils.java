/*
 * Static helpers that encode byte arrays as hex through one shared, locked character buffer,
 * estimate bitmap byte sizes either from a bitmap or from width, height and pixel format, check
 * dimensions, test for the main thread by comparing Loopers, and build small collections. The
 * class holds no instance state; the only mutable shared state is the static hex buffer.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

/**
 * 应用工具类
 */
public final class AppUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Shared by every toHex call. Its 64 chars hold two hex digits per byte, so it fits the hex of
     * at most 32 bytes.
     */
    private static final char[] hexBuffer = new char[64];
    private static final char[] scratch = new char[40];

    /**
     * 字节数组转16进制
     */
    public static String toHex(byte[] bytes) {
        // Holding the lock until the String is built keeps concurrent callers from overwriting
        // each other's digits in the shared buffer.
        synchronized (hexBuffer) {
            return toHex(bytes, hexBuffer);
        }
    }

    private static String toHex(byte[] bytes, char[] buffer) {
        int pos = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and encodes as ff.
            // Byte 0xAB gives 171, whose high nibble 10 maps to a and low nibble 11 maps to b.
            int c = (bytes[i] & 0xFF);

            buffer[pos++] = HEX_DIGITS[c >>> 4];
            buffer[pos++] = HEX_DIGITS[c & 0xF];
        }
        return new String(buffer, 0, pos);
    }

    /**
     * 获取位图字节数
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapByteCount(Bitmap bitmap) {
        // On KitKat and later the allocation size is returned. A NullPointerException there, or an
        // older release, falls through to height times row bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return bitmap.getAllocationByteCount();
            } catch (NullPointerException npe) {
            }
        }
        return bitmap.getHeight() * bitmap.getRowBytes();
    }

    /**
     * 获取位图大小
     */
    public static int getBitmapSize(int width, int height, Bitmap.Config config) {
        int bytesPerPixel = getBytesPerPixel(config);
        // For example, 100 by 50 in RGB_565 gives 100 * 50 * 2 = 10000 bytes. Very large sizes
        // overflow int.
        return width * height * bytesPerPixel;
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        // A null config is treated as ARGB_8888, four bytes per pixel; unlisted configs also fall
        // to four.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        int bytesPerPixel;
        switch (config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            case ARGB_8888:
            default:
                bytesPerPixel = 4;
        }
        return bytesPerPixel;
    }

    /**
     * 判断尺寸是否有效
     */
    public static boolean areValidDimensions(int requestedWidth,
                                             int requestedHeight) {
        return isValidDimension(requestedWidth)
                && isValidDimension(requestedHeight);
    }

    private static boolean isValidDimension(int dimen) {
        // Positive sizes pass, and so does Integer.MIN_VALUE. Zero and every other negative value
        // fail.
        return (dimen > 0 || dimen == Integer.MIN_VALUE);
    }

    /**
     * 判断是否主线程中,如果不是则抛出异常
     */
    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    /**
     * 是否主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 是否非主线程
     */
    public static boolean isNotMainThread() {
        return !isMainThread();
    }

    /**
     * 新的数组对列(自带size)
     */
    public static <T> Queue<T> newQueue(int size) {
        // The size is only the initial capacity, and the deque grows past it. ArrayDeque rejects
        // null elements.
        return new ArrayDeque<T>(size);
    }

    public static <T> List<T> copyToList(Collection<T> collection) {
        // The list is presized to the source and filled in the collection's iteration order. A
        // null collection throws on size().
        final List<T> targetList = new ArrayList<T>(collection.size());
        for (T t : collection) {
            targetList.add(t);
        }
        return targetList;
    }
}
