/*
 * Asks the user to confirm deleting one greeting, naming it in the message. On the positive button
 * it passes the greeting's URI to GreetingController.deleteGreeting. showDeleteGreetingDialog
 * stores the URI and name as arguments before showing the dialog under a fixed tag, so both are
 * available when the dialog is built and clicked.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.GreetingController;
import de.meldalio.mds.mbp.widget.ThemedAlertDialog;

public final class GreetingDeleteDialog extends AbstractGreetingDialog
        implements DialogInterface.OnClickListener {

    public static void showDeleteGreetingDialog(FragmentManager fm, Uri greetingUri, String greetingName) {
        GreetingDeleteDialog dialog = new GreetingDeleteDialog();
        dialog.setArguments(createArguments(greetingUri, greetingName));
        dialog.show(fm, "GreetingDeleteDialog");
    }

    @Override
    protected void createDialog(Bundle savedInstanceState, ThemedAlertDialog dialog) {
        String title = getString(R.string.dlg_greeting_confirm_delete_title);
        dialog.setTitle(title);
        // The message resource is a format string; its placeholder takes the greeting name from
        // the arguments.
        dialog.setMessage(String.format(getString(R.string.dlg_greeting_confirm_delete_msg),
                getGreetingName()));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_delete), this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), this);
        dialog.setCancelable(true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                GreetingController.getInstance().deleteGreeting(getGreetingUri());
                break;
            // The negative button and any other button value cancel the dialog without deleting
            // anything.
            default:
                dialog.cancel();
                break;
        }
    }
}
