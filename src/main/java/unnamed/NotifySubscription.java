/*
 * SSDP request preset with the method NOTIFY and the request URI "*".
 */
package unnamed;

import org.cybergarage.upnp.ssdp.SSDPRequest;

public class NotifySubscription extends SSDPRequest {
    public NotifySubscription() {
        setMethod("NOTIFY");
        setURI("*");
    }
}
