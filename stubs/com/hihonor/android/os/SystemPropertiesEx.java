// Stand-in for the phone maker's com.hihonor.android.os.SystemPropertiesEx. Here properties are
// read from the Java system properties, with the same defaults and parsing as Android's.
package com.hihonor.android.os;

public class SystemPropertiesEx {
    public static String get(String key) {
        return System.getProperty(key, "");
    }

    public static String get(String key, String def) {
        return System.getProperty(key, def);
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(System.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = System.getProperty(key, "");
        if ("1".equals(value) || "y".equals(value) || "yes".equals(value) || "on".equals(value)
                || "true".equals(value)) {
            return true;
        }
        if ("0".equals(value) || "n".equals(value) || "no".equals(value) || "off".equals(value)
                || "false".equals(value)) {
            return false;
        }
        return def;
    }
}
