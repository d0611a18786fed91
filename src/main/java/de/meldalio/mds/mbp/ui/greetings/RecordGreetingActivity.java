/*
 * Screen for recording, replaying, cutting, saving and activating a voicemail greeting, either
 * full or name-only as set by the intent's mode. onCreate binds the views and wires the shared
 * RecorderController to the mic view. onResume checks the network, then either hands an existing
 * greeting to the controller or starts a fresh recording into a private file; onPause undoes the
 * registrations. For a stored greeting, a cursor loader keeps its name and active flag current and
 * closes the screen when the row disappears. Saving inserts a provider row, cuts the recording and
 * streams the cut file into that row.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.controller.GreetingController;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;
import de.meldalio.mds.mbp.receiver.NetworkStateReceiver;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.ui.activity.BaseActionBarActivity;
import de.meldalio.mds.mbp.ui.inbox.AudioOutputHelper;
import de.meldalio.mds.mbp.ui.listener.OnConnectionStateChangedListener;
import de.meldalio.mds.mbp.util.GreetingType;
import de.meldalio.mds.mbp.util.NetworkStateManager;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.pde.codelibrary.ui.components.buttons.PDEButton;
import de.meldalio.tpd.vvm.audio.delegator.MicViewAdapter;
import de.meldalio.tpd.vvm.audio.delegator.PlayerUiControllableEventDelegator;
import de.meldalio.tpd.vvm.audio.event.AudioPlayerEvent;
import de.meldalio.tpd.vvm.audio.proximity.ScreenDimController;
import de.meldalio.tpd.vvm.audio.recorder.Cutting;
import de.meldalio.tpd.vvm.audio.recorder.RecorderController;
import de.meldalio.tpd.vvm.audio.recorder.amr.AmrCutting;
import de.meldalio.tpd.vvm.audio.widget.MicView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Also serves as loader callback for the greeting row, as confirm listener for the save dialog,
 * and as network listener that leaves the screen when Wi-Fi comes up while it is not allowed.
 */
