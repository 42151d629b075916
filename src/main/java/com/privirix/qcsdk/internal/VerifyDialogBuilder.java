package com.privirix.qcsdk.internal;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Builds the SDK's message dialogs.
 */
public class VerifyDialogBuilder {
    /**
     * @return the dialog, not yet shown: the title when there is one, the message and an OK button
     * that closes it
     */
    public static AlertDialog create(Activity activity, String title, String message, boolean cancelable,
                                     boolean cancelOnTouchOutside, boolean showCancelButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        if (title != null) {
            builder.setTitle(title);
        }
        if (showCancelButton) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
