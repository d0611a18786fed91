/*
 * Shows the personal greetings, with a fixed standard-greeting row above the list and controls to
 * record a new one. A cursor loader queries the voicemail provider for type-5 rows sorted by
 * subject. onLoadFinished updates the standard row's check mark, the add banner and the too-many
 * flag, then gives the cursor to the adapter. The context menu activates, renames or deletes a
 * greeting through GreetingController or the rename and delete dialogs. The host must be a
 * NavigationDrawerActivity, which is used to request a greeting sync.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.GreetingController;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.ui.NavigationDrawerActivity;
import de.meldalio.mds.mbp.ui.NavigationDrawerFragment;
import de.meldalio.mds.mbp.util.GreetingType;
import de.meldalio.mds.mbp.util.Toasts;

public final class GreetingSelectionFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        NavigationDrawerFragment.NavigationDrawerContentCallbacks {

    public static GreetingSelectionFragment newInstance() {
        return new GreetingSelectionFragment();
    }

    /**
     * Held from onAttach to onDetach; onGoingForeground uses it for the sync request.
     */
    private NavigationDrawerActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once on any other host, because the drawer callbacks and the sync request
        // depend on this type.
        if (!(activity instanceof NavigationDrawerActivity)) {
            throw new IllegalStateException(
                    "GreetingSelectionFragment can be attached to NavigationDrawerActivity only");
        }
        mActivity = (NavigationDrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    private PersonalGreetingsAdapter mAdapter;

    private View mLayoutRoot;

    private View mStandardGreetingItem;

    private View mAddNewBanner;

    /**
     * True once 20 or more personal greetings are loaded; recording a new one is then refused with
     * a toast.
     */
    private boolean mTooManyGreetings = false;

    /**
     * True when any loaded personal greeting has its active flag set. The standard row then shows
     * unchecked, and clicking it switches back to the default greeting.
     */
    private boolean mAnyPersonalGreetingActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter starts with no cursor and gets one in onLoadFinished.
        mAdapter = new PersonalGreetingsAdapter(getActivity(), null);
        setListAdapter(mAdapter);
    }

    @Override
    public CharSequence getContentTitle() {
        return getString(R.string.gs_title);
    }

    @Override
    public int getDrawerItemId() {
        return R.id.drawer_greetings;
    }

    @Override
    public void onGoingForeground() {
        // Each time this screen comes forward it requests a greeting synchronization.
        SyncStateManager.synchronizationRequired(mActivity, SyncType.Greetings);
    }

    @Override
    public void onGoingBackground() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mLayoutRoot = inflater.inflate(R.layout.greeting_selection_fragment, container, false);

        mStandardGreetingItem = mLayoutRoot.findViewById(R.id.standardGreetingItem);
        mAddNewBanner = mLayoutRoot.findViewById(R.id.greetingsAddNewBanner);

        ((TextView) mStandardGreetingItem.findViewById(R.id.title)).setText(R.string.gs_standard_greeting);
        mStandardGreetingItem.setBackgroundResource(R.drawable.multiple_select_listitem_selector);

        mStandardGreetingItem.setOnClickListener(this);
        mLayoutRoot.findViewById(R.id.greetingsRecordNewButton).setOnClickListener(this);
        mAddNewBanner.setOnClickListener(this);

        return mLayoutRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with this id, so resuming again does not restart
        // the query.
        getLoaderManager().initLoader(R.id.loader_greeting_general_info, null, this);
        registerForContextMenu(getListView());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Hides the whole layout until onLoadFinished, so the check mark and banner are not seen
        // in a stale state while loading.
        mLayoutRoot.setVisibility(View.GONE);

        // Only type-5 rows are listed, the value GreetingLoaderHelper maps to FULL_GREETING. The
        // sort ignores case, so "anna" comes before "Bob".
        String selection = "type= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(5)
        };
        String order = "subject COLLATE NOCASE";

        return new CursorLoader(getActivity(), VoicemailProvider.CONTENT_URI,
                GreetingLoaderHelper.PROJECTION,
                selection, selectionArgs, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // updateUi runs first and moves the cursor while scanning; the adapter positions it per
        // row when drawing.
        updateUi(data);
        mAdapter.swapCursor(data);
        mLayoutRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    private void updateUi(Cursor data) {
        int personalGreetingsCount = data.getCount();
        // Example: 19 rows still allow recording; 20 rows set the flag.
        mTooManyGreetings = personalGreetingsCount >= 20;

        boolean anyPersonalGreetingExists = personalGreetingsCount > 0;
        // The banner is hidden when no personal greeting exists.
        mAddNewBanner.setVisibility(anyPersonalGreetingExists ? View.VISIBLE : View.GONE);

        // Reset before each scan, so a newly loaded cursor with no active row clears an earlier
        // true.
        mAnyPersonalGreetingActive = false;
        if (anyPersonalGreetingExists) {
            for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                if (GreetingLoaderHelper.isGreetingActive(data)) {
                    mAnyPersonalGreetingActive = true;
                    break;
                }
            }
        }

        // The standard row is checked exactly when no personal greeting is active.
        updateActiveMark(mStandardGreetingItem, !mAnyPersonalGreetingActive);
    }

    private void updateActiveMark(View view, boolean isActive) {
        // INVISIBLE rather than GONE keeps the check's space in the row when it is hidden.
        int visibility = isActive ? View.VISIBLE : View.INVISIBLE;
        view.findViewById(R.id.check).setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.standardGreetingItem:
                // Acts only when a personal greeting is active; otherwise the default is already
                // in effect and the click does nothing.
                if (mAnyPersonalGreetingActive) {
                    GreetingController.getInstance().activateDefaultGreeting();
                }
                break;
            case R.id.greetingsRecordNewButton:
            case R.id.greetingsAddNewBanner:
                goToRecordNewGreeting();
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        Uri uri = GreetingLoaderHelper.getGreetingUri(cursor);
        // Tapping a row opens the recorder for that greeting's URI as a full greeting.
        RecordGreetingActivity.startActivity(getActivity(), GreetingType.FULL_GREETING, uri);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Cursor cursor = (Cursor) mAdapter.getItem(info.position);
        boolean isActive = GreetingLoaderHelper.isGreetingActive(cursor);
        // Activate is offered only for inactive rows, while rename and delete always appear. Item
        // ids 1 to 3 match the cases in onContextItemSelected.
        if (!isActive) {
            menu.add(0, 1, 1, R.string.gs_menu_greeting_activate);
        }
        menu.add(0, 2, 2, R.string.gs_menu_greeting_rename);
        menu.add(0, 3, 3, R.string.gs_menu_greeting_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Cursor cursor = (Cursor) mAdapter.getItem(info.position);
        Uri uri = GreetingLoaderHelper.getGreetingUri(cursor);
        String name = GreetingLoaderHelper.getGreetingName(cursor);
        switch (item.getItemId()) {
            case 1:
                // ACTIVATE
                GreetingController.getInstance().activateGreeting(uri);
                Tag.from(Chapter.SETTINGS_GREETING_ACTIVATE, Site.PERSONAL_GREETING).send();
                break;
            case 2:
                GreetingRenameDialog.showRenameGreetingDialog(getFragmentManager(), uri, name);
                break;
            case 3:
                GreetingDeleteDialog.showDeleteGreetingDialog(getFragmentManager(), uri, name);
                break;
            default:
                // Unknown ids are logged, and the superclass's result is returned instead of true.
                Log.e("GreetingSelectionFrg", "Context menu unknown ID: " + item.getItemId());
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    private void goToRecordNewGreeting() {
        // Both the record button and the banner reach this check, so the 20-greeting limit covers
        // either path.
        if (mTooManyGreetings) {
            Toasts.showLong(R.string.gs_greeting_add_new_personal_full);
        } else {
            RecordGreetingActivity.startActivity(getActivity(), GreetingType.FULL_GREETING);
        }
    }

}
