/*
 * Lets the user rename a greeting. The dialog shows an edit field prefilled with the current name
 * from the arguments. On the save button it sends the greeting URI and the entered text to
 * GreetingController.renameGreeting. The field is captured in createDialog, which onCreateDialog
 * runs before the dialog can be clicked.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.GreetingController;
import de.meldalio.mds.mbp.widget.ThemedAlertDialog;

public final class GreetingRenameDialog extends AbstractGreetingDialog
        implements DialogInterface.OnClickListener {

    public static void showRenameGreetingDialog(FragmentManager fm, Uri greetingUri, String greetingName) {
        GreetingRenameDialog dialog = new GreetingRenameDialog();
        dialog.setArguments(createArguments(greetingUri, greetingName));
        dialog.show(fm, "GreetingRenameDialog");
    }

    /**
     * Set in createDialog and read in onClick, so the name sent is the text at the moment of the
     * click.
     */
    private EditText mGreetingNameEditText;

    @Override
    protected void createDialog(Bundle savedInstanceState, ThemedAlertDialog dialog) {
        String title = getString(R.string.dlg_greeting_enter_name_title_rename);
        dialog.setTitle(title);
        View view = dialog.getThemedLayoutInflater().inflate(R.layout.greeting_dialog_enter_name, null);
        dialog.setView(view);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_save), this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), this);
        dialog.setCancelable(true);
        // Keeps the soft keyboard open so the name can be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mGreetingNameEditText = (EditText) view.findViewById(R.id.name);
        mGreetingNameEditText.setText(getGreetingName());
        // The watcher receives the dialog so it can act on its buttons as the text changes. It is
        // added after setText, so the prefilled name does not trigger it.
        mGreetingNameEditText.addTextChangedListener(new EmptyDisablePositiveDialogButtonTextWatcher(dialog));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                GreetingController.getInstance().renameGreeting(getGreetingUri(),
                        mGreetingNameEditText.getText().toString());
                break;
            default:
                dialog.cancel();
                break;
        }
    }
}
