/*
 * A started service that only logs each start request.
 */
package com.hihonor.android.wfdft;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppLogger;

/**
 * A started service with no work of its own: FtcService and FtsService start it while files are
 * moving and stop it afterwards, so the process keeps a running service during a transfer.
 */
public class EmptyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so a bind request gets no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.info("EmptyService", "onStartCommand");
        // If the process is killed, the system does not restart this service on its own.
        return START_NOT_STICKY;
    }
}
