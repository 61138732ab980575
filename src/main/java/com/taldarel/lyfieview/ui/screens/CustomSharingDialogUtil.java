/*
 * Builds an AlertDialog for sharing a media file to one of two services, with the header, icon and
 * button colour chosen by DialogStyle. The file is looked up through SystemGalleryScanner before
 * the dialog is built. Its preview is loaded with Glide only once the dialog is shown, and only if
 * that lookup returned an item. Both buttons dismiss the dialog and then report to the completion
 * callback whether it was canceled, the typed message and the checkbox state; the dialog is
 * returned unshown.
 */
package com.taldarel.lyfieview.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.util.SystemGalleryItem;
import com.taldarel.lyfieview.util.SystemGalleryScanner;

import java.io.File;

public class CustomSharingDialogUtil {
    /**
     * showDontShowAgain only controls whether the checkbox row is visible; the checkbox state is
     * passed to completion either way.
     */
    public static AlertDialog createDialog(@NonNull Activity activity, @NonNull File file, boolean showDontShowAgain, @NonNull DialogStyle style, @NonNull final DialogCompletion completion) {

        final SystemGalleryItem item = SystemGalleryScanner.systemGalleryItemForFile(activity, file);

        int styleColor = getColorForStyle(activity, style);
        // The dialog builder and Glide both use this app-themed wrapper, while the layout is
        // inflated with the activity's own inflater.
        Context context = new ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated with a null parent because setView attaches it to the dialog later.
        View customSharingView = inflater.inflate(R.layout.dialog_custom_sharing, null);

        // Set the proper logo and header depending on the account sharing
        LinearLayout dialogHeader = customSharingView.findViewById(R.id.dialog_header);
        ImageView serviceIcon = customSharingView.findViewById(R.id.service_icon);
        TextView dialogTitle = customSharingView.findViewById(R.id.dialog_title);
        Resources resources = activity.getResources();
        String title = resources.getString(R.string.custom_sharing_dialog_title);
        // Any style other than FACEBOOK, that is YOUTUBE, takes the else branch.
        if (style == DialogStyle.FACEBOOK) {
            String account = resources.getString(R.string.full_sharing_dialog_account_facebook);
            dialogHeader.setBackgroundColor(Color.parseColor("#f7f8fb"));
            // The title string is used as a format pattern and filled with the service's account
            // name.
            dialogTitle.setText(String.format(title, account));
            dialogTitle.setTextColor(resources.getColor(android.R.color.black));
            serviceIcon.setImageResource(R.drawable.ic_facebook_large);
        } else {
            String account = resources.getString(R.string.full_sharing_dialog_account_youtube);
            dialogHeader.setBackgroundColor(resources.getColor(R.color.youtube_color));
            dialogTitle.setText(String.format(title, account));
            dialogTitle.setTextColor(resources.getColor(android.R.color.white));
            serviceIcon.setImageResource(R.drawable.group_13);
        }

        final ImageView previewImage = customSharingView.findViewById(R.id.preview_image);
        final ViewGroup showAgainLayout = customSharingView.findViewById(R.id.show_again_layout);
        showAgainLayout.setVisibility(showDontShowAgain ? View.VISIBLE : View.GONE);
        final CheckBox checkBox = customSharingView.findViewById(R.id.checkbox);
        final EditText message = customSharingView.findViewById(R.id.message);

        alertDialogBuilder.setView(customSharingView);
        alertDialogBuilder.setPositiveButton(R.string.dialogs_button_share, (dialog, which) -> {
            dialog.dismiss();
            // Dismisses before calling back; canceled is false and message is the EditText
            // contents, which is an empty string if nothing was typed.
            completion.run(false, message.getText().toString(), checkBox.isChecked());
        });

        alertDialogBuilder.setNegativeButton(R.string.dialogs_button_cancel, (dialog, which) -> {
            dialog.dismiss();
            // Cancel passes a null message but still reports the checkbox. completion is reached
            // only through these two buttons, since no cancel or dismiss listener is set.
            completion.run(true, null, checkBox.isChecked());
        });

        final AlertDialog alert = alertDialogBuilder.create();
        // Deferred until show time because getButton returns the buttons only once the dialog has
        // been created. If the scanner found no item, the preview is skipped and the ImageView
        // keeps its inflated state.
        alert.setOnShowListener((dialogInterface) -> {
            if (item != null) {
                // Loads the scanned item's file rather than the file passed in, center-cropped,
                // with a white placeholder and a fallback image on error.
                Glide.with(context).load(Uri.fromFile(item.getFile())).centerCrop()
                        .placeholder(android.R.color.white)
                        .error(R.drawable.noimagefound)
                        .into(previewImage);
            }
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(styleColor);
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(styleColor);
        });

        return alert;
    }

    /**
     * Button text colour for the style; anything other than FACEBOOK maps to the YouTube colour.
     */
    private static int getColorForStyle(Context context, DialogStyle style) {
        if (style == DialogStyle.FACEBOOK) {
            return context.getResources().getColor(R.color.facebook_color);
        } else {
            return context.getResources().getColor(R.color.youtube_color);
        }
    }

    public interface DialogCompletion {
        /**
         * canceled is true only from the cancel button, where message is null.
         */
        void run(boolean canceled, String message, boolean dontShowAgainChecked);
    }

    public enum DialogStyle {
        FACEBOOK, YOUTUBE
    }
}
