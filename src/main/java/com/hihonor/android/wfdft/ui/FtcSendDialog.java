/*
 * Shows a progress dialog for an outgoing Wi-Fi Direct file transfer, with the target device, file
 * name, total size and percent taken from the launching intent, plus Stop and Hide buttons.
 * onCreate builds the views, fills them from the intent, shows the dialog and registers a receiver
 * for the start-service broadcast. onNewIntent refreshes the values in place. Binding to
 * FtcService goes through bindFtcService. The connection, handler and callback objects read and
 * write fields through the static accessors. onDestroy unregisters the service callback, unbinds,
 * and unregisters the receiver, each guarded by a null check or a flag set on success.
 */
package com.hihonor.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import unnamed.AppLogger;
import unnamed.DialogBackCallback;
import unnamed.FileTransferNotifier;
import unnamed.FtcServiceInterface;
import unnamed.IntentExtras;
import unnamed.SendDialogHandler;
import unnamed.SendServiceConnection;
import unnamed.SendDialogCallback;
import unnamed.SendingInfoCallback;
import unnamed.StartServiceReceiver;
import unnamed.WiFiDirectFtUtils;

/**
 * send dialog of wifi direct files transfer.
 *
 */
public class FtcSendDialog extends Activity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {
    /**
     * Inflated once in initViews and reused as the body of the alert dialog; the text views and
     * progress bar below belong to it.
     */
    public View dialogView;
    public HwTextView fileNameText;

    public HwProgressBar progressBar;
    public HwTextView tipsText;

    public HwTextView totalSizeText;

    public HwTextView percentText;
    public HwTextView transferDeviceText;

    public BroadcastReceiver startServiceReceiver;

    /**
     * Null until showProgressDialog runs; dismissProgressDialog clears it only when it was
     * showing.
     */
    public Dialog progressDialog;

    /**
     * Identifies this transfer: checkSessionId compares incoming ids against it, and onClick
     * parses it into a notification id.
     */
    public String sessionId;
    /**
     * After readIntentValues this holds a formatted display string rather than the raw extra, as
     * do fileName and totalSize.
     */
    public String targetDevice;
    public String fileName;

    public String totalSize;
    /**
     * Progress value given to the progress bar as is and formatted for the percent text.
     */
    public int percent;
    public FtcServiceInterface transferService;
    /**
     * Receives message 2 when the user stops the transfer and message 3 on every resume.
     */
    public Handler handler = new SendDialogHandler(this);
    /**
     * Set from the bind result; onDestroy calls unbindService only when it is true.
     */
    public boolean serviceBound = false;
    public boolean receiverRegistered = false;
    public ServiceConnection serviceConnection = new SendServiceConnection(this);
    /**
     * onDestroy removes this callback from transferService when a service is present.
     */
    public SendingInfoCallback sendingInfoCallback = new SendDialogCallback(this);

    public static void connectService(FtcSendDialog dialog) {
        dialog.bindFtcService();
    }

    public static String setTotalSize(FtcSendDialog dialog, String totalSize) {
        dialog.totalSize = totalSize;
        return totalSize;
    }

    public static int setPercent(FtcSendDialog dialog, int percent) {
        dialog.percent = percent;
        return percent;
    }

    public static Handler getHandler(FtcSendDialog dialog) {
        return dialog.handler;
    }

    public static void updateViews(FtcSendDialog dialog) {
        dialog.refreshViews();
    }

    public static void requestClose(FtcSendDialog dialog) {
        dialog.closeDialog();
    }

    public static FtcServiceInterface getTransferService(FtcSendDialog dialog) {
        return dialog.transferService;
    }

    public static FtcServiceInterface setTransferService(FtcSendDialog dialog, FtcServiceInterface service) {
        dialog.transferService = service;
        return service;
    }

    public static String getSessionId(FtcSendDialog dialog) {
        return dialog.sessionId;
    }

    public static SendingInfoCallback getSendingInfoCallback(FtcSendDialog dialog) {
        return dialog.sendingInfoCallback;
    }

