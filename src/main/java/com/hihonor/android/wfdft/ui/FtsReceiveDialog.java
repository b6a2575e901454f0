/*
 * An activity that shows the progress of an incoming file transfer in an alert dialog. The sender
 * name, file name, total size and percent come from the launch intent and from each new intent.
 * onCreate builds the views before filling them and shows the dialog after both. A broadcast
 * receiver, a handler, a service connection and a receiving-info callback are each built with this
 * activity; the static helpers below forward to its fields and methods. onDestroy releases only
 * what was actually registered or bound. The dialog buttons either send a handler message or open
 * the received file, and then close the activity.
 */
package com.hihonor.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.fts.FtsService;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import unnamed.AppContextHolder;
import unnamed.AppLogger;
import unnamed.FileTransferNotifier;
import unnamed.FtsRemoteService;
import unnamed.FtsSendingInfoCallback;
import unnamed.IntentExtras;
import unnamed.ReceiveBackInvokedCallback;
import unnamed.ReceiveDialogHandler;
import unnamed.ReceiveDialogReceiver;
import unnamed.ReceiveSendingInfoCallback;
import unnamed.ReceiveServiceConnection;
import unnamed.WiFiDirectFtUtils;

/**
 * The activity is its own click, key and cancel listener for the dialog, so every dialog
 * interaction lands in the methods below.
 */
public class FtsReceiveDialog extends Activity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {
    private static final String TAG = "FtsReceiveDialog";

    /**
     * Percent of the file received, 0 to 100, set by updateTransferInfo. For example, 750 of 3000
     * bytes gives 25.
     */
    public int progress;
    /**
     * Assigned from outside through setRemoteService. onDestroy unregisters the callback only when
     * this is non-null.
     */
    public FtsRemoteService remoteService;
    public Dialog dialog;
    public View dialogView;
    public HwTextView deviceTextView;
    public HwTextView fileNameView;
    public HwTextView totalSizeView;
    public HwTextView line5View;
    public HwTextView percentView;
    public HwProgressBar progressBar;

    /**
     * Stays null until getReceiveValues reads the "SessionID" extra. It is overwritten on every
     * new intent.
     */
    public String sessionId = null;
    // 1 opens the received file directly, any other value opens the file manager
    public int receiveType = 1;

    /**
     * Built from the received file name. It is used only when receiveType is 1.
     */
    public String savedFilePath = null;
    /**
     * True only when the downloaded byte count equals a non-zero total. It turns the negative
     * button into "open" and lets a click on it open the file.
     */
    public boolean isFinished = false;
    /**
     * Once true, it stays true (bindFtsService never resets it), so onDestroy unbinds whenever any
     * bind call reported success.
     */
    public boolean isBindSucceed = false;
    public String deviceText;
    public String fileNameText;
    public String sizeText;
    /**
     * Registered in onCreate. receiverRegistered records whether that succeeded, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    public BroadcastReceiver receiver = new ReceiveDialogReceiver(this);
    public boolean receiverRegistered = false;

    /**
     * Message 3 is posted from onResume, message 2 from the positive button and message 1 from
     * showDialog when the transfer is already complete. What each one does is decided inside this
     * handler.
     */
    public Handler handler = new ReceiveDialogHandler(this);

    public ServiceConnection serviceConnection = new ReceiveServiceConnection(this);

    public FtsSendingInfoCallback sendingInfoCallback = new ReceiveSendingInfoCallback(this);

    /**
     * Static pass-throughs to instance members. Each setter returns the value it has just stored.
     */
    public static void invokeBindFtsService(FtsReceiveDialog dialog) {
        dialog.bindFtsService();
    }

    public static void invokeUpdateViews(FtsReceiveDialog dialog) {
        dialog.updateViews();
    }

    public static void invokeFinishDialog(FtsReceiveDialog dialog) {
        dialog.finishDialog();
    }

    public static boolean getFinished(FtsReceiveDialog dialog) {
        return dialog.isFinished;
    }

    public static boolean setFinished(FtsReceiveDialog dialog, boolean isFinished) {
        dialog.isFinished = isFinished;
        return isFinished;
    }

    public static void invokeUpdateButtons(FtsReceiveDialog dialog, boolean isFinished) {
        dialog.updateButtons(isFinished);
    }

    public static FtsRemoteService getRemoteService(FtsReceiveDialog dialog) {
        return dialog.remoteService;
    }

    public static FtsRemoteService setRemoteService(FtsReceiveDialog dialog, FtsRemoteService remoteService) {
        dialog.remoteService = remoteService;
        return remoteService;
    }

