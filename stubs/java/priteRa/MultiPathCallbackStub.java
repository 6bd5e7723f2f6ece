/*
 * Stand-in for the vendor multipath callback binder stub (Huawei multipath SDK), which no
 * registry serves: the engine stand-in calls onNotify with each notification's JSON.
 */
package priteRa;

import android.os.RemoteException;

public class MultiPathCallbackStub {

    public interface Callback {
        void onNotify(String notifyParaJson) throws RemoteException;
    }
}
