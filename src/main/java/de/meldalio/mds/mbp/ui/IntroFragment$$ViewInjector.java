/*
 * Binds IntroFragment's title and image fields from a view source through a ButterKnife finder and
 * fails when a required view is missing. reset sets both fields back to null.
 */
package de.meldalio.mds.mbp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.meldalio.mds.mbp.R;

public class IntroFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final de.meldalio.mds.mbp.ui.IntroFragment target, Object source) {
        View view;
        // The string names the field for the error raised when the view id is not found.
        view = finder.findRequiredView(source, R.id.intro_title, "field 'mTitle'");
        target.mTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.intro_screenshot, "field 'mImage'");
        target.mImage = (ImageView) view;
    }

    public static void reset(de.meldalio.mds.mbp.ui.IntroFragment target) {
        target.mTitle = null;
        target.mImage = null;
    }
}
