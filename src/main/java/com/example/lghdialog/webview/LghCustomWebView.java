/*
 * Extends WebView with chained setup calls, progress and title callbacks, fullscreen video, and
 * nested scrolling. setUrl must come before load, and clients should be attached first so they see
 * that load's events. The two inner clients read the outer view's progress bar, listeners and
 * fullscreen fields. Showing a custom view moves it into a container over the activity's decor
 * view and switches the window to fullscreen landscape; hiding reverses this. onTouchEvent lets
 * the WebView handle each event first, then offers drag steps and release velocity to a
 * nested-scrolling parent through NestedScrollingChildHelper.
 */
package com.example.lghdialog.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.example.lghdialog.R;

/**
 * 实现 nestedScrollingChild，使 webview 支持嵌套滑动
 **/

public class LghCustomWebView extends WebView implements NestedScrollingChild {
    /**
     * Filled lazily by ensureSettings, so setters that need it can run in any order.
     */
    private WebSettings settings;
    private String url;
    private String requestMethod = "GET";
    private ProgressBar progressBar;
    private TitleListener titleListener;
    private WebChromeClient chromeClient;
    /**
     * Cast to Activity for fullscreen and orientation changes, so the view must be created with an
     * Activity context.
     */
    private Context context;
    private FullscreenListener fullscreenListener;
    private FrameLayout fullscreenContainer;
    /**
     * Non-null exactly while a fullscreen custom view is showing; a second show request is refused
     * while it is set.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private VelocityTracker velocityTracker;
    private NestedScrollingChildHelper scrollHelper;
    /**
     * Raw screen Y of the previous touch event, used to turn each move into a scroll delta.
     */
    private int lastTouchY;
    /**
     * Both arrays are reused on every move, so no new arrays are made per touch event.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private View loadingView;
    private int loadingLayoutRes = R.layout.loading_dialog;
    public interface TitleListener{
        void onTitleChanged(String title);
    }
    public interface FullscreenListener {
        void onFullscreenEnter();

        void onFullscreenExit();
    }

    /**
     * Arguments arrive in View.onScrollChanged order.
     */
    public interface ScrollChangeListener{
        void onScrollChanged(int left, int top, int oldLeft, int oldTop);
    }
    public ScrollChangeListener scrollListener;


    /**
     * note 构造方法
     * **/
    public LghCustomWebView(Context context) {
        this(context, null);
    }

    public LghCustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The helper must exist before the next call, because the overridden
        // setNestedScrollingEnabled delegates to it.
        scrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        // Fling thresholds come from the device configuration, so they scale with screen density.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }
    /**
    * note 这里开始注册监听
     */
    public LghCustomWebView setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
        return this;
    }

    public LghCustomWebView setProgressBar(ProgressBar progressBar){
        this.progressBar = progressBar;
        return this;
    }
    /**
     * note 以下开始配置webview
     * **/
    public LghCustomWebView setUrl(String url){
        this.url = url;
        return this;
    }
/**
    * note load 方法触发请求
     **/
    public LghCustomWebView load(){
        // With no URL set, load does nothing and still returns this.
        if(url!=null){
            switch (requestMethod){
                case "POST":
                    break;
                // Only the GET method leads to loadUrl.
                case "GET": loadUrl(url);
                default:
            }
        }
        return this;
    }

    private void ensureSettings(){
        if(settings==null) {
            settings = getSettings();
        }
    }

    public LghCustomWebView setJavaScriptEnabled(boolean enabled){
        ensureSettings();
        settings.setJavaScriptEnabled(enabled);
        return this;
    }

    /**
     * Sets the default text encoding that WebSettings uses for pages that do not declare one.
     */
    public LghCustomWebView useGbkEncoding(){
        ensureSettings();
        settings.setDefaultTextEncodingName("gbk");
        return this;
    }

    /**
     * 客户端自定义方法,其实wv自带可以设置很多东西
     * **/
    /**
     * 1.wv加载事件监听
     * **/
    public LghCustomWebView attachWebViewClient(){
        setWebViewClient(new CustomWebViewClient());
        return this;
    }

    /**
     * 客户端自定义
     * 2.wv加载Chrome事件监听
     *      /title侦听在onchrome里,
     */
    public LghCustomWebView attachChromeClient(){
        chromeClient = new CustomChromeClient();
        setWebChromeClient(chromeClient);
        return this;
    }

    public LghCustomWebView setWebClient(WebViewClient webClient){
        setWebViewClient(webClient);
        return this;
    }

    /**
     * 3. note 这里开始自定义的类
     **/
    public class CustomChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Unlike the page client, this skips progress updates when no bar is set.
            if (progressBar != null)
                progressBar.setProgress(newProgress);
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is shown at a time; a second is dismissed at once through its
            // own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            // The container covers the activity's whole window; it is made on the first video.
            if (fullscreenContainer == null) {
                // Built on the first request and reused, so later videos do not add more
                // containers to the decor view.
                fullscreenContainer = new FrameLayout(context);
                ((FrameLayout) ((Activity) context).getWindow().getDecorView()).addView(fullscreenContainer);
            }
            fullscreenContainer.addView(customView);
            fullscreenContainer.setVisibility(VISIBLE);
            if(fullscreenListener!=null){
                fullscreenListener.onFullscreenEnter();
            }
            // Sets the window fullscreen flag and requests landscape orientation.
            enterFullscreen();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleListener != null) {
                titleListener.onTitleChanged(title);
            }
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            // The steps run in order: the listener is told first, the window is restored, then the
            // view is removed and the page is notified last.
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreenExit();
            }
            exitFullscreen();
            //Hide the fullscreen container and remove the video container from it
            customView.setVisibility(GONE);
            fullscreenContainer.removeView(customView);
            // Clearing the field lets onShowCustomView accept the next video.
            customView = null;
            fullscreenContainer.setVisibility(GONE);
            //Tell the website the video is not playing anymore
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated once with no parent and cached, so every later call returns the same
                // view.
                loadingView = inflater.inflate(loadingLayoutRes, null);
            }
            return loadingView;
        }


    }
    public class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loads every link in the same WebView; returning true stops the system from handing
            // the URL elsewhere.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Needs a bar set through setProgressBar: it is reset to zero and hidden when a page
            // finishes and shown when the next page starts.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
