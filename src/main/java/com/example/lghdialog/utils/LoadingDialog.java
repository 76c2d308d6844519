/*
 * Dialog that, when built with only a context, creates a second LoadingDialog with the loading
 * style and layout, and routes showDialog and closeDialog to that inner dialog. The static
 * message, when non-null, becomes the tip text at creation.
 */
package com.example.lghdialog.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.example.lghdialog.R;

/**
 * 自己封装的loadingDialog
 */
public class LoadingDialog extends Dialog {
    private LoadingDialog dialog = null;
    private Context context = null;
    private static String message;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        dialog = createDialog(context);
    }

    /**
     * Themed constructor used for the inner dialog; it creates no further dialog, which stops the
     * nesting.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog createDialog(Context context) {

        this.context = context;
        dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.loading_dialog);
        TextView tipTextView = dialog.findViewById(R.id.tip);// 提示文字
        // 根据message的值判断是否显示文字
        if (message != null) {
            tipTextView.setText(message);
        }

        // The window attributes are changed in place: the background is dimmed by 0.8, the dialog
        // is drawn at 80% opacity, and it is centred.
        dialog.getWindow().getAttributes().dimAmount = 0.8f;
        dialog.getWindow().getAttributes().alpha = 0.8f;
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;

    }

    public void showDialog() {

        try {
            if (dialog == null && context != null) {
                dialog = createDialog(context);
            }
            dialog.show();// 显示
        } catch (Exception e) {
        }

    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared so the next showDialog builds a fresh dialog from the saved context.
        dialog = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (dialog == null) {
            return;
        }
    }

}
