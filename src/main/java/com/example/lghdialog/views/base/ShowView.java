package com.example.lghdialog.views.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that fills its area with getCount() particles from createParticle and then, frame after
 * frame, updates them, checks their collisions and draws them.
 */
public abstract class ShowView<T extends Particle> extends View {

    /**time between frames, ms*/
    private static final int FRAME_DELAY = 16;

    protected List<T> particles = new ArrayList<>();

    protected int particleCount;

    public ShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /**
     * Drops the particles, so the next frame makes new ones for the current size.
     */
    public void reset() {
        particles.clear();
        particleCount = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (particles.isEmpty()) {
            Resources resources = getResources();
            for (int i = 0, count = getCount(); i < count; i++) {
                particles.add(createParticle(i, w, h, resources));
            }
            particleCount = particles.size();
        }
        for (T particle : particles) {
            particle.update();
        }
        checkCollisions();
        for (T particle : particles) {
            particle.draw(canvas);
        }
        // Asks for the next frame.
        postInvalidateDelayed(FRAME_DELAY);
    }

    /**
     * Called once a frame after the particles moved; nothing collides unless a subclass says so.
     */
    public void checkCollisions() {
    }

    /**
     * @return how many particles the view shows
     */
    public abstract int getCount();

    /**
     * @return the particle number index for an area of w x h
     */
    public abstract T createParticle(int index, int w, int h, Resources resources);
}
