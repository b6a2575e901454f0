/*
 * Shows the saved file-transfer history for one transfer session, lets the user inspect, resend or
 * dismiss single entries, and lets them clear the whole session. onCreate reads the session id and
 * counters from the launching intent, loads the session's rows from the transfer table through the
 * content resolver into mTransferFileList, and hands that list to a recycler adapter. Tapping an
 * item ends up in the managed dialog with id FAILED_FILE_DIALOG_ID, and the button pressed decides
 * which counter drops, which row is deleted and how the result notification is refreshed. mDialog,
 * mDialogType, mIconId and position are shared between the dialog callbacks, so each must be set
 * before the dialog's buttons are handled. Static accessors give separate listener, observer and
 * connection classes access to this private state.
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
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedDispatcher;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.TransferColumns;
import unnamed.HistoryListAdapter;
import unnamed.FtcServiceInterface;
import unnamed.AccessibilityHelper;
import unnamed.WifiDirectDbManager;
import unnamed.AppContextHolder;
import unnamed.TransferFile;
import unnamed.ClearDataReceiver;
import unnamed.TransferInfo;
import unnamed.FtcServiceConnection;
import unnamed.HistoryContentObserver;
import unnamed.AppLogger;
import unnamed.ActionIconType;
import unnamed.ItemClickListener;
import unnamed.FileTransferNotifier;
import unnamed.HistoryDismissListener;
import unnamed.HistoryDialogBackCallback;
import unnamed.SendFilesTask;
import unnamed.WiFiDirectFtUtils;
import unnamed.BundleUtils;
import unnamed.IntentExtras;
import unnamed.TransferTableUri;

public class FTCHistoryListActivity extends Activity implements
        DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener {
    private static final String TAG = "FTCHistoryListActivity";

    /**
     * Dimension used as the content view's top padding in portrait when the screen has no notch or
     * no notch size is reported.
     */
    private static final int MAGIC_DIMENS_DEFAULT_TOP = R.dimen.magic_dimens_default_top;

    /**
     * Theme name looked up at run time; its ".Dialog.Alert" variant styles the result dialog, and
     * whether it resolves at all decides which success icon rows get.
     */
    private static final String THEME_MAGIC = "androidhnext:style/Theme.Magic";

    /**
     * Keys of the extras read from the launching intent in readIntentExtras; a missing int extra
     * reads as 0 and a missing string as whatever IntentExtras returns for it.
     */
    private static final String EXTERN_TRANSPORT_DESCRIPTION = "TransportDescription";

    private static final String EXTERN_SESSION_ID_KEY = "SessionID";

    private static final String EXTERN_TOTAL_COUNT = "TotalCount";

    private static final String EXTERN_SUCCESS_COUNT = "SuccessCount";

    private static final String EXTERN_FAILED_COUNT = "FailedCount";

    private static final String EXTERN_FAILED_REASON_TYPE = "failedReasonType";

    // 清空历史记录确认弹框ID
    private static final int LIST_FILE_DIALOG_ID = 1;

    // 文件传输详情弹框ID
    private static final int FAILED_FILE_DIALOG_ID = 2;

    // 当前显示的是文件传输详情弹框
    private static final int DIALOG_TYPE_FILE_INFO = 100;

    // 当前显示的是清空历史记录确认弹框
    private static final int DIALOG_TYPE_CLEAR_ALL = 101;

    // 被选择的文件的position
    private static final String KEY_SELECTED_FILE_POSITION = "position";

    // 文件列表数量
    private static final String KEY_SELECTED_FILE_LIST_SIZE = "filelistsize";

    // 点击传输文件历史记录，被选择的文件
    private static final String KEY_SELECTED_TRANSFER_FILE = "selectfile";

    /**
     * Key under which mDialogType is saved and restored, so a rotation keeps the knowledge of
     * which dialog the buttons belong to.
     */
    private static final String KEY_CLICK_CLEAR_RECORD = "which";

    // 正在对话框中显示的历史记录文件，默认不显示
    private int position = -1;

    // 保存的列表数量
    private int mFileListSize = -1;

    // 点击清空历史记录按钮后，记录用户选择的事件，包括是否清空全部或清空点击的item
    private int mDialogType = 0;

    /**
     * Prefix joined to a file path with ":" when a failed file is resent.
     */
    private String mTransportDescription;

    private View mEmptyView;

    private String mSessionId;

    /**
     * Counters from the intent; the success and failed counts are decremented as entries are
     * handled and are used to rebuild or cancel the result notification.
     */
    private int mTotalCount;

    private int mSuccessCount;

    private int mFailedCount;

    /**
     * Failure reason for the whole session; every row loaded from the table is given this value,
     * so every failed entry shows the same reason.
     */
    private int mFailedReasonType = 0;

    /**
     * Captured in onPrepareOptionsMenu; before that it is null, and code that hides the clear-all
     * item reads it afterwards.
     */
    private MenuItem mMenuItem;

    /**
     * File shown in the detail dialog, either handed over by the item click path or restored from
     * saved state; onCreateDialog falls back to the item at position when it is null.
     */
    private TransferFile mSelectedFile;

    private View mDialogView;

    /**
     * Icon of the file in the detail dialog; it selects the dialog's buttons and which counter a
     * button press decrements.
     */
    private int mIconId = 0;

    /**
     * Device name of the selected file, matched against the service's device list when resending.
     */
    private String mTransferDeviceName = null;

    private String mTargetDeviceName;

    /**
     * The single dialog reference shared by both dialog kinds; it is also replaced from outside
     * through setDialog.
     */
    private Dialog mDialog;
    
    private HistoryListAdapter mHistoryListAdapter;
    
    /**
     * Rows of the current session in the table's _id order; the adapter is given this list and it
     * is edited in place when entries are removed or cleared.
     */
    private List<TransferFile> mTransferFileList;

    private HwRecyclerView mHistoryList;

    private RelativeLayout mContentView;

    /**
     * Binder interface of the transfer service, stored through setFtcService by the connection
     * callback; null until connected.
     */
    private FtcServiceInterface mFtcService;

    // FTC 历史记录表URI
    private Uri tableUri;

    /**
     * Guards unregistering clearDataReceiver so it is unregistered at most once per registration.
     */
    private boolean mIsRegisterReceiver = false;
    // ftc service 是否连接
    private boolean mIsFtcServiceBound = false;

    /**
     * Set only here and through setObserverRegistered; onStop unregisters mObserver only while
     * this is true.
     */
    private boolean mIsRegisterObserver = false;

    /**
     * Callback objects built with this activity; they reach its private state through the static
     * accessors below.
     */
    private BroadcastReceiver clearDataReceiver = new ClearDataReceiver(this);
	
    private ServiceConnection ftcServiceConnection = new FtcServiceConnection(this);

    private ContentObserver mObserver = new HistoryContentObserver(this, new Handler());

    // 供回调类访问本页面状态的静态方法
    public static void doResetDialogState(FTCHistoryListActivity activity) {
        activity.resetDialogState();
    }

    /**
     * Returns the dialog it stores so a caller can assign and use it in one expression; the other
     * setters below return their argument the same way.
     */
    public static Dialog setDialog(FTCHistoryListActivity activity, Dialog dialog) {
        activity.mDialog = dialog;
        return dialog;
    }

    public static View getEmptyView(FTCHistoryListActivity activity) {
        return activity.mEmptyView;
    }

    public static Uri getTableUri(FTCHistoryListActivity activity) {
        return activity.tableUri;
    }

    public static ContentObserver getObserver(FTCHistoryListActivity activity) {
        return activity.mObserver;
    }

    public static void doDismissResultDialog(FTCHistoryListActivity activity) {
        activity.dismissResultDialog();
    }

    public static int setPosition(FTCHistoryListActivity activity, int position) {
        activity.position = position;
        return position;
    }

    public static TransferFile setSelectedFile(FTCHistoryListActivity activity, TransferFile selectedFile) {
        activity.mSelectedFile = selectedFile;
        return selectedFile;
    }

    public static HwRecyclerView getHistoryList(FTCHistoryListActivity activity) {
        return activity.mHistoryList;
    }

    public static MenuItem getMenuItem(FTCHistoryListActivity activity) {
        return activity.mMenuItem;
    }

    public static FtcServiceInterface getFtcService(FTCHistoryListActivity activity) {
        return activity.mFtcService;
    }

    public static FtcServiceInterface setFtcService(FTCHistoryListActivity activity, FtcServiceInterface ftcService) {
        activity.mFtcService = ftcService;
        return ftcService;
    }

    public static List<TransferFile> getTransferFileList(FTCHistoryListActivity activity) {
        return activity.mTransferFileList;
    }

    public static List<TransferFile> setTransferFileList(FTCHistoryListActivity activity,
            List<TransferFile> transferFileList) {
        activity.mTransferFileList = transferFileList;
        return transferFileList;
    }

    public static String getSessionId(FTCHistoryListActivity activity) {
        return activity.mSessionId;
    }

    public static List<TransferFile> doQueryTransferFiles(FTCHistoryListActivity activity, String sessionId) {
        return activity.queryTransferFiles(sessionId);
    }

    public static HistoryListAdapter getHistoryListAdapter(FTCHistoryListActivity activity) {
        return activity.mHistoryListAdapter;
    }

    public static boolean isObserverRegistered(FTCHistoryListActivity activity) {
        return activity.mIsRegisterObserver;
    }

    public static boolean setObserverRegistered(FTCHistoryListActivity activity, boolean registered) {
        activity.mIsRegisterObserver = registered;
        return registered;
    }

    /**
     * Returns an empty list without querying when the session id is null or empty, so onCreate
     * always gets a usable, non-null list.
     */
    private List<TransferFile> queryTransferFiles(String sessionId) {
        ArrayList<TransferFile> transferFiles = new ArrayList<TransferFile>();
        if (TextUtils.isEmpty(sessionId)) {
            return transferFiles;
        }
        queryRecords(transferFiles, sessionId);
        return transferFiles;
    }

    /**
     * Builds the detail dialog from mDialogView and mIconId, which onCreateDialog sets first.
     * Successful icons get a single OK button; the failed icon gets "try again" as positive and
     * "closed" as negative; any other icon, such as the 0 given to received rows, gets no buttons
     * at all. Every button routes to onClick on this activity.
     */
    private Dialog createResultDialog(int style) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FTCHistoryListActivity.this, style);

        // 设置对话框的icon
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // 设置对话框标题
        builder.setTitle(R.string.transfer_file_title);

        // Dismissal is handled by a separate listener that reaches back into this activity.
        builder.setOnDismissListener(new HistoryDismissListener(this));

        builder.setView(mDialogView);

        switch (mIconId) {
            case R.drawable.wfd_icsvg_hnwifi_directd_stat_sys_upload_anim0 :
            case R.drawable.wfd_icsvg_hnwifi_directd_upload :
                builder.setPositiveButton(getString(android.R.string.ok), this);
                break;
            case R.drawable.wfd_icsvg_public_tips :
                builder.setPositiveButton(getString(R.string.history_try_again), this);
                builder.setNegativeButton(getString(R.string.history_closed), this);
                break;
            default:
                AppLogger.error(TAG, "onCreateDialog mImageViewId is not enable");
                break;
        }

        builder.setOnKeyListener(this);

        // The dialog is stored in mDialog before the back callback is attached, so
        // dismissResultDialog can close it later.
        mDialog = builder.create();
        // On API 33 and later back presses go through the dialog's OnBackInvokedDispatcher, so the
        // callback is registered there as well as the key listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final OnBackInvokedDispatcher onBackInvokedDispatcher = mDialog.getOnBackInvokedDispatcher();
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new HistoryDialogBackCallback(this, onBackInvokedDispatcher));
        }
        return mDialog;
    }

    /**
     * Bounds-checked lookup; the default position of -1 or a position past the end after removals
     * yields null plus a log line instead of an exception.
     */
    private TransferFile getTransferFile(int position) {
        if (position < 0 || position >= mTransferFileList.size()) {
            AppLogger.error(TAG, "getTransferFile get file list error.");
            return null;
        }
        return mTransferFileList.get(position);
    }
    
    /**
     * Handles the negative button of the detail dialog: the failed icon drops mFailedCount, a
     * success icon drops mSuccessCount, then the row is removed and the notification is rebuilt
     * from the new counts.
     */
    private void discardTransferResult() {
    	if (mIconId == R.drawable.wfd_icsvg_public_tips) {
            --mFailedCount;
        } else if (mIconId == R.drawable.wfd_icsvg_hnwifi_directd_stat_sys_upload_anim0
                || mIconId == R.drawable.wfd_icsvg_hnwifi_directd_upload) {
            --mSuccessCount;
        } else {
            AppLogger.error(TAG, "onClickButton mImageViewId is not enable");
        }
        removeTransferRecord();
        updateSendResultNotification();
    }

    /**
     * Fills transferFiles with one entry per row whose session_id equals sessionId, ordered by _id
     * ascending. Query errors are only logged, leaving whatever rows were read so far; the cursor
     * is closed in finally either way.
     */
    private void queryRecords(ArrayList<TransferFile> transferFiles, String sessionId) {
        Cursor transferCursor = null;
        Uri uri = tableUri;
        String[] selectionArgs = {sessionId};
        String where = "session_id" + "=?";
        try {
            // The selection is bound through selectionArgs rather than concatenated, so the
            // session id is passed as a plain value.
            transferCursor = this.getContentResolver().query(uri, TransferColumns.getProjection(), where,
                    selectionArgs, "_id ASC");
            if (transferCursor != null) {
                while (transferCursor.moveToNext()) {
                    transferFiles
                            .add(cursorToTransferFile(transferCursor, mFailedReasonType));
                }
            } else {
                AppLogger.error(TAG, "querySenderRecords transferCursor is null");
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            AppLogger.error(TAG, "querySenderRecords query failed for exception");
        } finally {
            if (transferCursor != null) {
                try {
                    transferCursor.close();
                } catch (SQLException e) {
                    AppLogger.error(TAG, "cursor close failed");
                }
            }
        }
    }

    // 仅仅用于单独删除时
    private void removeTransferRecord() {
        // Uses position, which the item click path sets; with no valid selection nothing is
        // removed from the list or the table.
        TransferFile transferFile = getTransferFile(position);
        if (transferFile == null) {
            return;
        }
        // The list and the table are both updated: the in-memory entry first so the screen
        // refreshes at once, then the row by its _id, for example id 42 gives where "_id=?" with
        // args {"42"}.
        mTransferFileList.remove(transferFile);
        if (mHistoryListAdapter != null) {
            mHistoryListAdapter.notifyDataSetChanged();
        }
        // When the last entry goes, the empty page replaces the list and the clear-all item is
        // hidden.
        if (mTransferFileList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mHistoryList.setVisibility(View.GONE);
            mMenuItem.setVisible(false);
        }
        String where = "_id" + "=?";
        String[] selectionArgs = {String.valueOf(transferFile.getId())};
        // TransferTableUri.getContentUri() is the same source that onCreate uses for tableUri.
        WifiDirectDbManager.deleteWithSelection(TransferTableUri.getContentUri(), where, selectionArgs);
    }

    /**
     * Looks up the device whose name equals mTransferDeviceName in the service's device list and
     * posts a send of the selected file to it. A RemoteException leaves the list empty, and no
     * match means nothing is sent; onClick still decrements the failed count and removes the row
     * afterwards in both cases.
     */
    private void resendFailedFiles() {
        // 重发
        if (mFtcService != null) {
            DeviceItemParcelable device = null;
            ArrayList<DeviceItemParcelable> devices = new ArrayList<DeviceItemParcelable>();
            try {
                devices = (ArrayList<DeviceItemParcelable>) mFtcService
                        .getDeviceList();
            } catch (RemoteException e) {
                AppLogger.error(TAG, "getDeviceList failed");
            }
            for (DeviceItemParcelable item : devices) {
                if (mTransferDeviceName.equals(item.getDeviceName())) {
                    device = item;
                    break;
                }
            }

            TransferFile transferFile = getTransferFile(position);
            if (transferFile == null) {
                AppLogger.error(TAG, "sendFailedFilesAgain transferFile is null. return.");
                return;
            }
            if (device != null) {
                String filePath = transferFile.getFilePath();
                ArrayList<String> fileList = new ArrayList<String>();
                // Entry format is description, colon, path: with description "D" and path
                // "/sdcard/a.jpg" the entry is "D:/sdcard/a.jpg".
                fileList.add(mTransportDescription + ":" + filePath);
                postSendFiles(fileList, device);
            }
        } else {
            // With no bound service, one failed send is reported and nothing is resent for this tap.
            FileTransferNotifier.displayResultOnlyByToast(1, true, 1);
            AppLogger.error(TAG, "sendFailedFilesAgain() mFtcService is null");
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so the send task runs after the current
     * click has been handled rather than inside it.
     */
    private void postSendFiles(ArrayList<String> fileList, DeviceItemParcelable device) {
        Handler handler = new Handler();
        handler.post(new SendFilesTask(this, fileList, device));
    }

    /**
     * Lets the window draw under the status bar and into a short-edge display cutout, which is why
     * onCreate and onConfigurationChanged add top padding for the notch.
     */
    private void setupWindow() {
        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_color_bg));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.setDisplaySideMode(1);
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        WiFiDirectFtUtils.setNavigationBarIconColor(this);
        Drawable drawable = getDrawable(R.color.navigation_color_bg);
        getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * Rebuilds the result notification for the session from the current counters, cancelling it
     * once both reach zero. For example with 3 successes and 1 failure, discarding the failure
     * leaves 3 and 0 and a notification for 3 successes; discarding all of them cancels it.
     */
    private void updateSendResultNotification() {
        if (mSessionId != null) {
            if (mSuccessCount == 0 && mFailedCount == 0) {
                FileTransferNotifier.cancelNotification(WiFiDirectFtUtils
                        .parseSessionId(mSessionId));
            } else {
                TransferInfo transferInfo = new TransferInfo(
                        WiFiDirectFtUtils.parseSessionId(mSessionId), mSuccessCount,
                        mFailedCount, 1, mTargetDeviceName);
                FileTransferNotifier.showResultNotification(transferInfo, mFailedReasonType);
            }
        } else {
            AppLogger.error(TAG, "updateSendResultNotification: mSessionId is null.");
        }
    }

    /**
     * Routes dialog buttons by mDialogType, which onCreateDialog or the clear-all menu item sets
     * before the dialog is shown. removeDialog drops the cached managed dialog so the next
     * showDialog calls onCreateDialog again with fresh file details. When mDialogType was reset to
     * 0 by an exit key, clicks only log.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (mDialogType == DIALOG_TYPE_FILE_INFO) {
            	discardTransferResult();
                removeDialog(FAILED_FILE_DIALOG_ID);
            } else if (mDialogType == DIALOG_TYPE_CLEAR_ALL) {
                removeDialog(LIST_FILE_DIALOG_ID);
            } else {
                AppLogger.error(TAG, "onClick BUTTON_NEGATIVE mDialogIsShow is not enable");
            }
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            if (mDialogType == DIALOG_TYPE_FILE_INFO) {
                // "Try again": the resend is posted first, then the failed entry is counted as
                // handled and removed like any dismissed entry.
                if (mIconId == R.drawable.wfd_icsvg_public_tips) {
                    resendFailedFiles();
                    --mFailedCount;
                } else if (mIconId == R.drawable.wfd_icsvg_hnwifi_directd_stat_sys_upload_anim0
                        || mIconId == R.drawable.wfd_icsvg_hnwifi_directd_upload) {
                    --mSuccessCount;
                } else {
                    AppLogger.error(TAG, "onClick mDialogIsShow is not enable");
                }
                // The dialog is removed before the record so removeTransferRecord still sees the
                // position that the dialog was built for.
                removeDialog(FAILED_FILE_DIALOG_ID);
                removeTransferRecord();
                updateSendResultNotification();
            } else if (mDialogType == DIALOG_TYPE_CLEAR_ALL) {
                removeDialog(LIST_FILE_DIALOG_ID);
                clearAllRecords();
            } else {
                AppLogger.error(TAG, "onClick mDialogIsShow is not enable");
            }
        }
    }

    /**
     * Recomputes the top padding on rotation. Landscape is delegated to the notifier; portrait
     * uses the default dimension unless a notch is reported, whose size array's second element
     * then wins, for example {w, 80} gives a top padding of 80.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int ori = getResources().getConfiguration().orientation;
        if (mContentView == null) {
            AppLogger.error(TAG, "onConfigurationChanged mContentView is null");
            return;
        }
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            FileTransferNotifier.adjustLandscapeLayout(mContentView, this);
        } else {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            int top = getResources().getDimensionPixelOffset(MAGIC_DIMENS_DEFAULT_TOP);
            if (HwNotchSizeUtil.hasNotchInScreen() && notchSize != null
                    && notchSize.length > 1) {
                top = notchSize[1];
            }
            mContentView.setPadding(0, top, 0, 0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Setup order matters: tableUri and the intent extras must be set before the query, since
     * queryRecords uses the URI and cursorToTransferFile uses the session failure reason.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restoring saved state can throw for a bad parcel; the page then finishes instead of
        // crashing.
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
        setupWindow();
        setContentView(R.layout.wifi_direct_transfer_history_page);
        setTitle(getText(R.string.outbound_history_title_change));
        tableUri = TransferTableUri.getContentUri();
        mHistoryList = findViewById(R.id.history_list);
        mContentView = findViewById(R.id.toolbar_container);
        HwToolbar toolbar = findViewById(R.id.hwtoolbar);
        setActionBar(toolbar);
        toolbar.setSplitBackgroundDrawable(getDrawable(R.color.navigation_color_bg));
        mEmptyView = findViewById(R.id.empty_page);
        // With the notch padding below, this keeps the content clear of the status bar the window
        // was told to draw under.
        FileTransferNotifier.adjustTopMargin(this, mEmptyView);
        if (HwNotchSizeUtil.hasNotchInScreen()) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (mContentView != null && notchSize != null && notchSize.length > 1) {
                mContentView.setPadding(0, notchSize[1], 0, 0);
            }
        }
        readIntentExtras();
        mTransferFileList = queryTransferFiles(mSessionId);
        setupRecyclerView(mTransferFileList);
        mHistoryList.setOnItemClickListener(new ItemClickListener(this));
        if (!mIsRegisterReceiver) {
            try {
                // Registered for all users and protected by a permission, so only senders holding
                // it can make this page react to the clear-data broadcast.
                IntentFilter intentFilter = new IntentFilter("android.action.CLEAR_DATA_FROM_DB");
                ContextEx.registerReceiverAsUser(this, clearDataReceiver, UserHandleEx.ALL,
                        intentFilter, "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null,
                        Context.RECEIVER_EXPORTED);
                mIsRegisterReceiver = true;
            } catch (IllegalStateException | NoExtAPIException e) {
                AppLogger.error(TAG, "onCreate registerReceiverAsUser failed");
            }
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only a numeric session id can be parsed into a notification id; opening the page cancels
        // that session's notification, and any other id unregisters the receiver and closes the
        // page.
        if (mSessionId != null && WiFiDirectFtUtils.isSessionIdNumeric(mSessionId)) {
            FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(mSessionId));
        } else {
            AppLogger.error(TAG, "onCreate: mSessionId is null or other");
            if (mIsRegisterReceiver) {
                unregisterReceiver(clearDataReceiver);
                mIsRegisterReceiver = false;
            }
            WiFiDirectFtUtils.finishActivity(this);
        }
    }

    /**
     * Builds the managed dialogs requested through showDialog. For the file dialog the selected
     * file comes from mSelectedFile, or from position when that is null; with neither, the
     * previous mDialog, possibly null, is returned. It sets mIconId, mTransferDeviceName,
     * mTargetDeviceName and mDialogView before calling createResultDialog, which reads them.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case LIST_FILE_DIALOG_ID:
                View view = View.inflate(this, R.layout.clear_history_comfirm_dialog, null);
                mDialog = new AlertDialog.Builder(this)
                        .setView(view)
                        .setPositiveButton(R.string.dialog_btn_delete, this)
                        .setNegativeButton(android.R.string.no, this)
                        .create();
                break;
            case FAILED_FILE_DIALOG_ID:
                if (mSelectedFile == null) {
                    mSelectedFile = getTransferFile(position);
                }
                if (mSelectedFile == null) {
                    return mDialog;
                }
                // The target device name is kept in a field because updateSendResultNotification
                // uses it later.
                String transferDeviceName = mTargetDeviceName = mSelectedFile.getTargetDeviceName();
                String fileName = mSelectedFile.getFileName();
                String fileSize = mSelectedFile.getFileSize();
                int imageViewId = mSelectedFile.getIconId();
                int reasonType = mSelectedFile.getFailedReason();
                mIconId = imageViewId;
                mTransferDeviceName = mSelectedFile.getTransferDeviceName();
                mDialogView = createDialogView(imageViewId, reasonType, transferDeviceName, fileName,
                        fileSize);
                mDialogType = DIALOG_TYPE_FILE_INFO;
                // Resolves the theme by name at run time; an unresolved name gives 0, with which
                // AlertDialog.Builder uses the default alert theme.
                int theme = getResources().getIdentifier(THEME_MAGIC + ".Dialog.Alert",
                        null, null);
                mDialog = createResultDialog(theme);
                break;
            default:
                AppLogger.error(TAG, "onCreateDialog id is not enable");
                return null;
        }
        return mDialog;
    }

    /**
     * Adds the clear-all item with id Menu.FIRST, which onOptionsItemSelected and
     * onPrepareOptionsMenu look up.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            AppLogger.error(TAG, "onCreateOptionsMenu menu is null");
            return false;
        }
        menu.add(0, Menu.FIRST, 0, R.string.transfer_menu_clear_all)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases what this page holds: any open dialog, the service binding and the receiver, each
     * only when its flag says it is held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissResultDialog();
        if (mIsFtcServiceBound) {
            unbindService(ftcServiceConnection);
            mIsFtcServiceBound = false;
        }
        if (mIsRegisterReceiver) {
            unregisterReceiver(clearDataReceiver);
            mIsRegisterReceiver = false;
        }
    }

    /**
     * Returns false so the dialog still handles the key itself; an exit key also clears
     * mDialogType so stray button callbacks afterwards do nothing.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (FileTransferNotifier.isExitKeyAction(keyCode, event)) {
            resetDialogState();
        }
        return false;
    }

    /**
     * The clear-all item sets mDialogType before the dialog is shown so onClick takes the
     * clear-all branch, and closes any open detail dialog first so mDialog can point at the new
     * one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            AppLogger.error(TAG, "onOptionsItemSelected item is null");
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
            	WiFiDirectFtUtils.finishActivity(this);
                return true;
            case Menu.FIRST:
                mDialogType = DIALOG_TYPE_CLEAR_ALL;
                dismissResultDialog();
                WiFiDirectFtUtils.showDialogSafely(this, LIST_FILE_DIALOG_ID);
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the clear-all confirmation is changed here: its positive button gets the colour noted
     * below each time it is prepared.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (dialog == null) {
            AppLogger.error(TAG, "onPrepareDialog dialog is null");
            return;
        }
        super.onPrepareDialog(id, dialog);
        if (id == LIST_FILE_DIALOG_ID) {
            if (dialog instanceof AlertDialog) {
                // 确定按钮设置红色
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(Color.parseColor("#ffd43e25"));
            }
        }
    }

    /**
     * Captures the clear-all item into mMenuItem and sets its icon. With no entries, the empty
     * page is shown only when the saved list size is 0 or -1 (nothing saved); a positive saved
     * size leaves the visibility that onRestoreInstanceState chose.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        int imId = FileTransferNotifier.getNotificationIcon(this,
                ActionIconType.IMM_CLEAR);
        mMenuItem = menu.findItem(Menu.FIRST);
        mMenuItem.setIcon(imId);
        if (mTransferFileList.isEmpty()) {
            if (mFileListSize == 0 || mFileListSize == -1) {
                mEmptyView.setVisibility(View.VISIBLE);
                mHistoryList.setVisibility(View.GONE);
                mMenuItem.setVisible(false);
            }
        }
        // 添加无障碍播报，播报【清空全部】
        AccessibilityHelper.sendAnnouncement(getString(R.string.transfer_menu_clear_all));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Android calls this after onCreate, so the list, views and fields already exist. It restores
     * the dialog type, position and selected file, and with an empty list uses the saved size to
     * choose between the empty page and the list; mMenuItem may still be null here, hence the
     * checks.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            AppLogger.error(TAG, "onRestoreInstanceState savedInstanceState is null");
            return;
        }
        this.mDialogType = BundleUtils.getInt(savedInstanceState,KEY_CLICK_CLEAR_RECORD, 0);
        this.position = BundleUtils.getInt(savedInstanceState,KEY_SELECTED_FILE_POSITION, -1);
        this.mFileListSize = BundleUtils.getInt(savedInstanceState,KEY_SELECTED_FILE_LIST_SIZE, -1);
        Serializable serializable = BundleUtils.getSerializable(savedInstanceState,KEY_SELECTED_TRANSFER_FILE);
        // The instanceof check also rejects null, which is what is saved when no entry was
        // selected.
        if (serializable instanceof TransferFile) {
            mSelectedFile = (TransferFile) serializable;
        }
        // 列表为空时，按保存的列表数量恢复空页面和清空按钮的显示状态
        if (mTransferFileList.isEmpty()) {
            if (this.mFileListSize == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mHistoryList.setVisibility(View.GONE);
                if (mMenuItem != null) {
                    mMenuItem.setVisible(false);
                }
            } else {
                mEmptyView.setVisibility(View.GONE);
                mHistoryList.setVisibility(View.VISIBLE);
                if (mMenuItem != null) {
                    mMenuItem.setVisible(true);
                }
            }
        }
    }

    /**
     * Binds to the in-package transfer service on every resume through a bindServiceAsUser method
     * found by reflection; the Boolean result becomes mIsFtcServiceBound, which onDestroy uses to
     * unbind.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.info(TAG,
                "onResume() START_FTC_SERVICE bind ftcService because of activity onResume.");
        ComponentName component = new ComponentName(getPackageName(),
        		FtcService.class.getName());
        Intent intent = new Intent().setComponent(component);
        try {
            Method bindServiceAsUserMethod = Context.class.getMethod("bindServiceAsUser", new Class[] {
                    Intent.class, ServiceConnection.class, int.class, UserHandle.class});
            Object bindServiceResult = bindServiceAsUserMethod.invoke(this, intent, ftcServiceConnection, 0,
                            android.os.Process.myUserHandle());
            if (bindServiceResult instanceof Boolean) {
                mIsFtcServiceBound = (boolean) bindServiceResult;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            AppLogger.error(TAG, "onResume() START_FTC_SERVICE bind ftcService");
        }

    }

    /**
     * Saves the dialog type, position, current list size and selected file for
     * onRestoreInstanceState; with position -1 getTransferFile logs and null is stored as the
     * file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            AppLogger.error(TAG, "onSaveInstanceState outState is null");
            return;
        }
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CLICK_CLEAR_RECORD, mDialogType);
        outState.putInt(KEY_SELECTED_FILE_POSITION, position);
        // 保存列表文件数量，恢复时用于判断空页面和清空按钮的显示状态
        outState.putInt(KEY_SELECTED_FILE_LIST_SIZE, mTransferFileList.size());
        outState.putSerializable(KEY_SELECTED_TRANSFER_FILE, getTransferFile(position));
    }

    /**
     * Stops observing the history table while the page is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mIsRegisterObserver) {
            this.getContentResolver().unregisterContentObserver(mObserver);
            mIsRegisterObserver = false;
        }
    }

    /**
     * Deletes every row of the current session from the table with a bound session_id selection.
     */
    private void deleteSessionRecords() {
        String where = "session_id" + "=?";
        String[] selectionArgs = {mSessionId};
        WifiDirectDbManager.deleteWithSelection(tableUri, where, selectionArgs);
    }

    /**
     * Handles the confirmed clear-all: with a non-empty session id it deletes the session's rows,
     * shows the empty page, hides the menu item, cancels the session notification and empties the
     * shared list before refreshing the adapter. An empty session id makes it do nothing.
     */
    private void clearAllRecords() {
        if (TextUtils.isEmpty(mSessionId)) {
            return;
        }
        deleteSessionRecords();
        mEmptyView.setVisibility(View.VISIBLE);
        mHistoryList.setVisibility(View.GONE);
        mMenuItem.setVisible(false);
        FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(mSessionId));
        mTransferFileList.clear();
        if (mHistoryListAdapter != null) {
            mHistoryListAdapter.notifyDataSetChanged();
        }
        mMenuItem.setVisible(false);
    }

    /**
     * Closes any visible dialog and sets mDialogType back to 0, so later button callbacks fall
     * into the logging branches.
     */
    private void resetDialogState() {
        dismissResultDialog();
        mDialogType = 0;
    }
    
    /**
     * Maps one cursor row to a TransferFile by fixed column positions, plus the friendly_name
     * column by name. Sent rows (isSend 1) get the failed icon and a reason text unless the state
     * matches neither case below, in which case they get a success icon and the formatted size.
     * Other rows get empty info and icon 0, which leaves their detail dialog without buttons.
     */
    private TransferFile cursorToTransferFile(Cursor transferCursor, int failedReasonType) {
        if (transferCursor == null) {
            AppLogger.error(TAG, "cursorToTransferFile transferCursor is null");
            return null;
        }
        Context context = AppContextHolder.getContext();

        TransferFile historyFile = new TransferFile();

        String name;

        String filePath = transferCursor.getString(2);
        String transferFileInfo;
        int isSend;
        int nextReason;
        int iconId;
        int state = transferCursor.getInt(7);
        long fileSize = transferCursor.getLong(3);
        isSend = transferCursor.getInt(6);
        // The byte count is turned into localized size text once and reused for both the info line
        // and the file size field.
        String size = Formatter.formatFileSize(context, fileSize);
        iconId = R.drawable.wfd_icsvg_public_tips;
        if (isSend == 1) {
            if (state == 2) {
                // 发送失败
                transferFileInfo = FileTransferNotifier
                        .getTransferFailedReason(failedReasonType, context.getResources(), isSend);
            } else if (state == 3) {
                // This state does not use the session failure reason; it always shows the reason
                // text for the fixed value 5.
                nextReason = 5;
                transferFileInfo = FileTransferNotifier
                        .getTransferFailedReason(nextReason, context.getResources(), isSend);
            } else {
                // 发送成功
                int id = FileTransferNotifier
                		.getResourceIdByName(THEME_MAGIC);
                if (id != 0) {
                    iconId = R.drawable.wfd_icsvg_hnwifi_directd_upload;
                } else {
                    iconId = R.drawable.wfd_icsvg_hnwifi_directd_stat_sys_upload_anim0;
                }
                transferFileInfo = context
                        .getString(R.string.upload_success, size);
            }
        } else {
            transferFileInfo = "";
            iconId = 0;
        }
        name = WiFiDirectFtUtils.getFileNameFromPath(filePath);
        String type = transferCursor.getString(5);
        String date = transferCursor.getString(9);
        int fileId = transferCursor.getInt(0);
        String pathFile = transferCursor.getString(4);
        historyFile.setId(fileId);
        historyFile.setFailedReason(failedReasonType);
        historyFile.setPathFile(pathFile);
        historyFile.setFileSize(size);
        historyFile.setIconId(iconId);
        historyFile.setFileName(name);
        historyFile.setFilePath(filePath);
        historyFile.setType(type);
        historyFile.setTransferInfo(transferFileInfo);
        historyFile.setDate(date);
        String deviceName = transferCursor.getString(transferCursor.getColumnIndexOrThrow("friendly_name"));
        historyFile.setTargetDeviceName(deviceName);
        // The same column fills both device names; the resend path matches on the transfer name
        // and the dialog shows the target name.
        historyFile.setTransferDeviceName(deviceName);
        return historyFile;
    }

    /**
     * Dismisses and forgets mDialog only while it is showing; a dialog that exists but is hidden
     * keeps its reference.
     */
    private void dismissResultDialog() {
        if (mDialog == null) {
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Lays the list out vertically and gives the adapter the list passed in, which is the same
     * list the other methods edit before calling notifyDataSetChanged.
     */
    private void setupRecyclerView(List<TransferFile> transferFileList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHistoryList.setLayoutManager(layoutManager);
        mHistoryListAdapter = new HistoryListAdapter(this);
        mHistoryListAdapter.setData(transferFileList);
        mHistoryList.setAdapter(mHistoryListAdapter);
    }

    /**
     * Fills the detail layout according to the icon. Success icons show the percentage row at
     * 100%, a "to device" line and the size; the failed icon hides that row and shows a reason
     * line built from reasonType. Any other icon leaves those views as inflated; the file name
     * line is set in every case.
     */
    private View createDialogView(int imageViewId, int reasonType, String transferDeviceName,
            String fileName, String fileSize) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_files_transfer_info, null);
        HwTextView transferDevice = dialogView.findViewById(R.id.transferDevice);
        HwTextView file_name = dialogView.findViewById(R.id.file_name);
        HwTextView total_size = dialogView.findViewById(R.id.total_size);
        HwTextView percent = dialogView.findViewById(R.id.percent);
        LinearLayout percentNotification = dialogView.findViewById(R.id.percent_notification);
        String totalSize;
        switch (imageViewId) {
            case R.drawable.wfd_icsvg_hnwifi_directd_stat_sys_upload_anim0 :
            case R.drawable.wfd_icsvg_hnwifi_directd_upload :
                percentNotification.setVisibility(View.VISIBLE);
                percent.setText(FileTransferNotifier.formatPercent(100));
                // Locale.ROOT keeps the formatting of the template's placeholder independent of
                // the device locale.
                transferDeviceName = String.format(Locale.ROOT, getString(R.string.to_target_device), transferDeviceName);
                transferDevice.setText(transferDeviceName);
                totalSize = String.format(Locale.ROOT, getString(R.string.history_succed_file_type_size), fileSize);
                total_size.setText(totalSize);
                break;
            case R.drawable.wfd_icsvg_public_tips :
                percentNotification.setVisibility(View.GONE) ;
                transferDeviceName = String.format(Locale.ROOT, getString(R.string.history_failed_target_device), transferDeviceName);
                transferDevice.setText(transferDeviceName);
                String sendFailedReason = getString(R.string.failed_reason_head,
                        FileTransferNotifier.getTransferFailedReason(reasonType,
                        getResources(), 1));
                total_size.setText(sendFailedReason);
                break;
            default:
                AppLogger.error(TAG, "findViews imageViewId is not enable");
                break;
        }

        String filename = String.format(Locale.ROOT, getString(R.string.file_name_head), fileName);
        file_name.setText(filename);
        return dialogView;
    }

    /**
     * Reads the session data from the launching intent; with no intent the fields keep their
     * defaults, and a null session id later makes onCreate finish the page.
     */
    private void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        mTransportDescription = IntentExtras.getStringExtra(getIntent(),EXTERN_TRANSPORT_DESCRIPTION);
        mSessionId = IntentExtras.getStringExtra(getIntent(),EXTERN_SESSION_ID_KEY);
        mTotalCount = IntentExtras.getIntExtra(getIntent(),EXTERN_TOTAL_COUNT, 0);
        mSuccessCount = IntentExtras.getIntExtra(getIntent(),EXTERN_SUCCESS_COUNT, 0);
        mFailedCount = IntentExtras.getIntExtra(getIntent(),EXTERN_FAILED_COUNT, 0);
        mFailedReasonType = IntentExtras.getIntExtra(getIntent(),EXTERN_FAILED_REASON_TYPE, 0);
    }
}
