/*
 * Lets the user pick a nearby device and send shared content to it over Wi-Fi Direct. The list
 * shows plain P2P peers and also devices that a bound FtcService reports. onCreate reads the share
 * intent into URIs, sets up the P2P channel and the preference list, and holds everything else
 * behind an announcement dialog. Once the announcement is accepted, handleFirstUse and onResume
 * run onResumeCheck, which checks Wi-Fi and the soft AP, binds the service, registers receivers
 * and starts either a P2P search or a service search. P2P peers arrive in onPeersAvailable while
 * not connected, and service devices arrive through getAllDevices or addDeviceByMessage once
 * connected. All these paths share the preference category, the maps mPeerItems and
 * mDiscoveredPeers, and mShareFilePathList, and helper classes reach this state through the public
 * static accessors.
 */
package com.hihonor.android.wfdft.ui;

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
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.net.wifi.WifiManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.common.WifiP2pPeer;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.widget.HwToolbar;
import android.widget.ListView;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AccessibilityHelper;
import unnamed.ActionIconType;
import unnamed.AnnouncementLayoutListener;
import unnamed.AnnouncementOkListener;
import unnamed.AnnouncementSettings;
import unnamed.AppContextHolder;
import unnamed.AppLogger;
import unnamed.DeviceListBackCallback;
import unnamed.BundleUtils;
import unnamed.ChannelActionListener;
import unnamed.ConfigStore;
import unnamed.ConnectActionListener;
import unnamed.DeviceChangedCallback;
import unnamed.DeviceDialogCancelListener;
import unnamed.DeviceDialogDismissListener;
import unnamed.DeviceListCancelListener;
import unnamed.DeviceListDialogClickListener;
import unnamed.DialogCancelListener;
import unnamed.DialogReporter;
import unnamed.DisconnectDialogListener;
import unnamed.DiscoverPeersListener;
import unnamed.EventTracker;
import unnamed.FileAddThread;
import unnamed.FileTransferNotifier;
import unnamed.FtcServiceConnection;
import unnamed.FtcServiceInterface;
import unnamed.IntentExtras;
import unnamed.MessageHandler;
import unnamed.P2pReceiver;
import unnamed.PeerCallbackImpl;
import unnamed.PermissionUtils;
import unnamed.PositiveDialogListener;
import unnamed.ScrollRunnable;
import unnamed.SessionRequestThread;
import unnamed.StartWorkerRunnable;
import unnamed.ToolbarNavigationListener;
import unnamed.DeviceIdProvider;
import unnamed.WiFiDirectFtUtils;
import unnamed.WifiApStateReceiver;
import unnamed.WifiSwitchCheckedListener;
import unnamed.WifiSwitchTurnOnListener;
import unnamed.WindowConfigHelper;
import unnamed.WindowInsetsListener;
import unnamed.WlanBridgeKeepListener;
import unnamed.WlanBridgeTurnOffListener;

/**
 * Also serves as the PeerListListener passed to requestPeers, so the answers to those requests
 * arrive in onPeersAvailable.
 */
public class FtcDeviceListActivity extends PreferenceActivity implements WifiP2pManager.PeerListListener {
    private static final String TAG = "FtcDeviceListActivity";

    /**
     * Request code checked by both onActivityResult and onRequestPermissionsResult; results
     * carrying any other code are ignored by the first and only logged by the second.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 3333;

    /**
     * Result codes that onActivityResult only logs; whatever the result code, it checks the file
     * permissions again afterwards.
     */
    private static final int RESULT_CODE_GRANTED = 101;

    private static final int RESULT_CODE_SETTINGS = 100;

    /**
     * Upper bound on EXTRA_STREAM entries for ACTION_SEND_MULTIPLE. With 1001 entries
     * doSendMultiple reports failure and onCreate finishes with a toast, while 1000 entries are
     * accepted.
     */
    private static final int FILE_COUNT_MAX = 1000;

    /**
     * SharedPreferences file holding the single boolean getWifiApState, written by
     * saveWifiApChoice and read back in initFromSavedState.
     */
    private static final String PREFERENCE_NAME = "dailog_user_choice";

    /**
     * Key of a global setting read by isWifiRepeaterOn; only the value 1 counts as on, and an
     * absent setting reads as 0.
     */
    private static final String WIFI_REPEATER_ONE = "wifi_repeater_on";

    /**
     * Bundle key under which initFromSavedState looks for a saved WifiP2pDevice to restore as
     * mWifiP2pPeer.
     */
    private static final String SAVE_PEERS = "PEER_STATE";

    private static final String COLON = ":";

    /**
     * State prefix for ordinary files in mShareFilePathList. Each entry there has the form
     * state:path, for example NormalShare:/sdcard/a.jpg.
     */
    private static final String NORMAL_SHARE = "NormalShare";

    private static final String STR_EXCEPTION = "close outStream failed:";

    private static final String STR_EXCEPTION1 = "getParcelableArrayList exception:";

    /**
     * Start of the HTML page written by createShareFile. It is followed by the escaped link
     * target, FOOTER, the escaped text and HTTP_END_TAG, in that order.
     */
    private static final String HTTP_HEADER = "<html><head>"
        + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
        + "</head><body>"
        + "<a href=\"";

    private static final String HTTP_END_TAG = "</a></p></body></html>";

    private static final String FOOTER = "\">";

    /**
     * Delay in milliseconds, 120000 = 2 minutes, after which the STOP_PEERSEARCH_NO_DEVICE message
     * posted by startSearch arrives.
     */
    private static final long P2P_SEARCH_TIMEOUT = 120000L;

    /**
     * Sentinel for an unset value. findUrlIndex returns it when no link is found, connectDevice
     * compares the wifidirect.wps property against it, and mMenuIcon starts with it.
     */
    private static final int INIT_VALUE = -1;

    /**
     * Index into the array from HwNotchSizeUtil.getNotchSize whose value becomes the toolbar top
     * padding; it is read only when the array is longer than this index.
     */
    private static final int NOTCH_Y = 1;

    private static final int ZERO_INDEX = 0;

    /**
     * Initial capacity of the StringBuilders that assemble state:path entries; it does not cap the
     * length of the path.
     */
    private static final int MAX_PATH_NAME_LENGTH = 1024;

    /**
     * Dialog ids handled by onCreateDialog and passed to WiFiDirectFtUtils.showDialogSafely.
     */
    private static final int DIALOG_PROGRESS = 1;

    private static final int DIALOG_WIFI_SWITCH = 2;

    private static final int CONFIRM_CONTINUE_SHARE_FILES = 3;

    /**
     * Id of the only menu item, the search/stop toggle added in onCreateOptionsMenu and checked in
     * onMenuItemSelected.
     */
    private static final int SEARCH_MENU_ID = 1;

    /**
     * What-codes posted to mHandler. STOP_DEVICE_SEARCH is posted right after a service search,
     * STOP_CANCEL_CONNECT 180 s after a connect attempt, CHECK_WIFI_AND_ADD_FILE before files are
     * added, and STOP_PEERSEARCH_NO_DEVICE 120 s after startSearch.
     */
    private static final int STOP_DEVICE_SEARCH = 3;

    private static final int STOP_CANCEL_CONNECT = 78;

    private static final int CHECK_WIFI_AND_ADD_FILE = 79;

    private static final int STOP_PEERSEARCH_NO_DEVICE = 80;

    /**
     * Soft-AP states compared with the value of the reflective getWifiApState call in
     * handleWifiDisabled; either state makes it stop Wi-Fi tethering.
     */
    private static final int WIFI_AP_STATE_ENABLING = 12;

    private static final int WIFI_AP_STATE_ENABLED = 13;

    /**
     * Names of the two private files createShareFile can write; mApkName decides which one is
     * used. isShareableUri accepts a file URI that ends with either of them.
     */
    private static final String SHARE_CONTENT_SHARE_HTML_FILE_NAME = "wifi_content_share.html";

    private static final String WEB_PAGE_SHARE_HTML_FILE_NAME = "wlan_content_share.html";

    private static final String DEFAULT_ALPHABET = "Wi-Fi";

    /**
     * Share-source value that marks a contacts share in onCreate. addContentUri also uses it as
     * the state prefix for vCard entries.
     */
    private static final String SHARE_CONTACTS_STATE = "ShareContacts";

    private static final String EMPTY_STRING = "";

    /**
     * Value of ro.build.characteristics that selects the tablet toolbar color in
     * applyToolbarBackground.
     */
    private static final String MINCHARACTERISTIC = "tablet";

    /**
     * URI schemes handled by addShareFilePath; a URI with any other scheme is logged and skipped.
     */
    private static final String PROTOCOL_FILE = "file";

    private static final String PROTOCOL_CONTENT = "content";

    public ListView mListView;

    public AlertDialog mProgressDialog;

    public AlertDialog mWifiSwitchDialog;

    public AlertDialog mConfirmShareDialog;

    public SharedPreferences mPreferences;

    public MenuItem mSearchMenuItem;

    /**
     * Category holding one preference per found device. removeAll, the FAQ entry and the scanning
     * indicator all act on it, so it must exist before searches start.
     */
    public ProgressCategory mDeviceCategory;

    public PreferenceGroup mMyDeviceGroup;

    public FaqTextPreference mFaqPreference;

    public RelativeLayout mToolbarContainer;

    public ConfigStore mConfigStore;

    /**
     * Last URI visited by the loop in addShareFilePath. It is set before the null check, so it can
     * be an entry that was skipped.
     */
    public Uri mCurrentUri;

    public FtcServiceInterface mFtcService;

    public OnBackInvokedCallback mBackInvokedCallback;

    public HwTextView mMessageView;

    public ScrollView mScrollView;

    public AlertDialog mAnnouncementDialog;

    /**
     * P2P enabled state, set through setWifiP2pEnabled and by handleWifiDisabled; it decides
     * whether the search item is enabled.
     */
    public boolean mIsWifiP2pEnabled;

    /**
     * True while a P2P peer search runs, and changed only in updateSearchMenu. It picks the stop
     * or search title in onPrepareOptionsMenu and decides whether onPeersAvailable lists peers.
     */
    public boolean mIsWifiP2pSearching;

    public WifiManager mWifiManager;

    public WifiP2pManager mWifiP2pManager;

    public ConnectivityManager mConnectivityManager;

    /**
     * Peer restored from saved state or chosen in handlePeerClick; its device is the one handed to
     * connectDevice.
     */
    public WifiP2pPeer mWifiP2pPeer;

    /**
     * Last NetworkInfo from a connection broadcast; it is kept when a later broadcast lacks that
     * extra.
     */
    public NetworkInfo mNetworkInfo;

    public WifiP2pDevice mPendingDevice;

    public Dialog mDialog;

    public DialogInterface.OnClickListener mCancelConnectListener;

    public DialogInterface.OnClickListener mDisconnectListener;

    /**
     * Listens for soft-AP state changes. onDestroy sets it to null after unregistering, and its
     * null check then skips a second unregister.
     */
    public BroadcastReceiver mWifiApStateReceiver = new WifiApStateReceiver(this, null);

    /**
     * Devices that can receive files right away, each mapped to its service description. A click
     * on one of these preferences sends files instead of starting a connection. Only
     * addDevicePreference adds to it.
     */
    public final HashMap<WifiP2pPeer, DeviceItemParcelable> mPeerItems =
        new HashMap<WifiP2pPeer, DeviceItemParcelable>();

    /**
     * Target of the current transfer, set in sendFile. showNotSupportedActivity reads its name, so
     * sendFile must have run first.
     */
    public DeviceItemParcelable mSendingItem = null;

    /**
     * Entries of the form state:path, where state is NormalShare, ShareContacts or ImportRequest.
     * connectDevice hands this list to WiFiDirectFtUtils.setFilePathList.
     */
    public ArrayList<String> mShareFilePathList = new ArrayList<String>();

    /**
     * URIs taken from the share intent by readShareIntent; addShareFilePath turns them into
     * entries of mShareFilePathList.
     */
    public ArrayList<Uri> mShareUriList = new ArrayList<Uri>();

    /**
     * Result of the last readShareIntent. False means the intent had no extras or an unusable
     * multiple share; it then blocks receiver registration and makes onResumeCheck finish the
     * activity.
     */
    public boolean mIsSupportedNumber = true;

    /**
     * Lets handleDiscoveryChanged restart a stopped search only once; after that, a stop just
     * updates the menu.
     */
    public boolean mIsNoMoreActions = true;

    /**
     * Set when the intent was ACTION_MAIN with an import request. It suppresses the only-support
     * toast and makes handlePeerClick send a vCard timeout.
     */
    public boolean mIsExistImportRequest = false;

    public WifiP2pManager.Channel mChannel = null;

    public String mMenuKeyword = "";

    public String mApkName = null;

    public String mConnectedDeviceName = EMPTY_STRING;

    /**
     * Starts true and becomes false in initFromSavedState. While it is true,
     * handleConnectionChanged treats a connection like a disconnect, and resetPeers keeps the
     * list.
     */
    public boolean mIsPaused = true;

    /**
     * Set in onDestroy; getAllDevices checks it on each loop pass and stops adding preferences.
     */
    public boolean mIsDestroyed = false;

    /**
     * Every listed peer from either source, with its description. hasWifiDevice checks it to
     * reject duplicates, and onMenuItemSelected clears it on each tap of the search item.
     */
    public HashMap<WifiP2pPeer, DeviceItemParcelable> mDiscoveredPeers =
        new HashMap<WifiP2pPeer, DeviceItemParcelable>();

    public boolean mIsAnnouncementDialogShow = false;

    /**
     * The user's saved answer for the Wi-Fi switch. When it is true, handleWifiDisabled acts at
     * once instead of showing the dialog again.
     */
    public boolean mWifiApChoice = false;

    public boolean mServiceBound = false;

    /**
     * Latest peer list from a PEERS_CHANGED broadcast. Once mPeersChanged is true, getAllDevices
     * matches service devices against it by name.
     */
    public WifiP2pDeviceList mPeerList = new WifiP2pDeviceList();

