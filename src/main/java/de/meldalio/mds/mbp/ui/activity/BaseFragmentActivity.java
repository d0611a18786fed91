package de.meldalio.mds.mbp.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens without an action bar that host support fragments.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	public void showDialogInternal(int whichDialog) {
		showDialog(whichDialog);
	}
}
