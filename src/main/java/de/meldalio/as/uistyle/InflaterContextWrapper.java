package de.meldalio.as.uistyle;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The base context is null, so only the inflater lookup works. activity must be set before any
 * lookup.
 */
final class InflaterContextWrapper extends ContextWrapper {
	Activity activity;
	protected InflaterContextWrapper() {
		super(null);
	}
	@Override public Object getSystemService(String name) {
		if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			return activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} else {
			return super.getSystemService(name);
		}
	}
}
