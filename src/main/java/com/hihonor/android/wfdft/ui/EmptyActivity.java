/*
 * Runs a startup flow: consent to an announcement first, then the nearby Wi-Fi permission, before
 * handing off to WiFiDirectFtUtils. onCreate reads the consent flag from ConfigStore and either
 * shows the announcement dialog or goes straight to requestNearbyWifiPermission. The dialog's
 * button and layout listeners are separate classes, and they reach this activity's fields and
 * private steps through the static accessors. onResume and onRequestPermissionsResult re-read the
 * denied permissions and either show a rationale or call onPermissionsGranted. mAllDialogShowing
 * and PermissionUtils' request state keep onResume from acting while the dialog or a system prompt
 * is up.
 */
package com.hihonor.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.hihonor.android.wfdft.R;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;

import unnamed.PermissionUtils;
import unnamed.AnnouncementLayoutListener;
import unnamed.PositiveClickListener;
import unnamed.EmptyActivityDialogClickListener;
import unnamed.ConfigStore;
import unnamed.ScrollRunnable;
import unnamed.AppLogger;
import unnamed.AnnouncementSettings;
import unnamed.WiFiDirectFtUtils;

public class EmptyActivity extends Activity {
    private static final String TAG = "EmptyActivity";

    /**
     * Only this request code is handled in onRequestPermissionsResult; any other code falls to the
     * default branch and is ignored.
     */
    private static final int REQUEST_PERMISSION_BUTTON_ONCLICK_CODE = 3333;

    /**
     * Set once the dialog view has inflated and cleared in onDestroy or through setDialogShowing;
     * while true, onResume skips its permission check.
     */
    public boolean mAllDialogShowing = false;

    public HwTextView mResultMessageView;

    public ConfigStore mConfigStore;

    public AlertDialog mAllDialog;

    public ScrollView mScrollView;

    /**
     * Counts layout passes seen by the listener; removeLayoutListener resets it to 0 so a re-added
     * listener starts fresh.
     */
    public int mLayoutCount = 0;

    /**
     * One instance per activity, because removeOnGlobalLayoutListener must be given the same
     * object that was added.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new AnnouncementLayoutListener(this);

    // Accessors used by the dialog, layout and scroll helper classes.
    public static void callScrollWhenShown(EmptyActivity activity) {
        activity.scrollWhenShown();
    }

    public static void callRemoveLayoutListener(EmptyActivity activity) {
        activity.removeLayoutListener();
    }

    public static ConfigStore getConfigStore(EmptyActivity activity) {
        return activity.mConfigStore;
    }

    /**
     * Returns the value just stored so a caller can use the assignment inside an expression.
     */
    public static boolean setDialogShowing(EmptyActivity activity, boolean showing) {
        activity.mAllDialogShowing = showing;
        return showing;
    }

    public static void callRequestNearbyWifiPermission(EmptyActivity activity) {
        activity.requestNearbyWifiPermission();
    }

    public static ScrollView getScrollView(EmptyActivity activity) {
        return activity.mScrollView;
    }

    public static int getLayoutCount(EmptyActivity activity) {
        return activity.mLayoutCount;
    }

    public static int setLayoutCount(EmptyActivity activity, int count) {
        activity.mLayoutCount = count;
        return count;
    }

