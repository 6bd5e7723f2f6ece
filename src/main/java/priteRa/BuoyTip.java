/*
 * Subclasses name a string resource; createDialog builds an alert with that message under the
 * dialog's theme and wires its one button to onConfirm.
 */
package priteRa;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** A tip: one text (a string id) and an OK button that confirms. */
public abstract class BuoyTip extends BaseDialog {
    /**
     * A string resource id, given to setMessage(int).
     */
    public abstract int getTipText();

    @Override
    public AlertDialog createDialog() {
        return new AlertDialog.Builder(getActivity(), getThemeId())
                .setMessage(getTipText())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK calls onConfirm; as with any AlertDialog button, the dialog
                        // then closes.
                        onConfirm();
                    }
                })
                .create();
    }
}
