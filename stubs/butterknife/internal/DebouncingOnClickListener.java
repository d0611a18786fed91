/*
 * Stand-in for the one Butter Knife class that the given view injectors use and that Butter Knife
 * 5.1.2 (the version whose Finder they are written against) lacks: a click listener that takes
 * one click and drops further clicks until the main thread has handled its queue.
 */
package butterknife.internal;

import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {

    private static boolean sEnabled = true;

    private static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override
        public void run() {
            sEnabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (sEnabled) {
            sEnabled = false;
            v.post(ENABLE_AGAIN);
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
