/*
 * Shows a modal dialog with a number field asking the player's age, and reports the choice to an
 * AgeVerifyListener through the shared instance.
 */
package com.privirix.qcsdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks the player's age.
 */
public class AgeVerifyManager {
    public static final AgeVerifyManager INSTANCE = new AgeVerifyManager();

    public static AgeVerifyManager getInstance() {
        return INSTANCE;
    }

    /**
     * OK hands the typed age to the listener's onSuccess, Cancel calls its onCancel.
     */
    public void showAgeVerifyDialog(Activity activity, AgeVerifyDialogs.AgeVerifyListener listener) {
        EditText ageInput = new EditText(activity);
        // The number input type sets only the keyboard, so OK pressed on an empty field hands an
        // empty string to onSuccess.
        ageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Not cancelable, so the back key and outside taps do not close it and the player leaves
        // through one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("\u5e74\u9f62\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044")
                .setView(ageInput)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onSuccess(ageInput.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .show();
    }
}
