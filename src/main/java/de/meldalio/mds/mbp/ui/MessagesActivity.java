/*
 * Hosts the message screens in the navigation drawer and requests one full sync the first time it
 * is resumed. A stored FIRST_RUN flag marks that sync as done.
 */
package de.meldalio.mds.mbp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.preference.MessagesActivityPreferences;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

public final class MessagesActivity extends NavigationDrawerActivity {

    private PreferenceHelper mPreferenceHelper;

    /**
     * CLEAR_TOP removes any activities above an existing MessagesActivity, so callers such as the
     * intro screen return to a single message list.
     */
    public static Intent createPullFrontIntent(final Context parent) {
        final Intent intent = new Intent(parent, MessagesActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferenceHelper = MbpApplication.get(this).getPreferenceHelper();
    }

    @Override protected void onResume() {
        super.onResume();

        // FIRST_RUN defaults to true when it was never stored, so a fresh install syncs once. It
        // is set to false after the request, so later resumes skip it.
        if (mPreferenceHelper.getBoolean(MessagesActivityPreferences.FIRST_RUN, true)) {
            SyncStateManager.synchronizationRequired(this, SyncType.Everything);

            mPreferenceHelper.putBoolean(MessagesActivityPreferences.FIRST_RUN, false);
        }
    }
}
