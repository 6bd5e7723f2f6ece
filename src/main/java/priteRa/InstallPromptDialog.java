/*
 * Builds an alert dialog whose message includes appName, with an install button that calls
 * onConfirm and a cancel button that calls onCancel.
 */
package priteRa;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class InstallPromptDialog extends BaseDialog {

    /**
     * The default comes from a string resource when the object is created; setAppName changes the
     * message only if it is called before createDialog.
     */
    public String appName = ResourceUtils.getString("c_buoycircle_appmarket_name");

    @Override
    public AlertDialog createDialog() {
        int messageId = ResourceUtils.getStringId("c_buoycircle_update_message_new");
        int installId = ResourceUtils.getStringId("c_buoycircle_install");
        int cancelId = ResourceUtils.getStringId("c_buoycircle_cancel");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getThemeId());
        // getString substitutes appName into the format placeholder of the message resource.
        builder.setMessage(getActivity().getString(messageId, this.appName));
        builder.setPositiveButton(installId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InstallPromptDialog.this.onConfirm();
            }
        });
        builder.setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InstallPromptDialog.this.onCancel();
            }
        });
        return builder.create();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
