/*
 * Base for the greeting dialogs. onCreateDialog makes a ThemedAlertDialog, passes it to the
 * subclass's createDialog to fill in, then returns it. The greeting's URI and name travel in the
 * fragment arguments: createArguments writes them and the getters read them back.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.meldalio.mds.mbp.widget.ThemedAlertDialog;

abstract class AbstractGreetingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
        createDialog(savedInstanceState, dialog);
        return dialog;
    }

    /**
     * Runs inside onCreateDialog before the dialog is returned, so title, view and buttons set
     * here are in place when it first shows.
     */
    protected abstract void createDialog(Bundle savedInstanceState, ThemedAlertDialog dialog);

    protected static Bundle createArguments(Uri greetingUri, String greetingName) {
        Bundle args = new Bundle();
        args.putParcelable("greeting.uri", greetingUri);
        args.putString("greeting.name", greetingName);
        return args;
    }

    /**
     * Both getters need arguments set through createArguments before show, with the same keys
     * written there.
     */
    protected String getGreetingName() {
        return getArguments().getString("greeting.name");
    }

    protected Uri getGreetingUri() {
        return (Uri) getArguments().getParcelable("greeting.uri");
    }

}
