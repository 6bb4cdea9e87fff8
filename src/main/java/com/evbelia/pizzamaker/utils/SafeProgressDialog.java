package com.evbelia.pizzamaker.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the spinning progress dialog; the caller decides when to show it.
 */
public class SafeProgressDialog {
    /**
     * The dialog is not shown here. The indeterminate spinner has no progress value to update.
     */
    public static ProgressDialog show(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
