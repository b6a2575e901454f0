/*
 * Callback contract; every event is keyed by the session id string. Because onProgress carries a
 * delta, an implementer that wants a running total must add up the deltas and then the onFinished
 * amount.
 */
package unnamed;

/**
 * Progress of the files the file server sends: a download started, bytes sent since the last
 * report, the last bytes of a finished download, or a download cut off.
 */
public interface TransportListener {
    void onStarted(String sessionId);

    void onProgress(String sessionId, long progress);

    void onFinished(String sessionId, long downloadSize);

    void onTerminated(String sessionId);
}
