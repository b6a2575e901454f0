/*
 * Drives one full run, in an order that matters. The radio state is set before the screen exists.
 * Consent is given before the permission answer, the progress dialog is waited on before the first
 * printout, and virtual time is advanced before the second. Everything the screen shows is read
 * back from the view tree, the shown dialogs and the latest toast. A missing or non-regular file
 * stops the run before anything starts.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * README's start command: Robolectric creates the Application and runs its onCreate as Android
 * does; then the share screen opens on the file named by -Dwfdft.file, the user gives consent
 * (the announcement's OK) and allows the file permissions, the stand-in radio reports one peer,
 * and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pRadio.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // The assertion fails with the usage message if the property is missing or does not name a
        // regular file, such as a directory.
        String name = System.getProperty("wfdft.file");
        assertTrue("name the file to share with -Dwfdft.file=/path/to/file",
            name != null && new File(name).isFile());
        // Made absolute so that Uri.fromFile yields a full file path.
        File file = new File(name).getAbsoluteFile();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + " (onCreate has run)");

        // The radio's part: P2P on, and one phone nearby.
        P2pRadio.switchOn();
        P2pRadio.thisDevice("This phone", "02:00:00:00:00:01");
        P2pRadio.peers.add(P2pRadio.peer("Peer phone", "02:1a:2b:3c:4d:5e", WifiP2pDevice.AVAILABLE));
        // Runs the tasks already queued on the main looper, so the radio's state is in place
        // before the screen is created.
        ShadowLooper.idleMainLooper();

        // The extension is taken from the uri string. When the map knows no type for it, for
        // example a name without an extension, the generic binary type is used instead.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent share = new Intent(Intent.ACTION_SEND)
            .setClass(app, FtcDeviceListActivity.class)
            .setType(type == null ? "application/octet-stream" : type)
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        System.out.println("Share " + Uri.fromFile(file) + " (" + share.getType() + ")");
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        ActivityController<FtcDeviceListActivity> controller =
            Robolectric.buildActivity(FtcDeviceListActivity.class, share).setup();
        FtcDeviceListActivity screen = controller.get();
        ShadowLooper.idleMainLooper();

        Dialog announcement = screen.mAnnouncementDialog;
        // Skipped when the screen shows no announcement dialog.
        if (announcement != null && announcement.isShowing()) {
            System.out.println("Dialog: " + texts(announcement.getWindow().getDecorView()));
            System.out.println("User taps OK");
            screen.mAnnouncementDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Null when the screen asked for no permission, and then the whole grant step is skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            // The system's prompt covers the screen (pause), the answer comes back, the screen resumes.
            System.out.println("Permission prompt " + Arrays.toString(request.requestedPermissions) + ": user allows");
            // The pause happens before the answer, and the resume after it, because the system's
            // prompt would pause the screen while it is shown.
            controller.pause();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED per requested permission, index by index, as the result
            // callback expects.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            controller.resume();
            ShadowLooper.idleMainLooper();
        }
        // Polls for at most 250 × 20 ms = 5 s, running the looper each time, until the progress
        // dialog is gone. If it is still there after that, the run carries on anyway.
        for (int i = 0; i < 250 && FtcDeviceListActivity.getProgressDialog(screen) != null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        show(screen, "while searching");
        // The search runs for two minutes; then the screen adds its "no device found?" help row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        show(screen, "after the two-minute search");
    }

    /**
     * Prints the title (marked when finishing), the search menu title, every list row, the dialogs
     * still showing and the latest toast.
     */
    private static void show(FtcDeviceListActivity screen, String when) {
        System.out.println("Screen " + when + ": " + screen.getTitle() + (screen.isFinishing() ? " (finishing)" : ""));
        System.out.println("Menu: " + (screen.mSearchMenuItem == null ? "-" : screen.mSearchMenuItem.getTitle()));
        // getView with a null convertView builds a fresh view for each row from the adapter,
        // rather than reading what is on screen.
        ListAdapter rows = screen.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, screen.getListView());
            System.out.println("  row " + i + ": " + texts(row) + (scanning(row) ? " [scanning]" : ""));
        }
        System.out.println("Files to send: " + screen.mShareFilePathList);
        // getShownDialogs also returns dialogs that were closed since, hence the isShowing filter.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        // Only the most recent toast is printed, however many were shown.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE is skipped together with all its
     * children, and empty texts are left out.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * True as soon as any ProgressBar in the subtree is VISIBLE; the visibility of its parent
     * groups is not checked.
     */
    private static boolean scanning(View view) {
        if (view instanceof ProgressBar) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scanning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
