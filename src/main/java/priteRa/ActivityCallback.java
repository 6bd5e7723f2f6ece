package priteRa;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * What a bridge activity hands on to the part it hosts. Every implementer attaches and takes
 * activity results; the other events are optional.
 */
public interface ActivityCallback {
    void attach(Activity activity);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    default void detach() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onKey(int keyCode, KeyEvent keyEvent) {
    }

    default void onKeyEvent(int keyCode, KeyEvent keyEvent) {
    }
}
