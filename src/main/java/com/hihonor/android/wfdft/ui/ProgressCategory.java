/*
 * A preference category that shows a progress indicator while scanning. It keeps a non-selectable
 * placeholder row in place whenever it holds no real entries. Each bind checks the child count: an
 * empty list, or one holding only the placeholder, adds the placeholder while Wi-Fi P2P is
 * enabled. Otherwise any placeholder that was added is removed. The placeholder is created once
 * with a title fixed at that time, then reused.
 */
package com.hihonor.android.wfdft.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.android.wfdft.R;

import unnamed.AppLogger;
import unnamed.DeviceIdProvider;

public class ProgressCategory extends PreferenceCategory {
    private static final String TAG = "PreferenceCategory";
    private static final String EMPTY_THIS_LIST_KEY = "no_device_found";
    public boolean scanning = false;
    public int emptyTitleRes;
    /**
     * Tracks whether onBindView should remove the placeholder once real entries appear.
     */
    public boolean placeholderAdded;
    public Preference placeholderPreference;
    public Context context;

    public ProgressCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(R.layout.preference_progress_category);
    }

    /**
     * Sets the label to display when the preference list is empty.
     */
    public void setEmptyTitleRes(int resId) {
        emptyTitleRes = resId;
    }

    /**
     * Turns on or off the progress indicator.
     */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
        // notifyChanged causes a rebind, which updates the progress indicator and re-checks the
        // placeholder.
        notifyChanged();
    }

    @Override
    public void onBindView(View view) {
        if (view == null) {
            return;
        }
        super.onBindView(view);

        View scanningView = view.findViewById(R.id.scanning_progress);

        // INVISIBLE rather than GONE keeps the indicator's space, so the header does not shift
        // when a scan starts or stops.
        int visibility = (scanning ? View.VISIBLE : View.INVISIBLE);
        scanningView.setVisibility(visibility);

        // A list holding only the placeholder still counts as empty, so the placeholder is kept.
        if (getPreferenceCount() == 0 ||
                (getPreferenceCount() == 1 && getPreference(0) == placeholderPreference)) {
            if (DeviceIdProvider.isWifiP2pEnabled()) {
                addPlaceholder();
            } else {
                AppLogger.error(TAG, "WiFiDirectFtNetwork bind view failed");
            }
        } else {
            if (placeholderAdded) {
                removePreference(placeholderPreference);
                placeholderAdded = false;
            }
        }
    }

    public final void addPlaceholder() {
        // The key check stops the placeholder from being added twice when bind runs repeatedly.
        if (findPreference(EMPTY_THIS_LIST_KEY) != null) {
            return;
        }
        // Create the placeholder to display when the list is empty
        if (placeholderPreference == null) {
            placeholderPreference = new Preference(context);
            placeholderPreference.setKey(EMPTY_THIS_LIST_KEY);
            placeholderPreference.setLayoutResource(R.layout.preference_empty_list);
            // The title is picked only on first creation, scanning text first, then emptyTitleRes
            // if it was set to a positive id. Later setScanning calls do not retitle an existing
            // placeholder.
            if (scanning) {
                placeholderPreference.setTitle(R.string.progress_scanning);
            } else if (emptyTitleRes > 0) {
                placeholderPreference.setTitle(emptyTitleRes);
            } else {
                AppLogger.error(TAG, "search error");
            }
            placeholderPreference.setSelectable(false);
        }

        try {
            addPreference(placeholderPreference);
        } catch (SecurityException e) {
            AppLogger.error(TAG, "addPreference failed");
        } catch (Exception e) {
            AppLogger.error(TAG, "registerReceivingInfoCallback failed");
        }
        placeholderAdded = true;
    }
}
