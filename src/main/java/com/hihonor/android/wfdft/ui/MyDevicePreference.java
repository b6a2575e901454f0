/*
 * A preference row that shows a Wi-Fi P2P device's name and an icon for its category. onBindView
 * caches the two views and fills the name: the device name, or the device address if the name is
 * empty, or DeviceIdProvider.getDeviceId() when there is no device. Then it calls refreshIcon,
 * which maps the first "-"-separated field of primaryDeviceType to a drawable. When there is no
 * device or no type, category "10" is used. An iconStyle of Integer.MAX_VALUE always gives the
 * help icon.
 */
package com.hihonor.android.wfdft.ui;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.widget.ImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import unnamed.AnnouncementSettings;
import unnamed.AppLogger;
import unnamed.DeviceIdProvider;

public class MyDevicePreference extends Preference {
    private static final String TAG = "MyDevicePreference";
    public ImageView deviceIcon;
    public HwTextView deviceNameView;
    public WifiP2pDevice device;
    /**
     * Only Integer.MAX_VALUE changes behaviour. The 60 from the two-argument constructor and the
     * default 0 both use the category lookup.
     */
    public int iconStyle;

    public MyDevicePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.wifi_direct_my_device);
    }

    public MyDevicePreference(Context context, WifiP2pDevice device) {
        super(context);
        this.device = device;
        setLayoutResource(R.layout.wifi_direct_my_device);
        iconStyle = 60;
    }

    /* refresh the device icon */
    public final void refreshIcon() {
        AppLogger.info(TAG, "refresh()");
        // The icon view is cached only in onBindView, so before the first bind this just logs.
        if (deviceIcon == null) {
            AppLogger.error(TAG, "refresh mDeviceIcon is null.");
            return;
        }
        deviceIcon.setImageResource(getIconResId());
    }

    public final int getIconResId() {
        if (iconStyle == Integer.MAX_VALUE) {
            // resource for give a safe hint.
            return R.drawable.wfd_icsvg_public_help;
        }
        String[] data = {""};
        if (device != null && device.primaryDeviceType != null) {
            // Example: "7-abc-2" splits to a first field "7", which gives the smart screen icon.
            // An empty string gives "" and falls through to the help icon.
            data = device.primaryDeviceType.split("-");
        } else {
            data[0] = "10";
        }
        // the first part of the primary device type is the device category
        switch(data[0]) {
            case "1":
                return R.drawable.wfd_icsvg_public_matebook;
            case "2":
                return R.drawable.wfd_icsvg_public_keyboard;
            case "3":
                return R.drawable.wfd_icsvg_public_printer;
            case "4":
                return R.drawable.wfd_icsvg_public_camera;
            case "5":
                return R.drawable.wfd_icsvg_public_storage;
            case "6":
                return R.drawable.wfd_icsvg_public_worldclock;
            case "7":
                return R.drawable.wfd_icsvg_public_smartscreen;
            case "8":
                return R.drawable.wfd_icsvg_public_movie;
            case "9":
                return R.drawable.wfd_icsvg_public_game;
            case "10":
                // Category "10" shows the foldable icon on foldable or large-screen setups, and
                // the phone icon otherwise.
                if (HwFoldScreenManagerEx.isFoldable() || AnnouncementSettings.isLargeScreenEnabled(getContext())) {
                    return R.drawable.wfd_icsvg_public_foldablescreen;
                } else {
                    return R.drawable.wfd_icsvg_public_device_phone;
                }
            case "11":
                return R.drawable.wfd_icsvg_public_earphone_filled;
            default:
                return R.drawable.wfd_icsvg_public_help;
        }
    }

    @Override
    public void onBindView(View view) {
        if (view == null) {
            AppLogger.error(TAG, "onBindView view is null");
            return;
        }
        deviceNameView = view.findViewById(R.id.my_device);
        deviceIcon = view.findViewById(R.id.my_device_icon);
        if (device != null) {
            if (!TextUtils.isEmpty(device.deviceName)) {
                deviceNameView.setText(device.deviceName);
            } else {
                // The deviceName is a null string
                deviceNameView.setText(device.deviceAddress);
            }
        } else {
            deviceNameView.setText(DeviceIdProvider.getDeviceId());
        }
        // The old drawable is cleared first; refreshIcon then sets the help icon.
        if (iconStyle == Integer.MAX_VALUE) {
            deviceIcon.setImageDrawable(null);
        }
        refreshIcon();
        super.onBindView(view);
    }
}
