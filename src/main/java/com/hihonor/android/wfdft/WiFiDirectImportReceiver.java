/*
 * Deletes the android.vcf internal file when the import-done broadcast arrives. Before that, it
 * checks that this process runs as the foreground user; if not, it stops FtcService and FtsService
 * and kills its own process, so no later code runs.
 */
package com.hihonor.android.wfdft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;

import unnamed.AppLogger;
import unnamed.IntentExtras;
import unnamed.WiFiDirectFtUtils;

public class WiFiDirectImportReceiver extends BroadcastReceiver
{
  public final void stopWfdftProcess(Context context)
  {
    AppLogger.info("WiFiDirectImportReceiver", "stopWfdftProcess for switch multi-user.");
    context.stopService(new Intent(context, FtcService.class));
    context.stopService(new Intent(context, FtsService.class));
    // Killing the process also ends this receiver, so callers return right after this call.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ((context == null) || (intent == null))
    {
      AppLogger.error("WiFiDirectImportReceiver", "onReceive intent or context is null.");
      return;
    }
    String action = IntentExtras.getAction(intent);
    AppLogger.info("WiFiDirectImportReceiver", "onReceive() action = " + action);
    // Comparing the foreground user with this process's user id keeps an instance belonging to
    // another user from handling the broadcast.
    if (ActivityManagerEx.getCurrentUser() != UserHandleEx.myUserId())
    {
      AppLogger.warn("WiFiDirectImportReceiver", "The callingApp Uid is not the current system Uid.");
      stopWfdftProcess(context);
      return;
    }
    if ("com.hihonor.action.NOTIFICATION_WFDFTIMPORT_DONE".equals(action))
    {
      AppLogger.info("WiFiDirectImportReceiver", "ACTION_NOTIFICATION_WFDFT_IMPORT_DONE.and deltempfile");
      WiFiDirectFtUtils.deleteInternalFile("android.vcf");
    }
  }
}
