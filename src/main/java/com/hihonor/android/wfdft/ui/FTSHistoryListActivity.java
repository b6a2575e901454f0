/*
 * Shows the history of received Wi-Fi Direct transfers as a list. In normal mode it shows one
 * session, and in open-received mode it shows every transfer whose direction is 2. The list is
 * built from two content-provider queries: successful file rows from TransferTableUri and failed
 * session rows from SessionTableUri. onCreate reads the intent through registerClearReceiver,
 * queryRecords fills records, and the adapter shows them, with item clicks coming back through
 * handleItemClick. Dialogs and the clear-all menu share dialogWhich, and onClick deletes rows
 * through WifiDirectDbManager using the selection fields the queries last set. A content observer
 * is registered on the first dialog click and dropped in onStop, while the clear-data receiver
 * lives from onCreate to onDestroy.
 */
package com.hihonor.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccessibilityHelper;
import unnamed.AppLogger;
import unnamed.ActionIconType;
import unnamed.BundleUtils;
import unnamed.ClearReceiver;
import unnamed.DialogReporter;
import unnamed.FileTransferNotifier;
import unnamed.HistoryListAdapter;
import unnamed.WindowInsetsListener;
import unnamed.IntentExtras;
import unnamed.ItemClickListener;
import unnamed.RecordsContentObserver;
import unnamed.ScanCompletedListener;
import unnamed.SessionColumns;
import unnamed.SessionTableUri;
import unnamed.SettingsUtils;
import unnamed.TransferFile;
import unnamed.TransferTableUri;
import unnamed.WifiDirectDbManager;
import unnamed.WiFiDirectFtUtils;

/**
 * The activity is its own dialog click and key listener, so the buttons of both managed dialogs
 * arrive in onClick and onKey.
 */
