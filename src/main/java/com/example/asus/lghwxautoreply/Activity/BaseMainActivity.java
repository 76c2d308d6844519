/*
 * Base activity for the main screen: each creation turns on AppCompat vector support from
 * resources, and the back button opens an exit confirmation instead of closing the screen.
 */
package com.example.asus.lghwxautoreply.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.example.lghdialog.utils.ListDialogUtils;

public class BaseMainActivity extends AppCompatActivity
{

    @Override

    protected void onCreate(@Nullable Bundle bundle)
    {
        super.onCreate(bundle);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so back alone never finishes the activity; only
        // confirming the dialog exits.
        showExitDialog();
    }

    private void showExitDialog()
    {
        ListDialogUtils.showConfirmDialog(this, "确定要退出自动回复吗?", new ListDialogUtils.ConfirmListener()
                {
                    @Override
                    public void onConfirm(AlertDialog dialog, View v, String... inputResults)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        // Ends the whole process rather than finishing the activity, so lifecycle
                        // callbacks such as onDestroy may not run.
                        System.exit(0);
                    }
                    @Override
                    public void onCancel()
                    {
                    }
                }
        );
    }
}
