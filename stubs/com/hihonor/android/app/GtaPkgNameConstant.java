// Stand-in for the phone maker's com.hihonor.android.app.GtaPkgNameConstant. Here it holds the
// vendor name as it appears (lower case) in the maker's package names.
package com.hihonor.android.app;

public class GtaPkgNameConstant {
    public static final String GTA_PRODUCT_VENDOR_LOWER = "hihonor";
}
