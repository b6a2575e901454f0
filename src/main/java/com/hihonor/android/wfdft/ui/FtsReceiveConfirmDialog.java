package com.hihonor.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.wfdft.R;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.AppLogger;
import unnamed.ConfirmDialogBackCallback;
import unnamed.DialogReporter;
import unnamed.EventTracker;
import unnamed.FileTransferNotifier;
import unnamed.IntentExtras;
import unnamed.PermissionUtils;
import unnamed.ProgressTimeoutTask;
import unnamed.ReceiveBroadcastReceiver;
import unnamed.ReceiveConfirmCheckListener;
import unnamed.WiFiDirectFtUtils;

/**
 * Activity that only hosts a dialog. The "direction" extra picks the mode: contact import request,
 * import refused or not supported, import progress, or file receive confirmation (any other
 * value). The activity finishes when the dialog ends.
 */
public class FtsReceiveConfirmDialog extends Activity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener,
        DialogInterface.OnCancelListener {
    private static final String PREF_RECEIVE_COMFIRM_DAILOG_USER_CHOICE =
            "receive_comfirm_dailog_user_choice";

    private static final String RECEIVE_COMFIRM_DAILOG_USER_CHOICE =
            "ReceiveComfirmDailogUserChoice";

    private static final String TAG = "FtsReceiveConfirmDialog";

    private static final String IMPORT_REQUEST = "ImportRequest";

    private static final String NORMAL_SHARE = "NormalShare";

    private static final String SHARE_CONTACTS = "ShareContacts";

    private static final String PERMISSION_READ_CONTACTS = "android.permission.READ_CONTACTS";

    private static final String ACCESS_INTERFACE = "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE";

    public String mSessionId;

    public String mDirection;

    public String mMessage;

    public String mTargetDevice;

    public Dialog mDialog;

    public int mFileCount = 0;

    public long mTotalLength;

    public String mTotalSizeString;

    public SharedPreferences mPreferences;

    public boolean mIsCheckedEveryReceiveFile = false;

    public boolean mSharedPreference = false;

    public boolean mIsUserDismissedDialog = false;

    public BroadcastReceiver mBroadcastReceiver;

    public boolean mIsReceiverRegistered = false;

    public FtsReceiveConfirmDialog() {
        // One receiver per instance, bound to this activity. It is registered in onCreate and,
        // once registered, unregistered in onDestroy.
        mBroadcastReceiver = new ReceiveBroadcastReceiver(this);
    }

    public static String getSessionId(FtsReceiveConfirmDialog ftsReceiveConfirmDialog) {
        return ftsReceiveConfirmDialog.mSessionId;
    }

    public static void requestFinish(FtsReceiveConfirmDialog ftsReceiveConfirmDialog) {
        ftsReceiveConfirmDialog.dismissAndFinish();
    }

    public static boolean setCheckedEveryReceiveFile(FtsReceiveConfirmDialog ftsReceiveConfirmDialog, boolean checked) {
        ftsReceiveConfirmDialog.mIsCheckedEveryReceiveFile = checked;
        return checked;
    }

    public final void agreeReceiveFiles() {
        EventTracker.trackEvent(TAG, "读取电话本数据", "agreeReceiveFiles");
        Intent intent;
        if (IMPORT_REQUEST.equals(this.mDirection)) {
            DialogReporter.reportDialogAction(this, 2, 0);
            AppLogger.info(TAG, "Build.VERSION.CODENAME = " + Build.VERSION.CODENAME);
            // When it is not granted, the method returns without finishing so that
            // onRequestPermissionsResult can send the agreement or close the activity.
            if (checkSelfPermission(PERMISSION_READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.info(TAG, "requestPermissionForContacts ");
                requestPermissions(new String[]{PERMISSION_READ_CONTACTS}, 1000);
                return;
            } else {
                AppLogger.info(TAG, "It had read contacts permissions");
                sendAgreeImport();
            }
        } else {
            // The reported choice is 1 when auto-accept was already saved or the checkbox is
            // ticked now.
            DialogReporter.reportDialogActionWithChoice(this, 1, 0, (this.mSharedPreference || this.mIsCheckedEveryReceiveFile) ? 1 : 0);
            intent = new Intent("android.intent.action.AGREE_RECEIVE_FILES");
            intent.putExtra("SessionID", this.mSessionId);
            // Only receivers holding ACCESS_INTERFACE get the agreement.
            sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), ACCESS_INTERFACE);
        }
        dismissAndFinish();
    }

    public final void dismissDialog() {
        Dialog dialog = this.mDialog;
        // Repeated calls do nothing once mDialog is null or hidden.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        this.mDialog.dismiss();
        this.mDialog = null;
        // A cancel is reported only when no button closed the dialog. The flag is cleared so the
        // next dialog, shown from onNewIntent, starts unset.
        if (!this.mIsUserDismissedDialog) {
            if (IMPORT_REQUEST.equals(this.mDirection)) {
                DialogReporter.reportDialogAction(this, 2, 1);
            } else {
                DialogReporter.reportDialogAction(this, 1, 1);
            }
        }
        this.mIsUserDismissedDialog = false;
    }

    public final void dismissAndFinish() {
        dismissDialog();
        WiFiDirectFtUtils.finishActivity(this);
    }

    public final void readIntentExtras(Intent intent) {
        this.mFileCount = IntentExtras.getIntExtra(intent, "TotalCount", 0);
        this.mSessionId = IntentExtras.getStringExtra(intent, "SessionID");
        this.mTargetDevice = IntentExtras.getStringExtra(intent, "SenderFriendlyName");
        this.mMessage = IntentExtras.getStringExtra(intent, "Message");
        this.mTotalLength = IntentExtras.getLongExtra(intent, "TotalBytes");
        // Formatted once here for the context's locale, and reused unchanged by buildMessage.
        this.mTotalSizeString = Formatter.formatFileSize(this, this.mTotalLength);
        this.mDirection = IntentExtras.getStringExtra(intent, "direction");
        AppLogger.info(TAG, "mDescription = " + this.mDirection);
    }

    public final void refuseReceiveFiles() {
        AppLogger.info(TAG, "refuseReceiveFiles() mFileCount = " + this.mFileCount);
        if (IMPORT_REQUEST.equals(this.mDirection)) {
            DialogReporter.reportDialogAction(this, 2, 1);
        } else {
            DialogReporter.reportDialogAction(this, 1, 1);
        }
        Intent intent = new Intent("android.intent.action.REFUSE_RECEIVE_FILES");
        intent.putExtra("SessionID", this.mSessionId);
        // The whole batch is reported as failed, so FailedCount equals the announced file count.
        intent.putExtra("FailedCount", this.mFileCount);
        sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), ACCESS_INTERFACE);
    }

    public final void registerReceiver() {
        if (this.mBroadcastReceiver == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH");
        intentFilter.addAction("android.intent.action.WIFI_FINISH_PROGRESS");
        intentFilter.addAction("android.intent.action.FTC_SEARCH_TIMEOUT");
        intentFilter.addAction("android.intent.action.RECEIVE_VCARD_TIMEOUT");
        try {
            // Listens across all users, but only to senders holding ACCESS_INTERFACE. A failure is
            // only logged, and the dialog still shows without these finish and timeout signals.
            ContextEx.registerReceiverAsUser(this, this.mBroadcastReceiver, UserHandleEx.ALL, intentFilter, ACCESS_INTERFACE, null,
                    Context.RECEIVER_EXPORTED);
            this.mIsReceiverRegistered = true;
        } catch (IllegalStateException | NoExtAPIException e) {
            AppLogger.error(TAG, "registerBroadcastReceiver registerReceiverAsUser failed");
        }
    }

    public final void requestStoragePermission() {
        AppLogger.info(TAG, "requestPermissionForStorage.");
        PermissionUtils.checkAndRequestMorePermissions(this, PermissionUtils.checkNeededFilePermissions(this, false));
    }

    public final void sendAgreeImport() {
        Intent intent = new Intent("android.intent.action.AGREE_IMPORT");
        intent.putExtra("DeviceUUID", this.mMessage);
        intent.putExtra("SessionID", this.mSessionId);
        sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), ACCESS_INTERFACE);
    }

    public final void setupCheckboxView(AlertDialog.Builder builder) {
        // The checkbox always starts unticked. Ticking it only changes the stored choice once the
        // positive button is pressed.
        View layout = View.inflate(this, R.layout.checkbox, null);
        HwCheckBox hwCheckBox = (HwCheckBox) layout.findViewById(R.id.checkbox);
        hwCheckBox.setOnCheckedChangeListener(new ReceiveConfirmCheckListener(this));
        hwCheckBox.setChecked(false);
        HwTextView hwTextView = (HwTextView) layout.findViewById(R.id.content_Message);
        hwTextView.setText(buildMessage());
        builder.setTitle(R.string.transfer_file_title);
        builder.setPositiveButton(R.string.accept_receive_files, this);
        builder.setNegativeButton(R.string.decline_receive_files, this);
        builder.setOnKeyListener(this);
        builder.setOnCancelListener(this);
        builder.setView(layout);
    }

    public final void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (IMPORT_REQUEST.equals(this.mDirection)) {
            builder.setTitle(R.string.phone_book_request);

            // Each mode below returns before showAlert if inflation fails. The activity then stays
            // open with no dialog.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                AppLogger.error(TAG, "showDialog/IMPORT_REQUEST dialogInflater is null");
                return;
            }
            View layout = inflater.inflate(R.layout.wifi_direct_result_dialog, null);
            if (layout == null) {
                AppLogger.error(TAG, "showDialog/IMPORT_REQUEST layout is null");
                return;
            }
            ((HwTextView) layout.findViewById(R.id.resultMessage)).setText(buildMessage());
            builder.setView(layout);
            builder.setPositiveButton(R.string.agree_import, this);
            builder.setNegativeButton(R.string.cancel_import, this);
            builder.setOnKeyListener(this);
        } else if ("refuse".equals(this.mDirection) || "notSupportImport".equals(this.mDirection)) {
            builder.setTitle(R.string.import_title_change);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                AppLogger.error(TAG, "showDialog/REFUSE dialogInflater is null");
                return;
            }
            View layout = inflater.inflate(R.layout.wifi_direct_result_dialog, null);
            if (layout == null) {
                AppLogger.error(TAG, "showDialog/REFUSE layout is null");
                return;
            }
            TextView textView = (HwTextView) layout.findViewById(R.id.resultMessage);
            if ("refuse".equals(this.mDirection)) {
                textView.setText(getString(R.string.str_Refuse_Import_Receiver_WLAN_Import_Failure, this.mTargetDevice));
                builder.setPositiveButton(R.string.confirm_button_text, this);
            } else {
                textView.setText(getString(R.string.str_Not_Support_Import_WLAN_Import_Failure, this.mTargetDevice));
                builder.setNegativeButton(R.string.confirm_button_text, this);
            }
            builder.setView(layout);
            builder.setOnKeyListener(this);
        } else if ("importProgress".equals(this.mDirection)) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                AppLogger.error(TAG, "showDialog/IMPORT_PROGRESS dialogInflater is null");
                return;
            }
            builder.setView(inflater.inflate(R.layout.wifi_direct_import_progress, null));
            builder.setOnCancelListener(this);
        } else {
            AppLogger.info(TAG, "mDescription = " + this.mDirection);
            setupCheckboxView(builder);
        }
        showAlert(builder);
    }

    public final void showAlert(AlertDialog.Builder builder) {
        AlertDialog alertDialogCreate = builder.create();
        this.mDialog = alertDialogCreate;

        // Touches outside cannot cancel. Closing happens only through buttons, keys, onCancel or
        // the back callback.
        alertDialogCreate.setCanceledOnTouchOutside(false);

        try {
            this.mDialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.error(TAG, "show dialog failed");
        }
        // From API 33 back gestures go through the dialog's dispatcher, so a callback is
        // registered there at the default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackInvokedDispatcher onBackInvokedDispatcher = this.mDialog.getOnBackInvokedDispatcher();
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new ConfirmDialogBackCallback(this, onBackInvokedDispatcher));
        }

        if ("importProgress".equals(this.mDirection)) {
            // The progress dialog has no buttons, so a 30000 ms (30 s) timer is posted on the
            // current thread's looper.
            new Handler().postDelayed(new ProgressTimeoutTask(this), 30000L);
        }
    }

    public final String buildMessage() {
        // The count picks the text. 1 uses mMessage as the file description; above 1 uses the
        // count formatted in the default locale (for example 1234 becomes "1,234" in US English);
        // 0 or less gives the import request text. Locale.ENGLISH only fixes the format call.
        if (this.mFileCount == 1) {
            return String.format(Locale.ENGLISH, getResources().getString(R.string.confirm_receive_single_file_message), this.mTargetDevice, this.mMessage, this.mTotalSizeString);
        } else if (this.mFileCount > 1) {
            NumberFormat numberFormatInstance = NumberFormat.getInstance();
            return String.format(Locale.ENGLISH, getResources().getString(R.string.confirm_receive_multiple_files_message), this.mTargetDevice, numberFormatInstance.format(this.mFileCount), this.mTotalSizeString);
        } else {
            return String.format(Locale.ENGLISH, getResources().getString(R.string.confirm_import_request), this.mTargetDevice);
        }
    }

    public final void saveUserChoice(boolean needSave) {
        AppLogger.info(TAG, "setSharedPreference");
        // Loaded lazily in case this runs before onCreate set it. commit() writes synchronously,
        // so the choice is on disk before the activity finishes.
        if (this.mPreferences == null) {
            this.mPreferences = getApplicationContext().getSharedPreferences(PREF_RECEIVE_COMFIRM_DAILOG_USER_CHOICE, 0);
        }
        SharedPreferences.Editor editor = this.mPreferences.edit();
        editor.putBoolean(RECEIVE_COMFIRM_DAILOG_USER_CHOICE, needSave);
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 1000, the contacts request, is handled. Whatever the result code, the
        // permission is checked again: it is either requested once more or the import is agreed
        // and the activity finishes.
        if (requestCode != 1000) {
            return;
        }
        if (resultCode == 101) {
            AppLogger.info(TAG, "onActivityResult: RESULT_CODE_GRANTED");
        } else if (resultCode == 100) {
            AppLogger.info(TAG, "onActivityResult: RESULT_CODE_SETTINGS");
        } else if (resultCode == RESULT_CANCELED) {
            AppLogger.error(TAG, "onActivityResult: RESULT_CANCELED, Exception Exit.");
        } else {
            AppLogger.error(TAG, "onActivityResult: Exception Exit.");
        }

        if (checkSelfPermission(PERMISSION_READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            AppLogger.info(TAG, " Requested read contacts permissions");
            requestPermissions(new String[]{PERMISSION_READ_CONTACTS}, 1000);
        } else {
            sendAgreeImport();
            dismissAndFinish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissAndFinish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Set first so dismissDialog does not also report a cancel for a button press.
        this.mIsUserDismissedDialog = true;
        // In "refuse" mode the positive button only closes, without agreeing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if ("refuse".equals(this.mDirection)) {
                dismissAndFinish();
                return;
            }
            // Only file-sharing modes store the checkbox state. A stored true makes later requests
            // skip the dialog in onCreate.
            if (NORMAL_SHARE.equals(this.mDirection) || SHARE_CONTACTS.equals(this.mDirection)) {
                saveUserChoice(this.mIsCheckedEveryReceiveFile);
            }
            agreeReceiveFiles();
            return;
        }
        // For the negative button, "notSupportImport" just closes; the other modes send a
        // refusal, and sharing modes clear the saved auto-accept.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (!"notSupportImport".equals(this.mDirection)) {
                if (NORMAL_SHARE.equals(this.mDirection) || SHARE_CONTACTS.equals(this.mDirection)) {
                    saveUserChoice(false);
                }
                refuseReceiveFiles();
            }
            dismissAndFinish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Restoring saved state can throw on bad parcel data, so the activity finishes instead of
        // crashing.
        try {
            super.onCreate(bundle);
        } catch (BadParcelableException | IllegalArgumentException e) {
            AppLogger.error(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            AppLogger.error(TAG, "onCreate Exception");
            finish();
            return;
        }
        // It must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        if (intent == null) {
            WiFiDirectFtUtils.finishActivity(this);
            return;
        }
        readIntentExtras(intent);
        AppLogger.info(TAG, "onCreate() mFileCount=" + this.mFileCount + "  mTargetDevice=" + this.mTargetDevice + "  mTotalSizeString=" + this.mTotalSizeString);
        registerReceiver();
        requestStoragePermission();
        this.mPreferences = getApplicationContext().getSharedPreferences(PREF_RECEIVE_COMFIRM_DAILOG_USER_CHOICE, 0);

        boolean userChoice = this.mPreferences.getBoolean(RECEIVE_COMFIRM_DAILOG_USER_CHOICE, false);
        this.mSharedPreference = userChoice;
        AppLogger.info(TAG, "User Last Open WiFi Reminder Choice is " + userChoice);
        // Auto-accept applies only to NormalShare and ShareContacts with a stored true. Every
        // other direction always shows the dialog.
        if (!NORMAL_SHARE.equals(this.mDirection) && !SHARE_CONTACTS.equals(this.mDirection) || !this.mSharedPreference) {
            AppLogger.info(TAG, "onCreate: show Dialog.");
            showDialog();
        } else {
            agreeReceiveFiles();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (this.mIsReceiverRegistered) {
            unregisterReceiver(this.mBroadcastReceiver);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        if (FileTransferNotifier.isExitKeyAction(keyCode, keyEvent)) {
            dismissAndFinish();
        }
        // Returning false leaves the key to the dialog's default handling.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New extras are read before the old dialog is dismissed, so the cancel report for the old
        // dialog uses the new direction.
        readIntentExtras(intent);
        dismissDialog();
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted. Nothing is sent and the activity is
        // left open.
        if (grantResults.length == 0) {
            AppLogger.error(TAG, "onRequestPermissionsResult : grantResults.length is 0");
            return;
        }
        if (requestCode == 1000) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.info(TAG, "onRequestPermissionsResult startAddFile");
                sendAgreeImport();
            } else {
                AppLogger.error(TAG, "onRequestPermissionsResult response permission denied.");
            }
            dismissAndFinish();
        }
    }
}
