/*
 * Shows the voicemails of one folder as a list fed by a cursor loader over the voicemail provider,
 * with a notification row that joins the list as a header only while it is visible. onAttach
 * gathers shared controllers, onViewCreated builds the adapters, pull-to-refresh and click
 * handling, onResume registers bus and network listeners, and onPause undoes them in reverse. A
 * tap expands one message for playback, while a long press switches the list to multiple choice
 * and starts an action mode whose menu deletes, saves or acts on the checked messages. List
 * positions count header rows, so every mapping to a voicemail first skips the headers.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.content.ContactsDataUpdater;
import de.meldalio.mds.mbp.content.QueryUtils;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.content.VoicemailDbProjection;
import de.meldalio.mds.mbp.controller.VoicemailController;
import de.meldalio.mds.mbp.controller.notification.NotificationController;
import de.meldalio.mds.mbp.controller.sync.InboxNotificationHandler;
import de.meldalio.mds.mbp.controller.sync.SyncEvent;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.receiver.NetworkStateReceiver;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.ui.NavigationDrawerFragment;
import de.meldalio.mds.mbp.ui.adapter.WrapperAdapter;
import de.meldalio.mds.mbp.ui.hints.BlueFlagController;
import de.meldalio.mds.mbp.ui.hints.InboxHintsController;
import de.meldalio.mds.mbp.ui.hints.PowerUserDetector;
import de.meldalio.mds.mbp.ui.hints.PrivacyDialogController;
import de.meldalio.mds.mbp.ui.listener.OnConnectionStateChangedListener;
import de.meldalio.mds.mbp.util.CommunicationHelper;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.Toasts;
import de.meldalio.mds.mbp.widget.notification.ListHeaderNotification;
import de.meldalio.pde.codelibrary.ui.actionbar.PDEActionModeHelper;
import de.meldalio.tpd.vvm.audio.DeviceUtils;
import de.meldalio.tpd.vvm.audio.event.AudioPlayerEvent;
import de.meldalio.tpd.vvm.audio.proximity.ScreenDimController;
import de.meldalio.tpd.vvm.commons.pde.TeleFontUtils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public final class MessagesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, NavigationDrawerFragment.NavigationDrawerContentCallbacks,
        OnConnectionStateChangedListener, OnRefreshListener {

    private static final String TAG = "MessagesListFragment";

    /**
     * Bundle key under which newInstance stores the folder name that onCreate later requires.
     */
    private static final String ARG_FOLDER = "folder";

    private AppBus mAppBus;
    private MessagesAdapter mAdapter;

    //package-private needed for ButterKnife
    @InjectView(R.id.pull_to_refresh) PullToRefreshLayout mRefreshLayout;
    @InjectView(R.id.empty_message_txt) TextView mEmptyText;
    @InjectView(R.id.empty_message_image) ImageView mEmptyImage;

    private ListHeaderNotification mNotificationView;
    private BlueFlagController mBlueFlagController;
    private InboxNotificationHandler inboxNotificationHandler;
    private ScreenDimController mScreenDimController;
    private PrivacyDialogController mPrivacyDialogController;

    private MessagesPlayerController mPlayerController;
    private ActionMode mActionMode;
    private VoicemailController mVoicemailController;
    private ExpandCollapseSelectVoicemailController mSelectVoicemailController;

    private PDEActionModeHelper mActionModeCallback;
    private String mFolder;
    private WrapperAdapter mAdapterWrapper;

    /**
     * The only shown way to supply the folder argument; a fragment built without it throws in
     * onCreate.
     */
    public static MessagesListFragment newInstance(String folder) {
        MessagesListFragment fragment = new MessagesListFragment();

        Bundle arguments = new Bundle(1);
        arguments.putString(ARG_FOLDER, folder);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every dependency here is fetched or created once per attach, so each later lifecycle
        // step can assume these fields are set.
        mAppBus = AppBus.getInstance();
        mVoicemailController = VoicemailController.getInstance();
        inboxNotificationHandler = SyncStateManager.getInstance().getInboxNotificationHandler();
        mPrivacyDialogController = PrivacyDialogController.getInstance();
        // A fresh callback is built on each attach because onDetach drops the previous one.
        mActionModeCallback = new MessagesActionModeHelper();
        mPlayerController = MessagesPlayerHolder.getPlayerControllerInstance(activity);
        mScreenDimController = new ScreenDimController(activity, mAppBus);

        AudioOutputHelper audioOutputHelper = AudioOutputHelper.findOrCreate(getFragmentManager(), true, false);
        audioOutputHelper.setTaggingChapter(Chapter.INBOX_PLAYBACK);

        //trigger creation of controller
        InboxHintsController.getInstance();
    }

    @Override
    public void onDetach() {
        //noinspection AssignmentToNull
        mActionModeCallback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Precondition: the folder must arrive through the arguments, otherwise creation fails
        // with an exception instead of showing an unfiltered list.
        if (arguments == null || !arguments.containsKey(ARG_FOLDER)) {
            throw new IllegalArgumentException("Folder has not been specified");
        }

        mFolder = arguments.getString(ARG_FOLDER);

        //show blacklisted dialog
        if (ProvisioningStateManager.isDeviceBlacklisted(getActivity())) {
            createDeviceBlacklistedDialog().show();
        }
    }

    private boolean isInbox() {
        // Only the exact string "Inbox" counts as inbox; every other folder value takes the
        // archive texts, icons, drawer item and hides the save action.
        return "Inbox".equals(mFolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come first, since the empty-state views and the refresh layout used below
        // are the injected fields.
        ButterKnife.inject(this, view);

        mBlueFlagController = new BlueFlagController();
        mBlueFlagController.initBubbleView(getActivity(), getView());

        // The select controller shares the player controller, so expanding an item and playback
        // stay linked.
        mSelectVoicemailController = new ExpandCollapseSelectVoicemailController(mPlayerController, getListView());
        mAdapter = new MessagesAdapter(getActivity(), mSelectVoicemailController) {
            @SuppressWarnings("ObjectEquality")
            @Override boolean isItemChecked(int position) {
                // Adapter positions exclude headers while list-view check states include them, so
                // the header count is added; with one visible notification header, adapter row 0
                // reads list position 1.
                return getListView().isItemChecked(position + mAdapterWrapper.getHeaderCount());
            }

            @SuppressWarnings("ObjectEquality") @Override boolean isActionMode() {
                // The adapter draws rows in selection style exactly while an action mode is live,
                // since mActionMode is non-null only between its create and destroy callbacks.
                return mActionMode != null;
            }
        };

        // The wrapper holds the header rows in front of the message rows, which is why positions
        // are translated throughout this class.
        mAdapterWrapper = new WrapperAdapter(mAdapter);
        setListAdapter(mAdapterWrapper);

        mEmptyText.setText(isInbox() ? R.string.lm_inbox_empty_message : R.string.lm_archive_empty_message);
        mEmptyImage.setImageResource(isInbox() ? R.drawable.empty_message_inbox : R.drawable.empty_message_archive);

        setupMultiSelect();
        addNotificationView();

        ActionBarPullToRefresh.SetupWizard pullToRefreshBuilder = ActionBarPullToRefresh.from(getActivity());
        // The delegate reports ready at any touch point, so a pull starts regardless of how far
        // the list has been scrolled.
        pullToRefreshBuilder.listener(this).useViewDelegate(RelativeLayout.class, new ViewDelegate() {
            @Override public boolean isReadyForPull(View view, float x, float y) {
                return true;
            }
        });

        // Only the inbox marks every child as pullable; other folders pass a single null view
        // instead.
        if (isInbox()) {
            pullToRefreshBuilder.allChildrenArePullable();
        } else {
            //noinspection ConstantConditions
            pullToRefreshBuilder.theseChildrenArePullable((View) null);
        }

        pullToRefreshBuilder.setup(mRefreshLayout);
        // The label inside the library's header view is looked up after setup so the app font can
        // be applied to it.
        TextView pullToRefreshLabel = (TextView) mRefreshLayout.getHeaderView().findViewById(R.id.ptr_text);
        TeleFontUtils.applyTeleGroteskNor(getActivity(), pullToRefreshLabel);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opening the list clears the new-voicemail notification each time the fragment resumes.
        NotificationController.createFor(getActivity()).clearNewVoicemailNotification();
        mBlueFlagController.updateBubbleView();

        // Loader id 0 reuses an existing loader across resumes; a new one is built by
        // onCreateLoader only when none exists.
        getLoaderManager().initLoader(0, null, this);

        NetworkStateReceiver.addWifiStateChangedListener(this);
        ContactsDataUpdater.startMonitoringPhonebook();
        mPrivacyDialogController.showOnceOnInbox(getActivity());

        mPlayerController.initialize();
        // Bus subscriptions (sync, provisioning, hints, player and message events) are received
        // only between this call and the matching unregister in onPause.
        mAppBus.register(this);
        mScreenDimController.register();

        // Inbox notification handling is registered only for the inbox, and onPause unregisters it
        // under the same check.
        if (isInbox()) {
            inboxNotificationHandler.register(getActivity());
        }
    }

    @Override
    public void onPause() {
        // Teardown mirrors onResume in reverse so no listener outlives the visible fragment.
        if (isInbox()) {
            inboxNotificationHandler.unregister(getActivity());
        }
        mScreenDimController.unregister();
        mAppBus.unregister(this);

        ContactsDataUpdater.stopMonitoringPhonebook();
        // On a rotation the expanded item, player and action mode are kept; only a real move to
        // the background collapses them.
        if (!DeviceUtils.isChangingConfigurations(getActivity())) {
            onGoingBackground();
        }
        mPlayerController.releaseIfNotChangingConfiguration(getActivity());
        NetworkStateReceiver.removeWifiStateChangedListener(this);
        super.onPause();
    }

    @Override public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // The selection limits rows to the current folder; no selection arguments or sort order
        // are passed.
        return new CursorLoader(getActivity(), VoicemailProvider.CONTENT_URI, VoicemailDbProjection.PROJECTION,
                QueryUtils.inFolders(mFolder), null, null);
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished " + cursor);
        // changeCursor swaps in the new cursor and closes the old one, so nothing else needs to
        // release it.
        mAdapter.changeCursor(cursor);

        // The same cursor also feeds the power-user timestamps before the notification header is
        // refreshed.
        PowerUserDetector.getInstance().updateTimestamps(cursor);

        refreshNotification();
    }

    /**
     * No cleanup is needed here because the cursor is not held anywhere else.
     */
    @Override public void onLoaderReset(Loader<Cursor> loader) {/*nothing to do*/}

    @Override public void onRefreshStarted(View view) {
        //should start indefinite refresh
        SyncStateManager.synchronizationRequired(getActivity(), SyncType.Inbox);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe public void onSyncVoicemailEvent(SyncEvent event) {
        //should finish refresh
        if (SyncEvent.FINISHED == event || SyncEvent.FAILED == event) {
            mRefreshLayout.setRefreshComplete();
        }
    }

    private Dialog createDeviceBlacklistedDialog() {
        return DialogFactory.createConfirmationDialog(getActivity(), R.string.dlg_device_blacklisted_title,
                R.string.dlg_device_blacklisted_msg, R.string.dlg_btn_retrieve, R.string.dlg_btn_close,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Either button dismisses the dialog and finishes the activity; only the
                        // positive button also places the call first.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            CommunicationHelper.initiateCallToTui(getActivity());
                        }
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
    }

    private void setupMultiSelect() {
        // The list starts with no choice mode, so a tap expands an item rather than checking it
        // until a long press switches modes.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @DebugLog
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The notification header is added with itself as its data object, so an identity
                // check on getItem finds it and opens its dialog instead of a message.
                if (mAdapterWrapper.getItem(position) == mNotificationView) {
                    int dialogId = mNotificationView.getShownNotificationDialogId();
                    Dialog dialog = mNotificationView.onCreateNotificationDialog(dialogId);
                    if (dialog != null) {
                        dialog.show();
                    }
                } else if (position >= mAdapterWrapper.getHeaderCount()) {
                    handleListItemClick(view, position);
                }
            }
        });

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for the notification row or any header lets the long press fall
                // through without starting selection.
                if (mAdapterWrapper.getItem(position) == mNotificationView || position < mAdapterWrapper.getHeaderCount()) {
                    return false;
                } else {
                    return handleListItemLongClick(position);
                }
            }
        });
    }

    private void handleListItemClick(View view, int listPosition) {
        // In action mode the list's multiple choice already toggled the tapped row, so only the
        // title count, menu and row highlighting are refreshed.
        if (mActionMode != null) {
            // Update the title
            updateActionModeTitleCount();

            // update the view stuff e.g. highlighting of selected items
            mActionMode.invalidate();
            mAdapter.notifyDataSetChanged();
        } else {
            // The wrapper's getItem returns the message cursor positioned at that row, which is
            // turned into a voicemail before expanding it.
            Cursor cursor = (Cursor) mAdapterWrapper.getItem(listPosition);
            Voicemail voicemail = VoicemailDbProjection.getVoicemail(getActivity(), cursor);
            mSelectVoicemailController.onItemClicked(view, voicemail, listPosition);

            // keep only the clicked item's check state
            boolean isChecked = getListView().isItemChecked(listPosition);
            // Clearing all choices first leaves at most the tapped position checked.
            getListView().clearChoices();
            getListView().setItemChecked(listPosition, isChecked);
        }

    }

    private boolean handleListItemLongClick(final int position) {
        if (mActionMode != null) {
            // A second long press during an existing action mode is not consumed.
            return false;
        } else {
            // Multiple choice must be set before checking the item, because setItemChecked has no
            // effect while the choice mode is none.
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            getListView().setItemChecked(position, true); // check the long-pressed item
            // Start the CAB using the PDEActionModeHelper
            ((ActionBarActivity) getActivity()).startSupportActionMode(mActionModeCallback);
            updateActionModeTitleCount();
            return true;

        }
    }

    private void addNotificationView() {
        // A view rebuilt after rotation or reattach removes the old header first, so the list
        // never holds two notification rows.
        if (mNotificationView != null) {
            mAdapterWrapper.removeHeaderView(mNotificationView);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // The header is only inflated here; it enters the wrapper later, when it first reports
        // itself visible.
        mNotificationView = ListHeaderNotification.inflate(layoutInflater, getListView());
        mNotificationView.setOnVisibilityChangeListener(new ListHeaderNotification.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(ListHeaderNotification view, boolean visible) {
                if (visible) {
                    // The third argument makes the header selectable, so taps on it reach the item
                    // click listener.
                    mAdapterWrapper.addHeaderView(view, view, true);
                } else {
                    mAdapterWrapper.removeHeaderView(view);
                }
            }
        });
    }

    @Override
    public void onConnectionStateChanged(NetworkState state) {
        // Network changes, provisioning changes and hint updates all lead to the same header
        // refresh.
        refreshNotification();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onProvisioningStateChanged(ProvisioningStateManager.ProvisioningState newState) {
        Log.d(TAG, "Provisioning state changed to " + newState);
        refreshNotification();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void hintChanged(InboxHintsController.HintsUpdatedEvent event) {
        refreshNotification();
        // Hint changes also update the bubble view, which is otherwise only updated on resume.
        mBlueFlagController.updateBubbleView();
    }

    private void onActionModeStarted() {
        // Entering multi-select collapses the expanded message and empties the player so no row
        // stays open while items are being checked.
        mSelectVoicemailController.collapsePrevious(true);
        mPlayerController.setEmpty();
    }

    @Override
    public void onGoingForeground() {

    }

    @Override
    public void onGoingBackground() {
        // Going to the background collapses the expanded row, empties the player and ends any
        // action mode.
        mSelectVoicemailController.collapsePrevious(true);
        mPlayerController.setEmpty();
        quitActionMode();
    }

    @Override
    public CharSequence getContentTitle() {
        return isInbox() ?
                getString(R.string.lm_title_inbox) :
                getString(R.string.lm_title_archive);
    }

    @Override
    public int getDrawerItemId() {
        return isInbox() ?
                R.id.drawer_inbox :
                R.id.drawer_archive;
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which resets the list's choice state.
     */
    private void quitActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // Callers may run off the main thread, so the work is posted to the main looper there and
        // runs immediately when already on it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    private void refreshNotification() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The header may not exist yet if an event arrives before onViewCreated has run.
                if (mNotificationView != null) {
                    mNotificationView.refresh();
                }
            }
        });
    }

    private void updateActionModeTitleCount() {
        // Update select item count in CAB
        int count = getCheckedItemVoicemails().size();
        String title = getResources().getQuantityString(R.plurals.lm_menu_title, count, count);
        mActionModeCallback.setTitle(title);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onPlayerEvent(AudioPlayerEvent event) {
        switch (event) {
            case START_PLAYING:
                //to be sure, we set the right message read value
                long duration = mPlayerController.getDuration();
                Voicemail voicemail = mPlayerController.getVoicemail();
                // Duration and voicemail are read from the player at playback start, so the stored
                // record matches what is being played.
                mVoicemailController.updateMessageReadAndDuration(voicemail, duration);

                // A message still new at playback start triggers an inbox-pending sync.
                if (voicemail.isNew()) {
                    SyncStateManager.synchronizationRequired(getActivity(), SyncType.InboxPending);
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onSingleMessageMoreButtonClickedEvent(SingleMessageMoreButtonClickedEvent event) {
        MessageContextDialogFragment.show(getFragmentManager(), event.voicemail);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onMessageActionEvent(MessageActionEvent event) {
        FragmentActivity activity = getActivity();
        Voicemail voicemail = event.getVoicemail();
        MessageAction action = event.getAction();
        FragmentManager fragmentManager = getFragmentManager();
        // Every case except CONTACT sends a tracking tag; SHARE only sends its tag and performs no
        // other action here.
        switch (action) {
            case DELETE:
                mVoicemailController.deleteVoicemail(voicemail.getId());
                Tag.from(Chapter.INBOX_PLAYBACK, Site.DELETE_MESSAGE).send();
                break;
            case SAVE:
                mVoicemailController.saveVoicemail(voicemail.getId());
                Tag.from(Chapter.INBOX_PLAYBACK, Site.SAVE).send();
                break;
            case CALL:
                CommunicationHelper.replyViaCall(activity, fragmentManager, voicemail);
                Tag.from(Chapter.INBOX_PLAYBACK, Site.CALL_BACK).send();
                break;
            case MESSAGE:
                CommunicationHelper.replyViaMessage(activity, fragmentManager, voicemail);
                Tag.from(Chapter.INBOX_PLAYBACK, Site.SMS_BACK).send();
                break;
            case SHARE:
                Tag.from(Chapter.INBOX_PLAYBACK, Site.SHARE).send();
                break;
            case CONTACT:
                mVoicemailController.showOrCreateVoicemailCaller(activity, voicemail);
                break;
            default:
                Log.w(TAG, "Unknown message action event: " + action);
                break;
        }
    }

    @NonNull
    private Set<Integer> getCheckedItemPositions() {
        Set<Integer> selectedItemPositions = new HashSet<>();
        // The loop runs over the wrapper's count, so the positions are list-view positions that
        // still include header rows.
        for (int i = 0; i < getListAdapter().getCount(); i++) {
            if (getListView().isItemChecked(i)) {
                selectedItemPositions.add(i);
            }
        }
        return selectedItemPositions;
    }

    @NonNull
    private SparseArray<Voicemail> getCheckedItemVoicemails() {
        SparseArray<Voicemail> selectedVoicemailEntries = new SparseArray<>();
        // Headers are filtered out here; with one header and checked positions {0, 3}, only
        // position 3 is kept, stored under key 3.
        for (Integer position : getCheckedItemPositions()) {
            //dont add headers to it
            if (position >= mAdapterWrapper.getHeaderCount()) {
                Cursor cursor = (Cursor) mAdapterWrapper.getItem(position);
                Voicemail voicemail = VoicemailDbProjection.getVoicemail(getActivity(), cursor);
                selectedVoicemailEntries.put(position, voicemail);
            }
        }
        return selectedVoicemailEntries;
    }

    @Nullable
    private Voicemail getSingleCheckedItemVoicemail() {
        SparseArray<Voicemail> voicemails = getCheckedItemVoicemails();
        // Yields null both when nothing is checked and when several are checked.
        return (voicemails.size() == 1) ? voicemails.valueAt(0) : null;
    }

    public boolean onBackPressed() {
        boolean backConsumed = false;
        // Returns true only when an expanded message was collapsed, so the caller handles back
        // normally otherwise.
        if (mSelectVoicemailController.hasExpandedViews()) {
            mSelectVoicemailController.collapsePrevious(true);
            mPlayerController.setEmpty();
            backConsumed = true;
        }

        return backConsumed;
    }

    /**
     * Drives the contextual action bar for multi-select, sharing mActionMode and the list's check
     * states with the fragment.
     */
    private class MessagesActionModeHelper extends PDEActionModeHelper {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            onActionModeStarted();

            // mActionMode is set only here and cleared only in onDestroyActionMode, which is what
            // the adapter's isActionMode reads.
            mActionMode = mode;

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.message_list_options, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // saving is only offered in the inbox
            menu.findItem(R.id.menu_save).setVisible(isInbox());
            // Counts checked messages, header rows left out. More than one hides the actions that
            // work on a single message.
            if (getCheckedItemVoicemails().size() > 1) {
                menu.findItem(R.id.menu_sms_back).setVisible(false);
                menu.findItem(R.id.menu_contact).setVisible(false);
            } else {
                // Reached with zero or one checked message, so the value is null when nothing is
                // checked.
                Voicemail checkedVoicemail = getSingleCheckedItemVoicemail();

                // SMS only for single selection
                menu.findItem(R.id.menu_sms_back).setVisible(checkedVoicemail != null && checkedVoicemail.canSmsBack());

                // contact option
                MenuItem contactMenuItem = menu.findItem(R.id.menu_contact);
                // With nothing checked the contact action stays visible; onActionItemClicked then
                // only shows a toast.
                if (checkedVoicemail == null) {
                    contactMenuItem.setVisible(true);
                } else if (!checkedVoicemail.canOpenContact()) {
                    contactMenuItem.setVisible(false);
                } else {
                    contactMenuItem.setVisible(true);
                    // A valid cached contact id switches the title to viewing the contact,
                    // otherwise to adding one.
                    contactMenuItem.setTitle(checkedVoicemail.isCachedContactIdValid() ?
                            R.string.menu_view_contact : R.string.menu_add_contact);
                }
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            SparseArray<Voicemail> checkedItemVoicemails = getCheckedItemVoicemails();
            // SparseArray keeps its keys in ascending order, so index 0 is the checked message
            // with the lowest list position.
            Voicemail firstVoicemail = checkedItemVoicemails.size() == 0 ? null : checkedItemVoicemails.valueAt(0);
            int checkedItemCount = checkedItemVoicemails.size();

            if (checkedItemCount == 0) {
                Toasts.showShort(R.string.lm_menu_nothing_selected);
            } else {
                // The mode is finished before acting because the checked messages were already
                // collected; finishing clears the list's choices in onDestroyActionMode.
                mode.finish();
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        mVoicemailController.deleteMultipleVoicemails(idsList(checkedItemVoicemails));
                        break;
                    case R.id.menu_save:
                        mVoicemailController.saveMultipleVoicemails(idsList(checkedItemVoicemails));
                        break;
                    case R.id.menu_contact:
                        // Single-message actions are posted to the bus and handled by
                        // onMessageActionEvent while this fragment is registered.
                        mAppBus.post(MessageActionEvent.contactOn(firstVoicemail));
                        break;
                    case R.id.menu_sms_back:
                        mAppBus.post(MessageActionEvent.messageOn(firstVoicemail));
                        break;
                    default:
                        break;
                }
            }

            return true;
        }

        @NonNull
        private List<Long> idsList(SparseArray<Voicemail> checkedItemVoicemails) {
            List<Long> voicemailIds = new ArrayList<>();
            for (int i = 0; i < checkedItemVoicemails.size(); i++) {
                // Ids follow the ascending position order of the sparse array.
                voicemailIds.add(checkedItemVoicemails.valueAt(i).getId());
            }
            return voicemailIds;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Log.d(TAG, "onDestroyActionMode");

            // Cleared before clearChoices and the redraw so the rows draw without selection style.
            mActionMode = null;

            getListView().clearChoices();

            // redraw the items so the selection highlighting disappears
            mAdapter.notifyDataSetChanged();

            // Returning to choice mode none restores tap-to-expand behaviour, matching the state
            // set up in setupMultiSelect.
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
    }

}
