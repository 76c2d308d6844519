/*
 * Draws an outer pair of 90-degree arcs turning one way and a smaller inner pair turning the other
 * way, both pulsing in size. Two repeating animators feed the shared scale and rotation fields.
 * drawSpinner applies the same scale to both pairs but the rotation with opposite signs.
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
 * @描述 双圆弧动画
 */
public class DoubleArcSpinner extends  BaseSpinner {
    float rotation;
    float scale = 1;

    @Override
    public void drawSpinner(Canvas canvas, Paint paint) {
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        final float halfWidth = getSpinnerWidth() / 2;
        final float halfHeight = getSpinnerHeight() / 2;
        // restore discards the outer pair's translate, scale and rotate, so the inner pair builds
        // its own transform from the original origin. Without it the inner translate would double
        // the offset and its rotate would cancel the outer one.
        canvas.save();
        // 根据放大倍数重新确定Canvas区域
        canvas.translate(halfWidth, halfHeight);
        canvas.scale(scale, scale);
        // 通过旋转画布来确定弧线的起点位置
        canvas.rotate(rotation);
        // 绘制外层两段椭圆弧
        float[] startAngles = {135, -45};
        // Start angles 135 and -45 are 180 degrees apart, so the two 90-degree arcs sit on
        // opposite quarters of the oval.
        for (int i = 0; i < 2; i++) {
            canvas.drawArc(new RectF(-halfWidth + 12, -halfHeight
                    + 12, halfWidth - 12, halfHeight
                    - 12), startAngles[i], 90, false, paint);
        }
        canvas.restore();
        // 内层两段反向旋转的椭圆弧
        canvas.translate(halfWidth, halfHeight);
        canvas.scale(scale, scale);
        canvas.rotate(-rotation);
        float[] innerStartAngles = {225, 45};
        for (int i = 0; i < 2; i++) {
            // The inner oval's half-size is the outer half-size divided by 1.8, less 12. For a
            // 100-wide spinner that gives about -15.8 to 15.8, against -38 to 38 for the outer
            // oval.
            canvas.drawArc(new RectF(-halfWidth / 1.8f + 12, -halfHeight / 1.8f
                    + 12, halfWidth / 1.8f - 12, halfHeight
                    / 1.8f - 12), innerStartAngles[i], 90, false, paint);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        //圆弧缩放动画
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.6f,1);
        // Both animators share a 1000 ms period, so each pulse from 1 to 0.6 and back matches one
        // full turn.
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidateSpinner();
            }
        });
        scaleAnim.start();
        //圆弧旋转动画
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0, 180, 360);
        rotateAnim.setDuration(1000);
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
