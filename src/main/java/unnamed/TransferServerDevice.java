/*
 * Sends the SSDP announcements itself for a device built from an XML description stream.
 * postNotify builds one NT/USN pair per advertised target, then sends one NOTIFY per pair from a
 * single socket bound to bindAddr. announce and byebye differ only in the NTS value. With N
 * services, each call sends 3 + N datagrams.
 */
package unnamed;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.device.NTS;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.upnp.ssdp.SSDPNotifyRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiving side's UPnP root device (TransferDeviceManager). Its SSDP NOTIFY messages (alive
 * and byebye) are sent from a socket bound to the address the device serves on, so they leave on
 * that interface only (the P2P link, or loopback); the library sends them from an unbound socket,
 * out of the interface of the default route.
 */
public class TransferServerDevice extends Device {
    public TransferServerDevice(InputStream description) throws InvalidDescriptionException {
        super(description);
    }

    @Override
    public void announce(String bindAddr) {
        postNotify(bindAddr, NTS.ALIVE);
    }

    @Override
    public void byebye(String bindAddr) {
        postNotify(bindAddr, NTS.BYEBYE);
    }

    /**
     * Sends the root device's NOTIFY set: upnp:rootdevice, the UDN, the device type and each
     * service type.
     */
    private void postNotify(String bindAddr, String nts) {
        // Every USN below is derived from this UDN. For example, UDN "uuid:x" with service type T
        // gives NT T and USN "uuid:x::T".
        String udn = getUDN();
        List<String[]> targets = new ArrayList<>();
        // Each entry is {NT, USN}; the root and type entries append their NT to the UDN after
        // "::", while the UDN entry uses the bare UDN for both.
        targets.add(new String[] {"upnp:rootdevice", udn + "::upnp:rootdevice"});
        targets.add(new String[] {udn, udn});
        targets.add(new String[] {getDeviceType(), udn + "::" + getDeviceType()});
        ServiceList services = getServiceList();
        for (int i = 0; i < services.size(); i++) {
            String serviceType = services.getService(i).getServiceType();
            targets.add(new String[] {serviceType, udn + "::" + serviceType});
        }
        // An IPv6 bind address needs the IPv6 multicast group, because a socket bound to an IPv4
        // address cannot reach an IPv6 group, and the reverse holds too.
        String ssdpAddr = HostInterface.isIPv6Address(bindAddr) ? SSDP.getIPv6Address() : SSDP.ADDRESS;
        // Port 0 takes an ephemeral port. Binding to bindAddr fixes the interface the datagrams
        // leave from, and try-with-resources closes the socket even if a send fails.
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(bindAddr, 0))) {
            InetAddress group = InetAddress.getByName(ssdpAddr);
            for (String[] target : targets) {
                SSDPNotifyRequest request = new SSDPNotifyRequest();
                request.setServer(UPnP.getServerName());
                request.setNTS(nts);
                request.setNT(target[0]);
                request.setUSN(target[1]);
                // Only alive carries a lease time (CACHE-CONTROL) and a LOCATION URL; by the UPnP
                // device architecture, byebye has neither.
                if (NTS.ALIVE.equals(nts)) {
                    request.setLeaseTime(getLeaseTime());
                    request.setLocation(getLocationURL(bindAddr));
                }
                // The HOST header names the same group and port that the packet is sent to below.
                request.setHost(ssdpAddr, SSDP.PORT);
                byte[] data = request.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, group, SSDP.PORT));
            }
        } catch (IOException e) {
            // One IOException, from binding, resolving or any send, abandons the remaining NOTIFYs
            // of this call. It is only logged, and the caller is not told.
            AppLogger.error("TransferServerDevice", "postNotify " + nts + " failed: " + e.getMessage());
        }
    }
}
