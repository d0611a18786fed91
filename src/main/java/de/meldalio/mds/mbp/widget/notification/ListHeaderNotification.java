/*
 * Shows a one-line header (text and icon) for the most pressing account, connectivity, storage,
 * quota or hint condition, and builds the dialog that explains it. refresh checks the conditions
 * in priority order and passes the first match to showHeaderNotification. That method applies the
 * filter, stores mType, sets the text and icon, and tells the visibility listener when content
 * appears or disappears. onCreateNotificationDialog takes a Type ordinal, as returned by
 * getShownNotificationDialogId, and builds a dialog. Its buttons use one of two click listeners,
 * chosen by the inbox or settings profile, and both act on the shared mType. The injected views
 * must be bound in onFinishInflate before any content type is shown.
 */
package de.meldalio.mds.mbp.widget.notification;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.preference.UserPreference;
import de.meldalio.mds.mbp.ui.hints.InboxHintsController;
import de.meldalio.mds.mbp.util.CommunicationHelper;
import de.meldalio.mds.mbp.util.NetworkStateManager;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.QuotaManager;
import de.meldalio.mds.mbp.util.SettingsManager;
import de.meldalio.mds.mbp.util.StorageStatus;
import de.meldalio.mds.mbp.util.Util;
import de.meldalio.mds.mbp.util.Views;
import de.meldalio.pde.codelibrary.ui.components.elementwrappers.PDETextView;

/**
 * Widget to display Message List Header information.
 */
public final class ListHeaderNotification extends LinearLayout {

    private static final String TAG = "ListHeaderNotification";

    /**
     * Ordinals are the dialog ids passed between getShownNotificationDialogId and
     * onCreateNotificationDialog, so reordering constants changes which dialog an id opens.
     */
    public static enum Type {
        NO_ERROR,
        ACCOUNT_NO_SUBSCRIPTION,
        DEVICE_ROAMING_BLOCKED,
        DEVICE_IN_ROAMING,
        WIFI_ENABLED,
        DEVICE_MEMORY_FULL,
        NO_DATA_CONNECTION,
        NO_PREPAID_CREDIT,
        ACCOUNT_BLOCKED,
        QUOTA_ALMOST_FULL,
        QUOTA_FULL,
        GENERIC_WARNING,
        GENERIC_ERROR,
        HINT_RECORD_GREETING,
        HINT_ACTIVATE_TRACKING,
        HINT_APPLICATION_UPDATE_AVAILABLE,
    }

    /**
     * Fired only when the header switches between having content and being empty, not on every
     * type change.
     */
    public static interface OnVisibilityChangeListener {
        void onVisibilityChanged(ListHeaderNotification notification, boolean visible);
    }

    /**
     * Assigned by the view injector in onFinishInflate and null before that, so setHeaderTextIcon
     * must not run earlier.
     */
    @InjectView(R.id.notification_message) PDETextView mNotificationText;
    @InjectView(R.id.notification_icon) ImageView mNotificationIcon;
    @InjectView(R.id.notification_badge) ImageView mNotificationBadge;

