/*
 * Builds a dialog from the custom_dialog style and the dialog_custom layout, and writes the given
 * message into its text view. It is not cancelable, so the back key does not close it and the
 * caller must dismiss it.
 */
package com.altadex.popularization.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.altadex.popularization.R;

/**
 * Loading dialog showing a message while a request runs.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String message) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        setCancelable(false);
    }
}
