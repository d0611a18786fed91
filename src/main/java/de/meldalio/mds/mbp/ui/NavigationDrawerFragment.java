/*
 * Runs the navigation drawer: it binds five section views, highlights the chosen one and asks the
 * hosting activity, through NavigationDrawerCallbacks, to show the matching content, skipping the
 * request when that item is already shown. The activity must call setUp to attach the DrawerLayout
 * and the action bar toggle; until then isDrawerOpen and openItem treat the drawer as absent.
 * Opening and closing the drawer swaps between a global action bar and the title and options menu
 * of the fragment in R.id.container, which can report its own item through
 * NavigationDrawerContentCallbacks. The selection survives recreation through saved instance
 * state, and the learned-drawer flag is kept in preferences.
 */
package de.meldalio.mds.mbp.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.controller.VoicemailController;
import de.meldalio.mds.mbp.preference.DefaultPreference;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.ui.hints.PersonalGreetingReminderClickedEvent;
import de.meldalio.mds.mbp.util.Util;
import de.meldalio.mds.mbp.util.Views;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

import java.util.List;

public final class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_NAVIGATION_DRAWER_ID = "selected_navigation_drawer_id";

    /**
     * Starts on the inbox and is overwritten from saved state in onCreate; it decides which
     * section view is highlighted.
     */
    private int mCurrentSelectedId = R.id.drawer_inbox;
    /**
     * Id of the content currently shown; -1 matches no view id, so the first openItem call reaches
     * the activity callback.
     */
    private int mCurrentShownId    = -1;

    /**
     * A flag, which indicates that the user has seen the drawer and learned of its existence.
     */
    private boolean mUserLearnedDrawer;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private AppBus             mAppBus;
    private DrawerLayout       mDrawerLayout;
    private View               mFragmentContainerView;
    /**
     * True when onCreate received saved state; setUp then does not open the drawer on its own.
     */
    private boolean            mFromSavedInstanceState;
    private PreferenceHelper   mPreferenceHelper;
    private NavigationDrawerCallbacks mCallbacks;
    @InjectView(R.id.drawer_inbox_counter)
    TextView                   mInboxItemCounterView;
    @InjectViews({R.id.drawer_inbox, R.id.drawer_archive, R.id.drawer_greetings, R.id.drawer_settings, R.id.drawer_about})
    List<View> mIconViews;
    @InjectViews({R.id.drawer_inbox, R.id.drawer_archive, R.id.drawer_greetings, R.id.drawer_settings, R.id.drawer_about})
    List<View> mSectionViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mAppBus         = AppBus.getInstance();
        // mPreferenceHelper is assigned in onAttach, which runs before onCreate, so it is
        // available here.
        mUserLearnedDrawer = mPreferenceHelper.getBoolean(DefaultPreference.USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Restores the section selected before recreation; onViewCreated selects and opens it
            // again.
            mCurrentSelectedId = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_DRAWER_ID);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the icon scaling and selection below, which read the injected lists and
        // the counter view.
        ButterKnife.inject(this, view);

        ButterKnife.apply(mIconViews, new ButterKnife.Action<View>() {
            @Override
            public void apply(View view, int index) {
                final TextView item = (TextView) view;
                // Shrinks each section's left compound drawable to 80 % of its size; the cast
                // requires every section view to be a TextView.
                final Drawable scaled = Util.scaleDrawable(item.getCompoundDrawables()[0], 0.8f);
                item.setCompoundDrawables(scaled, null, null, null);
            }
        });

        // On a fresh instance mCurrentShownId is still -1, so openItem forwards this selection to
        // the activity if it is attached.
        selectAndOpenItem(mCurrentSelectedId);
        updateInboxCounter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so bus events such as the greeting
        // reminder are handled only while the fragment is resumed.
        mAppBus.register(this);
        // Aligns the content fragment and action bar with the drawer state; before setUp
        // isDrawerOpen returns false, so the content side is shown.
        notifyDrawerOpened(isDrawerOpen());
        // Then lets the content fragment in the container override the highlighted item and the
        // title.
        refreshStateFromContainerItem();
    }

    @Override
    public void onPause() {
        mAppBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at once if the host activity does not implement the callbacks, replacing the
            // exception message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        // Fetched here because onCreate reads from it and runs after onAttach.
        mPreferenceHelper = MbpApplication.get(activity).getPreferenceHelper();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so openItem stops forwarding selections once the activity is gone.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_NAVIGATION_DRAWER_ID, mCurrentSelectedId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requires setUp to have run, since mDrawerToggle is assigned only there.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the drawer button; other items fall through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onPersonalGreetingReminderClickedEvent(PersonalGreetingReminderClickedEvent event) {
        // getView is null when no view exists, and the event is then ignored.
        final View view = getView();
        if (view != null) {
            onSectionSelected(view.findViewById(R.id.drawer_greetings));
        }
    }

    @OnClick({R.id.drawer_inbox, R.id.drawer_archive, R.id.drawer_greetings, R.id.drawer_settings, R.id.drawer_about})
    void onSectionSelected(View view) {
        final int selectedId = view.getId();
        if (mSectionViews.contains(view)) {
            selectAndOpenItem(selectedId);
        }
        else {
            openItem(selectedId);
        }
    }

    /**
     * Call once the activity's layout holds the fragment container with fragmentId; it wires the
     * drawer toggle, may open the drawer for a first-time user and re-reads state whenever the
     * back stack changes.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(), /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close /* "close drawer" description for accessibility */) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events that arrive while the fragment is not added to an activity are
                // ignored.
                if (isAdded()) {
                    notifyDrawerOpened(false);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    // The flag is persisted once, so later starts do not open the drawer on their
                    // own.
                    if (!mUserLearnedDrawer) {
                        mUserLearnedDrawer = true;
                        mPreferenceHelper.putBoolean(DefaultPreference.USER_LEARNED_DRAWER, true);
                    }

                    notifyDrawerOpened(true);

                    // A tag for the menu overview is sent on every drawer opening.
                    Tag.from(Chapter.MENU, Site.OVERVIEW).send();
                }
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        // Per the navigation drawer design guidelines, this should only happen on the initial run.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back navigation swaps the content fragment, so its item and title are read
                // again.
                refreshStateFromContainerItem();
            }
        });
    }

    /**
     * If the fragment in R.id.container implements NavigationDrawerContentCallbacks, copies its
     * title to the action bar, highlights its item and records that item as shown, so a later tap
     * on the same item does not request it again.
     */
    private void refreshStateFromContainerItem() {
        final Fragment content = getFragmentManager().findFragmentById(R.id.container);
        if (content != null && content instanceof NavigationDrawerContentCallbacks) {
            final NavigationDrawerContentCallbacks callbacks = (NavigationDrawerContentCallbacks) content;
            showContentActionBar(callbacks.getContentTitle());
            selectItem(callbacks.getDrawerItemId());
            mCurrentShownId = callbacks.getDrawerItemId();
        }
    }

    private boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Order matters: on opening, the counter is refreshed before the content goes to the
     * background and the global bar appears; on closing, the content is restored first.
     */
    private void notifyDrawerOpened(boolean drawerOpen) {
        if (drawerOpen) {
            onDrawerOpened();
            onContentHidden();
        }
        else {
            onContentShown();
            onDrawerClosed();
        }
    }

    private void onDrawerOpened() {
        updateInboxCounter();
    }

    private void onDrawerClosed() {
    }

    /**
     * With 3 unread messages the text becomes "3", and the unreadMessageCount > 0 result is passed
     * to Views.conditionalGone to set the counter's visibility.
     */
    private void updateInboxCounter() {
        final int unreadMessageCount = VoicemailController.getInstance().getUnreadMessageCount();
        mInboxItemCounterView.setText(String.valueOf(unreadMessageCount));
        Views.conditionalGone(unreadMessageCount > 0, mInboxItemCounterView);
    }

    private void onContentShown() {
        final Fragment fragment = getContentFragment();
        // Fragments without the callbacks still get their options menu switched below.
        final NavigationDrawerContentCallbacks callbacks = (fragment instanceof NavigationDrawerContentCallbacks) ? (NavigationDrawerContentCallbacks) fragment : null;

        if (callbacks != null) {
            callbacks.onGoingForeground();
            showContentActionBar(callbacks.getContentTitle());
        }

        if (fragment != null) {
            // Enabling the content's options menu only while the drawer is closed keeps content
            // actions out of the drawer's action bar.
            fragment.setHasOptionsMenu(true);
        }
    }

    private void onContentHidden() {
        final Fragment fragment = getContentFragment();
        final NavigationDrawerContentCallbacks callbacks = (fragment instanceof NavigationDrawerContentCallbacks) ? (NavigationDrawerContentCallbacks) fragment : null;

        if (callbacks != null) {
            callbacks.onGoingBackground();
        }

        if (fragment != null) {
            fragment.setHasOptionsMenu(false);
        }

        // Replaces the content title with the application name while the drawer covers the
        // content.
        showGlobalContextActionBar();
    }

    private Fragment getContentFragment() {
        return getFragmentManager().findFragmentById(R.id.container);
    }

    private void selectAndOpenItem(int selectedId) {
        selectItem(selectedId);
        openItem(selectedId);
    }

    /**
     * Only the view whose id matches is marked selected; the inbox counter is also marked when the
     * inbox is chosen, so its state follows that row.
     */
    private void selectItem(final int selectedId) {
        mCurrentSelectedId = selectedId;
        ButterKnife.apply(mSectionViews, new ButterKnife.Action<View>() {
            @Override
            public void apply(View view, int index) {
                view.setSelected(view.getId() == selectedId);
            }
        });

        mInboxItemCounterView.setSelected(R.id.drawer_inbox == selectedId);
    }

    /**
     * Closes the drawer in every case, but asks the activity for new content only when the id
     * differs from the shown one; tapping the inbox while the inbox is shown just closes the
     * drawer.
     */
    private void openItem(int selectedId) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCurrentShownId != selectedId && mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(selectedId);
            mCurrentShownId = selectedId;
        }
    }

    /**
     * The host must be an ActionBarActivity, since getActionBar casts without a check.
     */
    private void showContentActionBar(CharSequence title) {
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }


    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app
     * 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name_mbp);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */

    public interface NavigationDrawerCallbacks {
        /**
         * itemId is the view id of the chosen drawer section.
         */
        void onNavigationDrawerItemSelected(int itemId);
    }

    /**
     * Optional for the fragment in R.id.container: it reports its drawer item and title and is
     * told when the drawer covers or uncovers it.
     */
    public interface NavigationDrawerContentCallbacks {
        int getDrawerItemId();
        CharSequence getContentTitle();

        void onGoingForeground();
        void onGoingBackground();
    }
}
