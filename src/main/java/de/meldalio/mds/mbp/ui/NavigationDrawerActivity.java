/*
 * Base for activities with a navigation drawer. It puts each drawer choice as a fragment in
 * R.id.container on two levels. The inbox is first level, and every other entry is stacked above
 * it under the back-stack name "level2". switchFragment and onBackPressed both pop all "level2"
 * entries at once, so one step always leads back to the first level. Delivery of a new intent to
 * an existing instance also routes to the inbox.
 */
package de.meldalio.mds.mbp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.ui.about.AboutFragment;
import de.meldalio.mds.mbp.ui.activity.BaseActionBarActivity;
import de.meldalio.mds.mbp.ui.greetings.GreetingSelectionFragment;
import de.meldalio.mds.mbp.ui.inbox.MessagesListFragment;
import de.meldalio.mds.mbp.ui.settings.SettingsFragment;

public abstract class NavigationDrawerActivity extends BaseActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Expects the layout to contain the drawer fragment and drawer layout with these ids;
        // setUp is given both.
        final NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
    }

    @Override protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Log.d("NavigationDrawerActivity", "onNewIntent " + intent);

        // A new intent brings the existing instance back to the inbox, whatever screen was
        // showing.
        onNavigationDrawerItemSelected(R.id.drawer_inbox);
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Returns false for the home button without calling super, so this activity does not
            // consume it.
            case android.R.id.home:
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onNavigationDrawerItemSelected(final int selectedId) {
        switch (selectedId) {
            case R.id.drawer_inbox:
                switchFragment(MessagesListFragment.newInstance("Inbox"), true);
                break;

            case R.id.drawer_archive:
                switchFragment(MessagesListFragment.newInstance("Saved"), false);
                break;

            case R.id.drawer_greetings:
                switchFragment(GreetingSelectionFragment.newInstance(), false);
                break;

            case R.id.drawer_about:
                switchFragment(AboutFragment.newInstance(), false);
                break;

            case R.id.drawer_settings:
                switchFragment(SettingsFragment.newInstance(), false);
                break;

            // Any drawer id without a case here is a programming error and throws.
            default:
                throw new IllegalStateException("Unknown item clicked");
        }
    }

    /**
     * For first level with a non-empty back stack, popping "level2" inclusive removes every
     * second-level entry and uncovers the first-level fragment already underneath; the fragment
     * passed in is then not used. Example: inbox, then archive, then settings gives two entries,
     * and choosing inbox pops both to show the original inbox. With an empty stack the fragment
     * replaces the container without a back-stack entry. Second-level fragments always replace the
     * container and push a "level2" entry.
     */
    public void switchFragment(final Fragment fragment, final boolean firstLevel) {
        final FragmentManager fm = getSupportFragmentManager();

        if (firstLevel) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack("level2", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                final FragmentTransaction trans = fm.beginTransaction();
                trans.replace(R.id.container, fragment);
                trans.commit();
            }
        } else {
            final FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.container, fragment);
            trans.addToBackStack("level2");
            trans.commit();
        }
    }

    @Override public void onBackPressed() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment activeFragment = fragmentManager.findFragmentById(R.id.container);

        // A message list can consume Back itself, for example to leave a mode of its own, before
        // any fragment is popped.
        if (activeFragment instanceof MessagesListFragment && ((MessagesListFragment) activeFragment).onBackPressed()) {
            return;
        }

        // Pops every second-level entry in one press, back to the first-level screen; with an
        // empty stack the default behaviour, normally finishing the activity, applies.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack("level2", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }

}
