/*
 * Loads a set of address strings once, during class initialisation, from an ip.properties resource
 * under assets/config on the class path, and exposes them through static getters. A missing key,
 * or a resource that cannot be read, leaves the matching field as the empty string. Only whether
 * each value is empty is logged, never the values themselves.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IpConfig {
    public static String ssdpIp;
    public static String ipv6LinkLocalAddress;
    public static String ipv6SubnetAddress;
    public static String ipv6AdminAddress;
    public static String ipv6SiteLocalAddress;
    public static String ipv6GlobalAddress;

    static {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            try {
                String separator = File.separator;
                inputStream = IpConfig.class.getResourceAsStream(separator + "assets" + separator + "config" + separator + "ip.properties");
                // If the resource is missing, the stream is null and Properties.load throws, which
                // the Exception branch logs; the properties then stay empty.
                properties.load(inputStream);
            } catch (IOException e) {
                AppLogger.error("IpConfig", "IOException: get ip.properties failed");
            } catch (Exception e) {
                AppLogger.error("IpConfig", "get ip.properties failed");
            }
        } catch (Throwable th) {
            // Only throwables that the inner handlers do not catch reach here; the stream is
            // closed and the throwable rethrown, which fails class initialisation.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.error("IpConfig", "close ip.properties failed");
                }
            }
            throw th;
        }
        // On the normal path the stream is closed after loading, whether or not the load
        // succeeded.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                AppLogger.error("IpConfig", "close ip.properties failed");
            }
        }
        // Each getter below returns one of these fields exactly as set here.
        ssdpIp = properties.getProperty("ssdp.ip", "");
        ipv6LinkLocalAddress = properties.getProperty("ipv6.link.local.address", "");
        ipv6SubnetAddress = properties.getProperty("ipv6.subnet.address", "");
        ipv6AdminAddress = properties.getProperty("ipv6.admin.address", "");
        ipv6SiteLocalAddress = properties.getProperty("ipv6.site.local.address", "");
        ipv6GlobalAddress = properties.getProperty("ipv6.global.address", "");
        AppLogger.info("IpConfig", "ssdp.ip is empty：" + ssdpIp.isEmpty() + "ipv6.link.local.address is empty：" + ipv6LinkLocalAddress.isEmpty() + "ipv6.subnet.address is empty：" + ipv6SubnetAddress.isEmpty() + "ipv6.admin.address is empty：" + ipv6AdminAddress.isEmpty() + "ipv6.site.local.address is empty：" + ipv6SiteLocalAddress.isEmpty() + "ipv6.global.address is empty：" + ipv6GlobalAddress.isEmpty());
    }

    public static String getIpv6AdminAddress() {
        return ipv6AdminAddress;
    }

    public static String getIpv6GlobalAddress() {
        return ipv6GlobalAddress;
    }

    public static String getIpv6LinkLocalAddress() {
        return ipv6LinkLocalAddress;
    }

    public static String getIpv6SiteLocalAddress() {
        return ipv6SiteLocalAddress;
    }

    public static String getIpv6SubnetAddress() {
        return ipv6SubnetAddress;
    }

    public static String getSsdpIp() {
        return ssdpIp;
    }
}
