/*
 * Lets the user pick the app language from two parallel resource arrays of names and ids, marking
 * the stored id active on each resume. Save sends a CHANGE_LANGUAGE command through
 * CommandExecutor; its result code becomes a LanguageChangeResult, which stores the new id only on
 * success, chooses the dialog and resets the list. While in front the screen leaves when Wi-Fi
 * turns on, and save and cancel clicks are tagged before the base class handles them.
 */
package de.meldalio.mds.mbp.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.sync.PendingCommandController;
import de.meldalio.mds.mbp.receiver.NetworkStateReceiver;
import de.meldalio.mds.mbp.store.PendingCommand;
import de.meldalio.mds.mbp.store.SynchronousCommand;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.ui.adapter.LanguageAdapter;
import de.meldalio.mds.mbp.ui.listener.OnConnectionStateChangedListener;
import de.meldalio.mds.mbp.util.CommandExecutor;
import de.meldalio.mds.mbp.util.NetworkStateManager;
import de.meldalio.mds.mbp.util.SettingsManager;

public class ChangeLanguageActivity extends AbstractSettingsListActivity<LanguageAdapter, LanguageAdapter.Item>
  implements OnConnectionStateChangedListener {

  /**
   * Ids handed to showDialogInternal; onCreateDialog maps each to a dialog, and unknown ids get
   * the generic error.
   */
  private static final int DIALOG_LANGUAGE_CHANGED = 1;
  private static final int DIALOG_LANGUAGE_NOT_SELECTED = 2;
  private static final int DIALOG_LANGUAGE_OFFLINE = 3;
  private static final int DIALOG_LANGUAGE_ERROR = 4;

  public static void startActivity(Context ctx) {
    Intent intent = new Intent(ctx, ChangeLanguageActivity.class);
    ctx.startActivity(intent);
  }

  /**
   * Kept from activateLanguage until the result arrives, and written to settings only when that
   * result is Success.
   */
  private String mSelectedLanguageId;

  @Override
  protected int getHeadingResource() {
    return R.string.cl_heading;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // leave this screen if wifi is connected (or connecting) and not allowed
    if (NetworkStateManager.isWiFiConnectedOrConnecting(this) && !NetworkStateManager.WIFI_ALLOWED) {
      onBackPressed();
    }
    // Added here and removed in onPause, so connection callbacks reach the screen only while it is
    // resumed.
    NetworkStateReceiver.addWifiStateChangedListener(this);
  }

  @Override
  protected void onPause() {
    NetworkStateReceiver.removeWifiStateChangedListener(this);
    super.onPause();
  }

  @Override
  protected LanguageAdapter createListAdapter() {
    String[] languageNames = getResources().getStringArray(R.array.s_language_names);
    String[] languageValues = getResources().getStringArray(R.array.s_language_values);

    // Name i pairs with value i, so the values array needs at least as many entries as the names
    // array; every item starts inactive until updateData runs.
    final int LANGUAGES = languageNames.length;
    mData = new LanguageAdapter.Item[LANGUAGES];
    for (int i = 0; i < LANGUAGES; i++) {
      mData[i] = new LanguageAdapter.Item(languageNames[i], languageValues[i], false);
    }

    LanguageAdapter adapter = new LanguageAdapter(this, R.layout.settings_list_item, mData);
    return adapter;
  }

  @Override
  protected void updateData() {
    String currentLangId = SettingsManager.getLanguageId(this);
    for (LanguageAdapter.Item item : mData) {
      // When the stored id matches no item, none is active, and save then shows the not-selected
      // dialog.
      item.isActive = item.languageId.equals(currentLangId);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case DIALOG_LANGUAGE_CHANGED:
        dialog = DialogFactory.createInfoDialog(this,
          R.string.cl_dlg_title,
          R.string.cl_dlg_success_language_changed,
          R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Only the success dialog closes the screen; the error dialogs, given no listener,
              // do not finish it.
              dialog.dismiss();
              ChangeLanguageActivity.this.finish();
            }
          });
        break;
      case DIALOG_LANGUAGE_OFFLINE:
        dialog = DialogFactory.createErrorDialog(this,
          R.string.cl_dlg_title,
          R.string.cl_exc_language_offline,
          R.string.dlg_btn_ok, null);
        break;
      case DIALOG_LANGUAGE_NOT_SELECTED:
        dialog = DialogFactory.createErrorDialog(this,
          R.string.cl_dlg_title,
          R.string.cl_exc_language_not_selected,
          R.string.dlg_btn_ok, null);
        break;
      case DIALOG_LANGUAGE_ERROR:
      default:
        dialog = DialogFactory.createErrorDialog(this,
          R.string.cl_dlg_title,
          R.string.cl_exc_language_generic,
          R.string.dlg_btn_ok, null);
        break;
    }

    return dialog;
  }

  @Override
  protected void saveSelectedItem(LanguageAdapter.Item item) {
    if (item == null) {
      showDialogInternal(DIALOG_LANGUAGE_NOT_SELECTED);
    } else {
      activateLanguage(item.languageId);
    }
  }

  private void activateLanguage(String languageId) {
    mSelectedLanguageId = languageId;
    SynchronousCommand command = new SynchronousCommand(PendingCommand.Action.CHANGE_LANGUAGE, null, null, languageId);
    // When the command could not be started the error dialog is shown and the list reset to the
    // stored language right away.
    boolean startAttempted = CommandExecutor.executeCommandOnService(ChangeLanguageActivity.this, command, new CommandExecutor.OnResultAvailable() {

      @Override
      public void onResultAvailable(PendingCommand.Action action, int resultCode) {
        PendingCommandController.LanguageChangeResult lcResult = PendingCommandController.LanguageChangeResult.ServerUnavailable;
        // Negative codes stay ServerUnavailable; others index the enum by declaration order, so 0
        // yields the first constant and a code must be below the number of constants.
        if (resultCode >= 0) {
          lcResult = PendingCommandController.LanguageChangeResult.values()[resultCode];
        }
        handleLanguageResult(lcResult);
      }
    });

    if (!startAttempted) {
      showDialogInternal(DIALOG_LANGUAGE_ERROR);
      updateListState();
    }
  }

  private void handleLanguageResult(PendingCommandController.LanguageChangeResult result) {
    int dialogId;
    switch (result) {
      case Success:
        // Only here is the chosen id stored; other results leave the old language in settings.
        SettingsManager.setLanguageId(this, mSelectedLanguageId);
        dialogId = DIALOG_LANGUAGE_CHANGED;
        break;
      case ServerUnavailable:
        dialogId = DIALOG_LANGUAGE_OFFLINE;
        break;
      default:
        dialogId = DIALOG_LANGUAGE_ERROR;
        break;
    }

    showDialogInternal(dialogId);
    // Reloading marks the stored language active again, so after a failure the user's pick is
    // undone and after success the new one shows.
    updateListState();
  }

  @Override
  public void onConnectionStateChanged(NetworkState state) {
    // Only WIFI_ENABLED acts; disabling or mobile changes are ignored.
    if (state == NetworkState.WIFI_ENABLED) {
      // wifi was activated -> exit this activity
      onBackPressed();
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_save:
        Tag.from(Chapter.SETTINGS_LANGUAGE, Site.SAVE).send();
        break;
      case R.id.btn_cancel:
        Tag.from(Chapter.SETTINGS_LANGUAGE, Site.CANCEL).send();
        break;
    }

    // Tagging runs first; the base class then saves on any id but cancel, or finishes on cancel.
    super.onClick(view);
  }

}
