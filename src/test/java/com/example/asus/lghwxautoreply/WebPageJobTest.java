/*
 * Starts LghWebViewActivity with the extras the welcome screen sends and checks it end to end. It
 * covers the toolbar title, the URL loaded into the WebView and the switch to the bundled asset
 * page when loading fails. It also covers the full-screen video view of its WebChromeClient and
 * the confirm button that sets RESULT_CONFIRM and finishes. The screen is built with its own
 * controller rather than through Ui, so the test destroys it itself at the end.
 */
package com.example.asus.lghwxautoreply;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.example.lghdialog.webview.LghWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.WxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the web page screen as the welcome screen opens it for the declaration. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

    @Test
    public void showsTitleLoadsUrlFallsBackToAssetAndConfirmReturnsThree() {
        String url = WxConfig.pageServer + "/file/mark_0.html";
        String errorUrl = "file:///android_asset/mark_0.html";
        // "errorUrl" names the asset page that replaces the URL when loading fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LghWebViewActivity.class)
                .putExtra("title", "声明").putExtra("url", url).putExtra("errorUrl", errorUrl).putExtra("showBtn", true);
        ActivityController<LghWebViewActivity> controller = Robolectric.buildActivity(LghWebViewActivity.class, intent).setup();
        LghWebViewActivity page = controller.get();

        assertEquals("声明", ((TextView) page.findViewById(R.id.tool_title)).getText().toString());
        View root = page.findViewById(android.R.id.content);
        WebView web = find(root, WebView.class);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(url, shadowWeb.getLastLoadedUrl());

        // the page cannot be had: the bundled page takes its place
        shadowWeb.getWebViewClient().onReceivedError(web, -2, "host lookup", url);
        assertEquals(errorUrl, shadowWeb.getLastLoadedUrl());

        // a video of the page: its loading view, then full screen over the window, and back
        WebChromeClient chrome = shadowWeb.getWebChromeClient();
        assertNotNull(chrome.getVideoLoadingProgressView());
        View video = new View(page);
        final List<String> hidden = new ArrayList<>();
        // The custom view is put in a container placed on the window's decor view, so its parent's
        // parent is the decor view.
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden.add("video");
            }
        });
        assertSame(page.getWindow().getDecorView(), video.getParent().getParent());
        // Hiding removes the view from that container and calls the callback exactly once.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(Arrays.asList("video"), hidden);

        // The first Button in the view tree is the confirm button.
        Button confirm = find(root, Button.class);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertEquals(LghWebViewActivity.RESULT_CONFIRM, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // Runs the remaining lifecycle so the activity does not outlive the test.
        controller.pause().stop().destroy();
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // The same depth-first lookup as Ui.find: the first match in pre-order, or null when none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
