/*
 * Turns Wi-Fi P2P broadcasts into state held by DeviceIdProvider and into starting or stopping
 * FtsService and FtcService. onReceive first drops null input and shuts the whole process down
 * when its user is not the foreground one. It then refreshes the announcement flag from the Wi-Fi
 * state and dispatches on the action: P2P enable or disable, local device change, connection
 * change, shutdown and connect-state change. A connection that comes up starts both services after
 * a short pause; one that goes down stops them and queues message 1 on this instance's handler,
 * which a later connection removes.
 */
package com.hihonor.android.wfdft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.Parcelable;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;

import java.net.InetAddress;
import java.util.ArrayList;

import unnamed.AnnouncementSettings;
import unnamed.AppContextHolder;
import unnamed.AppLogger;
import unnamed.DeviceIdProvider;
import unnamed.FileTransferNotifier;
import unnamed.IntentExtras;
import unnamed.StateReceiverHandler;
import unnamed.WiFiDirectFtUtils;

public class WiFiDirectStateReceiver extends BroadcastReceiver
{
  /**
   * checkWifiEnabled fills this field on first use, and it is then shared by every instance. It
   * stays null while the system service is not a WifiManager.
   */
  public static WifiManager wifiManager;
  /**
   * Built around this receiver so that message 1 can be queued on disconnect and removed on
   * reconnect.
   */
  public Handler handler = new StateReceiverHandler(this);

  /**
   * Does nothing when the networkInfo extra is missing or of another type. A wifiP2pInfo extra of
   * the wrong type counts as absent. The local connected value is only logged.
   */
  public final void handleP2pConnectionChanged(Context context, Intent intent)
  {
    AppLogger.info("WiFiDirectStateReceiver", "doWiFiP2pConnectionChangedAction.");
    Parcelable networkExtra = IntentExtras.getParcelableExtra(intent, "networkInfo");
    Parcelable p2pInfoExtra = IntentExtras.getParcelableExtra(intent, "wifiP2pInfo");
    NetworkInfo networkInfo = null;
    if ((networkExtra instanceof NetworkInfo))
      networkInfo = (NetworkInfo)networkExtra;
    WifiP2pInfo p2pInfo = null;
    if ((p2pInfoExtra instanceof WifiP2pInfo))
      p2pInfo = (WifiP2pInfo)p2pInfoExtra;
    if (networkInfo != null)
    {
      boolean connected = DeviceIdProvider.isWifiDirectConnected();
      AppLogger.info("WiFiDirectStateReceiver", "WiFi P2P Connected ? :" + networkInfo.isConnected());
      AppLogger.info("WiFiDirectStateReceiver", "isConnected = " + connected);
      if (networkInfo.isConnected())
      {
        // Removing message 1 first stops the delayed message queued by an earlier disconnect from
        // being handled after the link is back.
        this.handler.removeMessages(1);
        DeviceIdProvider.setWifiDirectConnected(true);
        if (p2pInfo != null)
        {
          InetAddress groupOwnerAddress = p2pInfo.groupOwnerAddress;
          if (groupOwnerAddress != null)
          {
            String hostAddress = groupOwnerAddress.getHostAddress();
            AppLogger.info("WiFiDirectStateReceiver", "doWiFiP2pConnectionChangedAction it is GC.");
            DeviceIdProvider.setGroupOwnerAddress(hostAddress);
          }
        }
        AppLogger.info("WiFiDirectStateReceiver", "doWiFiP2pConnectionChangedAction stop service before start service.");
        String localDevice = DeviceIdProvider.getDeviceName();
        // The services get the holder's context rather than this method's context argument, along
        // with the host address prefix and local device name from DeviceIdProvider.
        startServices(AppContextHolder.getContext(), true, DeviceIdProvider.getHostAddressPrefix(), localDevice);
        return;
      }
      WiFiDirectFtUtils.setEnabled(true);
      // Message 1 is handled after two minutes unless a new connection removes it.
      this.handler.sendMessageDelayed(this.handler.obtainMessage(1), 120000L);
      FileTransferNotifier.cancelNotification(101);
      AppLogger.info("WiFiDirectStateReceiver", "doWiFiP2pConnectionChangedAction CONNECT_ID 101");
      DeviceIdProvider.setWifiDirectConnected(false);
      stopServices(AppContextHolder.getContext());
    }
  }

