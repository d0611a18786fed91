/*
 * Shows the open-source licences in a WebView inside an action-bar screen.
 */
package de.meldalio.mds.mbp.ui.about;

import android.os.Bundle;
import android.webkit.WebView;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.ui.activity.BaseActionBarActivity;

public final class LicenceActivity extends BaseActionBarActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.licences);
		
		WebView licenceViewer = (WebView) findViewById(R.id.licence_viewer);
		// Loads the licence page bundled in the app's assets folder, not a page from the network.
		licenceViewer.loadUrl("file:///android_asset/licences.html");
	}
}