    public boolean mPeersChanged = false;

    /**
     * Icon resource chosen in onPrepareOptionsMenu and set again in onConfigurationChanged.
     */
    public int mMenuIcon = INIT_VALUE;

    /**
     * Guards handleWifiDisabled so that it requests the switch dialog at most once per activity
     * instance.
     */
    public boolean mWifiSwitchUIShow = false;

    /**
     * Whether the FtcService process runs, refreshed in onResumeCheck and handleConnectionChanged.
     * checkWifiP2pState compares it with the connection flag, and bindFtcService requires it.
     */
    public boolean mIsFtcServiceRunning = false;

    /**
     * Reset to false by each search start or stop and by a service search. When it is true and a
     * search stops, showNoDeviceFaq adds the FAQ even if devices are listed.
     */
    public boolean mIsSearchComplete = false;

    public boolean mIsWifiRepeaterStarted = false;

    /**
     * Set when a peer is clicked while another device is connected. The next device that
     * addDevicePreference adds then gets the files at once and the task finishes. onDestroy clears
     * it.
     */
    public boolean mIsFirstKnown = false;

    /**
     * Registration flags, so that onResumeCheck registers each receiver once and onDestroy
     * unregisters only what was registered.
     */
    public boolean mIsReceiverRegister = false;

    public boolean mIsWifiApReceiverRegister = false;

    public boolean mIsShowWifiSwitchUICount = false;

    /**
     * True for a contacts share, taken from the intent's share source or set when addContentUri
     * meets a contacts URI; it is passed to every permission check.
     */
    public boolean mIsShareContacts = false;

    public Thread mWorkerThread = null;

    /**
     * Counts global layouts of the announcement scroll view; removeLayoutListener resets it to 0.
     */
    public int mLayoutCount = 0;

    /**
     * Helper objects created together with the activity; each is built with this activity and
     * works on it through the static accessors below.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new AnnouncementLayoutListener(this);

    public Handler mHandler = new MessageHandler(this);

    public BroadcastReceiver mP2pReceiver = new P2pReceiver(this);

    public DeviceChangedCallback mPeerCallback = new PeerCallbackImpl(this);

    public ServiceConnection mFtcServiceConnection = new FtcServiceConnection(this);

    /**
     * Static accessors and forwarders that expose fields and methods to the helper classes. Each
     * one is a plain read, write or call, and the setters return the value they store.
     */
    public static boolean isAnnouncementShown(FtcDeviceListActivity activity) {
        return activity.mIsAnnouncementDialogShow;
    }

    public static boolean setAnnouncementShown(FtcDeviceListActivity activity, boolean value) {
        activity.mIsAnnouncementDialogShow = value;
        return value;
    }

    public static void callSaveWifiApChoice(FtcDeviceListActivity activity, boolean value) {
        activity.saveWifiApChoice(value);
    }

    public static void callHandleWifiDisabled(FtcDeviceListActivity activity, boolean value) {
        activity.handleWifiDisabled(value);
    }

    public static void callCancelConnect(FtcDeviceListActivity activity) {
        activity.cancelConnect();
    }

    public static void callRemoveGroup(FtcDeviceListActivity activity) {
        activity.removeGroup();
    }

    public static boolean setSearchComplete(FtcDeviceListActivity activity, boolean value) {
        activity.mIsSearchComplete = value;
        return value;
    }

    public static void callGetAllDevices(FtcDeviceListActivity activity) {
        activity.getAllDevices();
    }

    public static boolean isExistImportRequest(FtcDeviceListActivity activity) {
        return activity.mIsExistImportRequest;
    }

    public static DeviceItemParcelable getSendingItem(FtcDeviceListActivity activity) {
        return activity.mSendingItem;
    }

    public static void callShowNotSupportedActivity(FtcDeviceListActivity activity) {
        activity.showNotSupportedActivity();
    }

    public static void callStartWorkerThread(FtcDeviceListActivity activity) {
        activity.startWorkerThread();
    }

    public static ArrayList<String> getShareFilePathList(FtcDeviceListActivity activity) {
        return activity.mShareFilePathList;
    }

    public static WifiP2pManager.Channel getChannel(FtcDeviceListActivity activity) {
        return activity.mChannel;
    }

    public static WifiP2pManager.Channel setChannel(FtcDeviceListActivity activity, WifiP2pManager.Channel channel) {
        activity.mChannel = channel;
        return channel;
    }

    public static WifiP2pManager getWifiP2pManager(FtcDeviceListActivity activity) {
        return activity.mWifiP2pManager;
    }

    public static WifiManager getWifiManager(FtcDeviceListActivity activity) {
        return activity.mWifiManager;
    }

    public static boolean isShareContacts(FtcDeviceListActivity activity) {
        return activity.mIsShareContacts;
    }

    public static void callStopPeerSearch(FtcDeviceListActivity activity) {
        activity.stopPeerSearch();
    }

    public static void callStartSearch(FtcDeviceListActivity activity) {
        activity.startSearch();
    }

    public static AlertDialog getProgressDialog(FtcDeviceListActivity activity) {
        return activity.mProgressDialog;
    }

    public static AlertDialog setProgressDialog(FtcDeviceListActivity activity, AlertDialog dialog) {
        activity.mProgressDialog = dialog;
        return dialog;
    }

    public static boolean isWifiRepeaterStarted(FtcDeviceListActivity activity) {
        return activity.mIsWifiRepeaterStarted;
    }

    public static void callShowOnlySupportToast(FtcDeviceListActivity activity) {
        activity.showOnlySupportToast();
    }

    public static void callUpdateSearchMenu(FtcDeviceListActivity activity, boolean value) {
        activity.updateSearchMenu(value);
    }

    public static void callSetPeersChanged(FtcDeviceListActivity activity, boolean value) {
        activity.setPeersChanged(value);
    }

    public static void callScrollAnnouncementToTop(FtcDeviceListActivity activity) {
        activity.scrollAnnouncementToTop();
    }

    public static ServiceConnection getFtcServiceConnection(FtcDeviceListActivity activity) {
        return activity.mFtcServiceConnection;
    }

    public static boolean setWifiP2pEnabled(FtcDeviceListActivity activity, boolean value) {
        activity.mIsWifiP2pEnabled = value;
        return value;
    }

    public static void callHandleP2pStateChanged(FtcDeviceListActivity activity) {
        activity.handleP2pStateChanged();
    }

    public static void callHandlePeersChanged(FtcDeviceListActivity activity, Intent intent) {
        activity.handlePeersChanged(intent);
    }

    public static void callHandleConnectionChanged(FtcDeviceListActivity activity, Intent intent) {
        activity.handleConnectionChanged(intent);
    }

    public static WifiP2pDevice getPendingDevice(FtcDeviceListActivity activity) {
        return activity.mPendingDevice;
    }

    public static WifiP2pDevice setPendingDevice(FtcDeviceListActivity activity, WifiP2pDevice device) {
        activity.mPendingDevice = device;
        return device;
    }

    public static PreferenceGroup getMyDeviceGroup(FtcDeviceListActivity activity) {
        return activity.mMyDeviceGroup;
    }

    public static void callHandleDiscoveryChanged(FtcDeviceListActivity activity, Intent intent) {
        activity.handleDiscoveryChanged(intent);
    }

    public static Handler getHandler(FtcDeviceListActivity activity) {
        return activity.mHandler;
    }

    public static FtcServiceInterface getFtcService(FtcDeviceListActivity activity) {
        return activity.mFtcService;
    }

    public static FtcServiceInterface setFtcService(FtcDeviceListActivity activity, FtcServiceInterface service) {
        activity.mFtcService = service;
        return service;
    }

    public static void callAddDeviceByMessage(FtcDeviceListActivity activity, Message message) {
        activity.addDeviceByMessage(message);
    }

    public static boolean setServiceBound(FtcDeviceListActivity activity, boolean value) {
        activity.mServiceBound = value;
        return value;
    }

    public static DeviceChangedCallback getPeerCallback(FtcDeviceListActivity activity) {
        return activity.mPeerCallback;
    }

    public static void callClearAndSearchDevices(FtcDeviceListActivity activity) {
        activity.clearAndSearchDevices();
    }

    public static void callRemoveLayoutListener(FtcDeviceListActivity activity) {
        activity.removeLayoutListener();
    }

    public static ConfigStore getConfigStore(FtcDeviceListActivity activity) {
        return activity.mConfigStore;
    }

    public static void callHandleFirstUse(FtcDeviceListActivity activity, boolean value) {
        activity.handleFirstUse(value);
    }

    public static ScrollView getScrollView(FtcDeviceListActivity activity) {
        return activity.mScrollView;
    }

    public static int getLayoutCount(FtcDeviceListActivity activity) {
        return activity.mLayoutCount;
    }

    public static int setLayoutCount(FtcDeviceListActivity activity, int count) {
        activity.mLayoutCount = count;
        return count;
    }

    public static HwTextView getMessageView(FtcDeviceListActivity activity) {
        return activity.mMessageView;
    }

    public static void callAddShareFilePath(FtcDeviceListActivity activity) {
        activity.addShareFilePath();
    }

    public static void callRemoveDeviceByMessage(FtcDeviceListActivity activity, Message message) {
        activity.removeDeviceByMessage(message);
    }

