/*
 * Stand-in for the AppMarket buoy service's callback interface
 * (com.huawei.gamebox.plugin.gameservice.service.ICallback, AIDL): how the service answers.
 */
package com.huawei.gamebox.plugin.gameservice.service;

import android.os.Binder;
import android.os.RemoteException;

public interface ICallback {
    void onInit(int code) throws RemoteException;

    void openView(String params) throws RemoteException;

    void response(String method, String value) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        public Stub() {
        }
    }
}
