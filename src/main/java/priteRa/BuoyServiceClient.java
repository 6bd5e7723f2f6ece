/*
 * Keeps one process-wide binding to a remote buoy service over AIDL and sends the service's
 * callbacks on to registered handlers. init stores a weak context, queues the caller's handler in
 * initHandlers and calls bindRemoteService, which starts a 3-second timeout on the main looper.
 * onServiceConnected cancels that timeout, sets bindState to 2 and answers the queued handlers
 * with 0. A refused bind or a timeout answers them with 10, and a binder that cannot be wrapped
 * answers them with 2. Once bound, request files its handler under the request's method name, and
 * serviceCallback.response finds it again by that name.
 */
package priteRa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.gamebox.plugin.gameservice.service.ICallback;
import com.huawei.gamebox.plugin.gameservice.service.IGameBuoyService;
import com.huawei.gamebox.plugin.gameservice.service.RequestInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BuoyServiceClient {
    /**
     * Created eagerly when the class loads; getInstance returns this same object.
     */
    public static volatile BuoyServiceClient instance = new BuoyServiceClient();
    /**
     * Created lazily by startBindTimeout and set back to null by cancelBindTimeout; message what 2
     * is the bind timeout.
     */
    public Handler timeoutHandler = null;
    public String packageName;
    /**
     * Null until the first valid init; each init replaces it. Being weak, it does not keep the
     * caller's context alive.
     */
    public WeakReference<Context> contextRef;
    public IGameBuoyService remoteService = null;
    /**
     * When set, a failed or timed-out bind first starts the transfer activity and binds again,
     * instead of reporting code 10.
     */
    public boolean retryWithTransfer = false;
    /**
     * Keyed by method name, so a later request or registration with the same name replaces the
     * earlier handler. Handlers are never removed, so each later response for that name reaches
     * the same handler again.
     */
    public Map<String, ResponseHandler> responseHandlers = Collections.synchronizedMap(new HashMap<>());
    /**
     * Callers waiting for the outcome of a bind; notifyInitHandlers empties it after each outcome.
     */
    public List<ResponseHandler> initHandlers = new ArrayList<>();
    /**
     * 0 means unbound, 1 means a bind is in progress and 2 means connected.
     */
    public int bindState = 0;
    /**
     * Set just before bindService; onServiceConnected reports the elapsed milliseconds, for
     * example 120 when it connects 120 ms later.
     */
    public long bindStartTime;
    /**
     * Passed with every request, so all replies from the service come back through this one
     * object.
     */
    public ICallback serviceCallback = new ICallback.Stub() {

        @Override
        public void onInit(int code) throws RemoteException {
            LogUtil.debug("BuoyServiceApiClient", "onInit:" + code);
        }

        @Override
        public void openView(String params) throws RemoteException {
            LogUtil.info("BuoyServiceApiClient", "openView:" + params);
            if (BuoyServiceClient.this.contextRef == null) {
                LogUtil.error("BuoyServiceApiClient", "mContext is null");
                return;
            }
            // The view is opened from this side only when the app with appId is not in the
            // foreground.
            if (!AppChecker.isForeground(BuoyServiceClient.this.contextRef.get(), BuoyServiceClient.this.getAppId())) {
                LogUtil.info("BuoyServiceApiClient", "remote open the view:" + params);
                new ViewOpener(BuoyServiceClient.this.contextRef.get()).open(params);
            }
            if (BuoyServiceClient.this.contextRef.get() != null && (BuoyServiceClient.this.contextRef.get() instanceof Activity)) {
                Activity activity = (Activity) BuoyServiceClient.this.contextRef.get();
                final Callback callback = CallbackHub.getInstance().getOpenViewCallback();
                if (callback != null) {
                    // Binder callbacks arrive off the main thread, so the open-view callback is
                    // posted to the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.run();
                        }
                    });
                }
            }
        }

        @Override
        public void response(String methodName, String methodValue) throws RemoteException {
            LogUtil.info("BuoyServiceApiClient", "response:" + methodName);
            // A response that arrives while not connected is logged but still dispatched below.
            if (BuoyServiceClient.this.bindState != 2) {
                LogUtil.error("BuoyServiceApiClient", "response not bind, method:" + methodName);
            }
            try {
                if (!TextUtils.isEmpty(methodName)) {
                    ResponseHandler responseHandler = BuoyServiceClient.this.responseHandlers.get(methodName);
                    if (responseHandler != null) {
                        // The code is always 0 here; failures reach handlers only through
                        // request's code 2.
                        responseHandler.onResponse(0, methodValue);
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown by a handler are logged here and not thrown back to the remote
                // caller.
                LogUtil.error("BuoyServiceApiClient", "handle the response meet exception");
            }
        }
    };
    public String appId;
    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.info("BuoyServiceApiClient", "onServiceConnected()...");
            StatsReporter reporter = StatsReporter.getInstance();
            Context context = BuoyServiceClient.this.contextRef.get();
            BuoyManager manager = BuoyManager.getInstance();
            reporter.reportBindTime(context, manager.getAppInfo(), System.currentTimeMillis() - BuoyServiceClient.this.bindStartTime);
            // Cancelled first, so the pending timeout message cannot unbind a connection that has
            // just succeeded.
            BuoyServiceClient.this.cancelBindTimeout();
            BuoyServiceClient.this.remoteService = IGameBuoyService.Stub.asInterface(iBinder);
            // asInterface yields null for a null binder; bindState then stays 1 and the waiting
            // handlers get code 2.
            if (BuoyServiceClient.this.remoteService == null) {
                LogUtil.error("BuoyServiceApiClient", "create the remoteService failed");
                BuoyServiceClient.this.notifyInitHandlers(2);
                return;
            }
            BuoyServiceClient.this.bindState = 2;
            BuoyServiceClient.this.notifyInitHandlers(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.info("BuoyServiceApiClient", "onServiceDisconnected()...");
            BuoyServiceClient.this.remoteService = null;
            BuoyServiceClient.this.bindState = 0;
            Callback callback = CallbackHub.getInstance().getDisconnectCallback();
            if (callback != null) {
                callback.run();
            }
        }
    };

    /**
     * Codes used in this class: 0 success, 2 not connected or the remote call failed, 10 bind
     * refused or timed out.
     */
    public interface ResponseHandler {
        void onResponse(int code, String value);
    }

    public static BuoyServiceClient getInstance() {
        return instance;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String pkgName) {
        this.packageName = pkgName;
    }

    public String getPackageName() {
        // Null and empty both fall back to a fixed default package name.
        if (TextUtils.isEmpty(this.packageName)) {
            return "com.huawei.appmarket";
        }
        return this.packageName;
    }

    /**
     * Opens the transfer activity, then tries to bind again after a short delay.
     */
    public final void retryAidl() {
        // Cleared first, so if the bind below fails again it reports 10 instead of retrying again.
        this.retryWithTransfer = false;
        Context context = this.contextRef.get();
        if (context != null) {
            try {
                Intent intent = new Intent("com.huawei.gamebox.transferactivity");
                intent.setPackage(getPackageName());
                if (!(context instanceof Activity)) {
                    // Required when starting an activity from a non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.error("BuoyServiceApiClient", "start transfer activity meet exception");
            }
            // The bind runs 300 ms later on the Timer's own thread, after the transfer activity
            // has had time to start.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    BuoyServiceClient.this.bindRemoteService();
                }
            }, 300L);
        } else {
            LogUtil.error("BuoyServiceApiClient", "retryAidl fail for context is null!");
        }
    }

    public final void bindRemoteService() {
        // Set before binding, so init calls made during the attempt only queue their handler and
        // do not start a second bind.
        this.bindState = 1;
        LogUtil.info("BuoyServiceApiClient", "start to bind service");
        Context context = this.contextRef.get();
        if (context != null) {
            Intent intent = new Intent("com.huawei.gamebox.GAME_BUOY_SERVICE");
            intent.setPackage(getPackageName());
            this.bindStartTime = System.currentTimeMillis();
            // The application context is used so that the binding does not follow an Activity's
            // lifetime.
            boolean bindService = context.getApplicationContext().bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
            // A false result means the system will never call connection; the state is reset to 0
            // and the attempt ends here.
            if (!bindService) {
                LogUtil.error("BuoyServiceApiClient", "bindService result is false!");
                this.bindState = 0;
                if (this.retryWithTransfer) {
                    retryAidl();
                } else {
                    notifyInitHandlers(10);
                }
            } else {
                startBindTimeout();
            }
        } else {
            LogUtil.error("BuoyServiceApiClient", "bindService fail for context is null!");
        }
    }

    public final void startBindTimeout() {
        // Removing any pending timeout keeps at most one timeout message queued.
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeMessages(2);
        } else {
            this.timeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    if (message == null || message.what != 2) {
                        return false;
                    }
                    // Read before unbindService, which resets bindState.
                    boolean binding = BuoyServiceClient.this.bindState == 1;
                    BuoyServiceClient.this.unbindService();
                    LogUtil.error("BuoyServiceApiClient", "In connect buoy service, bind service time out");
                    // If the state was no longer 1, for example 0 after an earlier reset, the
                    // unbind above is all that happens.
                    if (binding) {
                        BuoyServiceClient.this.bindState = 0;
                        boolean retry = BuoyServiceClient.this.retryWithTransfer;
                        if (retry) {
                            BuoyServiceClient.this.retryAidl();
                        } else {
                            BuoyServiceClient.this.notifyInitHandlers(10);
                        }
                    }
                    return true;
                }
            });
        }
        // Fires 3000 ms after the bind started unless cancelBindTimeout removes it first.
        this.timeoutHandler.sendEmptyMessageDelayed(2, 3000);
    }

    public final void cancelBindTimeout() {
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeMessages(2);
            // Nulled so that the next startBindTimeout builds a fresh handler.
            this.timeoutHandler = null;
        }
    }

    /**
     * deprecatedInit takes effect only when this call starts a new bind; while a bind is in
     * progress the handler just waits in the queue.
     */
    public void init(Context context, boolean deprecatedInit, ResponseHandler handler) {
        LogUtil.debug("BuoyServiceApiClient", "start to init the service:" + context);
        if (context == null) {
            LogUtil.error("BuoyServiceApiClient", "param context is null");
        } else if (handler == null) {
            LogUtil.error("BuoyServiceApiClient", "param handler is null");
        } else {
            this.contextRef = new WeakReference<>(context);
            if (this.remoteService != null) {
                LogUtil.debug("BuoyServiceApiClient", "remote service is binded");
                // Already connected: the handler is answered at once with 0 and never queued.
                handler.onResponse(0, null);
                return;
            }
            this.initHandlers.add(handler);
            if (this.bindState == 1) {
                LogUtil.debug("BuoyServiceApiClient", "the remote service is binding");
                return;
            }
            this.retryWithTransfer = deprecatedInit;
            LogUtil.debug("BuoyServiceApiClient", "start to bind service.");
            bindRemoteService();
        }
    }

    /**
     * Cancels the timeout, unbinds through the application context and resets to unbound; if the
     * context is gone it only clears the fields.
     */
    public void unbindService() {
        if (this.contextRef == null) {
            LogUtil.error("BuoyServiceApiClient", "mContext is null");
            return;
        }
        Context context = this.contextRef.get();
        LogUtil.debug("BuoyServiceApiClient", "call unbind service:" + context);
        if (context == null) {
            LogUtil.error("BuoyServiceApiClient", "mContext is null, terminate failed");
            this.remoteService = null;
            this.bindState = 0;
            return;
        }
        cancelBindTimeout();
        if (this.connection == null) {
            LogUtil.error("BuoyServiceApiClient", "serverConnection is null");
        }
        try {
            context.getApplicationContext().unbindService(this.connection);
        } catch (Exception e) {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered; that case and any other exception are only logged.
            LogUtil.error("BuoyServiceApiClient", "unbind service meet exception");
        }
        this.remoteService = null;
        this.bindState = 0;
    }

    public void request(RequestInfo requestInfo, ResponseHandler handler) {
        if (this.remoteService == null) {
            LogUtil.error("BuoyServiceApiClient", "remote service is not binded");
            handler.onResponse(2, null);
            return;
        }
        try {
            LogUtil.info("BuoyServiceApiClient", "request:" + requestInfo.getMethod());
            LogUtil.debug("BuoyServiceApiClient", "request info:" + requestInfo.toString());
            // Registered before the remote call, so a reply that arrives during the call still
            // finds its handler.
            this.responseHandlers.put(requestInfo.getMethod(), handler);
            this.remoteService.request(requestInfo, this.serviceCallback);
        } catch (RemoteException e) {
            LogUtil.error("BuoyServiceApiClient", "call remoteService.request meet exception");
            handler.onResponse(2, null);
            // The service reference is dropped, but bindState keeps its value.
            this.remoteService = null;
        }
    }

    /**
     * Lets a caller receive responses for a method name without sending a request first.
     */
    public void registerRequestHandler(String method, ResponseHandler responseHandler) {
        this.responseHandlers.put(method, responseHandler);
    }

    /**
     * Each queued handler gets the code once; clearing afterwards means the next bind outcome
     * reaches only newly queued callers.
     */
    public final void notifyInitHandlers(int code) {
        for (ResponseHandler responseHandler : this.initHandlers) {
            if (responseHandler != null) {
                responseHandler.onResponse(code, null);
            }
        }
        this.initHandlers.clear();
    }
}
