/*
 * Keeps a weak reference to the attached activity and registers it with CurrentActivity. It
 * finishes that activity on any activity result. The other callbacks do nothing.
 */
package priteRa;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

public class ActivityHolder implements ActivityCallback {
   public WeakReference<Activity> activityRef;

   @Override
   public void onResume() {
   }

   @Override
   public void attach(Activity activity) {
      this.activityRef = new WeakReference<>(activity);
      CurrentActivity.getInstance().register(activity);
   }

   @Override
   public void onKeyEvent(int keyCode, KeyEvent keyEvent) {
   }

   @Override
   public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      // Returns true whether or not the activity is still reachable, so every result counts as
      // handled.
      Activity activity = this.getActivity();
      if (activity == null) {
         return true;
      } else {
         activity.finish();
         return true;
      }
   }

   @Override
   public void onPause() {
   }

   public final Activity getActivity() {
      return this.activityRef == null ? null : this.activityRef.get();
   }
}