    public static String getSessionId(FtsReceiveDialog dialog) {
        return dialog.sessionId;
    }

    public static FtsSendingInfoCallback getSendingInfoCallback(FtsReceiveDialog dialog) {
        return dialog.sendingInfoCallback;
    }

    public static int setReceiveType(FtsReceiveDialog dialog, int receiveType) {
        dialog.receiveType = receiveType;
        return receiveType;
    }

    /**
     * This only recomputes the cached texts and progress. Nothing on screen changes until
     * updateViews runs.
     */
    public static void invokeUpdateTransferInfo(FtsReceiveDialog dialog, String senderDevice, String fileName,
            long maxBytes, long downloadBytes) {
        dialog.updateTransferInfo(senderDevice, fileName, maxBytes, downloadBytes);
    }

    public static Handler getHandler(FtsReceiveDialog dialog) {
        return dialog.handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring saved state can throw on malformed parcel data. The activity then finishes
        // before any view, dialog or receiver exists, so every guard in onDestroy finds nothing to
        // release.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            AppLogger.error(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            AppLogger.error(TAG, "onCreate Exception");
            finish();
            return;
        }
        // Window features have to be requested before any content is attached, so this comes
        // before the dialog is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The order is required: updateViews dereferences the views that initViews finds, and
        // showDialog places dialogView into the dialog.
        initViews();
        getReceiveValues(getIntent());
        updateViews();
        showDialog();
        try {
            // Listens for the action from all users, and only senders holding the given permission
            // can deliver it. If registration fails, this only logs and receiverRegistered stays
            // false.
            ContextEx.registerReceiverAsUser(this, receiver, UserHandleEx.ALL,
                new IntentFilter("android.wifidirect.action.START_FTS_SERVICE"),
                "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null,
                Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        } catch (IllegalStateException | NoExtAPIException e) {
            AppLogger.error(TAG, "onCreate registerReceiverAsUser failed");
        }
        AppLogger.info(TAG, "onCreate end");
    }

