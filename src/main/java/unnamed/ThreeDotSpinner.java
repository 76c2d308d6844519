/*
 * Draws three dots in a row that shrink and fade in turn. Per-dot scale and alpha arrays are
 * written by six repeating animators and read by drawSpinner on every redraw.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 三点动画
 */
public class ThreeDotSpinner extends BaseSpinner{
    private float[] dotScales = new float[]{1, 1, 1};
    int[] dotAlphas = new int[]{255, 255, 255};

    @Override
    public void drawSpinner(Canvas canvas, Paint spinnerPaint) {
        final float circleSpacing = 4;
        // Three diameters plus two 4 px gaps fill the width. At width 100 the radius is 92/6 ≈
        // 15.33 and the first center is 50 − 34.67 = 15.33, giving centers at 15.33, 50 and 84.67.
        // The middle dot is centered and the outer dots touch the edges.
        final float radius = (getSpinnerWidth() - circleSpacing * 2) / 6;
        final float x = getSpinnerWidth() / 2 - (radius * 2 + circleSpacing);
        final float y = getSpinnerHeight() / 2;
        for (int i = 0; i < 3; i++) {
            // restore undoes each dot's translate and scale, so the next dot starts from the
            // original origin.
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            canvas.scale(dotScales[i], dotScales[i]);
            spinnerPaint.setAlpha(dotAlphas[i]);
            canvas.drawCircle(0, 0, radius, spinnerPaint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // The middle dot starts at once and the outer two start 350 ms later, half of the 700 ms
        // cycle. So the outer pair shrinks and dims toward 51 alpha while the middle dot recovers.
        int[] delays = new int[]{350, 0, 350};
        for (int i = 0; i < 3; i++) {
            // The loop index is copied to a final local, so each listener writes only its own
            // slot.
            final int index = i;
            //三个点的缩放动画
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.75f, 1);
            scaleAnim.setDuration(700);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dotScales[index] = (float) animation.getAnimatedValue();
                    invalidateSpinner();
                }
            });
            scaleAnim.start();
            //三个点的透明度动画
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 51, 255);
            alphaAnim.setDuration(700);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dotAlphas[index] = (int) animation.getAnimatedValue();
                    invalidateSpinner();
                }
            });
            alphaAnim.start();
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
