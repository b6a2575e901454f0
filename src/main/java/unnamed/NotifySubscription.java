package unnamed;

public class NotifySubscription extends SsdpRequest {
    /**
     * SSDP NOTIFY messages use method NOTIFY with request URI "*".
     */
    public NotifySubscription() {
        setMethod("NOTIFY");
        setUri("*");
    }
}
