/*
 * Single-method interface, so a lambda can implement it; the id and the status arrive as two
 * separate strings.
 */
package unnamed;

/**
 * Receives the peer's evented TransportStatus ("sessionId:STATE") from the control point.
 */
public interface TransportStatusListener {
    void onTransportStatusChanged(String sessionId, String status);
}
