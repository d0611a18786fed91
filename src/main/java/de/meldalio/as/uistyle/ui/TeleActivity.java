package de.meldalio.as.uistyle.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Abstract base whose onCreate only delegates; subclasses must still call super.onCreate.
 */
public abstract class TeleActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
