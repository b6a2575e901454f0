package unnamed;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkAddressUtils {
    public static boolean allowLoopback = false;

    public static boolean ipv4Only = false;

    public static String localIp = "";

    public static boolean preferIpv4 = true;

    public static final String buildUrl(String hostname, int port, String path) {
        String host;
        if (isIpv6Address(hostname)) {
            host = "[" + hostname + "]";
        } else {
            host = hostname;
        }
        return "http://" + host + ":" + Integer.toString(port) + path;
    }

    /**
     * Returns the cached address, else the configured one, or else the first usable site-local
     * address on an interface named with one of the p2p prefixes. Returns "" if none is found or
     * on any exception. It does not cache the result.
     */
    public static final String findLocalIp() {
        if (hasLocalIp()) {
            return getLocalIp();
        }
        // The system property wfdft.p2p.ip names the Wi-Fi Direct address where no p2p interface
        // exists, for example 127.0.0.1 on a development host.
        String configuredIp = System.getProperty("wfdft.p2p.ip", "");
        if (configuredIp.length() > 0) {
            return configuredIp;
        }
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ads = ni.getInetAddresses();
                while (ads.hasMoreElements()) {
                    InetAddress ad = ads.nextElement();
                    // only site-local addresses on P2P interfaces are taken
                    if (isUsableAddress(ad) && ad.isSiteLocalAddress() && (ni.getName().startsWith("p2p-wlan")
                            || ni.getName().startsWith("p2p-eth0") || ni.getName().startsWith("p2p-p2p0")
                            || ni.getName().startsWith("p2p0"))) {
                        String myLocalIp = ad.getHostAddress();
                        if (myLocalIp != null && myLocalIp.length() > 0) {
                            return myLocalIp;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static final String getLocalIp() {
        if (!hasLocalIp()) {
            // An empty result is stored as is, so every later call scans the interfaces again
            // until one is found.
            setLocalIp(findLocalIp());
        }
        return localIp;
    }

    public static final boolean hasLocalIp() {
        return localIp.length() > 0;
    }

    public static final boolean isIpv4Address(String ipAddress) {
        try {
            return InetAddress.getByName(ipAddress) instanceof Inet4Address;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * getByName may resolve a non-literal hostname through DNS; any failure counts as not IPv6.
     */
    public static final boolean isIpv6Address(String ipAddress) {
        try {
            return InetAddress.getByName(ipAddress) instanceof Inet6Address;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * With the defaults, loopback and IPv6 addresses are rejected and non-loopback IPv4 addresses
     * are accepted.
     */
    public static final boolean isUsableAddress(InetAddress ipAddress) {
        if (!allowLoopback && ipAddress.isLoopbackAddress()) {
            return false;
        }
        if (preferIpv4 && (ipAddress instanceof Inet6Address)) {
            return false;
        }
        return !ipv4Only || (ipAddress instanceof Inet4Address);
    }

    public static final void setLocalIp(String ip) {
        localIp = ip;
    }
}