    public static boolean isSameSession(FtcSendDialog dialog, String sessionId) {
        return dialog.checkSessionId(sessionId);
    }

    public static String setTargetDevice(FtcSendDialog dialog, String targetDevice) {
        dialog.targetDevice = targetDevice;
        return targetDevice;
    }

    public static String setFileName(FtcSendDialog dialog, String fileName) {
        dialog.fileName = fileName;
        return fileName;
    }

    /**
     * Looks up bindServiceAsUser on Context by reflection and invokes it on this activity for the
     * current user with flags 0. Any reflection failure or a non-Boolean result leaves bindResult
     * false.
     */
    public final void bindFtcService() {
        AppLogger.info("FtcSendDialog", "bindFtcService");
        ComponentName comp = new ComponentName(getPackageName(), FtcService.class.getName());
        Intent service = new Intent().setComponent(comp);
        boolean bindResult = false;
        Object result = null;
        try {
            Method bindAsUserMethod = Context.class.getMethod(
                    "bindServiceAsUser", Intent.class, ServiceConnection.class, int.class, UserHandle.class);
            result = bindAsUserMethod.invoke(
                    this, service, serviceConnection, 0, Process.myUserHandle());
            if (result instanceof Boolean) {
                bindResult = (Boolean) result;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            AppLogger.error("FtcSendDialog", "bindServiceAsUser failed");
        }

        // An earlier successful bind keeps the flag true; otherwise the flag takes the result of
        // this attempt.
        if (serviceBound) {
            return;
        } else {
            serviceBound = bindResult;
        }
    }

    /**
     * Because isShowing is checked, a dialog that exists but is not showing is neither dismissed
     * nor cleared.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        closeDialog();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Stop (positive) posts message 2 and cancels the notification derived from the session
        // id, but only when a session id is present; Hide (negative) only closes. Any other button
        // value returns without closing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (!TextUtils.isEmpty(sessionId)) {
                    AppLogger.info("FtcSendDialog", "onClick: Sender cancel the transfer, Session id = " + sessionId);
                    Message msg = handler.obtainMessage(2);
                    handler.sendMessage(msg);
                    FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                return;
        }
        closeDialog();
    }

    @Override
    public void onCreate(Bundle savedState) {
        // A failed restore finishes the activity before any view or receiver exists; onDestroy
        // then finds a null dialog, a null service and false flags.
        try {
            super.onCreate(savedState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            AppLogger.error("FtcSendDialog", "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            AppLogger.error("FtcSendDialog", "onCreate Exception");
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views must exist before refreshViews and showProgressDialog, which both use them.
        initViews();
        readIntentValues(getIntent());
        AppLogger.info("FtcSendDialog", "onCreate.");

        refreshViews();
        showProgressDialog();

        try {
            // Unregistered in onDestroy once registered.
            startServiceReceiver = new StartServiceReceiver(this, null);
            // Only senders holding the named permission can deliver this broadcast; the exported
            // flag lets other apps send it.
            ContextEx.registerReceiverAsUser(this, startServiceReceiver, UserHandleEx.ALL,
                    new IntentFilter("android.wifidirect.action.START_FTC_SERVICE"),
                    "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
            AppLogger.info("FtcSendDialog", (((" mTargetDeviceString = "
                    + targetDevice) + " mTotalSizeString = ") + totalSize) + " mPercentInt = " + percent);
        } catch (IllegalStateException | NoExtAPIException e) {
            AppLogger.error("FtcSendDialog", "onCreate registerReceiverAsUser failed");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        try {
            // A RemoteException from the binder call is logged and does not stop the unbind and
            // unregister steps below.
            if (transferService != null) {
                transferService.unregisterStateListener(sendingInfoCallback);
            }
        } catch (RemoteException e) {
            AppLogger.error("FtcSendDialog", "unregisterSendingInfoCallback failed");
        }
        if (serviceBound) {
            unbindService(serviceConnection);
        }

        if (receiverRegistered) {
            unregisterReceiver(startServiceReceiver);
        }
        AppLogger.info("FtcSendDialog", "onDestroy");
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Returns false so the dialog still handles the key itself after closing has been
        // triggered.
        if (FileTransferNotifier.isExitKeyAction(keyCode, event)) {
            closeDialog();
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentValues(intent);
        refreshViews();
        AppLogger.info("FtcSendDialog", "onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info("FtcSendDialog", "onResume enter");
        // Sent on every resume, including the first one right after onCreate.
        Message hideDialog = Message.obtain();
        hideDialog.what = 3;
        handler.sendMessage(hideDialog);
        AppLogger.info("FtcSendDialog", "onResume bind FTC service because of activity on resume.");
        refreshViews();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        closeDialog();
        AppLogger.info("FtcSendDialog", "onUserLeaveHint");
    }

    public final void initViews() {
        dialogView = getLayoutInflater().inflate(R.layout.dialog_files_transfer_info, null);
        transferDeviceText = dialogView.findViewById(R.id.transferDevice);
        fileNameText = dialogView.findViewById(R.id.file_name);
        totalSizeText = dialogView.findViewById(R.id.total_size);
        percentText = dialogView.findViewById(R.id.percent);
        tipsText = dialogView.findViewById(R.id.line5_view);
        progressBar = dialogView.findViewById(R.id.send_progressbar);
    }

    public final void closeDialog() {
        dismissProgressDialog();
        WiFiDirectFtUtils.finishActivity(this);
    }

    /**
     * read send-values from Intent.
     */
    public final void readIntentValues(Intent intent) {
        // A null intent leaves every field as it was.
        if (intent == null) {
            AppLogger.error("FtcSendDialog", "getSendValues intent is null.");
            return;
        }

        sessionId = IntentExtras.getStringExtra(intent, "SessionID");
        String target = IntentExtras.getStringExtra(intent, "TargetDevice");
        String name = IntentExtras.getStringExtra(intent, "FileName");
        String size = IntentExtras.getStringExtra(intent, "TotalSize");
        // Each extra is placed into a string resource using Locale.ROOT, so the formatting does
        // not follow the device locale.
        targetDevice = String.format(Locale.ROOT, getResources().getString(R.string.to_target_device), target);
        fileName = String.format(Locale.ROOT, getResources().getString(R.string.file_name_head), name);
        totalSize = String.format(Locale.ROOT, getResources().getString(R.string.total_size_head), size);
        // 0 is passed as the default for a missing PercentInt extra.
        percent = IntentExtras.getIntExtra(intent, "PercentInt", 0);
    }

    public final boolean checkSessionId(String sessionId) {
        // A null value on either side counts as a mismatch, so events that arrive before sessionId
        // is read are rejected.
        if (this.sessionId == null || sessionId == null || !this.sessionId.equals(sessionId)) {
            AppLogger.warn("FtcSendDialog", "judgeSessionId SessionId is not same, wrong.");
            return false;
        }

        return true;
    }

    /**
     * Requires initViews to have run first. The percent is formatted and wrapped in the
     * notification string, while the bar gets the raw integer.
     */
    public final void refreshViews() {
        transferDeviceText.setText(targetDevice);
        fileNameText.setText(fileName);
        totalSizeText.setText(totalSize);
        tipsText.setText(R.string.upload_line5_tips);
        String txt = FileTransferNotifier.formatPercent(percent);
        percentText.setText(getResources().getString(R.string.transmission_notification_new, txt));
        progressBar.setProgress(percent);
    }

    /**
     * The activity itself handles the buttons, keys and cancel. On API 33 and later a back
     * callback is also registered on the dialog's own dispatcher.
     */
    public final void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.transfer_file_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.stop_button, this);
        builder.setNegativeButton(R.string.hide_button, this);
        builder.setOnKeyListener(this);
        builder.setOnCancelListener(this);
        progressDialog = builder.create();
        progressDialog.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackInvokedDispatcher dispatcher = progressDialog.getOnBackInvokedDispatcher();
            dispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new DialogBackCallback(this, dispatcher)
            );
        }
    }
}
