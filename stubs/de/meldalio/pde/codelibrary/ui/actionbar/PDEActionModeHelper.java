/*
 * Stand-in for the maker's PDE UI library (not served anywhere): an action mode callback that
 * keeps its mode, so that the title can be set while the mode is shown.
 */
package de.meldalio.pde.codelibrary.ui.actionbar;

import android.support.v7.view.ActionMode;
import android.view.Menu;

public abstract class PDEActionModeHelper implements ActionMode.Callback {

    private ActionMode mActionMode;

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
    }

    public void setTitle(String title) {
        if (mActionMode != null) {
            mActionMode.setTitle(title);
        }
    }
}
