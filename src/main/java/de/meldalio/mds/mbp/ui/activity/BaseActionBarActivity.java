/*
 * Base class for the app's action-bar screens. onCreate sets up the up arrow and the action-bar
 * font, and pressing the home item closes the screen. When the default view creation returns
 * nothing for a plain TextView tag, this class builds that TextView itself and gives it the custom
 * font.
 */
package de.meldalio.mds.mbp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.tpd.vvm.commons.pde.ActionBarSetup;
import de.meldalio.tpd.vvm.commons.pde.TeleFontUtils;

public abstract class BaseActionBarActivity extends ActionBarActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The home button is clickable only when ProvisioningStateManager reports the device as
		// provisioned, but the up arrow is always shown.
		getSupportActionBar().setHomeButtonEnabled(ProvisioningStateManager.isProvisioned(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		ActionBarSetup.setActionBarFontUpdateMechanism(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				processed = true;
				finish();
				break;
			}
		}
		// Returns true once home has been handled by finishing; any other item falls through to
		// the superclass.
		return processed ? processed : super.onOptionsItemSelected(item);
	}
	

	@Override
	public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {

		View view = super.onCreateView(name, context, attrs);

		if (view == null)
		{
			// fall back to creating the view manually
			view = createTextView(name, attrs);
		}

		return view;
	}

	
	/**
	 * Returns a TextView with the custom font only for the tag name "TextView"; any other name
	 * gives null, which leaves creation to the inflater.
	 */
	View createTextView(String name, @NonNull AttributeSet attrs) {
		// create view if TextView only
		TextView view = TextUtils.equals(TextView.class.getSimpleName(), name) ? new TextView(this, attrs) : null;

		if (view != null)
		{
			TeleFontUtils.applyTeleGroteskNor(this, view);
		}

		return view;
	}
	
	/**
	 * Public wrapper so that other classes can trigger the activity's showDialog.
	 */
	public void showDialogInternal(int whichDialog)
	{
		showDialog(whichDialog);
	}
}
