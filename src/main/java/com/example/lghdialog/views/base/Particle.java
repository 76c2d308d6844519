/*
 * Abstract base that keeps the area's size and a Resources handle for subclasses, which supply
 * draw and update. Nothing here calls either method or changes width and height after
 * construction.
 */
package com.example.lghdialog.views.base;

import android.content.res.Resources;
import android.graphics.Canvas;

/**
 * One moving thing of a ShowView: it knows the size of the area it moves in, is moved one step by
 * update and paints itself in draw.
 */
public abstract class Particle {

    /**width of the area*/
    protected int width;

    /**height of the area*/
    protected int height;

    /**
     * Kept for subclasses to load their drawables or dimensions; the base class never reads it.
     */
    protected Resources resources;

    public Particle(int width, int height, Resources resources) {
        this.width = width;
        this.height = height;
        this.resources = resources;
    }

    public abstract void draw(Canvas canvas);

    public abstract void update();
}
