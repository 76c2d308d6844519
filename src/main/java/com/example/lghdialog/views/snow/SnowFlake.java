/*
 * Models one falling snowflake: update moves it down by its own speed and sideways by a fixed
 * drift, and draw paints the snow bitmap at its integer position. Once a flake passes the bottom
 * it is re-randomised near the top. Each flake decodes its own bitmap and keeps its own Random,
 * and both exist before the first reset.
 */
package com.example.lghdialog.views.snow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.example.lghdialog.R;
import com.example.lghdialog.views.base.Particle;

import java.util.Random;

public class SnowFlake extends Particle{

    private Paint paint;
    private int x;
    private int y;
    private float scale;
    private int speed;
    private int drift = 0;

    private int driftType = 0;
    private Random random;
    private Bitmap bitmap;

    public SnowFlake(int width, int height, Resources resources) {
        super(width, height, resources);
        initFields();
    }

    private void initFields() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        random = new Random();
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.snow);
        reset();
    }

    @Override
    public void draw(Canvas canvas) {
        Log.d("zzzzz", "雪 " + x + " " + y + " " );
        canvas.drawBitmap(bitmap, x, y ,paint);
    }

    private void reset() {
        // width must be positive, since Random.nextInt throws for a bound of zero or less; y
        // starts between 0 and 14.
        x = random.nextInt(width);
        y = random.nextInt(15);
        scale = (float) (0.5 + random.nextFloat());
        speed = random.nextInt(10) + 5;
        // Types 1 to 3 push left, 6 to 9 push right, and 0, 4 and 5 fall straight; each reset
        // starts from no drift.
        driftType = random.nextInt(10);
        drift = 0;
        switch (driftType) {
            case 1:
            case 2:
            case 3:
                drift -= random.nextInt(4);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                drift += random.nextInt(4);
                break;
        }
    }

    @Override
    public void update() {
        x += drift;
        // Speed 5..14 times scale in [0.5, 1.5) is truncated by the compound assignment, so each
        // step moves 2 to 20 pixels; speed 7 at scale 0.9 gives 6.3, so y grows by 6.
        y += speed * scale;
        if (y > height) {
            reset();
        }
    }
}
