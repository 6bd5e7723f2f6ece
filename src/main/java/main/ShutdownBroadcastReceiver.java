package main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import priteRa.GameHost;

/**
 * Handles system broadcasts and exits the game only when the device is shutting down.
 */
public class ShutdownBroadcastReceiver extends BroadcastReceiver {

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Concatenating with "" turns a null action into the text "null" instead of throwing.
        Log.i("ShutdownBroadcastReceiver", "" + intent.getAction());

        // Calling equals on the constant keeps a null action from throwing.
        if ( Intent.ACTION_SHUTDOWN.equals(intent.getAction()) )
        {
            GameHost.exitApp();
        }

    }
}