  /**
   * States 1 and 2 are the platform's WIFI_P2P_STATE_DISABLED and WIFI_P2P_STATE_ENABLED. Any
   * other value, including -1 when the extra is missing, returns with no change.
   */
  public final void handleP2pStateChanged(Context context, Intent intent)
  {
    int state = IntentExtras.getIntExtra(intent, "wifi_p2p_state", -1);
    AppLogger.info("WiFiDirectStateReceiver", "doWiFiP2pStateChangedAction state = " + state);
    switch (state)
    {
    default:
      return;
    case 1:
      AppLogger.info("WiFiDirectStateReceiver", "onReceive: Wi-Fi p2p is disabled");
      DeviceIdProvider.setP2pEnabled(false);
      stopServices(context);
      return;
    // Case 2 has no body, so it leaves the switch and reaches the enabled branch below. Case 1 and
    // default both return before reaching it.
    case 2:
    }
    AppLogger.info("WiFiDirectStateReceiver", "onReceive: Wi-Fi p2p is enabled");
    DeviceIdProvider.setP2pEnabled(true);
  }

  /**
   * Runs before every dispatched action. When Wi-Fi is off it disables AnnouncementSettings, and
   * onReceive then skips CONNECTION_STATE_CHANGE handling. This method never sets the flag back to
   * true.
   */
  public final void checkWifiEnabled(Context context)
  {
    if (wifiManager == null)
    {
      Object service = context.getApplicationContext().getSystemService("wifi");
      if ((service instanceof WifiManager))
        wifiManager = (WifiManager)service;
    }
    if ((wifiManager != null) && (!wifiManager.isWifiEnabled()))
      AnnouncementSettings.setEnabled(false);
  }

  /**
   * Sends FtcService the connection flag, address prefix, local device, search-timeout flag and
   * pending file paths. send_device is added only when it is not null.
   */
  public final void startFtcService(Context context, boolean connected, String ipHead, String localDevice)
  {
    Intent intent = new Intent(context, FtcService.class);
    intent.putExtra("wifidirectConnected", connected);
    intent.putExtra("iphead", ipHead);
    intent.putExtra("local_device", localDevice);
    String sendDevice = DeviceIdProvider.getSendDevice();
    if (sendDevice != null)
      intent.putExtra("send_device", sendDevice);
    intent.putExtra("SearchTimeout", DeviceIdProvider.isSearchTimeout());
    intent.putStringArrayListExtra("filepath", (ArrayList)WiFiDirectFtUtils.getFilePathList());
    WiFiDirectFtUtils.setEnabled(true);
    try
    {
      ContextEx.startServiceAsUser(context, intent, UserHandleEx.getUserHandle(-2));
    }
    catch (IllegalStateException illegalStateException)
    {
      AppLogger.errorDetail("WiFiDirectStateReceiver", "startFtsService occur Exception:", illegalStateException.getMessage());
    }
    AppLogger.info("WiFiDirectStateReceiver", "startFtcService After StartService, FilePathList clear");
    // The list is cleared after the start call returns, even when startServiceAsUser threw, so a
    // later start does not resend these paths.
    WiFiDirectFtUtils.getFilePathList().clear();
  }

  /**
   * Sends only the connection flag and the local device name. A start failure is logged, not
   * rethrown.
   */
  public final void startFtsService(Context context, boolean connected, String localDevice)
  {
    Intent intent = new Intent(context, FtsService.class);
    intent.putExtra("wifidirectConnected", connected);
    intent.putExtra("local_device", localDevice);
    try
    {
      ContextEx.startServiceAsUser(context, intent, UserHandleEx.getUserHandle(-2));
    }
    catch (IllegalStateException illegalStateException)
    {
      AppLogger.errorDetail("WiFiDirectStateReceiver", "startFtcService occur Exception:", illegalStateException.getMessage());
    }
  }

