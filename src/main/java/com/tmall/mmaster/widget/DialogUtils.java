package com.tmall.mmaster.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * The app's toasts and alert dialogs. A button given no listener just closes its dialog.
 */
public class DialogUtils {

    /**
     * Fixed Chinese labels, not resources, so they don't follow the device language.
     */
    private static final String OK = "确定";
    private static final String CANCEL = "取消";

    public static AlertDialog.Builder createBuilder(Context context, boolean cancelable) {
        return new AlertDialog.Builder(context).setCancelable(cancelable);
    }

    public static void showToast(Context context, String message) {
        // Every toast here uses the short duration.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId));
    }

    /** A message with a single OK button. */
    public static void showAlertDialog(Context context, String message) {
        // Passes no listener, so OK just closes the dialog.
        showAlertDialog(context, message, OK, null);
    }

    /** A message with a single button. */
    public static void showAlertDialog(Context context, String message, String buttonText,
            DialogInterface.OnClickListener listener) {
        // No title and no negative button.
        showChoiceDialog(context, message, null, buttonText, listener, null, null);
    }

    public static void showAlertDialog(Context context, int messageId, int buttonTextId,
            DialogInterface.OnClickListener listener) {
        showAlertDialog(context, context.getString(messageId), context.getString(buttonTextId), listener);
    }

    /** A message under a title, with a single OK button. */
    public static void showResourceAlert(Context context, int messageId, int titleId,
            DialogInterface.OnClickListener listener) {
        // Message and title come from resources; the button is always the fixed OK text.
        showChoiceDialog(context, context.getString(messageId), context.getString(titleId), OK, listener, null, null);
    }

    /** A message with a confirm button and a cancel button. */
    public static void showConfirmDialog(Context context, String message, String confirmText,
            DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, null, message, confirmText, listener);
    }

    public static void showConfirmDialog(Context context, String title, String message, String confirmText,
            DialogInterface.OnClickListener listener) {
        // The cancel button has no listener, so it only closes the dialog.
        showChoiceDialog(context, message, title, confirmText, listener, CANCEL, null);
    }

    public static void showConfirmDialog(Context context, int messageId, int confirmTextId,
            DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, context.getString(messageId), context.getString(confirmTextId), listener);
    }

    /** A message under a title, with two buttons. A null title or button text leaves that part out. */
    public static void showChoiceDialog(Context context, String message, String title,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        // Every dialog here can be dismissed with the back key.
        AlertDialog.Builder builder = createBuilder(context, true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        // The builder creates and shows the dialog in one step; callers get no handle to it.
        builder.show();
    }

    /**
     * Shows the view with a positive button and a cancel button. The positive button has no
     * listener here: the caller sets the one it needs on the returned dialog.
     */
    public static AlertDialog showViewDialog(Context context, View view, String positiveText) {
        // Already showing when returned, so a click listener set on its positive button through
        // getButton replaces the default that closes the dialog.
        return createBuilder(context, true)
                .setView(view)
                .setPositiveButton(positiveText, null)
                .setNegativeButton(CANCEL, null)
                .show();
    }
}
