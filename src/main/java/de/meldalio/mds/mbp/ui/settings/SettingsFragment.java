package de.meldalio.mds.mbp.ui.settings;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.ui.NavigationDrawerFragment;
import de.meldalio.mds.mbp.ui.privacy.PrivacyActivity;
import de.meldalio.mds.mbp.ui.roaming.RoamingActivity;

/**
 * The Settings section of the drawer: one entry per settings screen.
 */
public final class SettingsFragment extends ListFragment implements NavigationDrawerFragment.NavigationDrawerContentCallbacks {

    private static final int LANGUAGE = 0;
    private static final int ROAMING = 1;
    private static final int PRIVACY = 2;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drawer_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.cl_heading), getString(R.string.s_roaming_title), getString(R.string.privacy_switch)}));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        switch (position) {
            case LANGUAGE:
                ChangeLanguageActivity.startActivity(getActivity());
                break;
            case ROAMING:
                RoamingActivity.startActivity(getActivity());
                break;
            case PRIVACY:
                PrivacyActivity.startActivity(getActivity());
                break;
        }
    }

    @Override
    public int getDrawerItemId() {
        return R.id.drawer_settings;
    }

    @Override
    public CharSequence getContentTitle() {
        return getString(R.string.drawer_title_settings);
    }

    @Override
    public void onGoingForeground() {
    }

    @Override
    public void onGoingBackground() {
    }
}