  /**
   * Sleeps 500 ms on the thread that delivered the broadcast, then starts FtsService before
   * FtcService. An interrupt is logged and both starts still go ahead.
   */
  public final void startServices(Context context, boolean connected, String ipHead, String localDevice)
  {
    try
    {
      Thread.sleep(500L);
    }
    catch (InterruptedException interruptedException)
    {
      AppLogger.error("WiFiDirectStateReceiver", "InterruptedException: start FtcService and FtsService.");
    }
    AppLogger.info("WiFiDirectStateReceiver", "startService start FtcService and FtsService.");
    startFtsService(context, connected, localDevice);
    startFtcService(context, connected, ipHead, localDevice);
  }

  public final void stopFtcService(Context context)
  {
    boolean stopped = context.stopService(new Intent(context, FtcService.class));
    AppLogger.info("WiFiDirectStateReceiver", "stopFtcService stopFTC = " + stopped);
  }

  public final void stopFtsService(Context context)
  {
    boolean stopped = context.stopService(new Intent(context, FtsService.class));
    AppLogger.info("WiFiDirectStateReceiver", "stopFtsService stopFTS = " + stopped);
  }

  /**
   * Stops FtsService before FtcService, the same order used to start them. Each stop logs whether
   * a running service was actually stopped.
   */
  public final void stopServices(Context context)
  {
    AppLogger.info("WiFiDirectStateReceiver", "stopService stop FtcService and FtsService.");
    stopFtsService(context);
    stopFtcService(context);
  }

  public final void stopWfdftProcess(Context context)
  {
    AppLogger.info("WiFiDirectStateReceiver", "stopWfdftProcess for switch multi-user.");
    context.stopService(new Intent(context, FtcService.class));
    context.stopService(new Intent(context, FtsService.class));
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ((context == null) || (intent == null))
    {
      AppLogger.error("WiFiDirectStateReceiver", "onReceive intent or context is null.");
      return;
    }
    // Checked before any state changes, so a process running for a user other than the current one
    // shuts down instead of acting on the broadcast.
    if (ActivityManagerEx.getCurrentUser() != UserHandleEx.myUserId())
    {
      AppLogger.warn("WiFiDirectStateReceiver", "The callingApp Uid is not the current system Uid.");
      stopWfdftProcess(context);
      return;
    }
    checkWifiEnabled(context);
    String action = IntentExtras.getAction(intent);
    AppLogger.info("WiFiDirectStateReceiver", "onReceive() action = " + action);
    if ("android.net.wifi.p2p.STATE_CHANGED".equals(action))
    {
      handleP2pStateChanged(context, intent);
      return;
    }
    if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(action))
    {
      WifiP2pDevice device = null;
      Parcelable deviceExtra = IntentExtras.getParcelableExtra(intent, "wifiP2pDevice");
      if ((deviceExtra instanceof WifiP2pDevice))
        device = (WifiP2pDevice)deviceExtra;
      if (device != null)
        DeviceIdProvider.setLocalDevice(device);
      return;
    }
    if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action))
    {
      if (AnnouncementSettings.isEnabled())
        handleP2pConnectionChanged(context, intent);
      return;
    }
    // Stores the flag that WiFiDirectFtApplication.clearShutdownRecord reads and clears on the
    // next start. commit writes it synchronously.
    if ("android.intent.action.ACTION_SHUTDOWN".equals(action))
    {
      SharedPreferences.Editor editor = context.getSharedPreferences("shutdown_record", 0).edit();
      editor.putBoolean("user_had_shutdown", true);
      editor.commit();
      return;
    }
    if ("android.net.wifi.p2p.CONNECT_STATE_CHANGE".equals(action))
    {
      // The extra defaults to 0 when absent, so only an explicit 3 calls setEnabled(true) and
      // clears the file path list. In that case notification 101 is also cancelled when the search
      // has timed out.
      int state = IntentExtras.getIntExtra(intent, "extraState", 0);
      AppLogger.info("WiFiDirectStateReceiver", "WIFI_P2P_CONNECT_STATE_CHANGED_ACTION state = " + state);
      if (state == 3)
      {
        WiFiDirectFtUtils.setEnabled(true);
        WiFiDirectFtUtils.clearFilePathList();
        if (DeviceIdProvider.isSearchTimeout())
          FileTransferNotifier.cancelNotification(101);
      }
      return;
    }
    // Any action not matched above, including actions outside the registered filter, ends here
    // with an error log.
    AppLogger.error("WiFiDirectStateReceiver", "this action is not enable");
  }
}
