/*
 * Shows activity_main, then a background thread waits three seconds and posts a text change to
 * title_tips through runOnUiThread, because views may only be changed on the main thread.
 */
package com.example.asus.lghwxautoreply.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.R;

public class TestActivity extends Activity {
   private TextView titleTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titleTips = findViewById(R.id.title_tips);
       new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   // 1000*3 ms is a three-second pause. An interrupt is only printed, and the text
                   // update still runs, on the main thread.
                   Thread.sleep(1000*3);
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // Runs on the main thread, three seconds or more after onCreate.
                       titleTips.setText("我 tm 妥妥地执行");
                   }
               });
           }
       }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
