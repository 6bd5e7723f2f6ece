/*
 * Runs the init of the BuoyServiceClient singleton as a BuoyTask. execute passes the stored
 * context and test flag to init, then forwards the reply code and message to the caller's
 * TaskCallback.
 */
package priteRa;

import android.content.Context;

public class BuoyInitTask extends BuoyTask {
  public Context context;

  public boolean testMode;

  public BuoyInitTask(Context context, boolean testMode) {
    this.context = context;
    this.testMode = testMode;
  }

  @Override
  public void execute(final TaskCallback callback) {
    Logger.info("RemoteBuoyApiInitTask", "start to run RemoteApiInitTask");

    BuoyServiceClient.getInstance().init(context, testMode, new BuoyInitCallback() {
      @Override
      public void onResponse(int code, String msg) {
        Logger.info("RemoteBuoyApiInitTask", "BuoyServiceApiClient init:" +
            code);
        // Only code 0 counts as success; any other code goes to onFailure unchanged.
        if (code == 0) {
          callback.onSuccess(code, msg);
        } else {
          callback.onFailure(code, msg);
        }
      }
    });
  }

  public static abstract class BuoyInitCallback implements BuoyServiceClient.ResponseHandler {
  }
}
