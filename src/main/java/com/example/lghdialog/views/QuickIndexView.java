/*
 * Draws a vertical strip of 28 index labels (an up arrow, a hash, then A to Z), each in an equal
 * slice of the view's height, and maps touches to those slices. onSizeChanged computes the slice
 * height that both onDraw and onTouchEvent depend on. While the finger moves, each newly entered
 * label is reported to the listener and stored in touchIndex, which onDraw paints green. Lifting
 * the finger reports onLetterTouchUp, and setTouchIndex lets callers set the highlight from
 * outside.
 */
package com.example.lghdialog.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class QuickIndexView extends View {
    private final String[] letters =new String[]{"↑", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"};

    public QuickIndexView(Context context) {
        this(context,null);
    }

    public QuickIndexView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public QuickIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The paint field initializer runs after super and before this body, even though the field
        // is declared further down, so paint is ready here.
        paint.setColor(Color.DKGRAY);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(40);
    }
    private float viewWidth,itemHeight;
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setOnLetterUpdateListener(OnLetterUpdateListener listener) {
        this.listener = listener;
    }

    //逐行绘制字母
    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < letters.length; i++) {
            String s = letters[i];

            // Centers each label horizontally by its measured width. Vertically, the baseline sits
            // half the text bounds height below the slice center, so with itemHeight 20 and a
            // 14-pixel-high glyph, row 2 gets 7 + 10 + 40 = 57.
            int left= (int)(viewWidth/2 - paint.measureText(s)/2);
            Rect rect=new Rect();
            paint.getTextBounds(s,0,s.length(),rect);
            int top= (int)(rect.height()/2.0F + itemHeight/2 + itemHeight*i);
            if(i==touchIndex){
                paint.setColor(Color.GREEN);
                paint.setFakeBoldText(true);
            }
            paint.setAntiAlias(true);
            canvas.drawText(letters[i],left,top,paint);
            // Reset after every label so that only the touched row is drawn green and bold.
            paint.setColor(Color.DKGRAY);
            paint.setFakeBoldText(false);
        }
    }

//    宽高变化后的回调
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        // Integer division: a 570-pixel height gives 570 / 28 = 20, leaving 10 pixels at the
        // bottom whose touches map to index 28 and are ignored.
        itemHeight=getMeasuredHeight()/letters.length;
    }
    /**
     * -1 means no label is highlighted. ACTION_UP does not clear it, so the last label stays green
     * until setTouchIndex changes it.
     */
    int touchIndex=-1;

    public int getTouchIndex() {
        return touchIndex;
    }

    public void setTouchIndex(int touchIndex) {
        this.touchIndex = touchIndex;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);
        switch (action){
            case MotionEvent.ACTION_DOWN://手指触摸
            case MotionEvent.ACTION_MOVE://手指移动
                // With itemHeight 20, a touch at y = 45 gives index 2, the label A.
                int index= (int) (event.getY()/itemHeight);
                // touchIndex is updated only when a listener is set, so without one the highlight
                // never follows the finger.
                if(index>=0 && index< letters.length){
//                    判断索引越界
                    if(index!=touchIndex && null!=listener){
//                        通知使用者
                        listener.onLetterSelected(letters[index]);
                        touchIndex=index;
                    }
                }
                break;
            case MotionEvent.ACTION_UP://手指离开
                if(null!=listener){
//                    手指离开回调
                    listener.onLetterTouchUp();
                }
                break;

        }
        // Redraws on every event, then returns true so the view keeps receiving the MOVE and UP
        // events that follow a DOWN.
        invalidate();//重绘
//返回true，当前控件处理了触摸事件
        return true;
    }
    private OnLetterUpdateListener listener;
    public interface OnLetterUpdateListener{

        /**
         * 当手指触摸到某个字母
         */
        public void onLetterSelected(String letter);

        /**
         * 当手指离开控件
         */
        public void onLetterTouchUp();

    }
}
