package com.example.lghdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.Activity.TestActivity;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.Waits;
import com.example.asus.lghwxautoreply.test.MaskActivity;
import com.example.lghdialog.utils.LoadingDialog;
import com.example.lghdialog.views.BaseRecyclerAdapter;
import com.example.lghdialog.views.QuickIndexView;
import com.example.lghdialog.views.ball.BallView;
import com.example.lghdialog.views.snow.SnowFlake;
import com.example.lghdialog.views.snow.SnowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.ArcSpinner;
import unnamed.BaseSpinner;
import unnamed.DoubleArcSpinner;
import unnamed.ThreeDotSpinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the library's views and the two small screens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsJobTest {

    /** Writes down where circles and bitmaps are drawn and how the canvas is turned and scaled. */
    private static class RecordingCanvas extends Canvas {
        final List<String> ops = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            ops.add(cx + "," + cy + "," + paint.getAlpha());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            ops.add(left + "," + top);
        }

        @Override
        public void rotate(float degrees) {
            ops.add("rotate " + degrees);
        }

        @Override
        public void scale(float sx, float sy) {
            ops.add("scale " + sx);
        }
    }

    private static List<String> frame(Object drawn) {
        RecordingCanvas canvas = new RecordingCanvas();
        if (drawn instanceof View) {
            ((View) drawn).draw(canvas);
        } else {
            ((BaseSpinner) drawn).draw(canvas);
        }
        return canvas.ops;
    }

    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    @Test
    public void indexBarParticlesAndSpinnersReactAndAnimate() {
        Context context = RuntimeEnvironment.getApplication();
        QuickIndexView index = new QuickIndexView(context);
        layout(index, 40, 560);
        final List<String> letters = new ArrayList<>();
        index.setOnLetterUpdateListener(new QuickIndexView.OnLetterUpdateListener() {
            @Override
            public void onLetterSelected(String letter) {
                letters.add(letter);
            }

            @Override
            public void onLetterTouchUp() {
                letters.add("up");
            }
        });
        // 28 rows of 20 px ("↑", "#", "A" ... "Z"); moving inside a row reports it once.
        int[][] touches = {{MotionEvent.ACTION_DOWN, 45}, {MotionEvent.ACTION_MOVE, 55},
                {MotionEvent.ACTION_MOVE, 545}, {MotionEvent.ACTION_UP, 545}};
        for (int[] t : touches) {
            index.dispatchTouchEvent(MotionEvent.obtain(0, 0, t[0], 10, t[1], 0));
        }
        assertEquals(Arrays.asList("A", "Z", "up"), letters);

        for (View view : new View[]{new BallView(context, null), new SnowView(context, null)}) {
            layout(view, 600, 600);
            List<String> first = frame(view);
            List<String> second = frame(view);
            assertEquals(view instanceof BallView ? 9 : 100, second.size());
            assertNotEquals(view + " moves its particles", first, second);
            // Each flake falls 2 to 21 px a frame and drifts at most 3 (balls push each other further).
            for (int i = 0; view instanceof SnowView && i < first.size(); i++) {
                String[] a = first.get(i).split(","), b = second.get(i).split(",");
                float down = Float.parseFloat(b[1]) - Float.parseFloat(a[1]);
                assertTrue("the same flake, a step on", down >= 2 && down <= 21
                        && Math.abs(Float.parseFloat(b[0]) - Float.parseFloat(a[0])) <= 3);
            }
        }

        // Drift starts anew at each reset: after hundreds of falls a flake still moves at most 3 px a frame.
        SnowFlake flake = new SnowFlake(600, 600, context.getResources());
        RecordingCanvas canvas = new RecordingCanvas();
        for (int i = 0; i < 20000; i++) {
            flake.update();
            flake.draw(canvas);
        }
        for (int i = 1; i < canvas.ops.size(); i++) {
            String[] a = canvas.ops.get(i - 1).split(","), b = canvas.ops.get(i).split(",");
            boolean fell = Float.parseFloat(b[1]) > Float.parseFloat(a[1]);
            assertTrue(canvas.ops.get(i), !fell || Math.abs(Float.parseFloat(b[0]) - Float.parseFloat(a[0])) <= 3);
        }

        // A paused Choreographer lets animators advance with the clock instead of jumping to their end.
        ShadowChoreographer.setPaused(true);
        for (BaseSpinner spinner : new BaseSpinner[]{new ArcSpinner(), new ThreeDotSpinner(), new DoubleArcSpinner()}) {
            spinner.setBounds(0, 0, 100, 100);
            List<String> still = frame(spinner);
            spinner.start();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            assertNotEquals(spinner + " animates", still, frame(spinner));
            spinner.stop();
            assertFalse(spinner.isRunning());
        }
    }

    @Test
    public void smallScreensLoadingDialogAndListAdapter() throws Exception {
        ActivityController<MaskActivity> mask = Robolectric.buildActivity(MaskActivity.class).setup();
        ViewGroup content = mask.get().findViewById(android.R.id.content);
        assertEquals("132", ((TextView) content.getChildAt(0)).getText().toString());

        // TestActivity replaces its tip text once, three seconds after it is created, on the main thread.
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).create();
        final TextView tips = test.get().findViewById(R.id.title_tips);
        String before = tips.getText().toString();
        Thread.sleep(3500);
        assertEquals("not from the worker thread", before, tips.getText().toString());
        Waits.until("TestActivity's new tip", 8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "我 tm 妥妥地执行".equals(tips.getText().toString());
            }
        });
        test.destroy();

        LoadingDialog loading = new LoadingDialog(mask.get());
        loading.showDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("正在加载...", ((TextView) shown.findViewById(com.example.lghdialog.R.id.tip)).getText().toString());
        assertTrue(shown.isShowing());
        loading.closeDialog();
        assertFalse(shown.isShowing());

        List<String> rows = new ArrayList<>(Arrays.asList("one", "two"));
        RecyclerView list = new RecyclerView(mask.get());
        list.setLayoutManager(new LinearLayoutManager(mask.get()));
        list.setAdapter(new BaseRecyclerAdapter<String>(rows) {
            @Override
            protected int getLayoutId() {
                return R.layout.log_bean_item;
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, String item, int position) {
                holder.getTextView(R.id.contentTv).setText(position + " " + item);
            }
        });
        content.addView(list);
        rows.add("three");
        list.getAdapter().notifyDataSetChanged();
        layout(list, 600, 1000);
        assertEquals(3, list.getChildCount());
        assertEquals("2 three", ((TextView) list.getChildAt(2).findViewById(R.id.contentTv)).getText().toString());
        mask.pause().stop().destroy();
    }
}
