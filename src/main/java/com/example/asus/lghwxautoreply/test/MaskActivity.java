/*
 * Shows a bare activity whose whole screen is one text view holding a fixed string, built in code
 * rather than from a layout.
 */
package com.example.asus.lghwxautoreply.test;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

public class MaskActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView view = new TextView(this);
        view.setText("132");

        setContentView(view);
    }
}