    /**
     * A missing discoveryState extra counts as started, so only an explicit STOPPED does anything.
     * The first stop, while mIsNoMoreActions is true, restarts the search and clears the flag.
     * Every later stop just turns the menu back to search, which can also show the FAQ.
     */
    public final void handleDiscoveryChanged(Intent intent) {
        int discoveryState = IntentExtras.getIntExtra(intent, "discoveryState",
            WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED);
        AppLogger.info(TAG, "OnReceive WIFI_P2P_DISCOVERY_CHANGED_ACTION Search info=" + discoveryState);
        // when search p2p timeout or other services stop search,
        // we just show search faq.
        if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
            if (mIsNoMoreActions) {
                AppLogger.info(TAG, "start search p2p when stopped by other services");
                mIsNoMoreActions = false;
                startSearch();
            } else {
                AppLogger.info(TAG, "search p2p timeout or some other services stop search");
                updateSearchMenu(false);
            }
        }
    }

    /**
     * Stores the broadcast's peer list and marks peers as changed first. From then on,
     * getAllDevices and addDeviceIfMatching filter service devices by their P2P state. Peers are
     * requested only while not connected, and the answer comes back in onPeersAvailable.
     */
    public final void handlePeersChanged(Intent intent) {
        Parcelable parcelable = IntentExtras.getParcelableExtra(intent, "wifiP2pDeviceList");
        if (parcelable instanceof WifiP2pDeviceList) {
            setPeerList((WifiP2pDeviceList) parcelable);
        }
        setPeersChanged(true);
        AppLogger.info(TAG, "WIFI_P2P_PEERS_CHANGED_ACTION isWiFiDirectConnected ="
            + DeviceIdProvider.isWifiDirectConnected());
        // firstly check if WifiDirectConnected, then scan devices.
        if (!DeviceIdProvider.isWifiDirectConnected()) {
            AppLogger.info(TAG, "requestPeers");
            if (mWifiP2pManager != null && mChannel != null) {
                mWifiP2pManager.requestPeers(mChannel, this);
            }
        }
    }

    /**
     * Collects the URIs of an ACTION_SEND_MULTIPLE bundle. Returns true, which makes
     * readShareIntent fail, when there is no list or more than FILE_COUNT_MAX items. Otherwise it
     * adds each item that is a Uri and passes isLegalUri, drops the rest silently and returns
     * false, so the list may end up empty.
     */
    public final boolean doSendMultiple(Bundle bundle) {
        ArrayList<Parcelable> arrayList =
                BundleUtils.getParcelableArrayList(bundle, Intent.EXTRA_STREAM);
        if (arrayList == null) {
            AppLogger.error(TAG, "doSendMultiple arrayList is null");
            return true;
        } else if (arrayList.size() > FtcDeviceListActivity.FILE_COUNT_MAX) {
            AppLogger.error(TAG, "doSendMultiple size limit");
            return true;
        }
        for (Parcelable item : arrayList) {
            if (item instanceof Uri && WiFiDirectFtUtils.isLegalUri((Uri) item)) {
                mShareUriList.add((Uri) item);
            }
        }
        return false;
    }

    /**
     * Runs from onCreate after initServices when the share intent is usable. The P2P channel is
     * set up before the saved peer is restored and the list view is built, and the dialog
     * listeners are created last.
     */
    public final void initFromSavedState(Bundle savedInstanceState) {
        // init sharedpreferences.
        mPreferences = getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mWifiApChoice = mPreferences.getBoolean("getWifiApState", false);

        AppLogger.info(TAG, "User Last Open WiFi Reminder Choice is " + mWifiApChoice);

        // Without a WifiManager the method returns here, so no channel, list view or listeners are
        // created and mIsPaused keeps its initial true.
        if (mWifiManager == null) {
            AppLogger.error(TAG, "doSupportedNumber mWifiManager is null");
            return;
        }

        // The channel's callbacks run on the main looper. A null channel clears mWifiP2pManager,
        // so every later P2P call is skipped by its null guard.
        if (mWifiP2pManager != null) {
            mChannel = mWifiP2pManager.initialize(getApplicationContext(), getMainLooper(), null);
            if (mChannel == null) {
                AppLogger.error(TAG, "Failed to set up connection with wifi p2p service");
                mWifiP2pManager = null;
            }
        } else {
            AppLogger.error(TAG, "mWifiP2pManager is null !");
        }

        // A missing bundle, or a saved value of another type, only logs and leaves mWifiP2pPeer
        // unset.
        Parcelable savedDevice = BundleUtils.getParcelable(savedInstanceState, SAVE_PEERS);
        if (savedDevice instanceof WifiP2pDevice) {
            mWifiP2pPeer = new WifiP2pPeer(getApplicationContext(), (WifiP2pDevice) savedDevice);
        } else {
            AppLogger.error(TAG, "device not WifiP2pDevice");
        }

        createDeviceListView();
        initListeners();

        // Marks the activity as active, so connection broadcasts are acted on and resetPeers
        // clears the list.
        mIsPaused = false;
        mIsDestroyed = false;
    }

    /**
     * Handles a tap on the search item. When connected over Wi-Fi Direct, an empty list triggers a
     * service device search and a non-empty one asks whether to disconnect first. When not
     * connected, it toggles the P2P search, and the list is cleared only when a new search is
     * about to start.
     */
    public final void toggleSearchMenu() {
        if (DeviceIdProvider.isWifiDirectConnected()) {
            AppLogger.info(TAG, "PreferenceCount is " + mDeviceCategory.getPreferenceCount());
            if (mDeviceCategory.getPreferenceCount() == 0) {
                clearAndSearchDevices();
            } else {
                dismissDialogs();
                showDisconnectDialog();
            }
            // Keeps connection broadcasts and list clearing active after the user has acted.
            mIsPaused = false;
        } else {
            if (mDeviceCategory != null && !mIsWifiP2pSearching) {
                mDeviceCategory.removeAll();
            }

            if (mIsWifiP2pSearching) {
                AppLogger.info(TAG, "onMenuItemSelected WifiP2p search stop. ");
                stopPeerSearch();
            } else {
                AppLogger.info(TAG, "onMenuItemSelected WifiP2p Search start. ");
                startSearch();
            }
        }
    }

    /**
     * Handles a tap on a P2P peer that cannot take files yet. When another device is already
     * connected it only arms mIsFirstKnown, so the next device found receives the files, and
     * returns true, which onPreferenceTreeClick turns into false. Otherwise it starts the
     * connection and returns false.
     */
    public final boolean handlePeerClick(Preference preference) {
        // when user select the device to build connect
        if (preference instanceof WifiP2pPeer) {
            AppLogger.info(TAG, "onPreferenceTreeClick WiFiDirectFtNetwork.isWiFiDirectConnected() =  "
                + DeviceIdProvider.isWifiDirectConnected());

            if (DeviceIdProvider.isWifiDirectConnected()) {
                AppLogger.info(TAG, "onPreferenceTreeClick:"
                    + "selected device is not connected, other device is connected");
                mIsFirstKnown = true;
                mIsPaused = false;

                return true;
            }
            AppLogger.info(TAG, "onPreferenceTreeClick The selected device is not connected, try to connect first");
            mWifiP2pPeer = (WifiP2pPeer) preference;
            // Cancels the notifications with ids 101 and 203 before posting the connecting
            // notification under id 101.
            FileTransferNotifier.cancelNotification(101);
            FileTransferNotifier.cancelNotification(203);
            // The task is finished before the connect call, but the rest of this method still runs
            // to the end.
            finishAndRemoveTask();
            if (mIsExistImportRequest) {
                FileTransferNotifier.sendVcardTimeout();
            }

            FileTransferNotifier.displayConnectNotification(
                "101", 101,
                mWifiP2pPeer.getDevice().deviceName,
                R.string.notification_connecting_title);
            connectDevice(mWifiP2pPeer.getDevice());

            // Unless it is removed first, STOP_CANCEL_CONNECT arrives 180000 ms = 3 minutes later.
            mHandler.sendEmptyMessageDelayed(STOP_CANCEL_CONNECT, 180000L);
        }
        return false;
    }

    /**
     * Rebuilds the service devices from the FtcService list; being synchronized, concurrent
     * callers run one after another. Only an ArrayList result is used, and any other list type or
     * a RemoteException returns without changes.
     */
    public final synchronized void getAllDevices() {
        AppLogger.info(TAG, "getAllDevice()");
        // Reads the field once, so a concurrent change to mFtcService does not affect this pass.
        FtcServiceInterface ftcService = mFtcService;
        if (ftcService == null) {
            AppLogger.error(TAG, "getAllDevice() mFtcService is null.");
            return;
        }
        ArrayList<DeviceItemParcelable> deviceList;
        try {
            List<DeviceItemParcelable> list = ftcService.getDeviceList();
            if (list instanceof ArrayList) {
                deviceList = (ArrayList<DeviceItemParcelable>) list;
            } else {
                return;
            }
            AppLogger.info(TAG, "getAllDevice() Available ControlPoint size =" + deviceList.size() + " from UPNP ");
        } catch (RemoteException e) {
            AppLogger.error(TAG, "getAllDevice():Exception for RPC ");
            return;
        }
        Iterator<DeviceItemParcelable> iterator = deviceList.iterator();
        int addCount = 0;

        // Stops early once onDestroy has run, so no preferences are added to a torn-down screen.
        while (!mIsDestroyed && iterator.hasNext()) {
            // compare wifiDevices
            boolean isPeerConnected = false;
            DeviceItemParcelable item = iterator.next();
            String key = item.getDeviceId();

            // Skips names starting with WFDDEV and this device's own id; skipped items do not
            // count toward addCount.
            if (item.getDeviceName().startsWith("WFDDEV") || WiFiDirectFtUtils.isMySelfDevice(key)) {
                continue;
            }

            // Builds a WifiP2pDevice from the description with only name, type and CONNECTED
            // status; it carries no MAC address.
            WifiP2pDevice device = new WifiP2pDevice();
            device.deviceName = item.getDeviceName();

            device.primaryDeviceType = WiFiDirectFtUtils.getPrimaryDeviceType(item.getDeviceType());
            device.status = WifiP2pDevice.CONNECTED;

            // With a fresh peer list, looks for a P2P peer with the same name. A connected match
            // sets isPeerConnected; any other match removes the preference with this key. Only the
            // first name match is checked.
            if (isPeersChanged()) {
                WifiP2pDeviceList peerList = getPeerList();
                for (WifiP2pDevice d : peerList.getDeviceList()) {
                    if (d.deviceName.equals(device.deviceName)) {
                        if (d.status == WifiP2pDevice.CONNECTED) {
                            isPeerConnected = true;
                        } else {
                            if (removeDeviceByKey(key)) {
                                return;
                            }
                        }
                        break;
                    }
                }
            }

            WifiP2pPeer wifiP2pPeer;
            // Picks the position argument for the preference: none when the list has at most two
            // devices, 1 for the first added, 3 when addCount equals the size minus 2, and 2
            // otherwise. For 4 devices with no skips, addCount 0, 1 and 2 give 1, 2 and 3.
            if (deviceList.size() <= 2) {
                wifiP2pPeer = new WifiP2pPeer(this, device, false);
            } else if (addCount == 0) {
                wifiP2pPeer = new WifiP2pPeer(this, device, 1);
            } else if (addCount == deviceList.size() - 2) {
                wifiP2pPeer = new WifiP2pPeer(this, device, 3);
            } else {
                wifiP2pPeer = new WifiP2pPeer(this, device, 2);
            }
            // addCount grows before the duplicate check, so a duplicate still shifts the position
            // of later devices.
            ++addCount;
            wifiP2pPeer.setKey(key);
            // A stored id differing in one character, or the same name, means the device is
            // already listed.
            if (hasWifiDevice(key, item.getDeviceName())) {
                continue;
            }
            AppLogger.info(TAG, "getAllDevice isWiFiDirectConnected = " + DeviceIdProvider.isWifiDirectConnected());
            // when disconnected, if it has same host ip address add this device
            addDeviceIfMatching(item, device, isPeerConnected, wifiP2pPeer);
        }
    }

    /**
     * Each call starts a new thread for the runnable; mWorkerThread keeps only the latest one.
     */
    public final void startWorkerThread() {
        mWorkerThread = new Thread(new StartWorkerRunnable(this));
        mWorkerThread.start();
    }

    /**
     * Reads the launch intent into mShareUriList or mShareFilePathList and returns the value that
     * becomes mIsSupportedNumber. It returns false only for a missing intent, missing extras or a
     * rejected multiple share. Unknown actions and failed single shares still return true.
     */
    public final boolean readShareIntent() {
        AppLogger.info(TAG, "getFilePathList()");

        if (getIntent() == null) {
            AppLogger.error(TAG, "getFilePathList() getIntent is null.");
            return false;
        }
        Bundle localBundle = getIntent().getExtras();
        if (localBundle == null) {
            AppLogger.error(TAG, "getFilePathList(): localBundle is null");
            return false;
        }

        // Clears earlier URIs so that a second intent from onNewIntent does not mix with the
        // first; mShareFilePathList is cleared only for import requests.
        mShareUriList.clear();

        String action = IntentExtras.getAction(getIntent());
        AppLogger.infoDetail(TAG, "getFilePathList action:", action);

        // ACTION_SEND prefers EXTRA_STREAM. If that is absent, EXTRA_TEXT is written to an HTML
        // file and its file URI is used. A URI failing isLegalUri is not added.
        if (Intent.ACTION_SEND.equals(action)) {
            try {
                Uri shareFileUri = (Uri) localBundle.getParcelable(Intent.EXTRA_STREAM);
                if (shareFileUri == null) {
                    CharSequence shareContent = BundleUtils.getCharSequence(localBundle, Intent.EXTRA_TEXT);
                    if (shareContent != null) {
                        shareFileUri = createShareFile(this, shareContent);
                    }
                }
                if (WiFiDirectFtUtils.isLegalUri(shareFileUri)) {
                    mShareUriList.add(shareFileUri);
                }
            } catch (BadParcelableException bpe) {
                AppLogger.errorDetail(TAG, "getFilePathList bundle get data failed:", bpe.getMessage());
            } catch (Exception e) {
                AppLogger.errorDetail(TAG, STR_EXCEPTION1, e.getMessage());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // doSendMultiple returns true for a missing list or more than FILE_COUNT_MAX items.
            if (doSendMultiple(localBundle)) {
                return false;
            }
        } else if (Intent.ACTION_MAIN.equals(action)) {
            // receive import request
            mIsExistImportRequest = true;
            // An ACTION_MAIN intent carries an import request. The value under wifiImportRequest
            // becomes the single entry ImportRequest:value and replaces any earlier entries.
            String filePath = BundleUtils.getString(localBundle, "wifiImportRequest");

            // the file is not sent, this only records that there is an import request.
            AppLogger.info(TAG, "getFilePathList ACTION_MAIN mShareFilePathList.clear() ");
            mShareFilePathList.clear();
            StringBuilder pathAndDescribe = new StringBuilder(MAX_PATH_NAME_LENGTH)
                    .append("ImportRequest")
                    .append(FtcDeviceListActivity.COLON)
                    .append(filePath);

            mShareFilePathList.add(pathAndDescribe.toString());
        } else {
            AppLogger.error(TAG, "getFilePathList action is not enable");
        }

        return true;
    }

    public final int findUrlIndex(String displayUrl, int urlIndex) {
        String status;
        if (displayUrl.contains("http://")) {
            urlIndex = displayUrl.lastIndexOf("http://");
            status = "uri contains http://";
        } else if (displayUrl.contains("https://")) {
            urlIndex = displayUrl.lastIndexOf("https://");
            status = "uri contains https://";
        } else {
            status = "uri do not contains http:// or https://";
        }
        AppLogger.info(TAG, status);
        if (urlIndex == INIT_VALUE) {
            return INIT_VALUE;
        }
        return urlIndex;
    }

    public final WifiP2pDeviceList getPeerList() {
        return mPeerList;
    }

    /**
     * Color lookup against the current theme, used for the span color in the announcement.
     */
    public final int getColorValue(int color) {
        return getResources().getColor(color, getTheme());
    }

    /**
     * Builds the body of the Wi-Fi switch dialog: a checkbox that starts unchecked and reports
     * changes to WifiSwitchCheckedListener, plus the confirmation text.
     */
    public final View createWifiSwitchView() {
        View view = View.inflate(this, R.layout.checkbox, null);
        HwCheckBox checkBox = (HwCheckBox) view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new WifiSwitchCheckedListener(this));
        checkBox.setChecked(false);
        ((HwTextView) view.findViewById(R.id.content_Message))
                .setText(getString(R.string.wifi_switch_confirm_dialog_content));
        return view;
    }

    /**
     * Full refresh, run on each resume once the announcement is allowed and from handleFirstUse on
     * first use. mIsFtcServiceRunning is refreshed before checkWifiP2pState and bindFtcService,
     * which both read it. An unusable share intent finishes the activity before receivers are
     * registered or a search starts.
     */
    public final void onResumeCheck() {
        checkWifiState();
        dealWithWifiAp();

        // Shows the progress dialog again if one was created earlier.
        if (mProgressDialog != null) {
            WiFiDirectFtUtils.showDialogSafely(this, DIALOG_PROGRESS);
        }

        // if ftc service is running
        mIsFtcServiceRunning =
            WiFiDirectFtUtils.isServiceRunning(AppContextHolder.getContext(),
            "com.hihonor.android.wfdft.ftc.FtcService");
        if (!mIsSupportedNumber) {
            AppLogger.info(TAG, "onResume mIsSupportedNumber is false ");
            finish();
            return;
        }

        checkWifiP2pState();
        bindFtcService();
        // The flag prevents a second registration on later resumes; onDestroy unregisters.
        if (!mIsReceiverRegister) {
            registerP2pReceivers();
            mIsReceiverRegister = true;
        }

        // listen for wifi ap state changes
        if (!mIsWifiApReceiverRegister) {
            registerWifiApReceiver();
            mIsWifiApReceiverRegister = true;
        }

        // Each resume starts from an empty list. When connected, devices come from the service;
        // otherwise they come from a P2P search.
        clearPeerList();
        if (DeviceIdProvider.isWifiDirectConnected()) {
            AppLogger.info(TAG, "p2p is connected search controlPoint.");
            clearAndSearchDevices();
        } else {
            AppLogger.info(TAG, "p2p is not connected search p2p device");
            startSearch();
        }

        // If Wi-Fi is off at this point, handleWifiDisabled shows the switch dialog or, with the
        // saved choice, acts at once.
        if (null != mWifiManager) {
            if (!mWifiManager.isWifiEnabled()) {
                handleWifiDisabled(mWifiApChoice);
            }
        } else {
            AppLogger.error(TAG, "onResume mWifiManager is null.");
        }
    }

    /**
     * Reacts to a P2P state broadcast after mIsWifiP2pEnabled has been set. When enabled, it
     * rebuilds the menu and asks for the current peers; when disabled, it marks the search as
     * stopped.
     */
    public final void handleP2pStateChanged() {
        AppLogger.info(TAG, "handleP2pStateChanged mIsWifiP2pEnabled =" + mIsWifiP2pEnabled);

        if (mIsWifiP2pEnabled) {
            invalidateOptionsMenu();
            if (mWifiP2pManager != null && mChannel != null) {
                mWifiP2pManager.requestPeers(mChannel, this);
            }
        } else {
            updateSearchMenu(false);
        }
    }

    /**
     * Duplicate check against mDiscoveredPeers. It compares ids character by character over the
     * shorter length: key abc1 against stored abc2 differs once and returns true, while abc1
     * against abd2 differs twice, so only the names decide. A null key or name returns false.
     */
    public final boolean hasWifiDevice(String key, String name) {
        if (key == null || name == null) {
            AppLogger.error(TAG, "hasWifiDevice udn or name is null");
            return false;
        }
        char[] arrayKey = key.toCharArray();

        if (mDiscoveredPeers.size() == 0) {
            return false;
        }
        for (Map.Entry<WifiP2pPeer, DeviceItemParcelable> entry : mDiscoveredPeers.entrySet()) {
            int diffEntry = 0;
            char[] arrayUdn = entry.getValue().getDeviceId().toCharArray();
            for (int i = 0; i < arrayKey.length && i < arrayUdn.length; i++) {
                if (arrayKey[i] != arrayUdn[i]) {
                    diffEntry += 1;
                }
            }
            // keys that differ in only one character indicate the same device
            if (diffEntry == 1 || name.equals(entry.getValue().getDeviceName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs in onCreate before initFromSavedState. Reading the share intent here sets
     * mIsSupportedNumber, which decides whether onCreate continues or finishes. Each system
     * service is stored only if it has the expected type; otherwise its field stays null.
     */
    public final void initServices() {
        mApkName = AppContextHolder.getContext().getString(R.string.apk_name);
        mIsSupportedNumber = readShareIntent();

        // mMenuKeyword starts as the search title; onMenuItemSelected toggles only when the item's
        // title equals it.
        mMenuKeyword = AppContextHolder.getContext().getString(R.string.wifi_p2p_menu_search_p);

        Object wifiManagerData = getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManagerData instanceof WifiManager) {
            mWifiManager = (WifiManager) wifiManagerData;
        } else {
            AppLogger.error(TAG, "initData data is not WifiManager");
        }

        Object wifiP2pManagerData = getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        if (wifiP2pManagerData instanceof WifiP2pManager) {
            mWifiP2pManager = (WifiP2pManager) wifiP2pManagerData;
        } else {
            AppLogger.error(TAG, "initData data is not WifiP2pManager");
        }

        Object connectivityManagerData = getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManagerData instanceof ConnectivityManager) {
            mConnectivityManager = (ConnectivityManager) connectivityManagerData;
        } else {
            AppLogger.error(TAG, "initData data is not ConnectivityManager");
        }
    }

    /**
     * Prepares the window before super.onCreate: cutout use, drawn system bars with a fullscreen
     * stable layout, bar colors, theme, title, search description and back callback. The themed
     * style is applied only if its resource name resolves to a non-zero id.
     */
    public final void setupWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(attributes);
        layoutParamsEx.setDisplaySideMode(1);
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attributes);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        WiFiDirectFtUtils.setNavigationBarIconColor(this);

        // Set the color of the bottom navigation bar.
        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_color_bg));
        // Set the color of the top status bar.
        getWindow().setStatusBarColor(getResources().getColor(R.color.navigation_color_bg));

        new WindowConfigHelper(this).apply(1);

        int titleStyle = getResources().getIdentifier(
            "androidhnext:style/Theme.Magic", null, null);
        if (titleStyle != 0) {
            setTheme(titleStyle);
        }
        // config toolbar title
        setTitle(getString(R.string.device_list_title));
        AccessibilityHelper.setSearchDescription(getString(R.string.wifi_p2p_menu_search_p));

        // add back listener
        registerBackCallback();
        Drawable colorDrawable = getDrawable(R.color.navigation_color_bg);
        getWindow().setBackgroundDrawable(colorDrawable);
        AnnouncementSettings.setNoDeviceFaqShown(false);
    }

    // If TEXT Share, uri is webView
    public final boolean isShareableUri(Uri uri) {
        // True when the path maps to a non-empty shareable path, or when the URI ends with the
        // file URI of either HTML file in getFilesDir, the files that createShareFile writes.
        boolean isShareAbleUri = (!TextUtils.isEmpty(WiFiDirectFtUtils.getShareablePath(uri.getPath())))
                || uri.toString().endsWith(Uri.fromFile(new File(getFilesDir(), SHARE_CONTENT_SHARE_HTML_FILE_NAME)).toString())
                || uri.toString().endsWith(Uri.fromFile(new File(getFilesDir(), WEB_PAGE_SHARE_HTML_FILE_NAME)).toString());
        return isShareAbleUri;
    }

    public final boolean isPeersChanged() {
        return mPeersChanged;
    }

    /**
     * Reads the repeater flag from global settings through the application context.
     */
    public final boolean isWifiRepeaterOn() {
        return Settings.Global.getInt(AppContextHolder.getContext().getContentResolver(),
            WIFI_REPEATER_ONE, 0) == 1;
    }

    /**
     * Only on API 33 and later; onDestroy unregisters the same callback on those versions.
     */
    public final void registerBackCallback() {
        // add back listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mBackInvokedCallback = new DeviceListBackCallback(this);
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, mBackInvokedCallback);
        }
    }

    /**
     * Handles Wi-Fi being off. With isWifiDialogShow true, a running soft AP is stopped through
     * reflective hidden APIs; then the user is sent to the WLAN settings if Wi-Fi is still off, or
     * else a peer search starts. Either way, P2P is marked enabled and files are queued. With
     * false, the switch dialog is shown once.
     */
    public final void handleWifiDisabled(boolean isWifiDialogShow) {
        if (isWifiDialogShow) {
            // The value -1 remains when the reflective call fails or returns no Integer, and
            // tethering is then left alone.
            int wifiApState = -1;
            try {
                Method method = WifiManager.class.getMethod("getWifiApState");
                Object result = method.invoke(mWifiManager);
                if (result instanceof Integer) {
                    wifiApState = (Integer) result;
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                AppLogger.error(TAG, "onWiFiDisableOperation getWifiApState");
            }

            if (wifiApState == WIFI_AP_STATE_ENABLING || wifiApState == WIFI_AP_STATE_ENABLED) {
                try {
                    Method stopTetheringMethod = ConnectivityManager.class
                        .getMethod("stopTethering", int.class);
                    // tethering type 0 is Wi-Fi tethering
                    stopTetheringMethod.invoke(mConnectivityManager, 0);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    AppLogger.error(TAG, "onWiFiDisableOperation stopTethering");
                }
            }
            if (!mWifiManager.isWifiEnabled()) {
                EventTracker.trackEvent(TAG, "\u5f00\u542fWLAN", "onWiFiDisableOperation");
                WiFiDirectFtUtils.goToSettingWlan(this);
            } else {
                startSearch();
            }
            mIsWifiP2pEnabled = true;
            checkWifiAndAddFile();
        } else {
            AppLogger.info(TAG, "show confirm dialog !");
            if (!mWifiSwitchUIShow) {
                WiFiDirectFtUtils.showDialogSafely(this, DIALOG_WIFI_SWITCH);
                mWifiSwitchUIShow = true;
            }
        }
    }

    /**
     * Continues after a permission result. Contacts shares skip the CHECK_WIFI_AND_ADD_FILE
     * message, and every share starts the file-add thread.
     */
    public final void startAddFile() {
        if (mIsShareContacts) {
            AppLogger.info(TAG, "ListActivity onRequestPermissionsResult startAddFile");
        } else {
            Message message = mHandler.obtainMessage(CHECK_WIFI_AND_ADD_FILE);
            mHandler.sendMessageDelayed(message, 0L);
        }
        startFileAddThread();
    }

    /**
     * Does nothing once mShareFilePathList has an entry. Missing permissions trigger a request
     * whose result later leads to startAddFile; otherwise the check message is posted and the add
     * thread starts.
     */
    public final void checkWifiAndAddFile() {
        if (mShareFilePathList.size() < 1) {
            AppLogger.info(TAG, "open wifi and startAddFile !");
            Message message = mHandler.obtainMessage(CHECK_WIFI_AND_ADD_FILE);
            String strVersion = Build.VERSION.CODENAME;
            AppLogger.info(TAG, "Build.VERSION.CODENAME = " + strVersion);
            ArrayList<String> requestArray =
                PermissionUtils.checkNeededFilePermissions(this, mIsShareContacts);
            if (requestArray.size() > 0) {
                PermissionUtils.checkAndRequestMorePermissions(this, requestArray);
            } else {
                mHandler.sendMessage(message);
                AppLogger.info(TAG, "Had WRITE_EXTERNAL_STORAGE permissions, startAddFile()");
                startFileAddThread();
            }
        }
    }

    /**
     * Registered as exported so that the system's soft-AP broadcast reaches it; skipped for an
     * unusable share intent.
     */
    public final void registerWifiApReceiver() {
        if (!mIsSupportedNumber) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(mWifiApStateReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Handles a device announced by the service. Only a device other than this one, whose IP
     * starts with the host prefix while connected, is shown. It then replaces the whole list and
     * both maps, so the list shows just this device.
     */
    public final void addDeviceByMessage(Message msg) {
        AppLogger.info(TAG, "addDeviceByMessage item is null.");
        DeviceItemParcelable item = null;
        if (msg.obj instanceof DeviceItemParcelable) {
            item = (DeviceItemParcelable) msg.obj;
        }
        if (item == null) {
            AppLogger.error(TAG, "addDeviceByMessage item is null.");
            return;
        }

        AppLogger.info(TAG, "mHandler ADD_DEVICE" + "item.getFriendlyName=" + item.getDeviceName());

        if (!WiFiDirectFtUtils.isMySelfDevice(item.getDeviceId()) && !item.getDeviceName().startsWith("WFDDEV")) {
            // A null prefix or null IP drops the device.
            String head = DeviceIdProvider.getHostAddressPrefix();
            String deviceIp = item.getIpAddress();
            if (head == null || deviceIp == null) {
                AppLogger.error(TAG, "addDeviceByMessage head or deviceIp is null.");
                return;
            }
            if (DeviceIdProvider.isWifiDirectConnected() && deviceIp.startsWith(head)) {
                mDeviceCategory.removeAll();
                mPeerItems.clear();
                mDiscoveredPeers.clear();
                addPeerIfNew(item);
            }
        } else {
            AppLogger.error(TAG, "addDeviceByMessage it is MyselfDevice.");
        }
    }

    /**
     * No toast for an import request, while the soft AP is on, or while the Wi-Fi switch dialog is
     * showing.
     */
    public final void showOnlySupportToast() {
        if (mIsExistImportRequest) {
            return;
        }
        String toastText = getString(R.string.only_support_honor_device_Toast);
        if (mWifiManager != null && WifiManagerEx.isWifiApEnabled(mWifiManager)) {
            toastText = null;
        }
        Dialog dialog = mWifiSwitchDialog;
        boolean isSwitchDialogShowing = dialog != null && dialog.isShowing();
        if (!isSwitchDialogShowing && toastText != null) {
            Toast.makeText(AppContextHolder.getContext(), toastText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a footer view to the list only when navigation padding is needed; it does nothing
     * before the list exists.
     */
    public final void addFooterView() {
        if (mListView == null) {
            return;
        }
        if (AnnouncementSettings.needsNavigationPadding(this)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View footerView = inflater.inflate(R.layout.list_foot_view_layout, null);
            mListView.addFooterView(footerView);
        }
    }

    /**
     * Removes the preference whose key is the device id. The maps are keyed by the preference
     * object, so that same object removes its entries. An unknown id only logs.
     */
    public final void removeDeviceByMessage(Message msg) {
        Object item = msg.obj;
        if (item instanceof DeviceItemParcelable) {
            String key = ((DeviceItemParcelable) item).getDeviceId();
            Preference rmPreference = mDeviceCategory.findPreference(key);
            AppLogger.info(TAG, "removeDeviceByMessage remove"
                + rmPreference);
            if (rmPreference == null) {
                AppLogger.error(TAG, "removeDeviceByMessage rmPreference is null.");
                return;
            }
            mDeviceCategory.removePreference(rmPreference);
            mPeerItems.remove(rmPreference);
            mDiscoveredPeers.remove(rmPreference);
        }
    }

    /**
     * Registers mP2pReceiver twice, for all users. The START_FTC_SERVICE action is accepted only
     * from senders holding the access permission, and the standard P2P actions need no permission.
     * A failure of either call is only logged.
     */
    public final void registerP2pReceivers() {
        if (!mIsSupportedNumber) {
            return;
        }

        AnnouncementSettings.setReceiverRegistered(true);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.wifidirect.action.START_FTC_SERVICE");
        try {
            ContextEx.registerReceiverAsUser(this, mP2pReceiver,
                    UserHandleEx.ALL,
                    filter, "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null,
                    Context.RECEIVER_EXPORTED);
            ContextEx.registerReceiverAsUser(this, mP2pReceiver,
                    UserHandleEx.ALL,
                    mFilter, null, null, Context.RECEIVER_EXPORTED);
        } catch (IllegalStateException | NoExtAPIException e) {
            AppLogger.error(TAG, "addIntentFilter registerReceiverAsUser error.");
        }
    }

    /**
     * Stops observing layouts of the announcement scroll view and resets the layout count;
     * mScrollView must already exist.
     */
    public final void removeLayoutListener() {
        mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mLayoutCount = 0;
    }

    /**
     * Shows a service device and records it in both maps, which makes it sendable on click. With
     * mIsFirstKnown set and a description present, files go to it at once and the task ends.
     */
    public final void addDevicePreference(WifiP2pPeer autoNameDevice, DeviceItemParcelable parcelItem) {
        mDeviceCategory.addPreference(autoNameDevice);
        mPeerItems.put(autoNameDevice, parcelItem);
        mDiscoveredPeers.put(autoNameDevice, parcelItem);

        if (mIsFirstKnown && (parcelItem != null)) {
            sendFile(parcelItem);

            finishAndRemoveTask();
        }
    }

    /**
     * Continues once the announcement is accepted. Missing permissions trigger a request and stop
     * here, and the result resumes in onRequestPermissionsResult. With isFirstUse true the resume
     * checks run here too, since onResume skips them until the announcement is allowed. Then files
     * are queued if Wi-Fi is on; otherwise the Wi-Fi-off handling runs.
     */
    public final void handleFirstUse(boolean isFirstUse) {
        AppLogger.info(TAG, "onCreate() mIsSupportedNumber = " + mIsSupportedNumber
            + " firstUse:" + isFirstUse);
        ArrayList<String> requestArray =
            PermissionUtils.checkNeededFilePermissions(this, mIsShareContacts);
        if (requestArray.size() > 0) {
            PermissionUtils.checkAndRequestMorePermissions(this, requestArray);
            return;
        }

        if (isFirstUse) {
            onResumeCheck();
        }
        // if wifi is disabled, show the wifi enable UI
        if (mWifiManager.isWifiEnabled()) {
            AppLogger.info(TAG, "Wifi is enabled startAddFile");
            Message message = mHandler.obtainMessage(CHECK_WIFI_AND_ADD_FILE);
            mHandler.sendMessageDelayed(message, 0L);
            startFileAddThread();
        } else {
            handleWifiDisabled(mWifiApChoice);
        }
    }

    public final void addShareFilePath() {
        WiFiDirectFtUtils.setEnabled(false);
        AppLogger.info(TAG, "addShareFilePath Uri size is :" + mShareUriList.size());

        // An empty URI list leaves mShareFilePathList unchanged.
        if (mShareUriList.size() < 1) {
            AppLogger.error(TAG, "addShareFilePath uriList is null.");
            return;
        }
        // Add all the chosen files.
        for (Uri uri : mShareUriList) {
            mCurrentUri = uri;
            if (null == uri || null == uri.getScheme()) {
                AppLogger.error(TAG, "addShareFilePath uri or scheme is null.");
                continue;
            }

            EventTracker.trackEvent(TAG, uri.toString(), "addShareFilePath");

            String scheme = uri.getScheme();
            AppLogger.info(TAG, "addShareFilePath Uri scheme is " + scheme);
            if (PROTOCOL_CONTENT.equals(scheme)) {
                addContentUri(uri, uri.toString().contains("com.hihonor.internal.app.fileprovider"));
            } else if (PROTOCOL_FILE.equals(scheme) && isShareableUri(uri)) {
                String filePathName = uri.getPath();
                StringBuilder pathAndDescribe = new StringBuilder(MAX_PATH_NAME_LENGTH)
                        .append(NORMAL_SHARE)
                        .append(FtcDeviceListActivity.COLON)
                        .append(filePathName);
                mShareFilePathList.add(pathAndDescribe.toString());
            } else {
                AppLogger.error(TAG, "scheme is not enable");
            }
        }

        AppLogger.info(TAG, "addShareFilePath finished FilePathList.");
    }

    /**
     * Asks the service to search, then posts STOP_DEVICE_SEARCH with no delay. A RemoteException
     * from the search skips the message.
     */
    public final void searchDevice() {
        AppLogger.info(TAG, "searchDevice");
        try {
            if (mFtcService != null) {
                AppLogger.info(TAG, "searchDevice start");
                mFtcService.searchDevice();
                Message message = mHandler.obtainMessage(STOP_DEVICE_SEARCH);
                mHandler.sendMessage(message);
            } else {
                AppLogger.error(TAG, "searchDevice mFtcService is null.");
            }
        } catch (RemoteException e) {
            AppLogger.error(TAG, "searchDevice failed");
        }
    }

    /**
     * Adds a service device only while connected, and only if its IP starts with the host prefix;
     * for example, prefix 10.0.0. matches 10.0.0.7. After a PEERS_CHANGED broadcast, only devices
     * whose P2P peer is connected are added. Before any broadcast, every matching device is added
     * and its name is kept for the disconnect dialog.
     */
    public final void addDeviceIfMatching(DeviceItemParcelable parcelItem, WifiP2pDevice device,
        boolean isPeerConnected, WifiP2pPeer wifiP2pPeer) {
        if (!DeviceIdProvider.isWifiDirectConnected()) {
            AppLogger.error(TAG, "WiFiDirect is not Connected");
            return;
        }

        String head = DeviceIdProvider.getHostAddressPrefix();
        if (head != null && parcelItem.getIpAddress().startsWith(head)) {
            AppLogger.info(TAG, "getAllDevice mIsWifiP2pPeersChangedAction " + isPeersChanged());
            AppLogger.info(TAG, "getAllDevice isPeerConnected " + isPeerConnected);
            if (isPeersChanged()) {
                if (isPeerConnected) {
                    addDevicePreference(wifiP2pPeer, parcelItem);
                }
            } else {
                addDevicePreference(wifiP2pPeer, parcelItem);

                mConnectedDeviceName = device.deviceName;
                AppLogger.info(TAG, "Add logical device " + device.deviceName);
            }
        }
    }

    /**
     * Records the target, writes a log line when file logging is enabled, and starts a thread
     * named Session Request Manager, so the call returns without waiting for the transfer.
     */
    public final void sendFile(DeviceItemParcelable item) {
        AppLogger.info(TAG, "sendFile: Try to send files to: " + item.getDeviceName());
        mSendingItem = item;

        if (AppLogger.isFileLogEnabled()) {
            Context context = getApplicationContext();
            String fileName = AppLogger.getLogFileName(context);
            AppLogger.writeLog(AppLogger.getLogDirectory(context, fileName), fileName,
                "FtcDeviceListActivity sendFile", "others send data by wifiDirect");
        }

        Thread sessionRequestThread = new SessionRequestThread(this);
        sessionRequestThread.setName("Session Request Manager");
        sessionRequestThread.start();

        DialogReporter.report(this, 4);
    }

    /**
     * Binds to FtcService as the current user through reflection, but only when connected and the
     * service is running. The calling thread, the main thread when reached from onResume, then
     * sleeps 500 ms to leave time for the connection callback. mServiceBound is not set here.
     */
    public final void bindFtcService() {
        if (DeviceIdProvider.isWifiDirectConnected() && mIsFtcServiceRunning) {
            AppLogger.info(TAG, "bindFtcService() START_FTC_SERVICE Bind FTC Service.");
            ComponentName comp = new ComponentName(getPackageName(), FtcService.class.getName());
            Intent intent = new Intent().setComponent(comp);
            try {
                Method method = Context.class.getMethod("bindServiceAsUser", Intent.class, ServiceConnection.class,
                        int.class, UserHandle.class);
                method.invoke(this, intent, mFtcServiceConnection, Context.BIND_AUTO_CREATE,
                        android.os.Process.myUserHandle());
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                AppLogger.error(TAG, "bindFtcService bindServiceAsUser");
            }

            try {
                AppLogger.info(TAG, "bindFtcService Bind FTC Service, wait bindFtcService callback.");
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                AppLogger.error(TAG, "sleep failed");
            } catch (Exception e) {
                AppLogger.error(TAG, "wait bindFtcService failed");
            }
        } else {
            AppLogger.warn(TAG, "bindFtcService mIsSupportedNumber is true, but wifiDirect is not connected.");
        }
    }

    /**
     * Tablets get their own toolbar color; every other characteristic value, including none, gets
     * the default.
     */
    public final void applyToolbarBackground() {
        String type = SystemPropertiesEx.get("ro.build.characteristics");
        if (MINCHARACTERISTIC.equals(type)) {
            mToolbarContainer.setBackgroundColor(getResources().getColor(R.color.navigation_tablet_color_bg));
        } else {
            mToolbarContainer.setBackgroundColor(getResources().getColor(R.color.navigation_color_bg));
        }
    }

    /**
     * Cancels a pending P2P connect. It restarts the service search if a service is bound, clears
     * the list and maps, then asks the framework to cancel. Without a manager and channel nothing
     * happens, not even the clearing.
     */
    public final void cancelConnect() {
        if (mWifiP2pManager != null && mChannel != null) {
            if (mFtcService != null) {
                searchDevice();
            }
            mIsPaused = false;
            mDeviceCategory.removeAll();
            mPeerItems.clear();
            mDiscoveredPeers.clear();
            ChannelActionListener listener = new ChannelActionListener("cancelConnect");
            mWifiP2pManager.cancelConnect(mChannel, listener);
        }
    }

    public final void setPeersChanged(boolean isChanged) {
        mPeersChanged = isChanged;
    }

    /**
     * Posts the scroll to the view's queue so it runs after pending layout, and only while the
     * announcement dialog is showing.
     */
    public final void scrollAnnouncementToTop() {
        if (mScrollView == null || mMessageView == null || mAnnouncementDialog == null) {
            AppLogger.warn(TAG, "view is null");
            return;
        }
        if (!mAnnouncementDialog.isShowing()) {
            AppLogger.warn(TAG, "is show not");
            return;
        }

        mScrollView.post(new ScrollRunnable(this));
    }

    public final void setPeerList(WifiP2pDeviceList peerList) {
        mPeerList = peerList;
    }

    /**
     * PreferenceActivity calls this before loading a fragment named in the intent; returning false
     * rejects every name.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return false;
    }

    /**
     * Reads isAllowAnnouncement from the config_info store; until it is set, the announcement
     * dialog shows and onResume does nothing. The store is created only here, so onResume relies
     * on onCreate having reached this call.
     */
    public final void checkAnnouncementPermission() {
        mConfigStore = new ConfigStore(this, "config_info");
        if (!mConfigStore.getBoolean("isAllowAnnouncement")) {
            showAnnouncementDialog();
        } else {
            AppLogger.info(TAG, "user has allowed announcemenet");
            handleFirstUse(false);
        }
    }

    /**
     * Adds a device only if no preference has its id and hasWifiDevice finds no near-match. The
     * preference gets the device id as its key, so removeDeviceByMessage can find it later.
     */
    public final void addPeerIfNew(DeviceItemParcelable item) {
        if (mDeviceCategory.findPreference(item.getDeviceId()) == null
            && !hasWifiDevice(item.getDeviceId(), item.getDeviceName())) {
            WifiP2pDevice device = new WifiP2pDevice();
            device.deviceName = item.getDeviceName();
            device.primaryDeviceType = WiFiDirectFtUtils.getPrimaryDeviceType(item.getDeviceType());
            device.status = WifiP2pDevice.CONNECTED;
            WifiP2pPeer peer = new WifiP2pPeer(this, device);
            peer.setKey(item.getDeviceId());
            addDevicePreference(peer, item);
        }
    }

    /**
     * Acts when the connection flag and the service disagree: connected without a running service,
     * or a running service without a connection. In either case the group is removed, a P2P search
     * starts and the flag is cleared; when the two agree, nothing happens.
     */
    public final void checkWifiP2pState() {
        AppLogger.info(TAG, "checkWifiP2pStateAndFtcServiceException isWiFiDirectConnected= "
            + DeviceIdProvider.isWifiDirectConnected());
        AppLogger.info(TAG, "checkWifiP2pStateAndFtcServiceException mIsFtcServiceRunning = "
            + mIsFtcServiceRunning);

        if (DeviceIdProvider.isWifiDirectConnected() && !mIsFtcServiceRunning
            || !DeviceIdProvider.isWifiDirectConnected() && mIsFtcServiceRunning) {
            AppLogger.info(TAG, "checkWifiP2pStateAndFtcServiceException() disconnectWiFiP2pConnect.");
            removeGroup();
            startSearch();
            DeviceIdProvider.setWifiDirectConnected(false);
        }
    }

    /**
     * Fallback for a content row without a _data column. A contact URI whose path starts with
     * /share uses the rest of the path. Any other URI is copied to a temp file under displayName,
     * and colons in the name become dots before renaming, so a:b.vcf becomes a.b.vcf. With no
     * name, nothing is added.
     */
    public final void addShareFileFromUri(Uri uri, boolean isContact, String displayName) {
        String path = uri.getPath();
        if (path == null) {
            AppLogger.error(TAG, "setShareFilePathLise path is null");
            return;
        }
        boolean isPrefixContent = path.startsWith("/share");
        if (isContact && isPrefixContent) {
            String sharePath = uri.getPath();
            // strip the "/share" prefix
            if (TextUtils.isEmpty(sharePath) || sharePath.length() < 6) {
                return;
            }
            // For /share/x.vcf the substring from index 6 is /x.vcf.
            String filePathName = WiFiDirectFtUtils.getShareablePath(sharePath.substring(6));
            StringBuilder pathAndDescribe = new StringBuilder(MAX_PATH_NAME_LENGTH)
                    .append(NORMAL_SHARE)
                    .append(FtcDeviceListActivity.COLON)
                    .append(filePathName);
            mShareFilePathList.add(pathAndDescribe.toString());
        } else if (displayName != null) {
            String filePathName = WiFiDirectFtUtils.copyAttachmentToTemp(this, uri, displayName);
            filePathName = WiFiDirectFtUtils.getShareablePath(filePathName);

            if (displayName.contains(":")) {
                String newDisplayName = displayName.replaceAll(":", ".");
                filePathName = WiFiDirectFtUtils.renameFile(filePathName, newDisplayName);
            }
            StringBuilder pathAndDescribe = new StringBuilder(MAX_PATH_NAME_LENGTH)
                    .append(NORMAL_SHARE)
                    .append(FtcDeviceListActivity.COLON)
                    .append(filePathName);
            mShareFilePathList.add(pathAndDescribe.toString());
        } else {
            AppLogger.error(TAG, "setShareFilePathLise newFileName is null");
        }
    }

    /**
     * The null checks let this run before the list view exists.
     */
    public final void clearPeerList() {
        if (mDeviceCategory != null) {
            mDeviceCategory.removeAll();
        }
        if (mDiscoveredPeers != null) {
            mDiscoveredPeers.clear();
        }
        if (mPeerItems != null) {
            mPeerItems.clear();
        }
    }

    /**
     * add private flag for this window.
     */
    public final void addPrivateWindowFlag() {
        // Wraps the window attributes to add a private flag; the flag value is passed on as given.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx =
            new WindowManagerEx.LayoutParamsEx(attributes);
        layoutParamsEx.addPrivateFlags(524288);
    }

    /**
     * Clears the completion flag and asks the service for devices; without a bound service,
     * nothing is searched.
     */
    public final void clearAndSearchDevices() {
        mIsSearchComplete = false;
        if (mFtcService != null) {
            searchDevice();
        } else {
            AppLogger.error(TAG, "clearAndSearchDevice mFtcService is null.");
        }
    }

    /**
     * Builds the non-cancelable announcement dialog. The text from R.string.internet is inserted
     * into the announcement, and that range gets a bold, caption-size span in the primary text
     * color. The layout listener is added before show, so the first layouts of the scroll view are
     * observed.
     */
    public final void showAnnouncementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater dialogInflater =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (dialogInflater == null) {
            AppLogger.error(TAG, "showAnnouncementDialog dialogInflater is null");
            return;
        }
        View layout = dialogInflater.inflate(R.layout.wifi_direct_announcement_dialog, null);
        if (layout == null) {
            AppLogger.error(TAG, "showAnnouncementDialog layout is null");
            return;
        }
        mMessageView = (HwTextView) layout.findViewById(R.id.resultMessage);
        mScrollView = (ScrollView) layout.findViewById(R.id.notification_scroller_view);
        SpannableString wifiSpannableString = new SpannableString(getString(R.string.internet));
        SpannableString announceString =
            new SpannableString(getString(R.string.announce_content_4, wifiSpannableString));
        // indexOf finds the first occurrence, so that is the range that gets styled.
        int wifiStart = announceString.toString().indexOf(wifiSpannableString.toString());
        int textSize =
            (int) getResources().getDimension(R.dimen.magic_text_size_caption1);
        ColorStateList colorState = ColorStateList.valueOf(getColorValue(R.color.color_text_primary));

        // style 1 is bold
        TextAppearanceSpan boldSpan = new TextAppearanceSpan(null, 1, textSize, colorState, null);
        announceString.setSpan(boldSpan,
            wifiStart,
            wifiStart + wifiSpannableString.length(),
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setPositiveButton(R.string.permission_button_ok, new AnnouncementOkListener(this));
        builder.setNegativeButton(R.string.cancel_import, new DeviceListDialogClickListener(this));
        mMessageView.setText(announceString);
        builder.setView(layout);
        builder.setCancelable(false);
        mAnnouncementDialog = builder.create();

        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        mAnnouncementDialog.show();
    }

    /**
     * Removes a stale preference for this key from the category and from mPeerItems; its entry in
     * mDiscoveredPeers stays. An unknown key changes nothing and returns false.
     */
    public final boolean removeDeviceByKey(String key) {
        if (mDeviceCategory.findPreference(key) != null) {
            Preference rmPreference = mDeviceCategory.findPreference(key);
            AppLogger.info(TAG, "getAllDevice -remove-" + rmPreference);
            if (rmPreference == null) {
                AppLogger.error(TAG, "getAllDevice rmPreference is null.");
                return true;
            }
            mDeviceCategory.removePreference(rmPreference);
            mPeerItems.remove(rmPreference);
        }
        return false;
    }

    /**
     * Asks whether to cancel the connection to a peer that is invited or unavailable. The name
     * falls back to the MAC address when empty. Yes runs mCancelConnectListener and No only
     * closes. The dialog is kept in mDialog so dismissDialogs can close it.
     */
    public final void showCancelDialog(WifiP2pDevice device) {
        String deviceName = TextUtils.isEmpty(device.deviceName) ? device.deviceAddress : device.deviceName;
        int dialogStyle = getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            AppLogger.error(TAG, "showCancelDialog dialogInflater is null");
            return;
        }
        View layout = inflater.inflate(R.layout.wifi_direct_dialog, null);
        if (layout == null) {
            AppLogger.error(TAG, "showCancelDialog layout is null");
            return;
        }
        ((HwTextView) layout.findViewById(R.id.wifi_direct)).setText(getString(R.string.wifi_p2p_cancel_connect_message, deviceName));
        builder.setTitle(R.string.wifi_p2p_cancel_connect_title);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.dialog_yes), mCancelConnectListener);
        builder.setNegativeButton(getString(R.string.dialog_no), null);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Starts a P2P connection. The share list, the target name and the connecting flag are
     * published before the connect call. The log masks the middle of the address, so
     * aa:bb:cc:dd:ee:ff is logged as aa:**:**:dd:ee:ff.
     */
    public final void connectDevice(WifiP2pDevice device) {
        AppLogger.info(TAG, "connectDevice: try to build wifi direct connect");
        WiFiDirectFtUtils.setFilePathList(mShareFilePathList);
        WiFiDirectFtUtils.setEnabled(false);
        // Set the current connected device.
        DeviceIdProvider.setSendDevice(device.deviceName);
        DeviceIdProvider.setConnecting(true);
        WifiP2pConfig wifiP2pConfig = new WifiP2pConfig();
        String deviceAddress = device.deviceAddress;

        wifiP2pConfig.deviceAddress = deviceAddress;
        if (null != deviceAddress) {
            String safeAddress = deviceAddress.replaceAll(":[\\w]{1,}:[\\w]{1,}:", ":**:**:");
            String infoLog = "connectDevice: deviceAddress is " + safeAddress
                + "  deviceName is :" + device.deviceName;
            AppLogger.info(TAG, infoLog);
        }

        // A wifidirect.wps property other than -1 forces that WPS setup. Otherwise PBC is used
        // when supported, DISPLAY when the peer has no keypad, and KEYPAD last.
        int wps = SystemPropertiesEx.getInt("wifidirect.wps", INIT_VALUE);
        if (INIT_VALUE != wps) {
            wifiP2pConfig.wps.setup = wps;
        } else {
            if (device.wpsPbcSupported()) {
                wifiP2pConfig.wps.setup = WpsInfo.PBC;
            } else if (!device.wpsKeypadSupported()) {
                wifiP2pConfig.wps.setup = WpsInfo.DISPLAY;
            } else {
                wifiP2pConfig.wps.setup = WpsInfo.KEYPAD;
            }
        }

        if (mWifiP2pManager == null || mChannel == null) {
            AppLogger.error(TAG, "connectDevice mWifiP2pManager or mChannel is null.");
            return;
        }
        ConnectActionListener connectActionListener = new ConnectActionListener(this);
        mWifiP2pManager.connect(mChannel, wifiP2pConfig, connectActionListener);
    }

    /**
     * Asks whether to turn off the WLAN bridge; the two buttons go to their listeners, and the
     * dialog is kept in mDialog.
     */
    public final void showWlanBridgeDialog() {
        Resources resources = AppContextHolder.getContext().getResources();
        int dialogStyle = resources.getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        AlertDialog.Builder wlanSwitchConfirmDialogBuilder = new AlertDialog.Builder(this, dialogStyle);
        // set dialog title
        wlanSwitchConfirmDialogBuilder.setTitle(resources.getString(R.string.close_wlan_bridge));
        wlanSwitchConfirmDialogBuilder.setMessage(resources.getString(R.string.close_wlan_bridge_remind_title));
        // set OK button click listener
        wlanSwitchConfirmDialogBuilder.setPositiveButton(resources.getString(R.string.turn_off_wlan_bridge),
            new WlanBridgeTurnOffListener(this));
        // set cancel button click listener
        wlanSwitchConfirmDialogBuilder.setNegativeButton(resources.getString(R.string.keep_wlan_bridge),
            new WlanBridgeKeepListener(this));
        mDialog = wlanSwitchConfirmDialogBuilder.create();
        mDialog.show();
    }

    /**
     * Handles the return from the permission screen. Whatever the result code, permissions are
     * checked again: missing ones are requested anew; otherwise files are queued and the add
     * thread starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.info(TAG, "onActivityResult.");
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if (resultCode == RESULT_CODE_GRANTED) {
                AppLogger.info(TAG, "onActivityResult: RESULT_CODE_GRANTED");
            } else if (resultCode == RESULT_CODE_SETTINGS) {
                AppLogger.info(TAG, "onActivityResult: RESULT_CODE_SETTINGS");
            } else {
                AppLogger.error(TAG,
                    (resultCode == RESULT_CANCELED)
                        ? "onActivityResult: RESULT_CANCELED, Exception Exit."
                        : "onActivityResult: Exception Exist.");
            }
            ArrayList<String> requestArray =
                PermissionUtils.checkNeededFilePermissions(this, mIsShareContacts);
            if (requestArray.size() > 0) {
                PermissionUtils.checkAndRequestMorePermissions(this, requestArray);
            } else {
                AppLogger.info(TAG, "request WRITE_EXTERNAL_STORAGE success ");
                Message msg = mHandler.obtainMessage(CHECK_WIFI_AND_ADD_FILE);
                mHandler.sendMessageDelayed(msg, 0L);
                startFileAddThread();
            }
        }
    }

    /**
     * Reapplies toolbar padding after a configuration change; inward-fold devices and a missing
     * toolbar are left alone. Portrait uses the notch height when a notch is reported with at
     * least two values, and the default top dimension otherwise, and clears fullscreen. The search
     * icon is then set again from mMenuIcon.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = getResources().getConfiguration().orientation;
        if (mToolbarContainer == null) {
            return;
        }
        if (FileTransferNotifier.isVerticalInwardFold()) {
            AppLogger.warn(TAG, "onConfigurationChanged isVerticalInwardFoldDevice");
            return;
        }
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            FileTransferNotifier.adjustLandscapeLayout(mToolbarContainer, this);
        } else {
            final int[] notchSize = HwNotchSizeUtil.getNotchSize();
            final int offsetValue = getResources().getDimensionPixelOffset(R.dimen.magic_dimens_default_top);
            int paddingOffset = offsetValue;
            if (HwNotchSizeUtil.hasNotchInScreen() && notchSize != null && notchSize.length > NOTCH_Y) {
                paddingOffset = notchSize[NOTCH_Y];
            }
            mToolbarContainer.setPadding(ZERO_INDEX, paddingOffset, ZERO_INDEX, ZERO_INDEX);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (mSearchMenuItem == null) {
            return;
        }
        mSearchMenuItem.setIcon(mMenuIcon);
    }

    /**
     * Window setup and the private flag come before super.onCreate, which can throw while
     * restoring a bad saved state and then finishes the activity. The contacts flag is set before
     * any permission check reads it. A usable intent goes on to the view and the announcement; an
     * unusable one shows a toast and finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info(TAG, "enter onCreate");
        setupWindow();

        addPrivateWindowFlag();
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            AppLogger.error(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception mainException) {
            AppLogger.error(TAG, "onCreate Exception");
            finish();
            return;
        }
        PermissionUtils.clearRequestState();
        mIsShareContacts = SHARE_CONTACTS_STATE.equals(WiFiDirectFtUtils.getShareSource(getIntent()));
        AppLogger.info(TAG, "onCreate() mIsShareContacts = " + mIsShareContacts);
        initServices();

        if (mIsSupportedNumber) {
            initFromSavedState(savedInstanceState);
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
            checkAnnouncementPermission();
        } else {
            Toast.makeText(getApplicationContext(), R.string.maximum_items_message_Toast,
                Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds the dialog for an id, and each case shows it before returning it. The progress dialog
     * is created once and reused, while the switch and confirm dialogs are rebuilt each time and
     * stored in their fields. Unknown ids return null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case DIALOG_PROGRESS:
                if (mProgressDialog == null) {
                    View view = inflater.inflate(R.layout.progress_diag, null);
                    builder.setView(view);
                    mProgressDialog = builder.create();
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setOnCancelListener(new DialogCancelListener(this));
                }
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                return mProgressDialog;

            case DIALOG_WIFI_SWITCH:
                View wifiSwitchView = createWifiSwitchView();
                builder.setTitle(getString(R.string.wifi_switch_confirm_dialog_title));
                builder.setCancelable(false);
                builder.setView(wifiSwitchView);
                builder.setPositiveButton(getString(R.string.wifi_switch_confirm_dialog_turn_on),
                        new WifiSwitchTurnOnListener(this));
                builder.setNegativeButton(getString(R.string.dlg_cancel), new DeviceListCancelListener(this));
                mWifiSwitchDialog = builder.create();
                mWifiSwitchDialog.show();
                return mWifiSwitchDialog;

            case CONFIRM_CONTINUE_SHARE_FILES:
                builder.setMessage(getString(R.string.confirm_continue_share));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.dlg_ok), new DeviceDialogCancelListener(this));
                builder.setNegativeButton(getString(R.string.dlg_cancel), new DeviceDialogDismissListener(this));
                mConfirmShareDialog = builder.create();
                mConfirmShareDialog.show();
                return mConfirmShareDialog;

            default:
                return null;
        }
    }

    /**
     * Adds the search item as an action when there is room, enabled only while P2P is on;
     * onPrepareOptionsMenu then sets its real title and icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            AppLogger.error(TAG, "onCreateOptionsMenu menu is null");
            return false;
        }
        menu.add(0, SEARCH_MENU_ID, 0, R.string.stop_button)
            .setEnabled(mIsWifiP2pEnabled)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * unregister broadCast receiver when finish current activity.
     */
    @Override
    public void onDestroy() {
        AppLogger.info(TAG, "onDestroy: is called");
        dismissDialogs();
        PermissionUtils.clearRequestState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mBackInvokedCallback);
        }
        // Set before the teardown, so a running getAllDevices loop stops adding.
        mIsDestroyed = true;
        mIsFirstKnown = false;
        // A later intent with too many items clears mIsSupportedNumber, so what was registered or
        // received before is released too.
        if (mIsSupportedNumber || mIsReceiverRegister || mIsWifiApReceiverRegister || mFtcService != null) {
            try {
                // The device callback is unregistered before unbinding, and unbinding happens only
                // when the bound flag is set.
                if (mFtcService != null) {
                    mFtcService.unregisterDeviceCallback(mPeerCallback);
                    if (mServiceBound) {
                        unbindService(mFtcServiceConnection);
                        mServiceBound = false;
                    }
                }
            } catch (RemoteException e1) {
                AppLogger.error(TAG, "unregisterCallback failed");
            }

            if (mIsReceiverRegister) {
                unregisterReceiver(mP2pReceiver);
                mIsReceiverRegister = false;
            }
            if (mIsWifiApReceiverRegister && mWifiApStateReceiver != null) {
                unregisterReceiver(mWifiApStateReceiver);
                mIsWifiApReceiverRegister = false;
                mWifiApStateReceiver = null;
            }
        }
        super.onDestroy();
    }

    /**
     * The search item toggles only when its current title equals mMenuKeyword, which
     * onPrepareOptionsMenu keeps matched to the title; every tap clears mDiscoveredPeers. Any
     * other item with a featureId other than 1 finishes the activity.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == SEARCH_MENU_ID) {
            mDiscoveredPeers.clear();
            if (mIsSupportedNumber && item.getTitle().equals(mMenuKeyword)) {
                toggleSearchMenu();
            }
            return true;
        }
        if (featureId != 1) {
            finish();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Makes the new intent current and reads it again. A failure sets mIsSupportedNumber to false,
     * so the next onResumeCheck finishes the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        AppLogger.info(TAG, "onNewIntent() intent = " + intent);
        setIntent(intent);
        mIsSupportedNumber = readShareIntent();
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        AppLogger.info(TAG, "enter onOptionsItemSelected");
        // The toolbar home item is handled as a back press.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks the activity as paused, so connection broadcasts reset the list instead of searching
     * and resetPeers keeps the list.
     */
    @Override
    public void onPause() {
        AppLogger.info(TAG, "onPause()");
        mIsPaused = true;
        super.onPause();
    }

    /**
     * Answer to requestPeers. While not connected and searching, the list is cleared and each peer
     * is added with a position argument and a key. Connected peers are counted either way, and
     * more than one asks whether to continue sharing.
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        AppLogger.info(TAG, "enter onPeersAvailable: mIsWifiP2pSearching = " + mIsWifiP2pSearching);
        if (peers == null) {
            AppLogger.error(TAG, "onPeersAvailable peers is null");
            return;
        }

        if (!DeviceIdProvider.isWifiDirectConnected() && mIsWifiP2pSearching) {
            AppLogger.info(TAG, "onPeersAvailable: removeAllPeers");
            mDeviceCategory.removeAll();
        }

        Collection<WifiP2pDevice> deviceCollection = peers.getDeviceList();
        int size = deviceCollection.size();
        AppLogger.info(TAG, "deviceCollection.size() = " + deviceCollection.size());
        int connectedCount = 0;
        int count = 0;
        try {
            for (WifiP2pDevice device : deviceCollection) {
                if (device == null) {
                    continue;
                }
                if (device.status == WifiP2pDevice.CONNECTED) {
                    mConnectedDeviceName = device.deviceName;
                    connectedCount++;
                }

                WifiP2pPeer pref;
                // Position argument: none for a single peer, 1 for the first, 3 for the last and 2
                // in between; 3 peers get 1, 2 and 3. count advances even when a peer is not
                // added.
                if (size == 1) {
                    pref = new WifiP2pPeer(this, device);
                } else if (count == 0) {
                    pref = new WifiP2pPeer(this, device, 1);
                } else if (count == size - 1) {
                    pref = new WifiP2pPeer(this, device, 3);
                } else {
                    pref = new WifiP2pPeer(this, device, 2);
                }
                count++;

                // aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF, which is appended to the fixed prefix to
                // form the key.
                StringBuilder address = new StringBuilder();
                String[] octets = device.deviceAddress.split(":");
                for (String hex : octets) {
                    address.append(hex);
                }
                String key = "uuid:d85d0132-a132-14d1-8095-" + address.toString().toUpperCase(Locale.ROOT);
                pref.setKey(key);
                DeviceItemParcelable item = new DeviceItemParcelable(device, key);
                if (!DeviceIdProvider.isWifiDirectConnected() && mIsWifiP2pSearching) {
                    mDiscoveredPeers.put(pref, item);
                    mDeviceCategory.addPreference(pref);
                }
            }
        } catch (SecurityException securityExecption) {
            // An exception while reading device data ends the loop; peers added before it stay,
            // and the connected count so far still decides the dialog.
            AppLogger.errorDetail(TAG, "onPeersAvailable get p2p device failed:", securityExecption.getMessage());
        } catch (Exception e) {
            AppLogger.errorDetail(TAG, "onPeersAvailable failed:", e.getMessage());
        }

        if (connectedCount > 1) {
            WiFiDirectFtUtils.showDialogSafely(this, CONFIRM_CONTINUE_SHARE_FILES);
        }
    }

    /**
     * Without the needed permissions the click is ignored. An invited or unavailable peer gets the
     * cancel dialog, a device in mPeerItems receives the files, and any other peer goes through
     * handlePeerClick.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        DialogReporter.report(this, 3);
        AppLogger.info(TAG, "onPreferenceTreeClick");
        if (preference == null) {
            AppLogger.error(TAG, "onPreferenceTreeClick preference is null.");
            return false;
        }

        if (!(preference instanceof WifiP2pPeer)) {
            AppLogger.error(TAG, "onPreferenceTreeClick preference instanceof wifiP2pPeer failed.");
            return false;
        }
        WifiP2pPeer peer = (WifiP2pPeer) preference;
        if (PermissionUtils.checkNeededFilePermissions(this, mIsShareContacts).size() > 0) {
            AppLogger.warn(TAG, "onPreferenceTreeClick No WRITE_EXTERNAL_STORAGE permission, do not anything.");
            return false;
        }
        if ((peer.getDevice().status != WifiP2pDevice.INVITED)
            && (peer.getDevice().status != WifiP2pDevice.UNAVAILABLE)) {
            AppLogger.info(TAG, "onPreferenceTreeClick" + mPeerItems.containsKey(preference));
            // when this device is chosen, send files
            if (mPeerItems.containsKey(preference)) {
                AppLogger.info(TAG,
                    "onPreferenceTreeClick: The selected device is connected,"
                        + "and it's ready to send files");
                // The task is finished first; sendFile then hands the transfer to its own thread.
                finishAndRemoveTask();
                sendFile(mPeerItems.get(preference));
                return true;
            }
            if (handlePeerClick(preference)) {
                return false;
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        AppLogger.warn(TAG, "onPreferenceTreeClick The device is not available ");
        dismissDialogs();
        showCancelDialog(peer.getDevice());
        return false;
    }

    /**
     * Runs after each invalidateOptionsMenu. It sets the enabled state, title, icon and
     * mMenuKeyword from the search flag, so a later tap is compared against the title shown here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            AppLogger.error(TAG, "onPrepareOptionsMenu menu is null");
            return false;
        }

        mSearchMenuItem = menu.findItem(SEARCH_MENU_ID);
        if (mIsWifiP2pEnabled) {
            mSearchMenuItem.setEnabled(true);
        } else {
            mSearchMenuItem.setEnabled(false);
        }
        ActionIconType iconType;
        if (mIsWifiP2pSearching) {
            mMenuKeyword = AppContextHolder.getContext().getString(R.string.stop_button);
            mSearchMenuItem.setTitle(R.string.stop_button);
            iconType = ActionIconType.IMM_STOP;
        } else {
            mMenuKeyword = AppContextHolder.getContext().getString(R.string.wifi_p2p_menu_search_p);
            mSearchMenuItem.setTitle(R.string.wifi_p2p_menu_search_p);
            iconType = ActionIconType.IMM_SEARCH;
        }
        mMenuIcon = FileTransferNotifier.getNotificationIcon(this, iconType);
        mSearchMenuItem.setIcon(mMenuIcon);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Empty results, as from a cancelled request, are ignored. For this request code the
     * requesting flag is cleared, a rationale is shown for any permission still missing, and files
     * are added in every case.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        AppLogger.info(TAG, "onRequestPermissionsResult : requestCode = " + requestCode);

        if (grantResults.length == 0) {
            AppLogger.error(TAG, "onRequestPermissionsResult : grantResults.length is 0");
            return;
        }

        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            PermissionUtils.setRequesting(false);
            ArrayList<String> noGrandedPermissions =
                PermissionUtils.checkNeededFilePermissions(this, mIsShareContacts);
            if (noGrandedPermissions.size() > 0) {
                PermissionUtils.showPermissionRationale(noGrandedPermissions, this);
            }
            startAddFile();
        } else {
            AppLogger.info(TAG, "ListActivity onRequestPermissionsResult do nothing");
        }
    }

    /**
     * Nothing runs until the announcement is allowed. A rationale is shown for missing permissions
     * unless a request is already open, and the resume checks run either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mConfigStore.getBoolean("isAllowAnnouncement")) {
            AppLogger.info(TAG, "user has not allowed announcemenet");
            return;
        }
        ArrayList<String> requestArray =
                PermissionUtils.checkNeededFilePermissions(this, mIsShareContacts);
        if (!PermissionUtils.isRequesting() && requestArray.size() > 0) {
            PermissionUtils.showPermissionRationale(requestArray, this);
        }

        AppLogger.info(TAG, "onResume()");
        onResumeCheck();
    }

    @Override
    public void onStop() {
        AppLogger.info(TAG, "onStop()");
        super.onStop();
    }

    /**
     * Builds the screen from wifi_p2p_settings. The toolbar is inflated as a list header and set
     * as the action bar, the available_device category keeps insertion order with a scanning empty
     * title, and the my_device group gets a MyDevicePreference. A notch adds its height as toolbar
     * top padding, except on inward-fold devices.
     */
    public final void createDeviceListView() {
        AppLogger.info(TAG, "enter createDeviceListActivity");

        addPreferencesFromResource(R.xml.wifi_p2p_settings);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setFastScrollEnabled(false);

        // Add toolbar header
        final View toolbar =
            getLayoutInflater().inflate(R.layout.hw_toolbar, mListView, false);
        mToolbarContainer = (RelativeLayout) toolbar.findViewById(R.id.toolbar_container);
        applyToolbarBackground();
        HwToolbar hwToolbar = (HwToolbar) toolbar.findViewById(R.id.hwtoolbar);
        WindowInsetsListener windowInsetsListener = new WindowInsetsListener();
        hwToolbar.setOnApplyWindowInsetsListener(windowInsetsListener);
        if (AnnouncementSettings.needsNavigationPadding(this)) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(windowInsetsListener);
        }

        // Set toolbar color
        hwToolbar.setSplitBackgroundDrawable(getDrawable(R.color.navigation_color_bg));
        setActionBar(hwToolbar);
        hwToolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));

        mListView.addHeaderView(toolbar);

        addFooterView();

        // add searching progress bar
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        mDeviceCategory = (ProgressCategory) findPreference("available_device");
        if (mDeviceCategory != null && preferenceScreen != null) {
            mDeviceCategory.setOrderingAsAdded(true);
            mDeviceCategory.setEnabled(true);
            mDeviceCategory.setEmptyTitleRes(R.string.progress_scanning);
            preferenceScreen.addPreference(mDeviceCategory);
        }

        mMyDeviceGroup = (PreferenceGroup) findPreference("my_device");
        if (preferenceScreen != null) {
            preferenceScreen.addPreference(mMyDeviceGroup);
        }

        MyDevicePreference myDevice = new MyDevicePreference(getApplicationContext());
        if (mMyDeviceGroup != null) {
            mMyDeviceGroup.addPreference(myDevice);
        }

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setDivider(null);

        if (FileTransferNotifier.isVerticalInwardFold()) {
            AppLogger.warn(TAG, "create isVerticalInwardFoldDevice");
            return;
        }

        if (HwNotchSizeUtil.hasNotchInScreen()) {
            final int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (mToolbarContainer != null && null != notchSize && notchSize.length > NOTCH_Y) {
                mToolbarContainer.setPadding(ZERO_INDEX, notchSize[NOTCH_Y], ZERO_INDEX, ZERO_INDEX);
            }
        }
    }

    /**
     * Shown when the search item is tapped while connected with devices listed. The text names
     * mConnectedDeviceName, and OK runs mDisconnectListener.
     */
    public final void showDisconnectDialog() {
        int dialogStyle = getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",
            null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            AppLogger.error(TAG, "showDisconnectDeviceDialog dialogInflater is null");
            return;
        }
        View layout = inflater.inflate(R.layout.wifi_direct_dialog, null);
        if (layout == null) {
            AppLogger.error(TAG, "showDisconnectDeviceDialog layout is null");
            return;
        }
        ((HwTextView) layout.findViewById(R.id.wifi_direct)).setText(getString(R.string.wifi_p2p_search_device_message, mConnectedDeviceName));
        builder.setTitle(R.string.wifi_p2p_menu_search_p);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.dlg_ok), mDisconnectListener);
        builder.setNegativeButton(getString(R.string.dlg_cancel), null);
        mDialog = builder.create();
        mDialog.show();
    }

    public final Uri createShareFile(Context context, CharSequence shareCotent) {
        if (null == shareCotent) {
            AppLogger.error(TAG, "createFileForSharedContent shareContent is null.");
            return null;
        }

        String fileName;
        // the file name depends on whether the apk name starts with "Wi-Fi"
        if (null != mApkName && !mApkName.startsWith(FtcDeviceListActivity.DEFAULT_ALPHABET)) {
            fileName = WEB_PAGE_SHARE_HTML_FILE_NAME;
        } else {
            fileName = SHARE_CONTENT_SHARE_HTML_FILE_NAME;
        }

        FileOutputStream outStream = null;
        Uri shareUri = null;
        try {
            context.deleteFile(fileName);

            String contentText = shareCotent.toString();

            // deal with uri in webPage
            int index = INIT_VALUE;
            // With no link found, the index stays -1 and the link target is empty.
            int urlIndex = findUrlIndex(contentText, index);
            String uri = EMPTY_STRING;
            if (urlIndex != INIT_VALUE) {
                uri = contentText.substring(urlIndex);
            }
            String content = HTTP_HEADER + TextUtils.htmlEncode(uri) + FOOTER
                + TextUtils.htmlEncode(contentText) + HTTP_END_TAG;
            byte[] bytes = content.getBytes("UTF-8");
            outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // The URI is built only after the write; the stream is closed in finally either way.
            if (null != outStream) {
                outStream.write(bytes, 0, bytes.length);
                File fileDir = context.getFilesDir();
                File file = new File(fileDir, fileName);
                shareUri = Uri.fromFile(file);
            }
        } catch (FileNotFoundException | SecurityException e) {
            AppLogger.errorDetail(TAG, "createFileForSharedContent error:", e.getMessage());
        } catch (IOException e) {
            AppLogger.errorDetail(TAG, "createFileForSharedContent failed:", e.getMessage());
        } catch (Exception e) {
            AppLogger.errorDetail(TAG, "createFileForSharedContent failed for exception:", e.getMessage());
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    AppLogger.errorDetail(TAG, STR_EXCEPTION, e.getMessage());
                }
            }
        }

        return shareUri;
    }

    /**
     * Fetches WifiManager again if needed. It shows the switch dialog when Wi-Fi is off or turning
     * off, and closes dialogs when Wi-Fi is on or turning on.
     */
    public final void checkWifiState() {
        if (mWifiManager == null) {
            Object wifiManagerData = getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManagerData instanceof WifiManager) {
                mWifiManager = (WifiManager) wifiManagerData;
            }
        }
        if (mWifiManager != null) {
            int wifiState = mWifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_DISABLING
                || wifiState == WifiManager.WIFI_STATE_DISABLED) {
                WiFiDirectFtUtils.showDialogSafely(this, DIALOG_WIFI_SWITCH);
            }
            if (wifiState == WifiManager.WIFI_STATE_ENABLING
                || wifiState == WifiManager.WIFI_STATE_ENABLED) {
                dismissDialogs();
            }
        }
    }

    public final void saveWifiApChoice(boolean flag) {
        if (mPreferences == null) {
            mPreferences =
                getApplicationContext().getSharedPreferences(
                FtcDeviceListActivity.PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("getWifiApState", flag);
        // commit writes synchronously, so the choice is stored before this method returns.
        editor.commit();
    }

    /**
     * Shows the progress dialog first, then starts a new FileAddThread on every call.
     */
    public final void startFileAddThread() {
        WiFiDirectFtUtils.showDialogSafely(this, DIALOG_PROGRESS);
        new FileAddThread(this).start();
    }

    /**
     * Offers to turn off the WLAN bridge: up to Android 10 when the repeater setting is on, and on
     * later versions when both the soft AP and Wi-Fi are on.
     */
    public final void dealWithWifiAp() {
        boolean isWifiNullAndConnected = (mWifiManager != null) && mWifiManager.isWifiEnabled();
        mIsWifiRepeaterStarted = isWifiRepeaterOn();
        AppLogger.info(TAG + "mIsWifiRepeaterStarted = " + mIsWifiRepeaterStarted,
            " isWifiNullAndConnected:" + isWifiNullAndConnected);

        boolean isWifiApEnable = mWifiManager != null && WifiManagerEx.isWifiApEnabled(mWifiManager);
        AppLogger.info(TAG, "mIsWifiApEnable = " + isWifiApEnable);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && mIsWifiRepeaterStarted) {
            showWlanBridgeDialog();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && isWifiApEnable && isWifiNullAndConnected) {
            showWlanBridgeDialog();
        } else {
            AppLogger.info(TAG, "dealWithWifiAp do nothing");
        }
    }

    /**
     * Starts a P2P search. It removes the FAQ entry, resets the completion and FAQ state,
     * discovers peers if a channel exists, marks the search as running and schedules
     * STOP_PEERSEARCH_NO_DEVICE after 2 minutes. The menu shows searching even when discovery
     * could not start.
     */
    public final void startSearch() {
        AppLogger.info(TAG, "startSearch search p2p device!");
        Preference noFoundPreference = mDeviceCategory.findPreference("faq_no_device_found");
        if (noFoundPreference != null) {
            mDeviceCategory.removePreference(noFoundPreference);
        }
        mIsSearchComplete = false;
        mFaqPreference = null;

        if (mWifiP2pManager != null && mChannel != null) {
            mWifiP2pManager.discoverPeers(mChannel, new DiscoverPeersListener(this));
        }
        updateSearchMenu(true);
        mHandler.sendEmptyMessageDelayed(STOP_PEERSEARCH_NO_DEVICE, P2P_SEARCH_TIMEOUT);
    }

    public final void initListeners() {
        mCancelConnectListener = new PositiveDialogListener(this);
        mDisconnectListener = new DisconnectDialogListener(this);
    }

    /**
     * Acts only while a search runs: it stops discovery, lets showNoDeviceFaq decide on the FAQ
     * entry, and switches the menu back.
     */
    public final void stopPeerSearch() {
        AppLogger.info(TAG, "Stop peers controlPoint search !");
        if (mWifiP2pManager != null && mIsWifiP2pSearching) {
            mWifiP2pManager.stopPeerDiscovery(mChannel, null);
            mIsSearchComplete = false;
            showNoDeviceFaq();
            updateSearchMenu(false);
        }
    }

    /**
     * Asks the framework to remove the current P2P group; the result goes only to a
     * ChannelActionListener tagged removeGroup.
     */
    public final void removeGroup() {
        if (mWifiP2pManager != null && mChannel != null) {
            ChannelActionListener listener = new ChannelActionListener("removeGroup");
            mWifiP2pManager.removeGroup(mChannel, listener);
        }
    }

    /*
     * Update search menu.
     */
    public final void updateSearchMenu(boolean isActive) {
        // Sets the search flag and rebuilds the menu. The category's scanning indicator follows
        // only while P2P is enabled, and a stopped, completed search shows the FAQ.
        mIsWifiP2pSearching = isActive;
        invalidateOptionsMenu();
        if (DeviceIdProvider.isWifiP2pEnabled()) {
            mDeviceCategory.setScanning(isActive);
        }
        AppLogger.info(TAG, "updateSearchMenu mIsWifiP2pSearching " + mIsWifiP2pSearching
            + ", mIsSearchComplete " + mIsSearchComplete);

        if (!mIsWifiP2pSearching && mIsSearchComplete && DeviceIdProvider.isWifiP2pEnabled()) {
            showNoDeviceFaq();
        }
    }

    /**
     * Closes only mDialog and the Wi-Fi switch dialog; the progress, confirm and announcement
     * dialogs are left open.
     */
    public final void dismissDialogs() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mWifiSwitchDialog != null && mWifiSwitchDialog.isShowing()) {
            mWifiSwitchDialog.dismiss();
            mWifiSwitchDialog = null;
        }
    }

    /**
     * Handles a lost connection. It clears the list unless paused, stops service discovery,
     * unbinds if bound, then starts a P2P search.
     */
    public final void resetPeers() {
        if (!mIsPaused) {
            clearPeerList();
        }

        try {
            if (mFtcService != null) {
                mFtcService.stopDiscovery();
            }
        } catch (RemoteException e) {
            AppLogger.error(TAG, "removeAllDevice failed");
        }
        if (mServiceBound) {
            unbindService(mFtcServiceConnection);
            mServiceBound = false;
        }
        AppLogger.info(TAG, "Clear peers");
        startSearch();
    }

    /*
     * Show No Device Faq.
     */
    public final void showNoDeviceFaq() {
        // Adds the FAQ entry when the list is empty, when its only entry is keyed no_device_found,
        // or when the search has completed. With two devices listed and an incomplete search,
        // nothing happens. One FAQ instance is reused until startSearch resets it.
        if (mDeviceCategory.getPreferenceCount() == 0
            || ((mDeviceCategory.getPreferenceCount() == 1)
            && ("no_device_found".equals(mDeviceCategory.getPreference(0).getKey())))
            || mIsSearchComplete) {
            if (mFaqPreference == null) {
                mFaqPreference =
                    new FaqTextPreference(this,
                    R.layout.preference_wfd_not_findout_available_devices);
                mFaqPreference.setKey("faq_no_device_found");
            }
            mDeviceCategory.addPreference(mFaqPreference);
            AnnouncementSettings.setNoDeviceFaqShown(true);
        }
    }

    /**
     * Opens the not-supported screen in a new task, passing the sending device's name; sendFile
     * must have set mSendingItem first.
     */
    public final void showNotSupportedActivity() {
        Intent ftsToastIntent = new Intent(this, FtsReceiveConfirmDialog.class);
        ftsToastIntent.putExtra("direction", "notSupportImport");
        ftsToastIntent.putExtra("SenderFriendlyName", mSendingItem.getDeviceName());
        ftsToastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // -2 is the current user
            ContextEx.startActivityAsUser(AppContextHolder.getContext(), ftsToastIntent, null,
                UserHandleEx.getUserHandle(-2));
        } catch (ActivityNotFoundException | NoExtAPIException exceptionError) {
            AppLogger.error(TAG, "displayNoSupport startActivityAsUser failed");
        }
    }

    /**
     * Turns one content URI into an entry. Contacts-file URIs and other URIs use the first row's
     * _data path. Contacts URIs, and those of one more phonebook authority, are copied as a vCard
     * and mark a contacts share. A missing column falls back to the display name, or to column 0,
     * through addShareFileFromUri. The cursor is closed on every path that gets one.
     */
    public final void addContentUri(Uri uri, boolean isContact) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
        } catch (SQLException | SecurityException exception) {
            AppLogger.error(TAG, "addShareFilePath query exception");
        }

        if (null == cursor) {
            return;
        }

        String shareState;
        try {
            // The result of the move is not checked; an empty cursor shows up as a
            // CursorIndexOutOfBoundsException below, and then nothing is added.
            cursor.moveToNext();
            String path = null;
            StringBuilder pathAndDescribe = new StringBuilder(MAX_PATH_NAME_LENGTH);

            if (uri.toString().startsWith("content://com.android.contacts.files")) {
                path = WiFiDirectFtUtils.getShareablePath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                shareState = NORMAL_SHARE;
                pathAndDescribe.append(shareState).append(FtcDeviceListActivity.COLON).append(path);
                AppLogger.info(TAG, "addShareFilePath pathAndDescribe:" + shareState);
            } else if (uri.toString().startsWith("content://com.android.contacts")
                    || uri.toString().startsWith("content://com.nttdocomo.android.socialphonebook")) {
                path = FileTransferNotifier.copyVcardToCache(this, uri);
                shareState = FtcDeviceListActivity.SHARE_CONTACTS_STATE;
                pathAndDescribe.append(shareState).append(FtcDeviceListActivity.COLON).append(path);
                AppLogger.info(TAG, "addShareFilePath/pathAndDescribe:" + shareState);
                mIsShareContacts = true;
            } else {
                path = WiFiDirectFtUtils.getShareablePath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                shareState = NORMAL_SHARE;
                pathAndDescribe.append(shareState).append(FtcDeviceListActivity.COLON).append(path);
                AppLogger.info(TAG, "addShareFilePath pathAndDescribe:" + shareState);
            }
            mShareFilePathList.add(pathAndDescribe.toString());
        } catch (IllegalArgumentException illegalArgument) {
            AppLogger.error(TAG, "addShareFilePath cursor get exception");
            String displayName = null;
            try {
                displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
            } catch (IllegalArgumentException illAuguException1) {
                AppLogger.error(TAG, "cursor get exception:");
                displayName = cursor.getString(ZERO_INDEX);
            } catch (CursorIndexOutOfBoundsException cursorException) {
                AppLogger.error(TAG, "cannot get displayName or columnIndex 0");
                return;
            }
            addShareFileFromUri(uri, isContact, displayName);
        } catch (CursorIndexOutOfBoundsException cursorException) {
            AppLogger.error(TAG, "cannot get _data displayName or columnIndex 0");
            return;
        } finally {
            try {
                cursor.close();
            } catch (SQLException exception) {
                AppLogger.error(TAG, "cursor close failed");
            }
        }
    }

    /**
     * Handles a P2P connection broadcast. Connected while active sets the connection flag, then
     * searches service devices if FtcService runs, or removes the group and searches peers if not.
     * Any other case, including a connection while paused, resets the list.
     */
    public final void handleConnectionChanged(Intent intent) {
        if (mWifiP2pManager == null) {
            AppLogger.error(TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION "
                + "mWifiP2pManager is null.");
            return;
        }

        Parcelable parcelObj = IntentExtras.getParcelableExtra(intent, WifiP2pManager.EXTRA_NETWORK_INFO);
        if (parcelObj instanceof NetworkInfo) {
            mNetworkInfo = (NetworkInfo) parcelObj;
        }

        if (mNetworkInfo == null) {
            AppLogger.error(TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION mNetworkInfo is null.");
            return;
        }

        if (mNetworkInfo.isConnected() && !mIsPaused) {
            DeviceIdProvider.setWifiDirectConnected(true);

            if (mFtcService == null) {
                AppLogger.warn(TAG, "OnReceive mFtcService is null.");
            }

            mIsFtcServiceRunning = WiFiDirectFtUtils.isServiceRunning(AppContextHolder.getContext(),
                "com.hihonor.android.wfdft.ftc.FtcService");
            if (!mIsFtcServiceRunning) {
                removeGroup();
                startSearch();
            } else {
                AppLogger.info(TAG, "OnReceive WIFI_P2P_CONNECTION_CHANGED_ACTION Search ControlPoint.");
                clearAndSearchDevices();
            }
        } else {
            // when wifi p2p disconnected, remove all devices in preferences
            resetPeers();
        }
    }
}
