/*
 * A TextWatcher that, after every edit, enables the dialog's positive button only when the text
 * holds a character other than whitespace.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Keeps the dialog's positive button disabled while the text is empty.
 */
class EmptyDisablePositiveDialogButtonTextWatcher implements TextWatcher {

    private final AlertDialog mDialog;

    EmptyDisablePositiveDialogButtonTextWatcher(AlertDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is null before the dialog has created it, so edits made earlier are ignored.
        // Example: "  " trims to length 0 and keeps the button disabled.
        Button positive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
