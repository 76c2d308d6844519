/*
 * Builds AlertDialogs on an activity and wires taps to two listener interfaces. Confirm and input
 * dialogs go through show, which adds the two buttons, shows the dialog and only then replaces the
 * confirm button's handler. The cancel button keeps the builder's normal handler, so the dialog
 * closes after onCancel returns. The list dialog puts a ListView in the dialog and passes each
 * tapped row's position along with the dialog. Every method returns the shown dialog so the caller
 * can dismiss it later.
 */
package com.example.lghdialog.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Confirm, list and input dialogs. The dialogs stay open after a tap: the listener gets the dialog
 * and dismisses it when it is done with it.
 */
public class ListDialogUtils {

    /**
     * Confirm or cancel. editTexts holds what was typed in an input dialog and is empty for a
     * confirm dialog.
     */
    public interface ConfirmListener {
        /**
         * In a confirm dialog editTexts has length 0; in an input dialog it has length 1, and its
         * one element may be null.
         */
        void onConfirm(AlertDialog dialog, View view, String... editTexts);

        void onCancel();
    }

    public interface ItemClickListener {
        void onItemClick(AlertDialog dialog, View view, int position);
    }

    public static AlertDialog showConfirmDialog(Activity activity, String message, ConfirmListener listener) {
        return showConfirmDialog(activity, null, message, listener);
    }

    public static AlertDialog showConfirmDialog(Activity activity, String title, String message, ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        // A null title and an empty title both leave the title out, so no title bar is shown.
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        return show(builder, listener, null, false);
    }

    public static AlertDialog showListDialog(Activity activity, String[] items, ItemClickListener listener) {
        // Width 0 keeps the dialog's default layout.
        return showListDialog(activity, items, 0, listener);
    }

    /**
     * @param width the dialog's width in pixels; 0 keeps the default width
     */
    public static AlertDialog showListDialog(Activity activity, String[] items, int width, final ItemClickListener listener) {
        ListView listView = new ListView(activity);
        // Rows use the platform's one-line text layout, in the order of items.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(listView).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list does not close the dialog on a tap; the listener gets the dialog so it
                // can close it.
                listener.onItemClick(dialog, view, position);
            }
        });
        dialog.show();
        if (width > 0) {
            // Only the width is forced; the height still follows the list's content.
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public static AlertDialog showInputDialog(Activity activity, String title, String text, int maxLength, ConfirmListener listener) {
        return showInputDialog(activity, title, text, maxLength, true, listener);
    }

    /**
     * @param text      the text the field starts with; null for an empty field
     * @param maxLength how many characters may be typed
     * @param canEmpty  when false, an empty field is handed to onConfirm as null
     */
    public static AlertDialog showInputDialog(Activity activity, String title, String text, int maxLength,
                                              boolean canEmpty, ConfirmListener listener) {
        EditText editText = new EditText(activity);
        // The filter also applies to setText below, so a start text longer than maxLength is cut.
        // For example, 30 characters with maxLength 20 shows only the first 20.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the start text.
            editText.setSelection(editText.getText().length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(editText);
        return show(builder, listener, editText, canEmpty);
    }

    private static AlertDialog show(AlertDialog.Builder builder, final ConfirmListener listener,
                                    final EditText editText, final boolean canEmpty) {
        // The button is created with no handler so that one can be attached to its Button view
        // once the dialog exists.
        builder.setPositiveButton("确定", null);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing back or tapping outside closes the dialog without calling onCancel;
                // only this button calls it.
                listener.onCancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show, so that a tap on confirm leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null editText marks a confirm dialog, so onConfirm gets an empty editTexts.
                if (editText == null) {
                    listener.onConfirm(dialog, v);
                    return;
                }
                String input = editText.getText().toString();
                // With canEmpty false, an empty field reaches onConfirm as null. With canEmpty
                // true, the empty text itself is passed. Text of spaces only counts as not empty
                // either way.
                listener.onConfirm(dialog, v, input.equals("") && !canEmpty ? null : input);
            }
        });
        return dialog;
    }
}