public class FTSHistoryListActivity extends Activity
        implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener {
    public String sessionId; // 本次传输记录的SessionID

    /**
     * WHERE clause of the last success query; the single-file delete in handleItemClick builds its
     * own clause instead.
     */
    public String successSelection;

    /**
     * WHERE clause of the last failed-session query, reused unchanged by deleteFailedRecords so
     * the delete hits the same rows that were listed.
     */
    public String failedSelection;

    public HistoryListAdapter adapter;

    public View emptyView;

    public HwRecyclerView recyclerView;

    public RelativeLayout contentView;

    /**
     * Shared by both queries and by deleteFailedRecords. querySuccessRecords sets it, and
     * queryFailedRecords only overrides it in open-received mode.
     */
    public String[] selectionArgs;

    /**
     * Stays null outside open-received mode, so the provider's default order applies; in that mode
     * the failed query leaves it at "failed_time DESC".
     */
    public String sortOrder = null;

    public Uri successUri;

    public Uri failedUri;

    /**
     * Success entries come first and failed entries after, in query order; the adapter receives
     * this same list instance.
     */
    public List records = new ArrayList();

    /**
     * Seeded from the intent extras, lowered as success rows are consumed, and written back into
     * the intent in onDestroy.
     */
    public int successCount;

    public int failedCount;

    /**
     * Text of the failure-details dialog (id 2); it is saved and restored with the instance state
     * so a recreated dialog shows the same text.
     */
    public String dialogMessage = null;

    /**
     * 101 means the clear-all confirm dialog is showing, 100 means the failure-details dialog;
     * onClick and onKey branch on it.
     */
    public int dialogWhich = 0;

    /**
     * Set when the launching intent's action is OPEN_RECEIVED_FILES; queries then filter by
     * direction instead of by session.
     */
    public boolean openReceivedMode = false;

    /**
     * Cached in onPrepareOptionsMenu and stays null until the menu has been prepared, which is why
     * most users check it first.
     */
    public MenuItem menuItem;

    /**
     * Session ids gathered from every failed row, including rows with a zero file count that are
     * not listed; clear-all uses them in open-received mode.
     */
    public ArrayList failedSessionIds = new ArrayList();

    /**
     * Guards against registering the observer twice on the two URIs; onStop clears it so the next
     * dialog click registers again.
     */
    public boolean observerRegistered = false;


    /**
     * Guards against registering the receiver twice or unregistering it when it was never
     * registered.
     */
    public boolean receiverRegistered = false;

    public BroadcastReceiver clearReceiver = new ClearReceiver(this);


    public ContentObserver mContentObserver = new RecordsContentObserver(this, new Handler());


    /**
     * Hides the menu item first, then deletes by session. In open-received mode it uses every
     * collected failed session id and cancels each notification; otherwise it uses only the
     * intent's session.
     */
    public final void clearAllDownloads() {
        menuItem.setVisible(false);
        if (openReceivedMode) {
            for (String sessionId : (ArrayList<String>) failedSessionIds) {
                WifiDirectDbManager.deleteBySessionId(sessionId);
                FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
            }
        } else if (this.sessionId != null) {
            WifiDirectDbManager.deleteBySessionId(sessionId);
            FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(this.sessionId));
        } else {
            AppLogger.error("FTSHistoryListActivity", "clearAllDownloads mSessionId is not enable");
        }
    }


    /**
     * Sets a vertical layout and hands the same records list to a new adapter, so later clear()
     * and notifyDataSetChanged calls on records reach the adapter.
     */
    public final void initRecyclerView(List records) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryListAdapter(this);
        adapter.setData(records);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == null) {
            AppLogger.error("FTSHistoryListActivity", "onClick dialog is null");
            return;
        }
        // The observer is only registered once a dialog is answered, so changes to the tables are
        // not watched before the user acts.
        if (!observerRegistered) {
            getContentResolver().registerContentObserver(successUri, false, mContentObserver);
            getContentResolver().registerContentObserver(failedUri, false, mContentObserver);
            observerRegistered = true;
        }
        switch (which) {
            // Cancel only closes the clear-all confirm; for the details dialog, which has no
            // negative button, nothing happens.
            case DialogInterface.BUTTON_NEGATIVE:
                if (dialogWhich == 101) {
                    dialog.dismiss();
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // OK on the failure-details dialog deletes that session's failed rows, but only
                // outside open-received mode, where failedSelection is tied to one session.
                if (dialogWhich == 100) {
                    if (!openReceivedMode) {
                        deleteFailedRecords();
                    }
                } else if (dialogWhich == 101) {
                    clearAllDownloads();
                } else {
                    AppLogger.error("FTSHistoryListActivity", "onClick mDialogIsShow is not enable");
                }
                // Any positive press, whichever dialog, ends by showing the empty view and hiding
                // the list and the clear-all item.
                dialog.dismiss();
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        if (contentView == null) {
            AppLogger.error("FTSHistoryListActivity", "onConfigurationChanged mContentView is null");
            return;
        }
        // Landscape layout is delegated. In portrait, the top padding is the default dimension,
        // replaced by the notch height (notchSize[1]) when the screen reports a notch with at
        // least two size values.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FileTransferNotifier.adjustLandscapeLayout(contentView, this);
        } else {
            int top;
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            top = getResources().getDimensionPixelOffset(R.dimen.magic_dimens_default_top);
            if (HwNotchSizeUtil.hasNotchInScreen() && notchSize != null && notchSize.length > 1) {
                top = notchSize[1];
            }
            contentView.setPadding(0, top, 0, 0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring saved state can throw for a bad parcel or argument; the activity then finishes
        // instead of running with half-restored state.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            AppLogger.error("FTSHistoryListActivity", "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            AppLogger.error("FTSHistoryListActivity", "onCreate Exception");
            finish();
            return;
        }

        // The window flags and attributes are set before setContentView so the first layout
        // already uses them.
        initWindow();
        setContentView(R.layout.wifi_direct_receiver_history_page);
        setTitle(getText(R.string.inbound_history_title_change));
        recyclerView = findViewById(R.id.receive_history_list);
        contentView = findViewById(R.id.toolbar_container);
        HwToolbar hwToolbar = findViewById(R.id.hwtoolbar);
        setActionBar(hwToolbar);
        hwToolbar.setSplitBackgroundDrawable(getDrawable(R.color.navigation_color_bg));
        emptyView = findViewById(R.id.empty);
        FileTransferNotifier.adjustTopMargin(this, emptyView);

        // The insets listener is only attached when SettingsUtils says to.
        if (SettingsUtils.shouldApplyWindowInsets(this)) {
            WindowInsetsListener insetsListener = new WindowInsetsListener();
            getWindow().getDecorView().setOnApplyWindowInsetsListener(insetsListener);
        }

        if (HwNotchSizeUtil.hasNotchInScreen()) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (contentView != null && notchSize != null && notchSize.length > 1) {
                contentView.setPadding(0, notchSize[1], 0, 0);
            }
        }
        // registerClearReceiver returns true when the activity has already been asked to finish,
        // for example on a null intent or a failed registration.
        if (registerClearReceiver()) {
            AppLogger.error("FTSHistoryListActivity", "onCreate getIntent() is null or registerReceiverAsUser failed");
            return;
        }
        // Outside open-received mode an empty SessionID stops setup here. The receiver is released
        // and no adapter is created, so onResume finds the initial empty list and shows the empty view.
        if (TextUtils.isEmpty(sessionId) && !openReceivedMode) {
            AppLogger.error("FTSHistoryListActivity", "onCreate mSessionId is null");
            if (receiverRegistered) {
                unregisterReceiver(clearReceiver);
                receiverRegistered = false;
            }
            return;
        }
        // Only reached with a session id or in open-received mode; the click listener is attached
        // after the adapter exists.
        records = queryRecords(sessionId);
        initRecyclerView(records);
        recyclerView.setOnItemClickListener(new ItemClickListener(this));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Opening the history dismisses the transfer notification for the intent's session.
        FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        switch (id) {
            // Answers go to onClick through the listener passed to both buttons; onPrepareDialog
            // recolours the delete button.
            case 1: // confirm clearing the history
                View dialogView =
                        View.inflate(this, R.layout.clear_history_comfirm_dialog, null);
                builder = new AlertDialog.Builder(this).setView(dialogView)
                        .setPositiveButton(R.string.dialog_btn_delete, this).setNegativeButton(android.R.string.no,
                                this);
                return builder.create();
            case 2: // details of a failed transfer
                // The alert style is looked up by name at run time, so an id of 0 here leaves the
                // builder on its default theme.
                int alertDialogStyle = getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",
                        null, null);
                builder = new AlertDialog.Builder(this, alertDialogStyle).setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.transfer_file_title).setMessage(dialogMessage).setPositiveButton(android.R.string.ok,
                                this);
                return builder.create();
            default:
                AppLogger.error("FTSHistoryListActivity", "onCreateDialog id is not enable");
                // Returning null tells the framework no dialog exists for an unknown id.
                return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            AppLogger.error("FTSHistoryListActivity", "onCreateOptionsMenu menu is null");
            return false;
        }
        // The single item uses id Menu.FIRST, which onPrepareOptionsMenu and onOptionsItemSelected
        // look up.
        menu.add(0, Menu.FIRST, 0, R.string.transfer_menu_clear_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // dismissDialog throws IllegalArgumentException for an id never shown, so a dialog that
        // was never opened is logged and skipped.
        try {
            dismissDialog(1);
            dismissDialog(2);
        } catch (IllegalArgumentException e) {
            AppLogger.error("FTSHistoryListActivity", "failed to dismiss dialog");
        }

        // The possibly reduced counts are written back into the activity's own intent.
        getIntent().putExtra("SuccessCount", successCount);
        getIntent().putExtra("FailedCount", failedCount);
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(clearReceiver);
            receiverRegistered = false;
        }

        // Emptying the shared list and notifying the adapter leaves the view with no stale rows.
        if (records != null) {
            records.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (dialog == null) {
            AppLogger.error("FTSHistoryListActivity", "onKey dialog is null");
            return false;
        }
        // Any key event on the clear-all confirm closes it. Returning false still lets the dialog
        // handle the key itself, as with back.
        if (dialogWhich == 101) {
            dialog.dismiss();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            AppLogger.error("FTSHistoryListActivity", "onOptionsItemSelected item is null");
            return false;
        }
        switch (item.getItemId()) {
            case Menu.FIRST:
                // dialogWhich is set before dialog 1 is requested so onClick knows which dialog
                // answered.
                dialogWhich = 101;
                WiFiDirectFtUtils.showDialogSafely(this, 1);
                return true;
            case android.R.id.home:
                WiFiDirectFtUtils.finishActivity(this);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (dialog == null) {
            AppLogger.error("FTSHistoryListActivity", "onPrepareDialog dialog is null");
            return;
        }
        super.onPrepareDialog(id, dialog);
        // Managed dialogs are built once per id and reused, so per-show changes go here: a fixed
        // colour for the delete button of dialog 1 and the current message for dialog 2.
        if (id == 1 && dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffd43e25"));
        }
        if (id == 2 && dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(dialogMessage);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            AppLogger.error("FTSHistoryListActivity", "onPrepareOptionsMenu menu is null");
            return false;
        }
        // The clear-all icon is applied on every prepare, and the item is hidden while there is
        // nothing to clear.
        int iconId = FileTransferNotifier.getNotificationIcon(this, ActionIconType.IMM_CLEAR);
        menuItem = menu.findItem(Menu.FIRST);
        menuItem.setIcon(iconId);
        if (records == null || records.isEmpty()) {
            menuItem.setVisible(false);
        }
        AccessibilityHelper.sendAnnouncement(getString(R.string.transfer_menu_clear_all));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            AppLogger.error("FTSHistoryListActivity", "onRestoreInstanceState savedInstanceState is null");
            return;
        }
        // Mirrors the "Message" and "which" keys written in onSaveInstanceState; dialogWhich falls
        // back to 0 when absent.
        dialogMessage = BundleUtils.getString(savedInstanceState, "Message");
        dialogWhich = BundleUtils.getInt(savedInstanceState, "which", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogReporter.report(this, 6);
        // An empty list, from a failed query or an early return in onCreate, switches to the empty
        // view; a null list skips this.
        if (records != null && records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            AppLogger.error("FTSHistoryListActivity", "onSaveInstanceState outState is null");
            return;
        }
        // The dialog state is stored before super so a recreated activity can rebuild the same
        // dialog.
        outState.putInt("which", dialogWhich);
        outState.putString("Message", dialogMessage);
        super.onSaveInstanceState(outState);

        getFragmentManager().beginTransaction().commitAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Table changes are no longer watched once the activity is stopped.
        if (observerRegistered) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            observerRegistered = false;
        }
    }

    public final boolean registerClearReceiver() {
        // Besides registering the receiver, this reads the session id, counts and mode from the
        // intent, so it must run before any query.
        if (getIntent() == null) {
            WiFiDirectFtUtils.finishActivity(this);
            return true;
        }

        sessionId = IntentExtras.getStringExtra(getIntent(), "SessionID");
        successCount = IntentExtras.getIntExtra(getIntent(), "SuccessCount", 0);
        failedCount = IntentExtras.getIntExtra(getIntent(), "FailedCount", 0);
        if ("hihonor.wfdft.intent.action.OPEN_RECEIVED_FILES".equals(getIntent().getAction())) {
            openReceivedMode = true;
        }
        if (!receiverRegistered) {
            IntentFilter clearFilter = new IntentFilter("android.action.CLEAR_DATA_FROM_DB");

            try {
                // The receiver listens for CLEAR_DATA_FROM_DB from all users and only accepts
                // senders holding the ACCESS_INTERFACE permission; the extension API can throw
                // NoExtAPIException where it is unavailable.
                ContextEx.registerReceiverAsUser(this, clearReceiver, UserHandleEx.ALL, clearFilter,
                        "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null, Context.RECEIVER_EXPORTED);
            } catch (IllegalStateException | NoExtAPIException e) {
                AppLogger.error("FTSHistoryListActivity", "getIntentData registerReceiverAsUser Exception");
                WiFiDirectFtUtils.finishActivity(this);
                return true;
            }
            receiverRegistered = true;
        }
        return false;
    }

    /**
     * Returns a new list each time. An empty session outside open-received mode gives an empty
     * list with no query, and a failed query leaves only the rows read before the failure.
     */
    public final List queryRecords(String sessionId) {
        ArrayList records = new ArrayList();
        if (TextUtils.isEmpty(sessionId) && !openReceivedMode) {
            return records;
        }
        // Success runs first because it sets selectionArgs, which the failed query reuses when it
        // is not in open-received mode.
        querySuccessRecords(records, sessionId);
        queryFailedRecords(records, sessionId);
        return records;
    }

    /**
     * Reads one success row by the fixed column positions of the success projection: 0 as id, 3 as
     * size, 5 as MIME type and 9 as session id. The path column is looked up by name.
     */
    public final void addSuccessRecord(ArrayList records, Cursor succCursor) {
        TransferFile transferFile = new TransferFile();
        String fileCreatedPath = succCursor.getString(succCursor.getColumnIndexOrThrow("file_path"));
        String name = WiFiDirectFtUtils.getFileNameFromPath(fileCreatedPath);
        int transId = succCursor.getInt(0);
        transferFile.setId(transId);
        // The download icon depends on whether the named theme resource resolves to a non-zero id.
        transferFile.setIconId(FileTransferNotifier.getResourceIdByName("androidhnext:style/Theme.Magic") != 0
                ? R.drawable.wfd_icsvg_hnwifi_directd_download
                : R.drawable.wfd_icsvg_hnwifi_directd_stat_sys_download_anim0);
        long size = succCursor.getLong(3);
        String mimeType = succCursor.getString(5);
        // The size is formatted for display, so 2048 bytes becomes text like "2.00 kB" inside the
        // download_success string.
        String extra = getString(R.string.download_success, Formatter.formatFileSize(this, size));
        String sessionId = succCursor.getString(9);

        transferFile.setFileName(name);
        transferFile.setType(mimeType);
        transferFile.setTransferInfo(extra);
        transferFile.setSessionId(sessionId);
        transferFile.setFilePath(fileCreatedPath);
        records.add(transferFile);
    }

    public void handleItemClick(int position) {
        // Negative positions are not checked here, only positions past the end.
        if (position >= records.size()) {
            AppLogger.error("FTSHistoryListActivity", "handleItemClick index is illegal");
            return;
        }
        TransferFile transferFile = (TransferFile) records.get(position);
        // Id -1 marks a failed-session entry, which opens the details dialog with its file count
        // and failure reason; any other id is a successful file.
        if (transferFile.getId() == -1) {
            int fileCount = transferFile.getFileCount();
            int failedReason = transferFile.getFailedReason();
            dialogMessage = getString(R.string.history_failed_multi, transferFile.getSessionId(), fileCount)
                    + System.lineSeparator() + getString(R.string.failed_reason_head,
                    FileTransferNotifier.getTransferFailedReason(failedReason, getResources(), 2));
            dialogWhich = 100;
            WiFiDirectFtUtils.showDialogSafely(this, 2);
        } else {
            AppLogger.info("FTSHistoryListActivity", "Success");
            String path = transferFile.getFilePath();
            if (path == null) {
                AppLogger.error("FTSHistoryListActivity", "path is null ");
                return;
            }

            File file = new File(path);
            if (file.exists()) {
                openDownloadedFile(path);
            } else {
                AppLogger.warn("FTSHistoryListActivity", "path is not exists");
            }
            // Outside open-received mode, opening a file deletes its row by _id and lowers
            // successCount. With successCount 1 and failedCount 0, both reach 0 and
            // refreshSessionStatus cancels the notification.
            if (!openReceivedMode) {
                String successWhereClause = "_id" + "=?";
                String[] successWhereArgs = {String.valueOf(transferFile.getId())};
                WifiDirectDbManager.deleteWithSelection(successUri, successWhereClause, successWhereArgs);
                successCount--;
                refreshSessionStatus(transferFile.getSessionId());
            }
        }
    }

    /**
     * Reads one failed-session row by position: 1 as session id for clear-all, 3 as direction, 4
     * as MIME type, 5 as file count, 6 as reason and 7 as session id for display.
     */
    public final void addFailedRecord(ArrayList records, Cursor failedCursor) {
        TransferFile transferFile = new TransferFile();
        int num = failedCursor.getInt(5);
        String mimeType = failedCursor.getString(4);
        String sessionId = failedCursor.getString(7);
        int failedReason = failedCursor.getInt(6);
        int direction = failedCursor.getInt(3);
        // The plural text is chosen by num and also takes num as its argument, so num 3 yields the
        // "3 files" form.
        String name = getResources().getQuantityString(R.plurals.some_files_failed_text, num, num);
        String extra =
                FileTransferNotifier.getTransferFailedReason(failedReason, getResources(), direction);
        transferFile.setId(-1);
        transferFile.setFileCount(num);
        transferFile.setFailedReason(failedReason);
        transferFile.setIconId(R.drawable.wfd_icsvg_public_tips);
        transferFile.setFileName(name);
        transferFile.setType(mimeType);
        transferFile.setTransferInfo(extra);
        transferFile.setSessionId(sessionId);
        // Rows reporting zero failed files are not listed, but their session id is still collected
        // below.
        if (num != 0) {
            records.add(transferFile);
        }
        String failedSessionId = failedCursor.getString(1);
        if (failedSessionId != null) {
            failedSessionIds.add(failedSessionId);
        }
    }

    public final void openDownloadedFile(String fileCreatedPath) {
        // Supported files are handed to the media scanner with ScanCompletedListener as the
        // callback, so any follow-up happens after the scan; other files only get a toast.
        Uri incomingFileUri = FileTransferNotifier.getUriForFile(fileCreatedPath);
        String mimeType = WiFiDirectFtUtils.getMimeType(fileCreatedPath);
        if (WiFiDirectFtUtils.isSupportedFileType(this, incomingFileUri, mimeType)) {
            Context context = getApplicationContext();
            MediaScannerConnection.OnScanCompletedListener scanMediaCallback =
                    new ScanCompletedListener(context, mimeType, fileCreatedPath, null);
            MediaScannerConnection.scanFile(context, new String[]{fileCreatedPath},
                    new String[]{mimeType}, scanMediaCallback);
        } else {
            Toast.makeText(this, R.string.unknown_file_Toast, Toast.LENGTH_SHORT).show();
        }
    }

    public final void queryFailedRecords(ArrayList records, String sessionId) {
        failedUri = SessionTableUri.getContentUri();
        failedSelection = "session_id" + "=?";
        // In open-received mode failed rows are filtered by direction 2 and sorted newest failure
        // first; otherwise by session_id, using the args querySuccessRecords left.
        if (openReceivedMode) {
            failedSelection = "transfer_direction" + "=?";
            selectionArgs = new String[]{String.valueOf(2)};
            sortOrder = "failed_time DESC";
        }
        Cursor failedCursor = null;
        try {
            failedCursor =
                    getContentResolver().query(failedUri, SessionColumns.getFailedProjection(), failedSelection,
                            selectionArgs, sortOrder);
            if (failedCursor != null) {
                while (failedCursor.moveToNext()) {
                    addFailedRecord(records, failedCursor);
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            AppLogger.error("FTSHistoryListActivity", "queryFailedRecords query failed for exception");
        } finally {
            // The cursor is closed even when the query or row reading threw; a close failure is
            // only logged.
            if (failedCursor != null) {
                try {
                    failedCursor.close();
                } catch (SQLException e) {
                    AppLogger.error("FTSHistoryListActivity", "cursor close failed");
                }
            }
        }
    }

    public final void querySuccessRecords(ArrayList records, String sessionId) {
        successUri = TransferTableUri.getContentUri();
        successSelection = "session_id" + "=?";
        selectionArgs = new String[]{sessionId};
        // In open-received mode all direction-2 rows are listed, sorted by completion time
        // descending, and the session id argument is ignored.
        if (openReceivedMode) {
            successSelection = "transfer_direction" + "=?";
            selectionArgs = new String[]{String.valueOf(2)};
            sortOrder = "complete_time DESC";
        }
        Cursor successCursor = null;
        try {
            successCursor = getContentResolver().query(successUri, SessionColumns.getSuccessProjection(),
                    successSelection, selectionArgs, sortOrder);
            if (successCursor != null) {
                while (successCursor.moveToNext()) {
                    addSuccessRecord(records, successCursor);
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            AppLogger.error("FTSHistoryListActivity", "querySuccessRecords query failed for exception");
        } finally {
            if (successCursor != null) {
                try {
                    successCursor.close();
                } catch (SQLException e) {
                    AppLogger.error("FTSHistoryListActivity", "successCursor close failed");
                }
            }
        }
    }

    public final void deleteFailedRecords() {
        // Does nothing on an empty list. Otherwise the session id comes from the first entry,
        // which is a success entry whenever any success rows exist.
        if (records == null || records.isEmpty()) {
            return;
        }
        String sessionId = ((TransferFile) (records.get(0))).getSessionId();
        failedCount = 0;
        // Deletes with the selection and args of the last failed query, so every failed row that
        // query matched is removed.
        WifiDirectDbManager.deleteWithSelection(failedUri, failedSelection, selectionArgs);
        refreshSessionStatus(sessionId);
        dialogMessage = null;
    }

    public final void initWindow() {
        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_color_bg));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        // Extended layout params set a display side mode on the same attributes object, which
        // setAttributes then applies.
        layoutParamsEx.setDisplaySideMode(1);
        // Content may extend into the notch area.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(layoutParams);
        // Translucent status plus layout-fullscreen and stable flags draw content behind the
        // system bars; the padding set in onCreate and onConfigurationChanged keeps it clear of
        // the notch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        WiFiDirectFtUtils.setNavigationBarIconColor(this);
        Drawable drawable = getDrawable(R.color.navigation_color_bg);
        getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * The argument is not read; the notification cancelled is always the one for the intent's
     * sessionId, and only once both counts are 0.
     */
    public final void refreshSessionStatus(String sessionId) {
        if (successCount == 0 && failedCount == 0) {
            FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(this.sessionId));
        }
    }
}
