package priteRa;

import android.app.Activity;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where the VM reads its class files: the downloaded files first, then the activity's assets.
 */
public final class ScriptEngine {
    static Activity activity;

    public static void attach(Activity act) {
        if (act != null) {
            activity = act;
            ResourceFiles.setRoot(new File(act.getFilesDir(), "res"));
        }
    }

    /** Opens a script or data file; null when neither place has it. */
    public static InputStream open(String name) {
        InputStream in = ResourceFiles.open(name);
        if (in == null && activity != null) {
            try {
                in = activity.getAssets().open(name);
            } catch (IOException e) {
                in = null;
            }
        }
        return in;
    }
}
