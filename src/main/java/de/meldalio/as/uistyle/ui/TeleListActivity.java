package de.meldalio.as.uistyle.ui;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * Abstract base whose onCreate only delegates; subclasses must still call super.onCreate.
 */
public abstract class TeleListActivity extends ListActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
