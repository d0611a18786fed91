package de.meldalio.mds.mbp.util;

import android.view.View;

/**
 * Final and stateless: static helpers for a view's visibility and state.
 */
public final class Views
{
	public static void visible(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void gone(View view) {
		view.setVisibility(View.GONE);
	}

	/** Shows the view when show is set, else removes it from the layout. */
	public static void conditionalGone(boolean show, View view) {
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows the view when show is set, else hides it in place; a missing view is skipped. */
	public static void conditionalInvisible(boolean show, View view) {
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public static void conditionalEnabled(boolean enabled, View view) {
		view.setEnabled(enabled);
	}
}
