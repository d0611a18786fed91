/*
 * Shared response logic for the hint dialogs. A subclass is built on a DialogSpec before the
 * dialog is created from that spec. It sends a tagging event for each answer and forwards the
 * answer to overridable hooks for accept, never-show-again and cancel.
 */
package de.meldalio.mds.mbp.ui.hints;

import android.content.DialogInterface;
import android.widget.CheckBox;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;

abstract class HintDialogResponseHandler implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private final Chapter chapterTag;
    private final DialogFactory.DialogSpec spec;
    private final CheckBox mDoNotAskAgainCheckbox;

    /**
     * Registers itself as all three listeners on the spec, so it must run before the spec is
     * turned into a dialog. The checkbox stays null when the inflated view has no such view.
     */
    public HintDialogResponseHandler(Chapter chapterTag, DialogFactory.DialogSpec spec) {
        this.chapterTag = chapterTag;
        this.spec = spec;

        mDoNotAskAgainCheckbox = (CheckBox) spec.view.findViewById(R.id.doNotAskAgainCheckbox);
        spec.positiveClickListener = this;
        spec.negativeClickListener = this;
        spec.cancelListener = this;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                // "Yes. I take part in research"
                Tag.from(chapterTag, Site.YES_TAKE_PART).send();
                positiveButtonClicked();
                break;

            // Every non-positive button lands here. With the box checked, the dialog is not
            // cancelled, so NO_CLOSE and dialogCancelled are skipped. A plain Cancel reaches
            // onCancel through dialog.cancel().
            default:
                // "Don't show this message again" checked and Cancel clicked:
                if (mDoNotAskAgainCheckbox != null && mDoNotAskAgainCheckbox.isChecked()) {
                    // "Never ask again"
                    markNeverShowAgain();
                    Tag.from(chapterTag, Site.NO_NEVER_ASK).send();

                } else {
                    // "Cancel" clicked:
                    dialog.cancel();
                }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Tag.from(chapterTag, Site.NO_CLOSE).send();
        dialogCancelled();
    }

    protected abstract void positiveButtonClicked();

    protected void markNeverShowAgain() {
    }

    protected void dialogCancelled() {
    }
}