public final class RecordGreetingActivity
        extends BaseActionBarActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   GreetingSaveActivateDialog.OnConfirmListener,
                   OnConnectionStateChangedListener {

    /**
     * Filled by RecordGreetingActivity$$ViewInjector inside ButterKnife.inject. The fields stay
     * package-visible so that class can assign them.
     */
    @InjectView(R.id.mg_mic) MicView mMicView;
    @InjectView(R.id.button_activate) PDEButton mActivateButton;
    @InjectView(R.id.button_rerecord) PDEButton mRerecordButton;
    @InjectView(R.id.button_delete) PDEButton mDeleteButton;
    @InjectView(R.id.button_play) PDEButton mMiddleButton;

    /**
     * Static, so every instance shares one File; each onCreate reassigns it to the same private
     * path.
     */
    private static File sRecordedFile;
    /**
     * File names inside the app's private files directory: the raw recording, and the trimmed copy
     * that is produced just before saving.
     */
    private static final String KEY_RECORDED_GREETING = "recorded_greeting.amr";
    private static final String KEY_CUT_GREETING = "cut_greeting.amr";
    private static final String TAG = "RecordGreetingActivity";

    private static final String INTENT_EXTRA_MODE = "de.meldalio.mds.mbp.intent.extra.MODE";
    private static final String KEY_EXISTING_GREETING_URI = "greeting_uri";

    /**
     * Negative ids are the error dialogs; every id is resolved in onCreateDialog.
     */
    private static final int DIALOG_IMAP_UNREACHABLE = -4;
    private static final int DIALOG_WIFI_ENABLED = -3;
    private static final int DIALOG_EXCEPTION_SAVE_GREETING = -2;
    private static final int DIALOG_EXCEPTION_RECORD_TARGET = -1;
    private static final int DIALOG_CANCEL_DISCARD_CHANGES = 2;

    /**
     * Fallback limits in seconds, used when provisioning has no value; getMaxRecordTime turns them
     * into milliseconds.
     */
    private static final int DEFAULT_GREETING_REC_LENGTH = 45;
    private static final int DEFAULT_NAME_REC_LENGTH = 10;

    /**
     * Non-null means a greeting already stored in the provider is shown. setupNewRecording clears
     * it, which switches every later check to new-recording mode.
     */
    private Uri mExistingRecordingUri;
    private Uri mRecordingTargetUri;
    private GreetingType mMode = null;
    private String mGreetingName;
    private GreetingController mGreetingController;
    /**
     * Set only from the loaded cursor and cleared when a new recording starts. When true,
     * updateButtonState shows delete instead of activate.
     */
    private boolean mGreetingIsActive;

    private AppBus mBus;
    private RecorderController mController;
    private RecorderButtonAdapter mRecorderButtonAdapter;
    private ScreenDimController mScreenDimController;
    private PlayerUiControllableEventDelegator mPlayerUiControllableEventDelegator;

    // ##################################### Activity Lifecycle ########################################

    public static void startActivity(Context context, GreetingType type, Uri... greeting) {
        // Only the first URI of the varargs is used; with none, the screen records a new greeting.
        Intent intent = new Intent(context, RecordGreetingActivity.class);
        intent.putExtra(INTENT_EXTRA_MODE, type);
        if (greeting.length > 0) {
            intent.putExtra(KEY_EXISTING_GREETING_URI, greeting[0]);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGreetingController = GreetingController.getInstance();
        // The mode comes from the intent on every create. The greeting URI comes from saved state
        // after recreation, because a rerecord may have cleared it since launch.
        mMode = (GreetingType) getIntent().getSerializableExtra(INTENT_EXTRA_MODE);

        // restore arguments
        if (savedInstanceState == null) {
            // The extras bundle holds at least the mode when launched through startActivity; get
            // returns null when no greeting URI was passed.
            mExistingRecordingUri = (Uri) getIntent().getExtras().get(KEY_EXISTING_GREETING_URI);
        } else {
            mExistingRecordingUri = savedInstanceState.getParcelable(KEY_EXISTING_GREETING_URI);
        }

        // Any other mode, including null, is rejected before the layout is set.
        if (mMode != GreetingType.FULL_GREETING && mMode != GreetingType.NAME_ONLY) {
            throw new IllegalArgumentException("Unsupported GreetingType: " + mMode);
        }
        Log.d(TAG, "Starting RecordGreeting in mode: "+mMode);
        
        if (isFullGreeting() && !isExistingGreeting()) {
            tag(Site.ADD_PERSONAL_GREETING);
        }
        
        setContentView(R.layout.record_greeting);
        if (isFullGreeting()) {
            setTitle(R.string.gs_title_greeting_type_full);
        } else {
            setTitle(R.string.gs_title_greeting_type_name_only);
        }

        AudioOutputHelper audioOutputHelper = AudioOutputHelper.findOrCreate(
                getSupportFragmentManager(), false, false);
        // The tagging chapter depends on whether a stored greeting is listened to or a new one
        // recorded.
        audioOutputHelper.setTaggingChapter(isExistingGreeting() ? Chapter.SETTINGS_GREETING_PERSONAL_LISTEN : Chapter.SETTINGS_GREETING_PERSONAL_RECORD);

        // The target URI is the bare absolute path parsed as a Uri, with no file scheme. It is
        // what the controller records into.
        sRecordedFile = getFileStreamPath(KEY_RECORDED_GREETING);
        String pathToFile = sRecordedFile.getAbsolutePath();
        mRecordingTargetUri = Uri.parse(pathToFile);

        // Must follow setContentView, because every bound view is required and the lookup fails
        // without the layout.
        ButterKnife.inject(this);
        mMicView.setHintView(ButterKnife.findById(this, R.id.editSlidersHint));

        // ___ Recorder Initialization
        mController = RecorderHolder.getRecorderControllerInstance(this);
        mBus = AppBus.getInstance();
        mScreenDimController = new ScreenDimController(this, mBus);
        // Runs before the loader delivers, so at first the buttons reflect only the mode and the
        // passed URI, with mGreetingIsActive still false.
        updateButtonState();

        MicViewAdapter micViewAdapter = new MicViewAdapter(mMicView);
        micViewAdapter.setPlaybackController(mController);

        // Registered with the controller in onResume and removed in onPause, like the button
        // adapter.
        mPlayerUiControllableEventDelegator = new PlayerUiControllableEventDelegator(micViewAdapter);

        // recorder & playback management
        mRecorderButtonAdapter = new RecorderButtonAdapter(mMiddleButton);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Wi-Fi check takes precedence over the IMAP check, so at most one of the two
        // finishing error dialogs appears per resume.
        if ( (NetworkStateManager.isWiFiConnectedOrConnecting(this)) && (!NetworkStateManager.WIFI_ALLOWED == true)) {
            showDialogInternal(DIALOG_WIFI_ENABLED);
        } else if (!NetworkStateManager.isImapCommunicationPossible(this)) {
            showDialogInternal(DIALOG_IMAP_UNREACHABLE);
        }
        NetworkStateReceiver.addWifiStateChangedListener(this);
        
        // register bus and receivers
        mScreenDimController.register();

        // ___ Recorder Initialization
        boolean initialized = mController.initialize();
        // If initialization fails, no recording or playback is set up, but the UI receivers below
        // are still registered.
        if (initialized) {
            if (isExistingGreeting()) {
                // A stored greeting is handed over for playback. Otherwise the temporary file is
                // recreated empty and recording mode starts.
                mController.setExistingRecording(mExistingRecordingUri, getMaxRecordTime());
            } else {
                setupNewRecording();
            }
        }
        
        // register to the UI
        mController.registerUi(mPlayerUiControllableEventDelegator);
        mController.registerUi(mRecorderButtonAdapter);
        mController.registerUi(this);
        // Runs on every resume so the loader matches the current mode after a rerecord has cleared
        // the URI.
        updateLoader();
    }

    private void updateLoader() {
        if (isExistingGreeting()) {
            // initLoader reuses a loader with this id, so repeated resumes do not restart the
            // query. Destroying it stops watching the old row once the screen is in new-recording
            // mode.
            getSupportLoaderManager().initLoader(R.id.loader_greeting_record, null, this);
        } else {
            getSupportLoaderManager().destroyLoader(R.id.loader_greeting_record);
        }
    }

    @Override
    protected void onPause() {
        // Removes the same three receivers that onResume registered, before the controller is
        // released.
        mController.unregisterUi(mPlayerUiControllableEventDelegator);
        mController.unregisterUi(mRecorderButtonAdapter);
        mController.unregisterUi(this);
        mController.releaseIfNotChangingConfiguration(this);
        mScreenDimController.unregister();
        NetworkStateReceiver.removeWifiStateChangedListener(this);
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("WorldReadableFiles")
    private void touchRecordingFile() {
        // create an empty recording target file
        try {
            // Opening without append creates or truncates the file, leaving an empty target for
            // the recorder. An IOException ends in an error dialog that finishes the screen.
            FileOutputStream file = openFileOutput(KEY_RECORDED_GREETING, Context.MODE_WORLD_READABLE);
            file.close();
        } catch (IOException e) {
            showDialogInternal(DIALOG_EXCEPTION_RECORD_TARGET);
        }
    }

    private void deleteRecordingFile() {
        // target file maybe not exists (first record)
        if (sRecordedFile.exists()) {
            // this file is only used internally for recording, so just delete it...
            if (!sRecordedFile.delete()) {
                Log.w(TAG, "RecordedFile could not be deleted!");
            }
        }
    }

    private boolean isExistingGreeting() {
        return mExistingRecordingUri != null;
    }

    private boolean isFullGreeting() {
        return GreetingType.FULL_GREETING == mMode;
    }

    // ############################################# BUS EVENTS ############################################

    @Subscribe
    public void onPlayerEvent(AudioPlayerEvent event) {
        Log.d(TAG, "VoicemailPlayerEvent: " + event);
        // The ready events refresh the buttons, because leaving or entering recording mode changes
        // which ones are enabled. The start events only send tags, and unlisted events are
        // ignored.
        switch (event) {
            case READY_TO_RECORD:
                updateButtonState();
                break;
            case START_RECORDING:
                tag(Site.RECORD);
                break;
            case READY_TO_PLAY:
                updateButtonState();
                break;
            case START_PLAYING:
                tag(Site.PLAY);
                break;
            case AUDIO_SERVICE_DIED:
                // fallthrough
            case AUDIO_SERVICE_ERROR:
                // Both audio service failures reuse the record-target dialog, which finishes the
                // screen on OK.
                showDialogInternal(DIALOG_EXCEPTION_RECORD_TARGET);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case DIALOG_IMAP_UNREACHABLE:
                dialog = DialogFactory.createErrorDialog(this, R.string.lm_dlg_no_conn_al15i_title, R.string.lm_dlg_no_conn_al15i_message_greetings, R.string.dlg_btn_ok, DialogFactory.ACTIVITY_FINISHER);
                break;
            case DIALOG_WIFI_ENABLED:
                dialog = DialogFactory.createErrorDialog(this, R.string.lm_dlg_wifi_enabled_title, R.string.lm_dlg_wifi_enabled_message_settings, R.string.dlg_btn_ok, DialogFactory.ACTIVITY_FINISHER);
                break;
            case DIALOG_EXCEPTION_SAVE_GREETING:
                dialog = DialogFactory.createErrorDialog(this, R.string.exc_dlg_headline, R.string.exc_rg_dlg_save_greeting, R.string.dlg_btn_ok, null);
                break;
            case DIALOG_EXCEPTION_RECORD_TARGET:
                dialog = DialogFactory.createErrorDialog(this, R.string.exc_dlg_headline, R.string.exc_rg_dlg_record_target, R.string.dlg_btn_ok, DialogFactory.ACTIVITY_FINISHER);
                break;
            case DIALOG_CANCEL_DISCARD_CHANGES:
                dialog = DialogFactory.createConfirmationDialog(this, R.string.rg_dlg_headline_cancel_without_saving,
                        R.string.rg_dlg_text_cancel_without_saving, R.string.dlg_btn_yes, R.string.dlg_btn_no, DialogFactory.ACTIVITY_FINISHER);
                break;
            default:
                Log.e(TAG, "Unexpected Dialog: " + dialogId);
                break;
        }
        return dialog;
    }

    private void updateButtonState() {
        // Starts from a default of activate and rerecord visible and delete hidden, then adjusts
        // for a stored full greeting. An active one shows only delete; an inactive one relabels
        // rerecord as delete. Example: a stored, active full greeting while not recording leaves
        // delete visible and enabled, and activate hidden and disabled.
        int activateText = isExistingGreeting() ? R.string.btn_activate : R.string.btn_save;
        mActivateButton.setText(getString(activateText));
        mDeleteButton.setVisibility(View.GONE);
        mRerecordButton.setVisibility(View.VISIBLE);
        mActivateButton.setVisibility(View.VISIBLE);
        if (isFullGreeting() && isExistingGreeting()) {
            if (mGreetingIsActive) {
                mDeleteButton.setText(getString(R.string.btn_delete));
                mDeleteButton.setIcon(getResources().getDrawable(R.drawable.delete_trash));
                mDeleteButton.setEnabled(isExistingGreeting());
                mDeleteButton.setVisibility(View.VISIBLE);
                mRerecordButton.setVisibility(View.GONE);
                mActivateButton.setVisibility(View.GONE);

            } else {
                mRerecordButton.setText(getString(R.string.btn_delete));
                mRerecordButton.setEnabled(isExistingGreeting());
            }
        }
        // While recording, activate, rerecord and delete are disabled. Activate also stays
        // disabled for a greeting that is already active.
        if (mController != null) {
            boolean isRecording = mController.isInRecordingMode();
            mActivateButton.setEnabled(!isRecording && !mGreetingIsActive);
            mRerecordButton.setEnabled(!isRecording);
            mDeleteButton.setEnabled(!isRecording);
        } else {
            mActivateButton.setEnabled(!mGreetingIsActive);
        }
    }

    private void resetRecorder() {
        Log.d(TAG, "Pressed button rerecord");
        // Tag is sent before the reset, while the chapter still reflects the stored-greeting
        // state.
        tag(Site.RECORD_RESET);
        setupNewRecording();
    }

    private void setupNewRecording() {
        // The order matters. Clearing the URI first makes updateButtonState and updateLoader treat
        // the screen as new. The old file is removed and recreated empty before the controller
        // starts writing into it.
        mGreetingIsActive = false;
        mExistingRecordingUri = null;
        deleteRecordingFile();
        touchRecordingFile();
        mController.startRecordingMode(mRecordingTargetUri, getMaxRecordTime());
        updateLoader();
    }

    // ############################################# DATABINDING ############################################

    void saveGreeting(boolean activate) {
        // On success, the row is activated if requested, then the temporary raw file is removed.
        Uri newUri = saveNewGreetingLocally();
        if (newUri == null) {
            showDialogInternal(DIALOG_EXCEPTION_SAVE_GREETING);
        } else {
            if (activate == true) {
                mGreetingController.activateGreeting(newUri);
            }
            // delete the temporary recording file
            if (!getFileStreamPath(KEY_RECORDED_GREETING).delete()) {
                Log.w(TAG, "Temporary greeting recording could not be deleted!");
            }
            // The cut tag only goes out for full greetings, since tag ignores other modes.
            if (mMicView.isCuttingUsed()) {
                tag(Site.CUT);
            }
            // Only a saved greeting closes the screen; after a failure the error dialog stays.
            finish();
        }
    }

    /**
     * Returns the new row's URI. It returns null when the insert yields null or any IO step fails.
     * In the IO case the inserted row is deleted again, so no greeting without audio remains.
     */
    private Uri saveNewGreetingLocally() {
        ContentResolver cr = getContentResolver();
        ContentValues vals = new ContentValues();
        vals.put(VoicemailColumns.FOLDER, "Greetings");
        vals.put(VoicemailColumns.TYPE, GreetingType.getMessageTypeIdFromGreetingType(mMode));
        if (isFullGreeting()) {
            // Name-only greetings store no subject.
            vals.put(VoicemailColumns.SUBJECT, mGreetingName);
        }

        Uri newUri = cr.insert(VoicemailProvider.CONTENT_URI, vals);
        if (newUri == null) {
            Log.w(TAG, "Saving greeting to content provider failed.");
            return null;
        }

        // copy greeting to ContentProvider
        ParcelFileDescriptor fileDesc = null;
        OutputStream dbStream = null;
        InputStream newGreeting = null;
        try {
            // cut the recording before storing
            Cutting cutting = mController.getCutting();
            // Reads the raw recording and writes the trimmed copy between the controller's cut
            // marks. Only the cut file goes into the provider.
            AmrCutting.applyCutting(getFileStreamPath(KEY_RECORDED_GREETING).getAbsolutePath(),
                                    cutting.getStart(), cutting.getEnd(),
                                    getFileStreamPath(KEY_CUT_GREETING).getAbsolutePath());

            // The new row is opened for writing through a file descriptor, and the cut file is
            // copied into it.
            fileDesc = cr.openFileDescriptor(newUri, "w");
            dbStream = new FileOutputStream(fileDesc.getFileDescriptor());
            newGreeting = openFileInput(KEY_CUT_GREETING);
            //noinspection ConstantConditions
            IOUtils.copy(newGreeting, dbStream);
        } catch (IOException e) {
            Log.e(TAG, "Greeting could not be stored, IOException", e);
            cr.delete(newUri, null, null); // delete the broken values again
            newUri = null; // IO error, abort storage and return null
        } finally {
            // closeQuietly ignores null and swallows close errors, so a failure at any step still
            // closes whatever was opened.
            IOUtils.closeQuietly(newGreeting);
            IOUtils.closeQuietly(dbStream);
            IOUtils.closeQuietly(fileDesc);
        }
        return newUri;
    }

    // override the back key behaviour to show an alertdialog in case of
    // unsaved ressources
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only an unsaved new recording asks for confirmation. A stored greeting or an empty
        // recorder falls through to the default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getAction() == KeyEvent.ACTION_DOWN
                && mController.isRecorded()
                && !isExistingGreeting()) {

            showDialogInternal(DIALOG_CANCEL_DISCARD_CHANGES);
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    int getMaxRecordTime() {
        // Reads the provisioned limit in seconds for the mode and returns milliseconds. Example:
        // the default full greeting gives 45 × 1000 = 45000, and a default name gives 10000.
        int recordTime = 0;
        switch (mMode) {
            case FULL_GREETING:
                try {
                    // A missing value yields the default string; an IllegalAccessException from
                    // the manager also falls back to the default.
                    String rectime = ProvisioningStateManager.getValue(this, "g_len", String.valueOf(DEFAULT_GREETING_REC_LENGTH));
                    recordTime = Integer.parseInt(rectime);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "Not in correct state for KEY_GREETING_LENGTH: " + e);
                    recordTime = DEFAULT_GREETING_REC_LENGTH;
                }
                break;
            case NAME_ONLY:
                try {
                    String rectime = ProvisioningStateManager.getValue(this, "vs_len", String.valueOf(DEFAULT_NAME_REC_LENGTH));
                    recordTime = Integer.parseInt(rectime);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "Not in correct state for KEY_GREETING_LENGTH: " + e);
                    recordTime = DEFAULT_NAME_REC_LENGTH;
                }
                break;
        }
        Log.d(TAG, "MaxRecordTime: " + recordTime);

        return (int)(1000L*recordTime);
    }

    // ############################################# ON CLICK ############################################

    @OnClick({R.id.button_activate, R.id.button_rerecord, R.id.button_delete, R.id.button_play})
    public void onClick(View v) {
        // All four bound buttons arrive here and are told apart by view id.
        switch (v.getId()) {
            case R.id.button_play:
                // middle button
                if (mController != null) {
                    // The controller decides what the middle button does in its current state.
                    // Once it is out of recording mode, the slider hint is turned off.
                    mController.onMiddleButtonClicked();
                    if (!mController.isInRecordingMode()) {
                        mMicView.disableHintView();
                    }
                }
                break;
            case R.id.button_delete:
                // Only full greetings open the delete dialog, passing the current URI and name.
                if (isFullGreeting()) {
                    GreetingDeleteDialog.showDeleteGreetingDialog(getSupportFragmentManager(), mExistingRecordingUri, mGreetingName);
                }
                break;
            case R.id.button_rerecord:
                // For a stored full greeting this button reads delete, set in updateButtonState,
                // so it opens the delete dialog instead of rerecording.
                if (isFullGreeting() && isExistingGreeting()) {
                    GreetingDeleteDialog.showDeleteGreetingDialog(getSupportFragmentManager(), mExistingRecordingUri, mGreetingName);
                } else {
                    resetRecorder();
                }
                break;
            case R.id.button_activate:
                // A stored greeting is activated and the screen closes. A new full greeting first
                // asks for name and activation through a dialog that calls
                // onSaveActivateDialogConfirm. A new name recording is saved and activated at
                // once.
                if (isExistingGreeting()) {
                    tag(Site.ACTIVATE);
                    mGreetingController.activateGreeting(mExistingRecordingUri);
                    finish();
                } else if (isFullGreeting()) {
                    GreetingSaveActivateDialog.show(getSupportFragmentManager());
                } else {
                    tag(Site.ACTIVATE);
                    saveGreeting(true);
                }
                break;
        }
    }

    // ############################################# ON OPTION ITEM ############################################

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rec_options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rename is offered only for stored full greetings and always stays in the overflow menu.
        MenuItem renameItem = menu.findItem(R.id.rec_menu_rename);
        MenuItemCompat.setShowAsAction(renameItem, MenuItem.SHOW_AS_ACTION_NEVER);
        renameItem.setVisible(isFullGreeting() && isExistingGreeting());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.rec_menu_rename:
                GreetingRenameDialog.showRenameGreetingDialog(getSupportFragmentManager(), mExistingRecordingUri, mGreetingName);
                break;

            case android.R.id.home:
                // Up with an unsaved new recording shows the discard dialog. Otherwise the case
                // falls through to the default handling.
                if (mController.isRecorded() && !isExistingGreeting()) {
                    showDialogInternal(DIALOG_CANCEL_DISCARD_CHANGES);
                    break;
                }
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // ############################################# OnConnectionStateChangedListener #####################################

    @Override
    public void onConnectionStateChanged(OnConnectionStateChangedListener.NetworkState state) {
        // When Wi-Fi is not allowed, switching to Wi-Fi leaves the screen through the back action.
        if ((state == OnConnectionStateChangedListener.NetworkState.WIFI_ENABLED) && !NetworkStateManager.WIFI_ALLOWED == true) {
            onBackPressed();
        }
    }

    // ############################################# Tagging ###############################################

    private void tag(Site site) {
        // Tags are only sent for full greetings. The chapter depends on whether a stored greeting
        // is shown.
        if (isFullGreeting()) {
            Tag.from(isExistingGreeting() ? Chapter.SETTINGS_GREETING_PERSONAL_LISTEN : Chapter.SETTINGS_GREETING_PERSONAL_RECORD, site).send();
        } 
    }
    
    // ############################################# Loader ################################################

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the single greeting row by its URI with the helper's projection, without
        // selection or sort.
        return new CursorLoader(
                this,
                mExistingRecordingUri,
                GreetingLoaderHelper.PROJECTION,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty or null result means the row no longer exists, so the screen closes.
        if ((data == null) || (data.getCount() == 0)) {
            // Greeting deleted (recorded or not) - finish activity
            Log.d(TAG, "Greeting " + mExistingRecordingUri + " deleted - finishing activity ..");
            finish();
        } else if (data.moveToFirst()){
            // The active flag must be read before updateButtonState below, which decides between
            // the delete and activate layouts from it.
            mGreetingIsActive = GreetingLoaderHelper.isGreetingActive(data);
            GreetingType messageType = GreetingLoaderHelper.getGreetingType(data);

            if ((messageType != GreetingType.FULL_GREETING) && (messageType != GreetingType.NAME_ONLY)) {
                Log.w(TAG, "Recorded greeting is Default-greeting. This should never happen!");
            }

            mGreetingName = GreetingLoaderHelper.getGreetingName(data);
            // An empty stored name is replaced by the default name for display and for the
            // dialogs.
            if (TextUtils.isEmpty(mGreetingName)) {
                mGreetingName = getString(R.string.gs_greeting_default_name);
            }
            // NAME_ONLY - do not show Greetingname on title
            if (isFullGreeting()) {
                // The platform title view may be absent, so the lookup is null-checked.
                TextView title = (TextView) findViewById(android.R.id.title);
                if (title != null) {
                    title.setText(mGreetingName);
                }
            }

            updateButtonState();
            Log.d(TAG, "Greeting " + mExistingRecordingUri + " UI updated " + mGreetingName + " isActive " + mGreetingIsActive);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }

    // ############################################# SaveActivateDialog.OnConfirmListener ################################

    @Override
    public void onSaveActivateDialogConfirm(String name, boolean activate) {
        // An empty name entered in the dialog falls back to the default name before saving.
        mGreetingName = name;
        if (TextUtils.isEmpty(mGreetingName)) {
            mGreetingName = getString(R.string.gs_greeting_default_name);
        }
        saveGreeting(activate);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the possibly cleared URI, so a rerecord does not revert to the stored greeting
        // after recreation.
        outState.putParcelable(KEY_EXISTING_GREETING_URI, mExistingRecordingUri);
    }
}
