/*
 * Draws one stroked arc with a quarter missing that spins and pulses in size. Two endlessly
 * repeating animators write the shared rotation and scale fields and request a redraw on each
 * frame, and drawSpinner reads those fields to set up the canvas.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述  一个弧形
 */
public class ArcSpinner extends BaseSpinner {
    float rotation;
    float scale = 1;

    @Override
    public void drawSpinner(Canvas canvas, Paint paint) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // The oval is inset 12 px on every side, and the arc starts at -45 degrees and sweeps 270
        // clockwise, so the missing quarter runs from 225 to 315 degrees, the top before rotation;
        // a 100-wide spinner gets an oval from -38 to 38 around its center.
        final float halfWidth = getSpinnerWidth() / 2;
        final float halfHeight = getSpinnerHeight() / 2;
        // 根据放大倍数重新确定Canvas区域
        canvas.translate(halfWidth, halfHeight);//将位置移动画到画布中心
        // The translate just before this moves the origin to the spinner's center, so this scale
        // and the rotate after it act around the center rather than the top-left corner.
        canvas.scale(scale, scale);
        // 通过旋转画布来确定弧线的起点位置
        canvas.rotate(rotation);
        // 绘制椭圆弧
        canvas.drawArc(new RectF(-halfWidth + 12, -halfHeight + 12, halfWidth
                - 12, halfHeight - 12), -45, 270,
                false, paint);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        //圆弧缩放动画
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.6f, 0.5f, 1);
        // Scale goes from 1 to 0.6 to 0.5 and back to 1 in each 750 ms cycle, and rotation goes
        // from 0 to 360 over the same period, so the arc makes one full turn per pulse.
        scaleAnim.setDuration(750);
        scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidateSpinner();
            }
        });
        // Both animators are started here, so callers receive them already running.
        scaleAnim.start();

        //圆弧旋转动画
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0, 180, 360);
        rotateAnim.setDuration(750);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidateSpinner();
            }
        });
        rotateAnim.start();
        animators.add(scaleAnim);
        animators.add(rotateAnim);
        return animators;
    }
}
