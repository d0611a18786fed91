/*
 * Decides what a launch of the app shows, and runs the first booking of the service from an intro
 * screen. onCreate sends a blacklisted device to a dialog whose buttons finish the activity. An
 * account that has left the unknown provisioning state goes straight to the message list. Only an
 * account still in the unknown state gets the intro layout: a two-page pager and a booking button.
 * Booking sets the PENDING look and calls BookingController. A BOOKING_FAILED broadcast then shows
 * a retry dialog. A provisioning-state event on AppBus that leaves the unknown state instead
 * queues a command, requests a sync, and shows SUCCESS, then DONE 1120 ms later. onResume
 * registers the receiver and the bus, and onPause undoes both, using mReceiverRegistered to pair
 * them.
 */
package de.meldalio.mds.mbp.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.squareup.otto.Subscribe;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.store.PendingCommand;
import de.meldalio.mds.mbp.store.PendingCommandStore;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.ui.activity.BaseFragmentActivity;
import de.meldalio.mds.mbp.util.BookingController;
import de.meldalio.mds.mbp.util.CommunicationHelper;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.SettingsManager;

import java.util.Timer;
import java.util.TimerTask;

public final class IntroActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "IntroActivity";

    /**
     * Dialog ids passed to showDialogInternal and matched again in onCreateDialog; each id needs a
     * case there, or onCreateDialog logs an error and returns null.
     */
    private static final int DLG_DEVICE_BLACKLISTED = 1;
    private static final int DLG_ROAMING = 2;
    private static final int DLG_BOOKING_FAILED = 4;

    private ImageView mProgressIcon;
    private View mActivateBtn;
    /**
     * True only between an onResume that took the intro path and the next onPause. Without it,
     * onPause would unregister a receiver that was never registered when the device is blacklisted
     * or the account is already active.
     */
    private boolean mReceiverRegistered;
    private Animation mRotationAnimation;

    /**
     * Registered only for the BOOKING_FAILED action, so every delivery is treated as a failure
     * without looking at the intent.
     */
    private final BroadcastReceiver mBookingStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Booking failed, showing dialog to user...");

            showDialogInternal(DLG_BOOKING_FAILED);
            updateUi(State.FAILED);
        }
    };

    /**
     * Steps of the booking display handled by updateUi: NONE allows booking, PENDING spins, FAILED
     * and SUCCESS show a result icon, and DONE swaps in the inbox button.
     */
    private enum State {
        NONE, PENDING, FAILED, SUCCESS, DONE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The blacklist is checked before the provisioning state, so a blacklisted device never
        // reaches the message list or the intro layout.
        boolean deviceBlacklisted = ProvisioningStateManager.isDeviceBlacklisted(this);

        if (deviceBlacklisted) {
            showDialogInternal(DLG_DEVICE_BLACKLISTED);
        } else {
            boolean isUnsubscribed = ProvisioningStateManager.isInStateUnknown(this);

            // isInStateUnknown returning false means the account is already provisioned;
            // showMessageListActivity then finishes this activity without setting a layout.
            if (!isUnsubscribed) {
                showMessageListActivity();
            } else {
                setContentView(R.layout.act_intro);
                // Must be loaded before onResume, which may call updateUi(PENDING) and start this
                // animation on the progress icon.
                mRotationAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation_1120_ms);
                initUi();

                SyncStateManager.synchronizationRequired(this, SyncType.Everything);
            }
        }
    }

    /**
     * Binds the views that updateUi and onClick use; it must run before any updateUi call, because
     * the fields stay null otherwise.
     */
    private void initUi() {
        mActivateBtn = findViewById(R.id.btn_book_now);
        mActivateBtn.setOnClickListener(this);
        findViewById(R.id.txt_info).setOnClickListener(this);
        findViewById(R.id.btn_to_inbox).setOnClickListener(this);

        mProgressIcon = (ImageView) findViewById(R.id.progress_icon);

        // A display under 500 pixels high counts as small; for example, 480 px gives true and
        // enables scrolling, while 800 px gives false.
        final boolean isSmallScreen = getResources().getDisplayMetrics().heightPixels < 500;

        Log.d(TAG, "Screen is detected as small: " + isSmallScreen);

        // the scroll view is only enabled on small screens
        findViewById(R.id.scroller).setEnabled(isSmallScreen);

        final RadioGroup buttons = (RadioGroup) findViewById(R.id.view_pager_buttons);
        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);

        // With only two pages, a limit of 2 keeps every page alive, so swiping never recreates an
        // IntroFragment and restarts its GIF loading.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new IntroItemsAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Expects one radio button per page, in page order, so page index n checks child n
                // of the group.
                buttons.check(buttons.getChildAt(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Checks the first indicator by hand, because the pager shows page 0 at start without
        // calling onPageSelected.
        buttons.check(buttons.getChildAt(0).getId());
    }

    /**
     * Icon changes happen only while the booking button is visible, so after DONE hides the button
     * the icon stays hidden.
     */
    private void updateUi(State state) {
        switch (state) {
            case NONE:
                mActivateBtn.setEnabled(true);
                mProgressIcon.setVisibility(View.GONE);
                mProgressIcon.clearAnimation();
                break;
            case PENDING:
                mActivateBtn.setEnabled(false);
                mProgressIcon.setImageResource(R.drawable.progress_executing);
                mProgressIcon.startAnimation(mRotationAnimation);
                if (mActivateBtn.getVisibility() == View.VISIBLE) {
                    mProgressIcon.setVisibility(View.VISIBLE);
                }
                break;
            case FAILED:
                mActivateBtn.setEnabled(false);
                mProgressIcon.setImageResource(R.drawable.progress_execution_fail);
                mProgressIcon.clearAnimation();
                if (mActivateBtn.getVisibility() == View.VISIBLE) {
                    mProgressIcon.setVisibility(View.VISIBLE);
                }
                break;
            case SUCCESS:
                mActivateBtn.setEnabled(false);
                mProgressIcon.setImageResource(R.drawable.progress_execution_success);
                mProgressIcon.clearAnimation();
                if (mActivateBtn.getVisibility() == View.VISIBLE) {
                    mProgressIcon.setVisibility(View.VISIBLE);
                }

                // The Handler binds to the thread that calls updateUi, the UI thread. The
                // TimerTask runs on the Timer's own thread, so it posts DONE back through this
                // Handler instead of touching views itself.
                final Handler uiHandler = new Handler();
                final Timer timer = new Timer();
                final TimerTask successTask = new TimerTask() {
                    @Override
                    public void run() {
                        // the single task is done: the timer's thread ends
                        timer.cancel();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateUi(State.DONE);
                            }
                        });
                    }
                };

                // Waits 1120 ms with the success icon on screen, then switches to DONE.
                timer.schedule(successTask, 1120);

                break;
            case DONE:
                // Hides the booking controls and the pending text, and leaves only the inbox
                // button, which leads to showMessageListActivity.
                mActivateBtn.setVisibility(View.GONE);
                mProgressIcon.setVisibility(View.GONE);
                findViewById(R.id.app_pending_msg).setVisibility(View.GONE);
                findViewById(R.id.txt_info).setVisibility(View.GONE);
                findViewById(R.id.btn_to_inbox).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sends a tracking tag on every start, including starts that go on at once to the message
        // list.
        Tag.from(Chapter.START, Site.ACTIVATE_VOICEMAIL).send();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A blacklisted device has no content view, only the dialog that onCreate showed.
        if (ProvisioningStateManager.isDeviceBlacklisted(this)) {
            return;
        }

        // Read again on each resume, because provisioning may have finished while the activity was
        // in the background.
        final boolean isUnsubscribed = ProvisioningStateManager.isInStateUnknown(this);

        if (!isUnsubscribed) {
            showMessageListActivity();
        } else {
            // A booking stored as pending in SettingsManager brings the spinner back after the
            // activity returns or is recreated.
            final boolean bookingPending = SettingsManager.isBookingPending(this);
            updateUi(bookingPending ? State.PENDING : State.NONE);

            // Paired with the unregister in onPause; the bus subscription lets
            // onProvisioningStateChanged receive events only while the activity is resumed.
            registerReceiver(mBookingStatusReceiver, new IntentFilter("de.meldalio.mds.mbp.intent.action.BOOKING_FAILED"));

            AppBus.getInstance().register(this);

            mReceiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        if (mReceiverRegistered) {
            unregisterReceiver(mBookingStatusReceiver);
            AppBus.getInstance().unregister(this);

            mReceiverRegistered = false;
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every other clicked view, which here is only txt_info, opens the product page in a
        // browser.
        switch (v.getId()) {
            case R.id.btn_book_now:
                showServiceBookingConfirmation();
                break;
            case R.id.btn_to_inbox:
                showMessageListActivity();
                break;
            default:
                openBrowser();
                break;
        }
    }

    private void showServiceBookingConfirmation() {
        // Booking while the network is roaming only shows an info dialog; the UI state stays as it
        // was.
        if (isRoaming()) {
            Log.d(TAG, "Not allowing the user to book the service as we are roaming.");
            showDialogInternal(DLG_ROAMING);
        } else {
            bookService();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isRoaming() {
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * Shows PENDING before the request starts, so the button is disabled against a second tap
     * while the booking runs.
     */
    private void bookService() {
        updateUi(State.PENDING);
        BookingController.bookService(this);
    }

    private void openBrowser() {
        final Uri uri = Uri.parse(getString(R.string.url_mobilboxpro));
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        // ACTION_VIEW with the browsable category asks for an app that can open the web URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);

        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Stays null for an unknown id, which is logged as an error.
        Dialog dlg = null;

        switch (dialogId) {
            case DLG_DEVICE_BLACKLISTED:
                dlg = DialogFactory.createConfirmationDialog(this,
                        R.string.dlg_device_blacklisted_title,
                        R.string.dlg_device_blacklisted_msg,
                        R.string.lm_dlg_btn_retrieve,
                        R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface clickedDialog, int which) {
                        // The positive button starts a call to the TUI. Either button then
                        // dismisses the dialog and finishes the activity, so a blacklisted device
                        // never goes further.
                        if (which == Dialog.BUTTON_POSITIVE) {
                            CommunicationHelper.initiateCallToTui(IntroActivity.this);
                        }

                        clickedDialog.dismiss();
                        finish();
                    }

                });
                break;
            case DLG_ROAMING:
                dlg = DialogFactory.createInfoDialog(this,
                        R.string.booking_roaming_title,
                        R.string.booking_roaming_message,
                        R.string.dlg_btn_ok,
                        null);
                break;
            case DLG_BOOKING_FAILED:
                // Clears the stored booking-failed flag as the failure dialog is built.
                SettingsManager.setBookingFailed(this, false);
                dlg = DialogFactory.createConfirmationDialog(this, R.string.booking_failed_title,
                        R.string.booking_failed_message,
                        R.string.btn_try_again,
                        R.string.dlg_btn_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface clickedDialog, int which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            bookService();
                        }

                        // Back returns the screen to NONE so booking can be started again; the
                        // positive button calls bookService, which sets PENDING instead.
                        if (which == Dialog.BUTTON_NEGATIVE) {
                            updateUi(State.NONE);
                        }

                        clickedDialog.dismiss();
                    }
                });
                break;
            default:
                Log.e(TAG, "Unexpected Dialog: " + dialogId);
                break;
        }

        return dlg;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onProvisioningStateChanged(ProvisioningStateManager.ProvisioningState newState) {
        Log.d(TAG, String.format("Provisioning state changed to %s", newState));

        if (!ProvisioningStateManager.isInStateUnknown(this)) {
            Log.d(TAG, "Account is now active; showing message list...");

            markNewUserTutorialCompleteAndDoSync();
            updateUi(State.SUCCESS);
        }
    }

    /**
     * Queues a CLOSE_NUT command with null arguments and closes the store before requesting a full
     * sync, so the sync can pick up the queued command.
     */
    private void markNewUserTutorialCompleteAndDoSync() {
        final PendingCommandStore store = PendingCommandStore.getInstance(this);

        store.addCommand(new PendingCommand(PendingCommand.Action.CLOSE_NUT, null, null, null));
        store.close();

        SyncStateManager.synchronizationRequired(this, SyncType.Everything);
    }

    /**
     * Finishes after starting the message list, so Back from there does not return to the intro.
     */
    private void showMessageListActivity() {
        final Intent intent = MessagesActivity.createPullFrontIntent(this);
        startActivity(intent);

        finish();
    }

    /**
     * Serves a fixed array of two intro pages, and the page position indexes into it directly.
     * Each getItem call builds a new IntroFragment from the item's resource ids.
     */
    private static final class IntroItemsAdapter extends FragmentPagerAdapter {
        private final IntroFragment.IntroFragmentItem[] items;

        public IntroItemsAdapter(FragmentManager fm) {
            super(fm);

            items = new IntroFragment.IntroFragmentItem[2];

            items[0] = new IntroFragment.IntroFragmentItem(
                    R.string.app_intro_item_1,
                    R.drawable.ftu_a1,
                    R.drawable.ftu_a);

            items[1] = new IntroFragment.IntroFragmentItem(
                    R.string.app_intro_item_2,
                    R.drawable.ftu_b1,
                    R.drawable.ftu_b);
        }

        @Override
        public Fragment getItem(int position) {
            return IntroFragment.create(items[position]);
        }

        @Override
        public int getCount() {
            return items.length;
        }
    }
}
