/*
 * Checks two plain screens: the tips screen reached from the main screen's unread button, and the
 * news screen listing NewsBean rows stored through NewsLoader. Each is started through Ui so that
 * closeAll destroys it, and both tests end by tapping the back button and checking the screen
 * finishes. The default time zone is saved when the test object is built and restored after each
 * test, because the news test switches it.
 */
package com.example.asus.lghwxautoreply;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.allen.library.SuperTextView;
import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.asus.lghwxautoreply.Activity.NewsActivity;
import com.example.asus.lghwxautoreply.Activity.TipsActivity;
import com.example.asus.lghwxautoreply.bean.NewsBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TimeZone;

import unnamed.NewsLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the tips screen and the news screen. */
@RunWith(RobolectricTestRunner.class)
public class TipsNewsJobTest {
    /**
     * Captured before any test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void close() throws InterruptedException {
        Ui.closeAll();
        TimeZone.setDefault(zone);
    }

    @Test
    public void tipsScreenShowsItsRows() throws Exception {
        MainActivity main = Ui.openMain();
        main.findViewById(R.id.unread).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), started.getComponent().getClassName());
        Activity tips = Ui.start(started);
        LinearLayout rows = tips.findViewById(R.id.container);
        // The container holds five rows; the first shows its text on the left, the last in the
        // center.
        assertEquals(5, rows.getChildCount());
        SuperTextView first = (SuperTextView) rows.getChildAt(0);
        SuperTextView last = (SuperTextView) rows.getChildAt(4);
        assertEquals("如果您还没有看过主页的 ‘使用说明’，请先看使用说明", first.getLeftTextView().getText().toString());
        assertEquals(View.VISIBLE, first.getLeftTextView().getVisibility());
        assertEquals("最后，感谢您的使用，祝生活愉快!", last.getCenterTextView().getText().toString());
        assertEquals(View.VISIBLE, last.getCenterTextView().getVisibility());
        tips.findViewById(R.id.tips_back).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void newsScreenShowsStoredNewsNewestLast() throws Exception {
        // Pins formatting to UTC so the expected times hold on any machine: 1500000000000 ms shows
        // as 2017-07-14 02:40 and 1600000000000 ms as 2020-09-13 12:26.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        NewsLoader.load(0).insertAll(Arrays.asList(new NewsBean(2, "新版本已发布", "1600000000000"),
                new NewsBean(1, "欢迎使用", "1500000000000")));
        Activity news = Ui.start(new Intent(App.appContext, NewsActivity.class));
        // Rows do not follow insertion order: the entry with id 1 and the earlier time is row 0.
        View row = Ui.row(news, R.id.xrecyclerView, 0);
        assertEquals("欢迎使用 2017-07-14 02:40", Ui.text(row, R.id.news_content) + " " + Ui.text(row, R.id.time));
        row = Ui.row(news, R.id.xrecyclerView, 1);
        assertEquals("新版本已发布 2020-09-13 12:26", Ui.text(row, R.id.news_content) + " " + Ui.text(row, R.id.time));
        news.findViewById(R.id.news_back).performClick();
        assertTrue(news.isFinishing());
    }
}
