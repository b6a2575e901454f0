/*
 * Drives the sent and received history activities under Robolectric over rows in the app's real
 * provider. The helpers fill that provider through HistoryStoreTest's send and receive helpers and
 * post the session's result notification. Each test then builds the activity from the
 * notification's saved content intent. After each click the main looper is idled, so posted work,
 * dialogs and provider updates settle before the assertions read the list rows, the latest dialog,
 * table row counts and the shadow notification manager. ManagedDialogs sends the activity's
 * managed-dialog calls to Activity's own code, and MediaScanner answers every scan at once.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;
import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;
import com.hihonor.android.wfdft.ui.FTSHistoryListActivity;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FileTransferNotifier;
import unnamed.FtcBinderBase;
import unnamed.FtcServiceInterface;
import unnamed.TransferInfo;
import unnamed.SessionTableUri;
import unnamed.TransferTableUri;
import unnamed.WiFiDirectFtUtils;

/**
 * The sent and received history screens (JOBS 11, 12), opened as the result notifications open
 * them, over rows the send and receive code wrote into the real provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HistoryScreensTest.ManagedDialogs.class, HistoryScreensTest.MediaScanner.class, P2pRadio.class})
public class HistoryScreensTest {
    /**
     * Managed dialogs as the framework runs them: Robolectric's ShadowActivity calls
     * onPrepareDialog before the dialog's onCreate, where AlertDialog has no buttons yet.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @ForType(Activity.class)
        interface Real {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // The real showDialog creates the dialog and runs its onCreate before onPrepareDialog,
            // so the AlertDialog's buttons exist when the activity prepares it.
            return reflector(Real.class, realActivity).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            // Dismissing goes to the real code too, so it acts on the same managed dialogs that
            // the real showDialog created.
            reflector(Real.class, realActivity).dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            // Removing also goes to the real code, for the same reason as dismissing, so a later
            // showDialog with this id builds a fresh dialog.
            reflector(Real.class, realActivity).removeDialog(id);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    // The shadow of this manager is read by notification id, and that id is the numeric session
    // id, to check which session notifications are still posted.
    final NotificationManager notifications = (NotificationManager) app.getSystemService("notification");

    /** The media scanner: it scans each path it is given and calls back with the path. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path's callback runs at once on the calling thread, so the scanning code
            // continues without waiting for the looper; every path gets the same content uri.
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.parse("content://media/external/file/1"));
            }
        }
    }

    /** A viewer app for received text files. */
    void installTextViewer() throws Exception {
        // Registers an activity that can open the intent the received-file row sends.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter needs both the file scheme and the text/plain type, because the view intent
        // checked later carries a file path with that type.
        filter.addDataScheme("file");
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** A receive session as the receive code leaves it: its files, its summary and its result notification. */
    void receiveSession(String sessionId, int failed, String... names) throws IOException {
        // Each name becomes one received transfer row, fetched through the real download path.
        for (String name : names) {
            HistoryStoreTest.receiveRow(sessionId, "Phone C", name, "text of " + name);
        }
        // The total counts received plus failed files: receiveSession("71", 2, "note.txt") stores
        // total 1 + 2 = 3, failed 2 and reason 3.
        HistoryStoreTest.storeSummary(sessionId, names.length + failed, failed, 3, "Phone C");
        // The session id must parse as an int, because it becomes the notification id that
        // resultIntent looks up.
        FileTransferNotifier.showResultNotification(new TransferInfo(Integer.parseInt(sessionId), names.length, failed,
                2, "Phone C"), 3);
    }

    // Child index is the position among the list's attached views, so it only reaches rows laid
    // out on screen.
    static String rowText(HwRecyclerView list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    static String dialogText(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The intent the session's result notification opens. */
    Intent resultIntent(int sessionId) {
        // Unwraps the content PendingIntent to the Intent it was built from. If no notification
        // with this id is posted, this throws a NullPointerException.
        return shadowOf(shadowOf(notifications).getNotification(sessionId).contentIntent).getSavedIntent();
    }

    /** The send-result notification of a session with 1 file sent and 1 failed (reason 3), opened. */
    Intent sentResultIntent(String sessionId) {
        // Opening the screen with the intent the notification holds gives it exactly the extras a
        // tap would deliver.
        FileTransferNotifier.showResultNotification(new TransferInfo(Integer.parseInt(sessionId), 1, 1, 1, "Phone B"), 3);
        return resultIntent(Integer.parseInt(sessionId));
    }

    @Test
    public void sentHistoryListsSessionShowsDetailsDeletesAndClearsAll() throws IOException {
        // Session 61 writes two rows, the first marked sent. Session 62 adds two more, so the
        // table holds four rows and the screen must pick out 61's two.
        File[] files = HistoryStoreTest.sendRows("61", "Phone B");
        HistoryStoreTest.sendRows("62", "Phone C");
        FTCHistoryListActivity activity = Robolectric.buildActivity(FTCHistoryListActivity.class,
                sentResultIntent("61")).setup().get();
        // Lets the list load and lay out its rows before children are read.
        ShadowLooper.idleMainLooper();
        HwRecyclerView list = activity.findViewById(R.id.history_list);
        assertEquals(2, list.getChildCount());
        assertEquals(files[0].getName(), rowText(list, 0, R.id.history_item_title));
        assertTrue(rowText(list, 0, R.id.history_item_info).startsWith("Sent"));
        // The second row is the failed file, so its info line shows the failure text and not a
        // sent status.
        assertEquals(app.getString(R.string.transfer_failed_by_wifi_Toast), rowText(list, 1, R.id.history_item_info));

        // the failed row's details: device and reason; Close deletes the row
        list.getChildAt(1).performClick();
        // Lets the click's details dialog show, so getLatestDialog returns it.
        ShadowLooper.idleMainLooper();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Could not send to: Phone B", dialogText(details, R.id.transferDevice));
        assertEquals("File: " + files[1].getName(), dialogText(details, R.id.file_name));
        details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Four rows minus the deleted one leaves 3 in the table, while the adapter now holds 1 row
        // for session 61.
        assertEquals(3, HistoryStoreTest.rowCount(TransferTableUri.getContentUri()));
        assertEquals(1, list.getAdapter().getItemCount());
        // the session's notification now counts the one sent file
        assertNotNull(shadowOf(notifications).getNotification(61));

        // The first menu item opens a confirmation dialog, and its positive button clears the
        // list.
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only session 61's remaining row goes: 3 - 1 = 2, and both rows of session 62 stay.
        assertEquals(2, HistoryStoreTest.rowCount(TransferTableUri.getContentUri()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_page).getVisibility());
        // Clearing the session cancels its notification, which deleting one row did not.
        assertNull(shadowOf(notifications).getNotification(61));
    }

    @Test
    public void tryAgainResendsFailedFileToSameDeviceThroughFtcService() throws Exception {
        // this phone's own file-transfer device is the peer the file first failed to reach; its name
        // is unique, as other phones may share the loopback
        String peer = "Phone " + ProcessHandle.current().pid();
        // TwoPhones sets up this phone as the peer and starts both services. The started
        // FtcService is then registered as the binder that bindService returns, so the screen's
        // resend reaches this same instance.
        TwoPhones phone = new TwoPhones();
        phone.connect(peer, "02:aa:00:00:00:01");
        phone.started(FtsService.class);
        FtcService ftc = phone.started(FtcService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FtcService.class), ftc.onBind(null));
        FtcServiceInterface binder = FtcBinderBase.asInterface(ftc.onBind(null));
        // Searches again until a listed device carries the peer's name, waiting up to 30000 ms. A
        // RemoteException is rethrown unchecked so the test fails with its cause.
        assertTrue(TwoPhones.await(() -> {
            try {
                binder.searchDevice();
                for (Object item : binder.getDeviceList()) {
                    if (peer.equals(((DeviceItemParcelable) item).getDeviceName())) {
                        return true;
                    }
                }
                return false;
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }, 30000));
        // The session's rows name the peer, so a retry has that device to aim at.
        File[] files = HistoryStoreTest.sendRows("91", peer);
        FTCHistoryListActivity activity = Robolectric.buildActivity(FTCHistoryListActivity.class,
                sentResultIntent("91")).setup().get();
        ShadowLooper.idleMainLooper();
        HwRecyclerView list = activity.findViewById(R.id.history_list);
        // Child 1 is the failed file, and the positive button of its dialog starts the retry.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The arguments follow the placeholders in order: the canonical file path, then the device
        // name.
        String[] resent = {files[1].getCanonicalPath(), peer};
        // The retry counts as done when exactly one row for the same file and peer appears under a
        // session other than 91. The send runs in the background, so this waits up to 20000 ms.
        assertTrue(TwoPhones.await(() -> {
            try (Cursor rows = app.getContentResolver().query(TransferTableUri.getContentUri(), null,
                    "file_path=? and friendly_name=? and session_id<>'91'", resent, null)) {
                return rows.getCount() == 1;
            }
        }, 20000));
        // The test expects the list to hold one item once the retry has started.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void receivedHistoryOpensFileShowsFailureReasonAndClearsAll() throws Exception {
        installTextViewer();
        // Session 71 has one received file and 2 failed. Session 72 has one file and none failed,
        // and must not show on 71's screen.
        receiveSession("71", 2, "note.txt");
        receiveSession("72", 0, "other.txt");
        FTSHistoryListActivity activity = Robolectric.buildActivity(FTSHistoryListActivity.class, resultIntent(71))
                .setup().get();
        ShadowLooper.idleMainLooper();
        // Opening the screen from its notification cancels that notification.
        assertNull(shadowOf(notifications).getNotification(71));
        HwRecyclerView list = activity.findViewById(R.id.receive_history_list);
        assertEquals(2, list.getChildCount());
        assertEquals("note.txt", rowText(list, 0, R.id.history_item_title));
        // The second row summarizes the session's failed count; with 2 failed the title is plural.
        assertEquals("2 files failed", rowText(list, 1, R.id.history_item_title));
        assertEquals(app.getString(R.string.receiver_failed_by_wifi), rowText(list, 1, R.id.history_item_info));

        list.getChildAt(0).performClick();
        // Tapping a received file starts a view intent. Only its path is compared with the
        // saved-file location.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(WiFiDirectFtUtils.getSavedFileDir(), "note.txt")).getPath(),
                view.getData().getPath());
        assertEquals("text/plain", view.getType());

        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The failure row's dialog message ends with the stored reason's text.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .endsWith("Reason: " + app.getString(R.string.receiver_failed_by_wifi)));

        shadowOf(activity).clickMenuItem(Menu.FIRST);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Clear-all removes session 71's transfer row and session row, leaving one of each for
        // session 72, whose notification stays.
        assertEquals(1, HistoryStoreTest.rowCount(TransferTableUri.getContentUri()));
        assertEquals(1, HistoryStoreTest.rowCount(SessionTableUri.getContentUri()));
        assertNotNull(shadowOf(notifications).getNotification(72));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void openReceivedFilesListsEveryReceivedFileAndClearAllEndsEachSession() throws Exception {
        // Sessions 81 and 82 are received, and 83 is a sent session whose rows must never appear
        // on the received screen.
        receiveSession("81", 1, "a.txt");
        receiveSession("82", 0, "b.txt", "c.txt");
        HistoryStoreTest.sendRows("83", "Phone B");
        Intent intent = new Intent("hihonor.wfdft.intent.action.OPEN_RECEIVED_FILES").setPackage(app.getPackageName());
        // The action is resolved through the package manager, so the test fails if no activity in
        // the app declares it.
        intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        FTSHistoryListActivity activity = Robolectric.buildActivity(FTSHistoryListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        HwRecyclerView list = activity.findViewById(R.id.receive_history_list);
        Set<String> titles = new HashSet<>();
        // Titles go into a set, since the row order across sessions is not asserted.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(rowText(list, i, R.id.history_item_title));
        }
        // Three file rows plus one summary row for session 81's single failure, with a singular
        // title. Session 82 failed nothing, so it has no summary row.
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt", "c.txt", "1 file failed")), titles);

        shadowOf(activity).clickMenuItem(Menu.FIRST);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // All three received rows go and only session 83's two sent rows remain. The session table
        // empties, and both received sessions' notifications are cancelled.
        assertEquals(2, HistoryStoreTest.rowCount(TransferTableUri.getContentUri()));
        assertEquals(0, HistoryStoreTest.rowCount(SessionTableUri.getContentUri()));
        assertNull(shadowOf(notifications).getNotification(81));
        assertNull(shadowOf(notifications).getNotification(82));
    }

    @Test
    public void historiesWithoutSessionIdListNothing() throws Exception {
        // Session 95 has rows and a notification, so an empty screen below can only come from the
        // missing session id.
        receiveSession("95", 1, "d.txt");
        // Replacing the SessionID extra with non-numeric text makes the sent screen finish right
        // away.
        Intent sent = sentResultIntent("95").putExtra("SessionID", "not a session");
        assertTrue(Robolectric.buildActivity(FTCHistoryListActivity.class, sent).setup().get().isFinishing());
        // An explicit intent without the notification's extras leaves the received screen open but
        // empty, with its empty view shown.
        Intent received = new Intent(app, FTSHistoryListActivity.class);
        FTSHistoryListActivity activity = Robolectric.buildActivity(FTSHistoryListActivity.class, received).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((HwRecyclerView) activity.findViewById(R.id.receive_history_list)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }
}
