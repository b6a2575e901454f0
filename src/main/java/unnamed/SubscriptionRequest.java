/*
 * HTTP request whose SID and TIMEOUT headers are converted to and from header text by
 * SubscriptionHeaders.
 */
package unnamed;

public class SubscriptionRequest extends HttpRequest {
    public SubscriptionRequest() {
        // A new request starts with ServerInfo.getDefault() as its server info.
        setServerInfo(ServerInfo.getDefault());
    }

    public SubscriptionRequest(HttpRequest request) {
        super(request);
    }

    public String getSid() {
        return SubscriptionHeaders.toSid(getHeaderValue("SID"));
    }

    public long getTimeout() {
        return SubscriptionHeaders.toTimeout(getHeaderValue("TIMEOUT"));
    }

    public void setRetryCount(int count) {
        // Sets the count and then sets the body length to 0.
        setCount(count);
        setContentLength(0L);
    }

    public void setSid(String sid) {
        setHeader("SID", SubscriptionHeaders.toSidHeader(sid));
    }

    public void setTimeout(long timeout) {
        setHeader("TIMEOUT", SubscriptionHeaders.toTimeoutHeader(timeout));
    }
}
