/*
 * Asks for a name for a new greeting and whether to activate it, then hands both to the hosting
 * activity. The host must implement OnConfirmListener. Unlike the other greeting dialogs it is
 * shown without arguments, so the inherited URI and name getters are not used here. The name field
 * and checkbox are captured in createDialog and read in onClick.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.widget.ThemedAlertDialog;

public final class GreetingSaveActivateDialog extends AbstractGreetingDialog
        implements DialogInterface.OnClickListener {

    /**
     * Implemented by the hosting activity. onClick casts getActivity() to this type, so any other
     * host fails with a ClassCastException on save.
     */
    interface OnConfirmListener {

        void onSaveActivateDialogConfirm(String name, boolean activate);
    }


    public static void show(FragmentManager fm) {
        GreetingSaveActivateDialog dialog = new GreetingSaveActivateDialog();
        dialog.show(fm, "GreetingSaveActivateDialog");
    }


    private EditText mGreetingNameEditText;

    private CheckBox mGreetingActivateCheckBox;

    @Override
    protected void createDialog(Bundle savedInstanceState, ThemedAlertDialog dialog) {
        String title = getString(R.string.dlg_greeting_save_activate_title);
        dialog.setTitle(title);
        View view = dialog.getThemedLayoutInflater().inflate(R.layout.greeting_dialog_save_activate, null);
        dialog.setView(view);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_save), this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), this);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mGreetingNameEditText = (EditText) view.findViewById(R.id.name);
        // Activation is read from this checkbox only when save is pressed.
        mGreetingActivateCheckBox = (CheckBox) view.findViewById(R.id.activate);

        mGreetingNameEditText.addTextChangedListener(new EmptyDisablePositiveDialogButtonTextWatcher(dialog));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, after any restored view state, so the name field is blank
        // each time the dialog comes back.
        mGreetingNameEditText.setText("");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ((OnConfirmListener) getActivity()).onSaveActivateDialogConfirm(
                        mGreetingNameEditText.getText().toString(), mGreetingActivateCheckBox.isChecked());
                break;
            default:
                dialog.cancel();
                break;
        }
    }
}