    @Override
    public void onDestroy() {
        // Teardown runs in reverse of setup. The dialog is dismissed first, then the callback is
        // unregistered, then the service is unbound if binding ever succeeded, then the receiver
        // is unregistered if it was registered.
        super.onDestroy();
        dismissDialog();
        try {
            if (remoteService != null) {
                remoteService.unregisterReceivingInfoCallback(sendingInfoCallback);
            }
        } catch (RemoteException e) {
            AppLogger.error(TAG, "unregisterReceivingInfoCallback failed");
        }
        if (isBindSucceed) {
            unbindService(serviceConnection);
        }
        if (receiverRegistered) {
            unregisterReceiver(receiver);
        }
        AppLogger.info(TAG, "onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getReceiveValues(intent);
        updateViews();
        updateButtons(isFinished);
        AppLogger.info(TAG, "onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(TAG, "onResume enter");
        // Posted on every resume, including the first one after onCreate.
        Message msg = handler.obtainMessage(3);
        handler.sendMessage(msg);
        updateViews();
        AppLogger.info(TAG, "onResume exit");
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving by the home key or the recents screen closes the activity instead of leaving the
        // dialog in the background.
        super.onUserLeaveHint();
        finishDialog();
        AppLogger.info(TAG, "onUserLeaveHint");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button (labelled stop) posts message 2. The negative button (hide, or open
        // once finished) opens the file only when the transfer is complete. Both then close the
        // activity.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                Message msg = handler.obtainMessage(2);
                handler.sendMessage(msg);
                break;
            case Dialog.BUTTON_NEGATIVE:
                // open show file
                if (isFinished) {
                    openReceivedFile();
                }
                break;
            default:
                // Any other button returns without finishing, so the dialog stays up.
                return;
        }
        finishDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finishDialog();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns false in every case so the dialog still applies its own handling to the key.
        if (FileTransferNotifier.isExitKeyAction(keyCode, event)) {
            finishDialog();
        }
        return false;
    }

    public final void initViews() {
        // The layout is inflated without a parent because the dialog builder attaches it later in
        // showDialog.
        dialogView = getLayoutInflater().inflate(R.layout.dialog_files_transfer_info, null);
        deviceTextView = dialogView.findViewById(R.id.transferDevice);
        fileNameView = dialogView.findViewById(R.id.file_name);
        totalSizeView = dialogView.findViewById(R.id.total_size);
        line5View = dialogView.findViewById(R.id.line5_view);
        percentView = dialogView.findViewById(R.id.percent);
        progressBar = dialogView.findViewById(R.id.send_progressbar);
    }

    public final void finishDialog() {
        dismissDialog();
        WiFiDirectFtUtils.finishActivity(this);
    }

    /**
     * The reference is cleared only after a dismiss, so a second call (for example from onDestroy
     * after a click) does nothing.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * For an unsupported file type only a toast is shown.
     */
    public final void openReceivedFile() {
        // With receiveType 1 the file itself is opened with ACTION_VIEW and its MIME type. With
        // any other value, the folder holding saved files is shown in the file manager.
        Context context = AppContextHolder.getContext();
        if (receiveType == 1) {
            Uri uri = FileTransferNotifier.getUriForFile(savedFilePath);
            String mimeType = WiFiDirectFtUtils.getMimeType(savedFilePath);
            // An unsupported type only shows a toast and does not close the dialog here. The
            // onClick caller still finishes it afterwards.
            if (!WiFiDirectFtUtils.isSupportedFileType(context, uri, mimeType)) {
                Toast.makeText(context, R.string.unknown_file_Toast,
                    Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The dialog is dismissed and the activity finished before the viewer starts.
                    // If the start then fails, only a toast is left to report it.
                    finishDialog();
                    // -2: the current user
                    ContextEx.startActivityAsUser(context, intent, null,
                        UserHandleEx.getUserHandle(-2));
                } catch (ActivityNotFoundException | NoExtAPIException e) {
                    AppLogger.error(TAG, "no activity for handling ACTION_VIEW intent");
                    Toast.makeText(context, R.string.file_open_fail_Toast,
                        Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // This branch does not finish the dialog itself; the onClick caller does that
            // afterwards.
            Intent intent = createFileManagerIntent(WiFiDirectFtUtils.getSavedFileDir());
            try {
                ContextEx.startActivityAsUser(context, intent, null,
                    UserHandleEx.getUserHandle(-2));
            } catch (ActivityNotFoundException | NoExtAPIException e) {
                AppLogger.error(TAG, "no activity for handling ACTION_VIEW intent");
                Toast.makeText(context, R.string.file_open_fail_Toast,
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds an explicit ACTION_VIEW intent for a file manager's storage screen that points at the
     * given directory. The target component depends on whether the "hfilemanager" content provider
     * resolves. When it does not, the package and class names get a vendor token swapped for
     * GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER.
     */
    public final Intent createFileManagerIntent(String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        ComponentName component;
        if (AppContextHolder.getContext().getPackageManager().resolveContentProvider(
            "hfilemanager", 0) == null) {
            component = new ComponentName("com.hihonor.filemanager".replaceAll("hihonor",
                    GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER),
                    "com.hihonor.hidisk.view.activity.category.StorageActivity".replaceAll("hihonor",
                    GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER));
        } else {
            component = new ComponentName("com.hihonor.filemanager",
                "com.hihonor.honorcloud.view.activity.category.StorageActivity");
        }
        // CLEAR_TOP reuses an existing instance of the target activity instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(component);
        // The path is parsed as a URI, and the intent carries a directory MIME type.
        intent.setDataAndType(Uri.parse(path), "filemanager.dir/*");
        intent.setPackage("com.hihonor.filemanager");
        return intent;
    }

    /**
     * Binds FtsService in this package for the current user. It calls Context.bindServiceAsUser
     * through reflection with flags 0. A missing or failing method, or a non-Boolean result,
     * leaves isBind false.
     */
    public final void bindFtsService() {
        AppLogger.info(TAG, "bindFtsService REMOTE_FTS_SERVICE ");
        ComponentName componentService =
            new ComponentName(getPackageName(), FtsService.class.getName());
        Intent intent = new Intent().setComponent(componentService);
        boolean isBind = false;
        try {
            Method bindMethod = Context.class.getMethod("bindServiceAsUser", new Class[]{Intent.class,
                    ServiceConnection.class, int.class, UserHandle.class});
            Object object = bindMethod.invoke(this, new Object[]{intent, serviceConnection, 0,
                android.os.Process.myUserHandle()});
            if (object instanceof Boolean) {
                isBind = (Boolean) object;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            AppLogger.error(TAG, "bindFtsService bindServiceAsUser failed");
        }
        // This only upgrades false to true, so a later failed call cannot hide an earlier
        // successful bind from onDestroy.
        if (!isBindSucceed) {
            isBindSucceed = isBind;
        }
        AppLogger.info(TAG, "bindFtsService mIsBindServiceSucceed = " + isBindSucceed);
    }

    /**
     * A null intent keeps all the previous values. Otherwise every field is replaced from the
     * extras.
     */
    public final void getReceiveValues(Intent intent) {
        if (intent == null) {
            AppLogger.error(TAG, "getReceiveValues intent is null.");
            return;
        }
        sessionId = IntentExtras.getStringExtra(intent, "SessionID");
        AppLogger.info(TAG, "getReceiveValues mCurrentSessionId = " + sessionId);
        String senderDevice =
            IntentExtras.getStringExtra(intent, "SenderFriendlyName");
        String fileName = IntentExtras.getStringExtra(intent, "FileName");
        long maxBytes = IntentExtras.getLongExtra(intent, "TotalBytes");
        long downloadedBytes = IntentExtras.getLongExtra(intent, "DownloadBytes");
        updateTransferInfo(senderDevice, fileName, maxBytes, downloadedBytes);
        // Example: a total of 4096 with 4096 downloaded sets finished. A total of 0 with 0
        // downloaded does not, because the size is unknown.
        isFinished = downloadedBytes == maxBytes && maxBytes != 0;
        AppLogger.info(TAG, "getReceiveValues mIsFinished = " + isFinished);
        savedFilePath = WiFiDirectFtUtils.getSavedFilePath(fileName);
    }

    /**
     * Requires initViews to have run. It pushes the cached texts and progress into the views and
     * resets the fifth line to its fixed tip.
     */
    public final void updateViews() {
        deviceTextView.setText(deviceText);
        fileNameView.setText(fileNameText);
        totalSizeView.setText(sizeText);
        line5View.setText(R.string.download_line5_tips);
        percentView.setText(getString(R.string.transmission_notification_new,
            FileTransferNotifier.formatPercent(progress)));
        progressBar.setProgress(progress);
    }

    /**
     * Fills the cached texts using Locale.ENGLISH format templates. The size is formatted by
     * Formatter.formatFileSize, and the percent is derived here.
     */
    public final void updateTransferInfo(String senderDevice, String fileName, long maxBytes, long downloadBytes) {
        deviceText = String.format(
            Locale.ENGLISH, getString(R.string.from_target_device), senderDevice);
        fileNameText = String.format(Locale.ENGLISH, getString(R.string.file_name_head),
            fileName);
        String fileSize = Formatter.formatFileSize(this, maxBytes);
        sizeText = String.format(Locale.ENGLISH, getString(R.string.total_size_head),
            fileSize);
        // Clamps overshoot. For example, 4500 downloaded of 3000 becomes 3000, giving 100 rather
        // than 150.
        if (downloadBytes > maxBytes) {
            downloadBytes = maxBytes;
        }
        // A zero total would divide by zero, so progress becomes 0 instead. The multiplication is
        // done in long arithmetic before the cast.
        if (maxBytes != 0) {
            progress = (int) (downloadBytes * 100 / maxBytes);
        } else {
            progress = 0;
        }
    }

    /**
     * Builds and shows the alert dialog with this activity handling its buttons, keys and cancel.
     */
    public final void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.transfer_file_title);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(R.string.stop_button, this);
        dialogBuilder.setNegativeButton(R.string.hide_button, this);
        dialogBuilder.setOnKeyListener(this);
        dialogBuilder.setOnCancelListener(this);

        this.dialog = dialogBuilder.create();
        this.dialog.show();
        // From API 33 on, back gestures go through the dialog's OnBackInvokedDispatcher, so a
        // callback is registered there at default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackInvokedDispatcher dispatcher = this.dialog.getOnBackInvokedDispatcher();
            OnBackInvokedCallback callback = new ReceiveBackInvokedCallback(this, dispatcher);
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
        }
        AppLogger.info(TAG, "showDialog() mIsFinished " + isFinished);
        // If the transfer was already complete when the dialog first appears, message 1 is posted.
        if (isFinished) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Uses the standard AlertDialog ids: button1 is positive (stop) and button2 is negative (hide
     * or open). When finished, it hides stop and relabels the negative button as open. It returns
     * quietly if the dialog or its buttons don't exist yet.
     */
    public final void updateButtons(boolean isFinished) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Button nBtn = (Button) dialog.getWindow().findViewById(android.R.id.button2);
        Button pBtn = (Button) dialog.getWindow().findViewById(android.R.id.button1);
        if (nBtn == null || pBtn == null) {
            return;
        }
        int buttonId = R.string.hide_button;
        int visibility = View.VISIBLE;
        if (isFinished) {
            visibility = View.GONE;
            buttonId = R.string.open_button;
        }
        pBtn.setVisibility(visibility);
        nBtn.setText(buttonId);
    }
}
