/*
 * Window and dialog helpers. setFullScreen turns on the fullscreen flag of a window. The two
 * showPrompt overloads build a themed AlertDialog with up to two buttons: the resource-id form
 * turns its ids into strings and hands them to the string form, which builds the dialog, tints its
 * buttons once it is shown and shows it.
 */
package com.taldarel.lyfieview.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import com.taldarel.lyfieview.R;

public class ViewUtils {

    /**
     * Hides the status bar of the window.
     */
    public static void setFullScreen(Window window) {
        // setFlags uses the same constant as both value and mask, so only FLAG_FULLSCREEN is
        // turned on and every other window flag keeps its state.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Resource form of the prompt below; a title of 0 shows none.
     */
    public static void showPrompt(Context context, @StringRes int title, @StringRes int message,
                                  @StringRes int negativeButton, @StringRes int positiveButton,
                                  @Nullable DialogInterface.OnClickListener onPositive,
                                  @Nullable DialogInterface.OnClickListener onNegative) {
        // getString is called on message in every case, so message must be a real string resource;
        // only the title takes 0 to mean "no title".
        showPrompt(context, title != 0 ? context.getString(title) : null, context.getString(message),
                negativeButton, positiveButton, onPositive, onNegative);
    }

    /**
     * Shows a two-button prompt. A negative button of 0 leaves that button out; a null listener
     * only dismisses the dialog.
     */
    public static void showPrompt(Context context, @Nullable String title, String message,
                                  @StringRes int negativeButton, @StringRes int positiveButton,
                                  @Nullable DialogInterface.OnClickListener onPositive,
                                  @Nullable DialogInterface.OnClickListener onNegative) {
        // The builder gets a wrapper themed with AppTheme_NoActionBar, so the dialog is styled
        // from that theme rather than from the theme of the caller's context.
        Context themedContext = new ContextThemeWrapper(context, R.style.AppTheme_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, onPositive);
        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, onNegative);
        }

        AlertDialog alert = builder.create();
        // Buttons exist only once the dialog is shown.
        alert.setOnShowListener(dialogInterface -> {
            // The color is read from the caller's own resources, and the same value is set on both
            // buttons.
            int color = context.getResources().getColor(R.color.dialog_button_color);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        });
        alert.show();
    }
}
