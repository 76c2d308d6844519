/*
 * Supplies the ShowView animation with snowflakes: getCount fixes the number at 100, and
 * createParticle returns a new SnowFlake built for the given width and height. It ignores
 * position, so flakes differ only by their own random start.
 */
package com.example.lghdialog.views.snow;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.example.lghdialog.views.base.Particle;
import com.example.lghdialog.views.base.ShowView;

public class SnowView extends ShowView {
    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reset() {
    }

    public SnowFlake newSnowFlake(int position, int w, int h, Resources resources){
        return new SnowFlake(w, h, resources);
    }

    /*
    * 动画数量
    * */
    @Override
    public int getCount(){
        return 100;
    }

    @Override
    public Particle createParticle(int position, int w, int h, Resources resources) {
        return newSnowFlake(position, w, h, resources);
    }
}
