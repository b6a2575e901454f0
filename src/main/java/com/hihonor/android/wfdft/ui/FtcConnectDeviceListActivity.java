/*
 * Lists the Wi-Fi Direct peers that are connected or invited in a preference screen, and lets the
 * user disconnect a peer or cancel an invitation through a confirmation dialog. onCreate sets up
 * the window and toolbar, fills the intent filter with three P2P actions, and obtains the P2P
 * manager and channel. onResume registers a receiver with that filter and onPause unregisters it.
 * Peer lists arrive asynchronously in onPeersAvailable, which rebuilds the screen. Static helpers
 * expose the searching flag, discovery, peer requests, and the manager and channel to code that
 * holds an instance. Tapping a peer stores it in selectedPeer, which the dialogs read and which
 * the saved-state bundle keeps across restarts.
 */
package com.hihonor.android.wfdft.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.common.WifiP2pPeer;
import com.hihonor.android.widget.HwToolbar;
import android.widget.ListView;

import unnamed.AppLogger;
import unnamed.CancelConnectClickListener;
import unnamed.ConnectDeviceBackCallback;
import unnamed.ConnectDeviceInsetsListener;
import unnamed.DisconnectClickListener;
import unnamed.DiscoverPeersListener;
import unnamed.FileTransferNotifier;
import unnamed.PeerChangeReceiver;
import unnamed.WiFiDirectFtUtils;
import unnamed.BundleUtils;

/**
 * wifi direct file transfer connect device activity
 *
 */
public class FtcConnectDeviceListActivity extends PreferenceActivity implements WifiP2pManager.PeerListListener {
    /**
     * Created and registered only on API 33 and later, so it stays null on older releases.
     */
    public OnBackInvokedCallback backCallback;

    /**
     * onCreate adds the state, peers and connection actions to this filter, and onResume registers
     * peerReceiver with it.
     */
    public final IntentFilter intentFilter = new IntentFilter();

    /**
     * Built in initClickListeners during onCreate and used for both the yes and the no button of
     * dialog 1, so it must tell the buttons apart by their which argument.
     */
    public DialogInterface.OnClickListener disconnectListener;
    /**
     * The counterpart of disconnectListener for dialog 2, the cancel-invitation prompt, which also
     * uses it for both buttons.
     */
    public DialogInterface.OnClickListener cancelConnectListener;
    /**
     * requestPeersIfSearching asks for peers only while this is true, and outside code changes it
     * through setSearching.
     */
    public boolean isSearching;
    /**
     * onPeersAvailable clears and refills this screen, so it must be non-null by the time any peer
     * list arrives.
     */
    public PreferenceScreen peerScreen;
    /**
     * Holds the peer that was last tapped or restored from saved state. onCreateDialog
     * dereferences it without a null check, so a dialog may only be shown after this field is set.
     */
    public WifiP2pPeer selectedPeer;
    /**
     * Null when the P2P service is missing or no channel could be created. startSearch checks for
     * null, but requestPeersIfSearching does not.
     */
    public WifiP2pManager wifiP2pManager;
    public WifiP2pManager.Channel p2pChannel;
    /**
     * Assigned in setupToolbar and null before it runs, which onConfigurationChanged guards
     * against.
     */
    public RelativeLayout contentView; // hw toolbar container

    public final BroadcastReceiver peerReceiver = new PeerChangeReceiver(this);

    /**
     * Set only after registration succeeds, so onPause never unregisters a receiver that was never
     * registered.
     */
    public boolean receiverRegistered = false;

    /**
     * Returns the value it stores, so a caller can assign and test in one expression.
     */
    public static boolean setSearching(FtcConnectDeviceListActivity activity, boolean searching) {
        activity.isSearching = searching;
        return searching;
    }

    public static void refreshPeers(FtcConnectDeviceListActivity activity) {
        activity.requestPeersIfSearching();
    }

    public static WifiP2pManager getP2pManager(FtcConnectDeviceListActivity activity) {
        return activity.wifiP2pManager;
    }

    public static WifiP2pManager.Channel getP2pChannel(FtcConnectDeviceListActivity activity) {
        return activity.p2pChannel;
    }

    public static void searchPeers(FtcConnectDeviceListActivity activity) {
        activity.startSearch();
    }

    /**
     * init DialogInterface listeners.
     */
    public final void initClickListeners() {
        disconnectListener = new DisconnectClickListener(this);

        cancelConnectListener = new CancelConnectClickListener(this);
    }