    public static HwTextView getResultMessageView(EmptyActivity activity) {
        return activity.mResultMessageView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring saved state can throw here; the activity finishes instead of crashing, and the
        // return skips setContentView and the consent flow.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            AppLogger.e(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            AppLogger.e(TAG, "onCreate Exception");
            finish();
            return;
        }
        setContentView(R.layout.activity_empty);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_color_bg));
        // Clears any request state left behind, so onResume's isRequesting check does not wrongly
        // skip the first permission check.
        PermissionUtils.clearRequestState();
        checkAnnouncementConsent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PermissionUtils.clearRequestState();
        mAllDialogShowing = false;
        // mAllDialog stays null when consent was already stored, and then mScrollView is null too,
        // so removeLayoutListener must not be called.
        if (mAllDialog != null) {
            removeLayoutListener();
            mAllDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_BUTTON_ONCLICK_CODE: {
                // The in-flight flag stays set, so the onResume that follows does not handle the
                // answer a second time; onDestroy clears it. Denial is re-read from the current
                // grant state rather than from grantResults.
                ArrayList<String> denied = PermissionUtils.getDeniedPermissions(this);
                if (denied.size() > 0) {
                    PermissionUtils.showPermissionRationale(denied, this);
                    AppLogger.e(TAG, "permission NEARBY_WIFI_DEVICES is not granted");
                } else {
                    WiFiDirectFtUtils.onPermissionsGranted(this);
                }
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and after each return to the foreground; it re-reads grant state so
        // changes made while the activity was away are picked up.
        if (!PermissionUtils.isRequesting() && !mAllDialogShowing) {
            ArrayList<String> denied = PermissionUtils.getDeniedPermissions(this);
            if (denied.size() > 0) {
                PermissionUtils.showPermissionRationale(denied, this);
            } else {
                WiFiDirectFtUtils.onPermissionsGranted(this);
            }
        }
    }

    public final void checkAnnouncementConsent() {
        // Kept in a field because the dialog listeners read it through getConfigStore.
        mConfigStore = new ConfigStore(this, "config_info");
        boolean isAllowAnnouncement = mConfigStore.getBoolean("isAllowAnnouncement");
        if (!isAllowAnnouncement) {
            showAnnouncementDialog();
        } else {
            AppLogger.i(TAG, "user has allowed announcemenet");
            AnnouncementSettings.setEnabled(true);
            requestNearbyWifiPermission();
        }
    }

    /**
     * Resolves the color against this activity's theme, so theme-dependent color resources pick
     * the right value.
     */
    public final int getThemeColor(int id) {
        return getResources().getColor(id, getTheme());
    }

    public final void showAnnouncementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            AppLogger.e(TAG, "showAnnouncementDialog dialogInflater is null");
            return;
        }
        View view = inflater.inflate(R.layout.wifi_direct_announcement_dialog, null);
        if (view == null) {
            AppLogger.e(TAG, "showAnnouncementDialog layout is null");
            return;
        }
        // Set only after both null checks pass; if inflation fails, the flag stays false and
        // onResume still runs the permission path.
        mAllDialogShowing = true;
        mResultMessageView = view.findViewById(R.id.resultMessage);
        mScrollView = view.findViewById(R.id.notification_scroller_view);
        SpannableString spannableString = new SpannableString(getString(R.string.internet));
        SpannableString allowText = new SpannableString(getString(R.string.announce_content_4, spannableString));
        // Finds where the inserted string landed in the formatted text so only that part is
        // styled. If it starts at index 10 and is 8 characters long, the span covers 10 to 18. If
        // it also appears earlier, the first match is used.
        int start = allowText.toString().indexOf(spannableString.toString());
        int captionOneTextSize = (int) (getResources().getDimension(R.dimen.magic_text_size_caption1));
        ColorStateList colorStateListFontSecond = ColorStateList.valueOf(getThemeColor(R.color.color_text_primary));
        // EXCLUSIVE_INCLUSIVE makes text inserted at the span's end take on the bold style, but
        // not text inserted at its start.
        allowText.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, captionOneTextSize, colorStateListFontSecond,
                null), start, start + spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setPositiveButton(R.string.permission_button_ok,
                new PositiveClickListener(this));
        builder.setNegativeButton(R.string.cancel_import, new EmptyActivityDialogClickListener(this));
        mResultMessageView.setText(allowText);
        builder.setView(view);
        // Back and outside taps cannot close the dialog, so only the two buttons can end it and
        // reset mAllDialogShowing.
        builder.setCancelable(false);
        mAllDialog = builder.create();
        // Attached before show() so the dialog's first layout pass is observed.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        mAllDialog.show();
    }

    public final void removeLayoutListener() {
        // Assumes mScrollView was set by showAnnouncementDialog.
        mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mLayoutCount = 0;
    }

    public final void scrollWhenShown() {
        // The layout listener can fire before the dialog is fully set up or after it closes, so
        // nothing is scrolled unless all three exist and the dialog is showing.
        if (mScrollView == null || mResultMessageView == null || mAllDialog == null) {
            AppLogger.w(TAG, "view is null");
            return;
        }
        if (!mAllDialog.isShowing()) {
            AppLogger.w(TAG, "is show not");
            return;
        }
        // post queues the scroll on the view's message queue, so it runs after the current layout
        // callback returns.
        mScrollView.post(new ScrollRunnable(this));
    }

    /**
     * Called from onCreate once consent is stored, and by the dialog helpers through
     * callRequestNearbyWifiPermission.
     */
    public final void requestNearbyWifiPermission() {
        ArrayList<String> denied = PermissionUtils.getDeniedPermissions(this);
        if (denied.size() > 0) {
            AppLogger.i(TAG, "request NEARBY_WIFI_DEVICES permission");
            PermissionUtils.checkAndRequestMorePermissions(this, denied);
        } else {
            WiFiDirectFtUtils.onPermissionsGranted(this);
        }
    }
}