//            在此可以统一进行错误界面的展示
            if (titleListener != null) {
                // An empty title lets the listener clear any title left from the failed page.
                titleListener.onTitleChanged("");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * 4. note 这里父类的额外方法
     **/
    private void enterFullscreen() {
        //Hide the status bar on the phone
        ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Change the orientation to landscape
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Restores the status bar by clearing the fullscreen and no-limits flags, then requests
     * portrait rather than the orientation in use before fullscreen.
     */
    private void exitFullscreen() {
        //Show the status bar on the phone
        WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) context).getWindow().setAttributes(attrs);
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        //Change the orientation back to portrait
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The WebView handles the event itself first, so taps, links and its own scrolling keep
        // working; the nested-scroll code below adds to that.
        super.onTouchEvent(event);
        boolean retVal = false;
        final int action = MotionEventCompat.getActionMasked(event);
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen coordinates keep the delta steady even if the parent moves this view
                // during the drag.
                lastTouchY = (int) event.getRawY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int y = (int) event.getRawY();
                // A finger moving up gives a positive delta: from 500 to 470, dy is 30.
                int dy = lastTouchY - y;
                lastTouchY = y;
                // The third argument is the consumed array, so scrollOffset receives what the
                // parent took; if it takes 20 of 30, the view scrolls the other 10.
                if (dispatchNestedPreScroll(0, dy, scrollOffset, scrollConsumed)){
                    scrollBy(0, dy - scrollOffset[1]);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                //fall through
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.addMovement(event);
                // Velocity is computed in pixels per second and capped at the maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int pointerId = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));
                // Negated so that a positive value means content moving forward, the sign the
                // nested fling calls use.
                final float velocityY = -VelocityTrackerCompat.getYVelocity(velocityTracker, pointerId);

                if ((Math.abs(velocityY) > minFlingVelocity)) {
                    // The parent gets the fling first; only if it declines is the fling reported
                    // as consumed by this view.
                    if (!dispatchNestedPreFling(0, velocityY)) {
                        dispatchNestedFling(0, velocityY, true);
                    }
                }
                //cleanup
                resetVelocityTracking();
                retVal = true;
                break;
            }
        }
        // UP and CANCEL add their event before computing velocity, so only the other actions are
        // added here.
        if (!retVal){
            velocityTracker.addMovement(event);
        }
        // Always true, so this view keeps receiving the rest of each gesture.
        return true;
    }
    /**
     * Ends the gesture: clears samples for the next one and tells the parent the nested scroll is
     * over.
     */
    private void resetVelocityTracking() {
        if (velocityTracker != null){
            velocityTracker.clear();
        }
        stopNestedScroll();
    }
    @Override public void setNestedScrollingEnabled(boolean enabled) {
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override public boolean startNestedScroll(int axes) {
        return scrollHelper.startNestedScroll(axes);
    }

    @Override public void stopNestedScroll() {
        scrollHelper.stopNestedScroll();
    }

    @Override public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent();
    }

    @Override public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                                  int dyUnconsumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
    public void setOnCustomScrollChangeListener(ScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    /**
     * Forwards every scroll change, including scrolls made by the WebView itself, to the custom
     * listener.
     */
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(left, top, oldLeft, oldTop);
        }
    }


}
