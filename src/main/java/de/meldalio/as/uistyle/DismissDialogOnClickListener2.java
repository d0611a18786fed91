package de.meldalio.as.uistyle;

import android.app.Activity;
import android.view.View;

/**
 * Both fields must be set before a click; dismissDialog throws for an id never shown.
 */
final class DismissDialogOnClickListener2 implements View.OnClickListener {
	Activity activity;
	int dialogId;
	@Override public void onClick(View v) {
		activity.dismissDialog(dialogId);
	}
}
