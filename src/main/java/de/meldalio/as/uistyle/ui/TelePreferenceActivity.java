package de.meldalio.as.uistyle.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Abstract base whose onCreate only delegates; subclasses must still call super.onCreate.
 */
public abstract class TelePreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