    /**
     * The peer list comes back later to onPeersAvailable on this activity. While the flag is true,
     * wifiP2pManager must be non-null.
     */
    public final void requestPeersIfSearching() {
        if (isSearching) {
            wifiP2pManager.requestPeers(p2pChannel, this);
        }
    }
    /**
     * Inflates the toolbar as a list header instead of as the content view, so it scrolls with the
     * peers. contentView has to be assigned before applyToolbarBackground, which dereferences it.
     */
    public final void setupToolbar() {
        ListView listView = findViewById(android.R.id.list);
        View rootView = getLayoutInflater().inflate(R.layout.hw_toolbar, listView, false);
        contentView = rootView.findViewById(R.id.toolbar_container);
        applyToolbarBackground();

        HwToolbar toolbar = rootView.findViewById(R.id.hwtoolbar);
        toolbar.setOnApplyWindowInsetsListener(new ConnectDeviceInsetsListener(this));
        setActionBar(toolbar);
        listView.addHeaderView(rootView);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((ListView) findViewById(android.R.id.list)).setDivider(null);

        // Only the second value of the notch size array is used, as top padding, and the length
        // check guards against arrays with fewer than two entries.
        if (HwNotchSizeUtil.hasNotchInScreen()) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (contentView != null && notchSize != null && notchSize.length > 1) {
                contentView.setPadding(0, notchSize[1], 0, 0);
            }
        }
    }

    public final void configureWindow() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.setDisplaySideMode(1);
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        WiFiDirectFtUtils.setNavigationBarIconColor(this);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_color_bg));
        getWindow().setStatusBarColor(getResources().getColor(R.color.navigation_color_bg));
        // getIdentifier returns 0 when the style does not exist, in which case the current theme
        // is kept.
        int hwMagicTheme = getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        if (hwMagicTheme != 0) {
            setTheme(hwMagicTheme);
        }
        setTitle(R.string.device_list_title);
        registerBackCallback();
        Drawable bgColor = getDrawable(R.color.navigation_color_bg);
        getWindow().setBackgroundDrawable(bgColor);
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // The screen hosts no fragment, so no fragment name from an intent is accepted.
        return false;
    }

    /**
     * The back dispatcher API exists only from API 33, and onDestroy unregisters the callback
     * under the same version check.
     */
    public final void registerBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = new ConnectDeviceBackCallback(this);
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    backCallback);
        }
    }
    public final void applyToolbarBackground() {
        // A build characteristics value of "tablet" selects the tablet color; any other value gets
        // the default navigation color.
        if ("tablet".equals(SystemPropertiesEx.get("ro.build.characteristics"))) {
            contentView.setBackgroundColor(getResources().getColor(R.color.navigation_tablet_color_bg));
        } else {
            contentView.setBackgroundColor(getResources().getColor(R.color.navigation_color_bg));
        }
    }

    /**
     * Does nothing when the manager is null; the discovery result goes to a DiscoverPeersListener
     * that holds this activity.
     */
    public final void startSearch() {
        AppLogger.info("FtcConnectDeviceListActivity", "startSearch ");
        if (wifiP2pManager != null) {
            wifiP2pManager.discoverPeers(p2pChannel, new DiscoverPeersListener(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig.
        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;

        // contentView is null if setupToolbar never ran, for example when onCreate returned early
        // after a failed restore.
        if (contentView == null) {
            AppLogger.error("FtcConnectDeviceListActivity", "onConfigurationChanged mContentView is null");
            return;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FileTransferNotifier.adjustLandscapeLayout(contentView, this);
        } else {
            // In portrait the top padding is the notch height when a notch exists and the size
            // array has at least two values, otherwise the default top dimension; a notch array of
            // {w, 80} gives a top padding of 80.
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            int defaultPadding = getResources().getDimensionPixelOffset(R.dimen.magic_dimens_default_top);
            int topPadding = defaultPadding;
            if (HwNotchSizeUtil.hasNotchInScreen() && notchSize != null && notchSize.length > 1) {
                topPadding = notchSize[1];
            }
            contentView.setPadding(0, topPadding, 0, 0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        // Runs before super.onCreate so that the window attributes and theme are in place before
        // the activity restores its state.
        configureWindow();
        // A bad saved bundle finishes the activity instead of crashing it; nothing below runs, so
        // the manager, the screen and contentView stay null.
        try {
            super.onCreate(savedState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            AppLogger.error("FtcConnectDeviceListActivity", "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            AppLogger.error("FtcConnectDeviceListActivity", "onCreate Exception");
            finish();
            return;
        }
        // The entries loaded from XML are removed again at removeAll below, so the screen only
        // ever shows peers added in onPeersAvailable.
        addPreferencesFromResource(R.xml.wifi_p2p_settings);
        setupToolbar();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        // The instanceof check also rejects a null service.
        Object systemService = getSystemService(Context.WIFI_P2P_SERVICE);
        if (systemService instanceof WifiP2pManager) {
            wifiP2pManager = (WifiP2pManager) systemService;
            p2pChannel = wifiP2pManager.initialize(this, getMainLooper(), null);
            // A null channel means there is no link to the P2P service; clearing the manager turns
            // startSearch into a no-op.
            if (p2pChannel == null) {
                AppLogger.error("FtcConnectDeviceListActivity", "Failed to set up connection with wifi p2p service");
                wifiP2pManager = null;
            }
        }

        // Uses the same key under which onSaveInstanceState stores the device.
        Parcelable parcelable = BundleUtils.getParcelable(savedState, "PEER_STATE");
        if (parcelable instanceof WifiP2pDevice) {
            WifiP2pDevice device = (WifiP2pDevice) parcelable;
            // The restored peer is never added to the screen; it only serves as the subject of the
            // dialogs.
            selectedPeer = new WifiP2pPeer(this, device);
            AppLogger.info("FtcConnectDeviceListActivity", "onCreate WifiP2pDevice = " + device.deviceName);
        }

        initClickListeners();
        peerScreen = getPreferenceScreen();
        if (peerScreen != null) {
            peerScreen.removeAll();
            // Ordering as added keeps peers in the order they appear in the device list.
            peerScreen.setOrderingAsAdded(true);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Id 1 is the disconnect prompt for a connected peer and id 2 the cancel prompt for an
        // invited peer, both chosen by onPreferenceTreeClick. The title falls back to the device
        // address when the name is empty.
        if (id == 1) {
            String title = selectedPeer.getDevice().deviceName;
            if (TextUtils.isEmpty(title)) {
                title = selectedPeer.getDevice().deviceAddress;
            }
            // If this lookup returns 0, AlertDialog.Builder uses the default alert dialog theme.
            int androidAlertDialogTheme = getResources()
                    .getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
            return new AlertDialog.Builder(this, androidAlertDialogTheme)
                    .setTitle(R.string.wifi_p2p_disconnect_title)
                    .setMessage(getString(R.string.wifi_p2p_disconnect_device_message, title))
                    .setPositiveButton(getString(R.string.dialog_yes), disconnectListener)
                    .setNegativeButton(getString(R.string.dialog_no), disconnectListener)
                    .create();
        } else if (id == 2) {
            String title = selectedPeer.getDevice().deviceName;
            if (TextUtils.isEmpty(title)) {
                title = selectedPeer.getDevice().deviceAddress;
            }
            int androidAlertDialogTheme = getResources()
                    .getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
            return new AlertDialog.Builder(this, androidAlertDialogTheme)
                    .setTitle(R.string.wifi_p2p_disconnect_title)
                    .setMessage(getString(R.string.wifi_p2p_cancel_connect_message, title))
                    .setPositiveButton(getString(R.string.dialog_yes), cancelConnectListener)
                    .setNegativeButton(getString(R.string.dialog_no), cancelConnectListener)
                    .create();
        } else {
            // Any other id returns null, so no dialog is shown.
            AppLogger.error("FtcConnectDeviceListActivity", "onCreateDialog id is not enable");
            return null;
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Any menu item, including the home-up arrow, cancels notifications 101 and 203 and closes
        // the screen.
        FileTransferNotifier.cancelNotification(101);
        FileTransferNotifier.cancelNotification(203);
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, when that succeeded.
        if (receiverRegistered) {
            unregisterReceiver(peerReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
        AppLogger.info("FtcConnectDeviceListActivity", "onPeersAvailable ");
        // The screen is cleared before the null check, so a null list leaves it empty.
        peerScreen.removeAll();

        if (wifiP2pDeviceList == null) {
            AppLogger.error("FtcConnectDeviceListActivity", "onPeersAvailable peers is null");
            return;
        }

        for (WifiP2pDevice device : wifiP2pDeviceList.getDeviceList()) {
            if (device == null) {
                continue;
            }
            // Peers in any other state are not listed.
            if (device.status == WifiP2pDevice.CONNECTED || device.status == WifiP2pDevice.INVITED) {
                WifiP2pPeer peer = new WifiP2pPeer(this, device, true);
                peerScreen.addPreference(peer);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // The tapped peer is stored first because onCreateDialog reads selectedPeer. Other
        // statuses are only logged, since onPeersAvailable lists only connected and invited peers.
        if (preference instanceof WifiP2pPeer) {
            selectedPeer = (WifiP2pPeer) preference;
            if (selectedPeer.getDevice().status == WifiP2pDevice.CONNECTED) {
                WiFiDirectFtUtils.showDialogSafely(this, 1);
            } else if (selectedPeer.getDevice().status == WifiP2pDevice.INVITED) {
                WiFiDirectFtUtils.showDialogSafely(this, 2);
            } else {
                AppLogger.error("FtcConnectDeviceListActivity", "WifiP2pDevice status is not enable");
            }
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registers for broadcasts from all users with the exported flag. On failure
            // receiverRegistered stays false, so onPause skips unregistering.
            ContextEx.registerReceiverAsUser(this, peerReceiver, UserHandleEx.ALL,
                    intentFilter, null, null, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        } catch (IllegalStateException | NoExtAPIException e) {
            AppLogger.error("FtcConnectDeviceListActivity", "onResume registerReceiverAsUser failed");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Returning before super means nothing at all is saved for a null bundle.
        if (outState == null) {
            AppLogger.error("FtcConnectDeviceListActivity", "onSaveInstanceState outState is null");
            return;
        }
        super.onSaveInstanceState(outState);
        if (selectedPeer != null) {
            // Only the WifiP2pDevice is saved; onCreate wraps it in a new preference when the
            // activity is recreated.
            outState.putParcelable("PEER_STATE", selectedPeer.getDevice());
        }
    }
}
