/*
 * A CursorAdapter that inflates a greeting row, then binds the name and the active check mark from
 * the cursor's current row, reading both values through GreetingLoaderHelper.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;

/**
 * The personal greetings, each with its name and the check mark on the active one.
 */
class PersonalGreetingsAdapter extends CursorAdapter {

    PersonalGreetingsAdapter(Context context, Cursor cursor) {
        // Flags 0 means no automatic requery and no content observer, so the owner must swap in a
        // new cursor to show changes.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.greeting_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.title)).setText(GreetingLoaderHelper.getGreetingName(cursor));
        // INVISIBLE rather than GONE keeps the mark's space, so the titles line up whether or not
        // a row is active.
        view.findViewById(R.id.check).setVisibility(GreetingLoaderHelper.isGreetingActive(cursor) ? View.VISIBLE : View.INVISIBLE);
    }
}
