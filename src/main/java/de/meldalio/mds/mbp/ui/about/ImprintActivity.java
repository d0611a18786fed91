/*
 * Shows the imprint screen as an action-bar activity that only inflates its layout, and offers a
 * static helper that launches it from any given context.
 */
package de.meldalio.mds.mbp.ui.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.ui.activity.BaseActionBarActivity;

public final class ImprintActivity extends BaseActionBarActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_imprint);
	}
	
	public static void startActivity(Context context)
	{
		Intent intent = new Intent(context, ImprintActivity.class);
		context.startActivity(intent);
	}
}
