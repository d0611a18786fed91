/*
 * Keeps list items in step with the player's selected voicemail. A click on the selected item
 * collapses it and clears the player. A click on any other item collapses every expanded view,
 * expands the clicked one and selects its voicemail. The set of expanded views is updated on
 * clicks and whenever the adapter rebinds a recycled view, so collapsePrevious reaches every
 * expanded one. After an expand animation ends, the list scrolls smoothly to the clicked position.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import de.meldalio.mds.mbp.content.Voicemail;

import java.util.HashSet;
import java.util.Set;

public class ExpandCollapseSelectVoicemailController {

    /**
     * Collapsing needs only setExpanded, so the set can hold any expandable view.
     */
    interface Expandable {
        void setExpanded(boolean expanded, boolean animate, Animator.AnimatorListener positionScrollListener);
    }

    private Set<Expandable> mExpandedViews = new HashSet<>();
    private final ListView mListView;
    private final MessagesPlayerController mPlayerController;

    public ExpandCollapseSelectVoicemailController(MessagesPlayerController playerController, ListView listView) {
        mListView = listView;
        mPlayerController = playerController;
    }

    void onItemClicked(View view, Voicemail clickedVM, int position) {
        // Rejects other view types before any player state changes.
        if(!(view instanceof ExpandableVoicemailItemView)) {
            throw new IllegalArgumentException("Instance of ExpandableVoicemailItemView needed");
        }
        boolean isSelected = mPlayerController.isSelected(clickedVM);
        if (isSelected) {
            collapsePrevious(true);
            mPlayerController.setEmpty();
        } else {
            collapsePrevious(true);
            expandItem((ExpandableVoicemailItemView) view, true, position);
            mPlayerController.setSelectedOrContinue(clickedVM);
        }
    }

    boolean hasExpandedViews() {
        return !mExpandedViews.isEmpty();
    }

    void collapsePrevious(boolean animate) {
        Log.v("ExpandableVoicemailItemView", "collapsePrevious()");
        // Collapses each view without a scroll listener, then empties the set, so the next expand
        // starts with nothing expanded.
        for(Expandable expanded: mExpandedViews) {
            expanded.setExpanded(false, animate, null);
        }
        mExpandedViews.clear();
    }

    void expandItem(ExpandableVoicemailItemView view, boolean animate, int position) {
        Animator.AnimatorListener listener = createPositionScrollListener(mListView, position);
        view.setExpanded(true, animate, listener);
        mExpandedViews.add(view);
    }

    void bindView(ExpandableVoicemailItemView view, Voicemail v) {
        boolean isSelected = mPlayerController.isSelected(v);
        Log.v("ExpandableVoicemailItemView", "bindView()");
        // Bound without animation, so a recycled view shows its state at once.
        view.setExpanded(isSelected, false);
        if(isSelected) {
            mExpandedViews.add(view);
        } else {
            // A recycled view that no longer holds the selected voicemail is dropped from the set,
            // so a later collapse skips it.
            mExpandedViews.remove(view);
        }
        view.setPlayerController(mPlayerController);
    }

    /**
     * The scroll waits for the end of the animation, when the item has its final height.
     */
    static Animator.AnimatorListener createPositionScrollListener(final ListView listView, final int position) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listView.smoothScrollToPosition(position);
            }
        };
    }
}
