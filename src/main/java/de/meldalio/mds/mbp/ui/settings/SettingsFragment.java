/*
 * A drawer settings section with a fixed list of five entries: taps open the language, roaming or
 * privacy screens, pick the notification sound in a dialog, or toggle vibration in place. The
 * order of the entries array and the position constants must match, since clicks and the vibration
 * mark are both chosen by position. getView reads the vibration setting from SettingsManager on
 * every call, so a toggle only needs the list redrawn.
 */
package de.meldalio.mds.mbp.ui.settings;

import android.app.Dialog;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.ui.NavigationDrawerFragment;
import de.meldalio.mds.mbp.ui.adapter.NotificationSoundsAdapter;
import de.meldalio.mds.mbp.ui.privacy.PrivacyActivity;
import de.meldalio.mds.mbp.ui.roaming.RoamingActivity;
import de.meldalio.mds.mbp.util.SettingsManager;

/**
 * The Settings section of the drawer: one entry per settings screen, and the alert sound and
 * vibration of the new-voicemail notification.
 */
public final class SettingsFragment extends ListFragment implements NavigationDrawerFragment.NavigationDrawerContentCallbacks {

    /**
     * Each constant is the index of its string in the entries array of onActivityCreated; adding
     * or reordering entries means changing both.
     */
    private static final int LANGUAGE = 0;
    private static final int ROAMING = 1;
    private static final int PRIVACY = 2;
    private static final int ALERT_SOUND = 3;
    private static final int VIBRATE = 4;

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
        String[] entries = {getString(R.string.cl_heading), getString(R.string.s_roaming_title),
                getString(R.string.privacy_switch), getString(R.string.settings_alert_sound), getString(R.string.settings_vibrate)};
        // The rows use a custom layout with the text in selectableTextView; getView is overridden
        // to set the mark for each row.
        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.settings_list_item, R.id.selectableTextView, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // only the vibration is switched right here; its mark shows the setting
                ImageView mark = (ImageView) row.findViewById(R.id.settingCheckBox);
                // Rows are recycled, so the visibility is set for every position; otherwise a
                // recycled vibration row could show its mark on another entry.
                mark.setVisibility(position == VIBRATE ? View.VISIBLE : View.GONE);
                mark.setImageResource(SettingsManager.isAlertVibrateEnabled(getContext())
                        ? R.drawable.radio_greeting_selection_button_checked : R.drawable.radio_greeting_selection_button_unchecked);
                return row;
            }
        });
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
            case ALERT_SOUND:
                showAlertSounds();
                break;
            case VIBRATE:
                // Flips the stored flag, then redraws the list so getView shows the new mark at
                // once.
                SettingsManager.setAlertVibrateEnabled(getActivity(), !SettingsManager.isAlertVibrateEnabled(getActivity()));
                ((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
                break;
        }
    }

    /** The phone's notification sounds; the picked one becomes the alert sound. */
    private void showAlertSounds() {
        // Kept final because the click listener uses this same manager to map a tapped position
        // back to a sound URI, so it must be the one whose cursor fills the list.
        final RingtoneManager sounds = new RingtoneManager(getActivity());
        sounds.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = sounds.getCursor();
        final NotificationSoundsAdapter adapter = new NotificationSoundsAdapter(getActivity(), cursor);
        // getRingtonePosition gives -1 when the stored sound is not among the phone's notification
        // sounds.
        adapter.setSelectedPosition(sounds.getRingtonePosition(SettingsManager.getAlertSoundUri(getActivity())));

        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        spec.title = getString(R.string.settings_alert_sound);
        spec.view = list;
        final Dialog dialog = DialogFactory.createCustomDialog(getActivity(), spec);
        // The listener is set after the dialog exists, since it must dismiss it; it passes the
        // tapped position straight to getRingtoneUri, so it relies on the adapter listing the
        // cursor rows in cursor order.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri sound = sounds.getRingtoneUri(position);
                SettingsManager.setAlertSoundUri(getActivity(), sound);
                dialog.dismiss();
            }
        });
        // The sound is stored only when a row is picked; closing the dialog any other way keeps
        // the old sound.
        dialog.show();
    }

    @Override
    public int getDrawerItemId() {
        return R.id.drawer_settings;
    }

    @Override
    public CharSequence getContentTitle() {
        return getString(R.string.drawer_title_settings);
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
