/*
 * Sets up the Wi-Fi Direct transfer app when its process starts and cleans up when it ends. The
 * constructor publishes the application to AppContextHolder, and onCreate later replaces that with
 * a themed wrapper, so any code reading the holder after onCreate gets the themed context.
 * onCreate registers one WiFiDirectStateReceiver for all users, deletes android.vcf only inside
 * the com.hihonor.android.wfdft process, and runs the shutdown-record reset. onTerminate repeats
 * the file cleanup and unregisters the receiver when the flag shows it was registered.
 */
package com.hihonor.android.wfdft;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.NoExtAPIException;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContextHolder;
import unnamed.AppLogger;
import unnamed.WifiDirectDbManager;
import unnamed.WiFiDirectFtUtils;

public class WiFiDirectFtApplication extends Application
{
  /**
   * Keeps onCreate from registering twice and tells onTerminate whether to unregister. It is set
   * to true before registration is attempted.
   */
  public boolean receiverRegistered = false;
  public WiFiDirectStateReceiver stateReceiver = null;

  public WiFiDirectFtApplication()
  {
    AppContextHolder.setContext(this);
  }

  /**
   * Finds the running-process entry whose pid equals this process's pid and checks whether its
   * name is exactly com.hihonor.android.wfdft. A missing ActivityManager, a null list or no
   * matching entry all give false.
   */
  public final boolean isWfdftProcess(Context context)
  {
    Object service = context.getSystemService("activity");
    if ((service instanceof ActivityManager))
    {
      List processList = ((ActivityManager)service).getRunningAppProcesses();
      if (processList == null)
        return false;
      Iterator iterator = processList.iterator();
      while (iterator.hasNext())
      {
        ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
        if ((processInfo == null) || (processInfo.pid != android.os.Process.myPid()))
          continue;
        return "com.hihonor.android.wfdft".equals(processInfo.processName);
      }
    }
    return false;
  }

  // After a device shutdown the stored records are reset once and the flag is cleared.
  public final void clearShutdownRecord()
  {
    try
    {
      // Mode 0 means the preferences file is private. WiFiDirectStateReceiver writes this flag as
      // true when it receives the shutdown action.
      SharedPreferences preferences = getSharedPreferences("shutdown_record", 0);
      if (preferences.getBoolean("user_had_shutdown", false))
      {
        WifiDirectDbManager.deleteAllRecords();
        WiFiDirectFtUtils.setEnabled(true);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
          editor.putBoolean("user_had_shutdown", false);
          editor.commit();
        }
      }
    }
    catch (IllegalStateException illegalStateException)
    {
      AppLogger.error("WiFiDirectFtApplication", "IllegalStateException: failed to process");
    }
    catch (Exception exception)
    {
      AppLogger.info("WiFiDirectFtApplication", "Exception: failed to process");
    }
  }

  public final void registerStateReceiver()
  {
    if (this.stateReceiver == null)
      this.stateReceiver = new WiFiDirectStateReceiver();
    // All four P2P actions share one filter. ContextEx registers it for all users, so any user's
    // broadcasts reach the receiver, and the receiver itself stops the process when its user is
    // not the current one.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
    intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
    intentFilter.addAction("android.net.wifi.p2p.CONNECT_STATE_CHANGE");
    intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
    try
    {
      ContextEx.registerReceiverAsUser(this, this.stateReceiver, UserHandleEx.ALL, intentFilter, null, null, Context.RECEIVER_EXPORTED);
    }
    catch (IllegalStateException | NoExtAPIException exception)
    {
      AppLogger.error("WiFiDirectFtApplication", "registerWiFiDirectStateReceiver registerReceiverAsUser failed");
    }
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    if (!this.receiverRegistered)
    {
      this.receiverRegistered = true;
      registerStateReceiver();
    }
    // This runs on every process start, so an android.vcf left behind by an earlier run is removed
    // before any transfer begins.
    if (isWfdftProcess(this))
    {
      AppLogger.info("WiFiDirectFtApplication", "start wfdft and delete temp file");
      deleteFile("android.vcf");
    }
    clearShutdownRecord();
    // getIdentifier looks up the style by its full name at run time. The wrapper built from it
    // replaces the plain application context that the constructor set.
    int themeId = getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
    AppContextHolder.setContext(new ContextThemeWrapper(getApplicationContext(), themeId));
    AppLogger.info("WiFiDirectFtApplication", "onCreate()");
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    AppLogger.info("WiFiDirectFtApplication", "onLowMemory()");
  }

  @Override
  public void onTerminate()
  {
    super.onTerminate();
    if (isWfdftProcess(this))
    {
      AppLogger.info("WiFiDirectFtApplication", "onTerminate delete temp file");
      deleteFile("android.vcf");
    }
    if (this.receiverRegistered)
    {
      unregisterReceiver(this.stateReceiver);
      this.receiverRegistered = false;
    }
    AppLogger.info("WiFiDirectFtApplication", "onTerminate() ");
  }
}
