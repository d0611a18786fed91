/*
 * Builds an alert dialog whose title appears in a custom title bar inflated through the dialog
 * theme. setTitle puts the text into that bar and detaches it when the title is null, and the same
 * themed inflater is exposed so callers can build dialog content with matching styling.
 */
package de.meldalio.mds.mbp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;

public final class ThemedAlertDialog extends AlertDialog {
	private final View mTitleBar;
	private final TextView mTitleView;
	private final LayoutInflater mLayoutInflater;

	public ThemedAlertDialog(Context context) {
		super(context, R.style.TelekomTheme_Dialog_Alert);
		mLayoutInflater = LayoutInflater.from(new ContextThemeWrapper(context,
				R.style.TelekomTheme_Dialog_Alert));
		mTitleBar = mLayoutInflater.inflate(R.layout.title_bar_dialog, null);
		setCustomTitle(mTitleBar);
		mTitleView = (TextView) mTitleBar.findViewById(R.id.title);
	}

	public LayoutInflater getThemedLayoutInflater() {
		return mLayoutInflater;
	}

	@Override
	public void setTitle(CharSequence title) {
		// small hack to avoid setting the wrong title in the regular title bar
		super.setTitle(null);
		if (title == null) {
			mTitleView.setVisibility(View.GONE);
			// A null title removes the custom bar entirely; a later non-null title reattaches the
			// same bar instance below.
			setCustomTitle(null);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			setCustomTitle(mTitleBar);
		}
		mTitleView.setText(title);
	}
}
