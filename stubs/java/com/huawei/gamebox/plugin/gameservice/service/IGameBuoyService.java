/*
 * Stand-in for the AppMarket's buoy service interface
 * (com.huawei.gamebox.plugin.gameservice.service.IGameBuoyService, AIDL). Only in-process
 * services are supported: asInterface gives the binder's local interface, and null for a null or
 * foreign binder (no AppMarket here).
 */
package com.huawei.gamebox.plugin.gameservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGameBuoyService extends IInterface {
    void request(RequestInfo requestInfo, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IGameBuoyService {
        public static final String DESCRIPTOR = "com.huawei.gamebox.plugin.gameservice.service.IGameBuoyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGameBuoyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGameBuoyService ? (IGameBuoyService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
