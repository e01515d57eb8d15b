/*
 * Watches network connectivity on behalf of the SDK service. run() gets the ConnectivityManager
 * and registers a default network callback, falling back to a connectivity broadcast receiver if
 * that fails, and a() unregisters whichever one was registered. The static a(q) inspects the
 * active network. It either tells the service the connection is gone, or tells each module and the
 * service's handler that it is back.
 */
package com.lormero.sdk.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.lormero.sdk.MobileSdkService;
import com.lormero.sdk.Y;

import java.util.Collection;

public final class q implements u {
    public static final String TAG = r.a(Y.a, Y.b, 50);
    public final Context context;
    public final o listener;
    public ConnectivityManager connectivityManager = null;
    public n networkCallback = null;
    public p receiver = null;

    public q(Context context, o listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override // com.lormero.sdk.core.u
    public final void a() {
        // Acts only when run() has stored a manager, and clears each field after unregistering, so
        // a second call does nothing.
        ConnectivityManager manager = this.connectivityManager;
        if (manager != null) {
            n callback = this.networkCallback;
            if (callback != null) {
                try {
                    manager.unregisterNetworkCallback(callback);
                } catch (Exception ex) {
                    e.a(4, 4, TAG, "failed to unregister network callback: " + ex.getMessage());
                }
                this.networkCallback = null;
            }
            p changeReceiver = this.receiver;
            if (changeReceiver != null) {
                this.context.unregisterReceiver(changeReceiver);
                this.receiver = null;
            }
        }
    }

    @Override // com.lormero.sdk.core.u
    public final void a(int i) {
    }

    @Override // com.lormero.sdk.core.u
    public final void run() {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService("connectivity");
        this.connectivityManager = manager;
        if (manager != null) {
            n callback = new n(this);
            try {
                manager.registerDefaultNetworkCallback(callback);
                // Stored only after registration succeeds, so a() never tries to unregister a
                // callback the system did not accept.
                this.networkCallback = callback;
            } catch (Exception ex) {
                e.a(1, 1, TAG, "failed to register default callback: " + ex.getMessage());
                // Fall back to the connectivity broadcast when the callback can't be registered
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                p changeReceiver = new p(this);
                this.receiver = changeReceiver;
                this.context.registerReceiver(changeReceiver, intentFilter);
            }
        }
    }

    public static void a(q monitor) {
        // Relies on run() having stored a non-null manager. A null active network leaves
        // everything unchanged.
        NetworkInfo activeNetworkInfo = monitor.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (!activeNetworkInfo.isConnected()) {
                ((MobileSdkService) monitor.listener).a();
                return;
            }
            o sdkListener = monitor.listener;
            MobileSdkService mobileSdkService = (MobileSdkService) sdkListener;
            mobileSdkService.getClass();
            e.a(3, 3, MobileSdkService.R, "Connection to Internet restored or changed");
            // Holds the lock on the module map while calling a(4) on each module, so other code
            // synchronizing on it cannot change the map mid-iteration.
            synchronized (mobileSdkService.i_3) {
                for (u module : (Collection<u>) mobileSdkService.i_3.values()) {
                    module.a(4);
                }
            }
            Handler handler = mobileSdkService.h;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            e.a();
        }
    }
}