    /**
     * Inbox-profile listener: any button other than negative runs the action mapped to the current
     * mType, types with no case do nothing, and every click dismisses the dialog.
     */
    private final DialogInterface.OnClickListener mInboxOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != Dialog.BUTTON_NEGATIVE) {
                switch (mType) {
                    case ACCOUNT_NO_SUBSCRIPTION:
                        startBrowser();
                        break;
                    case DEVICE_IN_ROAMING:
                        mContext.startActivity(getRoamingSettingIntent());
                        break;
                    case NO_PREPAID_CREDIT:
                    case DEVICE_ROAMING_BLOCKED:
                    case NO_DATA_CONNECTION:
                    case WIFI_ENABLED:
                    case DEVICE_MEMORY_FULL:
                        CommunicationHelper.initiateCallToTui(mContext);
                        break;
                }
            }
            dialog.dismiss();
        }
    };

    /**
     * Settings-profile listener: only the positive button acts, opening roaming or WiFi settings;
     * other types and buttons just dismiss.
     */
    private final DialogInterface.OnClickListener mSettingsOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == Dialog.BUTTON_POSITIVE) {
                switch (mType) {
                    case DEVICE_ROAMING_BLOCKED:
                    case DEVICE_IN_ROAMING:
                        mContext.startActivity(getRoamingSettingIntent());
                        break;
                    case WIFI_ENABLED:
                    case NO_DATA_CONNECTION:
                        mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        break;
                    default:
                        break;
                }
            }
            dialog.dismiss();
        }
    };

    private Context mContext;
    /**
     * Defaults to ALL, so every type is shown until setHeaderFilter narrows it.
     */
    private ListHeaderNotificationFilter mFilter = ListHeaderNotificationFilter.ALL;
    private OnVisibilityChangeListener mVisibilityListener;
    /**
     * Type last shown or last used to build a dialog; both click listeners read it, so it must
     * match the open dialog. Null until the first show or dialog call.
     */
    private Type mType;
    /**
     * Starts false, so an initial NO_ERROR reports nothing and the first type with content reports
     * visible.
     */
    private boolean mHasContent;

    /**
     * True selects the inbox dialog variants and listener; only switchToSettingsProfile changes
     * it, and nothing here sets it back.
     */
    private boolean mInboxProfile = true;
    final private InboxHintsController mInboxHintsController;

    /**
     * Two-argument constructor used when the widget is inflated from the layout, as inflate does.
     */
    public ListHeaderNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInboxHintsController = InboxHintsController.getInstance();
    }

    /**
     * Views are bound only after the children are inflated; before this, the notification fields
     * are still null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mVisibilityListener = listener;
    }

    public void setHeaderFilter(ListHeaderNotificationFilter filter) {
        mFilter = filter;
    }

    /**
     * One-way switch: dialogs built afterwards use the settings variants and
     * mSettingsOnClickListener.
     */
    public void switchToSettingsProfile() {
        mInboxProfile = false;
    }

    /**
     * attachToRoot is false, so the caller must add the view to parent itself; the cast requires
     * the layout's root to be this class.
     */
    public static final ListHeaderNotification inflate(LayoutInflater inflater, ViewGroup parent) {
        return (ListHeaderNotification) inflater.inflate(R.layout.list_messages_list_header_info, parent, false);
    }

    /**
     * Opens the URL from a string resource in a browsable activity; reached from the info button
     * of the no-subscription dialog.
     */
    private void startBrowser() {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        final Uri baseAddress = Uri.parse(mContext.getString(R.string.url_mobilboxpro));
        browser.setData(baseAddress);
        mContext.startActivity(browser);
    }

    /**
     * On API level 10 and below the intent is pinned to the phone app's Settings component; newer
     * levels rely on the action alone.
     */
    private Intent getRoamingSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent.setComponent(new ComponentName("com.android.phone", "com.android.phone" + ".Settings"));
        }
        return intent;
    }

    /**
     * Filtering comes first, so a rejected type hides the header and leaves mType at NO_ERROR,
     * which makes getShownNotificationDialogId return -1.
     */
    public void showHeaderNotification(Type type) {
        Log.d(TAG, "Type before filtering: " + type);

        if (!mFilter.present(type)) {
            type = Type.NO_ERROR;
        }

        Log.d(TAG, "Type after filtering: " + type);

        mType = type;
        // Stays true for every listed case; NO_ERROR, GENERIC_WARNING and GENERIC_ERROR fall to
        // default and leave the old text and icon in place, only reporting the header as empty.
        boolean hasContent = true;

        switch (type) {
            case ACCOUNT_NO_SUBSCRIPTION:
                setHeaderTextIcon(R.string.lm_inactive_al10d, R.drawable.icon);
                break;
            case NO_PREPAID_CREDIT:
                setHeaderTextIcon(R.string.lm_no_credit_al10m, R.drawable.header_warning);
                break;
            case ACCOUNT_BLOCKED:
                setHeaderTextIcon(R.string.lm_blocked_al10l, R.drawable.header_warning);
                break;
            case DEVICE_IN_ROAMING:
                setHeaderTextIcon(R.string.lm_dlg_roaming_active_title, R.drawable.header_info);
                break;
            case DEVICE_ROAMING_BLOCKED:
                setHeaderTextIcon(R.string.lm_roaming_al10j, R.drawable.header_warning);
                break;
            case WIFI_ENABLED:
                // this state must never be shown while WiFi usage is allowed
                if(NetworkStateManager.WIFI_ALLOWED) throw new IllegalStateException("WIFI_ENABLED is not error state when WIFI_ALLOWED");
                // Uses the same text and icon as NO_DATA_CONNECTION; the two differ only in their
                // dialogs.
                setHeaderTextIcon(R.string.lm_no_conn_al10i, R.drawable.header_warning);
                break;
            case DEVICE_MEMORY_FULL:
                setHeaderTextIcon(R.string.lm_memory_al10h, R.drawable.header_warning);
                break;
            case NO_DATA_CONNECTION:
                setHeaderTextIcon(R.string.lm_no_conn_al10i, R.drawable.header_warning);
                break;
            case HINT_RECORD_GREETING:
                setHeaderTextIcon(R.string.greeting_reminder_title, R.drawable.header_info);
                break;
            case HINT_ACTIVATE_TRACKING:
                setHeaderTextIcon(R.string.privacy_inbox_notification, R.drawable.header_info);
                break;
            case HINT_APPLICATION_UPDATE_AVAILABLE:
                setHeaderTextIcon(R.string.update_available_dialog_title, R.drawable.download_notification);
                break;
            case QUOTA_ALMOST_FULL:
                setHeaderTextIcon(R.string.lm_quota_al10a, R.drawable.header_warning);
                break;
            case QUOTA_FULL:
                setHeaderTextIcon(R.string.lm_quota_al10b, R.drawable.header_warning);
                break;
            default:
                hasContent = false;
                break;
        }

        // notify visibility change listener about visibility change
        if (hasContent != mHasContent) {
            // Example: NO_ERROR after QUOTA_FULL flips true to false and reports invisible, while
            // QUOTA_FULL followed by QUOTA_ALMOST_FULL changes the text but fires nothing.
            mHasContent = hasContent;
            if (mVisibilityListener != null)
                mVisibilityListener.onVisibilityChanged(this, hasContent);
        }
    }

    /**
     * Called only for types with content and needs the injected views; the badge goes through
     * Views.gone on each call.
     */
    private void setHeaderTextIcon(int textResId, int iconResId) {
        mNotificationText.setText(mContext.getString(textResId));
        mNotificationIcon.setImageResource(iconResId);
        Views.gone(mNotificationBadge);
    }

    /**
     * Creates the dialog belonging to the given notification type.
     *
     * @param type Ordinal of the notification Type passed from activity.
     * @return Created dialog, or {@code null} if the type has no dialog
     */
    public Dialog onCreateNotificationDialog(int type) {
        Dialog dialog = null;

        // Rejects ordinals outside 0..values().length-1, including the -1 that
        // getShownNotificationDialogId returns when nothing is shown.
        if ((type < 0) || (type > Type.values().length - 1)) {
            return null;
        }

        // Overwrites mType so the listeners act on this dialog's type, even if the header now
        // shows a different one.
        mType = Type.values()[type];

        // NO_ERROR, GENERIC_WARNING and GENERIC_ERROR have no case; they return null but still
        // update mType.
        switch (mType) {
            case ACCOUNT_NO_SUBSCRIPTION:
                dialog = createErrorDialog(R.string.lm_dlg_inactive_al20_title, R.string.lm_dlg_inactive_al20_message, R.string.dlg_btn_info, R.string.dlg_btn_cancel);
                break;
            case DEVICE_ROAMING_BLOCKED:
                // The inbox profile offers a retrieve button, the settings profile a
                // roaming-settings dialog.
                dialog = mInboxProfile ? createErrorRetrieveDialog(R.string.lm_dlg_roaming_newvm_al18a_title, R.string.lm_dlg_roaming_newvm_al18a_message) : createErrorRoamingSettingsDialog(R.string.lm_dlg_roaming_newvm_al18a_title, R.string.lm_dlg_roaming_newvm_al18a_message);
                break;
            case DEVICE_IN_ROAMING:
                // The message variant depends on the ROAMING_SMS user preference.
                dialog = createErrorRoamingSettingsDialog(R.string.lm_dlg_roaming_active_title,
                        MbpApplication.get(mContext).getPreferenceHelper().getBoolean(UserPreference.ROAMING_SMS) ? R.string.lm_dlg_roaming_with_sms_active_message : R.string.lm_dlg_roaming_active_message);
                break;
            case NO_PREPAID_CREDIT:
                dialog = createErrorRetrieveDialog(R.string.lm_dlg_no_credit_al15o_title, R.string.lm_dlg_no_credit_al15o_message);
                break;
            case WIFI_ENABLED:
                // Inbox profile: call and back buttons; settings profile: settings and back
                // buttons with a settings-specific message.
                dialog = mInboxProfile ? createErrorDialog(R.string.lm_dlg_wifi_enabled_title, R.string.lm_dlg_wifi_enabled_message, R.string.lm_dlg_btn_call, R.string.dlg_btn_back) :
                        createErrorSettingsDialog(R.string.lm_dlg_wifi_enabled_title, R.string.lm_dlg_wifi_enabled_message_settings);
                break;
            case NO_DATA_CONNECTION:
                // In the settings profile only an OK button is offered, with a generic offline
                // message.
                dialog = mInboxProfile ? createErrorRetrieveDialog(R.string.lm_dlg_no_conn_al15i_title, R.string.lm_dlg_no_conn_al15i_message) :
                        createErrorOkDialog(R.string.lm_dlg_no_conn_al15i_title, R.string.s_exc_all_offline);
                break;
            case DEVICE_MEMORY_FULL:
                dialog = createErrorRetrieveDialog(R.string.lm_dlg_memory_al15h_title, R.string.lm_dlg_memory_al15h_message);
                break;
            case ACCOUNT_BLOCKED:
                dialog = createErrorOkDialog(R.string.lm_dlg_blocked_al15n_title, R.string.lm_dlg_blocked_al15n_message);
                break;
            case QUOTA_ALMOST_FULL:
                dialog = createErrorOkDialog(R.string.lm_dlg_quota_al15a_title, R.string.lm_dlg_quota_al15a_message);
                break;
            case QUOTA_FULL:
                dialog = createErrorOkDialog(R.string.lm_dlg_quota_al15b_title, R.string.lm_dlg_quota_al15b_message);
                break;
            case HINT_RECORD_GREETING:
            case HINT_ACTIVATE_TRACKING:
            case HINT_APPLICATION_UPDATE_AVAILABLE:
                // Order matters: the dialog is built for the current hint before it is marked
                // opened, and refresh then recomputes the header, which may now show a different
                // hint or nothing.
                dialog = mInboxHintsController.createDialog(mContext);
                mInboxHintsController.markCurrentHintOpened();
                refresh();
                break;
        }

        return dialog;
    }

    /**
     * A settings button is offered only when some activity resolves the roaming intent; otherwise
     * the dialog has just a back button.
     */
    private Dialog createErrorRoamingSettingsDialog(int title, int message) {
        return Util.activityCanBeResolved(mContext, getRoamingSettingIntent())
                ? createInfoDialog(title, message, R.string.lm_dlg_btn_settings, R.string.dlg_btn_back)
                : createInfoDialog(title, message, null, R.string.dlg_btn_back);
    }

    /**
     * With no positive button, OK is the negative one, so either listener only dismisses.
     */
    private Dialog createErrorOkDialog(Integer title, Integer message) {
        return createErrorDialog(title, message, null, R.string.dlg_btn_ok);
    }

    /**
     * Retrieve is the positive button, so in the inbox profile it runs the action
     * mInboxOnClickListener maps to mType.
     */
    private Dialog createErrorRetrieveDialog(Integer title, Integer message) {
        return createErrorDialog(title, message, R.string.lm_dlg_btn_retrieve, R.string.dlg_btn_back);
    }

    private Dialog createErrorSettingsDialog(Integer title, Integer message) {
        return createErrorDialog(title, message, R.string.lm_dlg_btn_settings, R.string.dlg_btn_back);
    }

    /**
     * Error dialogs carry the warning icon, and info dialogs the info icon.
     */
    private Dialog createErrorDialog(Integer title, Integer message, Integer positive, Integer negative) {
        return createDialog(R.drawable.header_warning, title, message, positive, negative);
    }

    private Dialog createInfoDialog(Integer title, Integer message, Integer positive, Integer negative) {
        return createDialog(R.drawable.header_info, title, message, positive, negative);
    }

    /**
     * A null title, message or button id leaves that part of the spec unset; each present button
     * gets the listener for the profile active at build time.
     */
    private Dialog createDialog(int icon, Integer title, Integer message, Integer positive, Integer negative) {
        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        spec.icon = mContext.getResources().getDrawable(icon);
        if (title != null) spec.title = mContext.getString(title);
        if (message != null) spec.message = mContext.getString(message);
        if (positive != null) {
            spec.positiveButtonLabel = mContext.getString(positive);
            spec.positiveClickListener = dialogListener();
        }
        if (negative != null) {
            spec.negativeButtonLabel = mContext.getString(negative);
            spec.negativeClickListener = dialogListener();
        }
        return DialogFactory.createCustomDialog(mContext, spec);
    }

    /**
     * Chosen when the dialog is built, so a later profile switch does not change the listener of
     * an existing dialog.
     */
    private DialogInterface.OnClickListener dialogListener() {
        return mInboxProfile ? mInboxOnClickListener : mSettingsOnClickListener;
    }

    /**
     * The first matching condition wins: provisioning state, then connectivity, then internal
     * storage, then quota, then inbox hints. The result is true for every branch except the final
     * NO_ERROR one, hints included, even when the filter then hides the chosen type.
     */
    public boolean refresh() {
        boolean isError = true;

        Context context = mContext;

        if (ProvisioningStateManager.isInStateUnknown(mContext)) {
            showHeaderNotification(Type.ACCOUNT_NO_SUBSCRIPTION);
        } else if (ProvisioningStateManager.isInStateProvisioned(context)) {
            showHeaderNotification(Type.NO_PREPAID_CREDIT);
        } else if (ProvisioningStateManager.isInStateBlocked(context)) {
            showHeaderNotification(Type.ACCOUNT_BLOCKED);
        } else if (!showConnectivityNotification()) {
            if (isRunningOutOfInternalStorageSpace()) {
                showHeaderNotification(ListHeaderNotification.Type.DEVICE_MEMORY_FULL);
            } else if (!processQuotaStatus()) {
                if (!processInboxHints()) {
                    showHeaderNotification(ListHeaderNotification.Type.NO_ERROR);
                    isError = false;
                }
            }
        }

        return isError;
    }

    /**
     * Only UPDATE_AVAILABLE and GREETING_REMINDER produce a header here; other hint types return
     * false, so refresh falls through to NO_ERROR, and nothing here maps to
     * HINT_ACTIVATE_TRACKING.
     */
    private boolean processInboxHints() {
        boolean havePriorityHint = true;
        final InboxHintsController.HintType availableType = mInboxHintsController.getCurrentHintType();
        switch (availableType) {
            case UPDATE_AVAILABLE:
                showHeaderNotification(Type.HINT_APPLICATION_UPDATE_AVAILABLE);
                break;
            case GREETING_REMINDER:
                showHeaderNotification(Type.HINT_RECORD_GREETING);
                break;
            default:
                havePriorityHint = false;
        }

        return havePriorityHint;
    }

    /**
     * 512000 bytes is 500 KiB; any smaller free space counts as memory full.
     */
    private boolean isRunningOutOfInternalStorageSpace() {
        final long available = StorageStatus.getAvailableInternalMemorySize();
        // threshold in bytes
        return (available < 512000);
    }

    /**
     * Returns true only when it showed a header. WIFI_ENABLED is skipped when WIFI_ALLOWED is set,
     * which also keeps showHeaderNotification from throwing.
     */
    private boolean showConnectivityNotification() {
        boolean processed = false;

        final Type connectivityType = getConnectivityType();

        if (connectivityType != Type.NO_ERROR) {
            boolean notify = false;
            if (!NetworkStateManager.WIFI_ALLOWED || connectivityType != Type.WIFI_ENABLED) {
                notify = true;
            }

            if (notify) {
                showHeaderNotification(connectivityType);
                processed = true;
            }
        }

        return processed;
    }

    /**
     * -1 means no exceeded quota. Voice is checked after storage and overwrites its value, so when
     * both are exceeded the voice amount decides. Example: storage exceeded with 0 and voice
     * exceeded with 30 gives 30 and QUOTA_ALMOST_FULL; nothing exceeded stays -1 and returns
     * false.
     */
    private boolean processQuotaStatus() {
        boolean processed = true;
        long quotaRemaining = -1;

        if (QuotaManager.isQuotaExceeded(mContext, "STORAGE")) {
            quotaRemaining = SettingsManager.getRemainingQuota(mContext, "STORAGE");
        }

        if (QuotaManager.isQuotaExceeded(mContext, "voice")) {
            quotaRemaining = SettingsManager.getRemainingQuota(mContext, "voice");
        }

        if (quotaRemaining == 0) {
            showHeaderNotification(Type.QUOTA_FULL);
        } else if (quotaRemaining != -1) {
            showHeaderNotification(Type.QUOTA_ALMOST_FULL);
        } else {
            processed = false;
        }

        return processed;
    }

    /**
     * Checks run in order and the first match wins; a WiFi connection takes precedence over every
     * mobile-data check.
     */
    private synchronized Type getConnectivityType() {
        Context context = mContext;

        if (!NetworkStateManager.WIFI_ALLOWED && NetworkStateManager.isWiFiConnectedOrConnecting(context)) {
            // WiFi is set to disabled but connected - show warning
            return Type.WIFI_ENABLED;
        } else if (NetworkStateManager.isWiFiConnectedOrConnecting(context)) {
            // WiFi connected or connecting - skip mobile data checks
            // if WiFi is not allowed we should not be here since first condition will be true
            return Type.NO_ERROR;
        } else if (!NetworkStateManager.isMobileDataEnabled(context)) {
            // Mobile data disabled - show warning
            return Type.NO_DATA_CONNECTION;
        } else if (NetworkStateManager.isNetworkRoaming(context)) {
            // mobile connection is in roaming
            if (!NetworkStateManager.isDeviceRoamingEnabled(context)) {
                return Type.DEVICE_ROAMING_BLOCKED;
            } else if (NetworkStateManager.isMobileConnected(context)) {
                return Type.DEVICE_IN_ROAMING;
            } else {
                // Roaming is allowed but mobile is not connected, which counts as no data
                // connection.
                return Type.NO_DATA_CONNECTION;
            }
        } else if (!NetworkStateManager.isMobileConnected(context)) {
            // no connection
            return Type.NO_DATA_CONNECTION;
        } else {
            // WiFi disconnected & Mobile connected
            return Type.NO_ERROR;
        }
    }

    /**
     * Gives the ordinal that onCreateNotificationDialog accepts, or -1 when nothing is shown;
     * since that method also sets mType, the value can reflect the last opened dialog.
     */
    public int getShownNotificationDialogId() {
        return (mType == null || mType == Type.NO_ERROR) ? -1 : mType.ordinal();
    }

    /**
     * Recomputes connectivity instead of reading mType, so it reflects the current network even
     * when the filter hid the header; DEVICE_IN_ROAMING does not count as a problem.
     */
    public boolean isConnectionProblemNotificationShown() {
        switch (getConnectivityType()) {
            case DEVICE_ROAMING_BLOCKED:
            case WIFI_ENABLED:
            case NO_DATA_CONNECTION:
                return true;
            default:
                return false;
        }
    }
}
