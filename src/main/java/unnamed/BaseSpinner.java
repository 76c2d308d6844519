package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * An animated Drawable: a subclass paints one frame in drawSpinner and builds (and starts) the
 * animators that change what it paints in createAnimators; they are made on start.
 */
public abstract class BaseSpinner extends Drawable implements Animatable {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<Animator> animators;

    public BaseSpinner() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void drawSpinner(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimators();

    @Override
    public void draw(Canvas canvas) {
        // drawSpinner moves the canvas; the bounds' corner is the spinner's origin.
        int count = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        drawSpinner(canvas, paint);
        canvas.restoreToCount(count);
    }

    public int getSpinnerWidth() {
        return getBounds().width();
    }

    public int getSpinnerHeight() {
        return getBounds().height();
    }

    public void invalidateSpinner() {
        invalidateSelf();
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        animators = createAnimators();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (Animator animator : animators) {
            animator.cancel();
        }
        animators = null;
    }

    @Override
    public boolean isRunning() {
        return animators != null;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
