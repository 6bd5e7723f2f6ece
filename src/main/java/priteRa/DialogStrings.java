/*
 * Builds an AlertDialog whose message and two button labels are string resource ids given by the
 * subclass, sending the buttons to BaseDialog's onConfirm and onCancel.
 */
package priteRa;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** A two-button dialog made of a message and its buttons' words, given as string ids. */
public abstract class DialogStrings extends BaseDialog {
    public abstract int getMessageId();

    public abstract int getPositiveId();

    public abstract int getNegativeId();

    @Override
    public AlertDialog createDialog() {
        // Uses BaseDialog's activity and theme; each listener ignores which button and the dialog,
        // and only forwards the click.
        return new AlertDialog.Builder(getActivity(), getThemeId())
                .setMessage(getMessageId())
                .setPositiveButton(getPositiveId(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(getNegativeId(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel();
                    }
                })
                .create();
    }
}
