/*
 * A drawer section showing two fixed entries, imprint and licences, where the tapped list position
 * picks the screen to open; it does nothing when shown or hidden.
 */
package de.meldalio.mds.mbp.ui.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.ui.NavigationDrawerFragment;

/**
 * The About section of the drawer: the imprint and the licences.
 */
public final class AboutFragment extends ListFragment implements NavigationDrawerFragment.NavigationDrawerContentCallbacks {

    /**
     * Each constant is the index of its string in the array set in onActivityCreated; reordering
     * that array without these makes a tap open the wrong screen.
     */
    private static final int IMPRINT = 0;
    private static final int LICENCES = 1;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drawer_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once the activity exists, as the adapter uses it as its context.
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.about_imprint), getString(R.string.about_licences)}));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position == IMPRINT) {
            ImprintActivity.startActivity(getActivity());
        } else if (position == LICENCES) {
            // The imprint opens through its own starter, the licences through a plain explicit
            // intent.
            startActivity(new Intent(getActivity(), LicenceActivity.class));
        }
    }

    @Override
    public int getDrawerItemId() {
        return R.id.drawer_about;
    }

    @Override
    public CharSequence getContentTitle() {
        return getString(R.string.drawer_title_about);
    }

    /**
     * There is nothing to start or stop when this section is shown or hidden.
     */
    @Override
    public void onGoingForeground() {
    }

    @Override
    public void onGoingBackground() {
    }
}
