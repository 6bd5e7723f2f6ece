package priteRa;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A dialog of the buoy: show puts createDialog's dialog on the activity; its buttons call
 * onConfirm and onCancel, which close it and run the action given to show.
 */
public abstract class BaseDialog {
    private Activity activity;
    private AlertDialog dialog;
    private Callback confirmAction;
    private Callback cancelAction;

    public abstract AlertDialog createDialog();

    public void show(Activity activity, Callback confirmAction, Callback cancelAction) {
        this.activity = activity;
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
        dialog = createDialog();
        dialog.show();
    }

    public Activity getActivity() {
        return activity;
    }

    public int getThemeId() {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    private void close(Callback action) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (action != null) {
            action.run();
        }
    }

    public void onConfirm() {
        close(confirmAction);
    }

    public void onCancel() {
        close(cancelAction);
    }
}
